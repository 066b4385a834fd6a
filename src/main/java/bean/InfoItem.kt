package bean

import androidx.annotation.StringRes

/** One line of the info dialog: a label and its value. */
data class InfoItem(@StringRes val label: Int, val value: String)

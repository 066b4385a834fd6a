package listener

import com.flyco.tablayout.listener.OnTabSelectListener

/** Told when a tab of a tab strip is selected or selected again. */
typealias TabSelectListener = OnTabSelectListener

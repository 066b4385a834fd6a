package cursor.preview

/**
 * One entry of the cursor panel's lists: the picture it shows.
 */
data class CursorItem(val iconRes: Int)

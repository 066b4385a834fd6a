package cursor.preview

/**
 * The cursor colours (white, red, green) in a row, the one at selectedIndex marked; -1 while the
 * style has no colour.
 */
class PreviewCursorColorSettingAdapter : PreviewCursorSettingAdapter()

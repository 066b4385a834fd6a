/*
 * Maps each image mode to the value stored for it, its label and its six preview pictures.
 * fromCode turns a stored value back into a mode, and iconRes picks a mode's picture for a
 * pseudo-colour by using the PreviewMode ordinal as the index into icons.
 */
package app.capture

import com.bralatro.usbinfo.R

/**
 * The image modes the image-mode panel lists. [osd] is the value kept in AppSettings.imageMode:
 * sketch (1) is drawn by the camera library (setJungle) over the module's common picture, the
 * others are the module's own modes. [icons] hold each mode's picture in the pseudo-colours, in
 * PreviewMode's order.
 */
enum class ImageMode(val osd: Int, val labelRes: Int, private val icons: IntArray) {
    /**
     * Each icons array holds six entries, indexes 0 to 5, so a PreviewMode whose ordinal is 6 or
     * more makes iconRes throw ArrayIndexOutOfBoundsException.
     */
    Common(0, R.string.mc_image_mode_common, intArrayOf(
        R.mipmap.mc_usb_weicai_preview_general_baire, R.mipmap.mc_usb_weicai_preview_general_heire,
        R.mipmap.mc_usb_weicai_preview_general_tiehong, R.mipmap.mc_usb_weicai_preview_general_hupo,
        R.mipmap.mc_usb_weicai_preview_general_feicui, R.mipmap.mc_usb_weicai_preview_general_alarm)),
    Sketch(1, R.string.mc_image_mode_sketch, intArrayOf(
        R.mipmap.mc_usb_weicai_preview_sketch_baire, R.mipmap.mc_usb_weicai_preview_sketch_heire,
        R.mipmap.mc_usb_weicai_preview_sketch_tiehong, R.mipmap.mc_usb_weicai_preview_sketch_hupo,
        R.mipmap.mc_usb_weicai_preview_sketch_feicui, R.mipmap.mc_usb_weicai_preview_sketch_alarm)),
    Raw(2, R.string.mc_image_mode_raw, intArrayOf(
        R.mipmap.mc_usb_weicai_preview_raw_baire, R.mipmap.mc_usb_weicai_preview_raw_heire,
        R.mipmap.mc_usb_weicai_preview_raw_tiehong, R.mipmap.mc_usb_weicai_preview_raw_hupo,
        R.mipmap.mc_usb_weicai_preview_raw_feicui, R.mipmap.mc_usb_weicai_preview_raw_alarm));

    /**
     * Example: fromCode(2) finds Raw, while a stored 7 matches no entry and comes back as Common.
     */
    companion object {
        /** An unknown value falls back to Common. */
        fun fromCode(osd: Int): ImageMode = entries.find { it.osd == osd } ?: Common

        /** The picture of [mode] in the pseudo-colour [color]. */
        fun iconRes(mode: ImageMode, color: PreviewMode): Int = mode.icons[color.ordinal]
    }
}

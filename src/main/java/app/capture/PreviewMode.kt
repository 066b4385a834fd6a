/*
 * Lists the preview colour modes, each tying a label and an icon resource to a numeric code; the
 * codes are not consecutive.
 */
package app.capture

import com.bralatro.usbinfo.R

enum class PreviewMode(
    val labelRes: Int,
    val iconRes: Int,
    val code: Int
) {
    BAI_RE(R.string.mc_bai_re, R.mipmap.mc_usb_weicai_preview_mode_baire, 0),
    HEI_RE(R.string.mc_hei_re, R.mipmap.mc_usb_weicai_preview_mode_heire, 1),
    TIE_HONG(R.string.mc_tie_hong_red, R.mipmap.mc_usb_weicai_preview_mode_tiehong, 6),
    HU_PO(R.string.mc_hu_po, R.mipmap.mc_usb_weicai_preview_mode_hupo, 7),
    FEI_CUI(R.string.mc_fei_cui, R.mipmap.mc_usb_weicai_preview_mode_feicui, 13),
    BAO_JING(R.string.mc_jing_gao, R.mipmap.mc_usb_weicai_preview_mode_alarm, 18);

    companion object {
        /**
         * Unknown codes fall back to BAI_RE, so this never returns null; for example, code 2 gives
         * BAI_RE.
         */
        fun fromCode(code: Int): PreviewMode {
            return entries.find { it.code == code } ?: BAI_RE
        }
    }
}

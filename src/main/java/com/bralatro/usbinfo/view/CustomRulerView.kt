/*
 * Draws a horizontal compass scale, one tick per degree, centered on currentDegree, with cardinal
 * letters or numbers every 10 degrees, a one-decimal readout and a pointer bitmap at the bottom
 * center. setMiddleDegreeWithAnimation drives a ValueAnimator from the current angle to the
 * target. AngleEvaluator makes it take the shorter way around 0/360, and each update stores
 * currentDegree and requests a redraw, so onDraw always renders the latest animated value.
 */
package com.bralatro.usbinfo.view

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.bralatro.usbinfo.R
import util.AppLogger
import util.DensityUtil
import kotlin.math.abs

/**
 * 自定义指南针刻度尺
 * —— 在底部绘制横向旋转刻度尺，实时显示方位角
 */
class CustomRulerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Decoded once at construction; its height places the readout text and the pointer.
     */
    private val bitmap: Bitmap = BitmapFactory.decodeResource(resources, R.mipmap.mc_preview_pointer)

    // 当前/目标角度（度）
    private var currentDegree = 0f
    /**
     * Starts at -1 and is compared at tenth-of-degree resolution, so the first call with any angle
     * from -0.09 to -0.19 is skipped.
     */
    private var lastDegree = -1f

    // 动画
    private var animator: ValueAnimator? = null

    // 视觉参数
    private val tickSpacing = DensityUtil.dpToPx(6f)   // 每度刻度的间距
    private val majorTickLength = DensityUtil.dpToPx(10f)
    private val minorTickLength = DensityUtil.dpToPx(6f)

    /*** 计算动画时长 */
    private fun computeDuration(target: Float, current: Float): Long {
        // 用 180° 作为基准计算时长
        val delta = abs(current - target) % 180f
        val base = 250f
        val duration = (delta / 180f * base).toLong()
        return duration.coerceAtMost(250L).coerceAtLeast(150L) // 最小 0.15 秒，最大 0.25 秒
    }

    private fun drawScale(canvas: Canvas) {
        val width = canvas.width
        val height = canvas.height

        // Subtracts the fractional pixel part of the current angle from the center: with spacing 6
        // and 78.5 degrees, 471 % 6 = 3, so startX = width/2 - 3.
        val startX = width / 2 - (currentDegree * tickSpacing) % tickSpacing

        val paint = Paint()
        paint.strokeWidth = 3f

        // 实例化一个线性渐变类，该类就是为画笔添加颜色渐变的
        val mLinearGradient = LinearGradient(
            0f,
            0f,
            width.toFloat(),
            0f,
            intArrayOf(0x11FFFFFF, 0xFFFFFFFF.toInt(), 0x11FFFFFF),
            floatArrayOf(0.0f, 0.5f, 1.0f),
            Shader.TileMode.CLAMP
        )

        // Number of ticks that fit across the view, centered on the current angle: width 600 and
        // spacing 6 give 100 ticks, so 78.5 draws degrees 28..128.
        val tickCount = width / tickSpacing
        val halfTickCount = (tickCount / 2).toFloat()
        val nEachStartDeg = (currentDegree - halfTickCount).toInt()
        val nEachEndDeg = (currentDegree - halfTickCount + tickCount).toInt()

        paint.shader = mLinearGradient
        for (nDeg in nEachStartDeg..nEachEndDeg) {
            // Offsets each tick from startX by its whole-degree distance from the truncated
            // current angle.
            val drawStartX = startX - (currentDegree.toInt() - nDeg) * tickSpacing
            // Kotlin % keeps the sign, so -20 stays -20 here. Tick lengths use that value, while
            // labels add 360 below (-20 becomes 340).
            var deg = nDeg % 360f
            val tickLength = when {
                ((deg.toInt()) % 10) == 0 -> majorTickLength
                (deg.toInt() % 2) == 0 -> minorTickLength
                else -> (minorTickLength * 0.7).toInt()
            }
            val lineStartY = height - tickLength

            if ((((deg.toInt()) % 10) == 0)) {
                paint.textSize = DensityUtil.dpToPx(9f).toFloat()
                val bUseNormDir = deg < 0
                if (bUseNormDir) {
                    deg += 360f
                }

                //string提前定义占位，后面根据需要赋值
                var displayText = ""

                when {
                    deg == 0f -> displayText = "N"
                    deg == 90f -> displayText = "E"
                    deg == 180f -> displayText = "S"
                    deg == 270f -> displayText = "W"
                    else -> displayText = deg.toInt().toString()
                }

                // Width is measured before the degree sign is appended, so only the number or
                // letter is centered on the tick.
                val textWidth = paint.measureText(displayText)

                // Only numeric labels get a degree sign; the cardinal letters sit at multiples of
                // 90.
                if (((deg % 90f).toInt()) != 0)
                    displayText += "°"

                // Text is drawn without a shadow, while the tick line after it gets a black 2dp
                // glow.
                paint.setShadowLayer(0f, 0f, 0f, Color.WHITE)
                canvas.drawText(displayText, drawStartX - textWidth / 2, lineStartY - 5f, paint)
            }
            paint.setShadowLayer(DensityUtil.dpToPx(2f).toFloat(), 0f, 0f, Color.BLACK)
            canvas.drawLine(drawStartX.toFloat(), lineStartY.toFloat(), drawStartX.toFloat(), height.toFloat(), paint)
        }

        //绘制指针
        val pointRY = height - bitmap.height.toFloat()

        //角度字符显示
        val fNormValue = currentDegree % 360f
        // Normalizes the readout to 0..360, so -30 is shown as 330.0.
        val fDegree = if (fNormValue < 0) fNormValue + 360f else fNormValue
        paint.setShadowLayer(0f, 0f, 0f, Color.WHITE)

        paint.textSize = DensityUtil.dpToPx(16f).toFloat()
        val displayText: String = String.format("%.1f", fDegree)

        val textWidth = paint.measureText(displayText)
        canvas.drawText(displayText + "°", (width - textWidth) / 2, pointRY - DensityUtil.dpToPx(4f), paint)

        // 绘制图片并让图片底部和控件底部对齐
        canvas.drawBitmap(bitmap, (width - bitmap.width) / 2.0f, pointRY, paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawScale(canvas)
    }


    /**
     * 设置中间刻度的角度，例如 78.9
     */
    fun setMiddleDegreeWithAnimation(degree: Float) {
        // Truncating angle times 10 treats 78.91 and 78.99 as the same value (789), so the second
        // call is ignored.
        if (((lastDegree * 10).toInt()) == ((degree * 10).toInt()) ) {
            return
        }

        lastDegree = degree
        AppLogger.log("lastDegree:$degree")

        // end() jumps the running animation to its target and fires the update listener, so the
        // new animation starts from that target.
        animator?.end()

        animator = ValueAnimator.ofFloat(currentDegree, degree)
        animator?.interpolator = LinearInterpolator()
        animator?.setEvaluator(AngleEvaluator())
        animator?.duration = computeDuration(degree, currentDegree)
        animator?.addUpdateListener { anim ->
            currentDegree = anim.animatedValue as Float
            postInvalidate()
        }
        animator?.start()
    }

    //  自定义角度 Evaluator，避免跨 0/360 弹跳
    class AngleEvaluator : TypeEvaluator<Float> {
        /**
         * Wraps the difference into -180..180: going from 350 to 10 gives -340, corrected to +20,
         * so values run 350 to 370. Results can leave 0..360, which drawScale handles with % and
         * normalization.
         */
        override fun evaluate(fraction: Float, startValue: Float, endValue: Float): Float {
            var diff = endValue - startValue
            // 修正跨过 0/360 的情况
            if (diff > 180f) {
                diff -= 360f
            } else if (diff < -180f) {
                diff += 360f
            }
            return startValue + fraction * diff
        }
    }
}

/*
 * Lays a ClearPasswordEditText out in a real activity window under Robolectric and drives it with
 * single ACTION_UP events. It checks that the eye icon turns the password mask off and on again
 * without changing the text, and that the clear icon empties the field.
 */
package com.bralatro.widget.dialog

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.widget.FrameLayout
import com.bralatro.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ClearPasswordEditTextTest {

    /** A 48 dp password field on an xxhdpi phone, as the README lays it out; taps land on the icons' centres. */
    @Test
    @Config(qualifiers = "xxhdpi")
    fun clearIconEmptiesTheTextAndTheEyeShowsAndHidesThePassword() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = ClearPasswordEditText(activity)
        // The height is 48 dp in pixels: at xxhdpi the density is 3, so 144 px.
        val height = (48 * activity.resources.displayMetrics.density).toInt()
        // A width of -1 is MATCH_PARENT. The field needs a window and a layout pass so its width
        // and height are real numbers when the tap positions are worked out.
        activity.setContentView(FrameLayout(activity).apply { addView(field, FrameLayout.LayoutParams(-1, height)) })
        field.setNeedEye(true)
        field.requestFocus()
        field.setText("s3cret")
        // Runs the posted layout and focus work, so field.width, field.height and the padding hold
        // their laid-out values before any tap is placed.
        shadowOf(Looper.getMainLooper()).idle()

        // icons are drawn at half their size, right-aligned: the eye at the edge, the clear icon 10 px left of it
        val eye = BitmapFactory.decodeResource(activity.resources, R.mipmap.mc_common_body_password_open_n).width / 2
        val clear = BitmapFactory.decodeResource(activity.resources, R.mipmap.mc_common_list_words_delete_n).width / 2
        // The eye's centre is the right edge inside the padding, less half the eye's drawn width.
        val eyeX = field.width - field.paddingRight - eye / 2f
        assertTrue(field.transformationMethod is PasswordTransformationMethod)
        tap(field, eyeX)
        assertFalse(field.transformationMethod is PasswordTransformationMethod)
        assertEquals("s3cret", field.text.toString())
        tap(field, eyeX)
        assertTrue(field.transformationMethod is PasswordTransformationMethod)

        // The clear icon's centre lies further left of the eye's centre by half the eye, the 10 px
        // gap and half the clear icon.
        tap(field, eyeX - eye / 2f - 10 - clear / 2f)
        assertEquals("", field.text.toString())
    }

    private fun tap(field: ClearPasswordEditText, x: Float) {
        val time = SystemClock.uptimeMillis()
        // Only an ACTION_UP at half the field's height is sent, with no ACTION_DOWN before it. The
        // test passes only if the widget acts on the up event alone.
        field.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, field.height / 2f, 0))
    }
}

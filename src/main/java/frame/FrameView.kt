/*
 * Declares the steps a binding-based screen supplies; only createBinding and bindViews must be
 * written, because the two after-hooks default to doing nothing.
 */
package frame

import androidx.viewbinding.ViewBinding

/**
 * A screen built on a view binding, in the order BaseFrameActivity calls it: the binding is made and
 * shown, its views are set up, then the two after-hooks run.
 */
interface FrameView<VB : ViewBinding> {
    /** Makes the screen's binding; its root becomes the content view. */
    fun createBinding(): VB

    /** Sets up the binding's views. */
    fun bindViews(binding: VB)

    fun afterBind() {}

    fun afterCreate() {}
}

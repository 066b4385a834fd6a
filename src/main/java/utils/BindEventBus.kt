package utils

/** Marks a screen that takes EventBus events: BaseFrameActivity registers it while it lives. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BindEventBus

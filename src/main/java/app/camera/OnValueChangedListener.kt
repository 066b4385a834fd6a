package app.camera

/**
 * 值变化监听
 */
interface OnValueChangedListener {
    /**
     * 值变化回调
     *
     * @param value 当前值
     */
    fun onValueChanged(value: Float)
}

package app.camera

/**
 * Reordering constants changes their ordinals and any comparison or storage based on them.
 */
enum class UpdateState {
    Update_checkNewVersion, //正在检查是否有更新
    Update_waittingDownload,  //等待下载
    Update_downloading,   //正在下载
    Update_waittingUpdate,   //等待升级
    Update_transmiting,   //正在发送
    Update_upgrading;     //正在升级
}

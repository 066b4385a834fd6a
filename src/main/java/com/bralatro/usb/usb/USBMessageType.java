package com.bralatro.usb.usb;

/**
 * 指令类型
 * */
public enum USBMessageType {
    /**
     * One constant per command kind. Constants order ordinal(), so inserting one mid-list shifts
     * the ordinal of every later constant.
     */
    UNKNOWN,       //未知
    LIGHT,         //亮度
    CONFIG,        //用户配置
    BUILD,         //构建插件
    ImageMode,     //成像模型
    CONTRAST,      //对比度
    VERSION,       //固件、软件版本
    SERIAL,        //机芯 探测器序列号查询
    RESTRAT,//重启指令
    FFC,//矫正指令
    INDICATOR,//厂家名指令
    UPDATE,//升级指令
    UPDATEPROCESS,//升级进度指令
    SAVE,          //图片保存指令
    SHARPNESS,     //图像细节
    GAINAUTO,      //获取自动增益 命令
    LCE,           //获取LCE细节增强 命令
    COLOR,         //获取调色板 命令
    NOISE3D,       //获取3D降噪 命令
    NOISE2D,       //获取2D降噪 命令
    FFCMODE,       //FFC模式 命令
    FFCTIME,       //矫正时间 命令
    FOCLEN,        //焦距 命令
    INIT,          //检查初始化状态 命令

    Temp_CompensationData,//获取补偿温度 命令 温飘
    Temp_GainMode,		  //获取增益 命令
    Temp_BaseGray,		  //获取基灰度值 命令
    Temp_GrayDiffTable,	  //查询灰度值查询表 命令 温飘
    Temp_radiometrySetMsg,//设置温度相关模块信息 命令 温飘
    Temp_RadioMetryOptions,//获取相关模块信息 命令
    Temp_TecHigh,		   //获取黑块温度 命令 温飘
    Temp_CurrentTecCoef,   //获取当前TEC系数 命令 温飘
    Temp_DistanceB,       //连续模式下初关获取距离B值命令 温飘
    Temp_ThermoTemp,       //要求的摄氏度*100 + 2731 命令 温飘
}

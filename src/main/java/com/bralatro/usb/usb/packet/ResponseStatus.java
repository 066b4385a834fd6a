package com.bralatro.usb.usb.packet;

/**
 * Status byte values a camera reply can carry. Values 1, 8 and 10 to 15 have no constant here.
 */
public class ResponseStatus {
    public static final byte CAM_OK = 0;                //OK (no error).
    public static final byte CAM_NOT_READY = 2;         //Camera not ready to receive command
    public static final byte CAM_RANGE_ERROR = 3;       //Value out of allowed range
    public static final byte CAM_CHECKSUM_ERROR = 4;    //Checksum error
    public static final byte CAM_UNDEFINED_PROCESS_ERROR = 5;       //Undefined Process
    public static final byte CAM_UNDEFINED_FLIR_FUNCTION_ERROR = 6; //Undefined Function
    /**
     * Codes from 7 upward carry no description, only their names.
     */
    public static final byte CAM_TIMEOUT_ERROR = 7;
    public static final byte CAM_BYTE_COUNT_ERROR = 9;
    public static final byte CAM_UNDEFINED_DAHUA_FUNCTION_ERROR = 16;
    public static final byte CAM_CFG_ERROR = 17;
    public static final byte CAM_FLASH_ERROR = 18;
    public static final byte CAM_UART_ERROR = 19;
    public static final byte CAM_ALGORITHM_ERROR = 20;
    public static final byte CAM_MEMORY_ERROR = 21;
}

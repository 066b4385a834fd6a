/*
 * Decodes one received device frame into a command byte, a message type, a status byte and a
 * payload slice. Both constructors pass the raw bytes to parseBuffer. It reads the status from
 * byte 1 and the function code from byte 3, then follows one of three layouts: function code 0x00,
 * function code 0x50, or any other code, where the function code itself serves as the command.
 * Each layout has its own payload start and drops two trailing bytes, which lines up with the
 * 8-byte head and 2-byte CRC tail laid out by PacketUtils.makeCmd. Callers read the result through
 * the getters, and isSuccess tests the status byte.
 */
package com.bralatro.usb.usb;

import com.blankj.utilcode.util.LogUtils;

public class Inpacket {
    //USB接收到的数据帧类型
    private byte command;
    private byte functionCode;

    /**
     * Only parseBuffer sets this; it stays UNKNOWN when no branch recognises the command, and the
     * setters below never recompute it.
     */
    private USBMessageType msgType;

    //USB 数据帧数据内容：去除前输头和后尾部的字段数据
    private byte[] content;

    //USB 数据帧状态码
    private byte status;

    /**
     * Parses data and copies the payload into content.
     */
    public Inpacket(byte[] data){
        this.parseBuffer(data, true);
    }

    /**
     * With isOnly true the payload is not copied, so content stays null until setContent is
     * called; type, command and status are still parsed.
     */
    public Inpacket(boolean isOnly, byte[] data) {
        this.parseBuffer(data, !isOnly);
    }

    /**
     * Renders each byte as two uppercase hex digits, negative bytes included, so {0x0A,
     * (byte)0xFF} becomes "0AFF".
     */
    private static String byteArrayToHexString(byte[] byteArray) {
        StringBuilder sb = new StringBuilder();
        for (byte b : byteArray)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /**
     * Reads fixed offsets without checking the length, so a frame too short for its layout fails
     * with an index or negative-size exception. The payload is the frame minus its head and 2-byte
     * tail: a 20-byte frame yields 9 bytes from offset 9 (code 0x00), 8 bytes from 10 (command
     * 0x8D under 0x50), 7 bytes from 11 (other 0x50 replies) or 10 bytes from 8 (other codes).
     */
    private void parseBuffer(byte[] data, boolean needContent) {
        int dataLength;
        // Reset first so any command not matched below reports UNKNOWN.
        msgType = USBMessageType.UNKNOWN;

        status = data[1];

        functionCode = data[3];
        if(functionCode == 0x00) {
            command = data[8];
            if(command == 0x04){
                msgType = USBMessageType.NOISE3D;
            }
            else if(command == 0x03){
                msgType = USBMessageType.NOISE2D;
            }
            else if(command == 0x2D){
                msgType = USBMessageType.CONTRAST;
            }
            else if(command == (byte)0x88){
                msgType = USBMessageType.ImageMode;
            }
            else if(command == (byte)0x89){
                msgType = USBMessageType.INDICATOR;
            }
            else if(command == 0x22){
                msgType = USBMessageType.UPDATE;
            }
            else if(command == 0x2B){
                msgType = USBMessageType.UPDATEPROCESS;
            }
            else if(command == 0x15){
                msgType = USBMessageType.FOCLEN;
            }
            else if(command == (byte)0xfa){
                msgType = USBMessageType.INIT;
            }
            // Payload runs from byte 9 up to the last two bytes, so a frame of length n yields n -
            // 11 bytes.
            if(needContent) {
                dataLength = data.length - 11;
                content = new byte[dataLength];
                System.arraycopy(data, 9, content, 0, content.length);
            }
            return;
        }

        if(functionCode == 0x50){
            command = data[8];
            //temp获取的指令
            if(command == (byte)0x8D){
                // This case returns before the status override below, so its status stays byte 1
                // and its payload starts at offset 10 rather than 11.
                msgType = USBMessageType.Temp_BaseGray;
                if(needContent) {
                    dataLength = data.length - 12;
                    content = new byte[dataLength];
                    System.arraycopy(data, 10, content, 0, content.length);
                }
                return;
            }

            // A zero byte 1 is replaced by byte 10, so for these replies isSuccess reflects byte
            // 10; a non-zero byte 1 is kept.
            if(status == 0x00){
                status = data[10];
            }

            // Each command is typed only when byte 9 holds its expected sub-value (0x03 or 0x04);
            // otherwise the type stays UNKNOWN, but the payload is still copied.
            if(command == 0x01){
                if(data[9] == 0x03){
                    msgType = USBMessageType.Temp_CompensationData;
                }
            }
            else if(command == (byte)0x85){
                if(data[9] == 0x03){
                    msgType = USBMessageType.Temp_GrayDiffTable;
                }
            }
            else if(command == 0x02){
                if(data[9] == 0x03){
                    msgType = USBMessageType.Temp_radiometrySetMsg;
                }
            }
            else if(command == (byte)0x87){
                if(data[9] == 0x04){
                    msgType = USBMessageType.Temp_RadioMetryOptions;
                }
            }
            else if(command == 0x08){
                if(data[9] == 0x03){
                    msgType = USBMessageType.Temp_TecHigh;
                }
            }
            else if(command == 0x0F){
                if(data[9] == 0x03){
                    msgType = USBMessageType.Temp_CurrentTecCoef;
                }
            }
            else if(command == (byte)0x89){
                if(data[9] == 0x04){
                    msgType = USBMessageType.Temp_DistanceB;
                }
            }
            else if(command == 0x25){
                if(data[9] == 0x04){
                    msgType = USBMessageType.Temp_ThermoTemp;
                }
            }
            if(needContent) {
                dataLength = data.length - 13;
                content = new byte[dataLength];
                System.arraycopy(data, 11, content, 0, content.length);
            }
        }
        else{
            // Here the function code doubles as the command. Only the 0x20 case looks further,
            // using bytes 8 and 9 to tell CONFIG from BUILD.
            command = functionCode;
            if (command == 0x05) {//SW 版本
                msgType = USBMessageType.VERSION;
            } else if (command == 0x04) {//序列号
                msgType = USBMessageType.SERIAL;
            } else if (command == 0x20) {//获取配置参数
                if (data[9] == 0x20 && data[8] == 0x00) {
                    msgType = USBMessageType.CONFIG;
                } else if (data[9] == 0x21 && data[8] == 0x00) {
                    msgType = USBMessageType.BUILD;
                }
            }else if (command == (byte)0xE3) {//锐度
                msgType = USBMessageType.SHARPNESS;
            } else if (command == (byte)0x3E) {//自动增益
                msgType = USBMessageType.GAINAUTO;
            }else if (command == (byte)0x2C) {//LCE
                msgType = USBMessageType.LCE;
            }else if (command == (byte)0x10) {//颜色
                msgType = USBMessageType.COLOR;
            }else if (command == (byte)0x0B) {//FFC模式
                msgType = USBMessageType.FFCMODE;
            }else if (command == (byte)0x0D) {//FFC时间
                msgType = USBMessageType.FFCTIME;
            }else if (command == (byte)0x0C) {//FFC
                msgType = USBMessageType.FFC;
            }else if (command == (byte)0x55) {//灯光
                msgType = USBMessageType.LIGHT;
            }else if (command == (byte)0x0A) {//Temp 增益模式
                msgType = USBMessageType.Temp_GainMode;
            }else if (command == (byte)0x01) {//保存
                msgType = USBMessageType.SAVE;
            }

            // The payload starts right after the 8-byte head, so it includes byte 8, the byte that
            // the 0x20 case inspects.
            if (needContent) {
                dataLength = data.length - 10;//去除头和尾
                content = new byte[dataLength];
                System.arraycopy(data, 8, content, 0, content.length);
            }
        }
    }

    public String contentStr() {
        // Needs content to be set, because it reads content.length for the log line before
        // formatting.
        LogUtils.dTag("数据长度", String.format("%d", content.length));
        return byteArrayToHexString(content);
    }

    public byte getCommand() {
        return command;
    }

    public byte[] getContent() {
        return content;
    }

    public byte getFunctionCode() {
        return functionCode;
    }

    public USBMessageType getMsgType() {
        return msgType;
    }

    public byte getStatus() {
        return status;
    }

    /**
     * True only for status 0x00. For most 0x50 replies that value may have come from byte 10 (see
     * parseBuffer).
     */
    public Boolean isSuccess(){
        if(status == 0x00){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * The setters overwrite single fields only. msgType is not re-derived, so changing command or
     * function code leaves the parsed type as it was.
     */
    public void setCommand(byte command) {
        this.command = command;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setFunctionCode(byte functionCode) {
        this.functionCode = functionCode;
    }

    public void setStatus(byte status) {
        this.status = status;
    }
}

/*
 * Builds request buffers for the device, one static method per request. Each method creates a
 * fresh out-packet, fills in its parameter through the packet's own setter when it takes one, and
 * passes the packet's command byte and cmdBuffer to sendData. sendData wraps that payload first in
 * the command frame from PacketUtils.makeCmd, then behind the 64-byte USB head from
 * PacketUtils.addUSBDataHead. It logs both stages as hex and returns the result. Nothing here
 * writes to the device: the caller transmits the returned array, and no state is kept between
 * calls.
 */
package com.bralatro.usb.usb;

import com.bralatro.usb.usb.packet.base.BaseOutPacket;
import com.bralatro.usb.usb.packet.common.GetColorOutPacket;
import com.bralatro.usb.usb.packet.common.GetContrastOutpacket;
import com.bralatro.usb.usb.packet.common.GetDeviceInitStateOutpacket;
import com.bralatro.usb.usb.packet.common.GetFFCModeOutPacket;
import com.bralatro.usb.usb.packet.common.GetFFCTimeOutPacket;
import com.bralatro.usb.usb.packet.common.GetFocLenOutPacket;
import com.bralatro.usb.usb.packet.common.GetGainAutoOutPacket;
import com.bralatro.usb.usb.packet.common.GetIndicatorOutpacket;
import com.bralatro.usb.usb.packet.common.GetLCEValueOutPacket;
import com.bralatro.usb.usb.packet.common.GetLightOutpacket;
import com.bralatro.usb.usb.packet.common.GetNoise2DOutPacket;
import com.bralatro.usb.usb.packet.common.GetNoise3DOutPacket;
import com.bralatro.usb.usb.packet.common.GetSharpnessOutPacket;
import com.bralatro.usb.usb.packet.common.GetUSBBuildOutpacket;
import com.bralatro.usb.usb.packet.common.GetUSBConfigOutpacket;
import com.bralatro.usb.usb.packet.common.GetUSBSerialOutpacket;
import com.bralatro.usb.usb.packet.common.GetUSBVersionOutpacket;
import com.bralatro.usb.usb.packet.common.GetUpdateProcessOutpacket;
import com.bralatro.usb.usb.packet.common.SaveOutPacket;
import com.bralatro.usb.usb.packet.common.SendProgramDataOutPacket;
import com.bralatro.usb.usb.packet.common.SetColorOutPacket;
import com.bralatro.usb.usb.packet.common.SetContrastOutPacket;
import com.bralatro.usb.usb.packet.common.SetFFCModeOutPacket;
import com.bralatro.usb.usb.packet.common.SetFFCOutpacket;
import com.bralatro.usb.usb.packet.common.SetFFCTimeOutPacket;
import com.bralatro.usb.usb.packet.common.SetGainAutoOutPacket;
import com.bralatro.usb.usb.packet.common.SetImageModeOutPacket;
import com.bralatro.usb.usb.packet.common.SetIndicatorOutpacket;
import com.bralatro.usb.usb.packet.common.SetLCEValueOutPacket;
import com.bralatro.usb.usb.packet.common.SetLightOutPacket;
import com.bralatro.usb.usb.packet.common.SetNoise2DOutPacket;
import com.bralatro.usb.usb.packet.common.SetNoise3DOutPacket;
import com.bralatro.usb.usb.packet.common.SetRestartOutpacket;
import com.bralatro.usb.usb.packet.common.SetSharpnessOutPacket;
import com.bralatro.usb.usb.packet.temp.GetTempBaseGrayOutPacket;
import com.bralatro.usb.usb.packet.temp.GetTempCompensationDataOutPacket;
import com.bralatro.usb.usb.packet.temp.GetTempCurrentTecCoefOutPacket;
import com.bralatro.usb.usb.packet.temp.GetTempDistanceBOutPacket;
import com.bralatro.usb.usb.packet.temp.GetTempGainModeOutPacket;
import com.bralatro.usb.usb.packet.temp.GetTempGrayDiffTableOutPacket;
import com.bralatro.usb.usb.packet.temp.GetTempRadioMetryOptionsOutPacket;
import com.bralatro.usb.usb.packet.temp.GetTempRadiometrySetMsgOutPacket;
import com.bralatro.usb.usb.packet.temp.GetTempTecHighOutPacket;
import com.bralatro.usb.usb.packet.temp.GetTempThermoTempOutPacket;

import util.AppLogger;

public class SendPacketUtil {
    /**
     * Used only to format the two log lines in sendData, as two uppercase hex digits per byte.
     */
    private static String byteArrayToHexString(byte[] byteArray) {
        StringBuilder sb = new StringBuilder();
        for (byte b : byteArray)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }
    /**
     * A request without a parameter sends whatever cmdBuffer the packet's constructor prepared, so
     * that class alone fixes the payload length.
     */
    public static byte[] getBaseGray() {
        BaseOutPacket outpacket = new GetTempBaseGrayOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getBuild() {
        BaseOutPacket outpacket = new GetUSBBuildOutpacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getColor() {
        BaseOutPacket outpacket = new GetColorOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getContrast() {
        BaseOutPacket outpacket = new GetContrastOutpacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    /**
     * Same no-argument pattern for the temperature getters that follow (TEC, distance, gray
     * difference table, radiometry, thermo temperature); their packets come from the temp package,
     * the rest from common.
     */
    public static byte[] getCurrentTecCoef() {
        BaseOutPacket outpacket = new GetTempCurrentTecCoefOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getDistanceCompensationBParam() {
        BaseOutPacket outpacket = new GetTempDistanceBOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getFFCMode() {
        BaseOutPacket outpacket = new GetFFCModeOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getFFCTime() {
        BaseOutPacket outpacket = new GetFFCTimeOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getFocLen() {
        BaseOutPacket outpacket = new GetFocLenOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getGainAuto() {
        BaseOutPacket outpacket = new GetGainAutoOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getGrayDiffTable() {
        BaseOutPacket outpacket = new GetTempGrayDiffTableOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getIndicatorState() {
        BaseOutPacket outpacket = new GetIndicatorOutpacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    /**
     * Each call allocates new packet, frame and output arrays, so repeated polls share no buffers.
     */
    public static byte[] getInitState() {
        BaseOutPacket outpacket = new GetDeviceInitStateOutpacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getLCEValue() {
        BaseOutPacket outpacket = new GetLCEValueOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getLight() {
        BaseOutPacket outpacket = new GetLightOutpacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getNoise2DValue() {
        BaseOutPacket outpacket = new GetNoise2DOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getNoise3DValue() {
        BaseOutPacket outpacket = new GetNoise3DOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getRadioMetryOptions() {
        BaseOutPacket outpacket = new GetTempRadioMetryOptionsOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getRadiometrySetMsg() {
        BaseOutPacket outpacket = new GetTempRadiometrySetMsgOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getSerial() {
        BaseOutPacket outpacket = new GetUSBSerialOutpacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getSharpness() {
        BaseOutPacket outpacket = new GetSharpnessOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getTecHighData() {
        BaseOutPacket outpacket = new GetTempTecHighOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getTempCompensationData() {
        BaseOutPacket outpacket = new GetTempCompensationDataOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getTempGainMode() {
        BaseOutPacket outpacket = new GetTempGainModeOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getThermoTemp() {
        BaseOutPacket outpacket = new GetTempThermoTempOutPacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getUSBConfig() {
        BaseOutPacket outpacket = new GetUSBConfigOutpacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getUpdateProcess() {
        BaseOutPacket outpacket = new GetUpdateProcessOutpacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] getVersion() {
        BaseOutPacket outpacket = new GetUSBVersionOutpacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] saveConfig() {
        BaseOutPacket outPacket = new SaveOutPacket();
        return sendData(outPacket.command, outPacket.cmdBuffer);
    }

    /**
     * For a cmdBuffer of n bytes the inner frame is n + 10 bytes (8-byte head, 2-byte CRC) and the
     * output is n + 74. With n = 2 the frame is 12 bytes and sits at offsets 64 to 75 of a 76-byte
     * buffer.
     */
    private static byte[] sendData(byte command, byte[] cmdBuffer) {
        int cmdbufferLen = cmdBuffer.length + 10;
        byte[] sendDataBuffer = new byte[cmdbufferLen + 64];
        byte[] cmd = new byte[cmdbufferLen];
        // cmd is sized exactly n + 10 so the CRC tail written by makeCmd lands in its last two
        // bytes.
        PacketUtils.makeCmd(cmd, command, cmdBuffer, cmdBuffer.length);
        // Both log lines dump whole arrays, so their size grows with the payload, notably for
        // program chunks.
        AppLogger.log("cmd大小", byteArrayToHexString(cmd));
        // addUSBDataHead records cmd.length as the outer length and copies cmd to offset 64, which
        // the extra 64 bytes of sendDataBuffer leave room for.
        PacketUtils.addUSBDataHead(sendDataBuffer, cmd);
        AppLogger.log("sendDataBuffer大小", byteArrayToHexString(sendDataBuffer));
        return sendDataBuffer;
    }

    /**
     * startPosition and length go to setProgram, which decides which part of data ends up in
     * cmdBuffer. The returned buffer is that cmdBuffer's length plus 74 bytes.
     */
    public static byte[] sendUpdateProgram(byte[] data, int startPosition, int length) {
        SendProgramDataOutPacket outpacket = new SendProgramDataOutPacket();
        outpacket.setProgram(data, startPosition, length);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    /**
     * Each setter request fills the packet before sendData runs, because sendData reads cmdBuffer
     * at that moment; the value only reaches the device through what the setter writes there.
     */
    public static byte[] setColor(int value) {
        SetColorOutPacket outpacket = new SetColorOutPacket();
        outpacket.setColor(value);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] setContrast(int value) {
        SetContrastOutPacket outpacket = new SetContrastOutPacket();
        outpacket.setContrast(value);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] setFFC() {
        BaseOutPacket outpacket = new SetFFCOutpacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] setFFCMode(int value) {
        SetFFCModeOutPacket outpacket = new SetFFCModeOutPacket();
        outpacket.setMode(value);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] setFFCTime(int value) {
        SetFFCTimeOutPacket outpacket = new SetFFCTimeOutPacket();
        outpacket.setTime(value);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    /**
     * The int values go to the packets unchecked here, so any range limit or narrowing to bytes
     * happens inside each packet's setter.
     */
    public static byte[] setGainAuto(int value) {
        SetGainAutoOutPacket outpacket = new SetGainAutoOutPacket();
        outpacket.setGainAuto(value);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] setImgMode(int value) {
        SetImageModeOutPacket outpacket = new SetImageModeOutPacket();
        outpacket.setImageMode(value);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    /**
     * 设置是否为常亮
     *
     * @return : byte[]
     */
    public static byte[] setIndicatorLongLight(boolean status) {
        // Long-light mode and the full indicator state share SetIndicatorOutpacket. Each call
        // builds its own packet, so one request does not carry over the other's settings.
        SetIndicatorOutpacket outpacket = new SetIndicatorOutpacket();
        outpacket.setLongLightMode(status);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    /**
     * 设置指示灯状态
     *
     * @return : byte[]
     */
    public static byte[] setIndicatorState(IndicatorData data) {
        // data goes to the packet as given; setData alone decides how IndicatorData maps into
        // cmdBuffer.
        SetIndicatorOutpacket outpacket = new SetIndicatorOutpacket();
        outpacket.setData(data);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] setLCEValue(int value) {
        SetLCEValueOutPacket outpacket = new SetLCEValueOutPacket();
        outpacket.setLCEValue(value);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] setLight(int value) {
        SetLightOutPacket outpacket = new SetLightOutPacket();
        outpacket.setLight(value);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] setNoise2DValue(int value) {
        SetNoise2DOutPacket outpacket = new SetNoise2DOutPacket();
        outpacket.setNoise2DValue(value);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    public static byte[] setNoise3DValue(int value) {
        SetNoise3DOutPacket outpacket = new SetNoise3DOutPacket();
        outpacket.setNoise3DValue(value);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    /**
     * Like setFFC, takes no argument and sends the cmdBuffer preset by the packet's constructor.
     */
    public static byte[] setRestart() {
        BaseOutPacket outpacket = new SetRestartOutpacket();
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

    /**
     * Same pattern as the other setters: set the value on a fresh packet, then frame and wrap it.
     */
    public static byte[] setSharpness(int value) {
        SetSharpnessOutPacket outpacket = new SetSharpnessOutPacket();
        outpacket.setSharpness(value);
        return sendData(outpacket.command, outpacket.cmdBuffer);
    }

}

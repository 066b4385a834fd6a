/*
 * Collects each temperature reply in a field of its own, so one object can be filled gradually;
 * EventCenter keeps a single instance of it.
 */
package event;

/**
 * The module's temperature settings as its replies bring them (ConnectService fills it in and posts
 * it through EventCenter).
 */
public class TempSetData {
    /**
     * Array fields start null and int fields start 0 until their setter runs.
     */
    private byte[] compensationData;
    private int gainMode;
    private int baseGray;
    private byte[] grayDiffTable;
    private byte[] radiometrySetMsg;
    private byte[] radioMetryOptions;
    private byte[] tecHigh;
    private byte[] currentTecCoef;
    private byte[] distanceB;
    private byte[] focLen;

    /**
     * Setters store the array reference as given, so the caller's later changes to that array show
     * through here.
     */
    public void setCompensationData(byte[] compensationData) { this.compensationData = compensationData; }
    public void setGainMode(int gainMode) { this.gainMode = gainMode; }
    public void setBaseGray(int baseGray) { this.baseGray = baseGray; }
    public void setGrayDiffTable(byte[] grayDiffTable) { this.grayDiffTable = grayDiffTable; }
    public void setRadiometrySetMsg(byte[] radiometrySetMsg) { this.radiometrySetMsg = radiometrySetMsg; }
    public void setRadioMetryOptions(byte[] radioMetryOptions) { this.radioMetryOptions = radioMetryOptions; }
    public void setTecHigh(byte[] tecHigh) { this.tecHigh = tecHigh; }
    public void setCurrentTecCoef(byte[] currentTecCoef) { this.currentTecCoef = currentTecCoef; }
    public void setDistanceB(byte[] distanceB) { this.distanceB = distanceB; }
    public void setFocLen(byte[] focLen) { this.focLen = focLen; }
}

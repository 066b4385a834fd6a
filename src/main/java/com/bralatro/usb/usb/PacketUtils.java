/*
 * Builds and strips the two framing layers used on the USB link. makeCmd builds the inner command
 * frame: an 8-byte head, the payload and a 2-byte CRC tail. addUSBDataHead adds an outer 64-byte
 * block carrying a signature at offsets 0 and 32. On receipt, checkUSBHeader finds that block
 * either at offset 0 (type 1) or at 512 (type 2), and isFirstData, isCompleteData, unpackData and
 * cutUSBDataHead branch on its result to skip 64 or 576 bytes. crcCalc, driven by
 * CrcTableUtils.gCrcTable, supplies both CRC fields of the inner frame.
 */
package com.bralatro.usb.usb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import x4.ByteUtil;

public class PacketUtils {
    //输入数据长度之前需要用这个头帧打包
    final private static int INPACKET_HEAD_LENGTH = 64;
    /**
     * Data offset after a type 2 header: the header block starts at 512 and is itself 64 bytes
     * long, so 512 + 64 = 576.
     */
    final private static int INPACKET_HEAD_BIG_LENGTH = 576;

    /**
     * dest must hold at least 64 + src.length bytes. Bytes not written here (10 to 31, and from
     * the end of the USBDataHead bytes up to 63) keep what dest held, which is zero for a fresh
     * array.
     */
    public static void addUSBDataHead(byte[] dest, byte[] src) {
        final int version = 1;

        byte[] tmpHead = {66, 72, 72, 85, version, 0, 0, 0, (byte)0xE0, 0x03};
        // "BHHU" 标识
        int token = 0x55484842;
        int cmd = version;
        int length = src.length;
        // The token 0x55484842 laid out little-endian is the byte run 66, 72, 72, 85, the
        // signature checkUSBHeader expects at offset 32; cutUSBDataHead reads this block back
        // little-endian.
        USBDataHead usbDataHead = new USBDataHead(token,cmd,length);

        int usbDataHeadSize = usbDataHead.getBytes().length;

        System.arraycopy(tmpHead, 0, dest, 0, 10);
        System.arraycopy(usbDataHead.getBytes(), 0, dest, 32, usbDataHeadSize);
        System.arraycopy(src, 0, dest, INPACKET_HEAD_LENGTH, src.length);
    }

    /**
     * Tests offsets 0 and 32 first, which needs at least 36 bytes. Only when that fails and the
     * array has 548 bytes or more does it look for the same pair at 512 and 544.
     */
    public static int checkUSBHeader(byte[] data) {
        if ((data[0] == 66) && (data[1] == 72) && (data[2] == 72) && (data[3] == 85))
            if ((data[32] == 66) && (data[33] == 72) && (data[34] == 72) && (data[35] == 85))
                return 1;


        if (data.length >= 548) {
            if ((data[512] == 66) && (data[513] == 72) && (data[514] == 72) && (data[515] == 85))
                if ((data[544] == 66) && (data[545] == 72) && (data[546] == 72) && (data[547] == 85) )
                    return 2;
        }

        return 0;
    }

    /**
     * function: get crc .
     */
    private static short crcCalc(byte [] buffer,int len,int init_crc,int XOR){
        // Table-driven CRC, high byte first: each step XORs bits 8 to 15 of the running value with
        // the next byte to pick a table entry, and the mask keeps sign-extended bytes within 0 to
        // 255. Bits the left shift pushes above 16 never reach the index, and the final short cast
        // keeps only the low 16 bits.
        for (int i = 0; i < len; i++) {
            int tmp = (((init_crc >> 8) ^ ((int)buffer[i])) & 0xFF);
            init_crc = ((init_crc << 8)^CrcTableUtils.gCrcTable[tmp]);
        }
        return (short)(init_crc ^ XOR);
    }


    public static void cutOriginalDataHead(byte[] data) {
        // Shifts the data left in place by 64 bytes; the last 64 bytes are not cleared and keep
        // their old values.
        System.arraycopy(data, INPACKET_HEAD_LENGTH, data, 0, data.length - INPACKET_HEAD_LENGTH);
    }

    /**
     * A chunk without a recognised header counts as complete. Otherwise the length field at bytes
     * 4 and 5 after the header, plus 10 for head and tail, plus the header size must equal the
     * array length. For example, a 6-byte payload behind a type 1 header needs exactly 6 + 10 + 64
     * = 80 bytes.
     */
    public static boolean isCompleteData(byte[] data) {
        int buffer_offset;  // 数据开始偏移

        int type = checkUSBHeader(data);
        if (type == 0)
            return true;

        if (type == 2)
            buffer_offset = INPACKET_HEAD_BIG_LENGTH;
        else
            buffer_offset = INPACKET_HEAD_LENGTH;

        //去除usb数据帧头后的数据
        byte[] dataSplit = new byte[data.length-buffer_offset];
        System.arraycopy(data,buffer_offset,dataSplit,0,dataSplit.length);

        //数据长度段为dataSplit[4]和dataSplit[5]
        int length = ByteUtil.bytesToInt(new byte[]{dataSplit[4], dataSplit[5]}) + 10; //帧头和帧尾共10个字节

        return length + buffer_offset == data.length;
    }

    public static boolean isFirstData(byte[] data) {
        int type = checkUSBHeader(data);
        return type != 0;
    }

    /**
     * @param   txBuffer  数据和数据帧尾部缓存
     * @param   command_type  数据类型，与MCU匹配
     * @param   data          数据
     * @param   datalen       数据长度
     */
    public static void makeCmd(byte[] txBuffer, byte command_type, byte[] data,int datalen) {
        // txBuffer needs 10 + datalen bytes. Bytes 4 and 5 hold the length big-endian, so only its
        // low 16 bits survive, and bytes 6 and 7 hold the CRC of bytes 0 to 5.
        txBuffer[0] = 0x6E;
        txBuffer[1] = 0;
        txBuffer[2] = 0;
        txBuffer[3] = command_type;
        txBuffer[4] = (byte)((datalen >> 8) & 0xff);  //数据长度
        txBuffer[5] = (byte)(datalen & 0xff);
        short crc_header = crcCalc(txBuffer,6,0,0);
        txBuffer[6] = (byte)((crc_header >> 8) & 0xff);
        txBuffer[7] = (byte)(crc_header & 0xff);
        System.arraycopy(data, 0, txBuffer, 8, datalen);
        // The frame CRC covers everything before it, header CRC included, so it must run after
        // bytes 6 and 7 are written. For datalen 4 it covers bytes 0 to 11 and is stored at 12 and
        // 13.
        short crc_frame = crcCalc(txBuffer,8+datalen, 0,0);
        txBuffer[8+datalen] = (byte)((crc_frame >> 8) & 0xff);
        txBuffer[8+datalen+1] = (byte)(crc_frame & 0xff);
    }

    /**
     * Returns a new array with everything after the header, trailing bytes included, or null when
     * no header is found.
     */
    public static byte[] unpackData(byte[] data) {
        int buffer_offset;  // 数据开始偏移

        int type = checkUSBHeader(data);
        if (type == 0)
            return null;

        if (type == 2)
            buffer_offset = INPACKET_HEAD_BIG_LENGTH;
        else
            buffer_offset = INPACKET_HEAD_LENGTH;

        byte[] tmp = new byte[data.length - buffer_offset];
        System.arraycopy(data, buffer_offset, tmp, 0, tmp.length);
        return tmp;
    }

    /**
     * dataSize[0] holds the valid byte count on entry and the payload length on return. The
     * payload length is the third int of the header block, and that many bytes move to the front
     * of data; a false return leaves both arrays untouched.
     */
    public boolean cutUSBDataHead(byte[] data, int[] dataSize) {
        if (dataSize[0] <= INPACKET_HEAD_LENGTH)//只有帧头，不处理
            return false;

        int type = checkUSBHeader(data);
        if (type == 1) {
            USBPackSlvToMst usbPackSlvToMst = new USBPackSlvToMst();
            // slice() makes index 0 of the view the block's first byte, so getInt(0), getInt(4)
            // and getInt(8) read bytes 32 to 43 rather than the start of the array.
            ByteBuffer buffer = ByteBuffer.wrap(data, 32, 32).slice();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            usbPackSlvToMst.token = buffer.getInt(0);
            usbPackSlvToMst.cmd = buffer.getInt(4);
            usbPackSlvToMst.length = buffer.getInt(8);

            System.arraycopy(data, INPACKET_HEAD_LENGTH, data, 0, usbPackSlvToMst.length);
            dataSize[0] = usbPackSlvToMst.length;
            return true;
        } else if (type == 2) {
            USBPackSlvToMst usbPackSlvToMst = new USBPackSlvToMst();
            // Same read for type 2, whose header block sits at 544 with data from 576.
            ByteBuffer buffer = ByteBuffer.wrap(data,544,32).slice();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            usbPackSlvToMst.token = buffer.getInt(0);
            usbPackSlvToMst.cmd = buffer.getInt(4);
            usbPackSlvToMst.length = buffer.getInt(8);

            System.arraycopy(data, INPACKET_HEAD_BIG_LENGTH, data, 0, usbPackSlvToMst.length);
            dataSize[0] = usbPackSlvToMst.length;
            return true;
        }
        return false;
    }
}

/*
 * Static helpers that move ints, floats and longs to and from little-endian byte arrays, read ints
 * and strings from a DataInputStream, XOR a buffer with a repeating four-byte key, and pick
 * bounded random ints. Each byte writer (IntToByte, FloatToByte, LongToByte) has a reader
 * (ReadInt, ReadFloat, ReadLong) that undoes the same layout, and the float pair reuses the int
 * layout through the float's raw bits. EncodeBuf and DecodeBuf apply the same XOR, so either one
 * undoes the other.
 */
package com.d2.serv.game.Kernel.Tools;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public class Tools
{
    /**
     * One generator shared by all RandInt calls.
     */
    static Random m_Rand = new Random();

    /**
     * Reads four bytes as a little-endian int, except when the first two are CR and LF: then one
     * more byte is consumed and 10 is returned without decoding, so five bytes leave the stream in
     * that case.
     */
    public static int ReadInt(DataInputStream br) throws IOException {
        byte[] buf = new byte[4];
        br.readFully(buf, 0, 4);
        if (buf[0] == 0x0D && buf[1] == 0x0A)
        {
            br.read();
            return 10;
        }
        int d1 = buf[3];
        // Java bytes are signed, so adding 256 turns a negative one into its 0..255 value before
        // the shift; -1 (0xFF) becomes 255.
        d1 = (d1 >= 0) ? d1 : 256 + d1;
        d1 = d1 << 24;
        int d2 = buf[2];
        d2 = (d2 >= 0) ? d2 : 256 + d2;
        d2 = d2 << 16;
        int d3 = buf[1];
        d3 = (d3 >= 0) ? d3 : 256 + d3;
        d3 = d3 << 8;
        int d4 = buf[0];
        d4 = (d4 >= 0) ? d4 : 256 + d4;
        // Each part fills its own byte, so the sum equals an OR; bytes 01 02 00 00 give 1 + (2 <<
        // 8) = 513.
        return (d1 + d2 + d3 + d4);
    }
    
    public static String ReadString(DataInputStream br, int len) throws IOException {
        byte[] buf = new byte[len];
        br.readFully(buf, 0, len);
        // Decodes as UTF-8, so len counts bytes, not characters.
        return new String(buf, "UTF-8");
    }
    
    public static byte[] IntToByte(Integer value)
    {
        byte[] buf = new byte[4];
        // The least significant byte goes first; 513 becomes {01, 02, 00, 00}.
        buf[0] = (byte)(value & 0xFF);
        buf[1] = (byte)((value & 0xFF00) >> 8);
        buf[2] = (byte)((value & 0xFF0000) >> 16);
        // The mask and arithmetic shift can leave a sign-extended int, but the byte cast keeps
        // only its low eight bits.
        buf[3] = (byte)((value & 0xFF000000) >> 24);
        return buf;
    }
    
    /**
     * Same little-endian layout written into an existing buffer; buf must reach index+3.
     */
    public static void IntToByte(byte[] buf, int index, Integer value)
    {
        buf[index] = (byte)(value & 0xFF);
        buf[index+1] = (byte)((value & 0xFF00) >> 8);
        buf[index+2] = (byte)((value & 0xFF0000) >> 16);
        buf[index+3] = (byte)((value & 0xFF000000) >> 24);
    }

    public static void FloatToByte(byte[] buf, int index, Float value) {
        // Stores the float's IEEE-754 bits with the int layout, which ReadFloat reverses.
        int ivalue = Float.floatToIntBits(value);
        buf[index] = (byte)(ivalue & 0xFF);
        buf[index+1] = (byte)((ivalue & 0xFF00) >> 8);
        buf[index+2] = (byte)((ivalue & 0xFF0000) >> 16);
        buf[index+3] = (byte)((ivalue & 0xFF000000) >> 24);
    }

    /**
     * Splits the long at bit 31: the low 31 bits go to index+4 and the rest, shifted down, to
     * index. For 0x80000001, int1 is 1 and int2 is 1, and ReadLong rebuilds (1 << 31) | 1.
     */
    public static void LongToByte(byte[] buf, int index, Long value) {
        int int1 = (int) (value & 0x7FFFFFFF);
        int int2 = (int) ((value-int1)>>31);
        IntToByte(buf, index, int2);
        IntToByte(buf, index+4, int1);
    }

    /**
     * Reverses the LongToByte split: int1 is the high part moved back up by 31 bits and int2
     * supplies the low 31 bits.
     */
    public static long IntToLong(Long int1, Long int2) {
        long a = ((long)int1)<<31;
        a|=int2;
        return a;
    }
    
    public static int RandInt(int begin, int end)
    {
        // Both ends are inclusive: RandInt(1, 6) draws nextInt(6), giving 0..5, then adds 1. An
        // end below begin gives a non-positive bound, which nextInt rejects.
        return (begin + m_Rand.nextInt(end-begin+1));
    }
    
    public static byte [] EncodeBuf(byte[] data, int key)
    {
       // The key's little-endian bytes are cycled over the data, so key 0x01020304 XORs bytes 0,
       // 4, 8 and so on with 0x04.
       byte[] keybuf = IntToByte(key);
       int len = data.length;
       int j = 0;
       for (int i = 0; i < len; i ++)
       {
           // Changes the array in place; the returned reference is the same array.
           data[i] ^= keybuf[j++];
           if (j == 4) j = 0;
       }
       return data;
    }
    
    /**
     * XOR is its own inverse, so repeating EncodeBuf's steps with the same key restores the data.
     */
    public static byte [] DecodeBuf(byte[] data, int key)
    {
       byte[] keybuf = IntToByte(key);
       int len = data.length;
       int j = 0;
       for (int i = 0; i < len; i ++)
       {
           data[i] ^= keybuf[j++];
           if (j == 4) j = 0;
       }
       return data;
    }
    
    /**
     * Array form of the stream ReadInt without the CR/LF case; decodes buf[index]..buf[index+3]
     * little-endian.
     */
    public static int ReadInt(byte[] buf, int index) {
        int d1 = buf[index + 3];
        d1 = (d1 >= 0) ? d1 : 256 + d1;
        d1 = d1 << 24;
        int d2 = buf[index + 2];
        d2 = (d2 >= 0) ? d2 : 256 + d2;
        d2 = d2 << 16;
        int d3 = buf[index + 1];
        d3 = (d3 >= 0) ? d3 : 256 + d3;
        d3 = d3 << 8;
        int d4 = buf[index + 0];
        d4 = (d4 >= 0) ? d4 : 256 + d4;
        return (d1 + d2 + d3 + d4);
    }

    public static float ReadFloat(byte[] buf, int index) {
        int ivalue = ReadInt(buf, index);
        return Float.intBitsToFloat(ivalue);
    }

    public static long ReadLong(byte[] buf, int index) {
        long int1 = ReadInt(buf, index);
        long int2 = ReadInt(buf, index+4);
        return IntToLong(int1, int2);
    }
    
    public static String ReadString(byte[] buf, int index, int len) {
        byte[] s = new byte[len];
        int j = 0;
        for(int i = index; i < index + len; i ++, j++)
        {
            s[j] = buf[i];
        }
        // Uses the platform default charset, unlike the stream overload, which decodes UTF-8.
        return new String(s);
    }
    
}

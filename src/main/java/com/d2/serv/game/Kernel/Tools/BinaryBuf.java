/*
 * Holds an ordered list of typed values (int, float, string, FIXEDNESSID object, short) and
 * converts it to and from a byte array. The add methods append values. The getters read them back
 * by index and check the type, and getValue() reads them in order through a cursor that the
 * byte-array constructor sets to the first entry. The byte form is a 4-byte little-endian payload
 * length followed by entries, each a one-byte PROPERTY_TYPE tag and its little-endian data.
 * Package sizes that array in one pass and fills it in a second, and the constructor parses the
 * same layout.
 */
package com.d2.serv.game.Kernel.Tools;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;

import java.util.ArrayList;
import java.util.List;

public class BinaryBuf {

    /**
     * One entry: the PROPERTY_TYPE tag and the boxed value that the getters and Package cast
     * according to that tag.
     */
    private class pro{
        int type; // 存数据类型
        Object value; // 存数据值
    }
    List<pro> m_list = new ArrayList();

    /**
     * Set only by Package, which allocates it at the exact packed size; the Write methods index
     * into it and never grow it.
     */
    byte[] m_buf;//存可序列化buff

    int m_writepos = 0;//序列化buff时存放指针
    /**
     * Cursor for getValue(). It stays -1 until the byte-array constructor sets it to 0, so a
     * buffer built with the default constructor returns null from getValue().
     */
    int m_readpos = -1; //读取buff值指针

    //默认构造
    public BinaryBuf() {
    }

    //构造传参
    public BinaryBuf(byte[] buf) {
        // A null array leaves the buffer empty with the cursor at -1. Otherwise the leading length
        // is clamped to what the array holds: a negative value becomes 0, a value past the end
        // becomes length-4, and an array shorter than four bytes yields no entries.
        if (buf != null) {
            int size;
            int pos = 0;

            size = 0;
            if (buf.length >= 4) {
                size = ReadInt(buf, pos); //计算数据包size(数组长度)
            }
            if (size < 0) {
                size = 0;
            } else if (size > buf.length - 4) {
                size = Math.max(buf.length - 4, 0);
            }
            // end is the index just past the payload. Each case checks that its data fits before
            // end; if it does not, parsing stops and the entries read so far are kept. Example: 06
            // 00 00 00 01 2A 00 00 00 07 gives end 10, reads the int 42, then finds no room for a
            // short after tag 7 and stops.
            int end = size + 4;
            int temp;
            pos += 4;

            int i32;            //接收int数据类型
            int i4len;
            short i16;          //接收short数据类型
            float f32;          //接收float数据类型
            String str;         //接收String数据类型
            FIXEDNESSID obj;    //接收object数据类型

            //循环存入list
            parse:
            while (pos < end) {

                temp = ReadByte(buf, pos);
                pos += 1;

                // A tag with no case here, such as 4, 6 or 9, is stepped over as one byte, and
                // parsing resumes at the next byte.
                switch (temp) {
                case TypeDefine.PROPERTY_TYPE_INT://1
                    if (end - pos < 4)
                        break parse;
                    i32 = ReadInt(buf, pos);
                    addInt(i32);
                    pos += 4;
                    break;

                case TypeDefine.PROPERTY_TYPE_FLOAT://2
                    if (end - pos < 4)
                        break parse;
                    i32 = ReadInt(buf, pos);
                    f32 = Float.intBitsToFloat(i32);
                    addFloat(f32);
                    pos += 4;
                    break;

                case TypeDefine.PROPERTY_TYPE_STRING://3
                    if (end - pos < 4)
                        break parse;
                    i4len = ReadInt(buf, pos);
                    pos += 4;
                    if (i4len < 0 || i4len > end - pos)
                        break parse;

                    str = ReadString(buf, pos, i4len);
                    addString(str);
                    pos += i4len;
                    break;

                case TypeDefine.PROPERTY_TYPE_OBJECT://5
                    if (end - pos < 12)
                        break parse;
                    // The three fields are overwritten in the order m_Tier, m_Index, m_Serial,
                    // which is the order Package writes them.
                    obj = FIXEDNESSID_INIT.FIXEDNESSID_INIT().Clone();
                    obj.m_Tier = ReadInt(buf, pos);
                    pos += 4;

                    obj.m_Index = ReadInt(buf, pos);
                    pos += 4;

                    obj.m_Serial = ReadInt(buf, pos);
                    pos += 4;
                    addObject(obj);
                    break;

                case TypeDefine.PROPERTY_TYPE_SHORT://7
                    if (end - pos < 2)
                        break parse;
                    i16 = ReadShort(buf, pos);
                    pos += 2;
                    addShort(i16);
                    break;
                }
            }
            m_readpos = 0;
        }
    }

    //清空数据
    public void Clear() {
        m_list.clear();
        m_buf = null;
    }

    //数据list size
    public int size() {
        return m_list.size();
    }

    /**
     * Assembles four bytes little-endian, lowest byte at index, after mapping each signed byte to
     * 0..255. For example, FF FF FF FF sums 0xFF000000 + 0xFF0000 + 0xFF00 + 0xFF, which wraps to
     * -1, the same bits WriteInt emits for -1.
     */
    int ReadInt(byte[] buf, int index) {
        int i = buf[index + 3];
        i = (i >= 0) ? i : (256 + i);
        i = i << 24;

        int i2 = buf[index + 2];
        i2 = (i2 >= 0) ? i2 : (256 + i2);
        i2 = i2 << 16;

        int i3 = buf[index + 1];
        i3 = (i3 >= 0) ? i3 : (256 + i3);
        i3 = i3 << 8;

        int i4 = buf[index];
        i4 = (i4 >= 0) ? i4 : (256 + i4);
        i4 = i4 << 0;

        return i + i2 + i3 + i4;
    }

    //地址从index开始，向后读取长度为len的value转为String
    String ReadString(byte[] buf, int index, int len) {

        byte[] s = new byte[len];
        int sindex = 0;
        for (int i = index; i < index + len; i++) {
            s[sindex] = buf[i];
            sindex++;
        }
        return new String(s);
    }

    //读取地址下的value
    byte ReadByte(byte[] buf, int index) {
        return buf[index];
    }

    //从地址读取低位在前的short值
    short ReadShort(byte[] buf, int index) {
        // Low byte first, and the cast back to short restores the sign: FE FF becomes 0xFFFE,
        // which is -2.
        int i = buf[index + 1];
        i = (i >= 0) ? i : (256 + i);
        i = i << 8;

        int i4 = buf[index];
        i4 = (i4 >= 0) ? i4 : (256 + i4);
        i4 = i4 << 0;

        return (short)(i + i4);
    }

    //把int类型的值存到m_buf中
    void WriteInt(int value) {
        // Lowest byte first, the order ReadInt expects. m_buf must already have four free bytes
        // from m_writepos.
        m_buf[m_writepos++] = (byte)((value) & 0xff);
        m_buf[m_writepos++] = (byte)(((value) & 0xff00) >> 8);
        m_buf[m_writepos++] = (byte)((value & 0xff0000) >> 16);
        m_buf[m_writepos++] = (byte)((value & 0xff000000) >> 24);

    }

    //把short类型的值存到m_buf中
    void WriteShort(short value) {
        m_buf[m_writepos++] = (byte)((value) & 0xff);
        m_buf[m_writepos++] = (byte)((value & 0xff00) >> 8);
    }

    //把byte类型的值的存到m_buf中
    void WriteByte(byte value) {
        m_buf[m_writepos++] = value;
    }

    //把String类型的值的byte[]存到m_buf中
    void WriteString(byte[] str) {
        int datalen = str.length;
        for (int i = 0; i < datalen; i++) {
            m_buf[m_writepos++] = str[i];
        }
    }

    //把String类型的值的getBytes存到m_buf中
    void WriteString(String value) {
        byte[] temp = value.getBytes();
        int datalen = temp.length;
        for (int i = 0; i < datalen; i++) {
            m_buf[m_writepos++] = temp[i];
        }
    }

    //存入short类型的值至list结构体中
    public void addShort(short value) {
        pro p = new pro();
        p.type = TypeDefine.PROPERTY_TYPE_SHORT; //7
        p.value = value;
        m_list.add(p);
    }

    //在list中取index下的short类型数据
    public short getShort(int index) {
        // Each typed getter returns a neutral value (0, an empty string or FIXEDNESSID_INIT())
        // when the slot holds another type. An index outside the list still throws from List.get.
        if (m_list.get(index).type != TypeDefine.PROPERTY_TYPE_SHORT)
            return 0;
        return (Short)m_list.get(index).value;
    }

    //存入value值至list的Value中
    public void addTypeValue(int type, Object value)
    {
        // Nothing ties value to type, but Package casts by the tag, so tags 1, 2, 3, 5 and 7 need
        // an Integer, Float, String, FIXEDNESSID and Short respectively. Entries with any other
        // tag stay in the list but are left out of Package.
        pro p = new pro();
        p.type = type;
        p.value= value;
        m_list.add(p);
    }

    //存入int类型的值至list结构体中
    public void addInt(int value) {
        pro p = new pro();
        p.type = TypeDefine.PROPERTY_TYPE_INT; //1
        p.value = value;
        m_list.add(p);
    }

    //在list中设置index下数据至int中
    public boolean setInt(int index, int value) {
        if (m_list.get(index).type != TypeDefine.PROPERTY_TYPE_INT)
            return false;
        m_list.get(index).value=value;
        return true;
    }

    //取出list下的int值
    public int getInt(int index) {
        if (m_list.get(index).type != TypeDefine.PROPERTY_TYPE_INT)
            return 0;
        return (int)m_list.get(index).value;
    }

    //存入float类型的值至list结构体中
    public void addFloat(float value) {
        pro p = new pro();
        p.type = TypeDefine.PROPERTY_TYPE_FLOAT; //2
        p.value = value;
        m_list.add(p);
    }

    //取出list下的float值
    public float getFloat(int index) {
        if (m_list.get(index).type != TypeDefine.PROPERTY_TYPE_FLOAT)
            return 0;
        return (float)m_list.get(index).value;
    }

    //存入String类型的值至list结构体中
    public void addString(String value) {
        pro p = new pro();
        p.type = TypeDefine.PROPERTY_TYPE_STRING; //3
        p.value = value;
        m_list.add(p);
    }

    //把一个BinaryBuf类型的值赋值到类似批量存储中
    public void addBinaryBuf(BinaryBuf buf)
    {
        // Appends the other buffer's entries in order and refers to the same value objects, so an
        // appended FIXEDNESSID is the very one held in buf.
        for (int i = 0; i < buf.size(); i++)
            addTypeValue(buf.m_list.get(i).type, buf.m_list.get(i).value);
    }

    //取出String下的值
    public String getString(int index) {
        if (m_list.get(index).type != TypeDefine.PROPERTY_TYPE_STRING)
            return "";

        return (String)m_list.get(index).value;
    }

    //存入FIXEDNESSID类型的值至list结构体中
    public void addObject(FIXEDNESSID value) {
        pro p = new pro();
        p.type = TypeDefine.PROPERTY_TYPE_OBJECT;//5
        p.value = value;
        m_list.add(p);
    }

    //取出FIXEDNESSID下的值
    public FIXEDNESSID getObject(int index) {
        if (m_list.get(index).type != TypeDefine.PROPERTY_TYPE_OBJECT)
            return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
        return (FIXEDNESSID)m_list.get(index).value;
    }

    //取出index的value
    public Object getValue(int index) {
        return m_list.get(index).value;
    }

    //获取当前读取的数据类型
    public int GetValueType() {
        return m_list.get(m_readpos).type;
    }

    //获取当前index的value值
    public Object getValue() {
        // Returns null while the cursor is -1 or past the last entry; otherwise it returns the
        // current value and advances to the next one.
        if (m_readpos < 0 || m_readpos >= size())
            return null;
        return m_list.get(m_readpos++).value;
    }

    //获取当前index数据类型
    public int getType(int index) {
        return m_list.get(index).type;
    }

    //序列化
    public byte[] Package() {

        // The first pass sizes the payload. Each entry takes a 1-byte tag plus 4 bytes for an int
        // or float, 4 length bytes plus the encoded bytes for a string, 12 for an object or 2 for
        // a short. Example: an int and the string "ab" give 5 + 7 = 12, so the array is 16 bytes
        // with header 0C 00 00 00.
        int sizeNum = 0;
        for (int i = 0; i < m_list.size(); i++) {
            switch (m_list.get(i).type) {
            case TypeDefine.PROPERTY_TYPE_INT://1
                sizeNum += 5;
                break;

            case TypeDefine.PROPERTY_TYPE_FLOAT://2
                sizeNum += 5;
                break;

            case TypeDefine.PROPERTY_TYPE_STRING://3
                sizeNum += 5 + ((String)m_list.get(i).value).getBytes().length;
                break;

            case TypeDefine.PROPERTY_TYPE_OBJECT://5
                sizeNum += 13;
                break;

            case TypeDefine.PROPERTY_TYPE_SHORT://7
                sizeNum += 3;
                break;
            }
        }

        // The header counts payload bytes only, not its own four, which matches how the
        // constructor derives end. m_writepos is reset so that a repeated Package writes a fresh
        // array.
        m_buf = new byte[sizeNum + 4];
        m_writepos = 0;
        WriteInt(sizeNum);
        for (int i = 0; i < m_list.size(); i++) {
            pro p = m_list.get(i);

            switch (p.type) {
            case TypeDefine.PROPERTY_TYPE_INT: {
                WriteByte((byte)TypeDefine.PROPERTY_TYPE_INT);
                WriteInt((Integer)p.value);
            }
                    break;
            case TypeDefine.PROPERTY_TYPE_FLOAT: {
                WriteByte((byte)TypeDefine.PROPERTY_TYPE_FLOAT);
                // Raw bits are written and the constructor restores them with intBitsToFloat, so a
                // float returns bit for bit.
                WriteInt(Float.floatToRawIntBits((Float)p.value));
            }
                    break;

            case TypeDefine.PROPERTY_TYPE_STRING: {
                WriteByte((byte)TypeDefine.PROPERTY_TYPE_STRING);
                WriteInt(((String)p.value).getBytes().length);
                WriteString((String)p.value);
            }
                    break;
            case TypeDefine.PROPERTY_TYPE_OBJECT: {
                WriteByte((byte)TypeDefine.PROPERTY_TYPE_OBJECT);
                FIXEDNESSID value = (FIXEDNESSID)p.value;
                WriteInt(value.m_Tier);
                WriteInt(value.m_Index);
                WriteInt(value.m_Serial);
            }
                    break;

            case TypeDefine.PROPERTY_TYPE_SHORT: {
                WriteByte((byte)TypeDefine.PROPERTY_TYPE_SHORT);
                WriteShort((Short)p.value);
            }
                    break;
            }
        }
        return m_buf;
    }
}

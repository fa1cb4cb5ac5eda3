/*
 * Reads a UTF-8 text resource in a simple INI layout into an IniData of ordered sections and keys,
 * and offers lookup, editing and deletion by name or by position on top of it. LoadIniFile removes
 * spaces and skips short lines and // comments. A [name] line opens or reopens a section, and each
 * key=value line is added to the current section. Name lookups are linear scans that return the
 * first match. The int overloads check the section index, and most also check the key index,
 * before delegating; out of range they return the given default, -1, 0 or false. AnnexFile merges
 * another Ini by re-adding each of its keys under the section of the same name.
 */
package com.d2.serv.game.Kernel.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Ini {
    /**
     * Becomes true only when LoadIniFile reads the resource to its end.
     */
    boolean  m_Load;        //判断文件是否载入
    String  m_FileName;     //文件名
    /**
     * LoadIniFile and the Add methods append here; nothing in Ini clears it.
     */
    IniData m_IniData = new IniData();
    public Ini() {
        m_Load=false;
        m_FileName="";
    }

    public Ini(String FileName) {
        m_Load=false;
        m_FileName = FileName;
    }

    public boolean TestLoad() {
        return m_Load;
    }

    public boolean LoadIniFile() {
        if (m_FileName.length() <= 0) {
            return false;
        }

        try {
          // Loaded through the class loader as a resource, not from the file system. A name
          // without a leading slash resolves relative to this class's package, and a missing
          // resource returns false.
          InputStream ins = Ini.class.getResourceAsStream(m_FileName);
          if (ins == null) {
            return false;
          }
            BufferedReader br = new BufferedReader(new InputStreamReader(ins, "utf-8"));
            String line = "";
            // Key lines that come before any [section] go into the last section already held.
            // Nothing is cleared first, so calling this again appends the file's contents once
            // more.
            int section = m_IniData.GetCount() - 1;
            while ((line = br.readLine()) != null) {

                //判断一行中是否有空格char 32
                if (line.indexOf(" ") != -1) {
                    // Every space is removed, inside keys and values too, so "name = big box"
                    // becomes key "name" and value "bigbox"; tabs are kept.
                    line = line.replaceAll(" ", "");
                }

                //判断一行长度,无效行(无值)
                if (line.length() < 2) {
                    // Lines of zero or one character are dropped; "a=" (two characters) is kept as
                    // key "a" with an empty value.
                    continue;
                }

                //判断这一行是否为注释,无效行
                if (line.charAt(0) == '/' && line.charAt(1) == '/') {
                    // Spaces are already stripped by this point, so an indented "  // note" also
                    // counts as a comment.
                    continue;
                }

                //判断这一行是否为阶级
                if (line.charAt(0) == '[' &&
                    line.charAt(line.length() - 1) == ']') {//是则截取这一行作为阶级名称
                    line = line.substring(1, line.length() - 1);

                    //判断新增级别的数量是否>0
                    int j = 0;
                    if (m_IniData.GetCount() > 0) {
                        //遍历有效阶级,同阶级名称则跳出
                        for (j = 0; j < m_IniData.GetCount(); j++) {
                            if (m_IniData.GetSectionName(j).equals(line))
                                break;
                        }
                    }

                    //把阶级放入list中
                    // A name seen before is not added again: the keys that follow go into its section.
                    if (j == m_IniData.GetCount())
                        m_IniData.AddSection(line);
                    section = j;
                    continue; //这里continue是跳过下面的{},直接去BufferedReader
                }

                //判断这一行是否为键值对
                int charindex = line.indexOf("=");

                if (charindex == -1) {
                    continue;
                }
                else {
                    // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c". A
                    // key repeated in one section is appended again, and name lookups then find
                    // only the first.
                    String key = line.substring(0, charindex);
                    String value = line.substring(charindex+1);
                    // The key goes into the section named last.
                    m_IniData.AddKeyValue(section, key, value);
                }
            }
            br.close();
            m_Load = true;
            return true;
        } catch (IOException ex) {
            // A read error is printed and reported as false with m_Load unchanged; sections and
            // keys added before it stay.
            System.out.println(ex);
            return false;
        }
    }


    //查询阶级符号在这个阶级中是否存在
    public int FindSection(String section) {
        // Case-sensitive exact match. If two sections share a name (possible after
        // SetSectionName), the lower index wins.
        for (int i = 0; i < m_IniData.GetCount(); i++) {
            if (m_IniData.GetSectionName(i).equals(section))
                return i;
        }
        return -1;
    }

    //查询键符号是否存在
    public int FindKey(String section, String key) {
        int title = FindSection(section);
        if (title == -1) {
            return -1;
        }
        return m_IniData.FindKey(title, key);
    }

    public int FindKey(int section, String key) {
        if ((section < 0) || (section >= m_IniData.GetCount())) {
            return -1;
        }
        return m_IniData.FindKey(section, key);
    }

    //查询这个阶级下某个键的value值
    public String GetKeyValue(String section, String key, String def) {
        int title = FindSection(section);
        if (title == -1) {
            return def;
        }

        int keyindex = m_IniData.FindKey(title, key);
        if (keyindex == -1) {
            return def;
        }
        else {
            return m_IniData.GetKeyValue(title, keyindex);
        }
    }

    public String GetKeyValue(int section, String key, String def) {
        if ((section < 0) || (section >= m_IniData.GetCount())) {
            return def;
        }

        int keyindex = m_IniData.FindKey(section, key);
        if (keyindex == -1) {
            return def;
        }
        else {
            return m_IniData.GetKeyValue(section, keyindex);
        }
    }

    public String GetKeyValue(int section, int keyindex, String def) {
        if ((section < 0) || (section >= m_IniData.GetCount())) {
            return def;
        }
        if ( (keyindex < 0) || (keyindex >= m_IniData.GetKeyCount(section))) {
            return def;
        }
        return m_IniData.GetKeyValue(section, keyindex);
    }

    public int GetSectionCount() {
        return m_IniData.GetCount();
    }

    //获取在这个阶级下的index阶级的name
    public String GetSectionName(int index) {
        // No bounds check here: index must lie in 0 to GetSectionCount()-1, otherwise
        // ArrayList.get throws.
        return m_IniData.GetSectionName(index);
    }

    //获取这个阶级下的键值对的数量
    public int GetKeyCount(String section) {
        int title = FindSection(section);
        if (title == -1) {
            return 0;
        }
        else {
            return m_IniData.GetKeyCount(title);
        }
    }

    //获取index阶级下键值对数量
    public int GetKeyCount(int index)
    {
        if ( (index < 0) || (index >= m_IniData.GetCount())) {
            return 0;
        }
        return m_IniData.GetKeyCount(index);
    }

    //获取title阶级的index键的name
    public String GetIndexKeyName(String section, int title, String def) {
        // Only the section is checked here; title is a key position and must be below that
        // section's key count.
        int index = FindSection(section);
        if (index == -1) {
            return def;
        }
        return m_IniData.GetKeyName(index, title);
    }

    public String GetIndexKeyName(int section, int title, String def) {
        if ((section < 0) || (section >= m_IniData.GetCount())) {
            return def;
        }
        if ( (title < 0) || (title >= m_IniData.GetKeyCount(section))) {
            return def;
        }
        return m_IniData.GetKeyName(section, title);
    }
    //获取title阶级的key键中的value
    public String GetIndexKeyValue(String section, int key, String def) {
        int index = FindSection(section);
        if (index == -1) {
            return def;
        }
        if ( (key < 0) || (key >= m_IniData.GetKeyCount(index))) {
            return def;
        }
        return m_IniData.GetKeyValue(index, key);
    }

    public String GetIndexKeyValue(int section, int key , String def) {
        if ((section < 0) || (section >= m_IniData.GetCount())) {
            return def;
        }
        if ( (key < 0) || (key >= m_IniData.GetKeyCount(section))) {
            return def;
        }
        return m_IniData.GetKeyValue(section, key);
    }

    //增加新阶级至list中
    public boolean AddSection(String section) {
        if (FindSection(section) == -1) {
            m_IniData.AddSection(section);
        }
        else {
            return false;
        }
        return true;
    }

    public boolean AddKeyValue( String section, String Key, String Value) {
        int index = FindSection(section);
        if (index == -1) {
            // A missing section is created, and the second FindSection returns its new, last
            // index. A key with the same name is not replaced; the new pair is appended after it.
            if (AddSection(section) == false) {
                return false;
            }
            index = FindSection(section);
        }
        return m_IniData.AddKeyValue(index, Key, Value);
    }

    public boolean AddKeyValue( int section, String Key, String Value) {
        if ( (section < 0) || (section >= m_IniData.GetCount())) {
            return false;
        }
        return m_IniData.AddKeyValue(section, Key, Value);
    }

    public boolean SetSectionName(String section, String sectionname) {
        int index = FindSection(section);
        if (index == -1) {
            return false;
        }
        // Only the section is renamed; keys already in it keep the old name in their KeyData
        // section field.
        return m_IniData.SetSectionName(index, sectionname);
    }

    public boolean SetKeyValue(String section, int key, String value) {
        int index = FindSection(section);
        if (index == -1) {
            return false;
        }

        return m_IniData.SetKeyValue(index, key, value);
    }

    public boolean SetKeyValue(int section, int key, String value) {
        if ( (section < 0) || (section >= m_IniData.GetCount())) {
            return false;
        }

        return m_IniData.SetKeyValue(section, key, value);
    }

    public boolean SetKeyName(String section, String key, String keyname) {
        int index = FindSection(section);
        if (index == -1) {
            return false;
        }

        int keyindex = m_IniData.FindKey(index, key);
        if (keyindex == -1) {
            return false;
        }

        return m_IniData.SetKeyName(index, keyindex, keyname);
    }

    public boolean SetKeyName(String section, int key , String keyname) {
        int index = FindSection(section);
        if (index == -1) {
            return false;
        }

        return m_IniData.SetKeyName(index, key, keyname);
    }

    public boolean DelSection(String section) {
        int index = FindSection(section);
        if (index == -1) {
            return false;
        }
        // Later sections move down one index, so any section index taken before this call is stale
        // afterwards.
        return m_IniData.DelSection(index);
    }

    public boolean DelKey(String section, String key) {
        int index = FindSection(section);
        if (index == -1) {
            return false;
        }
        int keyindex = m_IniData.FindKey(index, key);
        if (keyindex == -1) {
            return false;
        }
        return m_IniData.DelKey(index, keyindex);
    }

    public boolean DelKey(String section, int key) {
        int index = FindSection(section);
        if (index == -1) {
            return false;
        }
        return m_IniData.DelKey(index, key);
    }

    public boolean AnnexFile(Ini other) {
        if (other.GetSectionCount() < 0) {
            return false;
        }
        // Each key of other is re-added by section name, which has three effects. Missing sections
        // are created. A section of other with no keys is not copied. A key this Ini already has
        // is appended after its own, so name lookups still return this Ini's value.
        for (int i = 0; i < other.GetSectionCount(); i++) {
            for (int j = 0; j < other.GetKeyCount(i); j++) {
                String section = other.GetSectionName(i);
                String key = other.GetIndexKeyName(i, j, "");
                String value = other.GetKeyValue(i, j, "");
                AddKeyValue(section, key, value);
            }
        }
        return true;
    }

     @Override
     public String toString() {
         // Returns the resource name given to the constructor, or an empty string after the
         // default constructor.
         return this.m_FileName;
     }
}

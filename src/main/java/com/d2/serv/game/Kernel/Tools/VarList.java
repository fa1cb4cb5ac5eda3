/*
 * Holds an ordered list of typed values: m_Value has each value and m_Type its type code at the
 * same index, and every add, remove and clear touches both lists together so their sizes and
 * pairing stay equal. Typed getters check the index and the stored code and return a default (0,
 * 0.0f, 0L, empty string, a FIXEDNESSID_INIT result, null or false) instead of failing. The
 * setters leave the list unchanged and return false in those cases. Booleans are stored as the
 * Integer 1 or 0 under the bool code, and the string and list views expose values only.
 */
package com.d2.serv.game.Kernel.Tools;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;

import java.util.ArrayList;
import java.util.List;

public class VarList{
	//成员
    List<Object> m_Value; 
    // type codes: 1 int, 2 float, 3 string, 5 object, 6 long, 8 other, 9 bool
    List<Integer> m_Type;
    
    public VarList()
    {
        m_Value = new ArrayList<Object>();
        m_Type = new ArrayList<Integer>();
    }


    /**
     * Pairs any code with any value, so the caller must keep them consistent: the typed getters
     * cast by code, and a String stored under the int code makes IntValue throw
     * ClassCastException.
     */
    public boolean AddTypeValue(int type, Object value){
        m_Value.add(value);
        m_Type.add(type);
        return true;
    }

    /**
     * Appends to the end; the int is boxed as an Integer, which IntValue later casts back.
     */
    public boolean AddInt(int value){
        m_Value.add(value);
        m_Type.add(TypeDefine.PROPERTY_TYPE_INT);
        return true;
    }

    public boolean AddFloat(float value){
        m_Value.add(value);
        m_Type.add(TypeDefine.PROPERTY_TYPE_FLOAT);
        return true;
    }

    public boolean AddLong(long value){
        m_Value.add(value);
        m_Type.add(TypeDefine.PROPERTY_TYPE_LONG);
        return true;
    }

    public boolean AddString(String value){
        m_Value.add(value);
        m_Type.add(TypeDefine.PROPERTY_TYPE_STRING);
        return true;
    }

    public boolean AddObject(FIXEDNESSID value){
        m_Value.add(value);
        m_Type.add(TypeDefine.PROPERTY_TYPE_OBJECT);
        return true;
    }

    public boolean AddOther(Object value) {
        m_Value.add(value);
        m_Type.add(TypeDefine.PROPERTY_TYPE_OTHER);
        return true;
    }

    public boolean AddBool(boolean value) {
        // Stored as the Integer 1 or 0, not a Boolean, so BoolValue and GetValue see an Integer.
        m_Value.add(value==true?1:0);
        m_Type.add(TypeDefine.PROPERTY_TYPE_BOOL);
        return true;
    }

    /**
     * Inserts at pos and shifts the entry there and all later ones up by one. pos must be within
     * 0..Size(), and both lists use the same position so pairs stay aligned. If pos is out of
     * range, the first add throws before either list changes.
     */
    public boolean AddInt(int pos, int value){
        m_Value.add(pos, value);
        m_Type.add(pos, TypeDefine.PROPERTY_TYPE_INT);
        return true;
    }

    public boolean AddFloat(int pos, float value){
        m_Value.add(pos, value);
        m_Type.add(pos, TypeDefine.PROPERTY_TYPE_FLOAT);
        return true;
    }

    public boolean AddLong(int pos, long value){
        m_Value.add(pos, value);
        m_Type.add(pos, TypeDefine.PROPERTY_TYPE_LONG);
        return true;
    }

    public boolean AddString(int pos, String value){
        m_Value.add(pos, value);
        m_Type.add(pos, TypeDefine.PROPERTY_TYPE_STRING);
        return true;
    }

    public boolean AddObject(int pos, FIXEDNESSID value){
        m_Value.add(pos, value);
        m_Type.add(pos, TypeDefine.PROPERTY_TYPE_OBJECT);
        return true;
    }

    public boolean AddOther(int pos, Object value){
        m_Value.add(pos, value);
        m_Type.add(pos, TypeDefine.PROPERTY_TYPE_OTHER);
        return true;
    }

    public boolean AddBool(int pos, boolean value){
        m_Value.add(pos, value==true?1:0);
        m_Type.add(pos, TypeDefine.PROPERTY_TYPE_BOOL);
        return true;
    }

    /**
     * Returns 0 for an index outside 0..Size()-1 and for a non-int entry alike, so a stored 0
     * looks the same as a miss; Type() tells them apart.
     */
    public int IntValue(int index){ 
    	if(index>=0 && index<m_Value.size()){
            if(m_Type.get(index) != TypeDefine.PROPERTY_TYPE_INT){
                return 0;
            }else{
                return (Integer)m_Value.get(index); 
            }
        }else{
            return 0;
        }
    }
    /**
     * Same checks as IntValue; a miss gives 0.0f.
     */
    public float FloatValue(int index){ 
        if(index>=0 && index<m_Value.size()){
            if(m_Type.get(index) != TypeDefine.PROPERTY_TYPE_FLOAT){
                return 0.0f;
            }else{
                return (Float)m_Value.get(index); 
            }
        }else{
            return 0.0f;
        }
    }
    public long LongValue(int index){ 
        if(index>=0 && index<m_Value.size()){
            if(m_Type.get(index) != TypeDefine.PROPERTY_TYPE_LONG){
                return 0L;
            }else{
                return (Long)m_Value.get(index); 
            }
        }else{
            return 0L;
        }
    }
    /**
     * Returns "" on a miss, but a null added through AddString comes back as null.
     */
    public String StringValue(int index){ 
        if(index>=0 && index<m_Value.size()){
            if(m_Type.get(index) != TypeDefine.PROPERTY_TYPE_STRING){
                return "";
            }else{
                return (String)m_Value.get(index); 
            }
        }else{
            return "";
        }
    }
    /**
     * On a miss, returns whatever FIXEDNESSID_INIT.FIXEDNESSID_INIT() produces, not null.
     */
    public FIXEDNESSID ObjectValue(int index){
        if(index>=0 && index<m_Value.size()){
            if(m_Type.get(index) != TypeDefine.PROPERTY_TYPE_OBJECT){
                return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
            }else{
                return (FIXEDNESSID)m_Value.get(index); 
            }
        }else{
            return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
        }
    }
    /**
     * null is both the miss result and a possible stored value, since AddOther accepts null.
     */
    public Object  OtherValue(int index){
        if(index>=0 && index<m_Value.size()){
            if(m_Type.get(index) != TypeDefine.PROPERTY_TYPE_OTHER){
                return null;
            }else{
                return m_Value.get(index); 
            }
        }else{
            return null;
        }
    }
    public boolean BoolValue(int index){
        if(index>=0 && index<m_Value.size()){
            if(m_Type.get(index) != TypeDefine.PROPERTY_TYPE_BOOL){
                return (false);
            }else{
                // Only the Integer 1 reads as true.
                return ((Integer)m_Value.get(index)==1 ? true : false); 
            }
        }else{
            return (false);
        }
    }

    /**
     * Replaces the value only when the index is in range and the entry already has the int code.
     * The type code is never changed, so a setter cannot retype an entry.
     */
    public boolean SetInt(int index, int  value){
        if(index>=0 && index<m_Value.size()){
            if(m_Type.get(index) != TypeDefine.PROPERTY_TYPE_INT){
                return false;
            }else{
                m_Value.set(index, value);
                return true;
            }
        }else{
            return false;
        }
    }
    public boolean SetFloat(int index, float value){
        if(index>=0 && index<m_Value.size()){
            if(m_Type.get(index) != TypeDefine.PROPERTY_TYPE_FLOAT){
                return false;
            }else{
                m_Value.set(index, value);
                return true;
            }
        }else{
            return false;
        }
    }
    public boolean SetString(int index, String value){
        if(index>=0 && index<m_Value.size()){
            if(m_Type.get(index) != TypeDefine.PROPERTY_TYPE_STRING){
                return false;
            }else{
                m_Value.set(index, value);
                return true;
            }
        }else{
            return false;
        }
    }
    public boolean SetObject(int index, FIXEDNESSID value){
        if(index>=0 && index<m_Value.size()){
            if(m_Type.get(index) != TypeDefine.PROPERTY_TYPE_OBJECT){
                return false;
            }else{
                m_Value.set(index, value);
                return true;
            }
        }else{
            return false;
        }
    }


    /**
     * Unlike the typed getters, this has no range or type check, so an out-of-range index throws
     * IndexOutOfBoundsException from List.get.
     */
    public Object GetValue(int index){ return m_Value.get(index); }

    public void Clear()
    {
        // Removing from the back avoids shifting and shrinks both lists in step.
        for(int i = m_Value.size() - 1; i >= 0; i--){
            m_Value.remove(i);
            m_Type.remove(i);
        }
    }

    /**
     * Appends other's entries from begin through end inclusive, adding the same value references.
     * Both bounds must lie within other's size; Unite(o, 1, 2) on a three-entry o copies its last
     * two entries.
     */
    public void Unite(VarList other, int begin, int end)
    {
        for (int i = begin; i <= end; i ++)
        {
            m_Value.add(other.m_Value.get(i));
            m_Type.add(other.m_Type.get(i));
        }
    }

    public int Size()   { return m_Value.size(); }

    /**
     * Returns 0 for an index outside the list.
     */
    public int Type(int index)
    {
        if(index >= 0 && index < Size())
        {
            return m_Type.get(index);
        }
        return 0;
    }


    /**
     * Removes the last value/type pair; returns false on an empty list.
     */
    public boolean Pop()
    {
        int index = Size() - 1;
        if(index < 0) return false;
        m_Value.remove(index);
        m_Type.remove(index);
        return true;
    }

    /**
     * Removes the first pair and shifts the rest down one index; returns false on an empty list.
     */
    public boolean PopFirst()
    {
        if(Size() <= 0) return false;
        m_Value.remove(0);
        m_Type.remove(0);
        return true;
    }

    /**
     * Wraps each value in braces and joins them with commas, e.g. {5},{abc}; type codes are not
     * shown.
     */
    public String toString(){ 
        String str = "";
        for (int i = 0; i < m_Value.size(); i++){
            if(i > 0) str += ",";
            str += "{" + m_Value.get(i) + "}";
        } 
        return str; 
    }

    /**
     * Builds a new raw list with the values in order, leaving out the type codes; adding to it
     * does not change this VarList.
     */
    public List toArrayList() 
    {
    	List list = new ArrayList();
        for (int i = 0; i < m_Value.size(); i++){
        	list.add(m_Value.get(i));
        } 
        return list; 
	}

    /**
     * Same order as toString but without braces, e.g. 5,abc; booleans print as 1 or 0 because of
     * how they are stored.
     */
    public String varToString(){
        StringBuilder sb = new StringBuilder();
        if(m_Value != null){
            for(int i = 0; i < m_Value.size(); i++){
                if(i>0) sb.append(",");
                sb.append(m_Value.get(i));
            }
        }
        return sb.toString();
    }
}

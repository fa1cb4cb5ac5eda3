/*
 * Represents one named, typed value with save and visible flags that can be written to and rebuilt
 * from a BinaryBuf. The type code set at construction guards every read and write, and equals and
 * hashCode rest on the name alone.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.Tools.BinaryBuf;

class Property {
	private String m_PropertyName;				//属性键（名字）
	private Object m_PropertyValue;				//属性值
	private int m_PropertyType;					//属性的值类型
	private boolean m_IsSave;					//是否需要持久化
	private boolean m_IsVisible;				//属性是否可见

	public Property() {}

	public Property(String propKey) {
		m_PropertyName = propKey;
	}

	public Property(String propKey, int propType, boolean isSave, boolean isVisible) {
		m_PropertyName = propKey;
		m_PropertyType = propType;
		m_IsSave = isSave;
		m_IsVisible = isVisible;
	}

	public Property(String propKey, int propType, boolean isSave,boolean isVisible,
	         Object propValue) {
		m_PropertyName = propKey;
		m_PropertyValue = propValue;
		m_PropertyType = propType;
		m_IsSave = isSave;
		m_IsVisible = isVisible;
	}

	public String GetPropertyName() {
		return m_PropertyName;
	}

	public int getPropType() {
		return m_PropertyType;
	}

	/**
	 * 设置属性值
	 * @param propType	值类型
	 * @param propVal	值
	 * @return			成功/失败
	 */
	public boolean setPropVal(int propType, Object propVal) {
		// A write succeeds only when the type code matches and the value differs by equals, so
		// true means the stored value changed. For a type-1 property holding 5: setPropVal(1, 5)
		// gives false, setPropVal(2, 6) gives false and setPropVal(1, 6) gives true.
		if (m_PropertyType != propType)
			return false;

		if (propVal.equals(m_PropertyValue))
			return false;

		m_PropertyValue = propVal;
		return true;
	}

	public Object getPropVal(int assumePropType) {
		// A mismatched type returns null, the same result as a matching type with no value stored.
		if (m_PropertyType != assumePropType)
			return null;

		return m_PropertyValue;

	}

	public boolean IsSave() {
		return m_IsSave;
	}

	public boolean IsVisible() {
		return m_IsVisible;
	}
	//序列化
	public BinaryBuf toByteBuffer(BinaryBuf buffer) {
		// Writes the name, the type code, the value encoded for that code, then the save and
		// visible flags as shorts 1 or 0; fromByteBuffer reads them back in this exact order.
		buffer.addString(m_PropertyName);
		buffer.addInt(m_PropertyType);
		buffer.addTypeValue(m_PropertyType, m_PropertyValue);
		buffer.addShort(m_IsSave? (short)1:(short)0);
		buffer.addShort(m_IsVisible? (short)1:(short)0);
		return null;
	}
	//反序列化
	public Property fromByteBuffer(BinaryBuf buf) {
		// Reads every field before assigning any of them; a flag counts as true only when its
		// short is 1.
		String key = BinaryTool.getString(buf);
		int type = BinaryTool.getInt(buf);
		Object value = BinaryTool.getObject(buf, type);
		boolean issave = BinaryTool.getShort(buf)==1;
		boolean readVisible = BinaryTool.getShort(buf)==1;

		m_PropertyName = key;
		m_PropertyType = type;
		m_IsSave = issave;
		m_IsVisible = readVisible;
		m_PropertyValue = value;

		return null;
	}


	@Override
	public boolean equals(Object o) {
		// Only the name is compared, matching hashCode, so two properties with the same name but
		// different values or types are equal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Property property = (Property) o;

		if (!m_PropertyName.equals(property.m_PropertyName)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return m_PropertyName.hashCode();
	}

	@Override
	public String toString() {
		return "Property{" +
				", propKey='" + m_PropertyName + '\'' +
				", propValue=" + m_PropertyValue +
				", propType=" + m_PropertyType +
				", isSave=" + m_IsSave +
				", isVisible=" + m_IsVisible +
				'}';
	}
}

/*
 * Wraps BinaryBuf with typed writes and reads that cast the next value. Type codes are 1 int, 2
 * float, 3 string and 5 FIXEDNESSID; putObject writes the code as an int before the value, and a
 * null value is written as zero, an empty string or FIXEDNESSID_INIT.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;

class BinaryTool {

	public static void putShort(BinaryBuf buf, short value) {
		buf.addShort(value);
	}

	public static short getShort(BinaryBuf buf) {
		// The next value must be a Short; any other type fails on the cast.
		return (Short)buf.getValue();
	}

	public static void putInt(BinaryBuf buf, int value) {
		buf.addInt(value);
	}

	public static int getInt(BinaryBuf buf) {
		return (Integer)buf.getValue();
	}

	public static void putFloat(BinaryBuf buf, float value) {
		buf.addFloat(value);
	}

	public static float getFloat(BinaryBuf buf) {
		return (Float)buf.getValue();
	}

	public static void putString(BinaryBuf buf, String value) {
		buf.addString(value);
	}

	public static String getString(BinaryBuf buf) {
		return (String)buf.getValue();
	}

	// type: 1 int, 2 float, 3 string, 5 FIXEDNESSID
	public static void putObjectWithoutType(BinaryBuf buf, int type, Object value) {

		switch (type) {
		case 1:
			buf.addInt(value == null ? 0 : (Integer)value);
			break;
		case 2:
			buf.addFloat(value == null ? 0f : (Float)value);
			break;
		case 3:
			buf.addString(value == null ? "" : (String)value);
			break;
		case 5:
			// An unknown type writes nothing, so putObject then leaves only the type int in the
			// buffer.
			buf.addObject(value == null ? FIXEDNESSID_INIT.FIXEDNESSID_INIT() : (FIXEDNESSID)value);
			break;
		default:
			break;
		}
	}

	public static void putObject(BinaryBuf buf, int type, Object value) {
		buf.addInt(type);
		putObjectWithoutType(buf, type, value);
	}

	/**
	 * The caller reads the type code first. For codes 1, 2, 3 and 5 the next value is taken as it
	 * is; any other code reads nothing and returns null.
	 */
	public static Object getObject(BinaryBuf buf, int type) {
		Object value = null;
		switch (type) {
		case 3:
			value = buf.getValue();
			break;
		case 5:
			value = buf.getValue();
			break;
		case 1:
			value = buf.getValue();
			break;
		case 2:
			value = buf.getValue();
			break;
		default:
			break;
		}

		return value;
	}
}

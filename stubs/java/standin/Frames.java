/*
 * Part of the entry and interior stand-ins: the suite's framing on TCP, uint32 little-endian length,
 * then the message bytes (SendMsg's GetData()[0..GetSize())).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;

import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.SendMsg;

public class Frames {
	/** The frame of a message of the type with the fields (Integer, Float, Long, String, byte[]). */
	public static byte[] Frame(int type, Object... fields) {
		SendMsg sm = new SendMsg(0);
		sm.SetType(type);
		for (Object f : fields) {
			if (f instanceof Integer)
				sm.AddInt((Integer) f);
			else if (f instanceof Float)
				sm.AddFloat((Float) f);
			else if (f instanceof Long)
				sm.AddLong((Long) f);
			else if (f instanceof String)
				sm.AddString((String) f);
			else
				sm.AddByte((byte[]) f);
		}
		int n = sm.GetSize();
		byte[] frame = new byte[n + 4];
		frame[0] = (byte) n;
		frame[1] = (byte) (n >> 8);
		frame[2] = (byte) (n >> 16);
		frame[3] = (byte) (n >> 24);
		System.arraycopy(sm.GetData(), 0, frame, 4, n);
		return frame;
	}

	/** Reads the next frame's message. */
	public static RecvMsg Read(DataInputStream in) throws IOException {
		byte[] len = new byte[4];
		in.readFully(len);
		int n = (len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24;
		byte[] buf = new byte[n];
		in.readFully(buf);
		return new RecvMsg(buf, n);
	}
}

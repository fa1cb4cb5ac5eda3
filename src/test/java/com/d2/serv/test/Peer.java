package com.d2.serv.test;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.SendMsg;

/** A TCP peer that speaks the suite's framing: uint32 little-endian length, then SendMsg's bytes. */
public class Peer implements AutoCloseable {
	final Socket m_Socket;
	final DataInputStream m_In;
	final OutputStream m_Out;

	public Peer(int port) throws IOException, InterruptedException {
		Socket s = null;
		for (int i = 0; s == null; i++)
			try {
				s = new Socket("127.0.0.1", port);
			} catch (IOException e) {
				if (i > 100)
					throw e;
				Thread.sleep(200);
			}
		m_Socket = s;
		m_In = new DataInputStream(s.getInputStream());
		m_Out = s.getOutputStream();
	}

	/** Builds a message of the type with the fields (Integer, Float, Long, String, byte[]) and sends it. */
	public void Send(int type, Object... fields) throws IOException {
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
		synchronized (m_Out) {
			m_Out.write(frame);
			m_Out.flush();
		}
	}

	/** The next message, or null if none arrives within millis. */
	public RecvMsg Recv(long millis) throws IOException {
		m_Socket.setSoTimeout((int) millis);
		try {
			byte[] len = new byte[4];
			m_In.readFully(len);
			int n = (len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24;
			byte[] buf = new byte[n];
			m_In.readFully(buf);
			return new RecvMsg(buf, n);
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	/** The next message of the type, skipping others; fails if none arrives within millis. */
	public RecvMsg Expect(int type, long millis) throws IOException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			long left = end - System.currentTimeMillis();
			RecvMsg rm = left > 0 ? Recv(left) : null;
			if (rm == null)
				throw new AssertionError("no message " + type + " within " + millis + " ms");
			if (rm.GetType() == type)
				return rm;
		}
	}

	public RecvMsg Expect(int type) throws IOException {
		return Expect(type, 20000);
	}

	@Override
	public void close() throws IOException {
		m_Socket.close();
	}
}

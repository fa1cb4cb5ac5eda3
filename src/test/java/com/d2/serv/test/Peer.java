package com.d2.serv.test;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import com.d2.serv.ServerPublic.RecvMsg;
import standin.Frames;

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
		byte[] frame = Frames.Frame(type, fields);
		synchronized (m_Out) {
			m_Out.write(frame);
			m_Out.flush();
		}
	}

	/** The next message, or null if none arrives within millis. */
	public RecvMsg Recv(long millis) throws IOException {
		m_Socket.setSoTimeout((int) millis);
		try {
			return Frames.Read(m_In);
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

/*
 * Stand-in for the interior server (the platform's sign-in and control service, another program
 * that cannot be had). It listens on 127.0.0.1:<port> (the game's interiorport) with the suite's
 * framing (uint32 LE length + message bytes), answers the game's 10000 with 10000 [SERVER_INTERIOR],
 * checks logins against an accounts file and sends control messages typed on its console.
 *
 * Start: java ... standin.InteriorStandIn <port> <accountsFile>
 * Accounts file: one account per line, "account password [webkey]" (blank lines and lines starting
 * with # are skipped).
 * Game -> interior: 1 [account, psw, index, serial, ip] is answered with 5 [index, serial, account,
 * res, ip, adult 1, adultTime 0], res 0, -99007 (no such account) or -99011 (wrong password);
 * 2 [key, index, serial, ip] is answered with 5 for the account holding that web key (res 0), or
 * with the key as account and -99007. Every message is printed as "RECV <type> <fields...>".
 * Console (one command a line): "msg <text>" sends 1, "kick <account>" sends 2,
 * "control <type> <parm>" sends 4, "kickdb <account>" sends 6.
 * Also prints LISTENING <port>, CONNECTED and DISCONNECTED (it then waits for the next connect).
 */
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.d2.serv.ServerPublic.LoginReturnDefine;
import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.ServerType;

public class InteriorStandIn {
	static final Map<String, String> m_Psw = new HashMap<String, String>();
	static final Map<String, String> m_WebKey = new HashMap<String, String>();
	static volatile OutputStream m_Out;

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#") || f.length < 2)
				continue;
			m_Psw.put(f[0], f[1]);
			if (f.length > 2)
				m_WebKey.put(f[2], f[0]);
		}
		ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getByName("127.0.0.1"));
		Out("LISTENING " + ss.getLocalPort());
		Thread accept = new Thread(() -> {
			while (true) {
				try (Socket s = ss.accept()) {
					m_Out = s.getOutputStream();
					Out("CONNECTED");
					DataInputStream in = new DataInputStream(s.getInputStream());
					while (true)
						Handle(Frames.Read(in));
				} catch (IOException e) {
					m_Out = null;
					Out("DISCONNECTED");
				}
			}
		});
		accept.start();
		BufferedReader con = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = con.readLine()) != null;) {
			String[] f = line.split(" ", 2);
			String rest = f.length > 1 ? f[1] : "";
			try {
				if (f[0].equals("msg"))
					Send(1, rest);
				else if (f[0].equals("kick"))
					Send(2, rest);
				else if (f[0].equals("control")) {
					String[] p = rest.split(" ");
					Send(4, Integer.parseInt(p[0]), Integer.parseInt(p[1]));
				} else if (f[0].equals("kickdb"))
					Send(6, rest);
				else if (!line.isEmpty())
					Out("unknown command: " + line);
			} catch (IOException | RuntimeException e) {
				Out("failed: " + line + ": " + e);
			}
		}
	}

	static void Handle(RecvMsg rm) throws IOException {
		switch (rm.GetType()) {
		case 10000: {
			int type = rm.GetInt();
			Out("RECV 10000 " + type + " " + rm.GetString());
			Send(10000, ServerType.SERVER_INTERIOR);
			break;
		}
		case 0:
			Out("RECV 0 " + rm.GetString());
			break;
		case 1: {
			String account = rm.GetString();
			String psw = rm.GetString();
			int index = rm.GetInt();
			int serial = rm.GetInt();
			String ip = rm.GetString();
			Out("RECV 1 " + account + " " + psw + " " + index + " " + serial + " " + ip);
			String right = m_Psw.get(account);
			int res = right == null ? LoginReturnDefine.ACCOUNT_ERR
					: right.equals(psw) ? LoginReturnDefine.LOGIN_SUCCESS : LoginReturnDefine.ACCOUNT_OR_PSW_ERR;
			Send(5, index, serial, account, res, ip, 1, 0);
			break;
		}
		case 2: {
			String key = rm.GetString();
			int index = rm.GetInt();
			int serial = rm.GetInt();
			String ip = rm.GetString();
			Out("RECV 2 " + key + " " + index + " " + serial + " " + ip);
			String account = m_WebKey.get(key);
			if (account == null)
				Send(5, index, serial, key, LoginReturnDefine.ACCOUNT_ERR, ip, 1, 0);
			else
				Send(5, index, serial, account, LoginReturnDefine.LOGIN_SUCCESS, ip, 1, 0);
			break;
		}
		case 3: {
			String account = rm.GetString();
			Out("RECV 3 " + account + " " + rm.GetString());
			break;
		}
		default:
			Out("RECV " + rm.GetType());
			break;
		}
	}

	/** Sends a message of the type with the fields (Integer or String); dropped when no game is connected. */
	static void Send(int type, Object... fields) throws IOException {
		byte[] frame = Frames.Frame(type, fields);
		OutputStream out = m_Out;
		if (out == null) {
			Out("not connected, dropped " + type);
			return;
		}
		synchronized (InteriorStandIn.class) {
			out.write(frame);
			out.flush();
		}
	}

	static synchronized void Out(String line) {
		System.out.println(line);
		System.out.flush();
	}
}

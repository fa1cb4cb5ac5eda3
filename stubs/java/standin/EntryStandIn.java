/*
 * Stand-in for the entry server (the gateway that player clients connect through, another program
 * that cannot be had). It connects to the game's game.PORT (retrying until the game listens) with the
 * suite's framing (uint32 LE length + message bytes) and answers the game's 10000 with
 * 10000 [pcu, allrolenum], the licence caps given on its command line.
 *
 * Start: java ... standin.EntryStandIn <gameHost> <gamePort> <pcu> <allrolenum>
 * Console (one command a line, fields separated by single spaces, JSON = the rest of the line):
 *   login <account> <psw> <index> <serial>        -> 6 [account, psw, "127.0.0.1", index, serial]
 *   client <index> <serial> <ctype> <json>        -> 9 [index, serial, ctype, json]
 *   switch <account> <token> <index> <serial>     -> 7 [account, token, "127.0.0.1", index, serial]
 *   leave <index> <serial>                        -> 8 [index, serial]
 *   weblogin <key> <index> <serial>               -> 5 [key, "127.0.0.1", index, serial]
 * Output: CONNECTED, DISCONNECTED (then it exits) and one line per message received:
 *   RECV 10000 <i> <now>, RECV 44 <index> <serial> <account> <res>, RECV 46 <ctype> <json>,
 *   RECV 47 <channel> <ctype> <json>, RECV 48 <channel> <op>[ <index> <serial>], RECV 49 <index> <serial>,
 *   RECV 26, and for every other (client-bound) type RECV <type> <index> <serial> <payload>.
 */
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import com.d2.serv.ServerPublic.RecvMsg;

public class EntryStandIn {
	static final String IP = "127.0.0.1";
	static final PrintStream m_Con = new PrintStream(System.out, true, StandardCharsets.UTF_8);
	static OutputStream m_Out;
	static int m_Pcu, m_RoleNum;

	public static void main(String[] args) throws Exception {
		m_Pcu = Integer.parseInt(args[2]);
		m_RoleNum = Integer.parseInt(args[3]);
		Socket s;
		while (true) {
			try {
				s = new Socket(args[0], Integer.parseInt(args[1]));
				break;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		m_Out = s.getOutputStream();
		Out("CONNECTED");
		DataInputStream in = new DataInputStream(s.getInputStream());
		Thread reader = new Thread(() -> {
			try {
				while (true)
					Handle(Frames.Read(in));
			} catch (IOException e) {
				Out("DISCONNECTED");
				System.exit(0);
			}
		});
		reader.start();
		BufferedReader con = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = con.readLine()) != null;) {
			String[] f = line.split(" ", 5);
			try {
				switch (f[0]) {
				case "login":
					Send(6, f[1], f[2], IP, Integer.parseInt(f[3]), Integer.parseInt(f[4]));
					break;
				case "client":
					Send(9, Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), f.length > 4 ? f[4] : "");
					break;
				case "switch":
					Send(7, f[1], f[2], IP, Integer.parseInt(f[3]), Integer.parseInt(f[4]));
					break;
				case "leave":
					Send(8, Integer.parseInt(f[1]), Integer.parseInt(f[2]));
					break;
				case "weblogin":
					Send(5, f[1], IP, Integer.parseInt(f[2]), Integer.parseInt(f[3]));
					break;
				default:
					if (!line.isEmpty())
						Out("unknown command: " + line);
				}
			} catch (IOException | RuntimeException e) {
				Out("failed: " + line + ": " + e);
			}
		}
	}

	static void Handle(RecvMsg rm) throws IOException {
		int type = rm.GetType();
		switch (type) {
		case 10000:
			Out("RECV 10000 " + rm.GetInt() + " " + rm.GetInt());
			Send(10000, m_Pcu, m_RoleNum);
			break;
		case 44:
			Out("RECV 44 " + rm.GetInt() + " " + rm.GetInt() + " " + rm.GetString() + " " + rm.GetInt());
			break;
		case 46:
			Out("RECV 46 " + rm.GetInt() + " " + rm.GetString());
			break;
		case 47:
			Out("RECV 47 " + rm.GetInt() + " " + rm.GetInt() + " " + rm.GetString());
			break;
		case 48: {
			int channel = rm.GetInt();
			int op = rm.GetInt();
			Out("RECV 48 " + channel + " " + op + (op == 3 || op == 4 ? " " + rm.GetInt() + " " + rm.GetInt() : ""));
			break;
		}
		case 49:
			Out("RECV 49 " + rm.GetInt() + " " + rm.GetInt());
			break;
		case 26:
			Out("RECV 26");
			break;
		default:
			Out("RECV " + type + " " + rm.GetInt() + " " + rm.GetInt() + " " + rm.GetString());
			break;
		}
	}

	/** Sends a message of the type with the fields (Integer or String). */
	static void Send(int type, Object... fields) throws IOException {
		byte[] frame = Frames.Frame(type, fields);
		synchronized (EntryStandIn.class) {
			m_Out.write(frame);
			m_Out.flush();
		}
	}

	static synchronized void Out(String line) {
		m_Con.println(line);
	}
}

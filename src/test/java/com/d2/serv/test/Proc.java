package com.d2.serv.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/** A program of the suite (or a stand-in) started as its own process from the built classes. */
public class Proc implements AutoCloseable {
	public final File m_Dir;
	final Process m_Process;
	final PrintWriter m_In;
	final List<String> m_Lines = new ArrayList<String>();
	int m_Seen;

	/** Starts mainClass with the settings in a fresh working directory (serv.props = its serv.properties). */
	public Proc(String name, String mainClass, Properties settings, String... args) throws IOException {
		m_Dir = Files.createTempDirectory("d2-" + name).toFile();
		try (FileOutputStream out = new FileOutputStream(new File(m_Dir, "serv.properties"))) {
			if (settings != null)
				settings.store(new OutputStreamWriter(out, StandardCharsets.UTF_8), name);
		}
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Dfile.encoding=UTF-8", "-Djna.library.path=" + new File(System.getProperty("jna.library.path", "target/native")).getAbsolutePath(),
				"-Dserv.props=serv.properties", "-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		m_Process = new ProcessBuilder(cmd).directory(m_Dir).redirectErrorStream(true).start();
		m_In = new PrintWriter(new OutputStreamWriter(m_Process.getOutputStream(), StandardCharsets.UTF_8), true);
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(m_Process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null;) {
					System.out.println("[" + name + "] " + line);
					synchronized (m_Lines) {
						m_Lines.add(line);
						m_Lines.notifyAll();
					}
				}
			} catch (IOException e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Sends one line to the program's console (stdin). */
	public void Send(String line) {
		m_In.println(line);
	}

	/** Waits for the next output line (after the last one matched) that contains the regex; returns it. */
	public String Expect(String regex, long millis) throws InterruptedException {
		Pattern p = Pattern.compile(regex);
		long end = System.currentTimeMillis() + millis;
		synchronized (m_Lines) {
			while (true) {
				while (m_Seen < m_Lines.size()) {
					String line = m_Lines.get(m_Seen++);
					if (p.matcher(line).find())
						return line;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new AssertionError("no line matching /" + regex + "/ within " + millis + " ms");
				m_Lines.wait(left);
			}
		}
	}

	public String Expect(String regex) throws InterruptedException {
		return Expect(regex, 20000);
	}

	/** True if a line containing the regex arrives within millis (does not move past lines when none does). */
	public boolean Sees(String regex, long millis) throws InterruptedException {
		int seen = m_Seen;
		try {
			Expect(regex, millis);
			return true;
		} catch (AssertionError e) {
			m_Seen = seen;
			return false;
		}
	}

	/** All output so far. */
	public List<String> Lines() {
		synchronized (m_Lines) {
			return new ArrayList<String>(m_Lines);
		}
	}

	public boolean Alive() {
		return m_Process.isAlive();
	}

	public int WaitExit(long millis) throws InterruptedException {
		if (!m_Process.waitFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS))
			throw new AssertionError("process did not exit within " + millis + " ms");
		return m_Process.exitValue();
	}

	@Override
	public void close() {
		m_Process.destroy();
		try {
			if (!m_Process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS))
				m_Process.destroyForcibly().waitFor();
		} catch (InterruptedException e) {
			m_Process.destroyForcibly();
		}
	}

	/** The shipped settings file (conf/NAME.properties), for a test to change before a start. */
	public static Properties Settings(String name) throws IOException {
		Properties p = new Properties();
		try (java.io.Reader r = Files.newBufferedReader(new File("conf", name + ".properties").toPath(), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	/** A free TCP port on this machine. */
	public static int FreePort() throws IOException {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}
}

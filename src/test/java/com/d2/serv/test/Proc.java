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

/** A program of the suite (or a stand-in) started as its own process from the built classes; its output lines. */
public class Proc extends Lines implements AutoCloseable {
	public final File m_Dir;
	/** The settings it was started with (null for a stand-in). */
	public final Properties m_Settings;
	final Process m_Process;
	final PrintWriter m_In;

	/** Starts mainClass with the settings in a fresh working directory (serv.props = its serv.properties). */
	public Proc(String name, String mainClass, Properties settings, String... args) throws IOException {
		this((File) null, name, mainClass, settings, args);
	}

	/** The same with the folder head (if not null) first on its classpath, e.g. a test module's LogicModule.ini. */
	public Proc(File head, String name, String mainClass, Properties settings, String... args) throws IOException {
		super(name);
		m_Settings = settings;
		m_Dir = Files.createTempDirectory("d2-" + name).toFile();
		try (FileOutputStream out = new FileOutputStream(new File(m_Dir, "serv.properties"))) {
			if (settings != null)
				settings.store(new OutputStreamWriter(out, StandardCharsets.UTF_8), name);
		}
		String cp = System.getProperty("java.class.path");
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Dfile.encoding=UTF-8", "-Djna.library.path=" + new File(System.getProperty("jna.library.path", "target/native")).getAbsolutePath(),
				"-Dserv.props=serv.properties", "-cp", head == null ? cp : head + File.pathSeparator + cp, mainClass));
		cmd.addAll(Arrays.asList(args));
		m_Process = new ProcessBuilder(cmd).directory(m_Dir).redirectErrorStream(true).start();
		m_In = new PrintWriter(new OutputStreamWriter(m_Process.getOutputStream(), StandardCharsets.UTF_8), true);
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(m_Process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null;)
					Add(line);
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

	/** Ends its console input (stdin), as a start without a console (in the background, as a service) has it. */
	public void CloseConsole() {
		m_In.close();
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

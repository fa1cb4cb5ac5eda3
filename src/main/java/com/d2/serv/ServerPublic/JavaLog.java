/*
 * Writes timestamped log lines to a UTF-8 file and also echoes them to the console. On
 * construction an existing current log is renamed to a timestamped archive and a fresh one is
 * opened. Every write flushes at once and adds to a line counter; past a million lines NewFile
 * archives the file in the same way and reopens it. The info and error levels can be switched off,
 * but trace cannot.
 */
package com.d2.serv.ServerPublic;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JavaLog {
	
	String m_LogName;

	String m_Dir;

	File m_File;

	BufferedWriter m_Log;

	/**
	 * Lines written since the last rotation; NewFile adds to it and resets it to 0 when it
	 * rotates.
	 */
	int m_WriteLine = 0;

	/**
	 * Set to 1 only while NewFile rotates; every write method returns at once without logging
	 * while it is 1.
	 */
	int m_Rotating = 0;
	
	String m_Head;
	
	String m_BaseDir;

	boolean m_Info = true;

	boolean m_Error = true;

	static String ERROR_HEAD = "[error] ";

	static String INFO_HEAD = "[info] ";

	static String TRACE_HEAD = "[trace] ";

	/**
	 * A padding prefix that indents stack frames under the error line they belong to.
	 */
	static String EXCEPTION_HEAD = "                                at ";

	static String _N = "\n";

	/**
	 * Today's date as year-month-day, for example "yyyy-MM-dd" filled with the current date; it is
	 * static and needs no instance.
	 */
	public static String GetNowDate() {

		Date dt = new Date();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.format(dt);

	}

	/**
	 * Builds a new formatter on each call and returns the time in brackets with a trailing space,
	 * which prefixes each file line but not the console echo.
	 */
	String GetNowTime() {

		Date dt = new Date();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return "[" + sdf.format(dt) + "] ";

	}

	/**
	 * The current log is "log/" + Head + "+.log", relative to the working directory, while
	 * archives go under dir + "log/". For example, Head "game" gives a current file of
	 * "log/game+.log" and an archive named "game_" plus a second-resolution timestamp.
	 */
	public JavaLog(String dir, String Head) {

		
		m_Head = Head;
		
		m_BaseDir = dir;

		m_Dir = m_BaseDir + "log/";

		Date dt = new Date();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

		m_LogName = "log/"+m_Head+"+.log";

		m_File = new File(m_LogName);

		// an existing current log is archived under a timestamped name first
		if (m_File.exists()) {

			m_LogName = m_Dir + "/" + m_Head + "_" + sdf.format(dt) + ".log";

			File f = new File(m_LogName);

			f.getParentFile().mkdirs();

			m_File.renameTo(f);

			m_LogName = "log/"+m_Head+"+.log";

			m_File = new File(m_LogName);

			m_File.getParentFile().mkdirs();

		} else {
			m_File.getParentFile().mkdirs();
		}

		try {

			// Opens the current file in overwrite mode, which is why any earlier content was
			// renamed away above.
			m_Log = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(m_LogName), "UTF-8"));

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		}

	}

	/**
	 * Called after each write with the number of lines just added. For example, with the count at
	 * 999,998, an error with 5 frames brings it to 1,000,003, which is over 1,000,000, so the file
	 * is closed, archived and reopened.
	 */
	void NewFile(int line) {

		m_WriteLine += line;

		// rotate the log once it grows past the line limit
		if (m_WriteLine > 1000000) {

			m_Rotating = 1;

			m_WriteLine = 0;

			try {

				m_Log.close();

				m_Dir = m_BaseDir + "log/";

				Date dt = new Date();

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd-HH-mm-ss");

				m_LogName = m_Dir + "/" + m_Head + "_" + sdf.format(dt) + ".log";

				File f = new File(m_LogName);

				f.getParentFile().mkdirs();

				// Renames the file held in m_File, which is always the current "+.log" path, to
				// the timestamped archive name.
				m_File.renameTo(f);

				m_LogName = "log/"+m_Head+"+.log";

				m_File = new File(m_LogName);

				m_File.getParentFile().mkdirs();

				m_Log = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(m_LogName), "UTF-8"));

			} catch (IOException e) {

				e.printStackTrace();

			}

			m_Rotating = 0;

		}

	}

	/**
	 * Gates only info and error; trace always writes.
	 */
	public void SetLogConfig(boolean info, boolean err) {

		m_Info = info;

		m_Error = err;

	}

	/**
	 * Console output has no timestamp and the file line has one; flushing every line keeps the
	 * file complete up to the last call.
	 */
	public void trace(Object message) {

		if (m_Rotating == 1)
			return;

		try {

			System.out.println(TRACE_HEAD + message);

			m_Log.write(GetNowTime() + TRACE_HEAD + message.toString() + _N);

			m_Log.flush();

			NewFile(1);

		} catch (IOException ex) {

			ex.printStackTrace();

		}

	}

	public void info(Object message) {

		if (m_Rotating == 1)
			return;

		if (!m_Info)
			return;

		try {

			System.out.println(INFO_HEAD + message);

			m_Log.write(GetNowTime() + INFO_HEAD + message.toString() + _N);

			m_Log.flush();

			NewFile(1);

		} catch (IOException ex) {

			ex.printStackTrace();

		}

	}

	public void error(Object message) {

		if (m_Rotating == 1)
			return;

		if (!m_Error)
			return;

		try {

			System.out.println(ERROR_HEAD + message);

			m_Log.write(GetNowTime() + ERROR_HEAD + message.toString() + _N);

			m_Log.flush();

			NewFile(1);

		} catch (IOException ex) {

			ex.printStackTrace();

		}

	}

	/**
	 * Prints the full throwable to stderr, then writes the message, one indented line per frame of
	 * the chosen trace, and a closing "Cause by:" line. Unlike error(Object), nothing goes to
	 * stdout.
	 */
	public void error(Object message, Throwable throwable) {
		

		if (m_Rotating == 1)
			return;

		if (!m_Error)
			return;

		try {

			Throwable ourCause = throwable.getCause();
			
			throwable.printStackTrace();

			m_Log.write(GetNowTime() + ERROR_HEAD + message.toString() + _N);

			StackTraceElement[] et = null;

			// log the stack of the deepest cause, up to two levels down
			if (ourCause == null) {

				et = throwable.getStackTrace();

			} else {

				Throwable ourCause1 = ourCause.getCause();

				if (ourCause1 == null) {

					et = ourCause.getStackTrace();

				} else {

					et = ourCause1.getStackTrace();

				}

			}

			for (int i = 0; i < et.length; i++) {

				m_Log.write(EXCEPTION_HEAD + et[i].toString() + _N);

			}

			m_Log.write(EXCEPTION_HEAD + "Cause by:" + message + _N);

			m_Log.flush();

			// Counts only the frame lines, not the message line or the "Cause by:" line, so the
			// rotation threshold counts two fewer lines than were written.
			NewFile(et.length);

		} catch (IOException ex) {

			ex.printStackTrace();

		}

	}

	/**
	 * Closes the writer; any write made after this goes to a closed stream, which raises an
	 * IOException that is caught and printed.
	 */
	public void close() {

		try {

			m_Log.close();

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

}

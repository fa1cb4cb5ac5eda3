package com.d2.serv.test;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** The lines a program or peer gave, each printed as "[name] line"; tests wait for them by regex, in order. */
public class Lines {
	final String m_Name;
	final List<String> m_Lines = new ArrayList<String>();
	int m_Seen;

	public Lines(String name) {
		m_Name = name;
	}

	protected void Add(String line) {
		System.out.println("[" + m_Name + "] " + line);
		synchronized (m_Lines) {
			m_Lines.add(line);
			m_Lines.notifyAll();
		}
	}

	/** Waits for the next line (after the last one matched) that contains the regex; returns it. */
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
					throw new AssertionError("[" + m_Name + "] no line matching /" + regex + "/ within " + millis + " ms");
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

	/** Waits for a line, earlier ones included, that contains the regex (the cursor stays). */
	public String Find(String regex) throws InterruptedException {
		int seen = m_Seen;
		m_Seen = 0;
		try {
			return Expect(regex);
		} finally {
			m_Seen = seen;
		}
	}

	/** All lines so far. */
	public List<String> Lines() {
		synchronized (m_Lines) {
			return new ArrayList<String>(m_Lines);
		}
	}
}

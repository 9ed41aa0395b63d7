package com.pridalio.android.process;

import java.io.IOException;

/**
 * Reads the CPU times of a process from its <b>stat</b> proc file (proc(5): field 14 utime, 15
 * stime, 22 starttime, in clock ticks).
 */
class ProcStat extends ProcFile {
	private final String[] fields;

	static ProcStat forPid(int pid) throws IOException {
		return new ProcStat("/proc/" + pid + "/stat");
	}

	private ProcStat(String pathname) throws IOException {
		super(pathname);
		// The command name (field 2) is in parentheses and may hold spaces, so the fields after it
		// are counted from the last ')'.
		String content = getContent();
		fields = content.substring(content.lastIndexOf(')') + 2).split(" ");
	}

	/** Field n of the file, counted from 1 as proc(5) does; fields[0] is field 3. */
	private long field(int n) {
		return Long.parseLong(fields[n - 3]);
	}

	long getUserTicks() {
		return field(14);
	}

	long getSystemTicks() {
		return field(15);
	}

	long getStartTicks() {
		return field(22);
	}
}

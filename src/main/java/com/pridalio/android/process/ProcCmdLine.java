package com.pridalio.android.process;

import java.io.IOException;

/**
 * Utility class for reading the command line of a process from its <b>cmdline</b> proc file
 */
class ProcCmdLine extends ProcFile {
	/**
	 * Instantiates a new {@link ProcCmdLine} instance. If the file does not exist for the process ID then this
	 * method will throw an {@link IOException}
	 * 
	 * @param pid
	 *            The process ID
	 * @return the {@link ProcCmdLine} object for the process
	 * @throws IOException
	 *             if the file cannot be read
	 */
	public static ProcCmdLine forPid(int pid) throws IOException {
		// Instances are only created through this factory, so the cmdline contents are always read
		// when the object is built.
		return new ProcCmdLine("/proc/" + pid + "/cmdline");
	}

	private ProcCmdLine(String pathname) throws IOException {
		super(pathname);
	}

	/**
	 * Gets the command line
	 * 
	 * @return the trimmed command line
	 */
	String getCommandLine() {
		String cmdLine = getContent();
		if (cmdLine != null) {
			// The cmdline file ends with a NUL byte, and trim() removes it because it strips every
			// character up to U+0020. The NUL separators between arguments stay in the result.
			cmdLine = cmdLine.trim();
		}
		return cmdLine;
	}
}

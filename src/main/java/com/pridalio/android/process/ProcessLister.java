package com.pridalio.android.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes
 */
public class ProcessLister {
	/**
	 * Information about a process
	 */
	public static class ProcessInfo {
		private final int pid;
		private String processName;
		private long userTime;
		private long systemTime;
		private long startTime;

		ProcessInfo(int pid) {
			this.pid = pid;
		}

		/**
		 * Gets the process ID
		 * 
		 * @return the process ID
		 */
		public int getPid() {
			return pid;
		}

		/**
		 * Gets the process name
		 * 
		 * @return the process name
		 */
		public String getProcessName() {
			return processName;
		}

		/**
		 * Gets the user CPU time
		 * 
		 * @return the user CPU time in milliseconds, 0 if unknown
		 */
		public long getUserTime() {
			return userTime;
		}

		/**
		 * Gets the system CPU time
		 * 
		 * @return the system CPU time in milliseconds, 0 if unknown
		 */
		public long getSystemTime() {
			return systemTime;
		}

		/**
		 * Gets the start time
		 * 
		 * @return the start time in milliseconds, 0 if unknown
		 */
		public long getStartTime() {
			return startTime;
		}
	}

	/**
	 * Retrieve the list of all running processes
	 * 
	 * @param context
	 *            The application's {@link Context}
	 * @return the list of running processes, or {@code null} if the process list cannot be read or is empty
	 */
	public static List<ProcessInfo> listRunningProcesses(Context context) {
		List<ProcessInfo> processList = fetchProcessList(context);

		// An empty list is turned into null, so callers have only one case to check.
		if (processList == null || processList.isEmpty()) {
			return null;
		}

		for (ProcessInfo processInfo : processList) {
			// If reading the stat file fails for one process, its times stay at 0. The process
			// stays in the list and the loop continues with the rest.
			try {
				ProcStat procStat = ProcStat.forPid(processInfo.getPid());
				processInfo.userTime = ticksToMillis(procStat.getUserTicks());
				processInfo.systemTime = ticksToMillis(procStat.getSystemTicks());
				processInfo.startTime = ticksToMillis(procStat.getStartTicks());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return processList;
	}

	/**
	 * Converts clock ticks to milliseconds
	 * 
	 * @param ticks
	 *            The number of ticks to convert
	 * @return the number of milliseconds represented by the number of ticks
	 */
	private static long ticksToMillis(long ticks) {
		// Multiplying before dividing keeps sub-second precision. For example, 250 ticks at 100
		// per second gives 250000 / 100 = 2500 ms, while 1000 * (250 / 100) would give 2000.
		return (1000 * ticks / ClockTicks.ticksPerSecond());
	}

	/**
	 * Fetches the list of processes according to the SDK level
	 * <p>
	 * Up to API level 21 the process list is obtained from the ActivityManager. Above that the process list is obtained by
	 * scanning the PROC directory
	 * 
	 * @param context
	 *            The application's {@link Context}
	 * @return the list of running processes, {@code null} if the process list cannot be read
	 */
	private static List<ProcessInfo> fetchProcessList(Context context) {
		List<ProcessInfo> processList = null;
		// API level 21 itself still uses the ActivityManager path.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am == null) {
				return null;
			}

			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			if (list == null) {
				return null;
			}

			processList = new ArrayList<ProcessInfo>();
			for (ActivityManager.RunningAppProcessInfo pi : list) {
				ProcessInfo proc = new ProcessInfo(pi.pid);
				// The name recorded here is the first package of the process, not the command line
				// used by the /proc path.
				proc.processName = pi.pkgList[0];
				processList.add(proc);
			}
		} else {
			processList = scanProcFs();
		}
		return processList;
	}

	/**
	 * Retrieves the list of processes by scanning the PROC directory
	 * 
	 * @return the list of running processes
	 */
	private static List<ProcessInfo> scanProcFs() {
		File procDir = new File("/proc");
		File[] files = procDir.listFiles();
		List<ProcessInfo> processList = new ArrayList<ProcessInfo>();
		// Only directories whose names parse as integers are treated as processes. Others, such as
		// "self", fail parseInt and are skipped, as is any process whose cmdline cannot be read.
		for (File file : files) {
			if (file.isDirectory()) {
				try {
					int pid = Integer.parseInt(file.getName());
					ProcCmdLine procCmdLine = ProcCmdLine.forPid(pid);
					ProcessInfo proc = new ProcessInfo(pid);
					proc.processName = procCmdLine.getCommandLine();
					processList.add(proc);
				} catch (Exception ex) {
					continue;
				}
			}
		}
		return processList;
	}
}

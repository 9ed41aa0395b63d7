package com.pridalio.android.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Utility class reading a file from the <b>proc</b> filesystem
 */
class ProcFile extends File {
	/**
	 * This is read once in the constructor, so the value is a snapshot and later changes to the
	 * proc file are not seen.
	 */
	private final String content;

	/**
	 * Instantiates a new {@link ProcFile} instance. If the file does not exist
	 * then this method will throw an {@link IOException}
	 * 
	 * @param pathName
	 *            The pathname of the proc file
	 * @throws IOException
	 *             if the file cannot be read
	 */
	ProcFile(String pathName) throws IOException {
		super(pathName);
		// If reading fails, the IOException leaves the constructor, so no instance ever exists
		// without its content.
		this.content = readFile(pathName);
	}

	/**
	 * Gets the raw content of the file
	 * 
	 * @return the content of the file, or an empty string if the file is empty
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Reads the contents of the file and returns it as a {@link String}
	 * 
	 * @param pathname
	 *            The pathname of the proc file
	 * @return the file contents
	 * @throws IOException
	 *             if the file could not be read or does not exist
	 */
	private String readFile(String pathname) throws IOException {
		BufferedReader reader = null;
		try {
			StringBuilder sbuf = new StringBuilder();
			reader = new BufferedReader(new FileReader(pathname));
			String line = reader.readLine();
			// The prefix is empty only for the first line, so lines are joined by "\n" with no
			// trailing newline. An empty file gives "", and a final line terminator is dropped.
			String prefix = "";
			while (line != null) {
				sbuf.append(prefix).append(line);
				prefix = "\n";
				line = reader.readLine();
			}
			return sbuf.toString();
		} finally {
			// A failure to close is swallowed so that it cannot replace the content already
			// returned or an exception already thrown.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					// Ignore
				}
			}
		}
	}
}

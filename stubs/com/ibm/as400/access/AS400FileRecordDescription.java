// Stand-in for the IBM i access classes com.ibm.as400.access (the maker's own package, so not taken from a registry).
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The description of a physical file of the system. In the stand-in system a physical file is a
 * folder "NAME.FILE" whose members are the files "MEMBER.MBR" of fixed-length records; the
 * record length is the number in the text file {@value #RECORD_LENGTH_FILE} of that folder.
 */
public class AS400FileRecordDescription {

	static final String RECORD_LENGTH_FILE = "RCDLEN"; //$NON-NLS-1$

	private final AS400 system;
	private final String path;

	/**
	 * @param path the path of the file, or of one of its members
	 */
	public AS400FileRecordDescription(AS400 system, String path) {
		this.system = system;
		this.path = path;
	}

	/**
	 * The file's record formats (one).
	 */
	public RecordFormat[] retrieveRecordFormat() throws AS400Exception, AS400SecurityException, IOException {
		return new RecordFormat[] { recordFormat(system, path) };
	}

	static RecordFormat recordFormat(AS400 system, String path) throws AS400Exception, AS400SecurityException, IOException {
		String filePath = path.toUpperCase().endsWith(".MBR") ? path.substring(0, path.lastIndexOf('/')) : path; //$NON-NLS-1$
		File folder = system.toLocalFile(filePath);
		File lengthFile = new File(folder, RECORD_LENGTH_FILE);
		if (!folder.isDirectory() || !lengthFile.isFile()) {
			throw new AS400Exception("File " + filePath + " not found on " + system.getSystemName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!lengthFile.canRead()) {
			throw new AS400SecurityException("Not authorized to file " + filePath); //$NON-NLS-1$
		}
		String text = new String(Files.readAllBytes(lengthFile.toPath()), StandardCharsets.US_ASCII).trim();
		try {
			int length = Integer.parseInt(text);
			if (length <= 0) {
				throw new NumberFormatException(text);
			}
			return new RecordFormat(length);
		} catch (NumberFormatException e) {
			throw new AS400Exception("File " + filePath + " has no valid record length: " + text, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}

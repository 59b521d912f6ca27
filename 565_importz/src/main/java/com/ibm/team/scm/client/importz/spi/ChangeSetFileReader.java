package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.scm.client.importz.IChangeSetFileReader;
import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Reads changes.txt.gz. The header is a "Change-set-archive-version: 1" line followed by an
 * optional "Directories-significant:" line. Change set blocks follow, separated by blank lines.
 */
public class ChangeSetFileReader implements IChangeSetFileReader {

	private BufferedReader reader;
	private boolean directoriesSignificant;
	
	/**
	 * Create the log file reader to read the change set log file.
	 * @param importData the import data that references the downloaded archive
	 * @return an IChangeSetFileReader that can be used to read changes
	 * @throws IOException
	 */
	public static IChangeSetFileReader createLogFileReader(IImportData importData) throws IOException {
		// Only ImportData instances are accepted. Any other IImportData fails the cast.
		ImportData id = (ImportData) importData;
		ChangeSetFileReader reader = new ChangeSetFileReader();
		String logFile = "changes.txt.gz"; //$NON-NLS-1$
		InputStream in = id.getArchiveInputStream(logFile);
		try {
			if (in == null) {
				throw new IOException(NLS.bind(SCMImportMessages.ChangeSetFileReader_0, logFile));
			}
			// startRead checks the header here, so an unsupported version fails creation. Text is
			// decoded with the platform default charset.
			reader.startRead(new InputStreamReader(in));
			return reader;
		} catch (IOException e) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					// fall through and report original error
				}
			}
			throw e;
		} catch (RuntimeException e) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					// fall through and report original error
				}
			}
			throw e;
		}
	}
	
	@Override
	public boolean getDirectoriesSignificant() {
		return directoriesSignificant;
	}
	
	@Override
	public IImportChangeSet next(IProgressMonitor monitor) throws IOException {
		return readNext();
	}

	/**
	 * Read the next <code>ImportChangeSet</code>.  This is, of course, done in the
	 * order that they were archived.
	 * 
	 * @return the next <code>ImportChangeSet</code> from the archive, or <code>null</code>
	 * @throws IOException
	 */
	protected IImportChangeSet readNext() throws IOException {
		// A block is: an optional Revision line, then Date, Author, Comment-lines with that many
		// comment lines, then Change-count. Each change follows as Path, Kind, and optional lines
		// in fixed order: From-path, Archive-path or Ignore-pattern-file, Ignore-pattern,
		// Line-delimiter, Content-type, Character-encoding, Executable, then Revision. A field out
		// of order is read as absent.
		BufferedReader reader = getReader();
		String nextLine = nextLine(reader);
		while (nextLine != null && nextLine.trim().length() == 0) {
			// go until we get a non-blank line.  Could be starting blank lines, and we
			// must end on a blank line (and we don't want to print errors because of those).
			nextLine = nextLine(reader);
		}
		// Null means the input is exhausted.
		if (nextLine == null) {
			return null;
		}
		ImportChangeSet currentChangeSet = readChangeSetProperties(nextLine, reader);
		nextLine = nextLine(reader);
		String countString = getValue("Change-count: ", nextLine); //$NON-NLS-1$
		// A missing or malformed Change-count line ends in an exception.
		int count = Integer.parseInt(countString);
		while (count-- > 0) {
			// nextLine skips one empty line between changes. Fields inside a change use readLine,
			// so no blank line may appear inside a change.
			nextLine = nextLine(reader);
			String path = getValue("Path: ", nextLine); //$NON-NLS-1$
			String kind = getValue("Kind: ", reader.readLine()); //$NON-NLS-1$
			int status = parseKind(kind);
			nextLine = reader.readLine();
			String fromPath = getValue("From-path: ",nextLine); //$NON-NLS-1$
			if (fromPath != null) {
				nextLine = reader.readLine();
			}
			boolean isIgnoreFileChange = false;
			String archivePath = getValue("Archive-path: ", nextLine); //$NON-NLS-1$
			if (archivePath != null) {
				nextLine = reader.readLine();
			} else {
				archivePath = getValue("Ignore-pattern-file: ", nextLine); //$NON-NLS-1$
				if (archivePath != null) {
					isIgnoreFileChange = true;
					nextLine = reader.readLine();
				}
			}
			String ignorePattern = getValue("Ignore-pattern: ", nextLine); //$NON-NLS-1$
			if (ignorePattern != null) {
				isIgnoreFileChange = true;
				nextLine = reader.readLine();
			}
			boolean hasFileProperty = false;
			String eol = getValue("Line-delimiter: ", nextLine); //$NON-NLS-1$
			FileLineDelimiter lineDelimiter = null;
			if (eol == null) {
				lineDelimiter = FileLineDelimiter.LINE_DELIMITER_NONE;
			} else {
				hasFileProperty = true;
				nextLine = reader.readLine();
				lineDelimiter = toLineDelimiter(eol);
			}
			String contentType = getValue("Content-type: ", nextLine); //$NON-NLS-1$
			if (contentType == null) {
				contentType = "text/plain"; //$NON-NLS-1$
			} else {
				hasFileProperty = true;
				nextLine = reader.readLine();
			}
			String encoding = getValue("Character-encoding: ", nextLine); //$NON-NLS-1$
			if (encoding != null) {
				hasFileProperty = true;
				nextLine = reader.readLine();
			}
			String executable = getValue("Executable: ", nextLine); //$NON-NLS-1$
			boolean isExecutable = false;
			if (executable != null) {
				hasFileProperty = true;
				isExecutable = Boolean.valueOf(executable);
				nextLine = reader.readLine();
			}
			// The line examined here closes the change. It is consumed whether or not it carries
			// Revision.
			String revision = getValue("Revision: ", nextLine); //$NON-NLS-1$
			String beforePath;
			String afterPath;
			// 0x20 = delete, 0x10 = add
			if ((status & 0x20) > 0) {
				beforePath = path;
				afterPath = null;
			} else {
				afterPath = path;
				if (fromPath != null) {
					beforePath = fromPath;
				} else if ((status & 0x10) == 0) {
					beforePath = path;
				} else {
					beforePath = null;
				}
			}
			IFileProperties properties = null;
			// Properties are built for file kinds, or whenever any property line was present.
			// Absent properties take the defaults.
			if (hasFileProperty || kind.indexOf("file") != -1) { //$NON-NLS-1$
				properties = new FileProperties(lineDelimiter == null ? FileLineDelimiter.LINE_DELIMITER_NONE : lineDelimiter, contentType == null ? "text/plain" : contentType, encoding, isExecutable); //$NON-NLS-1$
			}
			if (isIgnoreFileChange) {
				currentChangeSet.add(new IgnoreFileChange(status, revision, beforePath, afterPath, ignorePattern, archivePath));
			} else {
				if (archivePath == null) {
					// Without an explicit archive path, one is derived from status, after path and
					// revision.
					archivePath = ImportChange.getArchivePath(status, afterPath, revision);
				}
				currentChangeSet.add(new ImportChange(status, revision, beforePath, afterPath, archivePath, properties));
			}
		}
		return currentChangeSet;
	}

	private FileLineDelimiter toLineDelimiter(String value) {
		if (value == null) {
			return FileLineDelimiter.LINE_DELIMITER_NONE;
		} else if (value.equals("platform")) { //$NON-NLS-1$
			return FileLineDelimiter.LINE_DELIMITER_PLATFORM;
		} else if (value.equals("crlf")) { //$NON-NLS-1$
			return FileLineDelimiter.LINE_DELIMITER_CRLF;
		} else if (value.equals("lf")) { //$NON-NLS-1$
			return FileLineDelimiter.LINE_DELIMITER_LF;
		} else if (value.equals("cr")) { //$NON-NLS-1$
			return FileLineDelimiter.LINE_DELIMITER_CR;
		} else {
			return FileLineDelimiter.LINE_DELIMITER_NONE;
		}
	}
	
	private ImportChangeSet readChangeSetProperties(String previousLine, BufferedReader reader) throws IOException {
		String revision = getValue("Revision: ", previousLine); //$NON-NLS-1$
		String dateString;
		// Without a Revision line, the first line must be the Date line and the change set's
		// revision is null.
		if (revision != null) {
			dateString = reader.readLine();
		} else {
			dateString = previousLine;
		}
		Date date = ChangeSetFileWriter.parseDate(getValue("Date: ", dateString)); //$NON-NLS-1$
		String author = getValue("Author: ", reader.readLine()); //$NON-NLS-1$
		String commentLinesString = getValue("Comment-lines: ", reader.readLine()); //$NON-NLS-1$
		int commentLines = Integer.parseInt(commentLinesString);
		StringBuffer buffer = new StringBuffer();
		while (commentLines-- > 0) {
			String lines = reader.readLine();
			buffer.append(lines);
			// Lines are joined with '\n' and no trailing newline. For example, "a" and "b" give
			// "a\nb".
			if (commentLines > 0) {
				buffer.append('\n');
			}
		}
		String comment = buffer.toString();
		ImportChangeSet currentChangeSet = new ImportChangeSet(revision, date, comment, author);
		return currentChangeSet;
	}

	private int parseKind(String kind) {
		// item type bits: 1 = file, 2 = folder, 0 = other
		int status = 0;
		// Kinds are matched by substring. "file" wins over "folder", and add wins over delete,
		// which wins over change. "move" and "content" combine with any of these. For example,
		// "file add move" gives 0x211.
		if (kind.indexOf("file") != -1) { //$NON-NLS-1$
			status |= 1;
		} else if (kind.indexOf("folder") != -1) { //$NON-NLS-1$
			status |= 2;
		} else {
			status |= 0;
		}
		// change bits: 0x10 = add, 0x20 = delete, 0x40 = change, 0x200 = move, 0x100 = content
		if (kind.indexOf("add") != -1) { //$NON-NLS-1$
			status |= 0x10;
		} else if (kind.indexOf("delete") != -1) { //$NON-NLS-1$
			status |= 0x20;
		} else if (kind.indexOf("change") != -1) { //$NON-NLS-1$
			status |= 0x40;
		}
		if (kind.indexOf("move") != -1) { //$NON-NLS-1$
			status |= 0x200;
		}
		if (kind.indexOf("content") != -1) { //$NON-NLS-1$
			status |= 0x100;
		}
		return status;
	}

	private String nextLine(BufferedReader reader) throws IOException {
		String nextLine = reader.readLine();
		// Only one empty line is skipped here. readNext skips longer runs itself.
		if (nextLine != null && nextLine.length() == 0) {
			// skip a single empty line
			nextLine = reader.readLine();
		}
		return nextLine;
	}

	private String getValue(String pathPrefix, String nextLine) {
		// The line must not be null. A line without the prefix yields null.
		if (nextLine.startsWith(pathPrefix)) {
			return nextLine.substring(pathPrefix.length());
		}
		return null;
	}

	public final void startRead(Reader reader) throws IOException {
		// A null reader is rejected.
		if (reader == null) {
			throw new IllegalArgumentException();
		}
		this.reader = new BufferedReader(reader);
		readHeader();
	}
	
	protected void readHeader() throws IOException {
		verifyVersion();
		initializeDirectoriesSignificantFlag();
	}
	
	private void verifyVersion() throws IOException {
		String line = reader.readLine();
		String result = getValue("Change-set-archive-version: ", line); //$NON-NLS-1$
		if (result == null) {
			throw new IOException(SCMImportMessages.ChangeSetFileReader_1);
		}
		// Only version "1" is accepted, after trimming.
		if (!result.trim().equals("1")) { //$NON-NLS-1$
			throw new IOException(NLS.bind(SCMImportMessages.ChangeSetFileReader_2, result));
		}
	}
	
	private void initializeDirectoriesSignificantFlag() throws IOException {
		String line = reader.readLine();
		String result = getValue("Directories-significant: ", line); //$NON-NLS-1$
		// The second line is always consumed. Without the prefix, directories count as
		// significant. Only the exact value "false" turns this off.
		directoriesSignificant = (result == null || !result.equals("false")); //$NON-NLS-1$
	}
	
	/**
	 * Close the reader if necessary.
	 */
	@Override
	public void close() {
		// Does nothing if startRead was never called. Close errors are ignored.
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Get the buffered reader that this is currently using to read the change sets.
	 * 
	 * @return the <code>BufferedReader</code>
	 */
	public BufferedReader getReader() {
		return reader;
	}
}

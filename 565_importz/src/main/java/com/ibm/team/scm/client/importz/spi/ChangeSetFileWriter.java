package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.scm.client.importz.IChangeSetFileWriter;
import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * ChangeSetFileWriter writes change sets to an internal text archive format.
 */
public class ChangeSetFileWriter implements IChangeSetFileWriter {

	public static final String LOG_FILENAME = "changes.txt.gz"; //$NON-NLS-1$

	/**
	 * Every record line is one of these prefixes followed by its value and a newline; changing a
	 * prefix string changes the archive format.
	 */
	static final String VERSION_IDENTIFIER_PREFIX = "Change-set-archive-version: "; //$NON-NLS-1$

	static final String VERSION_ONE = "1"; //$NON-NLS-1$

	static final String DIRECTORIES_SIGNIFICANT_PREFIX = "Directories-significant: "; //$NON-NLS-1$

	static final String DATE_PREFIX = "Date: "; //$NON-NLS-1$

	static final String AUTHOR_PREFIX = "Author: "; //$NON-NLS-1$

	static final String COMMENT_LINES_PREFIX = "Comment-lines: "; //$NON-NLS-1$

	static final String CHANGE_COUNT_PREFIX = "Change-count: "; //$NON-NLS-1$

	static final String PATH_PREFIX = "Path: "; //$NON-NLS-1$

	static final String KIND_PREFIX = "Kind: "; //$NON-NLS-1$

	static final String FROM_PATH_PREFIX = "From-path: "; //$NON-NLS-1$

	static final String ARCHIVE_PATH_PREFIX = "Archive-path: "; //$NON-NLS-1$

	static final String IGNORE_PATTERN_PREFIX = "Ignore-pattern: "; //$NON-NLS-1$

	static final String IGNORE_PATTERN_FILE_PREFIX = "Ignore-pattern-file: "; //$NON-NLS-1$

	static final String REVISION_PREFIX = "Revision: "; //$NON-NLS-1$

	static final String LINE_DELIMITER_PREFIX = "Line-delimiter: "; //$NON-NLS-1$

	static final String CONTENT_TYPE_PREFIX = "Content-type: "; //$NON-NLS-1$

	static final String CONTENT_ENCODING_PREFIX = "Character-encoding: "; //$NON-NLS-1$

	static final String EXECUTABLE_PREFIX = "Executable: "; //$NON-NLS-1$

	/**
	 * Millisecond precision with a numeric zone; since formatDate always sets GMT, a date is
	 * written like 2000/01/02 03:04:05.006 +0000.
	 */
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS Z"; //$NON-NLS-1$

	// Shared formatter; access is guarded by the synchronized static methods below.
	private static final SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);

	private BufferedWriter writer;
	private boolean needsClose;

	private boolean directoriesSignificant = true;

	/**
	 * Returns a <code>String</code> representation of the date.
	 *
	 * It is synchronized because {@link SimpleDateFormat} is not thread safe.
	 */
	static synchronized String formatDate(Date date) {
		// The zone is set on every call because the formatter is shared, so formatting and parsing
		// always agree on GMT.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));  //$NON-NLS-1$
		return formatter.format(date);
	}

	/**
	 * Parses a string in the format corresponding to the {@link #formatDate(Date)}
	 * method. This method is synchronized because {@link SimpleDateFormat} is not
	 * thread safe.
	 */
	static synchronized Date parseDate(String date) {
		try {
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));  //$NON-NLS-1$
			return formatter.parse(date);
		} catch (ParseException e) {
			// An unparseable string gives null rather than an exception, so callers must check the
			// result.
			return null;
		}
	}

	/**
	 * Opens the file itself and marks the writer as owned, so closeWrite closes the stream rather
	 * than only flushing it.
	 */
	public final void startWrite(File file) throws IOException {
		if (file == null)
			throw new IllegalArgumentException();
		try {
			startWrite(new FileOutputStream(file));
		} finally {
			// Set in finally so the flag holds even if writing the header throws, letting
			// closeWrite still close the opened file.
			needsClose = true;
		}
	}

	/**
	 * Only one session at a time: closeWrite must run before starting again. A caller-supplied
	 * stream is only flushed by closeWrite, never closed. The writer uses the platform default
	 * charset.
	 */
	public final void startWrite(OutputStream stream) throws IOException {
		if (writer != null) {
			throw new IllegalStateException(SCMImportMessages.ChangeSetFileWriter_0);
		}
		writer = new BufferedWriter(new OutputStreamWriter(stream));
		writeHeader();
	}

	/**
	 * Write any preamble to the stream.
	 */
	protected void writeHeader() throws IOException {
		// The version line always comes first, then the directories flag.
		// setDirectoriesSignificant only affects output if called before startWrite, because the
		// flag is written here once.
		writeVersion();
		writeDirectoriesSignificantFlag();
	}

	/*
	 * Write the file format version.
	 */
	private void writeVersion() throws IOException {
		writer.write(VERSION_IDENTIFIER_PREFIX);
		writer.write(VERSION_ONE);
		writer.newLine();
	}

	/*
	 * Write a flag for whether the import has directories.
	 */
	private void writeDirectoriesSignificantFlag() throws IOException {
		writer.write(DIRECTORIES_SIGNIFICANT_PREFIX);
		writer.write(directoriesSignificant ? Boolean.toString(true) : Boolean.toString(false));
		writer.newLine();
	}

	/**
	 * Resets state whether or not a writer is open, so it may be called repeatedly, and startWrite
	 * is allowed again afterwards.
	 */
	public void closeWrite() throws IOException {
		if (writer != null) {
			if (needsClose) writer.close();
			else writer.flush();
		}
		writer = null;
		needsClose = false;
	}

	public final void writeElement(IImportChangeSet changeSet) throws IOException {
		List<IImportChange> changes = changeSet.getChanges();
		writeElement(changeSet, changes);
	}

	/**
	 * Write a change set to the current writer but only include the
	 * changes specified. Note that this assumes the change set changes is
	 * a full superset of the supplied list.
	 *
	 * @param changeSet
	 * @param changes
	 * @throws IOException
	 */
	public void writeElement(IImportChangeSet changeSet, List<IImportChange> changes) throws IOException {
		if (changeSet == null || changes == null) throw new IllegalArgumentException();
		// Layout: set properties, "Change-count: N", then a blank line before each change's
		// fields, and one trailing blank line. With 2 changes this is count, blank, change 1,
		// blank, change 2, blank.
		writeProperties(changeSet);
		writer.write(CHANGE_COUNT_PREFIX);
		// The count is of the supplied list, which may be a subset of the set's changes.
		writer.write(Integer.toString(changes.size()));
		writer.newLine();
		Iterator<IImportChange> iter = changes.iterator();
		while (iter.hasNext()) {
			writer.newLine();
			writeChange(iter.next());
		}
		writer.newLine();
	}

	private void writeProperties(IImportChangeSet changeSet) throws IOException {
		// The set-level Revision line is optional, unlike the per-change one, which is always
		// written.
		String revision = changeSet.getRevision();
		if (revision != null) {
			getWriter().write(REVISION_PREFIX);
			getWriter().write(revision);
			getWriter().newLine();
		}
		writer.write(DATE_PREFIX);
		writer.write(formatDate(changeSet.getDate()));
		writer.newLine();
		writer.write(AUTHOR_PREFIX);
		writer.write(changeSet.getAuthor());
		writer.newLine();
		// The count tells a reader how many following lines are comment text. CR and LF both split
		// and empty lines are dropped, so "a\r\n\r\nb" is written as count 2 with lines a and b;
		// an empty comment gives 0.
		List<String> commentLines = getCommentLines(changeSet);
		writer.write(COMMENT_LINES_PREFIX);
		writer.write(Integer.toString(commentLines.size()));
		writer.newLine();
		for (String line : commentLines) {
			writer.write(line);
			writer.newLine();
		}
	}

	private List<String> getCommentLines(IImportChangeSet changeSet) {
		StringTokenizer tokenizer = new StringTokenizer(changeSet.getComment(), "\r\n"); //$NON-NLS-1$
		List<String> result = new ArrayList<String>();
		while (tokenizer.hasMoreTokens())
			result.add(tokenizer.nextToken());
		return result;
	}

	private void writeChange(IImportChange change) throws IOException {
		// Path is the after path, or the before path when there is no after path. From-path is
		// written only when both exist and differ.
		String path = getPath(change);
		writer.write(PATH_PREFIX);
		writer.write(path);
		writer.newLine();
		writer.write(KIND_PREFIX);
		writer.write(formatKind(change));
		writer.newLine();
		String fromPath = getFromPath(change);
		if (fromPath != null && !fromPath.equals(path)) {
			writer.write(FROM_PATH_PREFIX);
			writer.write(fromPath);
			writer.newLine();
		}
		// Ignore file changes record either inline patterns (Ignore-pattern) or the archive entry
		// holding them (Ignore-pattern-file); other import changes record their archive entry as
		// Archive-path.
		if (change.isIgnoreFileChange()) {
			if (change instanceof IgnoreFileChange) {
				IgnoreFileChange ifc = (IgnoreFileChange) change;
				String ignorePattern = ifc.getIgnorePattern();
				if (ignorePattern != null) {
					writer.write(IGNORE_PATTERN_PREFIX);
					// Tabs replace line breaks so a multi-line pattern list stays on one record
					// line.
					writer.write(convertLineBreaksToTabs(ignorePattern));
					writer.newLine();
				}
			} else if (change instanceof ImportChange) {
				ImportChange ic = (ImportChange) change;
				String archivePath = ic.getArchivePath();
				if (archivePath != null) {
					writer.write(IGNORE_PATTERN_FILE_PREFIX);
					writer.write(archivePath);
					writer.newLine();
				}
			} else {
				ImportChange ic = (ImportChange) change;
				String archivePath = ic.getArchivePath();
				if (archivePath != null) {
					writer.write(ARCHIVE_PATH_PREFIX);
					writer.write(archivePath);
					writer.newLine();
				}
			}
		} else if (change instanceof ImportChange) {
			ImportChange ic = (ImportChange) change;
			String archivePath = ic.getArchivePath();
			if (archivePath != null) {
				writer.write(ARCHIVE_PATH_PREFIX);
				writer.write(archivePath);
				writer.newLine();
			}
		}
		IFileProperties properties = change.getFileProperties();
		if (properties != null) {
			FileLineDelimiter eol = properties.getLineDelimiter();
			// NONE is omitted; any other delimiter is written by name.
			if (eol != null && !eol.equals(FileLineDelimiter.LINE_DELIMITER_NONE)) {
				writer.write(LINE_DELIMITER_PREFIX);
				writer.write(toString(eol));
				writer.newLine();
			}
			String contentType = properties.getContentType();
			// text/plain is the default and is not written; getContentType must not return null
			// here.
			if (!contentType.equals("text/plain")) { //$NON-NLS-1$
				writer.write(CONTENT_TYPE_PREFIX);
				writer.write(contentType);
				writer.newLine();
			}
			String encoding = properties.getEncoding();
			if (encoding != null) {
				writer.write(CONTENT_ENCODING_PREFIX);
				writer.write(encoding);
				writer.newLine();
			}
			boolean isExecutable = properties.isExecutable();
			// Only true is written; no line means not executable.
			if (isExecutable) {
				writer.write(EXECUTABLE_PREFIX);
				writer.write("true"); //$NON-NLS-1$
				writer.newLine();
			}
		}
		// Always written, and always last in a change record.
		writer.write(REVISION_PREFIX);
		writer.write(change.getRevision());
		writer.newLine();
	}

	/**
	 * Splits on CR, LF and tab, trims each piece, drops blank ones and joins the rest with single
	 * tabs. Example: " *.class\r\n\r\n bin " becomes "*.class\tbin". Spaces inside a pattern are
	 * kept.
	 */
	private String convertLineBreaksToTabs(String ignorePattern) {
		StringTokenizer tokenizer = new StringTokenizer(ignorePattern, "\r\n\t"); //$NON-NLS-1$
		List<String> result = new ArrayList<String>();
		while (tokenizer.hasMoreTokens()) {
			String s = tokenizer.nextToken();
			if (s.trim().length() > 0) {
				result.add(s.trim());
			}
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < result.size(); i++) {
			String pattern = result.get(i);
			buffer.append(pattern);
			if (i < result.size() - 1) {
				buffer.append('\t');
			}
		}
		return buffer.toString();
	}

	private String toString(FileLineDelimiter lineDelimiter) {
		if (lineDelimiter.equals(FileLineDelimiter.LINE_DELIMITER_PLATFORM))
			return "platform"; //$NON-NLS-1$
		if (lineDelimiter.equals(FileLineDelimiter.LINE_DELIMITER_LF))
			return "lf"; //$NON-NLS-1$
		if (lineDelimiter.equals(FileLineDelimiter.LINE_DELIMITER_CR))
			return "cr"; //$NON-NLS-1$
		if (lineDelimiter.equals(FileLineDelimiter.LINE_DELIMITER_CRLF))
			return "crlf"; //$NON-NLS-1$
		// Any delimiter not listed above is written as "none".
		return "none"; //$NON-NLS-1$
	}

	/*
	 * For deletes use the before path, otherwise use the after path.
	 */
	private String getPath(IImportChange change) {
		String afterPath = change.getAfterPath();
		if (afterPath != null)
			return afterPath;
		return change.getBeforePath();
	}

	/*
	 * Returns the before path if there is an after path, otherwise null.
	 */
	private String getFromPath(IImportChange change) {
		if (change.getAfterPath() == null)
			return null;
		return change.getBeforePath();
	}

	/**
	 * Format the kind in a comma delimited format. The first position specifies
	 * the item type, followed by the change kind and then the flags.
	 */
	private String formatKind(IImportChange change) {
		// Example: item type 1, kind 16, flags 0x300 gives "file,add,move,content". An item type
		// other than 1 or 2 has no prefix, so the kind comes first; any kind other than 16 or 32
		// is written as "change".
		StringBuffer buffer = new StringBuffer(32);
		int type = change.getItemType();
		if (type == 1) {
			buffer.append("file,"); //$NON-NLS-1$
		} else if (type == 2) {
			buffer.append("folder,"); //$NON-NLS-1$
		}
		int kind = change.getKind();
		if (kind == 16) {
			buffer.append("add"); //$NON-NLS-1$
		} else if (kind == 32) {
			buffer.append("delete"); //$NON-NLS-1$
		} else {
			buffer.append("change"); //$NON-NLS-1$
		}
		int flags = change.getFlags();
		// When both flags are set, move is always written before content.
		if ((flags & 0x200) > 0) {
			buffer.append(","); //$NON-NLS-1$
			buffer.append("move"); //$NON-NLS-1$
		}
		if ((flags & 0x100) > 0) {
			buffer.append(","); //$NON-NLS-1$
			buffer.append("content"); //$NON-NLS-1$
		}
		return buffer.toString();
	}

	protected BufferedWriter getWriter() {
		return writer;
	}

	/**
	 * Returns true if directories in a change set should be considered significant when
	 * reading.
	 *
	 * @see #setDirectoriesSignificant(boolean)
	 */
	public boolean isDirectoriesSignificant() {
		return directoriesSignificant;
	}

	/**
	 * Set whether directories in a change set should be considered significant when
	 * reading. This flag is used to support importing
	 * sets that don't have directories.
	 *
	 * @param directoriesSignificant <code>true</code> if directories are significant, <code>false</code> otherwise.
	 * @see #isDirectoriesSignificant()
	 */
	public void setDirectoriesSignificant(boolean directoriesSignificant) {
		this.directoriesSignificant = directoriesSignificant;
	}

}

/*
 * Builds a zip archive of server log files and stores it as the diagnostic's service file output.
 * executeTest opens a content stream, and collectLogs wraps it in a ZipOutputStream. It gathers
 * the directories of the log4j FileAppenders first, then the log directory of the first
 * application server layout found under the working directory, and copies each file in priority
 * order. A single SizeTracker is shared by every copy, so the per-file, overall-size and
 * file-count limits apply to the whole archive. Problems are written as small text entries inside
 * the zip.
 */
package com.ibm.team.repository.service.diagnostics.basic.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostics.basic.internal.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class LogCapturingDiagnostic extends AbstractDiagnostic {

	public static final String ID = "com.ibm.team.repository.service.diagnostics.basic.internal.logCapturingDiagnostic"; //$NON-NLS-1$

	private static final String PROP_THRESHOLD = "diagnostic.logCapturingDiagnostic.threshold"; //$NON-NLS-1$
	private static final String PROP_OVERALL_THRESHOLD = "diagnostic.logCapturingDiagnostic.overallThreshold"; //$NON-NLS-1$
	private static final String PROP_FILE_COUNT_LIMIT = "diagnostic.logCapturingDiagnostic.maxNumberFiles"; //$NON-NLS-1$

	private static final String MSGID_ERROR_ADDING_LOG = "LogCapturingDiagnostic.ErrorAddingLog"; //$NON-NLS-1$
	private static final String MSGID_ERROR_PREPARING_LOG_ZIPFILE = "LogCapturingDiagnostic.ErrorPreparingLogZipFIle"; //$NON-NLS-1$

	/**
	 * Orders files by getPriority, lowest first, then by base name, then by full File, so the
	 * TreeSet in readLogFilesIntoZipStream keeps every distinct file.
	 */
	private static class LogFilePriorityComparator implements Comparator<NameAndFile>, Serializable {
		private static final long serialVersionUID = -6481738720208848913L;

		@Override
		public int compare(NameAndFile o1, NameAndFile o2) {
			Integer o1p = getPriority(o1);
			Integer o2p = getPriority(o2);
			if (o1p.equals(o2p)) {
				int byName = o1.name.compareTo(o2.name);
				// Same-named files from different directories must both be kept
				return byName != 0 ? byName : o1.file.compareTo(o2.file);
			} else {
				return o1p.compareTo(o2p);
			}
		}

		/**
		 * Maps a base name to a sort key: a name containing ffdc gets Integer.MAX_VALUE, one
		 * ending in .log gets 0, one containing .log. and ending in a dotted run of digits gets
		 * that number, and any other gets Integer.MAX_VALUE - 1. For example, server.log gives 0,
		 * server.log.3 gives 3, trace.log.old gives MAX_VALUE - 1 and ffdc_1.txt gives MAX_VALUE.
		 */
		private Integer getPriority(NameAndFile o) {
			if (o.name.contains("ffdc")) { //$NON-NLS-1$
				return Integer.MAX_VALUE;
			}
			if (o.name.endsWith(".log")) { //$NON-NLS-1$
				return 0;
			}

			// Attempt to extract the number from the log filename
			if (o.name.indexOf(".log.") != -1) { //$NON-NLS-1$
				// Scans backwards over digits until it reaches a dot or a non-digit; the dot
				// inside .log. makes the scan stop before index 0. For a.log.12 it stops at the
				// dot before 12 and returns 12.
				int searchLoc = o.name.length() - 1;
				if (!Character.isDigit(o.name.charAt(searchLoc))) {
					return Integer.MAX_VALUE - 1;
				}
				searchLoc--;
				while (true) {
					char thisChar = o.name.charAt(searchLoc);
					if (thisChar == '.') {
						String logIndex = o.name.substring(searchLoc + 1);
						return Integer.valueOf(logIndex);
					}
					if (!Character.isDigit(thisChar)) {
						return Integer.MAX_VALUE - 1;
					}
					searchLoc--;
				}
			}
			return Integer.MAX_VALUE - 1;
		}
	}

	/**
	 * Running totals for one archive. Error-message entries are copied with a null tracker, so
	 * they never count toward numFiles or bytes.
	 */
	private static class SizeTracker {
		public int numFiles = 0;
		public long bytes = 0L;
		/**
		 * The first flag limits the too-many-files notice to one entry; the second stops a second
		 * error.txt entry when no logs are found.
		 */
		public boolean fileCountErrorReported = false;
		public boolean containsErrorFile = false;
	}

	/**
	 * The status is OK whether or not collection succeeded; an IOException is only logged as a
	 * warning.
	 */
	@Override
	protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (monitor.isCanceled()) {
			return;
		}

		OutputStream contentStream = getNewStreamForServiceContent();
		IContent content;
		try {
			collectLogs(contentStream);
		} catch (IOException e) {
			String message = Messages.getServerString(MSGID_ERROR_PREPARING_LOG_ZIPFILE);
			getLog().warn(message, e);
		} finally {
			content = closeStreamForServiceContent(getContentService());
		}
		resultWorkingCopy.setServiceFileOutput(content);

		resultWorkingCopy.setStatus("OK"); //$NON-NLS-1$
	}

	/**
	 * Adds every file under each appender directory, and adds a path that is not a directory as it
	 * is; nothing is excluded at this stage.
	 */
	private void getJazzLogFileNames(Collection<File> logFiles) {
		Collection<File> loggerFiles = logFiles;

		//////////////////////////////////////////////////////////
		// Resolve jazz's logging files
		//////////////////////////////////////////////////////////
		Collection<File> excludeFiles = Collections.emptySet();
		for (final File logDir : findLoggerDirectories()) {
			if (logDir.isDirectory()) {
				getFileNamesInDirectory(logDir, loggerFiles, excludeFiles);
			} else {
				loggerFiles.add(logDir);
			}
		}
	}

	private void getWASLogFileNames(Collection<File> logFiles, Collection<File> excludeFiles, ZipOutputStream zipStream,
			String errorFileName, SizeTracker size) throws IOException {
		// Relative path, so it resolves against the process working directory.
		File logsDir = new File("logs"); //$NON-NLS-1$
		if (!logsDir.exists()) {
			String message = "WAS detected, but logs directory does not exist";
			writeErrorMessageToZipStream(zipStream, message, errorFileName, size);
		} else {
			if (!logsDir.isDirectory()) {
				String message = "WAS detected, but logs looks like a file instead of a directory";
				writeErrorMessageToZipStream(zipStream, message, errorFileName, size);
			} else {
				getFileNamesInDirectory(logsDir, logFiles, excludeFiles);
			}
		}
	}

	private void getTomcatLogFileNames(Collection<File> logFiles, Collection<File> excludeFiles,
			ZipOutputStream zipStream, String errorFileName, SizeTracker size) throws IOException {
		File logsDir = new File("tomcat/logs"); //$NON-NLS-1$
		if (!logsDir.exists()) {
			String pattern = "Tomcat detected, but {0} directory does not exist";
			String message = NLS.bind(pattern, logsDir.getPath());
			writeErrorMessageToZipStream(zipStream, message, errorFileName, size);
		} else {
			if (!logsDir.isDirectory()) {
				String pattern = "Tomcat detected, but {0} looks like a file instead of a directory";
				String message = NLS.bind(pattern, logsDir.getPath());
				writeErrorMessageToZipStream(zipStream, message, errorFileName, size);
			} else {
				getFileNamesInDirectory(logsDir, logFiles, excludeFiles);
			}
		}
	}

	private void getLibertyLogFileNames(Collection<File> logFiles, Collection<File> excludeFiles,
			ZipOutputStream zipStream, String errorFileName, SizeTracker size) throws IOException {
		File logsDir = new File("logs"); //$NON-NLS-1$
		if (!logsDir.exists()) {
			String pattern = "Liberty detected, but {0} directory does not exist";
			String message = NLS.bind(pattern, logsDir.getPath());
			writeErrorMessageToZipStream(zipStream, message, errorFileName, size);
		} else {
			if (!logsDir.isDirectory()) {
				String pattern = "Liberty detected, but {0} looks like a file instead of a directory";
				String message = NLS.bind(pattern, logsDir.getPath());
				writeErrorMessageToZipStream(zipStream, message, errorFileName, size);
			} else {
				getFileNamesInDirectory(logsDir, logFiles, excludeFiles);
			}
		}
	}

	/**
	 * Checks layouts in a fixed order: tomcat, then installedApps, then apps. It collects only
	 * from the first one present and returns false when none exists, so the caller writes its own
	 * error entry.
	 */
	private boolean getAppServerLogFileNames(Collection<File> logFiles, Collection<File> excludeFiles,
			ZipOutputStream zipStream, SizeTracker size) throws IOException {
		if (isTomcatFilesDetected()) {
			getTomcatLogFileNames(logFiles, excludeFiles, zipStream, "tomcat-container-logs-error.txt", size); //$NON-NLS-1$
		} else if (isWASFilesDetected()) {
			getWASLogFileNames(logFiles, excludeFiles, zipStream, "was-logs-error.txt", size); //$NON-NLS-1$
		} else if (isLibertyFilesDetected()) {
			getLibertyLogFileNames(logFiles, excludeFiles, zipStream, "liberty-logs-error.txt", size); //$NON-NLS-1$
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Adds the names of all of the files below the directory 'dir' that are not in 'exclude', into 'logs'. Does the
	 * recursion needed to find all of the files.
	 */
	private void getFileNamesInDirectory(File dir, Collection<File> logs, Collection<File> exclude) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			if (children == null) {
				// listFiles returns null on an I/O error. The wrapped unchecked exception is not
				// caught by the IOException handler in executeTest.
				throw new RuntimeException(new IOException(dir.toString()));
			}
			for (File child : children) {
				// A file already in logs or exclude is skipped, and a directory in exclude is not
				// descended into.
				if (!logs.contains(child) && !exclude.contains(child)) {
					if (child.isDirectory()) {
						getFileNamesInDirectory(child, logs, exclude);
					} else {
						logs.add(child);
					}
				}
			}
		} else {
			logs.add(dir);
		}
	}

	/**
	 * Returns the parent directories of the files written by FileAppenders on the root logger and
	 * on every current logger; the HashSet keeps a directory shared by several appenders once.
	 */
	private Collection<File> findLoggerDirectories() {
		Collection<Logger> all = new ArrayList<Logger>();

		Logger rootLogger = Logger.getRootLogger();
		all.add(rootLogger);

		Enumeration<Logger> loggers = rootLogger.getLoggerRepository().getCurrentLoggers();
		while (loggers.hasMoreElements()) {
			all.add(loggers.nextElement());
		}

		Collection<File> logRootDirs = new HashSet<File>();
		for (Logger logger : all) {
			Enumeration<Appender> appenders = logger.getAllAppenders();
			while (appenders.hasMoreElements()) {
				Appender appender = appenders.nextElement();
				if (appender instanceof FileAppender) {
					String fileName = ((FileAppender) appender).getFile();
					File logRoot = new File(fileName).getParentFile();
					if (logRoot != null) {
						logRootDirs.add(logRoot);
					}
				}
			}
		}
		return logRootDirs;
	}

	/**
	 * Jazz logs are written before app-server logs, so they use up the shared limits first.
	 * Closing the zip in finally finishes the archive and also closes contentStream.
	 */
	private void collectLogs(OutputStream contentStream) throws IOException {
		boolean appServerDetected = false;
		ZipOutputStream zipStream = new ZipOutputStream(contentStream);
		try {
			SizeTracker size = new SizeTracker();

			// Save/flush any jazz logs
			Collection<File> logFiles = new HashSet<File>();
			getJazzLogFileNames(logFiles);
			readLogFilesIntoZipStream(logFiles, zipStream, size);

			// Collect and save any files for the app server
			Collection<File> appServerLogFiles = new HashSet<File>();
			// Passing logFiles as the exclude set keeps a file found by both searches in the
			// archive once.
			appServerDetected = getAppServerLogFileNames(appServerLogFiles, logFiles, zipStream, size);

			if (!appServerDetected) {
				String message = new StringBuilder()
						.append("Neither a tomcat nor a WAS installation was detected.  This might be due to an unusual user.dir setting.  Current setting: ") //$NON-NLS-1$
						.append(System.getProperty("user.dir")) //$NON-NLS-1$
						.toString();

				writeErrorMessageToZipStream(zipStream, message, "error.txt", size); //$NON-NLS-1$
			}
			readLogFilesIntoZipStream(appServerLogFiles, zipStream, size);

			// Report if we don't have any files
			if (size.numFiles == 0) {
				// An error entry already explains an empty result, and skipping here avoids
				// writing a second entry named error.txt.
				if (!size.containsErrorFile) {
					String message = "No log files found.";
					writeErrorMessageToZipStream(zipStream, message, "error.txt", size); //$NON-NLS-1$
				}
			}

		} finally {
			zipStream.close();
		}
	}

	/**
	 * Each limit is read from configuration on every call, so each file is checked against the
	 * current value.
	 */
	private long getThreshold() {
		return getLongConfigProperty(PROP_THRESHOLD);
	}

	private long getOverallThreshold() {
		return getLongConfigProperty(PROP_OVERALL_THRESHOLD);
	}

	private int getFileCountLimit() {
		return getIntegerConfigProperty(PROP_FILE_COUNT_LIMIT);
	}

	private boolean isTomcatFilesDetected() {
		File tomcatDir = new File("tomcat"); //$NON-NLS-1$
		return tomcatDir.exists();
	}

	private boolean isWASFilesDetected() {
		File appsDir = new File("installedApps"); //$NON-NLS-1$
		return appsDir.exists();
	}

	private boolean isLibertyFilesDetected() {
		File libertyServerDir = new File("apps"); //$NON-NLS-1$
		return libertyServerDir.exists();
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getServiceFileExtension() {
		return "zip"; //$NON-NLS-1$
	}

	private IContentService getContentService() {
		return (IContentService) getService(IContentService.class);
	}

	/**
	 * Pairs a base name, used for priority, with the file, used for the tie-break and for reading.
	 */
	static class NameAndFile {
		public String name;
		public File file;
	}

	/**
	 * Copies in sorted order, so when the count or size limits are reached, the files left out are
	 * the low-priority ones at the end.
	 */
	private void readLogFilesIntoZipStream(Collection<File> logFiles, ZipOutputStream zipStream, SizeTracker size) {
		/*
		 * Order the files by priority: current .log files first, then rotated .log.N files by their index, then any
		 * other files, and ffdc files last. Files of equal priority are ordered by name.
		 */
		SortedSet<NameAndFile> sortedLogFiles = new TreeSet<NameAndFile>(new LogFilePriorityComparator());

		for (File logFile : logFiles) {
			NameAndFile newFile = new NameAndFile();
			newFile.name = logFile.getName();
			newFile.file = logFile;
			sortedLogFiles.add(newFile);
		}

		for (NameAndFile entry : sortedLogFiles) {
			// The entry name is the file's path as found, which keeps same-named files from
			// different directories in separate entries.
			readFileIntoZipStream(entry.file, zipStream, entry.file.getPath(), size);
		}
	}

	/**
	 * Writes message to a temporary file, then copies it in under fileName. The null tracker
	 * exempts it from all limits, and the temp file is deleted even if copying fails.
	 */
	private void writeErrorMessageToZipStream(ZipOutputStream zipStream, String message, String fileName,
			SizeTracker size) throws IOException {
		File errorFile = createErrorFile(message);
		try {
			readFileIntoZipStream(errorFile, zipStream, fileName, null);
		} finally {
			errorFile.delete();
		}

		size.containsErrorFile = true;
	}

	private File createErrorFile(String errorMessage) throws IOException {
		File file = File.createTempFile("errorMessage", "txt"); //$NON-NLS-1$ //$NON-NLS-2$
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(errorMessage.getBytes("UTF-8")); //$NON-NLS-1$
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * Writes the limit notice once per archive; later calls do nothing.
	 */
	private void reportTooManyFilesError(ZipOutputStream zipStream, SizeTracker size) throws IOException {
		if (!size.fileCountErrorReported) {
			size.fileCountErrorReported = true;
			String pattern = "The log location has too many files.  Only {0} files can be included in the log.  To increse this limit, edit the value"
					+ " in the \"Advanced Properties\" page under the \"Maximum number of log files\" property.";
			String message = NLS.bind(pattern, getFileCountLimit());
			writeErrorMessageToZipStream(zipStream, message, "too-many-files-error.txt", size); //$NON-NLS-1$
		}
	}

	/**
	 * Copies one file into a new deflated entry stamped with the file's modification time. With a
	 * tracker, limits apply in order: file count, then overall bytes, then the per-file threshold.
	 * An IOException is logged as a warning, and the caller goes on with the next file.
	 */
	private void readFileIntoZipStream(File file, ZipOutputStream zipStream, String zipEntryName, SizeTracker size) {
		try {
			// Once numFiles reaches the limit, this file and every later one are left out.
			if ((size != null) && (size.numFiles >= getFileCountLimit())) {
				reportTooManyFilesError(zipStream, size);
				return;
			}

			long time = file.lastModified();
			ZipEntry entry = new ZipEntry(zipEntryName);
			entry.setTime(time);
			entry.setMethod(ZipEntry.DEFLATED);

			// If they are above the overall threshold, go ahead and drop
			// the file
			if ((size != null) && (size.bytes > getOverallThreshold())) {
				// The check runs before adding, so the file that pushes bytes past the limit is
				// still copied. Each later file becomes this notice, which counts toward numFiles
				// but not bytes.
				String message = "The overall length of the logs captured has exceeded the allowable size.  Please retrieve this file directly from the server machine.";

				entry.setSize(message.length());
				zipStream.putNextEntry(entry);
				zipStream.write(message.getBytes("UTF-8")); //$NON-NLS-1$
				zipStream.closeEntry();

				size.numFiles++;
				return;
			}

			long length = file.length();
			long actualLength = length;
			long startPosition = 0L;
			String fileTooLongMessage = ""; //$NON-NLS-1$
			long threshold = getThreshold();
			// Only the tail is kept. With length 1000 and threshold 400, startPosition is 600, so
			// bytes 600 to 999 are copied after the header.
			if (length > threshold) {
				String pattern = "This file is too long to include.  Its size is {0} bytes.  Please retrieve this file directly from the server machine."
						+ "  The last {1} bytes of the file are included below.\n";
				fileTooLongMessage = NLS.bind(pattern, length, threshold);

				actualLength = threshold;
				startPosition = length - threshold;
			}

			// The copied byte count plus the header length becomes both the entry size and the
			// amount added to the overall total.
			long thisFileSize = actualLength + fileTooLongMessage.length();
			entry.setSize(thisFileSize);
			zipStream.putNextEntry(entry);
			zipStream.write(fileTooLongMessage.getBytes("UTF-8")); //$NON-NLS-1$
			try {
				WritableByteChannel zipChannel = Channels.newChannel(zipStream);
				FileInputStream input = new FileInputStream(file);
				try {
					FileChannel inputChannel = input.getChannel();
					try {
						// transferTo may move fewer bytes than requested, so it repeats from the
						// current offset until the end of the file.
						long bytesCopied = startPosition;
						while (bytesCopied < length) {
							bytesCopied += inputChannel.transferTo(bytesCopied, length - bytesCopied, zipChannel);
						}
					} finally {
						inputChannel.close();
					}
				} finally {
					input.close();
				}
			} finally {
				zipStream.closeEntry();
			}
			if (size != null) {
				size.bytes += thisFileSize;
				size.numFiles++;
			}
		} catch (IOException e) {
			String pattern = Messages.getServerString(MSGID_ERROR_ADDING_LOG);
			String message = NLS.bind(pattern, file.getPath());
			getLog().warn(message, e);
		}
	}
}

package com.ibm.team.build.internal.parser;

import com.ibm.team.build.internal.common.helper.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This parser returns a <code>List</code> containing <code>ProjectData</code> objects 
 * that hold parsed compile log data.
 */
public class MSBuildSimpleCompileLogParser {

	/**
	 * Simple data class to hold the parsed information about each build project.
	 */
	public class ProjectData {

		private int fErrorCount;
		private int fWarningCount;
		/**
		 * Empty-string defaults keep the getters from returning null on a new instance.
		 */
		private String fErrors = ""; //$NON-NLS-1$
		private String fWarnings = ""; //$NON-NLS-1$
		private String fProjectName = ""; //$NON-NLS-1$
		private String fSolutionName = ""; //$NON-NLS-1$

		public int getErrorCount() {
			return fErrorCount;
		}

		private void setErrorCount(int errorCount) {
			fErrorCount = errorCount;
		}

		public int getWarningCount() {
			return fWarningCount;
		}

		private void setWarningCount(int warningCount) {
			fWarningCount = warningCount;
		}

		public String getErrors() {
			return fErrors;
		}

		private void setErrors(String errors) {
			fErrors = errors;
		}

		public String getWarnings() {
			return fWarnings;
		}

		private void setWarnings(String warnings) {
			fWarnings = warnings;
		}

		public String getProjectName() {
			return fProjectName;
		}

		private void setProjectName(String projectName) {
			fProjectName = projectName;
		}

		public String getSolutionName() {
			return fSolutionName;
		}

		private void setSolutionName(String solutionName) {
			fSolutionName = solutionName;
		}
	}

	/**
	 * Each collected line is followed by the platform line separator, so the text varies by host.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final String PROJECT_START = "--- Project Start ---"; //$NON-NLS-1$
	private static final String PROJECT_END = "--- Project End ---"; //$NON-NLS-1$
	private static final String ERRORS_START = "--- Errors Start ---"; //$NON-NLS-1$
	private static final String ERRORS_END = "--- Errors End ---"; //$NON-NLS-1$
	private static final String WARNINGS_START = "--- Warnings Start ---"; //$NON-NLS-1$
	private static final String WARNINGS_END = "--- Warnings End ---"; //$NON-NLS-1$
	private static final String SOLUTION_NAME = "SolutionName:"; //$NON-NLS-1$
	private static final String PROJECT_NAME = "ProjectName:"; //$NON-NLS-1$

	private String fLogDirectory;
	private List<ProjectData> fProjectsData;

	/**
	 * This parser requires the path to the directory where the log files are found.
	 * 
	 * @param logDirectory Path to the directory where the log files are found.
	 */
	public MSBuildSimpleCompileLogParser(String logDirectory) {
		fLogDirectory = logDirectory;
		fProjectsData = new ArrayList<ProjectData>();
	}

	/**
	 * @return List of <code>ProjectData</code> objects containing the parsed information about each build 
	 * project.
	 */
	public List<ProjectData> getProjectsData() {
		return fProjectsData;
	}

	/**
	 * Parse the output files for the build error information.
	 * @throws IOException
	 */
	public void parse() throws IOException {
		String[] logFiles = getLogFiles(fLogDirectory);

		// A missing directory, a path that is not a directory, or no matching files adds nothing
		// and throws nothing.
		if (logFiles == null || logFiles.length < 1)
			return;

		/*
		 * The format of the output we're looking for (to parse the errors and warnings):
		 * --- Project Start ---
		 * SolutionName: <The name of the solution>
		 * ProjectName: <The name of the project>
		 * --- Errors Start ---
		 * <The errors output of the build for this project>
		 * --- Errors End ---
		 * --- Warnings Start ---
		 * <The warnings output of the build for this project>
		 * --- Warnings End ---
		 * --- Project End ---
		 */

		for (int index = 0; index < logFiles.length; index++) {
			// Each file is read as at most one project block. File order follows File.list, which
			// gives no fixed order.
			String contents = FileHelper.fileToString(new File(fLogDirectory, logFiles[index]));
			parseErrorsAndWarnings(contents);
		}
	}

	/**
	 * Parses the errors and warnings build data and stores it in the <code>ProjectData</code> objects added to 
	 * the <code>fProjectsData</code> list.
	 * 
	 * @param contents The contents of the build log that are being parsed.
	 * @throws IOException
	 */
	protected void parseErrorsAndWarnings(String contents) throws IOException {
		BufferedReader reader = null;
		String projectName = null;
		String solutionName = null;
		StringBuilder errors = new StringBuilder();
		StringBuilder warnings = new StringBuilder();
		int errorCount = 0;
		int warningCount = 0;

		try {
			reader = new BufferedReader(new StringReader(contents));

			// First line is the --- Project Start --- line
			String line = reader.readLine();
			// The file must begin with exactly this line. Otherwise it is skipped without error.
			if (!PROJECT_START.equals(line))
				return;

			// Get the solution name
			line = reader.readLine();
			if (line == null || !line.startsWith(SOLUTION_NAME))
				return;
			// Text after the colon is kept as is, so "SolutionName: Foo" gives " Foo" with its
			// leading space.
			solutionName = line.substring(SOLUTION_NAME.length());

			// Get the project name
			line = reader.readLine();
			if (line == null || !line.startsWith(PROJECT_NAME))
				return;
			projectName = line.substring(PROJECT_NAME.length());
			line = reader.readLine();

			// The loop stops at the project end or at end of file, so a block with no end marker
			// is still recorded.
			while (line != null && !line.equals(PROJECT_END)) {
				if (line.equals(ERRORS_START)) {
					line = reader.readLine();

					while (line != null && !line.equals(ERRORS_END)) {
						// Counts lines, not distinct diagnostics, so a multi-line error or a blank
						// line each add one.
						errorCount++;
						errors.append(line);
						errors.append(NEW_LINE);
						line = reader.readLine();
					}

				}
				else if (line.equals(WARNINGS_START)) {
					line = reader.readLine();

					while (line != null && !line.equals(WARNINGS_END)) {
						warningCount++;
						warnings.append(line);
						warnings.append(NEW_LINE);
						line = reader.readLine();
					}
				}

				// Moves past the section end marker or any line outside a section. At end of file
				// this keeps returning null, which ends the loop.
				line = reader.readLine();
			}

			ProjectData prjData = new ProjectData();
			prjData.setProjectName(projectName);
			prjData.setSolutionName(solutionName);
			prjData.setErrorCount(errorCount);
			prjData.setErrors(errors.toString());
			prjData.setWarningCount(warningCount);
			prjData.setWarnings(warnings.toString());

			// Results accumulate in the shared list, so calling parse() again adds the same
			// projects again.
			fProjectsData.add(prjData);
		}
		finally {
			// A failure while closing is swallowed so it cannot hide an exception from the parse.
			try {
				if (reader != null) {
					reader.close();
				}
			}
			catch (IOException e) {
			}
		}

	}

	private String[] getLogFiles(String logDirectory) {
		if (logDirectory != null) {
			File lDir = new File(logDirectory);

			if (lDir.exists() && lDir.isDirectory()) {
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// The suffix match is case-sensitive.
						return name.endsWith(".jbemslog"); //$NON-NLS-1$
					}
				};

				// File.list returns null on an I/O error, which parse treats as no files.
				return lDir.list(filter);
			}
		}
		return null;
	}

}

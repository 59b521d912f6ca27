package com.ibm.team.build.sample.money.internal.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the log for simple log format. 
 *
 */
public class MSBuildSimpleCompileLogParser {

	/**
	 * Holds the result for one log. The setters are private, so only the parser fills it, and
	 * unset fields stay at 0 or "".
	 */
	public class ProjectData {
		private int fErrorCount;
		private int fWarningCount;
		private String fErrors = "";
		private String fWarnings = "";
		private String fProjectName = "";
		private String fSolutionName = "";

		public int getErrorCount() {
			return fErrorCount;
		}

		private void setErrorCount(int errorCount) {
			this.fErrorCount = errorCount;
		}

		public int getWarningCount() {
			return fWarningCount;
		}

		private void setWarningCount(int warningCount) {
			this.fWarningCount = warningCount;
		}

		public String getErrors() {
			return fErrors;
		}

		private void setErrors(String errors) {
			this.fErrors = errors;
		}

		public String getWarnings() {
			return fWarnings;
		}

		private void setWarnings(String warnings) {
			this.fWarnings = warnings;
		}

		public String getProjectName() {
			return fProjectName;
		}

		private void setProjectName(String projectName) {
			this.fProjectName = projectName;
		}

		public String getSolutionName() {
			return fSolutionName;
		}

		private void setSolutionName(String solutionName) {
			this.fSolutionName = solutionName;
		}

	}
	/**
	 * Every collected error or warning line ends with the platform line separator, whatever line
	 * ending the log used.
	 */
	private final static String NEW_LINE = System.getProperty("line.separator");  //$NON-NLS-1$

	private final static String PROJECT_START = "--- Project Start ---"; //$NON-NLS-1$
	private final static String PROJECT_END = "--- Project End ---"; //$NON-NLS-1$
	private final static String ERRORS_START = "--- Errors Start ---"; //$NON-NLS-1$
	private final static String ERRORS_END = "--- Errors End ---"; //$NON-NLS-1$
	private final static String WARNINGS_START = "--- Warnings Start ---"; //$NON-NLS-1$
	private final static String WARNINGS_END = "--- Warnings End ---"; //$NON-NLS-1$
	private final static String SOLUTION_NAME = "SolutionName:"; //$NON-NLS-1$
	private final static String PROJECT_NAME = "ProjectName:"; //$NON-NLS-1$

	/**
	 * List of logs that will be parsed
	 */
	private List<String> fLogFiles;

	/**
	 * Data parsed from a compile log
	 */
	private List<ProjectData> fProjectsData;

	/**
	 * @param fileCompileResults Names of the log resources to parse
	 */
	public MSBuildSimpleCompileLogParser(List<String> fileCompileResults) {
		
		fLogFiles = fileCompileResults;
		fProjectsData = new ArrayList<ProjectData>();
	}
	
	/**
	 * Returns the data in this compile log
	 * @return Data in this compile log
	 */
	public List<ProjectData> getProjectsData() {
		return fProjectsData;
	}
	
	/**
	 * Each log adds at most one ProjectData. The list is never cleared, so parsing again appends
	 * duplicates.
	 */
	public void parse() throws IOException {
		for (String logFile : fLogFiles) {
			parseErrorsAndWarnings(toString(logFile));
		}
	}
	
	/**
	 * Returns a String containing all of the contents of the named log resource. 
	 * @param logFile Name of the log resource under /data/
	 * @return The String version of the log
	 * @throws IOException
	 */
	private String toString(String logFile) throws IOException{
		// Read in the resource as a stream
		String relativeFile = "/data/"+logFile;
		// Log names are resolved under /data/ through the class loader. The content is decoded as
		// UTF-8 in chunks of 1000 chars.
		InputStream stream = MSBuildSimpleCompileLogParser.class.getClassLoader().getResourceAsStream(relativeFile);

		InputStreamReader reader= new InputStreamReader(stream, "UTF-8");
      
      int len= 0;
      char[] buf= new char[1000];
      StringBuilder content= new StringBuilder();
      while ((len= reader.read(buf)) != -1) {
          content.append(buf, 0, len);
      }
      return content.toString();
	}

	/**
	 * The first three lines must be PROJECT_START, then SolutionName:, then ProjectName:. If any
	 * of them is off, the log is skipped and no ProjectData is added.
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
			String line = reader.readLine();
			// Check for the start of the project section
			if (!PROJECT_START.equals(line)) {
				return;
			}

			// Extract the solution name from the solution line
			line = reader.readLine();
			if (line == null || !line.startsWith(SOLUTION_NAME)) {
				return;
			}
			// Only the prefix is cut and nothing is trimmed, so "SolutionName: Money" gives "
			// Money".
			solutionName = line.substring(SOLUTION_NAME.length());
			// Extract the project name from the project line
			line = reader.readLine();
			if (line == null || !line.startsWith(PROJECT_NAME)) {
				return;
			}

			projectName = line.substring(PROJECT_NAME.length());

			line = reader.readLine();
			// Lines outside error and warning sections are ignored. If PROJECT_END is missing, the
			// loop stops at end of input and the project is still recorded.
			while (line != null
					&& !line.equals(PROJECT_END)) {

				if (line.equals(ERRORS_START)) {
					// Check until the end of the section
					line = reader.readLine();
					while (line != null
							&& !line.equals(ERRORS_END)) {
						// Every line in a section counts once, blank ones included. Repeated
						// sections add to the same totals.
						errorCount++;
						errors.append(line);
						errors.append(NEW_LINE);
						line = reader.readLine();
					}
				} else if (line.equals(WARNINGS_START)) {
					// Check until the end of the section
					line = reader.readLine();
					while (line != null
							&& !line.equals(WARNINGS_END)) {
						warningCount++;
						warnings.append(line);
						warnings.append(NEW_LINE);
						line = reader.readLine();
					}
				}

				line = reader.readLine();
			}

			ProjectData prjData = new ProjectData();
			prjData.setProjectName(projectName);
			prjData.setSolutionName(solutionName);
			prjData.setErrorCount(errorCount);
			prjData.setErrors(errors.toString());
			prjData.setWarningCount(warningCount);
			prjData.setWarnings(warnings.toString());
			fProjectsData.add(prjData);

		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
			}
		}
	}
}

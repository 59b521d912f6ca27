/*
 * Base for parsers that read build logs from a directory and turn them into per-project error and
 * warning summaries. Subclasses fill the shared fProjectsData list in parse, and callers read it
 * back through getProjectsData afterwards. getLogFiles gives subclasses the names of the candidate
 * log files.
 */
package com.ibm.team.build.internal.parser;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for parsing logs for errors and warnings.
 */
public abstract class AbstractMSBuildCompileLogParser {

	/**
	 * Holds one project's results; the setters are package-private so only parsers in this package
	 * fill it, and the string fields start empty rather than null.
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
		void setErrorCount(int errorCount) {
			fErrorCount = errorCount;
		}
		public int getWarningCount() {
			return fWarningCount;
		}
		void setWarningCount(int warningCount) {
			fWarningCount = warningCount;
		}
		public String getErrors() {
			return fErrors;
		}
		void setErrors(String errors) {
			fErrors = errors;
		}
		public String getWarnings() {
			return fWarnings;
		}
		void setWarnings(String warnings) {
			fWarnings = warnings;
		}
		public String getProjectName() {
			return fProjectName;
		}
		void setProjectName(String projectName) {
			fProjectName = projectName;
		}
		public String getSolutionName() {
			return fSolutionName;
		}
		void setSolutionName(String solutionName) {
			fSolutionName = solutionName;
		}
	}

	// The directory where the logs are written.
	protected String fLogDirectory;
	
	/**
	 * getProjectsData hands out this live list, and nothing here clears it, so repeated parses add
	 * further entries.
	 */
	protected List<ProjectData> fProjectsData;
	
	public AbstractMSBuildCompileLogParser(String logDirectory) {
		fLogDirectory = logDirectory;
		fProjectsData = new ArrayList<ProjectData>();
	}
	
	public List<ProjectData> getProjectsData() {
		return fProjectsData;
	}
	
	/**
	 * Update the compile records with any available errors/warnings.
	 * 
	 * @throws IOException
	 */
	public abstract void parse() throws IOException;
	
	/**
	 * Returns bare names ending in .jbemslog, to be resolved against fLogDirectory; null when no
	 * directory is set or it is missing or not a directory.
	 */
	protected String[] getLogFiles() {
		if (fLogDirectory != null) {
			File lDir = new File(fLogDirectory);
			if (lDir.exists() && lDir.isDirectory()) {
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".jbemslog"); //$NON-NLS-1$
					}
				};
				return lDir.list(filter);
			} 
		}
		return null;
	}
}

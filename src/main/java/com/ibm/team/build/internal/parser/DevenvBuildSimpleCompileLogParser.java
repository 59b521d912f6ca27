/*
 * Parses a devenv build log whose lines carry an "N>" project-number prefix, collecting each
 * project's distinct errors and warnings. parse goes ahead only when the log directory holds
 * exactly one .jbemslog file. parseErrorsAndWarnings reads it line by line until the "==========
 * Build:" summary, registers a project from its "------ Build" or "------ Rebuild" header, and
 * files later lines under that project number. It then turns each collected project into a
 * ProjectData whose solution name is the build file.
 */
package com.ibm.team.build.internal.parser;

import com.ibm.team.build.internal.common.helper.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Parse a devenv build log for the errors and warnings of each project.
 *
 */
public class DevenvBuildSimpleCompileLogParser extends AbstractMSBuildCompileLogParser {
	private String buildFile;
	private static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final String projectNumberContentSeperator = ">"; //$NON-NLS-1$
	private static final String contentSeparator = ": "; //$NON-NLS-1$
	private static final String commaString = ","; //$NON-NLS-1$
	private static final String lineEndIndicator = "."; //$NON-NLS-1$
	private static final String buildEndedIndicator = "========== Build:"; //$NON-NLS-1$
	private static final String projectBuildStartIndicator = "------ Build"; //$NON-NLS-1$
	private static final String projectReBuildStartIndicator = "------ Rebuild"; //$NON-NLS-1$
	private static final String PROJECT_STRING = "Project"; //$NON-NLS-1$
	private static final String ERROR_STRING = "error"; //$NON-NLS-1$
	private static final String WARNING_STRING = "warning"; //$NON-NLS-1$
	// Map<projectNumber, compile info of that project>
	private HashMap<Integer, DevenvCompileInfo> projectNumberMessagesMap;
	
	/**
	 * LinkedHashSets mean a repeated message is stored and counted once, and output keeps
	 * first-seen order.
	 */
	private class DevenvCompileInfo
	{
		private String projectName;
		private LinkedHashSet<String> errorSet;
		private LinkedHashSet<String> warningSet;
		private int errorCount;
		private int warningCount;
		
		public DevenvCompileInfo(String projectName)
		{
			this.projectName = projectName;
			this.errorSet = new LinkedHashSet<String>();
			this.warningSet = new LinkedHashSet<String>();
			this.warningCount = 0;
			this.errorCount = 0;
		}
		
		public void appendError(String error)
		{
			if (!this.errorSet.contains(error))
			{
				this.errorSet.add(error);
				this.errorCount++;
			}
		}
		
		public void appendWarning(String warning)
		{
			if (!this.warningSet.contains(warning))
			{
				this.warningSet.add(warning);
				this.warningCount++;
			}
		}
		
		public int getErrorCount()
		{
			return errorCount;
		}
		
		public int getWarningCount()
		{
			return warningCount;
		}
		
		public String getProjectName()
		{
			return projectName;
		}
		
		/**
		 * A line separator follows every message, so a non-empty result ends with one and no
		 * messages give "".
		 */
		public String getErrors()
		{
			StringBuilder errors = new StringBuilder();
			Iterator<String> iter = this.errorSet.iterator();
			while (iter.hasNext())
			{
				errors.append(iter.next());
				errors.append(NEW_LINE);
			}
			return errors.toString();
		}
		
		public String getWarnings()
		{
			StringBuilder warnings = new StringBuilder();
			Iterator<String> iter = this.warningSet.iterator();
			while (iter.hasNext())
			{
				warnings.append(iter.next());
				warnings.append(NEW_LINE);
			}
			return warnings.toString();
		}
	}
	
	public DevenvBuildSimpleCompileLogParser(String logDirectory, String buildFile) {
		super(logDirectory);
		this.buildFile = buildFile;
		projectNumberMessagesMap = new HashMap<Integer, DevenvCompileInfo>();
	}

	public void parse() throws IOException {
		String[] logFiles = getLogFiles();
		// With no log file or more than one, nothing is parsed and no ProjectData is added.
		if (logFiles == null || logFiles.length != 1) {
			return;
		}
		
		for (int index = 0; index < logFiles.length; index++) {
			String contents = FileHelper.fileToString(new File(fLogDirectory, logFiles[index]));
			parseErrorsAndWarnings(contents);
		}
	}
	
	protected void parseErrorsAndWarnings(String contents) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new StringReader(contents));
			String info;
			info = reader.readLine();
			while (info != null) {
				if (info.startsWith(buildEndedIndicator)) {
					break;
				}
				
				// get the project number
				String[] projectNumberInfoSplit = info.split(projectNumberContentSeperator, -1);
				// A line without ">" yields a single piece and is skipped.
				if (projectNumberInfoSplit != null && projectNumberInfoSplit.length >= 2)
				{
					// get project number
					Integer projectNumber;
					try {
						projectNumber = Integer.valueOf(projectNumberInfoSplit[0]);
					} catch (NumberFormatException e) {
						// For a prefix that is not a plain number, the text after the last "." is
						// used, e.g. "foo.3" gives 3. Without a "." the whole parse stops and no
						// projects are reported.
						int index = projectNumberInfoSplit[0].lastIndexOf(lineEndIndicator);
						if (index < 0)
							return;
						projectNumber = Integer.valueOf(projectNumberInfoSplit[0].substring(index + 1));
					}
					
					// e.g. "------ Build started: Project: Foo, Configuration: Debug ------"
					// splits into "------ Build started", "Project", "Foo, Configuration", "Debug
					// ------".
					String[] infoContent = projectNumberInfoSplit[1].split(contentSeparator, -1);
					
					if (infoContent == null) {
						info = reader.readLine();
						continue;
					}
					
					// The first line seen for a project number must be its header; any other first
					// line ends parsing with no results.
					if (!projectNumberMessagesMap.containsKey(projectNumber)) {
						// Should be in the format: <project number>>------ Build: Project: <project name>, ...
						if (infoContent.length < 3) {
							// malformed
							return;
						}

						if (!infoContent[0].startsWith(projectBuildStartIndicator) && !infoContent[0].startsWith(projectReBuildStartIndicator)) {
							// malformed
							return;
						}
						
						if (!infoContent[1].equals(PROJECT_STRING)) {
							// malformed
							return;
						}

						// e.g. "Foo, Configuration" gives the project name "Foo".
						String[] projectConfiguration = infoContent[2].split(commaString, 2);
						projectNumberMessagesMap.put(projectNumber, new DevenvCompileInfo(projectConfiguration[0]));
					} else {
						if (infoContent != null && infoContent.length >= 3) {
							DevenvCompileInfo info2 = projectNumberMessagesMap.get(projectNumber);
							String pathToDisplay = getPathToDisplay(infoContent[0], info2.projectName);
							// Only the third piece is kept as message text, so anything after a
							// further ": " is dropped; lines of a known project that are neither
							// errors nor warnings are ignored.
							if (infoContent[1].startsWith(ERROR_STRING)) {
								info2.appendError(pathToDisplay + contentSeparator + infoContent[2]);
							} else if (infoContent[1].startsWith(WARNING_STRING)) {
								info2.appendWarning(pathToDisplay + contentSeparator + infoContent[2]);
							}
						}
					}
				}
				info = reader.readLine();
			}
			
			// Reached only if the loop ended normally; HashMap iteration does not follow the log's
			// project order.
			for(Map.Entry<Integer, DevenvCompileInfo> entry : projectNumberMessagesMap.entrySet()) {
				DevenvCompileInfo info2 = entry.getValue();
				ProjectData prjData = new ProjectData();
				prjData.setProjectName(info2.getProjectName());
				prjData.setSolutionName(buildFile);
				prjData.setErrorCount(info2.getErrorCount());
				prjData.setErrors(info2.getErrors());
				prjData.setWarningCount(info2.getWarningCount());
				prjData.setWarnings(info2.getWarnings());
				fProjectsData.add(prjData);
			}
			
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}
	
	/**
	 * Cuts the path up to and including the first occurrence of the project name, e.g.
	 * "c:\src\Foo\a.cpp(10)" with "Foo" becomes "\a.cpp(10)"; the path is kept whole when the name
	 * is absent.
	 */
	private String getPathToDisplay(String path, String projectName)
	{
		int index = path.indexOf(projectName);
		if (index >= 0)
			return path.substring(index + projectName.length());
		
		return path;
	}
}

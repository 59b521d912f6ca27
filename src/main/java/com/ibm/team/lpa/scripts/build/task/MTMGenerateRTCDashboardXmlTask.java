package com.ibm.team.lpa.scripts.build.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.SortedSet;

/**
 * Generate Xml task for the RTC project dashboard template
 * 
 */
public class MTMGenerateRTCDashboardXmlTask extends AbstractGenerateXmlTask {


	/**
	 * @param file
	 * @param apps 
	 */
	public MTMGenerateRTCDashboardXmlTask(String file, Collection<String> apps) {
		super(file, apps);
	}

	/**
	 * Turn set of applications into this format for generated templates:
	 * three applications give an empty string, four applications give .2012
	 * 
	 * @param applications
	 * @return The apps String for this set of applications
	 */
	@Override
	protected String getAppsString(SortedSet<String> applications) {
		// Only the set's size is checked. Three apps give an empty suffix, so "template.raw.xml"
		// writes "template.xml", and four give ".2012". Any other size throws when the output name
		// is built, ending the run.
		if (3 == applications.size()){
			return ""; //$NON-NLS-1$
		} else if (4 == applications.size()){
			return ".2012"; //$NON-NLS-1$
		}
		throw new RuntimeException("Unsupported applications for MTMGenerateRTCDashboardXmlTask"); //$NON-NLS-1$
	}
	
	/**
	 * References must still resolve, but no properties file is written for this template.
	 */
	@Override
	protected void writeProperties(String file, Properties p) throws FileNotFoundException {
		//no-op
		
	}



	@Override
	protected void parsePropertiesFile() {
		// Reads only "mtm.rtc.project.dashboard.properties" in the raw file's directory, with no
		// per-app file. A missing file is only reported.
		fProperties = new Properties();
		
		String absolutePath = fFile.getAbsolutePath();
		int index = absolutePath.lastIndexOf(File.separator); 
		if (index > 0){
			absolutePath = absolutePath.substring(0, index);
		}
		absolutePath = absolutePath + File.separator + "mtm.rtc.project.dashboard"; //$NON-NLS-1$

		String file = absolutePath + PROPERTIES_FILE_EXTENSION;
		
		try {
			fProperties.load(new FileInputStream(new File(absolutePath + PROPERTIES_FILE_EXTENSION)));
		} catch (Exception e) {
			System.err.printf("Error: Failed to parse: %s due to: %s%n", //$NON-NLS-1$
					file, 
					e.getMessage());
		}
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {

		String rawFile = "template.raw.xml"; //$NON-NLS-1$
		if (args.length > 0){
			rawFile = args[0];
		}
		
		new MTMGenerateRTCDashboardXmlTask(rawFile, Arrays.asList(new String[]{CCM, QM, RM})).run();
		new MTMGenerateRTCDashboardXmlTask(rawFile, Arrays.asList(new String[]{CCM, QM, RM, AM})).run();

	}

}

package com.ibm.team.lpa.scripts.build.task;

import java.util.Arrays;
import java.util.Collection;
import java.util.SortedSet;

/**
 * Generate Xml task for templates
 * 
 */
public class MTMGenerateXmlTask extends AbstractGenerateXmlTask {
	
	/**
	 * Only the array's length is used: four names count as all apps.
	 */
	private static final String[] ALL_APPS = {RM, QM, CCM, AM};

	/**
	 * @param file
	 * @param apps 
	 */
	public MTMGenerateXmlTask(String file, Collection<String> apps) {
		super(file, apps);
	}


	/**
	 * appendices applications string appropriately
	 * 
	 * e.g. .am.ccm.qm.rm becomes .2012
	 * e.g. .ccm.qm.rm becomes an empty string
	 * e.g. .qm.rm stays .qm.rm
	 * 
	 * @param applications
	 * @return The apps String for this set of applications
	 */
	@Override
	protected String getAppsString(SortedSet<String> applications) {
		// there are only 2 special cases here: all applications; or all applications except am
		String apps = ""; //$NON-NLS-1$
		// Size alone picks the special cases. Any four apps give ".2012", and three without am
		// give "", so {ccm, qm, rm} writes "template.xml". Other sets use dotted names, e.g. {am,
		// qm, rm} gives ".am.qm.rm".
		if (applications.size() == ALL_APPS.length){
			apps += "." + "2012"; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (applications.size() != ALL_APPS.length - 1 || contains(applications, AM)){
			apps = super.getAppsString(applications);
		}

		return apps;
	}


	/**
	 * @param args
	 */
	public static void main(String[] args) {

		String rawFile = "template.raw.xml"; //$NON-NLS-1$
		if (args.length > 0){
			rawFile = args[0];
		}
		
		// One run per non-empty subset of the four apps, 15 in all. Each run rereads the raw file.
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{RM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{RM,CCM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{RM, QM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{RM, CCM, QM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{QM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{CCM, QM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{CCM})).run();
		
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{RM, AM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{RM,CCM, AM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{RM, QM, AM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{RM, CCM, QM, AM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{QM, AM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{CCM, QM, AM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{CCM, AM})).run();
		new MTMGenerateXmlTask(rawFile, Arrays.asList(new String[]{AM})).run();


	}

}

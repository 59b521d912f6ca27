package com.ibm.team.lpa.scripts.build.task;

import java.util.Arrays;
import java.util.Collection;
import java.util.SortedSet;

/**
 * Generate Xml task for sample scenario templates
 * 
 */
public class GCTestSampleGenerateXmlTask extends AbstractGenerateXmlTask {
	
	static final String CM = "cm"; //$NON-NLS-1$

	/**
	 * @param file
	 * @param apps 
	 */
	public GCTestSampleGenerateXmlTask(String file, Collection<String> apps) {
		super(file, apps);
	}

	/**
	 * Turn set of applications into this format for generated templates:
	 * e.g. .cm_gc etc
	 * 
	 * @param applications
	 * @return The apps String
	 */
	@Override
	protected String getAppsString(SortedSet<String> applications) {
		// A dot, then the sorted apps joined by "_": {cm, gc} gives ".cm_gc", and an empty set
		// gives ".".
		String apps = "."; //$NON-NLS-1$
		for (String app : applications){
			apps +=app;
			if (applications.last() != app){
				apps += "_"; //$NON-NLS-1$
			}
		}
		return apps;
	}
	
	@Override
	protected String getBaseFileName() {
		String absolutePath = fFile.getAbsolutePath();
		// "x.sample_scenario.xml" with {gc} writes "x.template.gc.xml". The ending needs the
		// leading dot, so a bare "sample_scenario.xml" is not stripped.
		if (absolutePath.endsWith(".sample_scenario.xml")){ //$NON-NLS-1$
			absolutePath = absolutePath.substring(0, absolutePath.length() - ".sample_scenario.xml".length()); //$NON-NLS-1$
			absolutePath += ".template"; //$NON-NLS-1$
		}
		return absolutePath + getAppsString(fApps);
	}


	/**
	 * @param args
	 */
	public static void main(String[] args) {

		String rawFile = "sample_scenario.xml"; //$NON-NLS-1$
		if (args.length > 0){
			rawFile = args[0];
		}
		
		new GCTestSampleGenerateXmlTask(rawFile, Arrays.asList(new String[]{GC})).run();
		new GCTestSampleGenerateXmlTask(rawFile, Arrays.asList(new String[]{CM, GC})).run();

	}

}

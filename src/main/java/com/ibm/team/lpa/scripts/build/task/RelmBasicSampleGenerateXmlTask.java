/*
 * Generates sample scenario templates for several app sets, each including pd, and names every
 * output with an underscore-joined app suffix. For each set, the base class's run() parses the raw
 * XML, drops sections whose template directives don't match the set, loads the properties, and
 * writes the XML and its properties file under getBaseFileName().
 */
package com.ibm.team.lpa.scripts.build.task;

import java.util.Arrays;
import java.util.Collection;
import java.util.SortedSet;

/**
 * Generate Xml task for sample scenario templates
 * 
 */
public class RelmBasicSampleGenerateXmlTask extends AbstractGenerateXmlTask {
	
	static final String PD = "pd"; //$NON-NLS-1$
	static final String CM = "cm"; //$NON-NLS-1$

	/**
	 * @param file
	 * @param apps 
	 */
	public RelmBasicSampleGenerateXmlTask(String file, Collection<String> apps) {
		super(file, apps);
	}

	/**
	 * Turn set of applications into this format for generated templates:
	 * e.g. .cm_pd etc
	 * 
	 * @param applications
	 * @return The apps String
	 */
	@Override
	protected String getAppsString(SortedSet<String> applications) {
		// The base class stores apps in a TreeSet, so names arrive sorted: {pd, cm} yields
		// ".cm_pd", and an empty set yields just ".".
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
		if (absolutePath.endsWith(".sample_scenario.xml")){ //$NON-NLS-1$
			// For example, /dir/a.sample_scenario.xml becomes /dir/a.template.cm_pd, and the
			// writer then appends .xml or .properties to it.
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
		
		// Each run rereads the same raw file on its own, so the eight outputs differ only by app
		// set.
		new RelmBasicSampleGenerateXmlTask(rawFile, Arrays.asList(new String[]{PD})).run();
		new RelmBasicSampleGenerateXmlTask(rawFile, Arrays.asList(new String[]{CM,PD})).run();
		new RelmBasicSampleGenerateXmlTask(rawFile, Arrays.asList(new String[]{PD, QM})).run();
		new RelmBasicSampleGenerateXmlTask(rawFile, Arrays.asList(new String[]{PD, RM})).run();
		new RelmBasicSampleGenerateXmlTask(rawFile, Arrays.asList(new String[]{CM, PD, RM})).run();
		new RelmBasicSampleGenerateXmlTask(rawFile, Arrays.asList(new String[]{CM, PD, QM})).run();
		new RelmBasicSampleGenerateXmlTask(rawFile, Arrays.asList(new String[]{PD, QM, RM})).run();
		new RelmBasicSampleGenerateXmlTask(rawFile, Arrays.asList(new String[]{CM, PD, QM, RM})).run();

	}

}

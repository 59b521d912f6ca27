/*
 * Ant task that passes its five attributes unchanged to a ManifestPropertyMerger, whose
 * constructor merges the input properties file into the input manifest and writes the output file
 * in the given code page. Ant calls the setters from the task's XML attributes before execute, and
 * none of the values is checked here, so an attribute left unset reaches the merger as null.
 */
package com.ibm.team.enterprise.packaging.taskdefs;

import com.ibm.team.enterprise.packaging.toolkit.manifest.ManifestPropertyMerger;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class MergeManifestPropertiesTask  extends Task {

	private String inputFileName;
	private String inputPropertiesFileName;
	private String outputFileName;
	private String outputCodepage;
	private String attributesToProperties;
	
	public String getOutputCodepage() {
		return outputCodepage;
	}

	public void setOutputCodepage(String outputCodepage) {
		this.outputCodepage = outputCodepage;
	}


	public String getAttributesToProperties() {
		return attributesToProperties;
	}

	public void setAttributesToProperties(String attributesToProperties) {
		this.attributesToProperties = attributesToProperties;
	}


	public String getInputPropertiesFileName() {
		return inputPropertiesFileName;
	}

	public void setInputPropertiesFileName(String propertiesFileName) {
		this.inputPropertiesFileName = propertiesFileName;
	}



	/**
	 * @return Returns the input file name.
	 */
	public String getInputFileName() {
		return inputFileName;
	}

	/**
	 * @param fileName
	 *            The input file name to set.
	 */
	public void setInputFileName(String fileName) {
		this.inputFileName = fileName;
	}

	/**
	 * @return Returns the output file name.
	 */
	public String getOutputFileName() {
		return outputFileName;
	}

	/**
	 * @param fileName
	 *            The output file name to set.
	 */
	public void setOutputFileName(String fileName) {
		this.outputFileName = fileName;
	}

	public void execute() throws BuildException {
		// All the work happens inside the constructor and the object is not kept;
		// ConvertShipListToUcdTask calls the same constructor with an empty string for
		// attributesToProperties.
		new ManifestPropertyMerger(this.getProject(), inputFileName, inputPropertiesFileName, outputFileName,
				outputCodepage, attributesToProperties);
	}  

}

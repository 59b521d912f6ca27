package com.ibm.team.build.internal.toolkit.unit;

/**
 * Holds the file extension used to find test result log files.
 */
public class LogFileExtension {

	/**
	 * The default extension matched when a directory of logs is published.
	 */
	static public String XML_EXTENSION = ".xml"; //$NON-NLS-1$
	static public String TRX_EXTENSION = ".trx";   //$NON-NLS-1$

	private String fFileExtension;      // Extension for test result XML file.
	/**
	 * Create an LogFileExtension object with default extension value.
	 */
	public LogFileExtension(){
		fFileExtension = XML_EXTENSION;
	}
	
	/**
	 * Create an LogFileExtension object with the user specified extension value.
	 * @param fileExtension The file extension.
	 */
	public LogFileExtension(String fileExtension){
		// The value is stored exactly as given.
		this.fFileExtension = fileExtension;
	}
	
	/**
	 * Gets file extension value.
	 * @return The extension
	 */
	public String getFileExtension() {
		return fFileExtension;
	}
	/**
	 * Sets the file extension.
	 * @param fileExtension The file extension to set
	 */
	public void setFileExtension(String fileExtension) {
		this.fFileExtension = fileExtension;
	}
}

package com.ibm.team.build.ant.task;

import java.io.File;
import java.util.List;

/**
 * Abstract superclass of all tasks that publish files to a build result
 */
public abstract class AbstractFilePublisherTask extends AbstractPublisherTask {

	public static final String FILE_PATH = "filePath"; //$NON-NLS-1$

	private File fFilePath = null;

	protected File getFile() {
		return fFilePath;
	}

	public void setFilePath(File filePath) {
		fFilePath = filePath;
	}

	/**
	 * Adds filePath after the build result UUID and component name that the superclass collects.
	 */
	protected void collectAntAttributes(List antAttributes) {
		super.collectAntAttributes(antAttributes);
		antAttributes.add(new FileAntAttribute(FILE_PATH, fFilePath, true, true));
	}
}

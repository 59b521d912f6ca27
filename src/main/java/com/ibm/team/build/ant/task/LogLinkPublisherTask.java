package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.publishing.LinkPublisher;
import com.ibm.team.build.internal.publishing.LogLinkPublisher;

import java.io.File;
import java.util.List;

/**
 * Ant task for publishing a link to a build log.
 *
 */
public final class LogLinkPublisherTask extends LinkPublisherTask {

	/**
	 * The <CODE>LOCAL_FILE_PATH</CODE> constant defines the name used to register the 
	 * attribute {@link #getLocalFilePath() localFilePath}.
	 */
	public static final String LOCAL_FILE_PATH = "localFilePath"; //$NON-NLS-1$
	
	private File fLocalFile = null;
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.LinkPublisherTask#collectAntAttributes(java.util.List)
	 */
	@SuppressWarnings("unchecked")
	protected void collectAntAttributes(List antAttributes) {
		super.collectAntAttributes(antAttributes);
		
		// The local path is registered only when set, so it stays optional.
		if (fLocalFile != null) {
			antAttributes.add(new FileAntAttribute(LOCAL_FILE_PATH, fLocalFile, false, true));
		}
	}

	/**
	 * Return the log publisher. 
	 */
	protected LinkPublisher getLinkPublisher() {
		LogLinkPublisher publisher = new LogLinkPublisher(getUrl(), getLabel());
		// The size comes from File.length(), which gives 0 for a missing file.
		if (fLocalFile != null)
			publisher.setLinkSize(fLocalFile.length());
		return publisher;
	}

	public File getLocalFilePath() {
		return fLocalFile;
	}

	public void setLocalFilePath(File localFile) {
		this.fLocalFile = localFile;
	}
	
}

package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.publishing.ArtifactLinkPublisher;
import com.ibm.team.build.internal.publishing.LinkPublisher;

import java.io.File;
import java.util.List;

public final class ArtifactLinkPublisherTask extends LinkPublisherTask {

	/**
	 * Identifies the path to the file that matches this link.
	 */
	public static final String LOCAL_FILE_PATH = "localFilePath"; //$NON-NLS-1$

	private File fLocalFile;

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.LinkPublisherTask#collectAntAttributes(java.util.List)
	 */
	protected void collectAntAttributes(List antAttributes) {

		super.collectAntAttributes(antAttributes);

		// The local path attribute is added for validation only when a file was set.
		if (fLocalFile != null)
			antAttributes.add(new FileAntAttribute(LOCAL_FILE_PATH, fLocalFile, false, true));
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.LinkPublisherTask#getLinkPublisher()
	 */
	@Override
	protected LinkPublisher getLinkPublisher() {
		ArtifactLinkPublisher publisher = new ArtifactLinkPublisher(getUrl(), getLabel());

		// The link size is the local file's length in bytes, read when the publisher is created.
		// Without a local file no size is set.
		if (fLocalFile != null)
			publisher.setLinkSize(fLocalFile.length());

		return publisher;
	}

	/**
	 * Returns the path of the local file that generated this link.
	 */
	public File getLocalFilePath() {
		return fLocalFile;
	}

	/**
	 * Set the path of the local file that the link is based on.
	 * 
	 * @param localFile the path of the file
	 */
	public void setLocalFilePath(File localFile) {
		this.fLocalFile = localFile;
	}
}

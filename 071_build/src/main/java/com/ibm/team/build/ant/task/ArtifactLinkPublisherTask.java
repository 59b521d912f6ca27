package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.publishing.ArtifactLinkPublisher;
import com.ibm.team.build.internal.publishing.LinkPublisher;

import java.io.File;
import java.util.List;

/**
 * <p>A custom Ant task for the Jazz RTC Build Toolkit.  Invoking this task
 * in an Ant build script will associate the remote build artifact
 * with the corresponding build result.</p>
 * 
 * <pre>
 *  &lt;target name=&quot;main.build&quot;&gt;
 *    &lt;buildArtifactLink
 *          label=&quot;RequestID&quot;
 *            url=&quot;${parent.modifiable.artifacts.url}/requestIds/${rtc.build.requestId}&quot;
 *     repositoryAddress=&quot;${repositoryAddress}&quot;
 *             password=&quot;${password}&quot;
 *               userId=&quot;${userId}&quot; /&gt; 
 *   &lt;/target&gt;
 * </pre>
 */
public final class ArtifactLinkPublisherTask extends LinkPublisherTask {
	public static final String LOCAL_FILE_PATH = "localFilePath"; //$NON-NLS-1$
	private File fLocalFile;
	
	/*
	 * @see com.ibm.team.build.ant.task.LinkPublisherTask#collectAntAttributes(java.util.List)
	 */
	protected void collectAntAttributes(List antAttributes) {
		super.collectAntAttributes(antAttributes);
		// The local file is optional. When it is given it is validated and must exist.
		if (fLocalFile != null) {
			antAttributes.add(new AbstractTeamBuildTask.FileAntAttribute(LOCAL_FILE_PATH /* attributeName */, fLocalFile, false /* attributeRequired */, true /* fileMustExist */));
		}			
	}
	
	/**
	 * Constructs the link to attach it to the parent build result.
	 */
	protected LinkPublisher getLinkPublisher() {
		ArtifactLinkPublisher publisher = new ArtifactLinkPublisher(getUrl(), getLabel());
		if (fLocalFile != null) {
			// The link size is the file's length in bytes when the link is published. File.length
			// gives 0 if the file has been removed since validation.
			publisher.setLinkSize(fLocalFile.length());
		}
		return publisher;
	}
	
	public File getLocalFilePath() {
		return fLocalFile;
	}
	
	public void setLocalFilePath(File localFile) {
		this.fLocalFile = localFile;
	}

}

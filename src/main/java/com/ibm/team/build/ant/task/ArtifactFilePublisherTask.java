package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.ant.AbstractContentPublisherTask;
import com.ibm.team.build.internal.publishing.ArtifactFilePublisher;
import com.ibm.team.build.internal.publishing.ContentPublisher;

/**
 * <p>
 * A custom Ant task for the Jazz RTC Build Toolkit. Invoking this task in an
 * Ant build script will associate the artifact with the corresponding build
 * result.
 * </p>
 * 
 * <pre>
 *  &lt;taskdef
 *    resource=&quot;buildtasks.properties&quot;
 *    classpath=&quot;<em>path.to.repository</em>/buildToolkit.jar&quot;/&gt;
 *  
 *  &lt;target name=&quot;main.build&quot;&gt;
 *    &lt;buildArtifact
 *      label=&quot;libtt.a&quot;
 *      file=&quot;build/artifacts/libtt.a&quot;
 *      repositoryAddress=&quot;${repositoryAddress}&quot;
 *      password=&quot;${password}&quot;
 *      userId=&quot;${userId}&quot;/&gt;
 *  &lt;/target&gt;
 * </pre>
 */
public final class ArtifactFilePublisherTask extends AbstractContentPublisherTask {

	/**
	 * Constructs the publisher that attaches the artifact file to the parent
	 * build result.
	 */
	protected ContentPublisher getContentPublisher() {
		// Passes the absolute path, so a relative file attribute is resolved against the JVM
		// working directory at this point.
		return new ArtifactFilePublisher(getFile().getAbsolutePath(), getLabel(), getContentType(), getCharacterEncoding());
	}
}

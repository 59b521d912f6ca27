package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.common.model.IBuildResultContribution;

/**
 * Extension of {@link ContentPublisher} that specifically publishes a "general artifact" file contribution.
 */
public class ArtifactFilePublisher extends ContentPublisher {
	
	/**
	 * Construct an {@link ArtifactFilePublisher}
	 * @param fileLocation the absolute path to the location of the local file you want to add to the build result contribution store
	 * @param label the label for the contribution
	 */
	public ArtifactFilePublisher(String fileLocation, String label) {
		// With a null content type and encoding, the type comes from the file extension or the
		// fallback, and text is stored in the platform default charset.
		super(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID, fileLocation, label, null, null);
	}
	
	/**
	 * Construct an {@link ArtifactFilePublisher}
	 * @param fileLocation the absolute path to the location of the local file you want to add to the build result contribution store
	 * @param label the label for the contribution
	 * @param contentType the content type of the file (leave <code>null</code> to get a default depending on file extension)
	 * @param characterEncoding the encoding, only applies if the content is text
	 */
	public ArtifactFilePublisher(String fileLocation, String label, String contentType, String characterEncoding) {
		// Either argument may be null and then gets the same default as in the two-argument
		// constructor.
		super(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID, fileLocation, label, contentType, characterEncoding);
	}

}

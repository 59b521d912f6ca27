package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.ant.AbstractContentPublisherTask;
import com.ibm.team.build.internal.publishing.ContentPublisher;

import java.util.List;

/**
 * 
 * Provides an Ant task to publish an automated generic file 
 *
 */
public final class FilePublisherTask extends AbstractContentPublisherTask {
	/**
	 * Ant parameter
	 * @category Ant Parameter
	 */
	public static final String EXTENDED_CONTRIBUTION_TYPE_ID = "contributionTypeId"; //$NON-NLS-1$

    protected String fExtendedContributionTypeId = null;

	/**
	 * Extension point type IDs for file publisher
	 * @category Ant Parameter
	 */
    public void setContributionTypeId(String contributionTypeId) {
        fExtendedContributionTypeId = contributionTypeId;
    }

    protected void collectAntAttributes(List antAttributes) {
		super.collectAntAttributes(antAttributes);
		// The third argument marks contributionTypeId as required, in addition to the attributes
		// the superclass collects.
		antAttributes.add(new AntAttribute(EXTENDED_CONTRIBUTION_TYPE_ID, fExtendedContributionTypeId, true));
	}

    protected ContentPublisher getContentPublisher() {
        // The file is passed as an absolute path so the publisher does not depend on the current
        // working directory.
        return new ContentPublisher(fExtendedContributionTypeId, getFile().getAbsolutePath(), getLabel(), getContentType(), getCharacterEncoding());
    }

}

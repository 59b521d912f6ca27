package com.ibm.team.build.internal.ant;

import com.ibm.team.build.ant.task.AbstractFilePublisherTask;
import com.ibm.team.build.ant.task.AbstractPublisherTask;
import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.publishing.ContentPublisher;
import com.ibm.team.repository.common.UUID;

import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Shared base for tasks that publish a file as build result content. It holds the label, content
 * type, encoding and status attributes, and subclasses choose the publisher.
 */
public abstract class AbstractContentPublisherTask extends AbstractFilePublisherTask {

	public static final String CONTRIBUTION_STATUS = "status"; //$NON-NLS-1$
	public static final String LABEL = "label"; //$NON-NLS-1$
	public static final String CONTENT_TYPE = "contentType"; //$NON-NLS-1$
	public static final String CHARACTER_ENCODING = "characterEncoding"; //$NON-NLS-1$

	/**
	 * These are the values set for the task parameters.
	 */
	private String fLabel = null;
	private String fContentType = null;
	private String fCharacterEncoding = null;
	/**
	 * With no status attribute the contribution is published as OK. The value is kept as an enum
	 * name so BuildStatus.valueOf can read it back.
	 */
	private String fContributionStatus = BuildStatus.OK.name();

	/**
	 * Set the label of the publish content file.
	 *
	 * @param label
	 */
	public void setLabel(String label) {
		fLabel = label;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return fLabel;
	}

	/**
	 * Set the content type of the publish content file.
	 *
	 * @param contentType the content type
	 */
	public void setContentType(String contentType) {
        fContentType = contentType;
    }

	/**
	 * @return the content type
	 */
	public String getContentType() {
        return fContentType;
    }

	/**
	 * Set the character encoding of the publish content file.
	 *
	 * @param characterEncoding the character encoding
	 */
    public void setCharacterEncoding(String characterEncoding) {
        fCharacterEncoding = characterEncoding;
    }

    /**
     * @return the character encoding
     */
    public String getCharacterEncoding() {
        return fCharacterEncoding;
    }

	/**
	 * set the Status of the build contribution.
	 *
	 * @param status the status of the contribution
	 */
	public void setStatus(AbstractPublisherTask.BuildStatusAttribute status) {
		// Only the string is kept here. It is converted to a BuildStatus when updateBuildResult
		// runs, not when the attribute is set.
		fContributionStatus = status.getValue();
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#collectAntAttributes(java.util.List)
	 */
	@Override
	protected void collectAntAttributes(List antAttributes) {
		super.collectAntAttributes(antAttributes);

		antAttributes.add(new AbstractTeamBuildTask.AntAttribute(LABEL, getLabel(), true));
		antAttributes.add(new AbstractTeamBuildTask.AntAttribute(CONTENT_TYPE, getContentType(), false));
		antAttributes.add(new AbstractTeamBuildTask.AntAttribute(CHARACTER_ENCODING, getCharacterEncoding(), false));
		antAttributes.add(new AbstractTeamBuildTask.AntAttribute(CONTRIBUTION_STATUS, fContributionStatus, false));
	}

	/**
	 * @see com.ibm.team.build.ant.task.AbstractPublisherTask#updateBuildResult()
	 */
    @Override
    protected void updateBuildResult() throws Exception {
        // get the build result handle
        ContentPublisher contentPublisher = getContentPublisher();
        // The handle is built from the configured id alone and the build result is not fetched, so
        // the id is read before anything is published.
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID
            .valueOf(getBuildResultUUID()), null);

        // The component name is forwarded only when set, so otherwise the publisher keeps whatever
        // name it already has.
        if (getComponentName() != null) {
            contentPublisher.setComponentName(getComponentName());
        }

        // The contribution that comes back is used only for the verbose message below.
        IBuildResultContribution contribution = contentPublisher.publish(buildResultHandle, BuildStatus
            .valueOf(fContributionStatus), getTeamRepository());
        if (isVerbose()) {
            // Bound in order as the file path, the contribution type id and the build identifier,
            // which the message text reads as {0}, {1} and {2}.
            Object[] params = new Object[] { getFile().getAbsolutePath(), contribution.getExtendedContributionTypeId(),
                    getBuildIdentifier() };
            log(NLS.bind(AntMessages.AbstractContentPublisherTask_PUBLISH_FILE_AS_CONTENT, params));
        }
    }

    /**
	 * Subclasses implement this to define which type of content publisher
	 * should be used.
	 *
	 * @return the content publisher.
	 */
	protected abstract ContentPublisher getContentPublisher();
}

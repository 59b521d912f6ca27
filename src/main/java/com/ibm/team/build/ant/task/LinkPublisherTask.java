package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.publishing.LinkPublisher;

import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Provides an Ant task to publish a link to an external resource 
 *
 */
public class LinkPublisherTask
    extends AbstractPublisherTask
{
	/**
	 * Status of this build contribution.
	 * @category Ant Parameter
	 */
	public static final String CONTRIBUTION_STATUS = "status"; //$NON-NLS-1$
	/**
	 * This attribute is required. It denotes a label for the link.
	 * @category Ant Parameter
	 */
	public static final String LABEL = "label"; //$NON-NLS-1$
	/**
	 * This attribute is required. The URL of the external page.
	 * @category Ant Parameter
	 */
	public static final String URL = "url"; //$NON-NLS-1$
    
    private String fLabel;
    private String fUrl;
    /**
     * The status is stored as the BuildStatus constant name and defaults to OK. updateBuildResult
     * turns it back with BuildStatus.valueOf, which throws IllegalArgumentException for a name
     * that is not a BuildStatus constant.
     */
    private String fContributionStatus = BuildStatus.OK.name();

    protected void collectAntAttributes(List antAttributes) {
        super.collectAntAttributes(antAttributes);
        antAttributes.add(new AntAttribute(LABEL, getLabel(), true));
		antAttributes.add(new AntAttribute(URL, getUrl(), true));
        antAttributes.add(new AntAttribute(CONTRIBUTION_STATUS, getStatus(), false));
    }

    /**
     * The component name is applied only when one is given.
     */
    protected void updateBuildResult() throws Exception {
    	LinkPublisher linkPublisher = getLinkPublisher();
    	if (getComponentName() != null) {
    		linkPublisher.setComponentName(getComponentName());
    	}
    	IBuildResultContribution contribution = linkPublisher.publish(
    			getBuildResultHandle(), BuildStatus.valueOf(fContributionStatus), getTeamRepository());
    	
        // The returned contribution is dereferenced only in verbose mode.
        if (isVerbose()) {
            Object[] params =
                    new Object[] {
                            getUrl(),
                            contribution.getExtendedContributionTypeId(),
                            getBuildIdentifier()
                    };
            log(NLS.bind(AntMessages.LinkPublisherTask_PUBLISH_LINK_CONTRIBUTION, params));
        }
    }

    /**
     * Builds a new publisher from the current url and label on each call. Subclasses can override
     * this to supply a different publisher.
     */
    protected LinkPublisher getLinkPublisher() {
        return new LinkPublisher(getUrl(),getLabel());
    }


    /**
     * The status of the contribution. Defaults to OK.
     * @category Ant Parameter
     */
    public String getStatus() {
        return fContributionStatus;
    }

    /**
     * This attribute is required. It denotes a label for the link.
     * @category Ant Parameter
     * @return label
     */
    public String getLabel() {
        return fLabel;
    }
    /**
     * This attribute is required. It denotes a label for the link.
     * @category Ant Parameter
     * @param label
     */
    public void setLabel(String label) {
        this.fLabel = label;
    }
    
    public String getUrl() {
        return fUrl;
    }
    
    public void setUrl(String url) {
		this.fUrl = url;
	}

    /**
     * Set the status of the build result contribution.
     * @category Ant Parameter
     * @param status The status of the contribution. OK is default.
     */
    public void setStatus(BuildStatusAttribute status) {
    	// Only the attribute's string value is kept; it must match a BuildStatus name for
    	// publishing to succeed.
    	fContributionStatus = status.getValue(); 
    }

}

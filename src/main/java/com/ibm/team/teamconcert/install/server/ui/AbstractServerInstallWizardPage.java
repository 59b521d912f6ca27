/*
 * Base for the server install wizard pages that picks out the agent jobs for server-edition
 * offerings. The jobs come from the wizard's initialization data, adapted to IAgentJob[]. An
 * offering counts as server edition when its id starts with the team server prefix or its
 * properties set the backup-config key to "true" in any case. getAssociatedProfile uses the first
 * matching job, while findServerEditionOfferingJobs returns all of them; reportError marks the
 * page incomplete only when the message is new.
 */
package com.ibm.team.teamconcert.install.server.ui;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.extensions.AbstractAgentWizardPage;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractServerInstallWizardPage
        extends AbstractAgentWizardPage
{

    // IDs
    private final static String JAZZ_TEAM_SERVER_OFFERING_IDS_PREFIX = "com.ibm.team.teamconcert.server"; //$NON-NLS-1$
    /**
     * Compared by subclasses against the ids of a job's selected features.
     */
    protected final static String TOMCAT_APPSERVER_FEATURE_ID            = "com.ibm.team.teamconcert.appserver.tomcat";//$NON-NLS-1$
    protected final static String CLIENT_PROVISIONING_PACK_FEATURE_ID = "com.ibm.team.teamconcert.server.client.provisioning"; //$NON-NLS-1$

    // Offering Properties
    protected final static String OFFERING_RTC_BASED_PROPERTY = "com.ibm.team.install.teamconcert.backupConfigFiles"; //$NON-NLS-1$

    public AbstractServerInstallWizardPage() {
        super();
    }

    public AbstractServerInstallWizardPage(String pageName) {
        super(pageName);
    }

    public AbstractServerInstallWizardPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /**
     * Returns null when no job is for a server-edition offering; with several, the first job's
     * profile wins.
     */
    protected IProfile getAssociatedProfile() {
        IProfile profile = null;
        IAgentJob offeringJob = findServerEditionOfferingJob(getAgentJobs());
        if (offeringJob != null) {
            profile = offeringJob.getAssociatedProfile();
        }
        return profile;
    }

    /**
     * Returns whatever the initialization data adapts to; findServerEditionOfferingJobs handles a
     * null result.
     */
    protected IAgentJob[] getAgentJobs() {
        IAdaptable initializationData = getInitializationData();
        return (IAgentJob[]) initializationData.getAdapter(IAgentJob[].class);
    }

    /**
     * Returns the first job, in array order, whose offering id equals offeringId; jobs with no
     * offering are skipped, and null means no match.
     */
    protected IAgentJob findJobByOfferingId(IAgentJob[] jobs, String offeringId) {
        for (int i = 0; i < jobs.length; i++) {
            IAgentJob job = jobs[i];
            IOffering offering = job.getOffering();
            if (offering != null) {
                if (offeringId.equals(offering.getIdentity().getId())) {
                    return job;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first match only, so later server-edition jobs are ignored here.
     */
    protected IAgentJob findServerEditionOfferingJob(IAgentJob[] jobs) {
        for (int i = 0; i < jobs.length; i++) {
            IAgentJob agentJob = jobs[i];
            IOffering offering = agentJob.getOffering();
            if (isServerEditionOffering(offering)) {
                return agentJob;
            }
        }
        return null;
    }

    /**
     * Never returns null: an empty list comes back when there are no jobs or none match.
     */
    protected List<IAgentJob> findServerEditionOfferingJobs() {
        ArrayList<IAgentJob> jobsList = new ArrayList<IAgentJob>();
        IAgentJob[] jobs = getAgentJobs();
        if (jobs != null) {
            for (int i = 0; i < jobs.length; i++) {
                IAgentJob agentJob = jobs[i];
                IOffering offering = agentJob.getOffering();
                if (isServerEditionOffering(offering))
                    jobsList.add(agentJob);
            }
            return jobsList;
        } else {
            return jobsList;
        }
    }

    /**
     * A null offering is never server edition. The prefix check is startsWith, so
     * "com.ibm.team.teamconcert.server.x" matches and so would any id merely beginning with those
     * characters.
     */
    protected boolean isServerEditionOffering(IOffering offering) {
        if (offering != null) {
            if (offering.getIdentity().getId().startsWith(JAZZ_TEAM_SERVER_OFFERING_IDS_PREFIX) || isRtcBasedOffering(offering))
                return true;
        }

        return false;
    }

    /**
     * Example: a value of "TRUE" or "true" gives true; "yes", an empty value or a missing key
     * gives false.
     */
    protected boolean isRtcBasedOffering(IOffering offering) {
        LinkedProperties offeringProps = offering.getProperties();
        boolean isRtcBased = false;
        if (offeringProps.containsKey(OFFERING_RTC_BASED_PROPERTY)) {
            String backupConfigProperty = offeringProps.getProperty(OFFERING_RTC_BASED_PROPERTY);
            if ("true".equalsIgnoreCase(backupConfigProperty)) //$NON-NLS-1$
                isRtcBased = true;
        }
        return isRtcBased;
    }

    /**
     * Only sets the error message and completion status of a page if the error message is new.
     * 
     * @param error
     *            The new error message.
     */
    protected void reportError(String error) {
        // Be sure the page isn't showing this message already before change state from complete to
        // incomplete.
        // In some cases, it is possible for the page to get this message twice, in which case the
        // user might
        // be able to hit back to a previous page and change something.
        if (error.equals(getErrorMessage())) {
            // Returning early leaves the page's completion state as it was.
            return;
        }
        setErrorMessage(error);
        // Any new error makes the page incomplete until a later call sets it complete again.
        setPageComplete(false);
    }
}

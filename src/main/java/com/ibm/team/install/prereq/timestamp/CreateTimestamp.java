package com.ibm.team.install.prereq.timestamp;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A hack to allow us to have a unique timestamp show up in parts of the installation.  The timestamp
 * and related defaults are only written into non-self profiles.
 */
public class CreateTimestamp implements ISelectionExpression {

    /**
     * Second resolution, so two evaluations within one second write the same value.
     * SimpleDateFormat is not thread-safe, so this instance must not be evaluated concurrently.
     */
    private final SimpleDateFormat fDateFormat = new SimpleDateFormat("yyyyMMdd-HHmm-ss");

    public static final String USER_TIMESTAMP_PROPERTY = "user.com.ibm.team.install.prereq.timestamp";

    public static final String USER_JTS_CONTEXT_ROOT_PROPERTY = "user.com.ibm.team.install.jfs.app.jazz.context-root";

    // Offering property marking that Foundation Server is included in the offering to install
    public static final String OFFERING_IS_FOUNDATION_SERVER = "com.ibm.team.install.jfs.app.foundation.server.offering";

    /**
     * Same key as the offering property, with the "user." prefix.
     */
    public static final String PROFILE_KEY_FOUNDATION_SERVER_OFFERING = "user.com.ibm.team.install.jfs.app.foundation.server.offering";

    /**
     * Every path returns OK_STATUS, so this expression never blocks a selection and is used only
     * for its profile writes.
     */
    public IStatus evaluate(EvaluationContext context) {
        if (!(context instanceof IAdaptable)) {
            return Status.OK_STATUS;
        }

        IAdaptable adaptable = (IAdaptable) context;

        IAgentJob agentJob = (IAgentJob) adaptable.getAdapter(IAgentJob.class);
        if (agentJob == null) {
            return Status.OK_STATUS;
        }

        IAgent agent = (IAgent) adaptable.getAdapter(IAgent.class);
        if (agent == null) {
            return Status.OK_STATUS;
        }

        // Skip install jobs while checking prerequisites, and non-install jobs otherwise.
        if (agent.isCheckingPrerequisites()) {
            if (agentJob.isInstall()) {
                return Status.OK_STATUS;
            }
        } else if (!agentJob.isInstall()) {
            return Status.OK_STATUS;
        }

        IProfile profile = agentJob.getAssociatedProfile();
        if (profile == null) {
            return Status.OK_STATUS;
        }

        // We don't want to use the user data within the self profile location
        final String profileKind = profile.getProfileKind();
        if ("self".equals(profileKind)) {
            return Status.OK_STATUS;
        }

        // The timestamp is rewritten on every evaluation that gets this far, while the context
        // root below is only filled when unset.
        setTimestamp(profile, USER_TIMESTAMP_PROPERTY);
        setDefaultJTSContextRootKludge(profile);

        checkForFoundationServerInstall(agentJob, profile);

        return Status.OK_STATUS;
    }

    private void setTimestamp(IProfile profile, String fieldId) {
        String timestamp = fDateFormat.format(new Date());
        profile.setData(fieldId, timestamp);
    }
    
    private void setDefaultJTSContextRootKludge(IProfile profile) {
        // Default the 'JTS Context Root' to 'jts' in the backing profile only, leaving any
        // user-facing field untouched.
        String jtsContextRoot = profile.getData(USER_JTS_CONTEXT_ROOT_PROPERTY);
        // An empty string counts as unset, so any non-empty value already in the profile is kept.
        if (jtsContextRoot == null || "".equals(jtsContextRoot)) {
            profile.setData(USER_JTS_CONTEXT_ROOT_PROPERTY, "jts");
        }
    }

    /**
     * Scan this offering for an indication of Foundation Server being included and, if found,
     * record it in the associated profile.
     */
    private void checkForFoundationServerInstall(IAgentJob agentJob, IProfile profile) {
        IOffering offering = agentJob.getOffering();
        if (offering == null) {
            return;
        }

        String foundationServerMarker = offering.getProperty(OFFERING_IS_FOUNDATION_SERVER);
        // Only the exact, case-sensitive "true" sets the marker. It is never cleared here, so an
        // earlier "true" stays in the profile.
        if ("true".equals(foundationServerMarker)) {
            profile.setData(PROFILE_KEY_FOUNDATION_SERVER_OFFERING, "true");
        }
    }
}

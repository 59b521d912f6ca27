/*
 * Runs each registered repository verifier at a chosen level and merges their results into one
 * status. activate and deactivate start and stop the shared verifier registry that verify reads
 * from. verify checks the level, gets the verifiers keyed by component id and runs each through
 * verifyComponent. verifyComponent logs any non-OK result as an indented tree and turns an
 * exception into an ERROR status, so one failing verifier does not stop the rest. The
 * per-component results are wrapped in a MultiStatus, and an empty registry yields a single OK
 * status.
 */
package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.verifiers.nls.Messages;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class RepositoryVerificationService extends AbstractService implements IRepositoryVerificationService {

    private static final String NLS_ERROR_VERIFYING_CONTENTS = "RepositoryVerificationService.ErrorVerifyingContents"; //$NON-NLS-1$
    private static final String NLS_VERIFICATION_LEVEL_MUST_BE_NUMERIC = "RepositoryVerificationService.VerificationLevelMustBeNumeric"; //$NON-NLS-1$
    private static final String NLS_VERIFICATION_COMPLETE = "RepositoryVerificationService.VerificationComplete"; //$NON-NLS-1$
    private static final String NLS_VERIFICATION_SUCCESSFUL = "RepositoryVerificationService.VerificationSuccessful"; //$NON-NLS-1$
    private static final String NLS_VERIFYING_ITEMS_IN_COMPONENT = "_NoId.RepositoryVerificationService.VerifyingItemsInComponent"; //$NON-NLS-1$
    private static final String NLS_VERIFYING_REPOSITORY_CONTENTS = "_NoId.RepositoryVerificationService.VerifyingRepositoryContents"; //$NON-NLS-1$
    private static final String EMPTY_STRING = "";
    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    private static final Logger LOGGER = Logger.getLogger(RepositoryVerificationService.class);

    static {
        // With the level at INFO, logDebug calls fall below the threshold, so the completion
        // message is not written unless the level is changed elsewhere.
        LOGGER.setLevel(Level.INFO);
    }

    public RepositoryVerificationService() {
    }

    protected void activate() {
        RepositoryVerifierRegistry.INSTANCE.start();
    }

    protected void deactivate() {
        RepositoryVerifierRegistry.INSTANCE.stop();
    }

    public IStatus verify(int level) throws TeamRepositoryException {
        // Accepted levels are 1 to 10 inclusive; for example 0 or 11 throws
        // IllegalArgumentException before the registry is touched.
        if (level < 1 || level > 10) {
            String pattern = Messages.getString(NLS_VERIFICATION_LEVEL_MUST_BE_NUMERIC);
            String message = NLS.bind(pattern, new Integer(1), new Integer(10));
            throw new IllegalArgumentException(message);
        }

        try {
            Map<String, IRepositoryVerifier> repositoryVerfiers = RepositoryVerifierRegistry.INSTANCE.getRepositoryVerifiersWithComponentId();

            // Logged before the empty check, so the start message appears even when there is
            // nothing to verify.
            logVerifyingRepositoryMessage(level);

            // A null or empty map returns a plain OK status; the completion message is not logged
            // on this path because its finally block belongs to the inner try.
            if (repositoryVerfiers == null || repositoryVerfiers.size() == 0) {
                return createOKStatus();
            }

            try {
                // Results are collected in the map's iteration order, one entry per component.
                List<IStatus> componentStatus = new ArrayList<IStatus>(repositoryVerfiers.size());
                for (Map.Entry<String, IRepositoryVerifier> entry : repositoryVerfiers.entrySet()) {
                    String componentId = entry.getKey();
                    IRepositoryVerifier verifier = entry.getValue();
                    IStatus status = verifyComponent(componentId, verifier, level);
                    componentStatus.add(status);
                }
                return createMultiStatus(componentStatus);
            } finally {
                logVerifyCompleteMessage();
            }
        } catch (TeamServiceRegistryException exception) {
            // Registry failures are rewrapped so callers see only the declared
            // TeamRepositoryException.
            throw new TeamRepositoryException(exception);
        }
    }

    private void logVerifyingRepositoryMessage(int level) {
        String pattern = Messages.getString(NLS_VERIFYING_REPOSITORY_CONTENTS);
        String message = '\n' + NLS.bind(pattern, new Integer(level));
        LOGGER.info(message);
    }

    private IStatus verifyComponent(String componentId, IRepositoryVerifier verifier, int level) {
        try {
            logBeginVerify(componentId);
            // The verifier's own status is returned unchanged after any warnings or errors in it
            // are logged.
            IStatus status = verifier.verify(level);
            printStatus(status);
            return status;
        } catch (Exception e) {
            String pattern = Messages.getString(NLS_ERROR_VERIFYING_CONTENTS);
            String message = NLS.bind(pattern, componentId);
            Status status = new Status(IStatus.ERROR, componentId, message, e);
            printStatus(status);
            return status;
        }
    }

    private void logBeginVerify(String componentId) {
        String pattern = Messages.getString(NLS_VERIFYING_ITEMS_IN_COMPONENT);
        String message = NLS.bind(pattern, componentId);
        logInfo(message);
    }

    private void logVerifyCompleteMessage() {
        String message = Messages.getString(NLS_VERIFICATION_COMPLETE);
        logDebug(message);
    }

    private IStatus createOKStatus() {
        String message = Messages.getString(NLS_VERIFICATION_SUCCESSFUL);
        IStatus status = new Status(IStatus.OK, PLUGIN_ID, message);
        return status;
    }

    private IStatus createMultiStatus(List<IStatus> childrenStatus) {
        IStatus[] childrenStatusArray = new IStatus[childrenStatus.size()];
        // The MultiStatus takes the highest severity among its children, so one ERROR child makes
        // the whole result ERROR; the code is 0 and the message is empty.
        IStatus status = new MultiStatus(PLUGIN_ID, 0, childrenStatus.toArray(childrenStatusArray), EMPTY_STRING, null);
        return status;
    }

    /*
	 * Prints a detailed report of all the errors and warnings.
	 */
    private void printStatus(IStatus status) {
        // OK results produce no output at all, so a fully successful run logs only the start and
        // per-component lines.
        if (status.getSeverity() == IStatus.OK) {
            return;
        }
        printStatus(1, status);
    }

    /**
     * Depth sets the indentation: a top-level status gets one tab, its children two, and so on
     * down nested multi-statuses.
     */
    private void printStatus(int depth, IStatus status) {
        logStatus(depth, status);
        if (!status.isMultiStatus()) {
            return;
        }
        int childDepth = depth + 1;
        IStatus[] children = status.getChildren();
        for (IStatus childStatus : children) {
            printStatus(childDepth, childStatus);
        }
    }

    private void logStatus(int depth, IStatus status) {
        String message = numberOfTabs(depth) + status.getMessage();
        // OK and CANCEL severities match no case and are not logged, although the recursion in
        // printStatus still visits their children.
        switch (status.getSeverity()) {
        case IStatus.INFO:
            logInfo(message);
            break;
        case IStatus.WARNING:
            logWarn(message, status.getException());
            break;
        case IStatus.ERROR:
            // The indented message is wrapped in a localized error pattern, and the status
            // exception is passed on for the stack trace.
            String pattern = Messages.getString("RepositoryVerificationService.VerifierError"); //$NON-NLS-1$
            String message2 = NLS.bind(pattern, message);
            logError(message2, status.getException());
            break;
        }
    }

    private String numberOfTabs(int depth) {
        // The capacity is set to the depth; depth 3 yields three tab characters, and depth 0
        // yields an empty prefix.
        StringBuffer buffer = new StringBuffer(depth);
        for (int i = 0; i < depth; i++) {
            buffer.append('\t');
        }
        return buffer.toString();
    }
    
    private void logInfo(String message) {
        LOGGER.info(message); 
    }
    
    private void logError(String message, Throwable exception) {
        LOGGER.error(message, exception); 
    }

    private void logWarn(String message, Throwable throwable) {
        LOGGER.warn(message, throwable);
        
    }
    private void logDebug(String message) {
        LOGGER.debug(message);
    }

}

/*
 * Runs every registered repository verifier at a chosen level and folds their results into one
 * status. verify accepts only levels 1 to 10. It asks the shared RepositoryVerifierRegistry
 * singleton for verifiers keyed by component id, verifies each component through verifyComponent,
 * and wraps the per-component statuses in a MultiStatus. activate and deactivate start and stop
 * that same registry. Each non-OK result is logged as an indented tree, one tab per nesting depth,
 * through a log4j logger fixed at INFO.
 */
package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.TeamRepositoryException;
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

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	private static final Logger LOGGER = Logger.getLogger(RepositoryVerificationService.class);

	static {
		// With the logger fixed at INFO, logDebug output such as the completion message is
		// dropped, while info, warn and error messages pass.
		LOGGER.setLevel(Level.INFO);
	}
	
	protected void activate() {
		RepositoryVerifierRegistry.INSTANCE.start();
	}

	protected void deactivate() {
		RepositoryVerifierRegistry.INSTANCE.stop();
	}

	public IStatus verify(int level) throws TeamRepositoryException {
		
		// Levels are rejected before any verifier runs: 0 or 11 throw IllegalArgumentException,
		// whose message is bound with the bounds 1 and 10.
		if ( (level < 1) || (level > 10) ) {
			String pattern = Messages.getString(NLS_VERIFICATION_LEVEL_MUST_BE_NUMERIC);			
			String message = NLS.bind(pattern, new Object[] {1, 10});
			throw new IllegalArgumentException(message);
		}
		
		Map<String, IRepositoryVerifier> repositoryVerfiers = RepositoryVerifierRegistry.INSTANCE.getRepositoryVerifiersWithComponentId();
		logVerifyingRepositoryMessage(level);	
		// With no verifiers the result is a single OK status carrying the success message, not an
		// empty MultiStatus; the start message has already been logged, but the completion message
		// is not.
		if ( (repositoryVerfiers == null) || (repositoryVerfiers.size() == 0) ) {
			return createOKStatus();			
		}
		// The finally block logs the completion message however the loop exits, including when
		// something other than an Exception escapes verifyComponent.
		try {
			// Statuses are added in the map's key iteration order, one per component.
			List<IStatus> componentStatus = new ArrayList<IStatus>(repositoryVerfiers.size());
			for (String componentId: repositoryVerfiers.keySet()) {
				IRepositoryVerifier verifier = repositoryVerfiers.get(componentId);
				IStatus status = verifyComponent(componentId, verifier, level);
				componentStatus.add(status);
			}
			return createMultiStatus(componentStatus);
		}
		finally {
			logVerifyCompleteMessage();
		}
	}	

	private void logVerifyingRepositoryMessage(int level) {
		String pattern = Messages.getString(NLS_VERIFYING_REPOSITORY_CONTENTS);
		// The leading newline sets each verification run apart in the log.
		String message = '\n' + NLS.bind(pattern, new Object[] { level });
		LOGGER.info(message);
	}
	
	/**
	 * Any Exception from a verifier becomes an ERROR status whose plugin id is the component id,
	 * so one failing component does not stop the rest; such statuses are returned without going
	 * through printStatus.
	 */
	private IStatus verifyComponent(String componentId, IRepositoryVerifier verifier,int level) {
		try {		
			logBeginVerify(componentId);
			IStatus status = verifier.verify(level);
			printStatus(status);
			return status;
		}
		catch(Exception e) {
			String pattern = Messages.getString(NLS_ERROR_VERIFYING_CONTENTS);			
			String message = NLS.bind(pattern, new Object[] { componentId });
			return new Status (IStatus.ERROR, componentId, message, e);
		}
	}
	
	private void logBeginVerify(String componentId) {
		String pattern = Messages.getString(NLS_VERIFYING_ITEMS_IN_COMPONENT);
		String message = NLS.bind(pattern, new Object[] { componentId });
		logInfo(message);
	}
	
	private void logVerifyCompleteMessage() {
		String message = Messages.getString(NLS_VERIFICATION_COMPLETE);
		logDebug(message);
	}
	
	/**
	 * OK results are not logged; any other result is printed from depth 1, so top-level messages
	 * get one tab.
	 */
	private void printStatus(IStatus status) {
		if (status.getSeverity() == IStatus.OK) {
			return;
		}
		printStatus(1, status); // start at level 1, not 0.
	}

	private IStatus createOKStatus() {
		String message = Messages.getString(NLS_VERIFICATION_SUCCESSFUL);
		IStatus status = new Status(IStatus.OK, PLUGIN_ID, message);
		return status;	
	}
	
	/**
	 * The second MultiStatus argument is the status code; the severity comes from the highest
	 * child severity, so a single ERROR child makes the whole result ERROR.
	 */
	private IStatus createMultiStatus(List<IStatus> childrenStatus) {
		IStatus[] childrenStatusArray = new IStatus[childrenStatus.size()];
		IStatus status = new MultiStatus(
				PLUGIN_ID,
				Status.OK,					
				childrenStatus.toArray(childrenStatusArray),			
				EMPTY_STRING,
				null);
		return status;
	}

	/**
	 * Each status is logged before its children, and every nesting level adds one tab: a child of
	 * a depth 1 status is logged at depth 2.
	 */
	private void printStatus(int depth, IStatus status) {
		logStatus(depth, status);
		if (status.isMultiStatus()) {
			int childDepth = depth+1; // increment level.
			for (IStatus childStatus : status.getChildren()) {
				printStatus(childDepth, childStatus); // recursive call
			}
		}
	}

	private void logStatus(int depth, IStatus status) {
		String tabs = numberOfTabs(depth);
		String message = tabs + status.getMessage();
		// Only INFO, WARNING and ERROR are logged, so OK and CANCEL children inside a printed tree
		// produce no output.
		switch(status.getSeverity()) {
		case IStatus.INFO:
			logInfo(message);
			break;
		case IStatus.WARNING:
			logWarn(message, status.getException());
			break;
		case IStatus.ERROR:
			// ERROR text is bound into a further pattern, so the tab prefix ends up inside the
			// bound message rather than at the start of the line.
			String pattern = Messages.getString("RepositoryVerificationService.VerifierError");	 //$NON-NLS-1$
			String message2 = NLS.bind(pattern, new Object[] { message });
			logError(message2, status.getException());
			break;
		}
	}

	/**
	 * Depth 2 yields two tab characters; depth 0 yields an empty string.
	 */
	private String numberOfTabs(int depth) {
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
		LOGGER.warn(message,throwable);
	}
	
	private void logDebug(String message) {
		LOGGER.debug(message);
	}
}

package com.ibm.team.repository.service.async;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IPostOutermostTransactionTask;

import org.eclipse.emf.ecore.EObject;

/**
 * Abstract class that represents an async task callback that can be contributed
 * and attached to a transaction, see {@link IPostOutermostTransactionTask}
 */
public abstract class AbstractPostOutermostTransactionTask extends AbstractService implements IPostOutermostTransactionTask {
	
	protected AbstractPostOutermostTransactionTask() {
	}

	/**
	 * These lifecycle methods are final, so subclasses cannot change activation or deactivation.
	 */
	protected final void activate() {
		super.activate();
	}

	protected final void deactivate() {
		super.deactivate();
	}
	
	/**
	 * This method is final and always throws, naming the task and component, so no subclass can
	 * give it a body.
	 */
	public final void executeTask() throws TeamRepositoryException {
		// IPostOutermostTransactionTask should never have executeTask() called
		String message = "IPostOutermostTransactionTask ''{0}'' contributed by component ''{1}'', should never have executeTask() called."; //$NON-NLS-1$
		message = NLS.bind(message, getTaskId(), getComponentId());
		throw new TeamRepositoryException(message);
	}
	
	public final String getComponentId() {
		return super.getComponentId();
	}
	
	public abstract String getTaskId();

	public abstract void transactionFailed(EObject[] events);

	public abstract void transactionSucceeded(EObject[] events, boolean flag);
}

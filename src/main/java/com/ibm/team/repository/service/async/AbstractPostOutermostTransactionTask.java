package com.ibm.team.repository.service.async;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IPostOutermostTransactionTask;

import org.eclipse.emf.ecore.EObject;

/** 
 * This extension of {@link AbstractService} provides some standard functionality for
 * an implementation of an {@link IPostOutermostTransactionTask}.  Users should
 * extend this class when creating a new {@link IPostOutermostTransactionTask}.
 * 
 * @see AbstractService
 */
public abstract class AbstractPostOutermostTransactionTask extends AbstractService
        implements IPostOutermostTransactionTask {

    protected AbstractPostOutermostTransactionTask() {
        super();
    }

    /**
     * Final, so subclasses cannot change activation or deactivation. Both only delegate to
     * AbstractService.
     */
    @Override
	protected final void activate() {
        super.activate();
    }


	@Override
	protected final void deactivate() {
        super.deactivate();
    }
    
    /**
     * This method should never be called. It should always throw a {@link TeamRepositoryException}
     * instead of trying to execute.
     */
	public final void executeTask() throws TeamRepositoryException {
        // This always throws. Work for this kind of task goes into transactionSucceeded and
        // transactionFailed. The message names the task and component so a stray call can be
        // traced to its contributor.
        String template = "IPostOutermostTransactionTask ''{0}'' contributed by component ''{1}'', should never have executeTask() called.";
		String message = NLS.bind(template, new Object[] {getTaskId(), getComponentId()});
		throw new TeamRepositoryException(message);
    }

    /**
     * This method should be marked final. There should be no reason for a child class to
     * override this method.
     * 
     * @see AbstractService#getComponentId()
     */
	@Override
	public final String getComponentId() {
		return super.getComponentId();
	}

	public abstract String getTaskId();


	public abstract void transactionFailed(EObject[] outermostModifiedObjects);


	public abstract void transactionSucceeded(EObject[] outermostModifiedObjects,
            boolean persisted);

}

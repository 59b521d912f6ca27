package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Abstract helper class for {@link ILocalComponentParticipant} implementers.
 * Implements all interface methods as a no-op. You only need to override the
 * methods that are relevant to your use-case.
 */
public abstract class AbstractLocalComponentParticipant extends AbstractService
		implements ILocalComponentParticipant {

	/**
	 * Default implementation returns true. At this point the client is not
	 * expecting any exceptions from this call.
	 */
	public boolean isComponentCreateAllowed(IComponent component,
			Map<String, Object> customAppProperties, boolean force)
			throws TeamRepositoryException {
		// Returning true means this participant never vetoes a create. The force flag is ignored
		// here, so a subclass that wants to refuse unless forced must override this method.
		return true;
	}

	/**
	 * Default implementation does not do anything. At this point the client is
	 * not expecting any exceptions from this call.
	 */
	public void componentWasCreated(IComponent newComponent,
			Map<String, Object> customAppProperties)
			throws TeamRepositoryException {
	}

	/**
	 * Default implementation does not do anything. At this point the client is
	 * not expecting any exceptions from this call.
	 */
	public void componentWasCreatedPostOutermostTransaction(
			IComponent newComponent, IConfiguration rootStream,
			Map<String, Object> customAppProperties)
			throws TeamRepositoryException {
	}

	/**
	 * Useful to plug-in to the component creation process. The default
	 * implementation does not do anything.
	 * 
	 * @param newComponent
	 *            the newly created component
	 * @param customAppProperties
	 *            whatever you put here will be available at componentWasCreated
	 *            time too.
	 * @param progressMonitor
	 *            is used for progress indication and cancellation, may be null
	 */
	public void componentWasCreatedPostOutermostTransaction(
			IComponent newComponent, Map<String, Object> customAppProperties,
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
	}

	/**
	 * Default implementation returns true. At this point the client is not
	 * expecting any exceptions from this call.
	 */
	public boolean isComponentUpdateAllowed(IComponent component, boolean force)
			throws TeamRepositoryException {
		// Always allows the update and ignores force, so component updates proceed unless some
		// other participant vetoes them.
		return true;
	}

	/**
	 * Default implementation does not do anything. At this point the client is
	 * not expecting any exceptions from this call.
	 */
	public void componentWasUpdated(IComponent component)
			throws TeamRepositoryException {
	}

	/**
	 * Default implementation returns true. At this point the client is not
	 * expecting any exceptions from this call.
	 */
	public boolean isComponentArchiveAllowed(IComponent component, boolean force)
			throws TeamRepositoryException {
		// Always allows the archive and ignores force. A subclass that needs confirmation must
		// override this method and inspect force itself.
		return true;
	}

	/**
	 * Default implementation does not do anything. At this point the client is
	 * not expecting any exceptions from this call.
	 */
	public void componentWasArchived(IComponent archivedComponent)
			throws TeamRepositoryException {
	}

	/**
	 * Default implementation returns true. At this point the client is not
	 * expecting any exceptions from this call.
	 */
	public boolean isComponentUnarchiveAllowed(IComponent component,
			boolean force) throws TeamRepositoryException {
		// Always allows the unarchive and ignores force, matching the other default permission
		// checks in this class.
		return true;
	}

	/**
	 * Default implementation does not do anything. At this point the client is
	 * not expecting any exceptions from this call.
	 */
	public void componentWasUnarchived(IComponent unarchivedComponent)
			throws TeamRepositoryException {
	}

}

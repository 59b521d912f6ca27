/*
 * Reacts to team repository "state" changes: on login it registers one shared
 * CollaborationUserListener for contributor and contributor-details item changes and then logs the
 * collaboration service in for that repository. On logout it removes that listener and, if the
 * repository has collaboration accounts, schedules a job that logs out each account. The same
 * listener instance serves every repository, so each login's registration is undone by the
 * matching logout.
 */
package com.ibm.team.collaboration.internal.core.service;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * The {@link CollaborationAutoLoginListener} class listens for the logged in
 * and logged out {@link ITeamRepository} state change events.
 */
public final class CollaborationAutoLoginListener implements IListener {

	/**
	 * A collaboration user listener.
	 */
	private final CollaborationUserListener fUserListener = new CollaborationUserListener();
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.client.util.IListener#handleEvents(java.util.List)
	 */
	public void handleEvents(List events) {
		Assert.isNotNull(events);
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			final Object event = iterator.next();
			if (event instanceof PropertyChangeEvent) {
				final PropertyChangeEvent extendedEvent = (PropertyChangeEvent)event;
				final Object property = extendedEvent.getProperty();
				// Only "state" property events from a repository are acted on; other properties
				// and sources are skipped, and one batch can cause several logins or logouts in
				// list order.
				if ("state".equals(property)) { //$NON-NLS-1$
					final IEventSource source = extendedEvent.getEventSource();
					if (source instanceof ITeamRepository) {
						final ITeamRepository repository = (ITeamRepository)source;
						final int state = repository.getState();
						// 1: logged in, 3: logged out
						switch (state) {
							case 1:
								handleLogin(repository);
								break;
							case 3:
								handleLogout(repository);
								break;
							// Any other state leaves the listener and the service untouched.
							default:
								break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handles a repository login.
	 * @param repository The repository that performed the login.  Cannot be <code>null</code>.
	 */
	void handleLogin(ITeamRepository repository) {
		Assert.isNotNull(repository);
		
		// Register a user property change listener
		final IItemManager manager = repository.itemManager();
		// The listener is added for both item types, so handleLogout must remove it for both to
		// stop receiving that repository's user changes.
		manager.addItemChangeListener(IContributorDetails.ITEM_TYPE, fUserListener);
		manager.addItemChangeListener(IContributor.ITEM_TYPE, fUserListener);
		
		final DefaultCollaborationService service = DefaultCollaborationService.getInstance();
		service.login(repository);
	}
	
	/**
	 * Handles a repository logout.
	 * @param repository The repository that performed the logout.  Cannot be <code>null</code>.
	 */
	void handleLogout(ITeamRepository repository) {
		Assert.isNotNull(repository);
		
		// Unregister a user property change listener
		final IItemManager manager = repository.itemManager();
		manager.removeItemChangeListener(IContributorDetails.ITEM_TYPE, fUserListener);
		manager.removeItemChangeListener(IContributor.ITEM_TYPE, fUserListener);
		
		final DefaultCollaborationService service = DefaultCollaborationService.getInstance();
		// Accounts are read at logout time, before the job runs, and the job works on this
		// captured collection; with no accounts no job is scheduled.
		final Collection<CollaborationAccountInfo> infos = service.getAccountManager().getAccounts(repository);
		if (!infos.isEmpty()) {
			service.scheduleJob(new CollaborationServiceJob() {
	
				public IStatus run(IProgressMonitor monitor) {
					Assert.isNotNull(monitor);
					try {
						// Each account is given 100 work units; for example, 3 accounts make 300
						// in total, and each logout consumes its 100 through its own
						// SubProgressMonitor.
						monitor.beginTask(CollaborationMessages.DefaultCollaborationService_21, 100 * infos.size());
						final Collection<IStatus> result = new ArrayList<IStatus>(infos.size());
						for (final CollaborationAccountInfo info : infos) {
							// SafeRunner runs each logout on its own, so an exception for one
							// account is logged and the loop moves on to the next; that account
							// then adds no status.
							SafeRunner.run(new ISafeRunnable() {

								public void handleException(Throwable exception) {
									CollaborationCorePlugin.getInstance().log(exception);
								}

								public void run() throws Exception {
									monitor.setTaskName(MessageFormat.format(CollaborationMessages.DefaultCollaborationService_22, info.getServer().toString()));
									result.add(service.logout(info, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
								}
								
							});
						}
						// If every collected status is OK, or none were collected, the MultiStatus
						// is OK and the shared OK status is returned in its place.
						final IStatus status = new MultiStatus("com.ibm.team.collaboration.rcp.core", 7, result.toArray(new IStatus[result.size()]), CollaborationMessages.DefaultCollaborationService_23, null); //$NON-NLS-1$
						if (status.isOK()) {
							return Status.OK_STATUS;
						}
						return status;
					} finally {
						// Runs in finally so the monitor is closed even when building the status
						// throws.
						monitor.done();
					}
				}
				
			});
		}
	}
	
}

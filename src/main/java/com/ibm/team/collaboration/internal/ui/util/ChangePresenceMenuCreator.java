/*
 * Builds the drop-down menu for changing the user's chat presence. getMenu empties the one reused
 * MenuManager, refills it through fillContextMenu, and creates a new SWT menu that is disposed
 * after it hides. fillContextMenu picks its items from two checks: whether any team repository is
 * logged in, and the collaboration service's state for session 0. If connecting or disconnecting
 * applies, it adds both items, each enabled to match, plus one item per presence status while
 * logged in. Otherwise it offers a single item that opens the IM accounts preference page.
 */
package com.ibm.team.collaboration.internal.ui.util;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * The IM presence menu creator.
 */
public class ChangePresenceMenuCreator implements IMenuCreator {
	/**
	 * The available status constants to set status carried on the menu.
	 */
	private static final CollaborationPresenceStatus[] STATUS_CONSTANTS = {
		CollaborationPresenceStatus.STATUS_AVAILABLE,
		CollaborationPresenceStatus.STATUS_AWAY,
		CollaborationPresenceStatus.STATUS_DO_NOT_DISTURB,
		CollaborationPresenceStatus.STATUS_IN_A_MEETING
	};
	
	/**
	 * Checks to see whether the currently known user is logged in to a repository.
	 */
	private static boolean hasLoggedInRepositories() {
	  // Returns true at the first logged-in repository, and false for an empty array.
	  ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
	  for (ITeamRepository repository : repositories) {
	    if (repository.loggedIn())
	      return true;
	  }
		return false;
	}
	
	
	/**
	 * The menu manager where the menu is created.
	 */
	private final MenuManager fMenuManager = new MenuManager();

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose() {
		fMenuManager.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void fillContextMenu(final IMenuManager manager) {
		Assert.isNotNull(manager);
		
		final ICollaborationService service = CollaborationCore.getCollaborationService();
    final boolean hasLoggedInRepositories = hasLoggedInRepositories();
		// The service's two state queries are separate, so both can be false at once.
		final boolean loggedIn = service.isLoggedIn(0);
		final boolean connectEnabled = hasLoggedInRepositories && service.isLoggedOut(0);
		final boolean disconnectEnabled = hasLoggedInRepositories && loggedIn;
		
		// If no repository is logged in, or the service reports neither logged in nor logged out,
		// both flags are false and only the configure item is shown.
		if (connectEnabled || disconnectEnabled) {
      // add connect action
			{
				final Action action = new Action(CollaborationMessages.ChangePresenceAction_0) {
					public void run() {
						service.scheduleJob(new CollaborationServiceJob() {
							public String getName() {
								return CollaborationMessages.ChangePresenceAction_1;
							}
							
							public boolean isSystem() {
								return false;
							}
							
							public boolean isUser() {
								return true;
							}
							
							public IStatus run(final IProgressMonitor monitor) {
								// A failed login with a known code is shown in a dialog and
								// reported as OK. Any other failure is returned to the job
								// framework.
								return CollaborationExceptionHandler.handleErrorStatus(service.login(0, monitor));
							}
						});
					}
				};
				// The item stays in the menu even when it can't be used, so connect and disconnect
				// always appear together.
				action.setEnabled(connectEnabled);
				manager.add(action);
			}
			
			// add disconnect action
			{
				Action action = new Action(CollaborationMessages.ChangePresenceAction_2) {
					public void run() {
						service.scheduleJob(new CollaborationServiceJob() {
							public String getName() {
								return CollaborationMessages.ChangePresenceAction_3;
							}
							
							public boolean isSystem() {
								return false;
							}
							
							public boolean isUser() {
								return true;
							}
							
							public IStatus run(final IProgressMonitor monitor) {
								return CollaborationExceptionHandler.handleErrorStatus(service.logout(0, monitor));
							}
						});						
					}
				};
				action.setEnabled(disconnectEnabled);
				manager.add(action);
			}
			
			// Inside this branch loggedIn implies disconnectEnabled, since both branch flags
			// require a logged-in repository.
			if (loggedIn) {
				manager.add(new Separator());
				
				// add actions for each status constant
				for (final CollaborationPresenceStatus status : STATUS_CONSTANTS) {
					// Each action keeps its own final loop variable, so selecting an item sets
					// exactly that status.
					final Action action = new Action(status.getText(), CollaborationUI.getImageDescriptor(status, true)) {
						public void run() {
							final Job job = new FoundationJob(CollaborationMessages.ChangePresenceAction_4) {
								protected IStatus runProtected(final IProgressMonitor monitor) {
									return CollaborationCore.getCollaborationService().setPresenceStatus(status, monitor);
								}
							};
							// SHORT priority lets a quick status change run ahead of longer queued
							// jobs.
							job.setPriority(Job.SHORT);
							job.schedule();
						}
					};
					manager.add(action);
				}
			}
		}
		else {
      final Action configureAction = new Action(CollaborationMessages.ChangePresenceAction_7) {
		    public void run() {
  		    final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
          // Does nothing if there is no active window or shell.
          if (window != null) {
  		      final Shell shell = window.getShell();
  		      if (shell != null) {
  		        final String pageId = "com.ibm.team.collaboration.ui.imAccountsPage"; //$NON-NLS-1$
  		        final String[] displayedIds = null;
  		        final Object data = null;
  		        // Passing null for the displayed ids and data opens the dialog with no page
  		        // filter, showing only the accounts page as selected.
  		        final PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, pageId, displayedIds, data);
  		        dialog.open();
  		      }
  		    }
        }
      };
      manager.add(configureAction);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(final Control parent) {
		Assert.isNotNull(parent);
		
		// The manager is reused on every opening, so old items must be removed first or they would
		// pile up.
		fMenuManager.removeAll();
		fillContextMenu(fMenuManager);
		final Menu menu = fMenuManager.createContextMenu(parent);
		
		// dispose menu on hide
		menu.addMenuListener(new MenuAdapter() {
			public void menuHidden(final MenuEvent event) {
				// Disposal is deferred to a later event-loop pass, so the menu is not destroyed
				// inside its own hide notification.
				event.display.asyncExec(new Runnable() {
					public void run() {
						event.widget.dispose();
					}
				});
			}
		});
		return menu;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(final Menu parent) {
		Assert.isNotNull(parent);
		// Cascading submenus are not offered. The parent is checked and null is returned.
		return null;
	}
}

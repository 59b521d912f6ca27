/*
 * Renders repository contributors in viewers with their name, a presence-dependent font, colour
 * and icon, and keeps those labels current. The constructor must run on the UI thread; it
 * registers one shared listener with the collaboration service and creates two colours.
 * updateLabel lazily registers an item change listener per repository as items are first drawn.
 * Presence, session, account and user notifications, item changes and theme switches all end in a
 * label refresh, scoped either to one fetched contributor or to every label. dispose undoes the
 * registrations, frees the colours and sets a flag that later updates and queued refreshes check.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountEvent;
import com.ibm.team.collaboration.core.account.ICollaborationAccountListener;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationPresenceEvent;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationSessionEvent;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.session.CollaborationUserEvent;
import com.ibm.team.collaboration.core.session.ICollaborationPresenceListener;
import com.ibm.team.collaboration.core.session.ICollaborationSessionListener;
import com.ibm.team.collaboration.core.session.ICollaborationUserListener;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.SharedItemChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class UserLabelProvider extends TypeLabelProvider implements IPropertyChangeListener {

	/**
	 * One object is registered for all four collaboration notification kinds; each callback only
	 * turns its event into a refresh request, scoped to one contributor or, with a null handle, to
	 * every label.
	 */
	private final class CollaborationServiceListener implements ICollaborationSessionListener, ICollaborationPresenceListener, ICollaborationAccountListener, ICollaborationUserListener {

		CollaborationServiceListener() {
        }
		
        /**
         * An account event carries no contributor, so every label is refreshed.
         */
        public void accountNotification(CollaborationAccountEvent event) {
            // the root
            fireUserLabelProviderChanged(null);
        }

        public void presenceNotification(CollaborationPresenceEvent event) {
            // A user with no contributor handle cannot be matched to a viewer element, so the null
            // fallback refreshes every label instead.
            final IContributorHandle handle = event.getUser().getContributor();
            if (handle != null) {
            	fireUserLabelProviderChanged(handle);
            } else {
            	fireUserLabelProviderChanged(null);
            }
        }
        
        public void sessionNotification(CollaborationSessionEvent event) {
            // Only types 0 and 1 trigger a refresh; every other session event type is ignored.
            int type = event.getType();
            if (type == 0 ||
                type == 1) {
            	// the session roster will be refreshed
            	// the root
            	fireUserLabelProviderChanged(null);
            }
        }

        public void userNotification(CollaborationUserEvent event) {
            // Same handling as presence: refresh one contributor when the user maps to one,
            // otherwise every label.
            final IContributorHandle handle = event.getUser().getContributor();
            if (handle != null) {
            	fireUserLabelProviderChanged(handle);
            } else {
            	fireUserLabelProviderChanged(null);
            }
        }
    }
	
	/**
	 * Looks up the current theme's default font descriptor on every call, so the bold, italic and
	 * normal variants follow whichever theme is in effect when they are first built.
	 */
	private final static FontDescriptor getNormalFontDescriptor() {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().getDescriptor(JFaceResources.DEFAULT_FONT);
    }

    /**
     * Both presence colours are created in the constructor and owned by this provider; dispose
     * releases them and nulls the fields.
     */
    Color fActiveColor = null;
	/**
	 * The three font fields are built lazily from the theme font and reset to null on a theme
	 * change, so the next lookup rebuilds them.
	 */
	private Font fBoldFont = null;
    Color fInactiveColor = null;
	private Font fItalicFont = null;
	private Font fNormalFont = null;
	/**
	 * The same instance must reach every add and remove call, which is why it is created once with
	 * the provider.
	 */
	private final CollaborationServiceListener fServiceListener = new CollaborationServiceListener();
	
	/**
	 * Repositories that already carry fChangeListener for contributor items, so each repository is
	 * registered at most once per item type; fTeamChangeRepos does the same for team areas.
	 */
	private Set<ITeamRepository> fContributorChangeRepos = new HashSet<ITeamRepository>();
	private Set<ITeamRepository> fTeamChangeRepos = new HashSet<ITeamRepository>();
	/**
	 * Set first in dispose; checked by updateLabel and by the queued refresh runnables, which may
	 * run after disposal.
	 */
	private boolean fIsDisposed = false;
	/**
	 * UI display captured at construction; every refresh is posted to it with asyncExec.
	 */
	private Display fDisplay;
	
	public UserLabelProvider() {
		super();
		
		// Display.getCurrent returns null off the UI thread, so construction fails here, before
		// any listener is registered or colour created.
		fDisplay = Display.getCurrent();
		if (fDisplay == null) {
			throw new IllegalStateException("Must be called from the UI thread"); //$NON-NLS-1$
		}
		
		// fRepoListener and fChangeListener are field initializers, which run before this
		// constructor body, so they are already non-null here although they are declared further
		// down.
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fRepoListener);
	
		ICollaborationService service = CollaborationCore.getCollaborationService();
		service.addPresenceListener(fServiceListener);
		service.addSessionListener(fServiceListener);
		service.addUserListener(fServiceListener);		
		service.getAccountManager().addAccountListener(fServiceListener);
	
		// Colours come from the foreground values for available and offline presence;
		// getForegroundColor chooses between them per status.
		fActiveColor = new Color(fDisplay, CollaborationUI.getForegroundColor(CollaborationPresenceStatus.STATUS_AVAILABLE, true));
		fInactiveColor = new Color(fDisplay, CollaborationUI.getForegroundColor(CollaborationPresenceStatus.STATUS_OFFLINE, true));		
	}

	/**
	 * Sets text, font, colour and image of one contributor label. Unknown and offline statuses get
	 * only the offline icon and leave font and colour unset; other statuses take font style,
	 * colour and icon from CollaborationUI. The icon is then decorated, where needed, with the
	 * collaboration overlay and the archived overlay.
	 */
	private void doContributor(ViewerLabel label, IContributor contributor) {
		String contributorLabel = contributor.getName();
		if( contributor.isArchived() )
        	contributorLabel += Messages.UserLabelProvider_1;
		label.setText( contributorLabel );
        
        ImageDescriptor descriptor = null;
        CollaborationPresenceStatus status = CollaborationCore.getCollaborationService().getPresenceStatus(contributor);
        if ((status.isUnkown() || status.isOffline())) {
            // The collaboration user may not yet been fetched
            // assume the user is offline and retrieve the status
            // asynchronously
            descriptor = ImagePool.STATUS_OFFLINE;
        } else {
            // Only an exact SWT.BOLD or SWT.ITALIC selects the matching cached font; any other
            // style value gets the normal font.
            int style = CollaborationUI.getFontStyle(status);
            if (style == SWT.BOLD) {
                label.setFont(getBoldFont());
            } else if (style == SWT.ITALIC) {
                label.setFont(getItalicFont());
            } else {
                label.setFont(getNormalFont());
            }
            label.setForeground(getForegroundColor(status));
            descriptor = CollaborationUI.getImageDescriptor(status, true);
        }
        
        if (descriptor != null) {
	        // o1 is the collaboration overlay for this contributor and o2 the archived overlay;
	        // when both exist they share one OverlayIcon after a leading null slot, and when
	        // neither exists the base descriptor is used unchanged.
	        ImageDescriptor o1 = CollaborationUI.getOverlayDescriptor(contributor);
	        ImageDescriptor o2 = null;
	        if( contributor.isArchived() )
	        	o2 = ImagePool.ARCHIVED_CONTRIBUTOR;

	        // Trace: an archived contributor with no collaboration overlay skips this branch and
	        // takes the else-if, producing slots {null, o2} over the 16x16 base image.
	        if( o1 != null ) {
				Image image = getImage(descriptor);
	        	// If the base image cannot be resolved, the undecorated descriptor is kept.
	        	if( image != null ) {
	        		descriptor = 
	        			new OverlayIcon(descriptor, image, new ImageDescriptor[] { null, o1, o2, },
	        							new Point(16,16), SWT.LEFT | SWT.TOP );				
	        	}
	        } else if( o2 != null ){
				// Overlay the archived overlay if there is one	        	
				Image image = getImage(descriptor);
	        	if( image != null ) {
	        		descriptor = 
	        			new OverlayIcon(descriptor, image, new ImageDescriptor[] { null, o2, },
	        							new Point(16,16), SWT.LEFT | SWT.TOP );
	        	}
	        }
	        // getImage is applied to the final descriptor, whether overlaid or not.
	        label.setImage( getImage(descriptor) );
        }
	}

	/**
	 * Does nothing once disposed. The element is cast to IItem before the contributor check, so
	 * every element reaching here must be an item; team areas still get listeners registered but
	 * no label changes here.
	 */
	public void updateLabel(ViewerLabel label, Object element) {
		if (fIsDisposed) {
			return;
		}

		// make sure we are registered to listen to team changes, etc.
		registerListener((IItem) element);
		
		if( element instanceof IContributor ) 
			doContributor(label, (IContributor) element);
	}	
	
	private void registerListener(IItem item) {
		// Items whose origin is not a team repository register nothing.
		Object origin = item.getOrigin();
		
		if (! (origin instanceof ITeamRepository)) {
			return;
		}
		
		final ITeamRepository repo = (ITeamRepository)origin;
		
		// Registration is keyed by repository and item type: the first contributor from a
		// repository adds fChangeListener for contributor items and later ones return early; team
		// areas follow the same pattern with their own set.
		if (item instanceof IContributor) {
			if (fContributorChangeRepos.contains(repo)) {
				return;
			}
			fContributorChangeRepos.add(repo);
			repo.itemManager().addItemChangeListener(IContributor.ITEM_TYPE, fChangeListener);
		} else if (item instanceof ITeamArea) {
			if (fTeamChangeRepos.contains(repo)) {
				return;
			}
			fTeamChangeRepos.add(repo);
			repo.itemManager().addItemChangeListener(ITeamArea.ITEM_TYPE, fChangeListener);
		}		
	}
	
    /**
     * A null handle, or a disposed display, leads to a whole-viewer refresh posted to the UI
     * thread, or to nothing when the display is gone. Otherwise the contributor is re-fetched in a
     * short-priority system job off the UI thread, and only a non-null result posts an event for
     * that one item. A TeamRepositoryException ends the job with no event, and the job reports OK
     * in every case.
     */
    private void fireUserLabelProviderChanged(final IContributorHandle handle) {
        if (handle == null || fDisplay.isDisposed()) {
            if (! fDisplay.isDisposed()) {
                fDisplay.asyncExec(new Runnable() {
                    public void run() {
                        // The provider may be disposed between posting and running, so each queued
                        // runnable checks the flag before firing.
                        if (fIsDisposed) {
                            return;
                        }
                        // An event with no elements asks viewers to refresh every label.
                        fireLabelProviderChanged(new LabelProviderChangedEvent(UserLabelProvider.this));
                    }
                });
            }
            return;
        }
        // Handles not from a team repository cannot be fetched and are dropped without any
        // refresh.
        final Object origin = handle.getOrigin();
        if (! (origin instanceof ITeamRepository)) {
            return;
        }
        final ITeamRepository repository = (ITeamRepository) origin;

        final Job job = new Job(Messages.UserLabelProvider_2) {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Fetches only the properties listed in
                    // CollaborationUser.CONTRIBUTOR_PROPERTIES, not the full item.
                    final IItem item = repository.itemManager()
                            .fetchPartialItem(handle, 0, CollaborationUser.CONTRIBUTOR_PROPERTIES, monitor);
                    if (item != null) {
                        if (! fDisplay.isDisposed()) {
                            fDisplay.asyncExec(new Runnable() {
                                public void run() {
                                    if (fIsDisposed) {
                                        return;
                                    }
                                    fireLabelProviderChanged(new LabelProviderChangedEvent(UserLabelProvider.this, item));
                                }
                            });
                        }
                    }
                }
                catch (TeamRepositoryException e) {
                }
                return Status.OK_STATUS;
            }
        };
        job.setPriority(Job.SHORT);
        job.setSystem(true);
        job.schedule();
    }	
	
	/**
	 * Each font getter caches its first result from getResources; propertyChange clears the cache
	 * on a theme switch.
	 */
	private Font getBoldFont() {
        if (fBoldFont == null) {
            fBoldFont = (Font) getResources().get(getNormalFontDescriptor().withStyle(SWT.BOLD));
        }
        return fBoldFont;
    }
	
	/**
     * Returns the foreground colour for the given collaboration presence status.
     */
    private Color getForegroundColor(CollaborationPresenceStatus status) {
        // A null status fails the assertion. Matching uses the status's standard form: available
        // and away, e.g. an away user, get the active colour, and every other standard gets the
        // inactive one.
        Assert.isNotNull(status);
        CollaborationPresenceStatus standard = status.getStandard();
        if (CollaborationPresenceStatus.STATUS_AVAILABLE.equals(standard)
            || CollaborationPresenceStatus.STATUS_AWAY.equals(standard)) {
            return fActiveColor;
        }
        return fInactiveColor;
    }	
	
	private Font getItalicFont() {
        if (fItalicFont == null) {
            fItalicFont = (Font) getResources().get(getNormalFontDescriptor().withStyle(SWT.ITALIC));
        }
        return fItalicFont;
    }
	
	private Font getNormalFont() {
        if (fNormalFont == null) {
            fNormalFont = (Font) getResources().get(getNormalFontDescriptor());
        }
        return fNormalFont;
    }

	private ITeamRepositoryService.IRepositoryServiceListener fRepoListener = new ITeamRepositoryService.IRepositoryServiceListener() {

		public void addedRepository(ITeamRepository repositiory) {
		}

		// Drops the repository from both registration sets, so registerListener registers again if
		// one of its items is drawn later, and dispose does not visit it.
		public void removedRepository(ITeamRepository repository) {
			if (fContributorChangeRepos.contains(repository)) {
				fContributorChangeRepos.remove(repository);
			}
			
			if (fTeamChangeRepos.contains(repository)) {
				fTeamChangeRepos.remove(repository);
			}
		}
		
	};

	private ISharedItemChangeListener fChangeListener = new ISharedItemChangeListener() {
		
		// Keeps only events with both a before and an after state, meaning an existing item was
		// modified, keyed by item id so repeated events for one item collapse to its last shared
		// item; creations and deletions are skipped.
		public void itemsChanged(List events) {
			final HashMap<UUID, IItem> map = new HashMap<UUID, IItem>();
			
			for (Iterator<?> i = events.iterator(); i.hasNext(); ) {
				SharedItemChangeEvent event = (SharedItemChangeEvent) i.next();
				
				if (event.getBeforeState() != null && event.getAfterState() != null) {
					// just changed -- item is resolved
					map.put(event.getSharedItem().getItemId(), event.getSharedItem());
				}
			}
			
			// If no event qualifies, no refresh is posted.
			if (map.isEmpty()) {
				return; // nothing has changed
			}
			
			// The refresh carries exactly the changed items, so viewers update only those labels.
			SWTUtil.greedyExec(fDisplay, new Runnable() {
				public void run() {
					fireLabelProviderChanged(new LabelProviderChangedEvent(UserLabelProvider.this, map.values().toArray()));				
				}
			});
		}
		
	};
	
	/**
     * A property change event has occurred
     * 
     * @param event
     *            the event
     */
    public void propertyChange(PropertyChangeEvent event) {
        Assert.isNotNull(event);
        // Only the current-theme change matters: clearing the three cached fonts makes the next
        // getter build them from the new theme, and a full refresh redraws every label with them.
        if (event.getProperty().equals("CHANGE_CURRENT_THEME")) { //$NON-NLS-1$
            fBoldFont = null;
            fItalicFont = null;
            fNormalFont = null;
    		fireUserLabelProviderChanged(null);
        }
    }	
	
	@Override
	public void dispose() {
		// Second and later calls return at once, so listeners and colours are released only once.
		if (fIsDisposed) {
			return;
		}
		// Setting the flag before unregistering means any refresh already queued on the display
		// finds it set and does nothing.
		fIsDisposed = true;
		TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fRepoListener);
		
		// A repository present in both sets is purged twice with the same fChangeListener.
		for (ITeamRepository repo : fTeamChangeRepos) {
			repo.itemManager().purgeItemChangeListener(fChangeListener);
		}
		
		for (ITeamRepository repo : fContributorChangeRepos) {
			repo.itemManager().purgeItemChangeListener(fChangeListener);
		}
		
        if( fActiveColor != null && !fActiveColor.isDisposed() ) {
            fActiveColor.dispose();
            fActiveColor = null;
        }
        if( fInactiveColor != null  && !fInactiveColor.isDisposed() ) {
            fInactiveColor.dispose();
            fInactiveColor = null;
        }
		
		// Removes the same listener from each of the four registrations made in the constructor.
		ICollaborationService service = CollaborationCore.getCollaborationService();
		service.removeSessionListener(fServiceListener);
        service.removePresenceListener(fServiceListener);
        service.removeUserListener(fServiceListener);
		service.getAccountManager().removeAccountListener(fServiceListener);		
		
		super.dispose();
	}
}

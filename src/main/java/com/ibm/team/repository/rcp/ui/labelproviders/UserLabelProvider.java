/*
 * Labels contributor items in JFace viewers with their name, an archived suffix, and a font, color
 * and icon chosen from the collaboration presence status. It turns collaboration session,
 * presence, account and user events, and shared item changes on repositories met while labeling,
 * into LabelProviderChangedEvents fired on the UI display captured at construction. Colors are
 * allocated in the constructor and released in dispose, while fonts are fetched lazily from
 * getResources() and cleared on a theme change. Two repository sets make sure the item change
 * listener is added once per repository and item type, and dispose purges it from each of them.
 */
package com.ibm.team.repository.rcp.ui.labelproviders;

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
import com.ibm.team.repository.rcp.ui.internal.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.themes.IThemeManager;

/**
 * UserLabelProvider provides decorated user text 
 */
public class UserLabelProvider extends TypeLabelProvider implements IPropertyChangeListener {

    /**
     * One listener object serves all four collaboration listener kinds: an event tied to a
     * contributor refreshes only that contributor, through a background fetch, and any other event
     * refreshes every label.
     */
    private final class CollaborationServiceListener implements ICollaborationSessionListener, ICollaborationPresenceListener, ICollaborationAccountListener, ICollaborationUserListener {

        /**
         * An account event names no contributor here, so passing null refreshes every label.
         */
        public void accountNotification(CollaborationAccountEvent event) {
            fireUserLabelProviderChanged(null);
        }

        /**
         * A presence user with no contributor cannot be matched to one label, so the whole viewer
         * is refreshed instead.
         */
        public void presenceNotification(CollaborationPresenceEvent event) {
            IContributorHandle contributor = event.getUser().getContributor();
            if (contributor != null)
                fireUserLabelProviderChanged(contributor);
            else 
                fireUserLabelProviderChanged(null);
        }

        public void sessionNotification(CollaborationSessionEvent event) {
            // Any other session event type causes no refresh at all.
            int type = event.getType();
            // only session-level changes of type 0 and 1 refresh all labels
            if (type == 0 || type == 1)
                fireUserLabelProviderChanged(null);
        }

        public void userNotification(CollaborationUserEvent event) {
            IContributorHandle contributor = event.getUser().getContributor();
            if (contributor != null)
                fireUserLabelProviderChanged(contributor);
            else 
                fireUserLabelProviderChanged(null);
        }
    }
    
    /**
     * Reads the current theme's default font descriptor on every call, so fonts rebuilt after a
     * theme switch follow the new theme; the bold, italic and normal getters all derive from it.
     */
    private static final FontDescriptor getNormalFontDescriptor() {
    	IThemeManager manager = PlatformUI.getWorkbench().getThemeManager();
    	ITheme currentTheme = manager.getCurrentTheme();
    	FontRegistry fontRegistry = currentTheme.getFontRegistry();
    	FontDescriptor defaultFontDescriptor = fontRegistry.getDescriptor(org.eclipse.jface.resource.JFaceResources.DEFAULT_FONT);
    	return defaultFontDescriptor;
    }
    
    /**
     * Used for the AVAILABLE and AWAY standard statuses; owned by this provider and disposed in
     * dispose.
     */
    Color fActiveColor = null;
    private Font fBoldFont = null;
    /**
     * Used for every other standard status; also owned and disposed here.
     */
    Color fInactiveColor = null;
    /**
     * Cached fonts are null until first use and reset to null on a theme change, which forces a
     * fresh lookup.
     */
    private Font fItalicFont = null;
    private Font fNormalFont = null;
    private final CollaborationServiceListener fServiceListener = new CollaborationServiceListener();
    /**
     * Repositories that already carry fChangeListener for IContributor items; registerListener
     * consults it so the listener is added only once per repository.
     */
    private Set<ITeamRepository> fContributorChangeRepos = new HashSet<ITeamRepository>();
	/**
	 * Same bookkeeping as the contributor set, but for ITeamArea items.
	 */
	private Set<ITeamRepository> fTeamChangeRepos = new HashSet<ITeamRepository>();
	/**
	 * Set once by dispose; updateLabel and every queued UI runnable check it so that no label work
	 * or event happens after disposal.
	 */
	private boolean fIsDisposed = false;
	/**
	 * The UI display captured in the constructor, used to post refreshes from background job and
	 * listener threads.
	 */
	private Display fDisplay;
	
    private ITeamRepositoryService.IRepositoryServiceListener fRepoListener = new ITeamRepositoryService.IRepositoryServiceListener() {

		@Override
		public void addedRepository(ITeamRepository repo) {
			// do nothing
		}

		// Dropping the repository from both sets means dispose will not touch it, and
		// registerListener will add the listener again if an item from it is labeled later.
		@Override
		public void removedRepository(ITeamRepository repo) {
			// stop tracking this specific repo
			if (fContributorChangeRepos.contains(repo))
				fContributorChangeRepos.remove(repo);
			if (fTeamChangeRepos.contains(repo))
				fTeamChangeRepos.remove(repo);
		}
    	
    };
	
	private ISharedItemChangeListener fChangeListener = new ISharedItemChangeListener() {
		
		// Keeps only updates, skipping events whose before or after state is null, and keys them
		// by item id, so several events for one item in a batch collapse to the last one; all
		// remaining items go out in a single event.
		public void itemsChanged(List events) {
			final Map<UUID, IItem> map = new HashMap<UUID, IItem>();
			for (Iterator<?> iterator = events.iterator(); iterator.hasNext(); /* nothing */) {
				SharedItemChangeEvent event = (SharedItemChangeEvent) iterator.next();
				if (event.getBeforeState() == null || event.getAfterState() == null) continue; // don't care
				map.put(event.getSharedItem().getItemId(), event.getSharedItem());
			}
			// With no qualifying updates, no work is queued on the display.
			if (map.isEmpty()) return;
			// The event is fired through SWTUtil.greedyExec on the captured display rather than on
			// the notifying thread.
			SWTUtil.greedyExec(fDisplay, new Runnable () {

				public void run() {
					fireLabelProviderChanged(new LabelProviderChangedEvent(UserLabelProvider.this, map.values().toArray()));
				}
				
			});
		}
	};

    /**
     * Creates a new instance of UserLabelProvider
     */
	public UserLabelProvider() {
        // Display.getCurrent() is null off the UI thread; the colors below need this display, and
        // later refreshes are posted to it.
        fDisplay = Display.getCurrent();
        if (fDisplay == null) throw new IllegalStateException("Must be called from the UI thread"); //$NON-NLS-1$
        // Registered so removed repositories are also dropped from the tracking sets.
        TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fRepoListener);

        ICollaborationService service = CollaborationCore.getCollaborationService();
        service.addPresenceListener(fServiceListener);
        service.addSessionListener(fServiceListener);
        service.addUserListener(fServiceListener);
        service.getAccountManager().addAccountListener(fServiceListener);
        // The RGB values come from CollaborationUI; these Color objects must be disposed in
        // dispose.
        fActiveColor = new Color(fDisplay, CollaborationUI.getForegroundColor(CollaborationPresenceStatus.STATUS_AVAILABLE,true));
        fInactiveColor = new Color(fDisplay, CollaborationUI.getForegroundColor(CollaborationPresenceStatus.STATUS_OFFLINE,true));
    }
	
	/**
	 * Text is the name plus Messages.UserLabelProvider_1 when archived. An unknown or offline
	 * status only sets the offline icon; any other status also sets font style, foreground and the
	 * status icon, after which overlays are composed.
	 */
	private void doContributor(ViewerLabel label, IContributor contrib) {
        String name = contrib.getName();
        if (contrib.isArchived())
        	name += Messages.UserLabelProvider_1;
        label.setText(name);
        
        Object descriptor = null;
        CollaborationPresenceStatus status = CollaborationCore.getCollaborationService().getPresenceStatus(contrib);
		// In this branch the label keeps whatever font and foreground it already had.
		if (status.isUnkown() || status.isOffline()) {
            descriptor = ImagePool.STATUS_OFFLINE;
        } else {
            int fontStyle = CollaborationUI.getFontStyle(status);
            if (fontStyle == SWT.BOLD) 
        	    label.setFont(getBoldFont());
            else if (fontStyle == SWT.ITALIC)
        	    label.setFont(getItalicFont());
            else
        	    label.setFont(getNormalFont());
            label.setForeground(getForegroundColor(status));
            descriptor = CollaborationUI.getImageDescriptor(status, true);
        }
        
        if (descriptor != null) {
            ImageDescriptor overlayDesc = CollaborationUI.getOverlayDescriptor(contrib);
            ImageDescriptor archivedDesc = contrib.isArchived() ? ImagePool.ARCHIVED_CONTRIBUTOR : null;
            // With a collaboration overlay, the composite 16x16 icon has the overlay in slot 1 and
            // the archived badge, possibly null, in slot 2; without one, only the archived badge
            // goes in slot 1. If the base image cannot be produced, the plain status descriptor is
            // kept.
            if(overlayDesc != null){
            	Image base = getImage((ImageDescriptor) descriptor);
            	if(base != null)
	            	descriptor = new OverlayIcon((ImageDescriptor)descriptor, 
	            										base, 
	                                                    new ImageDescriptor[] {null, overlayDesc, archivedDesc},  
	                                                    new Point(16,16),
	                                                    16512); 
            }
            else if (archivedDesc != null) {
            	Image base = getImage((ImageDescriptor) descriptor);
            	if(base != null)
	            	descriptor = new OverlayIcon((ImageDescriptor)descriptor, 
	            										base, 
	                                                    new ImageDescriptor[] {null, archivedDesc},  
	                                                    new Point(16,16),
	                                                    16512);
            }
		    label.setImage(getImage((ImageDescriptor)descriptor));
        }
    }

    /**
     * The element must be an IItem or the cast throws; non-contributor items such as team areas
     * only get their change listener registered, and their label is left unchanged.
     */
    public void updateLabel(ViewerLabel label, Object element) {
        if (fIsDisposed) return;
        registerListener((IItem)element);
        if (element instanceof IContributor)
            doContributor(label, (IContributor) element);
    }
    
    /**
     * Items whose origin is not an ITeamRepository are ignored; otherwise the listener is added at
     * most once per repository for contributors and once for team areas.
     */
    private void registerListener(IItem item) {
		Object origin = item.getOrigin();
		if (!(origin instanceof ITeamRepository)) return;
		ITeamRepository repo = (ITeamRepository) origin;
		if (item instanceof IContributor) {
			if (fContributorChangeRepos.contains(repo)) return;
			fContributorChangeRepos.add(repo);
			repo.itemManager().addItemChangeListener(IContributor.ITEM_TYPE, fChangeListener);
		} else if (item instanceof ITeamArea) {
			if (fTeamChangeRepos.contains(repo)) return;
			fTeamChangeRepos.add(repo);
			repo.itemManager().addItemChangeListener(ITeamArea.ITEM_TYPE, fChangeListener);
		}
    }

	/**
	 * A contributor from a repository is refreshed by a short-priority system job that fetches its
	 * partial item and then fires an event for that item on the UI thread. A null user refreshes
	 * all labels asynchronously. A non-null user whose origin is not a repository, or a disposed
	 * display, leads to no refresh.
	 */
	private void fireUserLabelProviderChanged(final IContributorHandle user) {
		if (user != null && !fDisplay.isDisposed()) {
		    
			Object origin = user.getOrigin();
			if (origin instanceof ITeamRepository) {
			    final ITeamRepository repository = (ITeamRepository) origin;
	            Job job = new Job(Messages.UserLabelProvider_2) {
	
	                protected IStatus run(IProgressMonitor monitor) {
	                    try {
	                	    // A TeamRepositoryException or a null item ends the job quietly with
	                	    // OK status and no refresh.
	                	    final IItem item = repository.itemManager().fetchPartialItem(user, 0, CollaborationUser.CONTRIBUTOR_PROPERTIES, monitor);
	                	    if (item == null || fDisplay.isDisposed()) return Status.OK_STATUS;
	            		    fDisplay.asyncExec(new Runnable() {
	            		        public void run() {
	            		            // Checked again on the UI thread because dispose may run
	            		            // between queuing and execution.
	            		            if (fIsDisposed) return;
	            					fireLabelProviderChanged(new LabelProviderChangedEvent(UserLabelProvider.this, item));
	            		        }
	            			});
	                    } catch (TeamRepositoryException e) {
	                        // stop
	                    }
	                    return Status.OK_STATUS;
	                }
	            };
			    
			    job.setPriority(Job.SHORT);
		        // As a system job it is kept out of the user-visible progress views.
		        job.setSystem(true);
				job.schedule();
			}
		} else {
		    if (!fDisplay.isDisposed()) {
			    fDisplay.asyncExec(new Runnable() {
			        public void run() {
			            if (fIsDisposed) return;
						fireLabelProviderChanged(new LabelProviderChangedEvent(UserLabelProvider.this, null));
			        }
				});
		    }
		}
	}
	
    /**
     * The bold variant of the theme's default font, fetched on first use and then cached.
     */
    private Font getBoldFont() {
        if (fBoldFont == null)
            fBoldFont = (Font)getResources().get(getNormalFontDescriptor().withStyle(SWT.BOLD));
        return fBoldFont;
    }
    
    /**
     * The choice is made on the standard status, so a status whose standard is AWAY is colored as
     * active; any standard other than AVAILABLE or AWAY gets the inactive color.
     */
    private Color getForegroundColor(CollaborationPresenceStatus status) {
        Assert.isNotNull(status);
        
        CollaborationPresenceStatus standard = status.getStandard();
        if (CollaborationPresenceStatus.STATUS_AVAILABLE.equals(standard) ||
            CollaborationPresenceStatus.STATUS_AWAY.equals(standard)) {
            return fActiveColor;    
        }
            
        return fInactiveColor;
    }

    private Font getItalicFont() {
        if (fItalicFont == null)
            fItalicFont = (Font)getResources().get(getNormalFontDescriptor().withStyle(SWT.ITALIC));
        return fItalicFont;
    }

    private Font getNormalFont() {
        if (fNormalFont == null)
            fNormalFont = (Font)getResources().get(getNormalFontDescriptor());
        return fNormalFont;
    }
    
/**
 * Since the user may freely switch from different themes, 
 * the UserLabelProvider controls the callbacks in this method. 
 */
    public void propertyChange(PropertyChangeEvent event) {
        Assert.isNotNull(event);
        // Clearing the three cached fonts makes the next getter calls rebuild them from the new
        // theme's default font; the full refresh then makes visible labels pick them up.
        if (event.getProperty().equals("CHANGE_CURRENT_THEME")) { //$NON-NLS-1$
            fNormalFont = null;
            fBoldFont = null;
            fItalicFont = null;
            fireUserLabelProviderChanged(null);
        }
    }
    
    /**
     * A repeated call returns at once. Fonts are not disposed here because they come from
     * getResources(); only the two colors this class allocated are released.
     */
    public void dispose() {
        if (fIsDisposed) return; 
        fIsDisposed = true;
        TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fRepoListener);
		// A repository present in both sets has purgeItemChangeListener called on it twice, once
		// from each loop.
		for (ITeamRepository repo : fTeamChangeRepos) {
			repo.itemManager().purgeItemChangeListener(fChangeListener);
		}
		for (ITeamRepository repo : fContributorChangeRepos) {
			repo.itemManager().purgeItemChangeListener(fChangeListener);
		}
        if (fActiveColor != null && !fActiveColor.isDisposed()) {
            fActiveColor.dispose(); 
            fActiveColor = null;
        }
        if (fInactiveColor != null && !fInactiveColor.isDisposed()) {
            fInactiveColor.dispose(); 
            fInactiveColor = null;
        }
        ICollaborationService service = CollaborationCore.getCollaborationService();
        // Unregisters from the same four listener lists joined in the constructor, so no
        // collaboration events reach this provider afterwards.
        service.removeSessionListener(fServiceListener);
        service.removePresenceListener(fServiceListener);
        service.removeUserListener(fServiceListener);
        service.getAccountManager().removeAccountListener(fServiceListener);
        super.dispose();
    }
}

/*
 * Builds viewer labels for contributors: the name as text (wrapped in a message when archived),
 * plus an icon, font and colour taken from the contributor's collaboration presence status.
 * Collaboration account, session, presence and user events, theme changes and shared item changes
 * are turned into label-changed events, either for one contributor or, with no elements, for every
 * label. Item change listeners are added lazily, once per repository and item type, the first time
 * an item from that repository is labelled. The provider must be built on the UI thread, and the
 * captured display is used to post every event back to it. After dispose, the fIsDisposed flag
 * makes pending callbacks and later label requests do nothing.
 */
package com.ibm.team.process.rcp.ui;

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
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.rcp.ui.ImagePool;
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
import java.util.Map;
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

/**
 * Provides label images (may include the example of presence) and text for a {@link IContributor}
 * 
 */
public class UserLabelProvider extends TypeLabelProvider implements IPropertyChangeListener {

	/**
	 * @return the descriptor of the default font of the current theme
	 */
	@SuppressWarnings("deprecation")
	private static final FontDescriptor getNormalFontDescriptor() {
		// Lazily created fonts are all derived from this descriptor, so after a theme change they
		// must be rebuilt; propertyChange clears them for that.
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry()
				.getDescriptor(JFaceResources.DEFAULT_FONT);
	}

	/**
	 * A null handle passed to fireUserLabelProviderChanged requests a refresh of every label; a
	 * contributor handle refreshes only that contributor.
	 */
	private final class CollaborationServiceListener implements ICollaborationSessionListener,
			ICollaborationPresenceListener, ICollaborationAccountListener, ICollaborationUserListener {
		CollaborationServiceListener() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.team.collaboration.core.account.ICollaborationAccountListener#accountNotification(com.ibm.team.collaboration.core.account.CollaborationAccountEvent)
		 */
		public void accountNotification(CollaborationAccountEvent event) {
			// An account change can alter the presence shown for any contributor, so every label
			// is refreshed.
			fireUserLabelProviderChanged(null); // force full update
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.team.collaboration.core.session.ICollaborationPresenceListener#presenceNotification(com.ibm.team.collaboration.core.session.CollaborationPresenceEvent)
		 */
		public void presenceNotification(CollaborationPresenceEvent event) {
			// A presence change concerns a single user, so only that contributor's label is
			// refreshed, after a background fetch.
			IContributorHandle handle = event.getUser().getContributor();
			fireUserLabelProviderChanged(handle);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.team.collaboration.core.session.ICollaborationSessionListener#sessionNotification(com.ibm.team.collaboration.core.session.CollaborationSessionEvent)
		 */
		public void sessionNotification(CollaborationSessionEvent event) {
			// Only session events of type 0 or 1 cause a full refresh; every other session event
			// type is ignored.
			final int type = event.getType();
			if (type == 0 || type == 1)
				fireUserLabelProviderChanged(null);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.team.collaboration.core.session.ICollaborationUserListener#userNotification(com.ibm.team.collaboration.core.session.CollaborationUserEvent)
		 */
		public void userNotification(CollaborationUserEvent event) {
			IContributorHandle handle = event.getUser().getContributor();
			fireUserLabelProviderChanged(handle);
		}
	}

	/**
	 * Both colours are created once in the constructor and chosen between by getForegroundColor;
	 * they are not rebuilt on theme change.
	 */
	Color fActiveColor = null;
	/**
	 * The three fonts stay null until first use, and propertyChange sets them back to null so that
	 * they are rebuilt from the new theme.
	 */
	private Font fBoldFont = null;
	Color fInactiveColor = null;
	private Font fItalicFont = null;
	private Font fNormalFont = null;
	
	private final CollaborationServiceListener fServiceListener = new CollaborationServiceListener();
	/**
	 * Repositories that already carry fChangeListener for contributors (this set) or for team
	 * areas (the next set); dispose purges the listener from each of them.
	 */
	private Set<ITeamRepository> fContributorChangeRepos = new HashSet<ITeamRepository>();
	private Set<ITeamRepository> fTeamChangeRepos = new HashSet<ITeamRepository>();
	/**
	 * Set once by dispose and checked by updateLabel and by runnables that were queued before
	 * dispose ran.
	 */
	private boolean fIsDisposed = false;
	/**
	 * Captured at construction; callbacks from background threads reach the UI through asyncExec
	 * on this display.
	 */
	private Display fDisplay;
	private ITeamRepositoryService.IRepositoryServiceListener fRepoListener = new ITeamRepositoryService.IRepositoryServiceListener() {
		public void addedRepository(ITeamRepository repositiory) {
		}

		// The repository is dropped from both sets, so dispose skips it, and a later label for an
		// item from the same repository registers the listener again.
		public void removedRepository(ITeamRepository repository) {
			if (fContributorChangeRepos.contains(repository))
				fContributorChangeRepos.remove(repository);
			if (fTeamChangeRepos.contains(repository))
				fTeamChangeRepos.remove(repository);
		}
	};
	

	/**
	 * Default Constructor
	 */
	public UserLabelProvider() {
	    // Display.getCurrent returns null off the UI thread, so construction anywhere else fails
	    // at once.
	    fDisplay = Display.getCurrent();
	    if (fDisplay == null) {
            throw new IllegalStateException("Must be called from the UI thread");
	    }
		// listen.
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fRepoListener);
		ICollaborationService service= CollaborationCore.getCollaborationService();
		service.addPresenceListener(fServiceListener);
		service.addSessionListener(fServiceListener);
		service.addUserListener(fServiceListener);
		service.getAccountManager().addAccountListener(fServiceListener);
		
		// The available and offline foreground colours stand for all presence states; see
		// getForegroundColor.
		fActiveColor = getResources().createColor(CollaborationUI.getForegroundColor(CollaborationPresenceStatus.STATUS_AVAILABLE, true));
		fInactiveColor = getResources().createColor(CollaborationUI.getForegroundColor(CollaborationPresenceStatus.STATUS_OFFLINE, true));
	}

	/**
	 * Text is always set; font and colour are set only when the status is neither unknown nor
	 * offline, and an icon is set only when a descriptor is found.
	 */
	private void doContributor(ViewerLabel label, IContributor contributor) {
		String contributorLabel = contributor.getName();
		if(contributor.isArchived()) {
			contributorLabel = NLS.bind(Messages.UserLabelProvider_1, contributorLabel);
		}
		label.setText(contributorLabel);

		ImageDescriptor descriptor = null;
		CollaborationPresenceStatus status = CollaborationCore.getCollaborationService().getPresenceStatus(contributor);
		// Unknown and offline users get only the offline icon, so the viewer's default font and
		// colour apply.
		if (status.isUnkown() || status.isOffline()) {
			descriptor = ImagePool.STATUS_OFFLINE;
		} else {
			// font.
			int style = CollaborationUI.getFontStyle(status);
			// Any style other than bold or italic, including plain, falls back to the normal theme
			// font.
			if (style == SWT.BOLD)
				label.setFont(getBoldFont());
			else if (style == SWT.ITALIC)
				label.setFont(getItalicFont());
			else
				label.setFont(getNormalFont());
			// color.
			label.setForeground(getForegroundColor(status));
			// icon.
			descriptor = CollaborationUI.getImageDescriptor(status, true);
		}
	
		// Overlays are composed over the status icon: the collaboration overlay goes in the second
		// slot and the archived marker in the third, or in the second when there is no
		// collaboration overlay. If the base image can't be obtained, the plain status icon is
		// kept.
		if (descriptor != null) {
			final ImageDescriptor overlayDescriptor = CollaborationUI.getOverlayDescriptor(contributor);
			ImageDescriptor archivedDesciptor = null;
			if (contributor.isArchived()) {
				archivedDesciptor = ImagePool.ARCHIVED_USER;
			}
			if (overlayDescriptor != null) {
				// OverlayIcon needs the base image as well as its descriptor, so the image is
				// fetched first.
				final Image base = getImage(descriptor);
				if (base != null)
					descriptor = new OverlayIcon(descriptor, base, new ImageDescriptor[] { null, overlayDescriptor, archivedDesciptor }, new Point(16, 16), 16512);
			} else if (archivedDesciptor != null) {
				final Image base = getImage(descriptor);
				if (base != null)
					descriptor = new OverlayIcon(descriptor, base, new ImageDescriptor[] { null, archivedDesciptor }, new Point(16, 16), 16512);
			}
			label.setImage(getImage(descriptor));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.jface.labelProviders.TypeLabelProvider#updateLabel(org.eclipse.jface.viewers.ViewerLabel,
	 *      java.lang.Object)
	 */
	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		// Labels requested after dispose are left untouched.
		if (fIsDisposed)
			return;
		// Every element given to this provider must be an IItem, or this cast throws; team areas
		// only get their listener registered here and receive no label changes.
		registerListener((IItem) element);
		if (element instanceof IContributor) {
			doContributor(label, (IContributor) element);
		}
	}
	
	private void registerListener(IItem element)
	{
		// Items whose origin is not a team repository get no change listener.
		Object origin = element.getOrigin();
		if (!(origin instanceof ITeamRepository))
			return;
		ITeamRepository repo = (ITeamRepository) origin;
		if (element instanceof IContributor)
		{
			// Checking the set first keeps each repository to one registration per item type,
			// however many items from it are labelled.
			if (fContributorChangeRepos.contains(repo))
				return;
			fContributorChangeRepos.add(repo);
			repo.itemManager().addItemChangeListener(IContributor.ITEM_TYPE, fChangeListener);
		}
		else if (element instanceof ITeamArea)
		{
			if (fTeamChangeRepos.contains(repo))
				return;
			fTeamChangeRepos.add(repo);
			repo.itemManager().addItemChangeListener(ITeamArea.ITEM_TYPE, fChangeListener);
		}
	}

	private ISharedItemChangeListener fChangeListener = new ISharedItemChangeListener() {
		
		// May be called off the UI thread, so the event is posted through the display.
		public void itemsChanged(List events) {
			/*
			 * Only changes with both a before and an after state are kept, so creations and deletions are
			 * ignored.
			 */
			final Map<UUID, IItem> map = new HashMap<UUID, IItem>();
			for (Iterator<?> iterator = events.iterator(); iterator.hasNext();) {
				SharedItemChangeEvent event = (SharedItemChangeEvent) iterator.next();
				if (event.getBeforeState() == null || event.getAfterState() == null)
					continue;
				// Keying by item id collapses several events for the same item in one batch into a
				// single entry; the later event wins.
				map.put(event.getSharedItem().getItemId(), event.getSharedItem());
			}
			
			// Batches holding only creations or deletions fire nothing.
			if (map.isEmpty())
				return;
			
			fDisplay.asyncExec(new Runnable() {
				public void run() {
					fireLabelProviderChanged(new LabelProviderChangedEvent(UserLabelProvider.this, map.values().toArray()));
				}
			});
		}
	};

	/**
	 * The contributor is fetched again in a background job so that the event carries a fresh item;
	 * a null handle skips the fetch and refreshes everything.
	 */
	private void fireUserLabelProviderChanged(final IContributorHandle handle) {
		if (handle != null) {
			if (!fDisplay.isDisposed())
			{
				Object origin = handle.getOrigin();
				if (!(origin instanceof ITeamRepository))
					return;
				final ITeamRepository repository = (ITeamRepository) origin; 
	            Job job = new Job(Messages.UserLabelProvider_2) { 
	                protected IStatus run(IProgressMonitor monitor) {
	                	try {
							// Only the collaboration contributor properties are fetched. A
							// TeamRepositoryException is swallowed, so that contributor's label
							// stays as it was and the job still reports OK.
							final IItem item = repository.itemManager().fetchPartialItem(handle, 0, CollaborationUser.CONTRIBUTOR_PROPERTIES, monitor);
							if (item == null || fDisplay.isDisposed())
								return Status.OK_STATUS;
		                    fDisplay.asyncExec(new Runnable() {
		                        public void run() {
		                        	// Dispose may run between the fetch and this runnable, so the
		                        	// flag is checked again on the UI thread.
		                        	if (fIsDisposed)
		                        		return;
									fireLabelProviderChanged(new LabelProviderChangedEvent(UserLabelProvider.this, item));
		                        }
		                    });
						} catch (TeamRepositoryException e) {
						}
	                	return Status.OK_STATUS;
	                }
	            };
	            // Decorate priority and system mode keep this refresh below normal work and out of
	            // the progress views.
	            job.setPriority(Job.DECORATE);
	            job.setSystem(true);
	            job.schedule();
			}

		} else {
			if (!fDisplay.isDisposed())
				fDisplay.asyncExec(new Runnable() {
					public void run() {
						if (fIsDisposed)
							return;
						// An event with null elements tells the viewers that every label may have
						// changed.
						fireLabelProviderChanged(new LabelProviderChangedEvent(UserLabelProvider.this, null));
					}
				});
		}
	}

	private Font getBoldFont() {
		if (fBoldFont == null) {
			fBoldFont = (Font) getResources().get(getNormalFontDescriptor().withStyle(SWT.BOLD));
		}
		return fBoldFont;
	}

	/**
	 * Only the standard status counts: available and away give the active colour, and every other
	 * state, for example busy, gives the inactive one.
	 */
	private Color getForegroundColor(CollaborationPresenceStatus status) {
		Assert.isNotNull(status);
		CollaborationPresenceStatus standard= status.getStandard();
		if (CollaborationPresenceStatus.STATUS_AVAILABLE.equals(standard) || CollaborationPresenceStatus.STATUS_AWAY.equals(standard)) {
			return fActiveColor;
		} else {
			return fInactiveColor;
		}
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		Assert.isNotNull(event);
		// Clearing the cached fonts makes the next getBoldFont, getItalicFont or getNormalFont
		// call rebuild from the new theme's descriptor, and the full refresh makes viewers ask for
		// them.
		if (event.getProperty().equals("CHANGE_CURRENT_THEME")) {
			fBoldFont = null;
			fItalicFont = null;
			fNormalFont = null;
			fireUserLabelProviderChanged(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.jface.labelProviders.TypeLabelProvider#dispose()
	 */
	@Override
	public void dispose() {
		// A second call returns here, so listeners are removed only once.
		if (fIsDisposed)
			return;
		fIsDisposed = true;
		TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fRepoListener);
		// A repository that is in both sets is purged twice.
		for (ITeamRepository repo : fTeamChangeRepos)
			repo.itemManager().purgeItemChangeListener(fChangeListener);
		for (ITeamRepository repo : fContributorChangeRepos)
			repo.itemManager().purgeItemChangeListener(fChangeListener);
		
		ICollaborationService service= CollaborationCore.getCollaborationService();
		service.removeSessionListener(fServiceListener);
		service.removePresenceListener(fServiceListener);
		service.removeUserListener(fServiceListener);
		service.getAccountManager().removeAccountListener(fServiceListener);
		// The superclass is disposed last, after every listener that could call back into this
		// provider has been removed.
		super.dispose();
	}
}

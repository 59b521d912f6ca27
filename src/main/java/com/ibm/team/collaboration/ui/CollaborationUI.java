package com.ibm.team.collaboration.ui;

import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.collaboration.internal.ui.action.ContactContributorsActionDelegate;
import com.ibm.team.collaboration.internal.ui.util.CollaborationUserImageManager;
import com.ibm.team.collaboration.ui.context.ICollaborationContextProvider;
import com.ibm.team.jface.ColorUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * A utiliy class providing convenience UI related helpers that can be reused by clients.
 * 
 */
public final class CollaborationUI {

    /*
     * Color ID for the color active available status.
     */
    private static final String COLOR_ACTIVE_ID = "com.ibm.team.collaboration.ui.CollaborationUI.COLOR_ACTIVE"; //$NON-NLS-1$
    
    /*
     * Color ID for the color inactive available status.
     */
    private static final String COLOR_INACTIVE_ID = "com.ibm.team.collaboration.ui.CollaborationUI.COLOR_INACTIVE"; //$NON-NLS-1$
    
    /**
     * Prompts the user to contact the specified contributors using the contributors preferred
     * collaboration provider.
     * 
     * @param source the workbench part to act as the source, must not be <code>null</code>
     * @param contributors a sequence of {@link IContributorHandle}s to contact must not be
     *        <code>null</code>
     * @param contextProvider a context provider used to supply context information to the contact
     *        dialog or <code>null</code> to supply no context or use the specified source part as
     *        the default
     * @param monitor progress monitor or <code>null</code>
     * @return a status indicating the result of the contact interaction
     */
    public static IStatus contactContributors(IWorkbenchPart source,
            Collection<IContributorHandle> contributors,
            final ICollaborationContextProvider contextProvider, IProgressMonitor monitor) {
        // An empty contributor collection is rejected, as is a null source or collection.
        Assert.isNotNull(source);
        Assert.isNotNull(contributors);
        Assert.isLegal(!contributors.isEmpty(), "Contributors must not be empty."); //$NON-NLS-1$
        // Replaced so that delegate.run always receives a non-null monitor.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        // A supplied context provider takes precedence. With null, the delegate's own provider is
        // used, which the contract above describes as the source part.
        ContactContributorsActionDelegate delegate = new ContactContributorsActionDelegate() {
            protected ICollaborationContextProvider getContextProvider() {
                if (contextProvider != null) {
                    return contextProvider;
                }
                return super.getContextProvider();
            }
        };
        // No real action exists here, so an empty Action is passed wherever the delegate expects
        // one.
        Action dummy = new Action() {
            //EMPTY
        };
        // Part first, then selection, then run, the same order in which the workbench drives an
        // action delegate. The contributors reach the delegate only as the selection.
        delegate.setActivePart(dummy, source);
        delegate.selectionChanged(dummy, new StructuredSelection(contributors.toArray()));
        return delegate.run(monitor);
    }
    
    /**
     * Returns the font style that should be used for the specified available status, either
     * {@link SWT#BOLD} or {@link SWT#NORMAL}.
     * 
     * @param status a presence status, must not be <code>null</code>
     * @return the font style for the specified available status
     */
    public static int getFontStyle(CollaborationPresenceStatus status) {
        Assert.isNotNull(status);
        // Only the standard status is consulted; a null standard gives SWT.NORMAL.
        CollaborationPresenceStatus standard = status.getStandard();
        if (standard != null && standard.isAvailable()) {
            return SWT.BOLD;
        }
        return SWT.NORMAL;
    }
    
    /**
     * Returns the foreground color that should be used for the specified presence status.
     * 
     * @param status a presence status, must not be <code>null</code>
     * @param enabled whether the foreground is for an enabled element
     * @return the foreground color for the specified presence status
     */
    public static RGB getForegroundColor(CollaborationPresenceStatus status, boolean enabled) {
        Assert.isNotNull(status);
        RGB result;
        // Disabled elements always get the inactive color, whatever the status. Enabled elements
        // get the active color only when the standard status is non-null and active. Both colors
        // come from the current theme's color registry, so theme changes are picked up on the next
        // call.
        if (enabled) {
            CollaborationPresenceStatus standard = status.getStandard();
            if (standard != null && standard.isActive()) {
                result = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
                        .getColorRegistry().getRGB(COLOR_ACTIVE_ID);
            } else {
                result = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
                        .getColorRegistry().getRGB(COLOR_INACTIVE_ID);
            }
        } else {
            result = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry()
                    .getRGB(COLOR_INACTIVE_ID);
        }
        return result;
    }
    
    /**
     * Returns the highlight color that corresponds to the specified presence status.
     * 
     * @param status a presence status, must not be <code>null</code>
     * @return the highlight color for the specified presence status
     */
    public static RGB getHighlightColor(CollaborationPresenceStatus status) {
        Assert.isNotNull(status);
        // Always starts from the enabled foreground, even for disabled elements, and mixes it with
        // black to give a darker shade.
        return ColorUtils.blend(new RGB(0, 0, 0), getForegroundColor(status, true), 60);
    }
    
    /**
     * Returns the image descriptor that should be used for the specified presence status.
     * 
     * @param status a presence status, must not be <code>null</code>
     * @param enabled whether the enabled or the disabled variant of the image is returned
     * @return the image descriptor for the specified presence status
     */
    public static ImageDescriptor getImageDescriptor(CollaborationPresenceStatus status,
            boolean enabled) {
        Assert.isNotNull(status);
        // elcl16 holds the enabled icons and dlcl16 the disabled ones. The $nl$ segment lets the
        // platform resolve a locale-specific copy.
        String path = enabled ? "$nl$/icons/full/elcl16/" //$NON-NLS-1$
                : "$nl$/icons/full/dlcl16/"; //$NON-NLS-1$
        CollaborationPresenceStatus standard = status.getStandard();
        // The match is against the standard status, not the given status. A null standard, or any
        // status other than the five listed, falls back to the offline icon.
        if (standard != null) {
            if (CollaborationPresenceStatus.STATUS_OFFLINE.equals(standard)) {
                return CollaborationUIPlugin.getImageDescriptor(path + "presence_offline.gif"); //$NON-NLS-1$
            } else if (CollaborationPresenceStatus.STATUS_AVAILABLE.equals(standard)) {
                return CollaborationUIPlugin.getImageDescriptor(path + "presence_available.gif"); //$NON-NLS-1$
            } else if (CollaborationPresenceStatus.STATUS_AWAY.equals(standard)) {
                return CollaborationUIPlugin.getImageDescriptor(path + "presence_away.gif"); //$NON-NLS-1$
            } else if (CollaborationPresenceStatus.STATUS_DO_NOT_DISTURB.equals(standard)) {
                return CollaborationUIPlugin.getImageDescriptor(path + "presence_dnd.gif"); //$NON-NLS-1$
            } else if (CollaborationPresenceStatus.STATUS_IN_A_MEETING.equals(standard)) {
                return CollaborationUIPlugin.getImageDescriptor(path + "presence_meeting.gif"); //$NON-NLS-1$
            }
        }
        return CollaborationUIPlugin.getImageDescriptor(path + "presence_offline.gif"); //$NON-NLS-1$
    }
    
    /**
     * Returns the image descriptor for the specified contributor at the requested size.
     * 
     * @param contributor a contributor handle for the contributor, must not be <code>null</code>
     * @param width the desired width of the image
     * @param height the desired height of the image
     * @param monitor a progress monitor, or <code>null</code> if progress reporting and cancellation
     *        are not desired
     * @return an image that represents the contributor
     */
    public static ImageDescriptor getImageDescriptor(IContributorHandle contributor, int width, int height, IProgressMonitor monitor) {
        Assert.isNotNull(contributor);
        // Both dimensions must be at least 1.
        Assert.isLegal(width > 0, "Width must be greater than zero"); //$NON-NLS-1$
        Assert.isLegal(height > 0, "Height must be greater than zero"); //$NON-NLS-1$
        return CollaborationUserImageManager.getImageDescriptor(contributor, width, height, monitor);
    }
    
    /**
     * Returns the presence status overlay that should be used for the specified presence status.
     * 
     * @param status a presence status, must not be <code>null</code>
     * @return the presence status overlay for the specified presence status
     */
    public static ImageDescriptor getOverlayDescriptor(CollaborationPresenceStatus status)  {
        Assert.isNotNull(status);
        Assert.isNotNull(status);
        // Uses the same status mapping and offline fallback as getImageDescriptor, but from a
        // single ovr16 folder with no enabled or disabled variant.
        String path = "$nl$/icons/full/ovr16/"; //$NON-NLS-1$
        CollaborationPresenceStatus standard = status.getStandard();
        if (standard != null) {
            if (CollaborationPresenceStatus.STATUS_OFFLINE.equals(standard)) {
                return CollaborationUIPlugin.getImageDescriptor(path + "presence_offline_ovr.gif"); //$NON-NLS-1$
            } else if (CollaborationPresenceStatus.STATUS_AVAILABLE.equals(standard)) {
                return CollaborationUIPlugin.getImageDescriptor(path + "presence_available_ovr.gif"); //$NON-NLS-1$
            } else if (CollaborationPresenceStatus.STATUS_AWAY.equals(standard)) {
                return CollaborationUIPlugin.getImageDescriptor(path + "presence_away_ovr.gif"); //$NON-NLS-1$
            } else if (CollaborationPresenceStatus.STATUS_DO_NOT_DISTURB.equals(standard)) {
                return CollaborationUIPlugin.getImageDescriptor(path + "presence_dnd_ovr.gif"); //$NON-NLS-1$
            } else if (CollaborationPresenceStatus.STATUS_IN_A_MEETING.equals(standard)) {
                return CollaborationUIPlugin.getImageDescriptor(path + "presence_meeting_ovr.gif"); //$NON-NLS-1$
            }
        }
        return CollaborationUIPlugin.getImageDescriptor(path + "presence_offline_ovr.gif"); //$NON-NLS-1$
    }
    
    /**
     * Returns an overlay image that represents the contributor relative to the logged in user, typically used to decorate elements or action contributions with a corresponding presence overlay icon.
     * 
     * @param contributor a contributor handle for the contributor, must not be <code>null</code>
     * @return the overlay image that should be used to represent the contributor, may be <code>null</code> 
     */
    public static ImageDescriptor getOverlayDescriptor(IContributorHandle contributor)  {
        Assert.isNotNull(contributor);
        // Only a contributor whose origin is an ITeamRepository can be matched against that
        // repository's logged-in user. Every other contributor gets null, so callers must handle a
        // null result.
        Object origin = contributor.getOrigin();
        if (origin instanceof ITeamRepository) {
            ITeamRepository repo = (ITeamRepository) origin;
            // Compares item ids, so a different handle for the logged-in user still matches.
            if (contributor.sameItemId(repo.loggedInContributor())) {
                return CollaborationUIPlugin.getImageDescriptor("$nl$/icons/full/ovr16/self_presence_ovr.gif"); //$NON-NLS-1$
            }
        }
        return null;
    }
    
    /*
     * Prevent instantiation.
     */
    private CollaborationUI() {
        // EMPTY
    }
}

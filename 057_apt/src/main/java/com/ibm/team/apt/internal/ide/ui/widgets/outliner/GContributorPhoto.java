/*
 * Shows a contributor's photo in a 32x32 box, loaded through the deferred-image base class, with a
 * presence-status icon drawn over its lower right corner. The constructor registers the gadget as
 * both presence listener and session listener and reads the owner's current status. dispose must
 * run to remove both listeners. Notifications may arrive off the UI thread. Each handler first
 * checks that the event's user matches the owner's item id, then posts the status change and a
 * redraw to the display thread, where paint reads fStatus.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationPresenceEvent;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationSessionEvent;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.session.ICollaborationPresenceListener;
import com.ibm.team.collaboration.core.session.ICollaborationSessionListener;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public final class GContributorPhoto extends GDeferredImage implements ICollaborationPresenceListener,
		ICollaborationSessionListener {

	/**
	 * The contributor whose photo is shown. Its item id is compared with the UUID of each event's
	 * user so that notifications about other users are dropped.
	 */
	private final IContributorHandle fOwner;
	private CollaborationPresenceStatus fStatus;

	public GContributorPhoto(CompositeGadget parent, IContributorHandle owner, TeamFuture<Image> imageFuture,
			OutlineResources outlineResources) {
		// Until the image future resolves, the unknown-contributor image is shown, laid out with a
		// fixed 32x32 size hint.
		super(parent, imageFuture, outlineResources.getImage(ImagePool.TEAM_UNKNOWN), 32, 32);

		fStatus = CollaborationPresenceStatus.STATUS_UNKNOWN;

		Assert.isNotNull(owner);

		fOwner = owner;

		ICollaborationService collaborationService = CollaborationCore.getCollaborationService();
		collaborationService.addPresenceListener(this);
		collaborationService.addSessionListener(this);
		// Replaces the STATUS_UNKNOWN placeholder set above with the service's current status for
		// the owner.
		fStatus = collaborationService.getPresenceStatus(owner);
	}

	@Override
	public void dispose() {
		ICollaborationService collaborationService = CollaborationCore.getCollaborationService();
		collaborationService.removePresenceListener(this);
		collaborationService.removeSessionListener(this);

		// The listeners are removed first, so the service stops calling back into this gadget
		// before the base cleanup runs.
		super.dispose();
	}

	@Override
	public void paint(GC gc, OutlineResources outlineResources) {
		super.paint(gc, outlineResources);

		Rectangle viewPort = getTransformation().toViewPort(fBounds);

		Image presenceIcon = JazzResources.getImageWithDefault(outlineResources.getResourceManager(), CollaborationUI
				.getOverlayDescriptor(fStatus));

		Rectangle bounds = presenceIcon.getBounds();

		// Anchors the status icon to the right and bottom edges of the 32x32 box. A 16x16 icon,
		// for example, lands at offset (16, 16) from the viewport origin.
		gc.drawImage(presenceIcon, viewPort.x + 32 - bounds.width, viewPort.y + 32 - bounds.height);

		ImageDescriptor otherAvatar = CollaborationUI.getOverlayDescriptor(this.fOwner);

		if (otherAvatar != null) {
			presenceIcon = JazzResources.getImageWithDefault(outlineResources.getResourceManager(), otherAvatar);
			// The second overlay sits 8 pixels left of the status icon. Its offset reuses the
			// status icon's width and height.
			gc.drawImage(presenceIcon, viewPort.x + 24 - bounds.width, viewPort.y + 32 - bounds.height);
		}

	}

	public void presenceNotification(final CollaborationPresenceEvent event) {
		Assert.isNotNull(event);

		if (!fOwner.getItemId().equals(event.getUser().getUUID())) {
			return;
		}

		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The runnable may execute after dispose, so the status is updated and redrawn
				// only while the gadget is still alive.
				if (!isDisposed()) {
					fStatus = event.getPresence().getStatus();
					redraw(true);
				}
			}
		});
	}

	public void sessionNotification(CollaborationSessionEvent event) {
		Assert.isNotNull(event);
		CollaborationUser user = event.getUser();
		// Only fires when the event carries a user and that user is the owner.
		if (user != null && fOwner.getItemId().equals(event.getUser().getUUID())) {
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					// The status is not taken from the event: the service is queried again for the
					// owner's status, on the UI thread.
					fStatus = CollaborationCore.getCollaborationService().getPresenceStatus(fOwner);
					redraw(true);
				}
			});
		}
	}

}

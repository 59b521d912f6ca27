/*
 * Shows an image that may still be loading. The image comes from a TeamFuture; until that
 * resolves, the gadget lays out with width and height hints and paints either a default image or
 * nothing. All constructors chain to the four-argument form. That form takes the result at once if
 * the future has already resolved, and otherwise registers a listener wrapped for the outline
 * item's display. When a result arrives after layout, the gadget redraws if the size matches the
 * hints, and otherwise resizes by the difference.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureAdapter;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEvent;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.util.UITeamFutureAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GDeferredImage extends SimpleGadget {

	/**
	 * Holds the future's result, the default image, or null. When null, layout falls back to the
	 * hints and paint draws nothing.
	 */
	private Image fImage;
	private int fWidthHint;
	private int fHeightHint;

	public GDeferredImage(CompositeGadget parent, final TeamFuture<Image> imageFuture) {
		this(parent, imageFuture, 0, 0);
	}

	public GDeferredImage(CompositeGadget parent, final TeamFuture<Image> imageFuture, Image defaultImage) {
		// The hints come from the default image's own bounds, so the placeholder is laid out at
		// its natural size.
		this(parent, imageFuture, defaultImage, defaultImage.getBounds().width, defaultImage.getBounds().height);
	}

	public GDeferredImage(CompositeGadget parent, final TeamFuture<Image> imageFuture, Image defaultImage, int widthHint, int heightHint) {
		this(parent, imageFuture, widthHint, heightHint);
		// The chained constructor may already have stored a resolved result; the default image is
		// used only when it did not.
		if (fImage == null)
			fImage = defaultImage;
	}
	
	public GDeferredImage(CompositeGadget parent, final TeamFuture<Image> imageFuture, int widthHint, int heightHint) {
		super(parent);
		
		fWidthHint = widthHint;
		fHeightHint = heightHint;
		// The resolved check and the listener registration both happen while holding the future's
		// own monitor.
		synchronized (imageFuture) {
			if (imageFuture.isResolved()) {
				fImage = imageFuture.getResult();
			} else {
				imageFuture.addListener(UITeamFutureAdapter.create(parent.getOutlineItem().getDisplay(),
						new TeamFutureAdapter<Image>() {
	
							@Override
							public void resolvingDone(TeamFutureEvent<Image> teamFuture) {
								Image image = teamFuture.getTeamFuture().getResult();
								// A null result keeps whatever image is already shown, whether
								// that is the default or nothing.
								if (image != null) {
									fImage = image;
									if (isLayouted()) {
										Rectangle imageBounds = fImage.getBounds();
										// These factors are the size change relative to the hints.
										// A 48x48 result with 32x32 hints gives (16, 16) and a
										// resize; equal sizes give (0, 0) and only a redraw.
										// Before layout, only fImage is set, and the next layout
										// picks it up.
										int factorX = imageBounds.width - fWidthHint;
										int factorY = imageBounds.height - fHeightHint;
										
										if (factorX == 0 && factorY == 0)
											redraw(true);
										else
											resize(factorX, factorY);
									}
								}
							}
	
							@Override
							public void resolvingFailed(TeamFutureEvent<Image> teamFuture) {
								// On failure, and likewise on cancellation, the future's status is
								// only logged; the current image stays.
								PlanningUIPlugin.log(teamFuture.getTeamFuture().getStatus());
							}
	
							@Override
							public void resolvingCanceled(TeamFutureEvent<Image> teamFuture) {
								PlanningUIPlugin.log(teamFuture.getTeamFuture().getStatus());
							}
	
						}));
			}
		}
	}

	public Image getImage() {
		return fImage;
	}

	@Override
	public int computeMinimalWidth() {
		if (fImage == null)
			return fWidthHint;
		return fImage.getBounds().width;
	}

	@Override
	protected Point arrangeContent(int originX, int originY, int widthHint, int heightHint) {
		if (fImage == null)
			return new Point(fWidthHint, fHeightHint);
		Rectangle imageBounds = fImage.getBounds();
		// SWT's getBounds returns a new Rectangle, so writing the hints into it leaves the image
		// untouched.
		if (widthHint != SWT.DEFAULT)
			imageBounds.width = widthHint;
		if (heightHint != SWT.DEFAULT)
			imageBounds.height = heightHint;
		return new Point(imageBounds.width, imageBounds.height);
	}

	@Override
	public void paint(GC gc, OutlineResources outlineResources) {
		if (fImage == null)
			return;
		Rectangle viewPort = getTransformation().toViewPort(fBounds);

		Rectangle imageBounds = fImage.getBounds();
		// Scales the whole source image into the laid-out viewport rectangle.
		gc.drawImage(fImage, 0, 0, imageBounds.width, imageBounds.height, viewPort.x, viewPort.y, viewPort.width,
				viewPort.height);

		if (getOutlineResources().debugLayout)
			gc.drawRectangle(viewPort.x, viewPort.y, viewPort.width - 1, viewPort.height - 1);
	}

}

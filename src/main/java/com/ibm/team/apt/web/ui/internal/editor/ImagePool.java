/*
 * Lists the planning UI icons. Each constant wraps an ImageSource built from a PNG under
 * internal/editor/images/obj32 in the com.ibm.team.apt.web.ui bundle. Callers take either the
 * ImageSource itself or, through getImageUri, the URI string it produces.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

/**
 * Planing UI icon pool.
 * 
 */
public enum ImagePool {
	RELEASE_BACKLOG(ImageSource.fromBundleImage("com.ibm.team.apt.web.ui", "internal/editor/images/obj32/release-plan.png")), //$NON-NLS-1$ //$NON-NLS-2$
	ITERATION_PLAN(ImageSource.fromBundleImage("com.ibm.team.apt.web.ui", "internal/editor/images/obj32/iteration-plan.png")), //$NON-NLS-1$ //$NON-NLS-2$
	ITERATION_KANBAN(ImageSource.fromBundleImage("com.ibm.team.apt.web.ui", "internal/editor/images/obj32/iteration-kanban.png")), //$NON-NLS-1$ //$NON-NLS-2$
	PRODUCT_BACKLOG(ImageSource.fromBundleImage("com.ibm.team.apt.web.ui", "internal/editor/images/obj32/product-backlog.png")), //$NON-NLS-1$ //$NON-NLS-2$
	CROSS_PROJECT_PLAN(ImageSource.fromBundleImage("com.ibm.team.apt.web.ui", "internal/editor/images/obj32/cross-proj-plan.png")), //$NON-NLS-1$ //$NON-NLS-2$
		/**
		 * This lone semicolon ends the constant list, so new icons go above it.
		 */
		;
	
	private final ImageSource fImageSource;
	
	private ImagePool(ImageSource imageSource) {
		fImageSource = imageSource;
	}
	
	public ImageSource getImageSource() {
		return fImageSource;
	}
	
	public String getImageUri() {
		return fImageSource.toUri();
	}
}

package com.ibm.team.repository.rcp.ui.parts;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;

/**
 * A base part, whose functionality can be either used directly, or indirectly by building the part on top of
 * the base part.
 * 
 */
public abstract class AbstractPart {

	private IControlSite site;

	private DisposeListener disposeListener = new DisposeListener() {

		public void widgetDisposed(DisposeEvent e) {
			dispose();
		}
	};

	public AbstractPart(IControlSite site, Object input) {
		this.site = site;
		// The part disposes itself when the site's parent composite is disposed. getParent may
		// create the site's nested control at this point.
		site.getParent().addDisposeListener(disposeListener);
	}

	public final IControlSite getControlSite() {
		return site;
	}

	/**
	 * Reuses an image the site's resource manager already holds. Otherwise the manager creates
	 * one, and it is released with those resources.
	 */
	protected final Image getImage(ImageDescriptor descriptor) {
		Image existing = (Image)site.getResources().find(descriptor);
		if (existing != null) {
			return existing;
		}
		return site.getResources().createImageWithDefault(descriptor);
	}

	/**
	 * Override this method to free any resources.
	 */
	protected void dispose() {
	}
}

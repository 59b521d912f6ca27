/*
 * A push-style action that calls the given Runnable when run and reports SWT.PUSH as its style;
 * the remaining members pass straight to AbstractActionExt.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * A pushbutton action that can be put in a menu or toolbar
 */
public final class PushAction extends AbstractActionExt {
	
	private Runnable runner;

	public PushAction(final ImageDescriptor image, final ImageDescriptor hoverImage, final String text, final String tooltip,
			Runnable runner) {
		super(image, hoverImage, text, tooltip);
		this.runner = runner;
	}
	
	public PushAction(final ImageDescriptor image, final String text, Runnable runner) {
		super(image, text);
		this.runner = runner;
	}
	
	public PushAction(final String text, Runnable runner) {
		super(text);
		this.runner = runner;
	}

	/**
	 * Runs the Runnable given to the constructor; it is not checked for null, so a null runner
	 * fails here.
	 */
	public void run() {
		runner.run();
	}

	@Override
	public int getStyle() {
		return SWT.PUSH;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
	}
	
	@Override
	public void setHoverImage(ImageDescriptor img) {
		super.setHoverImage(img);
	}
	
	@Override
	public void setImage(ImageDescriptor img) {
		super.setImage(img);
	}
	
	@Override
	public void setText(String text) {
		super.setText(text);
	}
	
	@Override
	public void setTooltip(String text) {
		super.setTooltip(text);
	}

	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
	}

}

package com.ibm.team.filesystem.ui.views;

import com.ibm.team.repository.rcp.ui.parts.INameable;
import com.ibm.team.repository.rcp.ui.parts.IPartSite;
import com.ibm.team.repository.rcp.ui.parts.PartSiteDecorator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Composite;

/**
 * This implementation of part site is used to wrap another part site.
 * It acts like the original site but creates a titled content area
 * for layout of other views.
 */
public class NestedSite extends PartSiteDecorator implements INameable {

	private ViewForm parent;
	private Composite content;
	private CLabel title;
	private ImageDescriptor oldImage;

	/**
	 * The ViewForm shows the title label at the top left and the toolkit composite as content.
	 * getParent hands out the content, so nested views lay out beneath the title.
	 */
	public NestedSite(Composite _parent, IPartSite toDelegateTo) {
		super(toDelegateTo);
		parent = new ViewForm(_parent, SWT.NONE);
		title = new CLabel(parent, SWT.NONE);
		content = toDelegateTo.getToolkit().createComposite(parent, SWT.NONE);
		parent.setContent(content);
		parent.setTopLeft(title);
	}

	public Composite getParent() {
		return content;
	}

	public INameable getNameable() {
		return this;
	}

	/**
	 * Ignored here; only the name, image and tooltip are shown, all through the title label.
	 */
	public void setContentDescription(String contentDescription) {
		// Do nothing
	}

	/**
	 * The new image is created before the previous one is destroyed. The descriptor is kept so the
	 * next call can release it.
	 */
	public void setImage(ImageDescriptor theImage) {
		title.setImage(theImage == null ? null : getResources().createImageWithDefault(theImage));
		if (oldImage != null)
			getResources().destroyImage(oldImage);
		oldImage = theImage;
	}

	public void setName(String newName) {
		title.setText(newName);
	}

	public void setTooltip(String toolTip) {
		title.setToolTipText(toolTip);
	}
}

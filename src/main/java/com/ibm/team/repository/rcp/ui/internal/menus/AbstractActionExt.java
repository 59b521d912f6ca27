/*
 * Provides a base IActionExt that stores an action's id, text, tooltip, three images, enablement
 * and visibility, and notifies registered change listeners when any of them changes. Each
 * protected setter compares the new value with the stored one and fires only when it differs,
 * tagging the event as appearance, enablement or visibility. Listener registration brackets a
 * lifecycle: allocate() runs when the first listener is added and deallocate() when the last one
 * is removed, so a subclass can attach to outside sources only while someone is watching.
 * Subclasses supply run() and getStyle().
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;

public abstract class AbstractActionExt implements IActionExt {

	/**
	 * The style of a plain push button, as getStyle() returns it.
	 */
	public static final int AS_PUSH_BUTTON = SWT.PUSH;

	private String id;
	
	public String getId() {
		return id;
	}
	
	protected void setId(String id) {
		this.id = id;
	}
	
	private ChangeListenerList changeListeners = new ChangeListenerList();
	
	// Metadata about this action
	
	private ImageDescriptor image,
		disabledImage,
		hoverImage;
	/**
	 * Text and tooltip start empty, and every constructor and setter asserts them non-null, so
	 * getText() and getTooltipText() never return null.
	 */
	private String text = "", //$NON-NLS-1$
		tooltip = ""; //$NON-NLS-1$
	private boolean enabled = true;
	private boolean visible = true;
	
	public AbstractActionExt(String text) {
		// No images, and an empty tooltip rather than one derived from the text.
		this(null, null, text, ""); //$NON-NLS-1$
	}
	
	public AbstractActionExt(ImageDescriptor image, String text) {
		// The same image serves as the hover image, and the tooltip is the text with mnemonic
		// markers stripped, e.g. "&Open" gives "Open".
		this(image, image, text, LegacyActionTools.removeMnemonics(text));
	}

	public AbstractActionExt(ImageDescriptor image, ImageDescriptor hoverImage, ImageDescriptor disabledImage, String text, String tooltip) {
		// All other constructors funnel into this one, so these asserts cover every way of
		// building the action.
		Assert.isNotNull(text);
		Assert.isNotNull(tooltip);
		
		this.text = text;
		this.image = image;
		this.tooltip = tooltip;
		this.hoverImage = hoverImage;
		this.disabledImage = disabledImage;
	}
	
	public AbstractActionExt(ImageDescriptor image, ImageDescriptor hoverImage, String text, String tooltip) {
		// The disabled image is a greyed variant of the normal image; it stays null when there is
		// no image.
		this(image, hoverImage, (image == null) ? null : ImageDescriptor.createWithFlags(image, SWT.IMAGE_DISABLE), text, tooltip);
	}
	
	public AbstractActionExt(ImageDescriptor image, ImageDescriptor disabledImage, String text) {
		// The image doubles as the hover image, and the tooltip is derived from the text through
		// SWTUtil.filterMnemonics.
		this(image, image, disabledImage, text, SWTUtil.filterMnemonics(text));
	}

	protected void setHoverImage(ImageDescriptor img) {
		// Util.equals tolerates nulls, so clearing or setting an image to or from null still
		// counts as a change. Firing only on real changes spares listeners redundant refreshes.
		if(!Util.equals(img, hoverImage)) {
			hoverImage = img;
			firePropertyChange(IActionExt.PROP_APPEARANCE);
		}
	}

	protected void setImage(ImageDescriptor img) {
		if(!Util.equals(img, image)) {
			image = img;
			firePropertyChange(IActionExt.PROP_APPEARANCE);
		}
	}
	
	protected void setDisabledImage(ImageDescriptor img) {
		if(!Util.equals(img, disabledImage)) {
			disabledImage = img;
			firePropertyChange(IActionExt.PROP_APPEARANCE);
		}
	}
	protected void setText(String text) {
		Assert.isNotNull(text);
		if(!Util.equals(text, this.text)) {
			this.text = text;
			firePropertyChange(IActionExt.PROP_APPEARANCE);
		}
	}
	
	protected void setTooltip(String text) {
		Assert.isNotNull(text);
		if(!Util.equals(text, tooltip)) {
			tooltip = text;
			firePropertyChange(IActionExt.PROP_APPEARANCE);
		}
	}
	
	protected void setEnabled(boolean isEnabled) {
		if(isEnabled != enabled) {
			enabled = isEnabled;
			firePropertyChange(IActionExt.PROP_ENABLEMENT);
		}
	}
	
	protected void setVisible(boolean isVisible) {
		if(isVisible != visible) {
			visible = isVisible;
			firePropertyChange(IActionExt.PROP_VISIBILITY);
		}
	}
	
	private void firePropertyChange(Object property) {
		changeListeners.notifyListeners(this, property);
	}

	public final void addChangeListener(IChangeListener listener) {
		// allocate() runs before the listener is added, so any event fired from inside allocate()
		// reaches nobody.
		if(changeListeners.isEmpty()) {
			allocate();
		}
		changeListeners.add(listener);
	}

	protected void allocate() {
	}

	public final void removeChangeListener(IChangeListener listener) {
		// Without this guard, removing from an already empty list would trigger a second
		// deallocate() with no matching allocate().
		if(changeListeners.isEmpty()) {
			return;
		}
		changeListeners.remove(listener);
		// Removing a listener that was never added leaves the list non-empty, so deallocate() is
		// not called.
		if(changeListeners.isEmpty()) {
			deallocate();
		}
	}
	
	protected void deallocate() {
	}
	
	public abstract void run();
	
	public abstract int getStyle();
	
	public final ImageDescriptor getImage() {
		return image;
	}

	public final ImageDescriptor getDisabledImage() {
		return disabledImage;
	}
	
	public final String getTooltipText() {
		return tooltip;
	}

	public final ImageDescriptor getHoverImage() {
		return hoverImage;
	}

	public final String getText() {
		return text;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final boolean isVisible() {
		return visible;
	}
	
	/**
	 * Plain actions report no selection and no submenu; subclasses override these for check or
	 * cascade styles.
	 */
	public boolean getSelection() {
		return false;
	}
	
	public IMenuExt getSubmenu() {
		return null;
	}
	
	/**
	 * Lets subclasses send events other than the built-in property constants through the same
	 * listener list.
	 */
	protected final void fireChangeEvent(Object event) {
		changeListeners.notifyListeners(this, event);
	}
	
}

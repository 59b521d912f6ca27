package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The clients-implemented version of a menu option.
 * 
 * Clients may implement this class directly or subclass {@link AbstractActionExt} to be useful
 */
public interface IActionExt extends Runnable {
	
	/**
	 * The key for tracking changes to an action's image, text, or tooltip
	 */
	public static final Object PROP_APPEARANCE = new Object();
	
	/**
	 * The key for tracking changes to an action's enablement state
	 */
	public static final Object PROP_ENABLEMENT = new Object();
		
	/**
	 * The key for tracking changes to an action's visibility state
	 */
	public static final Object PROP_VISIBILITY = new Object();
	
	/**
	 * The key for tracking changes to an action's selected state
	 */
	public static final Object PROP_SELECTED = new Object();

	/**
	 * Installs a listener that will receive notifications whenever the action changes. The
	 * meaning of the "property" parameter will depend on the type of event.
	 * 
	 * @see IActionExt#PROP_APPEARANCE
	 * @see IActionExt#PROP_ENABLEMENT
	 * @see IActionExt#PROP_VISIBILITY
	 * @see IActionExt#PROP_SELECTED
	 * 
	 * @param listener a listener to receive notifications about changes to the action's properties
	 */
	public void addChangeListener(IChangeListener listener);
	
	/**
	 * Removes a a listener that had previously been added with {@link #addChangeListener(IChangeListener)}
	 * 
	 * @param listener the listener to remove
	 */
	public void removeChangeListener(IChangeListener listener);

	/**
	 * Returns a unique ID for this action (optional)
	 * 
	 * @return a unique ID for this action
	 */
	public String getId();
	
	/**
	 * Returns an image for this action or null if no image should be displayed.
	 * 
	 * @return an image for this action or null if no image should be displayed.
	 */
	public ImageDescriptor getImage();
	
	/**
	 * Returns an image for this action to use when the action is disabled or null if no image should be displayed.
	 * This image will appear in the toolbar when the action is disabled.
	 * 
	 * @return an image for this action or null if no image should be displayed.
	 */
	public ImageDescriptor getDisabledImage();
	
	/**
	 * Returns a tooltip text for this action or the empty string or null if no text should be shown
	 * 
	 * @return a tooltip text for this action or the empty string or null if no text should be shown
	 */
	public String getTooltipText();
	
	/**
	 * Returns an image descriptor for this action or null if no image should be displayed when the user hovers 
	 * over the button. If this method returns null then the standard image will be used instead.
	 * 
	 * @return an image for this action or null if no image should be displayed.
	 */
	public ImageDescriptor getHoverImage();	
	
	/**
	 * Returns a string to display in a menu or label for this action or the empty string or null
	 * if no title should be shown.
	 * @return a string to display in a menu or label for this action or the empty string or null
	 * if no title should be shown.
	 */
	public String getText();
	
	/**
	 * True if this action is enabled, false otherwise
	 * @return true if the action is enabled
	 */
	public boolean isEnabled();
	
	/**
	 * True if this action is currently visible, false otherwise
	 * @return whether this action is visible
	 */
	public boolean isVisible();
	
	/**
	 * Returns the submenu for this action or null if the action doesn't represent a
	 * submenu at all. 
	 * @return the submenu for this action or null if the action doesn't represent a
	 * submenu at all. 
	 */
	public IMenuExt getSubmenu();
	
	/**
	 * Returns true if the action is selected, false if it isn't. This only makes sense if this
	 * action has a check or radio style, as those are the only styles that are able to show their 
	 * selection state.
	 * 
	 * @return true if the action is selected, false if it isn't 
	 */
	public boolean getSelection();
	
	/**
	 * Runs this action
	 */
	public void run();
	
	/** 
	 * Returns the SWT style of this action, such as SWT.CHECK, SWT.RADIO,
	 * SWT.PUSH, SWT.CASCADE or SWT.SEPARATOR.
	 * 	
	 * @return an integer defining the style of this action 
	 */
	public int getStyle();
}

/*
 * Helpers that turn IActionExt entries into SWT menu and toolbar items and keep those items in
 * step with their actions. getSortedEntries orders a menu's entries and tidies separators. The
 * createItem methods build one widget per entry, wire its selection to run() and hang any submenu
 * off it through a MenuViewer. The updateAction methods copy state from the action onto the
 * widget, and image descriptors are stored in widget data so each later update can release the
 * previous image from the same ResourceManager.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * This class contains a collection of functions for working with menus and actions
 * 
 * Clients may NOT instantiate or subclass this class
 */
public class ActionUtil {
	
	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private ActionUtil() { }

	/**
	 * Converts a traditional JFace IAction into an IActionExt.
	 * 
	 * @param action the action to convert
	 * @return the converted action
	 */
	public static IActionExt convertAction(IAction action) {
		return new ActionToActionExtAdapter(action);
	}
	
	/**
	 * Sorts the entries with the menu's own comparator. It then drops separators before the first
	 * non-separator and after the last one, and keeps only the last separator of a run. For
	 * example, [sep, A, sep1, sep2, B, sep3] becomes [A, sep2, B].
	 */
	static List getSortedEntries(IMenuExt menu) {
		ArrayList sorted = new ArrayList();
		sorted.addAll(menu.getEntries().toCollection());
		Collections.sort(sorted, menu.getOrder());
		
		boolean foundFirst = false;
		IActionExt lastSeparator = null;

		ArrayList result = new ArrayList();
		Iterator iter = sorted.iterator();
		while (iter.hasNext()) {
			IActionExt next = (IActionExt) iter.next();
			
			if (next.getStyle() == SWT.SEPARATOR) {
				if (foundFirst) {
					// A separator is only remembered, not added, so it is emitted only if a
					// non-separator follows it; a later separator replaces it.
					lastSeparator = next;
				}
			} else {
				// add the last separator if there was one that wasn't at the beginning of the list
				if (lastSeparator != null) {
					result.add(lastSeparator);
					lastSeparator = null;
				}
				
				// we found something that isn't a separator, so we'll be keeping separators in the list
				foundFirst = true;
				result.add(next);
			}
		}
		return result;
	}
	
	private static void setImage(MenuItem item, ResourceManager resources, ImageDescriptor newImage) {
		ImageDescriptor oldImage = (ImageDescriptor) item.getData("image_descriptor");
		
		// Equal descriptors mean the image already shown is still correct, and returning here
		// avoids allocating it a second time.
		if (Util.equals(newImage, oldImage)) {
			return;
		}
		
		if (newImage != null) {
			// createImageWithDefault allocates through the manager and falls back to a default
			// image if creation fails.
			item.setImage(resources.createImageWithDefault(newImage));
		} else {
			item.setImage(null);
		}
		if (oldImage != null) {
			// Releases the allocation made for the previous descriptor only after the new image is
			// set, so the item never shows an image that was just freed.
			resources.destroy(oldImage);
		}
		item.setData("image_descriptor", newImage);		
	}	
	
	static void updateAction(MenuItem item, ResourceManager resources, IActionExt next) {
		// With no action, only the image is released, so the manager does not keep the allocation.
		if (next == null) {
			setImage(item, resources, null);
		} else {
			String text = next.getText();
	
			// Each property is compared before it is set, so an update leaves widget state that
			// did not change untouched.
			if (!Util.equals(text, item.getText())) {
				item.setText(text);
			}
			
			setImage(item, resources, next.getImage());
			
			if (item.getEnabled() != next.isEnabled()) {
				item.setEnabled(next.isEnabled());
			}
			
			if (item.getSelection() != next.getSelection()) {
				item.setSelection(next.getSelection());
			}		
		}
	}	
	
	/**
	 * Same caching scheme as setImage for menu items, kept under its own data key so the three
	 * tool item images are tracked separately.
	 */
	private static void setHoverImage(ToolItem item, ResourceManager resources, ImageDescriptor newImage) {
		ImageDescriptor oldImage = (ImageDescriptor) item.getData("hot_image");
		
		if (Util.equals(newImage, oldImage)) {
			return;
		}
		
		if (newImage != null) {
			item.setHotImage(resources.createImageWithDefault(newImage));
		} else {
			item.setHotImage(null);
		}
		if (oldImage != null) {
			resources.destroy(oldImage);
		}
		item.setData("hot_image", newImage);		
	}

	private static void setDisabledImage(ToolItem item, ResourceManager resources, ImageDescriptor newImage) {
		ImageDescriptor oldImage = (ImageDescriptor) item.getData("disabled_image_descriptor");
		
		if (Util.equals(newImage, oldImage)) {
			return;
		}
		
		if (newImage != null) {
			item.setDisabledImage(resources.createImageWithDefault(newImage));
		} else {
			item.setDisabledImage(null);
		}
		if (oldImage != null) {
			resources.destroy(oldImage);
		}
		item.setData("disabled_image_descriptor", newImage);		
	}
		
	private static void setImage(ToolItem item, ResourceManager resources, ImageDescriptor newImage) {
		ImageDescriptor oldImage = (ImageDescriptor) item.getData("image_descriptor");
		
		if (Util.equals(newImage, oldImage)) {
			return;
		}
		
		if (newImage != null) {
			item.setImage(resources.createImageWithDefault(newImage));
		} else {
			item.setImage(null);
		}
		if (oldImage != null) {
			resources.destroy(oldImage);
		}
		item.setData("image_descriptor", newImage);		
	}
	
	static void updateAction(ToolItem item, ResourceManager resources, IActionExt next) {
		if (next == null) {
			setHoverImage(item, resources,null);
			setImage(item, resources,null);
		} else {
			String text = next.getTooltipText();
			// An empty tooltip is treated as none, so it compares equal to an item without a
			// tooltip and no empty tip is shown.
			if ("".equals(text)) {
				text = null;
			}
			
			if (!Util.equals(text, item.getToolTipText())) {
				item.setToolTipText(text);
			}
		
			setImage(item, resources, next.getImage());		
			setDisabledImage(item, resources, next.getDisabledImage());
			setHoverImage(item, resources, next.getHoverImage());
			
			if (item.getEnabled() != next.isEnabled()) {
				item.setEnabled(next.isEnabled());
			}
			
			if (item.getSelection() != next.getSelection()) {
				item.setSelection(next.getSelection());
			}		
		}
	}	
	
	static ToolItem createItem(ToolBar theMenu, ResourceManager mgr, int itemIndex, final IActionExt next) {
		int style = next.getStyle();
		
		// ToolItem has no cascade style, so a cascade entry becomes a push button and its submenu
		// is opened by the mouse-down listener below.
		if (style == SWT.CASCADE) {
			style = SWT.PUSH; 
		}
		final ToolItem item = new ToolItem(theMenu, style, itemIndex);	
		
		IMenuExt children = next.getSubmenu();				
		
		Menu theSubmenu = null;
		if (children != null) {
			theSubmenu = createNestedMenu(item);
			
			new MenuViewer(theSubmenu, children);
		}
		final Menu submenu = theSubmenu;
		
		if (next.getStyle() == SWT.CASCADE) {
			item.addListener(SWT.MouseDown, new Listener() {
				public void handleEvent(Event e) {
					// open the menu on mouse down if this is a cascade with no action to run itself
					if (submenu != null) {
						Point p = new Point(e.x, e.y);
						// Event coordinates are relative to the toolbar; mapping to null converts
						// them to display coordinates, which Menu.setLocation expects.
						p = Display.getCurrent().map(item.getParent(), null, p);
						submenu.setLocation(p);
						submenu.setVisible(true);
					}
				}
			});
		} else {
		
		
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// SWT.ARROW is reported when the arrow of a DROP_DOWN tool item is clicked;
					// any other selection runs the action.
					if (e.detail == SWT.ARROW) {
						// if the user clicks on the arrow then open the submenu
						if (submenu != null) {
							Point p = new Point(e.x, e.y);
							p = Display.getCurrent().map(item.getParent(), null, p);
							submenu.setLocation(p);
							submenu.setVisible(true);
						}					
														
					} else {
						next.run();
					}
				}
			});
		}
		
		// initialize the item from the action
		updateAction(item, mgr, next);
		
		return item;

	}

	static MenuItem createItem(Menu theMenu, ResourceManager mgr, int itemIndex, final IActionExt next) {
		int style = next.getStyle();
		
		// MenuItem has no DROP_DOWN style, so such an action becomes a push item, and only CASCADE
		// items get a submenu below.
		if (style == SWT.DROP_DOWN) {
			style = SWT.PUSH; 
		}
		
		final MenuItem item = new MenuItem(theMenu, style, itemIndex);	
		
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				next.run();
			}
		});	
		
		if (style == SWT.CASCADE) {
			// Nested submenu
			IMenuExt children = next.getSubmenu();				
			if (children != null) {
				Menu submenu = createNestedMenu(item);
				
				new MenuViewer(submenu, children);
			}
		}

		// initialize the item from the action
		updateAction(item, mgr, next);
		
		return item;
	}
	
	private static Menu createNestedMenu(MenuItem parent) {
		// Creating the menu on the item makes a drop-down menu, and setMenu lets SWT open it when
		// the cascade item is selected.
		final Menu submenu = new org.eclipse.swt.widgets.Menu(parent);
		parent.setMenu(submenu);		
		// The submenu is disposed together with its item, so rebuilding the menu leaves no
		// orphaned menus behind.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				submenu.dispose();
			}
		});
		return submenu;
		
	}
	
	private static Menu createNestedMenu(ToolItem parent) {
		// A tool item cannot own a menu, so a pop-up menu is created on the toolbar and shown by
		// the listeners in createItem; the dispose listener ties its lifetime to the item.
		final Menu submenu = new org.eclipse.swt.widgets.Menu(parent.getParent());		
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				submenu.dispose();
			}
		});
		return submenu;		
	}	
}

package com.ibm.team.workitem.rcp.ui.internal.util;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;

/**
 * Misc. utilities for working with push buttons
 */
public class ButtonUtils {

	/**
	 * Configures the button to open a menu when the button is clicked
	 * @param button the button
	 * @param menuManager the menu manager from which to create the menu
	 */
	public static void installMenu(final Button button, MenuManager menuManager) {
		// The resource manager is owned by the button, so the dropdown image is released when the
		// button is disposed.
		LocalResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(),button);
		Image existingImage = button.getImage();
		Image image = JazzResources.getImageWithDefault(resourceManager, ImagePool.DROPDOWN);
		if (image != existingImage) {
			button.setImage(image);
		}
		// Dispose any existing menu
		Menu existingMenu = button.getMenu();
		if (existingMenu != null)
			existingMenu.dispose();
		// Set the menu for the button and show on mouse clicks
		Menu menu = menuManager.createContextMenu(button);
		button.setMenu(menu);
		// The menu is looked up on each click, so a later setMenu on this button is picked up.
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Menu menu = button.getMenu();
				// Pop menu up right below button location
				Point location = button.getParent().toDisplay(button.getLocation());
				// The y position is moved down by the button's height so the menu opens below the
				// button rather than over it.
				location.y = location.y + button.getBounds().height;
				menu.setLocation(location);
				menu.setVisible(true);
			}
		});
		// Accessibility: report a fixed accessible role for the button
		button.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			@Override
			public void
			getRole(AccessibleControlEvent e) {
				e.detail = 11;
			}
		});
	}

}

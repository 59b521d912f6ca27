package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.jface.JazzResources;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;

/**
 * Utility methods for Buttons.
 */
public class ButtonUtils {

	/**
	 * Installs a drop-down menu for the specified button, using the specified {@link MenuManager}.
	 */
	public static void installMenu(final Button button,
			MenuManager menuManager) {
		
		// Set the button image.
		LocalResourceManager resourceManager 
			= new LocalResourceManager(JFaceResources.getResources(), button);
		// The resource manager is tied to the button, so the image it creates is released when the
		// button is disposed.
		Image existingImage = button.getImage();
		Image image = JazzResources.getImageWithDefault(resourceManager,
				Activator.getImageDescriptor("icons/misc/dropdown.gif")); //$NON-NLS-1$
		// setImage is called only when the image actually differs.
		if (image != existingImage) {
			button.setImage(image);
		}
		
		// Use the menu for the selection listener, too, so the menu is shown when the button is
		// clicked.
		Menu existingMenu = button.getMenu();
		// Disposes any previous menu so that re-installing a menu on the same button does not
		// leave the old one behind.
		if (existingMenu != null) {
			existingMenu.dispose();
		}
		Menu menu = menuManager.createContextMenu(button);
		button.setMenu(menu);
		
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Reposition the menu and make it visible.
				Menu menu = button.getMenu();
				// Converts the button position to display coordinates. Shifting it down by the
				// button height opens the menu just below the button.
				Point location = button.getParent().toDisplay(button.getLocation());
				location.y += button.getBounds().height;
				menu.setLocation(location);
				menu.setVisible(true);
			}
		});
		
		// Report the button as a menu to accessibility tools
		button.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_MENU;
			}
		});
	}
}

/*
 * Turns a push button into a drop-down: installMenu gives it an arrow image, builds a native menu
 * from a MenuManager and opens that menu just below the button when it is selected.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.jface.JazzResources;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;

@SuppressWarnings("restriction")
public class ButtonUtils {
	/**
	 * Set the menu to be shown when the button is clicked. The button's
	 * image will also be set to the drop down graphic.
	 * 
	 * @param button
	 * @param menuManager
	 */
	public static void installMenu(Button button, MenuManager menuManager) {
		// Tying the resource manager to the button lets images it creates be released when the
		// button is disposed.
		LocalResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), button);

		Image previousImage = button.getImage();
		Image buttonImage = JazzResources.getImageWithDefault(resourceManager,
				Activator.getImageDescriptor("icons/misc/dropdown.gif"));
		// setImage is skipped when the same image is already shown.
		if (buttonImage != previousImage) {
			button.setImage(buttonImage);
		}

		// Dispose of any previous menu
		Menu previousMenu = button.getMenu();
		// The old menu is disposed before replacement so its native resources are released when
		// installMenu runs again for this button.
		if (previousMenu != null) {
			previousMenu.dispose();
		}

		Menu nativeMenu = menuManager.createContextMenu(button);
		button.setMenu(nativeMenu);

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Menu contextMenu = button.getMenu();
				Point displayLocation = button.getParent().toDisplay(button.getLocation());
				// Button location is relative to its parent, so it is converted to display
				// coordinates and moved down by the button height to open the menu under it.
				displayLocation.y += button.getBounds().height;
				contextMenu.setLocation(displayLocation);
				contextMenu.setVisible(true);
			}
		});

		button.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getRole(AccessibleControlEvent e) {
				e.detail = 11;
			}
		});
	}
}

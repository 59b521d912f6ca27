package com.ibm.team.filesystem.ide.ui.process;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * A vars button is associated with a text field. The text field is updated and given focus when a menu item is selected.
 */
public class VarsButton {
	
	
	private Button fButton;
	
	public Button getButton() {
		return fButton;
	}

	public void setText(Text text) {
		fText = text;
	}

	/**
	 * Creates a dropdown arrow button whose menu inserts the chosen variable into the text field.
	 */
	public VarsButton(Composite parent, String tooltip, String [][] vars) {
		// Create as single SWT.ARROW|SWT.DOWN button.
		final Button arrowButton = new Button(parent, SWT.ARROW|SWT.DOWN);
		fButton = arrowButton;
		if (tooltip != null) {
			arrowButton.setToolTipText(tooltip);
		}
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(arrowButton);

		// Create the menu that drops down from the button
		final Menu menu= new Menu(arrowButton);

		arrowButton.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				menu.dispose();
			}
		});
		
		for (int i = 0; i < vars.length; i++) {
			MenuItem menuItem= new MenuItem(menu, SWT.NONE);
			menuItem.setText(vars[i][0]);
			final String var = vars[i][1];
			menuItem.setData(vars[i][1]);
			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The text field is looked up at click time, so setText may be called after
					// construction. Picks do nothing while it is null.
					Text text = getText();
					if (text != null) {
						text.insert(var);
						text.setFocus();
					}
				}
			});
	    }
		
		arrowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Rectangle arrowBounds= arrowButton.getBounds();
				// Opens the menu at the button's bottom-left corner, converted to display
				// coordinates.
				menu.setLocation(arrowButton.toDisplay(0, arrowBounds.height));
				menu.setVisible(true);
			}
		});
		
	}
	
	private Text fText;

	/**
	 * Return the text field that is updated when an item is picked from the menu
	 */
	public Text getText() {
		return fText;
	}
}

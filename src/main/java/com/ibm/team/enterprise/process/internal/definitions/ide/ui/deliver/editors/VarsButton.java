package com.ibm.team.enterprise.process.internal.definitions.ide.ui.deliver.editors;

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
 * Specialized button that pops up a menu of property or variable names that can be inserted in a text control.
 */
public class VarsButton {
	
	private Button fButton;
	private Text   fText;	// optional control to fill on mouse click.

	/**
	 * Each row of vars is {menu label, text to insert} and needs at least two entries. An empty
	 * array gives an empty menu.
	 */
	public VarsButton(Composite parent, String tooltip, final String[][] vars) {
		final Button arrowButton = new Button(parent, SWT.ARROW | SWT.DOWN);
		fButton = arrowButton;
		if (tooltip != null) {
			arrowButton.setToolTipText(tooltip);
		}
	    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(arrowButton);

		// An SWT pop-up menu belongs to the shell, not the button. The dispose listener ties its
		// lifetime to the button so it does not linger until the shell closes.
		final Menu menu = new Menu(arrowButton);
		arrowButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				menu.dispose();
			}
		});

		for (int i= 0; i < vars.length; i++) {
			MenuItem menuItem= new MenuItem(menu, SWT.NONE);
			menuItem.setText(vars[i][0]);
			final String var= vars[i][1];
			menuItem.setData(vars[i][1]);
			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {					
					// The target is read at click time, so setText may be called after
					// construction. With no target the selection does nothing.
					Text text= getText();
					if (text != null) {
						// Inserting replaces any selected text at the caret. Focus goes back so
						// typing continues.
						text.insert(var);
						text.setFocus();
					}
				}
			});
		}

		arrowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Places the menu at the button's bottom-left corner in display coordinates, so it
				// drops down just below the arrow.
				Rectangle arrowBounds= arrowButton.getBounds();
				menu.setLocation(arrowButton.toDisplay(0, arrowBounds.height));
				menu.setVisible(true);
			}
		});
	}
	
	/**
	 * From SWT point of view, this control can be anywhere on the parent composite.
	 * As such, you will need to set some variations of setLayoutData(gridLoc).
	 * Note that the only control here is the button.
	 * @return the button that will pop the menu upon selection.
	 */
	public Button getButton() {
		return fButton;
	}	
	
	/**
	 * @return the Text control that will fill out when the user selects a variable
	 * from the menu.
	 */
	public Text getText() {
		return fText;
	}

	/**
	 * Sets an optional Text control that will fill out when the user selects an option.
	 * 
	 * @param text the text control to set
	 */
	public void setText(Text text) {
		// Null is allowed and turns menu selections into no-ops.
		fText = text;
	}
}

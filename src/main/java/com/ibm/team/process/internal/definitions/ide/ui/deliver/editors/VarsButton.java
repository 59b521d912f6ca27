package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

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
 * Arrow button that pops up a menu of variables and inserts the chosen value into the target text
 * at the caret.
 */
public class VarsButton {

	private Button fButton;
	private Text fText;

	/**
	 * Each row of vars must be {label, value}. A shorter row throws
	 * ArrayIndexOutOfBoundsException, and an empty array gives an empty menu.
	 */
	public VarsButton(Composite parent, String tooltip, final String[][] vars) {

		// make an arrow button to pop a menu to choose variable names

		fButton = new Button(parent, SWT.ARROW | SWT.DOWN);
		if (tooltip != null) {
			fButton.setToolTipText(tooltip);
		}
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(fButton);
		
		// create the context menu
		final Menu menu = new Menu(fButton);
		
		// SWT ties a menu to the shell, not to the button, so it is disposed here with the button.
		fButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				menu.dispose();
			}
		});

		// populate the menu with the available variable
		for (int i = 0; i < vars.length; i++) {
			MenuItem menuItem = new MenuItem(menu, 0);
			menuItem.setText(vars[i][0]);
			final String var = vars[i][1];
			menuItem.setData(vars[i][1]);
			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The target is read when an item is chosen, so setText can retarget it later.
					// When it is null, nothing is inserted.
					Text text = getText();
					if (text != null) {
						// Insert replaces any selected text.
						text.insert(var);
						text.setFocus();
					}
				}
			});
		}

		// button opens menu
		fButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Rectangle arrowBounds = fButton.getBounds();
				// Positions the menu below the button's bottom-left corner. toDisplay converts the
				// point to the screen coordinates that setLocation expects.
				menu.setLocation(fButton.toDisplay(0, arrowBounds.height));
				menu.setVisible(true);
			}
		});

	}
	
	/**
	 * Return the button that is created by this composite
	 * @return the arrow button used to pop-up the context menu
	 */
	public Button getButton() {
		return fButton;
	}
	
	/**
	 * Get the text widget in which the variable will be inserted, 
	 * if the target widget is known when the composite is created
	 * @return the associated text widget
	 */
	public Text getText() {
		return fText;
	}
	
	/**
	 * Modify the target text widget for command selection
	 * @param text the new associated text (can be null to avoid auto-insertion)
	 */
	public void setText(Text text) {
		fText = text;
	}
}

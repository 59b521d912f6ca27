/*
 * Builds a down-arrow button that pops up a menu of variables and inserts the chosen variable's
 * value into a text field. Callers pass rows of label and value, then attach the target field with
 * setText; the field is looked up only when an entry is picked, so it may be attached later, and
 * picks do nothing while none is attached.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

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

public class VarsButton {
	private Button fButton;
	private Text fText;		
	
	/**
	 * Creates a menu that contains variable choices.
	 * It provides a way for users to list all of the available variables for a particular templated entry.
	 * 
	 * @param parent
	 * @param tooltip
	 * @param vars
	 */
	public VarsButton(Composite parent, String tooltip, String [][] vars) 
	{		
		Button arrowButton;
		arrowButton = new Button(parent, SWT.ARROW | SWT.DOWN);
		fButton = arrowButton;
		if (tooltip != null)
			arrowButton.setToolTipText(tooltip);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(arrowButton);
		// The menu is owned by the arrow button, and the dispose listener frees it together with
		// the button.
		final Menu menu = new Menu(arrowButton);
		arrowButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				menu.dispose();
			}
		});
		MenuItem menuItem;
		// Each row needs at least two entries: index 0 is the menu label and index 1 the inserted
		// text, so a row {A, B} shows A and inserts B.
		for (int i=0; i<vars.length; i++) {
			menuItem = new MenuItem(menu, 0);
			menuItem.setText(vars[i][0]);
			final String var = vars[i][1];
			menuItem.setData(vars[i][1]);
			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Text text = getText();
					if (text != null) {
						text.insert(var);
						text.setFocus();
					}
				}
			});
		}
		arrowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Rectangle bounds = arrowButton.getBounds();
				// Opens the menu at the button's bottom-left corner: the local point (0, height)
				// is converted to screen coordinates, as setLocation expects.
				menu.setLocation(arrowButton.toDisplay(0, bounds.height));
				menu.setVisible(true);
			}
		});
	}
	
	public Button getButton() {
		return fButton;
	}

	public Text getText() {
		return fText;
	}
	
	public void setText(Text text) {
		fText = text;
	}

}

/*
 * Builds a two-column preference page that holds an information-center table and a button group,
 * and saves the table's first entry to the stored preferences when Apply or OK is pressed.
 * performOk delegates to performApply. performDefaults replaces the table's rows with the one
 * entry contributed through the extension registry. The table field is filled in createContents
 * and read by the apply and defaults actions, so those actions depend on the contents having been
 * created first.
 */
package com.ibm.team.process.ide.help.server.prefs;

import com.ibm.team.process.ide.help.common.IC;
import com.ibm.team.process.ide.help.common.ICButtons;
import com.ibm.team.process.ide.help.common.ICTable;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for selecting the help information center.
 */
public class EWMPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private ICTable table;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		GridLayout l = new GridLayout();
		l.numColumns = 2;
		l.marginHeight = 2;
		l.marginWidth = 2;
		top.setLayout(l);
		GridData data = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		top.setLayoutData(data);

		try {
			// The ICTable constructor can throw MalformedURLException; in that case only the stack
			// trace is printed and the table field keeps its previous value.
			table = new ICTable(top);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		new ICButtons(top, this);
		
		Dialog.applyDialogFont(top);
		return parent;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
				// nothing to do
	}

	/**
	 * Widens the inherited protected method to public so code outside the page can give buttons
	 * the same layout data as the page's own buttons.
	 */
	public GridData setButtonLayoutData(Button button) {
		return super.setButtonLayoutData(button);
	}

	public ICTable getTable() {
		return table;
	}

	/**
	 * Method performApply.
	 */
	protected void performApply() {
		List ics = table.getICs();
		// Only the first entry of the table is stored. An empty list makes get(0) throw
		// IndexOutOfBoundsException.
		ICPreferences.setIC((IC) ics.get(0));
	}

	/**
	 * Method performOk.
	 * @return boolean
	 */
	public boolean performOk() {
		performApply();
		return true;
	}

	public void performDefaults() {
		IC ic = ICPreferences.getContributedIC();
		List ics = new ArrayList();
		ics.add(ic);
		table.setICs(ics);
	}

}

/*
 * Base for a drop-down action with one checkable item per severity, errors and warnings, each
 * stored as a boolean preference. getMenu(Control) rebuilds the menu on every call and checks each
 * item from the preference store; choosing an item writes its check state through
 * setSeverityEnabled, and getEnabledSeverities reads the current choice back for subclasses.
 * SEVERITIES and SEVERITY_LABELS are parallel: label i belongs to severity i.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/** 
 * Abstract action to select certain group of problems.
 */
public abstract class SelectProblemAction extends Action implements IMenuCreator {
	protected TeamAdvisorView fView;
	private Menu fMenu;

	/**
	 * This order fixes both the menu item order and the order of getEnabledSeverities' result.
	 */
	private static final int[] SEVERITIES= new int[] { IStatus.ERROR, IStatus.WARNING };
	private static final String[] SEVERITY_LABELS= new String[] {
		Messages.SelectProblemAction_0,
		Messages.SelectProblemAction_1
	};
	/**
	 * Every severity other than ERROR maps to the warnings key, e.g. IStatus.INFO reads
	 * "adviceViewSelectWarnings".
	 */
	private static String getPreferenceKey(int severity) {
		return (severity == IStatus.ERROR) ? "adviceViewSelectErrors" //$NON-NLS-1$
				: "adviceViewSelectWarnings"; //$NON-NLS-1$
	}
	
	public SelectProblemAction(TeamAdvisorView view) {
		fView= view;
		// Registering as menu creator gives the action its drop-down.
		setMenuCreator(this);
	}

	/**
	 * Result follows SEVERITIES order: with only warnings enabled it is {IStatus.WARNING}, with
	 * none an empty array.
	 */
	protected int[] getEnabledSeverities() {
		List severities= new ArrayList();
		for (int i= 0; i < SEVERITIES.length; i++) {
			int severity= SEVERITIES[i];
			if (isSeverityEnabled(severity))
				severities.add(Integer.valueOf(severity));
		}
		int[] enabled= new int[severities.size()];
		for (int i= 0; i < enabled.length; i++)
			enabled[i]= ((Integer)severities.get(i)).intValue();
		return enabled;
	}
	
	public Menu getMenu(Control parent) {
		// Each call replaces and disposes the previous menu so only one exists at a time.
		if (fMenu != null) 
			fMenu.dispose();
		fMenu= new Menu(parent);	
		for (int i= 0; i < SEVERITIES.length; i++)
			addAction(fMenu, SEVERITY_LABELS[i], SEVERITIES[i]);
		return fMenu;
	}

	private void addAction(Menu menu, String label, final int severity) {
		Action action= new Action(label) {
			public void run() {
				// Stores the item's current check state for its severity.
				setSeverityEnabled(severity, isChecked());
			}
		};
		// Setting the check state from the preference makes the item a check box showing the
		// stored value.
		action.setChecked(isSeverityEnabled(severity));
		ActionContributionItem item= new ActionContributionItem(action);
		item.fill(menu, -1);
	}

	protected void setSeverityEnabled(int severity, boolean enabled) {
		IPreferenceStore store= ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		// Written at once; the next getMenu or getEnabledSeverities call sees the new value.
		store.setValue(getPreferenceKey(severity), enabled);
	}

	private boolean isSeverityEnabled(int severity) {
		IPreferenceStore store= ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		return store.getBoolean(getPreferenceKey(severity));
	}
	
	public void dispose() {
		if (fMenu != null)
			fMenu.dispose();
	}

	/*
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu parent) {
		// Only the control-based drop-down is supplied; this variant gives no menu.
		return null;
	}
}

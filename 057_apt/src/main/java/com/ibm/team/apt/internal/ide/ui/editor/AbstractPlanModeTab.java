/*
 * Base class for one tab in a plan mode configuration area. Subclasses supply an identifier, a
 * display name and an SWT control. The base class holds the PlanModeState input and the owning
 * configuration part, both set from outside. Tabs sort by identifier alone, so a tab with
 * identifier "a" sorts before one with "b". By default, update reports OK and getAction returns no
 * action.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractPlanModeTab implements Comparable<AbstractPlanModeTab> {
	/**
	 * Protected so subclasses can read the shared plan mode state directly; it stays null until
	 * setInput is called.
	 */
	protected PlanModeState fInput;
	private PlanModeConfigurationPart fConfigurationPart;
	
	/**
	 * Returns an identifier for the modal tab.  This is used for ordering.
	 * This should not contain any translatable strings.
	 * @return an identifier for this tab
	 */
	public abstract String getIdentifier();
	
	public abstract String getName();

	public abstract Control createControl(Composite parent, FormToolkit toolkit);

	public abstract Control getControl();
	
	protected IStatus update() {
		return Status.OK_STATUS;
	}
	
	protected void setInput(PlanModeState input) {
		fInput = input;
	}
	
	protected PlanModeState getInput() {
		return fInput;
	}
	
	public void setConfigurationPart(PlanModeConfigurationPart configurationPart) {
		fConfigurationPart = configurationPart;
	}	
	
	public PlanModeConfigurationPart getConfigurationPart() {
		return fConfigurationPart;
	}


	/**
	 * Uses String.compareTo on the identifiers, so two tabs with equal identifiers compare as 0.
	 */
	public int compareTo(AbstractPlanModeTab o) {
		return getIdentifier().compareTo(o.getIdentifier());
	}

	public Action getAction(String id) {
		return null;
	}
	
}

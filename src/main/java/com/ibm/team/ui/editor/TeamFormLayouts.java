package com.ibm.team.ui.editor;

import com.ibm.team.ui.internal.editor.TeamFormData;
import com.ibm.team.ui.internal.editor.TeamFormLayout;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Static factory for layouts in the team form layout system.
 */
public class TeamFormLayouts {

	/**
	 * Creates a new TeamFormLayout with the given
	 * composite and its configuration.
	 */
	public static ITeamFormLayout createLayout(Composite composite, ITeamFormConfiguration conf) {
		// These static methods hand off to the internal team form classes, so callers only see the
		// public interfaces.
		return TeamFormLayout.createLayout(composite, conf);
	}
	
	/**
	 * Returns the layout associated with this composite. The method
	 * assumes that the layout on the composite is an instance of the
	 * TeamFormLayout and will clearcast to returnt his type when possible.
	 * In case of an non applicable cast, the method will return null.
	 */
	public static ITeamFormLayout getLayout(Composite composite) {
		// This is null when the composite's layout is not a team form layout.
		return TeamFormLayout.getLayout(composite);
	}

	/**
	 * Returns the control data set on the control or null, if no data has
	 * been set.
	 * @param control
	 * @return the control data, or null
	 */
	public static ITeamFormData getLayoutData(Control control) {
		return TeamFormData.getLayoutData(control);
	}

	/**
	 * Sets the control data on the control to the given data.
	 * Passing in null will clear the data.
	 * @param control
	 * @param data control data that will be associated to this control.
	 * The control data is used in TeamFormLayout to indicate the layout
	 * strategy for this control
	 */
	public static void setLayoutData(Control control, ITeamFormData data) {
		// Passing null clears the data on the control.
		TeamFormData.setLayoutData(control, data);
	}
}

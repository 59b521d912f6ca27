package com.ibm.team.ui.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Layout and layout data to be used in the team forms.
 */
public interface ITeamFormLayout {

	/**
	 * Add the controls to the layout, constraint by the
	 * position in the guide with controlData.
	 */
	public void add(Control control, String guide, ITeamFormData controlData);

	/**
	 * Add the controls to the layout, constraint by the
	 * position in the guide with the default control form data.
	 */
	public void add(Control control, String guide);
	
	public void nextGuide();
	
	public Composite getContainer();
}

package com.ibm.team.build.ui.properties;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An editor for the value of a build property of a given kind: it lets the user pick or enter the
 * value (in a dialog of its own), and gives the label the value is shown by.
 */
public abstract class AbstractBuildPropertyEditor {

	/**
	 * Lets the user edit the value of the property of the context, and sets the new value on the
	 * property.
	 * 
	 * @param context
	 *            the property to edit, and where to edit it
	 * @return <code>true</code> if the value was changed, <code>false</code> if the user cancelled
	 */
	public abstract boolean editProperty(IBuildPropertyEditorContext context);

	/**
	 * The label the value of the property is shown by. This editor shows the value itself; editors
	 * whose values are ids (such as item UUIDs) show the name of what the id stands for.
	 * 
	 * @param context
	 *            the property whose value is shown
	 * @param monitor
	 *            the progress monitor, or <code>null</code>
	 * @return the label of the value
	 * @throws TeamRepositoryException
	 *             if what the value stands for could not be fetched
	 */
	public String getPropertyValueLabel(IBuildPropertyEditorContext context, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return context.getProperty().getValue();
	}

	/**
	 * Whether a value is one this editor can show and edit. Any value is, unless an editor needs
	 * values of a form of its own.
	 * 
	 * @param value
	 *            the value of a property
	 * @return <code>true</code> if the editor can handle the value
	 */
	public boolean isValueSane(String value) {
		return true;
	}
}

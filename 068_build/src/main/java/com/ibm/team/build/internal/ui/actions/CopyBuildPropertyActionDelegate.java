package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.helper.ClipboardHelper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Action delegate that can copy the values of the selected build properties to the clipboard.
 */

public class CopyBuildPropertyActionDelegate extends ActionDelegate {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private List fSelectedElements;
	
	
	/**
	 * Triggers a copy of properties onto the clipboard
	 * @param action The Action which is calling this method
	 */
	public void run(IAction action) {
		copyValuesToClipboard(fSelectedElements);
	}

	/**
	 * Nothing is copied unless the list passes isValidCopy.
	 */
	public static void copyValuesToClipboard(List<IBuildProperty> properties) {
		String copyText = getCopyText(properties);
		if (copyText == null) {
			return;
		}
		// getCopyText returns an empty string, not null, when the list is null, empty or not a
		// valid copy.
		if (copyText.equals(EMPTY_STRING)) {
			return; // we should have already determined this and not fired the action.
		}
			ClipboardHelper.getDefault().copyTextToClipboard(copyText, Display.getCurrent());
	}
	
	/**
	 * Creates the copy text for a set of properties
	 * @param properties The properties to generate text for
	 * @return the created text
	 */
	public static String getCopyText(List<IBuildProperty> properties) {
		
		StringBuffer buffer = new StringBuffer();
		// The whole list is rejected unless every element is an IBuildProperty and at least one
		// has a non-empty value. Hidden properties are then skipped.
		if (properties != null && (!properties.isEmpty())) {
			if (isValidCopy(properties)) {
				Iterator iter = properties.iterator();
				while(iter.hasNext()) {
					Object next = iter.next();
					IBuildProperty currentProperty = (IBuildProperty) next;
					
					if (!currentProperty.isHidden()) {
						// Values are joined by the platform line separator, e.g. values "a" and
						// "b" give "a", a separator, then "b".
						buffer.append(currentProperty.getValue());
						if (iter.hasNext()) {
							buffer.append(System.getProperty("line.separator")); //$NON-NLS-1$
						}
					}
				}
			} 
		}	
		return new String(buffer);
	}
		
	/**
	 * Tracks the selected build properties, so that they can later be copied to the clipboard
	 * @param action The Action which is calling this method
	 * @param selection The IStructuredSelection representing the property we are interested in copying
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		boolean isValueSet = false;
		
		if (selection instanceof IStructuredSelection) {
			fSelectedElements = (((IStructuredSelection) selection).toList());
			isValueSet = isValidCopy(fSelectedElements);
		}
		// The action is enabled only for a structured selection that is a valid copy.
		action.setEnabled(isValueSet);
	}

	/**
	 * Given the current selection of build properties, can we copy it?
	 * @param propertiesToCopy the selected elements
	 * @return <code>true</code> iff there are valid properties to copy.
	 */
	public static boolean isValidCopy(List propertiesToCopy) {
		boolean isValueSet = false;
		Iterator buildProperties = null;
		// An empty list passes the type check but still yields false, since no value is found.
		if (propertiesToCopy != null && areBuildProperties(propertiesToCopy)) {
			buildProperties = propertiesToCopy.iterator();
			// The scan stops at the first property with a non-null, non-empty value.
			while(!isValueSet && buildProperties.hasNext()) {
				IBuildProperty thisProperty = (IBuildProperty) buildProperties.next();
				if (thisProperty.getValue() != null) {
					if (!thisProperty.getValue().equals(EMPTY_STRING)) {
						isValueSet = true;
					}
				}
			}
		}
		return isValueSet;
	}
	
	/*
	 * Assume empty list is valid
	 */
	private static boolean areBuildProperties(List propertiesToCopy) {
			Iterator iterator = propertiesToCopy.iterator();
		while (iterator.hasNext()) {
			final Object next = iterator.next();
			if (!(next instanceof IBuildProperty)) {
				return false;
			}
		}
		return true;
	}

	protected List<IBuildProperty> getSelectedElements() {
		return fSelectedElements;
	}

}

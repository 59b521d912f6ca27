package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.helper.ClipboardHelper;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Action delegate that can copy the selected build properties onto the clipboard.
 * This copies the selected properties in the Java Properties format. For example:
 * 	# the 'type' property description would go here
 * 	default.type = build
 *  
 * 	# the 'shortLabel' property description would go here
 * 	#shortLabel = 
 *	
 * Hidden properties are written commented out and without their value.
 */
public class CopyBuildPropertyAsPropertiesFormatActionDelegate extends ActionDelegate implements IActionDelegate {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * For name "type" and value "build" this gives "type = build".
	 */
	private static final String NAME_VALUE_LINE = "{0} = {1}"; //$NON-NLS-1$
	private static final String NAME_VALUE_COMMENTED_LINE = "#{0} = {1}"; //$NON-NLS-1$
	private static final String DESCRIPTION_LINE = "# {0}"; //$NON-NLS-1$
	private static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$


  private List fSelectedElements;

	public void run(IAction action) {

		// With nothing selected the clipboard is left untouched.
		if (fSelectedElements == null || fSelectedElements.isEmpty()) return;
		
		StringBuffer fBuffer = new StringBuffer();
		Iterator iter = fSelectedElements.iterator();
		while(iter.hasNext()) {
			Object next = iter.next();
			// Elements that are not build properties are skipped and add no separator lines.
			if (next instanceof IBuildProperty) {
				IBuildProperty currentProperty = (IBuildProperty) next;
				String description = currentProperty.getDescription();
				// The description line is written only when the description is non-empty.
				if (description != null && !description.equals(EMPTY_STRING)) {
					fBuffer.append(MessageFormat.format(DESCRIPTION_LINE, description));
					fBuffer.append(LINE_SEPARATOR);
				}
				if (currentProperty.isHidden()) {
					// The value of a hidden property is withheld and its line commented out, e.g.
					// "#shortLabel = ".
					fBuffer.append(MessageFormat.format(NAME_VALUE_COMMENTED_LINE, currentProperty.getName(), EMPTY_STRING));
				}
				else {
					fBuffer.append(MessageFormat.format(NAME_VALUE_LINE, currentProperty.getName(), currentProperty.getValue()));
				}
				// Two separators end the line and add a blank line between entries. Nothing
				// follows the last entry.
				if (iter.hasNext()) {
					fBuffer.append(System.getProperty("line.separator")); //$NON-NLS-1$
					
					// add a blank line between entries
					fBuffer.append(System.getProperty("line.separator")); //$NON-NLS-1$		
				}
			}
		}
		ClipboardHelper.getDefault().copyTextToClipboard(fBuffer.toString(), Display.getCurrent());
	}
	
	
	/**
	 * Tracks the selected build properties, so that they can later be copied to the clipboard
	 * @param action The Action that caused this method to be called
	 * @param selection The selection of properties
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// A non-structured selection keeps the previously stored list, and enablement is not
		// changed here.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			fSelectedElements = (ssel.toList());
		}
	}


}

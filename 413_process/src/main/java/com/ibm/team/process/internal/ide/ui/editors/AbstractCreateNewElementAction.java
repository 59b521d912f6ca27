/*
 * Base for actions that ask for an identifier and a name, then find or create an element below the
 * selected element in the state model and write the name into it. Subclasses supply only the
 * dialog texts through getMessages. run does the rest and applies its edits directly to the state
 * model's document.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.text.edits.TextEdit;

public abstract class AbstractCreateNewElementAction extends ProcessSourceAction {

	private final String fHelpContextId;

	protected AbstractCreateNewElementAction(String text, String toolTip, TreeViewer treeViewer, IProcessModelProvider modelProvider, String helpId) {
		super(text, treeViewer, modelProvider);
		fHelpContextId= helpId;
		setToolTipText(toolTip);
	}
	
	/**
	 * @see IAction#run()
	 */
	@Override
	public void run() {
		// Without a state model handle there is nothing to edit, so the action quietly does
		// nothing.
		if (getStateModelHandle() == null)
			return;
		AbstractElement selection = getSelectedElement();

		// With nothing selected, getMessages receives null for the element name.
		String elementName = selection == null ? null : selection.getName();
		// Indexes 0, 1 and 2 are read, so getMessages must return at least three strings.
		String[] messages = getMessages(elementName);
		NameDialog dialog = new NameDialog(
				getShell(), 
				messages[0],
				messages[1], 
				messages[2],
				fHelpContextId);

		if (dialog.open() == Window.OK) {
			String newId = dialog.getIdentifier();
			// A null or blank identifier ends the action without any change to the document.
			if (newId != null && newId.trim().length() > 0) {
				try {
					IPath idPath = computeAttributePath(selection, "id"); //$NON-NLS-1$
					// The new id is appended to the selected element's id path. That extended path
					// is where the element is looked up or created.
					idPath = appendToAttributePath(idPath, newId);
					AbstractElement currentElement = findOrCreateStateElement(getStateModelHandle(), idPath, "id"); //$NON-NLS-1$
					
					String newName = dialog.getName();
					// The name attribute is written only when a non-blank name was entered.
					if (newName != null && newName.trim().length() > 0) {
						final IDocument document = getStateModelHandle().getDocument();
						final TextEdit textEdit = changeAttribute(document, currentElement,
								"name", newName, true); //$NON-NLS-1$
						if (textEdit != null) {
							textEdit.apply(document);
						}
					}
				} catch (BadLocationException e) {
					// A bad document position is both logged and shown to the user in an error
					// dialog titled with the action's text.
					ProcessIdeUIPlugin.getDefault().log(e);
					ErrorDialog.openError(getShell(), getText(), null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.AbstractCreateNewElementAction_0, e)); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * elementName is the selected element's name, or null when nothing is selected. The first
	 * three entries are passed in order to NameDialog.
	 */
	protected abstract String[] getMessages(String elementName);

}

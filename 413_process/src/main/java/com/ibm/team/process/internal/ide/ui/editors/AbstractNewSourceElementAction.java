/*
 * Base for actions that add a new child element under the selected element of a process source
 * document. run proposes an id and a name that are unique among the selection's children and lets
 * the user edit them in a dialog. Its validators reject blank or duplicate ids and any '>' or
 * double quote. After OK it finds or creates the element at the id path and applies the name and
 * any subclass edits to the document as one MultiTextEdit. Subclasses supply the children, title
 * and base values, and may adjust the dialog or add edits through the two hook methods.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;

public abstract class AbstractNewSourceElementAction extends ProcessSourceAction {
	
	private final String fHelpContextId;

	protected AbstractNewSourceElementAction(String title, String tooltip, TreeViewer viewer, IProcessModelProvider modelProvider, String helpContextId) {
		super(title, viewer, modelProvider);
		fHelpContextId= helpContextId;
		setToolTipText(tooltip);
	}

	/*
	 * @see IAction#run()
	 */
	public void run() {
		// Without a state model there is no document to edit, so the action does nothing.
		if (getStateModelHandle() == null)
			return;
		final AbstractElement selection= getSelectedElement();
		List childElements= getChildren(selection);
		String initialId= computeUniqueAttribute(childElements, "id", getBaseId()); //$NON-NLS-1$
		String initialName= computeUniqueAttribute(childElements, "name", getBaseName()); //$NON-NLS-1$
		String title= getTitle();
		NameDialog dialog= new NameDialog(getShell(), title, initialId, initialName, fHelpContextId);
		dialog.setIdentifierValidator(new IInputValidator() {
			// The first validation, made when the dialog opens with the proposed id, has any error
			// turned into an empty string, so no error text is shown before the user types.
			private boolean fFirstCall= true;
			public String isValid(String newText) {
				String errorMessage= computeErrorMessage(newText);
				if (fFirstCall && errorMessage != null)
					errorMessage= ""; //$NON-NLS-1$
				fFirstCall= false;
				return errorMessage;
			}
			private String computeErrorMessage(String newText) {
				if (newText == null || newText.trim().length() == 0)
					return Messages.AbstractNewSourceElementAction_0;
				// A '>' or a double quote is refused in an id, as is a null or blank id.
				if (newText.indexOf('>') != -1) {
					return Messages.AbstractNewSourceElementAction_1;
				}
				if (newText.indexOf('"') != -1) {
					return Messages.AbstractNewSourceElementAction_2;
				}
				// Duplicate check: the candidate id is appended to the selection's id path and
				// looked up from the model root, and any element already at that path blocks the
				// id.
				IPath idPath= computeAttributePath(selection, "id"); //$NON-NLS-1$
				idPath= appendToAttributePath(idPath, newText);
				AbstractElement existing= findElement(getStateModelHandle().getModelRoot(), idPath, "id"); //$NON-NLS-1$
				if (existing != null) {
					// id already exists, cannot proceed
					return Messages.AbstractNewSourceElementAction_3;
				}
				return null;
			}
		});
		dialog.setShortNameValidator(new IInputValidator() {
			public String isValid(String newText) {
				// The short name is optional; null or blank text is valid, and only non-blank text
				// is checked for the same two characters.
				if (newText != null && newText.trim().length() > 0) {
					if (newText.indexOf('>') != -1) {
						return Messages.AbstractNewSourceElementAction_4;
					}
					if (newText.indexOf('"') != -1) {
						return Messages.AbstractNewSourceElementAction_5;
					}
				}
				return null;
			}
		});
		configureDialog(dialog);
		if (dialog.open() == Window.OK) {
			String newId= dialog.getIdentifier();
			// A blank id after OK leaves the document unchanged.
			if (newId != null && newId.trim().length() > 0) {
				try {
					IPath idPath= computeAttributePath(selection, "id"); //$NON-NLS-1$
					idPath= appendToAttributePath(idPath, newId);
					// The element at the new id path is found or created first; the name attribute
					// and subclass edits are then collected in a single MultiTextEdit.
					AbstractElement currentElement= findOrCreateStateElement(getStateModelHandle(), idPath, "id"); //$NON-NLS-1$
					MultiTextEdit textEdit= new MultiTextEdit();
					IDocument document= getStateModelHandle().getDocument();
					String newName= dialog.getName();
					if (newName != null && newName.trim().length() > 0) {
						changeAttribute(document, currentElement, "name", newName, true, textEdit); //$NON-NLS-1$
					}
					applyAdditionalEdits(document, currentElement, dialog, textEdit);
					// The edit is applied only when at least one child edit was added, so an empty
					// MultiTextEdit is skipped.
					if (textEdit.hasChildren())
						textEdit.apply(document);
				} catch (BadLocationException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
					ErrorDialog.openError(getShell(), getText(), null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.AbstractCreateNewElementAction_0, e)); //$NON-NLS-1$
				}
			}
		}
	}

	protected void applyAdditionalEdits(IDocument document, AbstractElement currentElement, NameDialog dialog, MultiTextEdit textEdit) 
		throws MalformedTreeException, BadLocationException {
		// nothing to do
	}

	protected void configureDialog(NameDialog dialog) {
		// nothing to do
	}

	/**
	 * Tries the base value first, then binds the base and a counter starting at 1 into a message
	 * template until no peer has that value. For example, if peers already use the base value and
	 * the value numbered 1, the loop ends on the value numbered 2.
	 */
	protected String computeUniqueAttribute(List peerElements, String attributeName, String baseValue) {
		String attributeValue= baseValue;
		int i= 1;
		while (containsAttribute(peerElements, attributeName, attributeValue))
			attributeValue= NLS.bind(Messages.AbstractNewSourceElementAction_6, baseValue, Integer.valueOf(i++));
		return attributeValue;
	}
	
	/**
	 * attributeValue must be non-null because equals is called on it, and every list entry is cast
	 * to AbstractElement.
	 */
	protected boolean containsAttribute(List elements, String attributeName, String attributeValue) {
		Iterator iterator= elements.iterator();
		AbstractElement element;
		while (iterator.hasNext()) {
			element= (AbstractElement)iterator.next();
			if (attributeValue.equals(element.getAttribute(attributeName)))
				return true;
		}
		return false;
	}

	protected abstract List getChildren(AbstractElement element);
	protected abstract String getTitle();
	protected abstract String getBaseName();
	protected abstract String getBaseId();

}

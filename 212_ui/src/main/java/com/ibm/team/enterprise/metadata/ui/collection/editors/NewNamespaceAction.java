/*
 * Adds a namespace to the metadata collection editor. It asks for a URI in an input dialog and
 * passes the accepted text to the editor's createNewNamespace. The dialog's validator runs on each
 * typed value and checks three things: that the namespace is not already one of the editor's
 * namespaces, that it ends with a slash, and that it is an absolute URI. OK can only be pressed
 * for a value that passes all three.
 */
package com.ibm.team.enterprise.metadata.ui.collection.editors;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to create a new namespace in the metadata collection editor
 */
public class NewNamespaceAction extends Action {

	private final MetadataCollectionEditor fEditor;
	private final Shell fEditorShell;

	public NewNamespaceAction(MetadataCollectionEditor editor, Shell editorShell) {
		super(Messages.NewNamespaceAction_TITLE);
		this.fEditor = editor;
		this.fEditorShell = editorShell;
		setImageDescriptor(MetadataUIPlugin.getImageDescriptor("icons/elcl16/newnamespace.gif")); //$NON-NLS-1$
		setToolTipText(Messages.NewNamespaceAction_TITLE);
	}

	/**
	 * The action is enabled only when the editor is not busy, and its state changes only when this
	 * method is called.
	 */
	protected void updateEnabledState() {
		if (fEditor.isBusy()) {
			setEnabled(false);
			return;
		}
		setEnabled(true);
	}

	/**
	 * Creates a new Namespace within the current editor
	 */
	public void run() {
		InputDialog dialog = createInputDialog();
		if (dialog.open() != Dialog.OK) {
			/* If the user has cancelled the input dialog - stop processing*/
			return;
		}
		// The value has already passed the validator, because a cancelled dialog returned above.
		String dialogValue = dialog.getValue();
		
		/* Create a new namespace in the editor */
		fEditor.createNewNamespace(dialogValue);
	}

	private InputDialog createInputDialog() {
		String title = Messages.NewNamespaceAction_DIALOG_TITLE;
		String message = Messages.NewNamespaceAction_DIALOG_MESSAGE;
		InputDialog input = new InputDialog(fEditorShell, title, message, "", new IInputValidator() { //$NON-NLS-1$

			/* (non-Javadoc)
			 * @see org.eclipse.jface.dialogs.IInputValidator#isValid(java.lang.String)
			 */
			@Override
			public String isValid(String stringToValidate) {
				// The duplicate check is an exact, case-sensitive match against the keys of the
				// editor's sorted metadata map; a null map skips it.
				Map<String, List<TransportProperty>> metadataMap = fEditor.getSortedMetadata();
				if (metadataMap != null) {
					Set<String> existingNamespaces = metadataMap.keySet();
					if (existingNamespaces.contains(stringToValidate)) {
						return Messages.NewNamespaceAction_ERROR_NAMESPACEEXISTS;
					}
				}
				if (stringToValidate.length() > 0 &&
						stringToValidate.charAt(stringToValidate.length()-1) != '/') {
					return Messages.MetadataCollectionEditor_ERROR_NAMESPACE_SLASH;
				}
				try {
					URI validateURI = new URI(stringToValidate);
					if (validateURI.isAbsolute()) {
						return null;
					} else {
						return Messages.MetadataCollectionEditor_ERROR_NAMESPACE_ABSOLUTE;
					}
				} catch (URISyntaxException e) {
					// The parser's own reason text becomes the dialog's error message.
					return e.getReason();
				}
			}
			
		});
		return input;
	}

}

/*
 * A toolbar action that asks for a new namespace in an input dialog. The dialog checks the text as
 * it is typed and passes accepted text to the editor's createNewNamespace. The action is disabled
 * while the editor is busy.
 */
package com.ibm.team.enterprise.metadata.collection.ui.editors;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.ui.MetadataCollectionUIPlugin;
import com.ibm.team.enterprise.metadata.collection.ui.nls.Messages;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * An action that handles the "Create Namespace" toolbar button.
 */
public class NewNamespaceAction extends Action {

	private final MetadataCollectionEditor fEditor;
	private final Shell fEditorShell;

	/**
	 * Constructs a new instance and initializes it with default values.
	 *
	 * @param editor The editor this action works on.
	 * @param editorShell Used as parent for the input dialog.
	 */
	public NewNamespaceAction(MetadataCollectionEditor editor, Shell editorShell) {
		super(Messages.NewNamespaceAction_TITLE);
		fEditor = editor;
		fEditorShell = editorShell;

		setImageDescriptor(MetadataCollectionUIPlugin.getImageDescriptor("icons/elcl16/newnamespace.gif")); //$NON-NLS-1$

		setToolTipText(Messages.NewNamespaceAction_TITLE);
	}

	/**
	 * Callers must invoke this to keep the action disabled while the editor is busy.
	 */
	protected void updateEnabledState() {
		if (fEditor.isBusy()) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
	}

	public void run() {
		InputDialog dialog = createInputDialog();
		// Cancelling the dialog creates nothing.
		if (dialog.open() != Window.OK)
			return;

		final String dialogValue = dialog.getValue();

		fEditor.createNewNamespace(dialogValue);
	}

	private InputDialog createInputDialog() {
		String title = Messages.NewNamespaceAction_DIALOG_TITLE;
		String message = Messages.NewNamespaceAction_DIALOG_MESSAGE;
		InputDialog input = new InputDialog(fEditorShell, title, message, "", //$NON-NLS-1$
				new IInputValidator() {
					@Override
					public String isValid(String stringToValidate) {
						// The checks run in order: an exact, case-sensitive match with an existing
						// namespace, then a trailing slash, then an absolute URI. Only an absolute
						// URI returns null, which is valid. For example, an empty string skips the
						// slash check, parses as a relative URI and gets the absolute-URI error.
						Map<String, List<TransportProperty>> metadataMap = fEditor.getSortedMetadata();
						if (metadataMap != null) {
							Set<String> existingNamespaces = metadataMap.keySet();
							if (existingNamespaces.contains(stringToValidate)) {
								return Messages.NewNamespaceAction_ERROR_NAMESPACEEXISTS;
							}
						}
						if (stringToValidate.length() > 0 && (stringToValidate.charAt(stringToValidate.length()-1) != '/')) {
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
							// A parse failure shows the parser's reason as the dialog error.
							return e.getReason();
						}
					}
				});
		return input;
	}

}

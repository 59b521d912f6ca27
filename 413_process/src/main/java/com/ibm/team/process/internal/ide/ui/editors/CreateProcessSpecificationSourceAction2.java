/*
 * For a selected process item, finds or creates its configuration in the process specification
 * source model and reveals it through the source model provider. The action is enabled only for
 * one unarchived item that has no configuration yet. Adding a configuration changes that answer
 * without any selection change, so a listener on the source model re-runs the selection
 * notification. hookModelListener and unhookModelListener are meant to be called as a pair around
 * the action's use.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.TreeViewer;

public class CreateProcessSpecificationSourceAction2 extends ProcessModelAction2 {

	private class ModelListener implements IProcessModelChangeListener {

		public void modelChanged(ProcessModelChangeEvent event) {
			// Re-evaluates the current selection after each model change, so enablement follows
			// edits made to the source model.
			forceSelectedItemChangeNotification();
		}
		
	}
	
	/**
	 * hookModelListener and unhookModelListener both skip their work when this is null.
	 */
	private final IProcessSourceModelProvider fSourceModelProvider;
	/**
	 * A single instance is kept so that the object removed in unhookModelListener is the same one
	 * added in hookModelListener.
	 */
	private ModelListener fModelListener= new ModelListener();

	public CreateProcessSpecificationSourceAction2(TreeViewer viewer, IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessSourceModelProvider sourceModelProvider) {
		super(Messages.CreateProcessSpecificationSourceAction2_0, viewer, workingCopyProvider);
		fSourceModelProvider = sourceModelProvider;
		setImageFile("icons/copied/etool16/new_untitled_text_file.gif"); //$NON-NLS-1$
		setDisabledImageFile("icons/copied/dtool16/new_untitled_text_file.gif"); //$NON-NLS-1$		
		setToolTipText(Messages.CreateProcessSpecificationSourceAction2_3);
	}

	/**
	 * Registers with the model the provider returns at this moment. If there is no model yet, no
	 * listener is added.
	 */
	public void hookModelListener() {
		if (fSourceModelProvider != null) {
			final ProcessSpecificationEditorModel model = fSourceModelProvider.getProcessSpecificationSourceModel();
			if (model != null) {
				model.addModelChangeListener(fModelListener);
			}
		}
	}

	/**
	 * Removes the listener from the model the provider returns at the time of this call.
	 */
	public void unhookModelListener() {
		if (fSourceModelProvider != null) {
			final ProcessSpecificationEditorModel model = fSourceModelProvider.getProcessSpecificationSourceModel();
			if (model != null) {
				model.removeModelChangeListener(fModelListener);
			}
		}
	}

	@Override
	public void run() {
		IProcessItem item = getSelectedItem();
		// With nothing selected, the action does nothing.
		if (item == null)
			return;
		
		try {
			final ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
			// Looks up the item's configuration and creates it if it is missing. A null result
			// means nothing is revealed.
			AbstractElement configuration = findOrCreateConfiguration(modelHandle, item);
			if (configuration != null) {
				fSourceModelProvider.selectAndReveal(configuration);
			}
		} catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			// A bad document position is logged and reported in an error dialog.
			ErrorDialog.openError(getShell(), Messages.CreateProcessSpecificationSourceAction2_4, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.CreateProcessSpecificationSourceAction2_5, e)); //$NON-NLS-1$
		}
	}

	@Override
	protected void selectedItemsChanged(IProcessItem[] selection) {
		if (selection.length == 1) {
			final ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
			// Looks up the configuration without creating one, so evaluating enablement never
			// changes the model.
			AbstractElement configuration = findConfiguration(modelHandle, selection[0]);
			// Enabled only when the item has no configuration yet and is not archived.
			setEnabled(configuration == null && !isArchived(selection));
		} else {
			// An empty selection or several items always disables the action.
			setEnabled(false);
		}
	}

}

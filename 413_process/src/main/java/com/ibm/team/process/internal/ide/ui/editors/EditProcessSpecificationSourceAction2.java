/*
 * An action that reveals, in the process specification source, the configuration element belonging
 * to the selected iteration or development line. run asks findConfiguration for the element and
 * hands it to the source model provider to select and reveal. Enablement is recomputed on
 * selection changes and also on every source model change while the listener is hooked. This
 * matters because edits to the source can add or remove the matching element. hookModelListener
 * and unhookModelListener are meant to be called as a pair.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

import org.eclipse.jface.viewers.TreeViewer;

public class EditProcessSpecificationSourceAction2 extends ProcessModelAction2 {
	
	private final IProcessSourceModelProvider fSourceModelProvider;
	
	/**
	 * Re-fires the selection notification on any source model change so selectedItemsChanged
	 * re-evaluates enablement against the edited source.
	 */
	private class ModelListener implements IProcessModelChangeListener {
		public void modelChanged(ProcessModelChangeEvent event) {
			forceSelectedItemChangeNotification();
		}
	}
	
	/**
	 * A single listener instance is kept so the instance removed in unhookModelListener is the
	 * same one added in hookModelListener.
	 */
	private ModelListener fModelListener= new ModelListener();
	
	/**
	 * @param treeViewer
	 * @param workingCopyProvider
	 * @param sourceModelProvider
	 */
	public EditProcessSpecificationSourceAction2(TreeViewer treeViewer, IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessSourceModelProvider sourceModelProvider) {
		super(Messages.EditProcessSpecificationSourceAction2_0, treeViewer, workingCopyProvider);
		fSourceModelProvider= sourceModelProvider;
		setImageFile("icons/copied/obj16/file_obj.gif"); //$NON-NLS-1$
		setToolTipText(Messages.EditProcessSpecificationSourceAction2_2);
	}

	/**
	 * Does nothing when there is no provider or the provider has no model yet; registration goes
	 * to whichever model the provider returns at call time.
	 */
	public void hookModelListener() {
		if (fSourceModelProvider != null) {
			ProcessSpecificationEditorModel model= fSourceModelProvider.getProcessSpecificationSourceModel();
			if (model != null)
				model.addModelChangeListener(fModelListener);
		}
	}
	
	/**
	 * Removes the listener only from the model the provider returns now.
	 */
	public void unhookModelListener() {
		if (fSourceModelProvider != null) {
			ProcessSpecificationEditorModel model= fSourceModelProvider.getProcessSpecificationSourceModel();
			if (model != null)
				model.removeModelChangeListener(fModelListener);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		IProcessItem item= getSelectedItem();
		if (item != null) {
			ProcessSpecificationEditorModel modelHandle= fSourceModelProvider.getProcessSpecificationSourceModel();
			AbstractElement element= findConfiguration(modelHandle, item);
			if (element != null)
				fSourceModelProvider.selectAndReveal(element);
		}
	}

	/**
	 * Enabled only when exactly one item is selected and a configuration element is found for it
	 * in the current source model.
	 */
	protected void selectedItemsChanged(IProcessItem[] items) {
		if (items.length == 1) {
			ProcessSpecificationEditorModel modelHandle= fSourceModelProvider.getProcessSpecificationSourceModel();
			AbstractElement element= findConfiguration(modelHandle, items[0]);
			setEnabled(element != null);
		} else {
			setEnabled(false);
		}
	}

}

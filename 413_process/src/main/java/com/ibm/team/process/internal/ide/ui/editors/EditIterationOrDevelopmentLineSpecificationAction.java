/*
 * Action that moves from the selected iteration or development line in the structure tree to its
 * configuration element in the process specification source. It is enabled only for a single
 * selection that findConfiguration can match. A listener registered on the specification model
 * forces a fresh selection notification on every model change, so enablement is recomputed as the
 * source is edited. hookModelListener and unhookModelListener must be called as a pair; both do
 * nothing when the provider or its model is null.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

import org.eclipse.jface.viewers.TreeViewer;

public class EditIterationOrDevelopmentLineSpecificationAction extends ProcessIterationStructureAction {
	
	private final IProcessSourceModelProvider fSourceModelProvider;

	private class ModelListener implements IProcessModelChangeListener {
		public void modelChanged(ProcessModelChangeEvent event) {
			forceSelectedItemChangeNotification();
		}
	}

	/**
	 * A single instance, so the listener removed in unhookModelListener is the one that was added.
	 */
	private ModelListener fModelListener = new ModelListener();

	public EditIterationOrDevelopmentLineSpecificationAction(TreeViewer viewer, IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessSourceModelProvider sourceModelProvider) {
		super(Messages.EditIterationOrDevelopmentLineSpecificationAction_0, viewer, workingCopyProvider);
		fSourceModelProvider = sourceModelProvider;
		setImageFile("icons/copied/obj16/file_obj.gif"); //$NON-NLS-1$
		setToolTipText(Messages.EditIterationOrDevelopmentLineSpecificationAction_2);
	}
	
	public void hookModelListener() {
		if (fSourceModelProvider != null) {
			ProcessSpecificationEditorModel model = fSourceModelProvider.getProcessSpecificationSourceModel();
			if (model != null) {
				model.addModelChangeListener(fModelListener);
			}
		}
	}
	
	public void unhookModelListener() {
		if (fSourceModelProvider != null) {
			ProcessSpecificationEditorModel model = fSourceModelProvider.getProcessSpecificationSourceModel();
			if (model != null) {
				model.removeModelChangeListener(fModelListener);
			}
		}
	}

	/**
	 * Unlike the hook methods, this assumes the source model provider is non-null.
	 */
	public void run() {
		IProcessItem element = getSelectedItem();
		if (element != null) {
			ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
			AbstractElement specification = findConfiguration(modelHandle, element);
			if (specification != null) {
				fSourceModelProvider.selectAndReveal(specification);
			}
		}
	}

	/**
	 * With zero or several items selected the action is disabled; with one, it is enabled only
	 * when a matching configuration element exists.
	 */
	protected void selectedItemsChanged(IProcessItem[] elements) {
		if (elements.length == 1) {
			ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
			AbstractElement specification = findConfiguration(modelHandle, elements[0]);
			setEnabled(specification != null);
		}
		else {
			setEnabled(false);
		}
	}
}

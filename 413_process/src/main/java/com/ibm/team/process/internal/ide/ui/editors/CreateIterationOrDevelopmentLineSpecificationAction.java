/*
 * Offers a tree-viewer action that, for a single selected process item, finds or creates that
 * item's configuration element in the process specification source model and reveals it in the
 * source. Enablement is recomputed in selectedItemsChanged. A listener added through
 * hookModelListener triggers that recomputation whenever the source model changes, so callers
 * should pair hookModelListener with unhookModelListener. A BadLocationException raised while
 * creating the element is logged and shown in an error dialog.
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

public class CreateIterationOrDevelopmentLineSpecificationAction extends ProcessIterationStructureAction {
	/**
	 * Calls forceSelectedItemChangeNotification on every model change, because enablement depends
	 * on the model's contents and not only on the selection.
	 */
	private class ModelListener implements IProcessModelChangeListener {
		public void modelChanged(ProcessModelChangeEvent event) {
			forceSelectedItemChangeNotification();	
		}
	}
	
	private final IProcessSourceModelProvider fSourceModelProvider;
	/**
	 * One listener instance per action, so unhookModelListener removes exactly the object that
	 * hookModelListener added.
	 */
	private ModelListener fModelListener = new ModelListener();
	public CreateIterationOrDevelopmentLineSpecificationAction(TreeViewer treeViewer, IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessSourceModelProvider sourceModelProvider) {
		super(Messages.CreateIterationOrDevelopmentLineSpecificationAction_0, treeViewer, workingCopyProvider);
		fSourceModelProvider = sourceModelProvider;
		
		setImageFile("icons/copied/etool16/new_untitled_text_file.gif"); //$NON-NLS-1$
        setDisabledImageFile("icons/copied/dtool16/new_untitled_text_file.gif"); //$NON-NLS-1$
    	setToolTipText(Messages.CreateIterationOrDevelopmentLineSpecificationAction_3);
	}
	
    /**
     * Both hook and unhook do nothing when there is no provider or it has no source model yet; if
     * a model appears later, hooking has to be repeated.
     */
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
	
	public void run() {
		
		IProcessItem item = getSelectedItem();
		if (item == null) {
			return;
		}
		try {
			// Unlike hooking, run and selectedItemsChanged use fSourceModelProvider without a null
			// check, so both require that a provider was supplied.
			ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
			AbstractElement element = findOrCreateConfiguration(modelHandle, item);
			// A null element means nothing was found or created, and nothing is revealed.
			if (element != null) {
				// make the element visible
				fSourceModelProvider.selectAndReveal(element);
			}
		} catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			IStatus status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.CreateIterationOrDevelopmentLineSpecificationAction_5, e); //$NON-NLS-1$
			ErrorDialog.openError(getShell(), Messages.CreateIterationOrDevelopmentLineSpecificationAction_4, null, status);
		}
	}

	protected void selectedItemsChanged(IProcessItem[] items) {
		boolean enable = false;
		// Enabled only for exactly one selected item that has no configuration yet and is not
		// archived; with zero or several selected items the action stays disabled.
		if (items.length == 1) {
			ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
			AbstractElement element = findConfiguration(modelHandle, items[0]);
			enable = (element == null) && !isArchived(items);
		} else {
			enable = false;
		}
		setEnabled(enable);
		}
	

}

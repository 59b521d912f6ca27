/*
 * A menu action that applies one bulk edit to every work item in the current selection. run asks
 * the result provider for an IBulkEditOperation, passing the attribute, the first selected item,
 * the selection and the active window's shell. If that operation has changes, run wraps it in an
 * attribute or reference operation and runs it over all selected handles in a user-visible job.
 * Any non-OK outcome of the background step is shown in an error dialog on the UI thread;
 * otherwise the on-complete handler runs. Constructors without a handler use a no-op one, so
 * fBulkEditOnCompleteHandler is never left unset by them.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeValueSelectorFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.IAttributeLabelProvider;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

public class BulkEditAction extends Action {
	
	/**
	 * This is a call back to allow the bulkEditAction to inform its client that it has completed
	 * a complete cycle. This onComplete call would be made after the bulk editor has run.
	 * 
	 * WARNING: this code should in general be made non-blocking as it is called on the UI thread.
	 *  
	 */
	public interface IBulkEditOnCompleteHandler {
		public void onComplete();
	}
	
	/**
	 * Supplies the edit to apply; returning null, or an operation whose hasChanges is false, makes
	 * run schedule nothing.
	 */
	public interface IBulkEditResultProvider {
		IBulkEditOperation getBulkEditResult(IAttribute attribute, IWorkItem firstWorkItem, IStructuredSelection selection,
				Shell shell);
	}
	
	private final String fName;
	
	private final IAttribute fAttribute;
	private final ISelectionProvider fSelectionProvider;
	private final IBulkEditResultProvider fResultProvider;
	private final IBulkEditOnCompleteHandler fBulkEditOnCompleteHandler;
	
	public BulkEditAction(IAttribute attribute, ISelectionProvider provider, IBulkEditResultProvider bulkEditResultProvider) {
		this(AttributeValueSelectorFactory.createChangeLabel(attribute, true), attribute, provider, bulkEditResultProvider);
	}
	
	public BulkEditAction(String name, IAttribute attribute, ISelectionProvider provider, IBulkEditResultProvider bulkEditResultProvider) {
		// noOpBulkEditOnComplete is declared further down, but as a static field it is initialised
		// before any constructor can run.
		this(name, attribute, provider, bulkEditResultProvider, noOpBulkEditOnComplete);
	}

	public BulkEditAction(String name, IAttribute attribute, ISelectionProvider provider, IBulkEditResultProvider bulkEditResultProvider, IBulkEditOnCompleteHandler bulkEditOnCompleteHandler) {
		fName= name;
		fAttribute= attribute;
		fSelectionProvider= provider;
		fResultProvider= bulkEditResultProvider;
		fBulkEditOnCompleteHandler = bulkEditOnCompleteHandler;
		setText(name);
	}

	/**
	 * The label provider is ignored; the text is reset to the name given at construction.
	 */
	public void initializeTextAndImage(IAttributeLabelProvider labelProvider) {
		setText(fName);
	}

	public void run() {
		// run does nothing when there is no provider, or when the selection is null, empty or not
		// structured.
		if (fSelectionProvider != null){	
			if (fSelectionProvider.getSelection() != null 
					&& !fSelectionProvider.getSelection().isEmpty()
				&& fSelectionProvider.getSelection() instanceof IStructuredSelection) {		
				IWorkbench bench = WorkItemRCPUIPlugin.getDefault().getWorkbench();
				final IWorkbenchWindow window = bench.getActiveWorkbenchWindow();
				IStructuredSelection selection = (IStructuredSelection)fSelectionProvider.getSelection();
				// The first element must be an IWorkItem, and all elements are later copied into
				// an IWorkItemHandle array.
				IWorkItem workItem = (IWorkItem)selection.getFirstElement();
				try {
					// If the provider throws OperationCanceledException, for example when a dialog
					// is cancelled, the catch below returns without scheduling any job.
					IBulkEditOperation op = fResultProvider.getBulkEditResult(fAttribute, workItem, selection, window.getShell());
					if (op != null && op.hasChanges()) {
						@SuppressWarnings("unchecked")
						List<IWorkItemHandle> elements= selection.toList();
						final IBulkEditWorkItemOperation operation = getOperation(op);
						final IWorkItemHandle[] workItems = elements.toArray(new IWorkItemHandle[elements.size()]);
						UIUpdaterJob job=new UIUpdaterJob(operation.getName()) {
							private IStatus fStatus;
							public IStatus runInBackground(IProgressMonitor monitor) {
								try {
									// runInBackground always returns OK_STATUS; the real outcome
									// travels to runInUI in fStatus.
									operation.run(workItems, monitor);
									fStatus=operation.getStatus();
								} catch (TeamRepositoryException exception) {
									fStatus=handleException(operation, exception);
								}
								return Status.OK_STATUS;
							}
							public IStatus runInUI(IProgressMonitor monitor) {
								// Any non-OK status opens a dialog that shows children of error,
								// warning or info severity, and onComplete runs only when the
								// status is OK.
								if (!fStatus.isOK()) {
									ErrorDialog errorDialog= new ErrorDialog(window.getShell(), 
											NLS.bind(Messages.BulkEditAction_OPERATION_ISSUE_DIALOG_TITLE, fAttribute.getDisplayName()),
											Messages.BulkEditAction_OPERATION_ISSUE_EXPLANATION, 
											fStatus, 
											IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
										errorDialog.open();
								} else {
									fBulkEditOnCompleteHandler.onComplete();
								}
								return Status.OK_STATUS;
							}
		
						};
						// Run as a user job so the progress shows in the progress view.
						job.setSystem(false);
						job.schedule();
					}
				} catch (OperationCanceledException e) {
					return;
				}
			}
		}
	}

	private IBulkEditWorkItemOperation getOperation(IBulkEditOperation op) {
		// A null attribute selects the reference operation, which applies the edit without
		// checking attributes.
		if (fAttribute == null) {
			return new ChangeWorkItemReferenceOperation(op); 
		}
		return new ChangeWorkItemAttributeOperation(fAttribute, op);
	}

	protected IStatus handleException(IBulkEditWorkItemOperation operation, TeamRepositoryException exception) {
		Assert.isNotNull(operation);
		Assert.isNotNull(exception);

		// When the cause is a CoreException, its child statuses are converted against the items
		// the operation worked on and grouped under its code, message and exception; any other
		// cause becomes one error status that wraps the exception.
		Throwable cause = exception.getCause();
		if (cause instanceof CoreException) {
			CoreException coreException = (CoreException) cause;
			IStatus status = coreException.getStatus();
			return new WorkItemChangeMultiStatus(
			        "com.ibm.team.workitem.rcp.ui", status.getCode(),
					WorkItemChangeStatus.convert(operation.getItemsWorkedOn(), status.getChildren()), status.getMessage(),
					status.getException());
		}
		return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", exception.getMessage(), exception);
	}

	public static class SimpleBulkEditResultProvider implements IBulkEditResultProvider {

		/**
		 * The same operation is returned for every call, whatever the arguments are.
		 */
		private final IBulkEditOperation fBulkEditOperation;

		public SimpleBulkEditResultProvider(IBulkEditOperation bulkEditOperation) {
			fBulkEditOperation = bulkEditOperation;
		}
		
		public IBulkEditOperation getBulkEditResult(IAttribute attribute, IWorkItem firstWorkItem, IStructuredSelection selection, Shell shell) {
			return fBulkEditOperation;
		}
		
	}
	
	// The noOp bulkEditOnComplete handler, so things that take an on complete don't have to check for null.
	private static final IBulkEditOnCompleteHandler noOpBulkEditOnComplete = new IBulkEditOnCompleteHandler() {
		public void onComplete() {}
	};

}

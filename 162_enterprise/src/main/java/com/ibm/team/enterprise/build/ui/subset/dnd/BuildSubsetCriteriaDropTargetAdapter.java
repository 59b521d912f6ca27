package com.ibm.team.enterprise.build.ui.subset.dnd;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.subset.dnd.BuildSubsetFilesDropTargetAdapter.IBuildSubsetDropTargetContext;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelFactory;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Implements drop support of work items and subset criteria for structured viewers.  The dropped elements are turned into a subset that is passed to the context.
 */
public class BuildSubsetCriteriaDropTargetAdapter extends DropTargetAdapter {
	
	// The viewer that supports drop operations:  
	private final StructuredViewer viewer;
	
	// The current shell:
	private final Shell shell;
	
	// The context in which a drop takes place:
	private final IBuildSubsetDropTargetContext context;
	
	// The repository:
	private final ITeamRepository repository;
	
	// Set to true if we are enabled:
	private boolean enabled;
	
	/**
	 * Creates a new drop target.
	 * @param viewer
	 * 		the viewer to support dropping onto
	 * @param repository
	 * 		the repository
	 * @param context
	 * 		the context where the drop will take place
	 */
	public BuildSubsetCriteriaDropTargetAdapter(StructuredViewer viewer, ITeamRepository repository, IBuildSubsetDropTargetContext context) {
		this.viewer = viewer;
		this.shell = viewer.getControl().getShell();
		this.repository = repository;
		this.context = context;
	}
	
	/**
	 * Determines whether this drop adapter may accept any data.  If not,
	 * the detail will be set to {@link DND#DROP_NONE} in {@link #dragEnter}.
	 * @param enabled
	 * 		true to enable, false otherwise
	 */
	public void setEnabled(boolean enabled) {
		// The field starts out false, so every drag is rejected until this is called with true.
		this.enabled = enabled;
	}
	
	/**
	 * Determines whether this drop adapter may accept any data.  If not,
	 * the detail will be set to {@link DND#DROP_NONE} in {@link #dragEnter}.
	 * @return  true if drop is enabled, false otherwise
	 */
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.dnd.DropTargetAdapter#dragEnter(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	@Override
	public void dragEnter(DropTargetEvent event) {
		
		/* Reject if we are disabled */
		
		if (!enabled) {
			event.detail = DND.DROP_NONE;
			return;
		}
		
		/* Reject if if we are the current source of a drag operation: */
		
		if (viewer.getControl() == BuildSubsetCriteriaDragSourceAdapter.CURRENT_SOURCE) {
			event.detail = DND.DROP_NONE;
			return;
		}
		
		/* Reject if our transfer is not supported by the provided data types */
			
		int op = DND.DROP_NONE;
		
		// The selection is read straight from LocalSelectionTransfer, not from the event. The
		// first supported data type with a non-empty selection decides the operation.
		for (int i = 0; i < event.dataTypes.length; i++) {
			if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataTypes[i]) && 
				LocalSelectionTransfer.getTransfer().getSelection() != null && !LocalSelectionTransfer.getTransfer().getSelection().isEmpty()) {
				
				/* Make sure we handle every element in the selection */
				
				boolean valid = true;
				// This cast assumes the local selection is an IStructuredSelection.
				Iterator it = ((IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection()).iterator();
				while (it.hasNext()) {
					Object next = it.next();
					// Each element is resolved the same way drop() resolves it. If any element is
					// neither a work item handle nor criteria, the whole drag is rejected.
					next = BuildSubsetFilesDropTargetAdapter.resolve(next, true);
					if (!(next instanceof IWorkItemHandle || next instanceof ISubsetCriteria)) {
						valid = false;
					}
					if (!valid) break;
				}
				
				if (valid) {
					op = DND.DROP_COPY;
				}
				
			}
			if (op != DND.DROP_NONE) break;
		}
		
		// reconcile with the requested operations:
		if (op != DND.DROP_NONE && ((op & event.operations) == 0)) {
			if ((DND.DROP_LINK & event.operations) != 0) {
				op = DND.DROP_LINK;
			} else if ((DND.DROP_MOVE & event.operations) != 0) {
				op = DND.DROP_MOVE;
			} else if ((DND.DROP_TARGET_MOVE & event.operations) != 0) {
				op = DND.DROP_TARGET_MOVE;
			}
		}
		
		event.detail = op;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.dnd.DropTargetAdapter#drop(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	@Override
	public void drop(final DropTargetEvent event) {
		
		if (!enabled) {
			return;
		}
		
		if (event.data instanceof IStructuredSelection) {
			// Turning the selection into an array lets both data forms go through the array
			// handling below.
			event.data = ((IStructuredSelection) event.data).toArray();
		}
		
		// Null, non-array or empty data ends the drop quietly, with no dialog.
		if (!(event.data instanceof Object[]) || ((Object[]) event.data).length <= 0) {
			return;
		}
		
		/* Resolve the selected elements */
		
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		try {
			// The runnable is forked and cancelable, so it runs off the UI thread. Any UI work
			// below has to go through syncExec or a UIJob.
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				
					monitor.beginTask("", ((Object[]) event.data).length); //$NON-NLS-1$

					final ItemHandleAwareHashSet<IWorkItemHandle> droppedWorkItems = new ItemHandleAwareHashSet<IWorkItemHandle>();
					final Set<ISubsetCriteria> droppedCriteria = new HashSet<ISubsetCriteria>();

					try {
						for (Object element : (Object[]) event.data) {
							// Canceling partway through drops nothing and shows no warning.
							if (monitor.isCanceled()) return;
							
							element = BuildSubsetFilesDropTargetAdapter.resolve(element, true);
							
							if (element instanceof IWorkItemHandle) {
								droppedWorkItems.add((IWorkItemHandle) element);
							}
							else if (element instanceof ISubsetCriteria) {
								droppedCriteria.add((ISubsetCriteria) element);
							}
							monitor.worked(1);
						}
					}
					catch (Exception e) {
						// Wrapping the exception lets dialog.run rethrow it, and the catch below
						// unwraps and reports it.
						throw new InvocationTargetException(e);
					}
					
					if (monitor.isCanceled()) return;
					
					// One-element arrays let the anonymous Runnable and UIJob write and read
					// results that the enclosing locals can't carry.
					final boolean[] skippedElementsNoBuildDef = new boolean[1];
					final ISubset[] tempSubset = new ISubset[1];
					final IBuildDefinitionHandle buildDefHandle = context.getBuildDefinitionHandle();
					
					/* Process any work items */

					if (droppedWorkItems.size() > 0) {
						// Work items need a build definition. Without one they are skipped and a
						// warning is shown later, but dropped criteria are still processed.
						if (buildDefHandle == null) {
							skippedElementsNoBuildDef[0] = true;
						}
						else {
							SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
							subMonitor.beginTask("", 1); //$NON-NLS-1$
							subMonitor.setTaskName(Messages.BuildSubsetFilesDropTargetAdapter_ProcessingWorkItems);

							// syncExec opens the dialog on the UI thread. This thread blocks until
							// the dialog and its background job are done, so tempSubset[0] is
							// settled before the criteria step runs.
							shell.getDisplay().syncExec(new Runnable() {
								@Override
								public void run(){
									BuildSubsetDNDWorkItemDialog dialog = new BuildSubsetDNDWorkItemDialog(context.getTargetSubset(), shell, droppedWorkItems, repository, buildDefHandle, true);
									if (dialog.open() == Window.OK) {
										ISubset result = dialog.getResultSubset();
										// A result with no references adds nothing to the drop.
										if (result != null && !result.getCriteria().getReferences().isEmpty()) {
											if (tempSubset[0] == null) {
												tempSubset[0] = result;
											}
											else {
												BuildableSubsetUtil.merge3(tempSubset[0].getFileDescs(), tempSubset[0].getCriteria().getReferences(), result);
											}
										}
									}
								}
							});
						}
						monitor.worked(1);
					}
					
					if (monitor.isCanceled()) return;
					
					/* Process any build subset criteria */
				
					if (droppedCriteria.size() > 0) {
						if (tempSubset[0] == null){
							// When the work items produced nothing, the criteria are added to the
							// context's target subset if there is one. Otherwise they go into a
							// newly created subset.
							tempSubset[0] = context.getTargetSubset() != null ? context.getTargetSubset() : ModelFactory.eINSTANCE.createSubset();
							tempSubset[0].getCriteria().getReferences().addAll(droppedCriteria);
						}
						else {
							// Perform the merge:
							BuildableSubsetUtil.merge3(tempSubset[0].getCriteria().getReferences(), droppedCriteria, tempSubset[0].getFileDescs());
						}
					}

					if (monitor.isCanceled()) return;
					
					/* If no subset was created and nothing was skipped, no more work to be done here */
					
					if (tempSubset[0] == null && !skippedElementsNoBuildDef[0]) {
						return;
					} else {
						// Spawn a UI job to show a warning and drop the subset
						new UIJob(""){ //$NON-NLS-1$
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								if (tempSubset[0] != null) {
									context.drop(tempSubset[0]);
								}
								if (skippedElementsNoBuildDef[0]) {
									MessageDialog.openWarning(shell, Messages.BuildSubsetFilesDropTargetAdapter_ErrorTitle, Messages.BuildSubsetFilesDropTargetAdapter_NoBuildDef);
								}
								return Status.OK_STATUS;
							}
						}.schedule();
					}

					return;
				}
			});
		}
		catch (Throwable e) {
			// The wrapped cause is reported when there is one. Any other Throwable, including
			// InterruptedException, is reported as it is.
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException) e).getCause();
			}
			IStatus status = Activator.getDefault().createErrorStatus(e);
			ErrorDialog.openError(shell, Messages.BuildSubsetFilesDropTargetAdapter_ErrorTitle, Messages.BuildSubsetFilesDropTargetAdapter_ErrorMessage, status);
			Activator.getDefault().logError(status);
		}
	}
	
	/**
	 * Installs drop support on the specified viewer.
	 * @param viewer
	 * 		the viewer on which to install support
	 * @param repository
	 * 		the repository
	 * @param context
	 * 		the context
	 * @return  the drop target that was created, never null
	 */
	public static BuildSubsetCriteriaDropTargetAdapter installDropSupport(StructuredViewer viewer, ITeamRepository repository, IBuildSubsetDropTargetContext context) {
		// The adapter is returned so the caller can enable it. Drops stay rejected until
		// setEnabled(true).
		BuildSubsetCriteriaDropTargetAdapter adapter = new BuildSubsetCriteriaDropTargetAdapter(viewer, repository, context);
		viewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_TARGET_MOVE,
				new Transfer[] { LocalSelectionTransfer.getTransfer() }, adapter);
		return adapter;
	}

}

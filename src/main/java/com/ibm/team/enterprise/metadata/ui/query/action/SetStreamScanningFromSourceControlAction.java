/*
 * Marks the streams in the workbench selection for scanning, then reports which were newly set and
 * which already were. selectionChanged collects the streams, limited to those sharing the first
 * stream's owning process area, and records that area and the repository it came from. run reads
 * the project area's current scanning status list, adds or switches on entries for the selected
 * streams, writes the whole list back only when something changed, and shows a summary dialog.
 * getCurrentScanningStatus resolves the project area from the stored process area, and
 * findScanningStatusInfo matches entries by stream item id; both depend on state set by
 * selectionChanged.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.client.collection.ClientFactory;
import com.ibm.team.enterprise.metadata.client.collection.IMetadataCollectionClient;
import com.ibm.team.enterprise.metadata.collection.common.helper.StreamScanningStatusInfo;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SetStreamScanningFromSourceControlAction extends Action implements IObjectActionDelegate {
	
	private IWorkbenchPart part;
	/**
	 * Owning process area of the first selected stream; it may be a project area or another kind
	 * of process area, which getCurrentScanningStatus resolves.
	 */
	private IProcessAreaHandle processAreaHandle;
	private List<IWorkspace> initialSelectedStreams;
	/**
	 * Taken from the process area's origin; it keeps its earlier value when a new selection holds
	 * no streams.
	 */
	private ITeamRepository repository;
	
	public void setActivePart(IAction action, IWorkbenchPart part) {
		this.part = part;
	}

	public void run() {
		try {
			// Final so the anonymous runnable can append to them; they are read here after the
			// dialog's run returns.
			final StringBuffer successStreamBuffer = new StringBuffer();
			final StringBuffer ignoreStreamBuffer = new StringBuffer();
			ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(part.getSite().getShell());
	        // Forks the work to another thread (true) without a cancel button (false); this call
	        // returns only once the runnable has finished.
	        monitorDialog.run(true, false, new IRunnableWithProgress() {
	            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
	                if (monitor == null)
	                    monitor = new NullProgressMonitor();

	                // Half the work is reading the current status and half is writing it back;
	                // when nothing changes, the second half is never used.
	                SubMonitor progress = SubMonitor.convert(monitor, 100);
	                boolean isDirty = false;
	                
	                try {
	                	List<StreamScanningStatusInfo> scanningStatusInfos = getCurrentScanningStatus(progress.newChild(50));
	                	
	                	for (IWorkspace initialSelectedStream : initialSelectedStreams) {
	                		// Three cases per stream: no entry adds one already set to scan, an
	                		// unset entry is switched on, and an entry already on is only listed
	                		// as ignored.
	                		StreamScanningStatusInfo scanningStatusInfo = findScanningStatusInfo(initialSelectedStream, scanningStatusInfos);
	                		if (scanningStatusInfo == null) {
	                			StreamScanningStatusInfo aStatus = new StreamScanningStatusInfo(initialSelectedStream.getItemId(), initialSelectedStream.getName(), true);
	                			scanningStatusInfos.add(aStatus);
	                			isDirty = true;
	                			successStreamBuffer.append(initialSelectedStream.getName()).append(", ");
	                		}
	                		else {
	                			if (!scanningStatusInfo.isSetForScanning()) {
	                				scanningStatusInfo.setForScanning(true);
	                				successStreamBuffer.append(initialSelectedStream.getName()).append(", ");
		                			isDirty = true;
	                			}
	                			else {
	                				ignoreStreamBuffer.append(initialSelectedStream.getName()).append(", ");
	                			}
	                		}
	                	}
	                	
	                	// The full list, including entries for streams that were not selected, is
	                	// written back, and only if at least one entry was added or changed.
	                	if (isDirty) {
	                		IMetadataCollectionClient client = ClientFactory.getMetadataCollectionClient(repository);
	                		client.updateStreamScanningStatusInfos(scanningStatusInfos, progress.newChild(50));
	                	}
	                }
	                catch (TeamRepositoryException e) {
	                	// Wrapping lets the repository failure cross the dialog's run and reach
	                	// the error branch below.
	                	throw new InvocationTargetException(e);
	                }
	            }
	        });
	        
	        String successMessage;
	        // Each name is followed by ", ", so a length over 1 means at least one name was added.
	        if (successStreamBuffer.length() > 1) {
	        	// Removes only the final comma and keeps the trailing space: "A, B, " (length 6)
	        	// becomes "A, B ".
	        	successStreamBuffer.delete(successStreamBuffer.length() - 2, successStreamBuffer.length() - 1);
	        	successMessage = Messages.bind(Messages.SetStreamScanningFromSourceControlAction_SUCCESS_STREAMS, successStreamBuffer.toString());
	        }
	        else {
	        	successMessage = Messages.SetStreamScanningFromSourceControlAction_NO_STREAM_NEED_TO_BE_SET;
	        }
	        
	        String ignoreMessage = null;
	        if (ignoreStreamBuffer.length() > 1) {
	        	ignoreStreamBuffer.delete(ignoreStreamBuffer.length() - 2, ignoreStreamBuffer.length() - 1);
	        	ignoreMessage = Messages.bind(Messages.SetStreamScanningFromSourceControlAction_IGNORE_STREAMS, ignoreStreamBuffer.toString());
	        }
	        
	        // The ignored-streams line appears only when some selected stream was already set for
	        // scanning.
	        String message = ignoreMessage == null ? successMessage : successMessage + "\n" + ignoreMessage; //$NON-NLS-1$
	        MessageDialog.openInformation(part.getSite().getShell(), Messages.SetStreamScanningFromSourceControlAction_MESSAGE_TITLE, message);
	        
		} catch (InvocationTargetException e) {
			// Prefers the cause's message, which for repository failures is the wrapped
			// TeamRepositoryException.
			String errorMessage = Messages.bind(Messages.SetStreamScanningFromSourceControlAction_ERROR_OCCURRED, e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
	        MessageDialog.openError(part.getSite().getShell(), Messages.SetStreamScanningFromSourceControlAction_MESSAGE_TITLE, errorMessage);
		} catch (InterruptedException e) {
			// Interrupted; nothing to report.
		}
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Both are reset so nothing from a previous selection survives; the first stream's owner
		// fixes the process area and streams from other areas are skipped.
		processAreaHandle = null;
		initialSelectedStreams = new ArrayList<IWorkspace>();
		
		if (selection != null && !selection.isEmpty()) {
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ssel = (IStructuredSelection)selection;
				@SuppressWarnings("rawtypes")
				Iterator iterator = ssel.iterator();
				while (iterator.hasNext()) {
					Object nextObj = iterator.next();
					if (nextObj instanceof IAdaptable) {
						IWorkspace aStream = (IWorkspace)((IAdaptable)nextObj).getAdapter(IWorkspace.class);
						if (aStream != null) {
							if (processAreaHandle == null) {
								initialSelectedStreams.add(aStream);
								processAreaHandle = (IProcessAreaHandle) aStream.getOwner();
							}
							else {
								if (processAreaHandle.sameItemId(aStream.getOwner())) {
									initialSelectedStreams.add(aStream);
								}
							}
						}
					}
				}
			}
		}
		if (processAreaHandle != null) {
			repository = (ITeamRepository) processAreaHandle.getOrigin();
		}
		
		// The action stays disabled unless at least one stream was collected.
		action.setEnabled(initialSelectedStreams != null && initialSelectedStreams.size() > 0);
	}
	
    private List<StreamScanningStatusInfo> getCurrentScanningStatus(IProgressMonitor monitor) throws TeamRepositoryException {
        IProjectAreaHandle projectAreaHandle;
        // A project-area handle is used directly; any other process area is fetched in full to
        // read its project area, using the same monitor as the status query.
        if (processAreaHandle instanceof IProjectAreaHandle) {
            projectAreaHandle = (IProjectAreaHandle)processAreaHandle;
        } else {
            IProcessArea processArea = (IProcessArea)repository.itemManager().fetchCompleteItem(processAreaHandle, 0, monitor);
            projectAreaHandle = processArea.getProjectArea();                            
        }
        IMetadataCollectionClient client = ClientFactory.getMetadataCollectionClient(repository);
        return client.getStreamScanningStatusInfos(projectAreaHandle, monitor);
    }
    
    private StreamScanningStatusInfo findScanningStatusInfo(IWorkspace stream, List<StreamScanningStatusInfo> scanningStatusInfos) {
    	for (StreamScanningStatusInfo scanningStatusInfo : scanningStatusInfos) {
    		// Matches by item id; null means the stream has no entry yet, which run treats as a
    		// new stream to add.
    		if (scanningStatusInfo.getStreamUUID().equals(stream.getItemId()))
    			return scanningStatusInfo;
    	}
    	return null;
    }
}

/*
 * Opens a wizard for choosing which streams get scanned, prefilled with the streams in the
 * workbench selection. selectionChanged gathers those streams, keeping only the ones owned by the
 * same process area as the first stream found, and enables the action only if at least one
 * remains. run then builds the wizard and seeds it with that list and with a process area taken
 * from the constructor or, failing that, from the first selected stream's owner. run needs the
 * part given to setActivePart, since the dialog's shell comes from that part's site.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.ui.query.wizard.SetStreamScanningWizard;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SetStreamScanningAction extends Action implements IObjectActionDelegate {
	
	private IWorkbenchPart part;
	/**
	 * Null when built with the no-argument constructor; run then falls back to the owner of the
	 * first selected stream.
	 */
	private final IProjectAreaHandle projectArea;
	/**
	 * Rebuilt on every selection change; still null if selectionChanged has not run, in which case
	 * run gives the wizard no initial streams.
	 */
	private List<IWorkspace> initialSelectedStreams;

	public SetStreamScanningAction() {
		this(null);
	}

	public SetStreamScanningAction(IProjectAreaHandle projectArea) {
		setText(Messages.SetStreamsForScanning_LABEL);
		this.projectArea = projectArea;
	}

	public void setActivePart(IAction action, IWorkbenchPart part) {
		this.part = part;
	}

	public void run() {
        SetStreamScanningWizard wizard = new SetStreamScanningWizard();
        if (initialSelectedStreams != null) {
        	wizard.setInitialSelectedStreams(initialSelectedStreams);
        }
        
        // An explicit project area always wins, even when streams are selected; otherwise the
        // first stream's owner is cast to a process-area handle.
        if (projectArea == null && initialSelectedStreams != null && initialSelectedStreams.size() > 0) {
        	wizard.init((IProcessAreaHandle) initialSelectedStreams.get(0).getOwner());
        }
        else {
        	wizard.init(projectArea);
        }
        WizardDialog dialog = new WizardDialog(part.getSite().getShell(), wizard);
        dialog.create();
        dialog.open();
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		IProcessAreaHandle processAreaHandle = null;
		
		// Reset each time so streams from an earlier selection never carry over.
		initialSelectedStreams = new ArrayList<IWorkspace>();
		
		if (selection != null && !selection.isEmpty()) {
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ssel = (IStructuredSelection)selection;
				Iterator iterator = ssel.iterator();
				while (iterator.hasNext()) {
					Object nextObj = iterator.next();
					if (nextObj instanceof IAdaptable) {
						IWorkspace aStream = (IWorkspace)((IAdaptable)nextObj).getAdapter(IWorkspace.class);
						if (aStream != null) {
							// The first stream found fixes the process area and later streams with
							// a different owner are dropped: streams A and B owned by area X plus
							// C owned by Y give [A, B].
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
		
		// Empty, non-structured or stream-free selections leave the list empty and disable the
		// action.
		action.setEnabled(initialSelectedStreams != null && initialSelectedStreams.size() > 0);
	}
}

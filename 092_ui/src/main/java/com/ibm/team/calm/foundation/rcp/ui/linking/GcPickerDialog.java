/*
 * Opens an OSLC selection picker for a global configuration whose dialog details come from a
 * server. openAndGetResults first fetches configuration info from the first logged-in repository
 * that offers the CALM foundation RPC service, keeping its picker dialog description in
 * gcSelectionDialog. It then builds a PickerDescription from that description and shows an
 * OSLCPickerDialog on the display thread. When nothing is found it returns an empty set, and
 * isGcPickerAvailable runs the same lookup on its own.
 */
package com.ibm.team.calm.foundation.rcp.ui.linking;

import com.ibm.team.calm.foundation.common.internal.ICALMFoundationRPCService;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.GCInfo_DTO;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.OslcDialog_DTO;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.common.linking.PickerDescription;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class GcPickerDialog {
	private final ITeamRepository[] fRepositories;
	private final IRunnableContext fRunnableContext;
	private final Shell fShell;
	/**
	 * Stays null until a lookup succeeds, and while null the open step returns an empty set
	 * without showing a dialog.
	 */
	private OslcDialog_DTO gcSelectionDialog = null;

	public GcPickerDialog(Shell shell,  IRunnableContext runnableContext, ITeamRepository[] repos) {
		fRunnableContext = runnableContext;
		fRepositories = repos;
		fShell = shell;
	}

	/**
	 * Every field of the remote dialog description is copied into a selection-type picker
	 * description using the "oslc" result namespace.
	 */
	private Collection<OSLCReference> openAndGetResultsInternal() {
		if (gcSelectionDialog == null) {
			return Collections.emptySet();
		}

		String title =  gcSelectionDialog.getTitle();
		String label = gcSelectionDialog.getLabel();
		String pickerURL = gcSelectionDialog.getDialogUri();
		String widthHint = gcSelectionDialog.getHintWidth();
		String heightHint = gcSelectionDialog.getHintHeight();
		String resultNamespace = "oslc";
		OSLCResourceDescription.PickerType pickerType = OSLCResourceDescription.PickerType.SELECTION;
		
		PickerDescription pickerDesc = new PickerDescription(title, 
				label, pickerURL, widthHint, heightHint,resultNamespace, pickerType, Collections.<String>emptySet(), true);
		
		OSLCPickerDialog dialog = new OSLCPickerDialog(fShell, pickerDesc);
		if (dialog.open() == Window.OK) {
			return dialog.getReferences();
		}
		return Collections.emptySet();
	}
	
	/**
	 * Repositories are tried in array order, and ones that are not logged in or are not client
	 * library contexts are skipped. The first repository exposing the service decides the result
	 * even if its answer is null, so later repositories are not tried.
	 */
	private static GCInfo_DTO getGcUri(ITeamRepository[] repos) {
		GCInfo_DTO retVal = null;
		for (ITeamRepository repo : repos) {
			if (checkLoggedInRepository(repo) && repo instanceof IClientLibraryContext) {
				IClientLibraryContext context = (IClientLibraryContext)repo;
				ICALMFoundationRPCService gcService = (ICALMFoundationRPCService) 
						context.getServiceInterface(ICALMFoundationRPCService.class);
				if (gcService != null) {
					return gcService.getGcUri();
				}
			}
		}
		return retVal;
	}
	
	private static boolean checkLoggedInRepository(ITeamRepository repository) { 
		if (repository.loggedIn()) { 
			return true; 
		} 
		return false;
	}
	
	/**
	 * On the UI thread the remote call runs in the runnable context with fork and cancel enabled,
	 * and run returns only after it ends. Failures and cancellation are ignored, leaving
	 * gcSelectionDialog as it was. Off the UI thread the lookup runs directly.
	 */
	private void threadSaveGetGcInfo() {
		if (fShell.getDisplay().getThread() == Thread.currentThread()) {
			try {
				fRunnableContext.run(true, true, new IRunnableWithProgress(){
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					
							GCInfo_DTO gcInfo = getGcUri(fRepositories);
							if (gcInfo != null) {
								gcSelectionDialog = gcInfo.getPickerDialog();
							}							
						}
				});
			} catch (InvocationTargetException | InterruptedException e) {
				// Gracefully ignored
			}
		} else {
			GCInfo_DTO gcInfo = getGcUri(fRepositories);
			if (gcInfo != null) {
				gcSelectionDialog = gcInfo.getPickerDialog();
			}
		}
	}
	
	/**
	 * Makes the remote call on every invocation and keeps nothing, so openAndGetResults repeats
	 * the lookup.
	 */
	public static boolean isGcPickerAvailable(ITeamRepository[] repos) {
		GCInfo_DTO gcInfo = getGcUri(repos);
		if (gcInfo != null) {
			return true;
		}
		return false;
	}

	public Collection<OSLCReference> openAndGetResults() {
		threadSaveGetGcInfo();
		Display display = fShell.getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			return openAndGetResultsInternal();
		} else {
			// Off the UI thread the dialog runs through syncExec, and its references are copied
			// into this list so they can be returned to the calling thread.
			final Collection<OSLCReference> results = new LinkedList<OSLCReference>();
			display.syncExec(new Runnable(){
				@Override
				public void run() {
					results.addAll(openAndGetResultsInternal());
				}
			});

			return results;
		}
	}
}

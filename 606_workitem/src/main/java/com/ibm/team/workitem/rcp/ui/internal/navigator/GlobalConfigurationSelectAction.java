/*
 * Lets the user pick a global configuration for a project area and stores each chosen reference in
 * GlobalConfigurationManager under that area. The constructor only keeps the shell and adapter;
 * the dialog, the repository lookup and the store all happen when run is invoked.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.rcp.ui.linking.GcPickerDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.GlobalConfigurationManager;
import com.ibm.team.workitem.client.GlobalConfigurationReferenceAdapter;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.util.Collection;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Opens global configuration picker dialog to select a different GC.
 */
public class GlobalConfigurationSelectAction extends Action {

	private GlobalConfigurationReferenceAdapter fGlobalConfigurationReferenceAdapter;
	/**
	 * Parent for the picker dialog; its display also schedules the dialog.
	 */
	private Shell fShell;	
		
	/**
	 * Constructor for GlobalConfigurationSelectAction
	 * @param shell the Shell to use as the parent shell
	 * @param globalConfigurationReferenceAdapter the GlobalConfigurationReferenceAdapter delegate to the current project area
	 */
	public GlobalConfigurationSelectAction(Shell shell, GlobalConfigurationReferenceAdapter globalConfigurationReferenceAdapter) {
		super(Messages.GlobalConfigurationSelectAction_LABEL);
		fGlobalConfigurationReferenceAdapter = globalConfigurationReferenceAdapter;
		setImageDescriptor(ImagePool.PUBLIC_CONTEXT_ICON);
		
		fShell = shell;
	}
	
	@Override
	public void run() {
		// asyncExec queues the dialog on the display's UI thread and returns at once, so run does
		// not wait for the user.
		fShell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The project area's origin is cast to ITeamRepository, and that one repository is
				// the only one handed to the picker.
				GcPickerDialog dialog = new GcPickerDialog(fShell, PlatformUI.getWorkbench().getActiveWorkbenchWindow(), new ITeamRepository[] {(ITeamRepository)fGlobalConfigurationReferenceAdapter.getProjectArea().getOrigin()});
				Collection<OSLCReference> results = dialog.openAndGetResults();
				// A null collection from the dialog leaves the stored configuration unchanged.
				if(results != null) {
					for (OSLCReference oslcref : results){
						if (oslcref != null){
							// Each non-null result is put in order for the same project area; null
							// entries are skipped.
							GlobalConfigurationManager.getInstance().putGlobalConfigurationReference(fGlobalConfigurationReferenceAdapter.getProjectArea(), oslcref);
						}
					}
				}
			}
		});
	}
	
}

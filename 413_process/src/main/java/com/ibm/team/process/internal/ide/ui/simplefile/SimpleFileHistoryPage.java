/*
 * Shows the revision history of an ISimpleFile in the history view and adds a context menu that
 * saves a selected revision to a local file. The base page owns the viewer and calls
 * computeHistory, which fetches the complete current state of the file. It then walks back through
 * predecessor states in batches, passing each batch to the collector right after the newest state.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.history.AuditableHistoryPage;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class SimpleFileHistoryPage extends AuditableHistoryPage {
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		
		// The context menu goes on the base page's viewer control. Its Save As action looks only
		// at the first selected element, and acts only when that element is an ISimpleFile.
		final MenuManager menuMgr= new MenuManager("#PopupMenu"); //$NON-NLS-1$
		Action saveAsAction= new Action(Messages.SimpleFileHistoryPage_1) {
			@Override
			public void run() {
				ISelection selection= fViewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					Object element= ((IStructuredSelection)selection).getFirstElement();
					if (element instanceof ISimpleFile) {
						SaveSimpleFileActionDelegate.saveSimpleFileAs(getHistoryPageSite().getShell(), (ISimpleFile)element);
					}
				}
			}
		};
		menuMgr.add(saveAsAction);
		Menu menu= menuMgr.createContextMenu(fViewer.getControl());
		fViewer.getControl().setMenu(menu);
		
	}
	
	public String getName() {
		Object input=getInput();
		if (input instanceof ISimpleFile) {
			ISimpleFile file = (ISimpleFile) input;
			return file.getPath();
		}
		// Any input that is not a simple file has no name; isValidInput refuses such inputs.
		return null;
	}

	@Override
	public boolean isValidInput(Object object) {
		return object instanceof ISimpleFile;
	}

	@Override
	protected void computeHistory(Object element, StateCollector collector, IProgressMonitor monitor) {
		if (!(element instanceof ISimpleFile))
			return;
			
		// The 1000 units split as 25 to fetch the complete item, 25 to count its state handles,
		// and 950 for the predecessor walk.
		monitor.beginTask("", 1000); //$NON-NLS-1$
		ISimpleFile file = (ISimpleFile) element;
		try {
			ITeamRepository repository = (ITeamRepository)file.getOrigin();
        	if (file.getOrigin() instanceof ITeamRepository) {
        		IItemManager itemManager = repository.itemManager();
        		ProcessClientService service = (ProcessClientService) repository.getClientLibrary(IProcessClientService.class);
        		file = (ISimpleFile) itemManager.fetchCompleteItem(file, 1, new SubProgressMonitor(monitor, 25));
        		int groupSize= 25;
        		IProgressMonitor statesMonitor = new SubProgressMonitor(monitor, 950);
        		int buildOps= itemManager.fetchAllStateHandles(file, new SubProgressMonitor(monitor, 25)).size();
        		// The state count sizes the walk at 1000 units per batch of 25. For example, 60
        		// state handles give ceil(60 / 25) = 3 batches, or 3000 units, and each
        		// fetchPredecessorStates call takes 1000 of them.
        		statesMonitor.beginTask("", 1000 * (int) Math.ceil((double) buildOps / groupSize)); //$NON-NLS-1$
    			collector.addStates(Collections.singletonList(file));
    			IAuditable[] predecessors= service.fetchPredecessorStates(file, groupSize, IProcessClientService.ALL_PROPERTIES, new SubProgressMonitor(statesMonitor, 1000));
        		while (predecessors.length > 0) {
        			collector.addStates(Arrays.asList(predecessors));
        			// Each batch continues from the last state of the previous batch, and an empty
        			// batch ends the loop.
        			predecessors= service.fetchPredecessorStates(predecessors[predecessors.length - 1], groupSize, IProcessClientService.ALL_PROPERTIES, new SubProgressMonitor(statesMonitor, 1000));
        		}
        	}
		} catch (TeamRepositoryException e){
			// A repository failure is logged and stops the walk, and monitor.done runs in every
			// case.
			ProcessIdeUIPlugin.getDefault().log(e);
		} finally {
			monitor.done();
		}
	}

}

package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action delegate that deletes the selected build definitions.
 */
public class DeleteBuildDefinitionActionDelegate extends AbstractRepositoryActionDelegate implements IObjectActionDelegate {

	/**
	 * This list is refilled on every selection change with only the IBuildDefinition elements.
	 */
	protected List<IBuildDefinition> fBuildDefinitions;
	
	public DeleteBuildDefinitionActionDelegate() {
		fBuildDefinitions = new ArrayList<IBuildDefinition>();
	}
	
	@Override
	protected String getConfirmationMessage() {
		return BuildUIActionMessages.RemoveBuildDefinitionActionDelegate_1;
	}

	@Override
	protected String getJobLabel() {
		return BuildUIActionMessages.RemoveBuildDefinitionActionDelegate_0;
	}

	@Override
	protected void performAction(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// Each definition has two work units, one for the count query and one for the delete. For
		// 3 definitions the total is 6. A skipped definition never uses its delete unit.
		progressMonitor.beginTask(BuildUIActionMessages.RemoveBuildDefinitionActionDelegate_0, fBuildDefinitions.size() * 2);
		try {
			Iterator<IBuildDefinition> iterator = fBuildDefinitions.iterator();
			while (iterator.hasNext()) {
				IBuildDefinition buildDefinition = iterator.next();
				// Each definition is checked and deleted through the repository it came from, so a
				// selection may span repositories.
				ITeamRepository teamRepository= (ITeamRepository)buildDefinition.getOrigin();
				ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(teamRepository);
				
				// Check for build results pointing to the build definition we are trying to delete
				IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
				// This counts the build results whose buildDefinition is the handle passed as the
				// query argument. A count query returns a single row, so a page size of 1 is
				// enough.
				IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(queryModel);
				query.select(query.count());
				query.filter(queryModel.buildDefinition()._eq(query.newItemHandleArg()));
				IDataQueryPage page =
					buildClient.queryData(query, new Object[] { buildDefinition }, 1, new SubProgressMonitor(progressMonitor, 1));
				IDataRow row = page.getRow(0);
				// A definition still referenced by build results is not deleted. An error is
				// reported, and the loop moves on to the others.
				if (row.getInt(0) > 0) {
					openError(
							BuildUIActionMessages.DeleteBuildDefinitionActionDelegate_DELETE_PROBLEM,
							NLS.bind(BuildUIActionMessages.DeleteBuildDefinitionActionDelegate_CANT_DELETE, buildDefinition.getId()));
					continue;
				}
				
				// A missing item is ignored so the remaining definitions are still processed.
				try {
					buildClient.delete(buildDefinition, new org.eclipse.core.runtime.SubProgressMonitor(progressMonitor, 1));
				} catch (ItemNotFoundException e) {
					// Never existed or was already deleted
				}
			}
		} finally {
			// done() runs in finally so the monitor is closed even when a query or delete throws.
			progressMonitor.done();
		}
	}
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		fBuildDefinitions.clear();
		// This assumes the selection is structured.
		IStructuredSelection structuredSelection = (IStructuredSelection)selection;
		Iterator iterator = structuredSelection.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (object instanceof IBuildDefinition) {
				fBuildDefinitions.add((IBuildDefinition)object);
			}
		}
	}


	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
	
	/**
	 * Opens an error dialog asynchronously on the UI thread.
	 * 
	 */
	protected void openError(final String title, final String message) {
		// asyncExec lets the loop continue without waiting for the dialog, so each referenced
		// definition gets its own error dialog.
		Display.getDefault().asyncExec(new Runnable() { 
			public void run() {
				MessageDialog.openError(getShell(),
						title, message);
			}
		});
	}


	
}

/*
 * Turns the columns of a query view into attribute columns for display. getAttributeColumns first
 * obtains an AttributeColumnFactory for the repository and project area, running the lookup with
 * progress in the active workbench window. It then maps each view column through the factory,
 * dropping columns the factory cannot resolve, and finally repositions columns according to the
 * constraints. setConstraints must be called before getAttributeColumns, because applyConstraints
 * iterates that list.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryView;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryViewColumn;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumn;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumnFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AttributeColumnManager {
	private AttributeColumnFactory fFactory;
	private List<AttributeColumn.Constraint> fConstraints;
	
	public void setConstraints(List<AttributeColumn.Constraint> constraints) {
		fConstraints = constraints;
	}
	
	public List<AttributeColumn> getAttributeColumns(final ITeamRepository repository, final IProjectAreaHandle projectAreaFilter,
			QueryView view) {
		initAttributeColumnFactory(repository, projectAreaFilter);
		
		ArrayList<AttributeColumn> result = new ArrayList<AttributeColumn>();
		
		for (QueryViewColumn column : view.getColumns()) {
			AttributeColumn attrColumn = fFactory.getColumn(column.getAttributeIdentifier());
			if (attrColumn != null) {
				result.add(attrColumn);
			}
		}
		
		applyConstraints(result);
		
		return result;
	}
	
	private void applyConstraints(ArrayList<AttributeColumn> result) {
		// Constraints apply in list order. Each constrained column is removed, then reinserted at
		// its index when that index is 0 or more. Index -1 leaves the column out entirely. The
		// index must not exceed the list size at that point. Example: [a, b, c] with constraint
		// (c, 0) becomes [c, a, b].
		for (AttributeColumn.Constraint constraint : fConstraints) {
			AttributeColumn column = fFactory.getColumn(constraint.getIdentifier());
			if (column != null) {
				result.remove(column);
				if (constraint.getIndex() > -1) {
					result.add(constraint.getIndex(), column);
				}
			}
		}

	}

	private void initAttributeColumnFactory(final ITeamRepository repository, final IProjectAreaHandle projectArea) {
		try {
			// run(true, true, ...) forks the lookup and allows cancelling. A
			// TeamRepositoryException is wrapped so it can leave the runnable and be logged here.
			// An interruption is ignored. In both cases fFactory keeps its previous value.
			WorkItemRCPUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						fFactory = AttributeColumnFactory.getInstance(repository, projectArea, monitor);
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
				}
				
			});
		} catch (InvocationTargetException e) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.AttributeColumnManager_CANNOT_RESOLVE_ATTRIBUTES, e);
		} catch (InterruptedException e) {
		}
	}
}

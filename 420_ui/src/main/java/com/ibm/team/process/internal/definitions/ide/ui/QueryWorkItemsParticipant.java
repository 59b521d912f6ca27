/*
 * When the operation data is a process area and someone is logged in to its repository, builds a
 * work item query and shows its results in the active workbench window. The query matches items
 * whose owner is the logged-in contributor and whose project area is the area's project area. The
 * two attribute lookups each take half of the 1000 progress units on the calling thread. Showing
 * the results is posted asynchronously to the display thread, and the monitor is ended in the
 * finally block on every path.
 */
package com.ibm.team.process.internal.definitions.ide.ui;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class QueryWorkItemsParticipant implements IOperationParticipant {

    public void run(AdvisableOperation operation, IProcessConfigurationElement participantConfig, IParticipantInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask(Messages.QueryWorkItemsParticipant_0, 1000);
        try {
            Object data = operation.getOperationData();
            // For any other kind of operation data the participant only begins and ends the
            // monitor.
            if (data instanceof IProcessArea) {
                IProcessArea area = (IProcessArea)data;
                ITeamRepository repo = (ITeamRepository)area.getOrigin();
                IContributor contributor = repo.loggedInContributor();
                // With no logged-in contributor there is no owner to match, so no query is built
                // and nothing is shown.
                if (contributor != null) {
                    IWorkItemClient client = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
                    IAuditableClient auditableClient = (IAuditableClient)repo.getClientLibrary(IAuditableClient.class);
                    // Both attributes are resolved against the project area, even when the
                    // operation data is a team area, so results are not narrowed to a team.
                    IAttribute contributorAttribute = client.findAttribute(area.getProjectArea(), IWorkItem.OWNER_PROPERTY, new SubProgressMonitor(monitor, 500));
                    IAttribute projectAreaAttribute = client.findAttribute(area.getProjectArea(), IWorkItem.PROJECT_AREA_PROPERTY, new SubProgressMonitor(monitor, 500));
                    Expression contributorExpression = new AttributeExpression(auditableClient, contributorAttribute, AttributeOperation.EQUALS, contributor);
                    Expression projectAreaExpression = new AttributeExpression(auditableClient, projectAreaAttribute, AttributeOperation.EQUALS, area.getProjectArea());
                    Term expression = new Term(0, new Expression[] {contributorExpression, projectAreaExpression});
                    final Query query = new Query(repo, Messages.QueryWorkItemsParticipant_1, expression);
                    // UI work must run on the display thread; asyncExec lets this method return
                    // without waiting for the results view to open.
                    Display.getDefault().asyncExec(new Runnable() {

                        public void run() {
                            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                            // With no active window, for example when no workbench window has
                            // focus, the results are not shown and no error is reported.
                            if (window != null) {
                                QueriesUI.showQueryResults(window, query);
                            }
                        }
                    });
                }
            }
        } finally {
            monitor.done();
        }

    }
}

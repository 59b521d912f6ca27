/*
 * Checks the repository's build items by querying every build result, engine, definition and
 * request and asking the build service to validate each one. verify runs the four queries in turn
 * through verifyComponent and verifyItems. All failures go into one shared list: one status for
 * each item that fails validation, and one for each query that fails as a whole. An empty list
 * yields a single OK status; otherwise the collected errors are wrapped in an ERROR MultiStatus.
 */
package com.ibm.team.build.internal.service.migration;

import com.ibm.team.build.common.model.IBuildItemHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildRequestQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class BuildMigrationVerifier extends AbstractService implements
        IRepositoryVerifier {

    /**
     * Used as the plugin identifier on every status this verifier creates.
     */
    public static final String PLUGIN_ID = "com.ibm.team.build.service"; //$NON-NLS-1$
    public static final int QUERY_PAGE_SIZE = 25;

    public IStatus verify(int repairLevel) {
        List<IStatus> statusErrors = new LinkedList<IStatus>();
        verifyComponent(statusErrors);
        // Success is decided only by the list staying empty after all four item types were
        // checked.
        if (statusErrors.isEmpty()){
            return new Status(IStatus.OK, PLUGIN_ID, NLS.bind(Messages
                    .getClientString("BuildMigrationVerifier.0"), "com.ibm.team.build")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The child statuses keep the order in which verifyComponent produced them.
        return new MultiStatus(PLUGIN_ID, IStatus.ERROR, statusErrors
                .toArray(new IStatus[statusErrors.size()]), NLS.bind(Messages
                .getClientString("BuildMigrationVerifier.1"), "com.ibm.team.build"), null); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    private void verifyComponent(List<IStatus> statusErrors) {
        // The call order fixes the order of errors in the result; each call appends to the same
        // list and never clears it.
        verifyItems(BaseBuildResultQueryModel.BuildResultQueryModel.ROOT, statusErrors);
        verifyItems(BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT, statusErrors);
        verifyItems(BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT, statusErrors);
        verifyItems(BaseBuildRequestQueryModel.BuildRequestQueryModel.ROOT, statusErrors);
    }
    
    /**
     * A validation failure on one item is recorded and the loop goes on. A failure in service
     * lookup, the query or iteration ends this item type early and records one status naming the
     * model class.
     */
    private void verifyItems(IItemQueryModel model, List<IStatus> statusErrors) {
        try {
            ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
            IItemQuery query = IItemQuery.FACTORY.newInstance(model);
            IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
            IItemQueryResult queryResult = queryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
            try {
                while (queryResult.hasNext()) {
                    // The cast assumes every handle from these models is a build item. A
                    // ClassCastException is not a TeamRepositoryException, so it reaches the outer
                    // catch and stops this type's loop.
                    IItemHandle itemHandle = queryResult.nextHandle();
                    try {
                        // validate the item using the build service
                        service.validate((IBuildItemHandle) itemHandle);
                     } catch (TeamRepositoryException e) {
                         IStatus statusError = new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages
                                 .getClientString("BuildMigrationVerifier.3"), //$NON-NLS-1$ 
                                 itemHandle.getItemType().getName(), itemHandle.getItemId().getUuidValue()), e);
                         statusErrors.add(statusError);
                     }
                 }
            } finally {
                // Runs even when an exception escapes the loop, so the query result is always
                // closed.
                queryResult.close();
            }
        } catch (Exception exception) {
            IStatus statusError = new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages
                    .getClientString("BuildMigrationVerifier.2"), //$NON-NLS-1$ 
                    model.getClass().getName()), exception);
            statusErrors.add(statusError);
        }
    }

}

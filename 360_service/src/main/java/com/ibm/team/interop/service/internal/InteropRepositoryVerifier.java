/*
 * Checks the repository's interop items for references to items that no longer exist. verify runs
 * three groups of checks, for sync rules, external proxies and external repository connections.
 * Each group runs one or more dangling-reference queries through checkDanglingReferences, and each
 * missing referenced id becomes an error status. createMultiStatus folds the statuses at each
 * level into one: a plain OK status when nothing failed, otherwise a MultiStatus that keeps every
 * child.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.internal.query.BaseExternalProxyQueryModel;
import com.ibm.team.interop.common.internal.query.BaseExternalRepositoryConnectionQueryModel;
import com.ibm.team.interop.common.internal.query.BaseSyncRuleQueryModel;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.verifiers.AbstractRepositoryVerifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class InteropRepositoryVerifier extends AbstractRepositoryVerifier {
    @Override
    public IStatus verify(int level) {
        // All three groups run whatever the earlier ones return, so problems in sync rules do not
        // hide problems in proxies or connections.
        final List<IStatus> statuses = new ArrayList<IStatus>();
        statuses.add(verifySyncRules(level));
        statuses.add(verifyProxies(level));
        statuses.add(verifyExternalConnections(level));
        return createMultiStatus(statuses, "Interop component item verification");
    }

    private IStatus verifySyncRules(int level) {
        final List<IStatus> statuses = new ArrayList<IStatus>();
        BaseSyncRuleQueryModel.SyncRuleQueryModel model = BaseSyncRuleQueryModel.SyncRuleQueryModel.ROOT;
        // Each check gets a fresh query from the model because checkDanglingReferences adds its
        // filter, selection and distinct to the query it is given; reusing one query would stack
        // these onto the next check.
        statuses.add(checkDanglingReferences(IDataQuery.FACTORY.newInstance(model),
                                             model.projectArea(), "SyncRule", "projectArea"));
        statuses.add(checkDanglingReferences(IDataQuery.FACTORY.newInstance(model),
                                             model.externalRepository(), "ExternalRepositoryConnection", "externalRepository"));
        return createMultiStatus(statuses, "SyncRule item verification failed");
    }

    private IStatus verifyProxies(int level) {
        final List<IStatus> statuses = new ArrayList<IStatus>();
        BaseExternalProxyQueryModel.ExternalProxyQueryModel model = BaseExternalProxyQueryModel.ExternalProxyQueryModel.ROOT;
        statuses.add(checkDanglingReferences(IDataQuery.FACTORY.newInstance(model),
                                             model.syncRule(), "ExternalProxy", "syncRule"));
        statuses.add(checkDanglingReferences(IDataQuery.FACTORY.newInstance(model),
                                             model.externalState(), "ExternalProxy", "externalState"));
        return createMultiStatus(statuses, "ExternalProxy item verification failed");
    }

    private IStatus verifyExternalConnections(int level) {
        try {
            // If loading the connections fails, a single error status is returned and the
            // projectArea reference check below is skipped.
            interopService().getAllExternalRepositoryConnections();
        } catch (TeamRepositoryException e) {
            return new Status(IStatus.ERROR, getComponentId(), "Error while fetching ExternalRepositoryConnection items", e);
        }
        final List<IStatus> statuses = new ArrayList<IStatus>();
        BaseExternalRepositoryConnectionQueryModel.ExternalRepositoryConnectionQueryModel model = BaseExternalRepositoryConnectionQueryModel.ExternalRepositoryConnectionQueryModel.ROOT;
        statuses.add(checkDanglingReferences(IDataQuery.FACTORY.newInstance(model),
                                             model.projectArea(), "ExternalRepositoryConnection", "projectArea"));
        return createMultiStatus(statuses, "ExternalRepositoryConnection item verification failed");
    }

    /**
     * Returns createOKStatus when every status is OK, which includes an empty list. Otherwise all
     * statuses, OK ones too, become children of a MultiStatus, whose severity Eclipse takes from
     * its worst child; for example, one error among three children gives an ERROR status with
     * three children.
     */
    private IStatus createMultiStatus(List<IStatus> statuses, final String message) {
        boolean isOK = true;
        for (IStatus nextStatus : statuses) {
            if (!nextStatus.isOK()) {
                isOK = false;
                break;
            }
        }
        if (isOK) {
            return createOKStatus();
        }
        return new MultiStatus(getComponentId(), 0, statuses.toArray(new IStatus[statuses.size()]), message, null);
    }

    /**
     * property must be an ItemHandleQueryModel, or the cast below throws ClassCastException;
     * parentName and propertyName are used only to build messages.
     */
    private IStatus checkDanglingReferences(IDataQuery query, BaseItemHandleQueryModel property, String parentName, String propertyName) {
        BaseItemHandleQueryModel.ItemHandleQueryModel handleProperty = (BaseItemHandleQueryModel.ItemHandleQueryModel) property;
        // Matches rows whose reference is set (not null) but whose target item is missing, that
        // is, references that point to absent items.
        query.filter(handleProperty._isNull()._not()._and(handleProperty._isMissing()));
        // Selects the missing item's id; distinct reports each missing id once even when many rows
        // point to it.
        query.select(property.itemId());
        query.distinct();
        List<IStatus> results = new ArrayList<IStatus>(100);
        IDataQueryResult aResult = null;
        try {
            aResult = serverQueryService().queryData(query, IServerQueryService.EMPTY_PARAMETERS);
            while (aResult.hasNext()) {
                // Column 0 is the only selected column, the referenced item id.
                UUID id = aResult.nextDataRow().getUUID(0);
                IStatus status = new Status(IStatus.ERROR, getComponentId(), String.format("Referenced item id: %s", id.getUuidValue()));
                results.add(status);
            }
        } catch (TeamRepositoryException e) {
            return new Status(IStatus.ERROR, getComponentId(), String.format("Error while checking %s property in %s item", propertyName, parentName), e);
        } finally {
            // Runs on success and failure alike; aResult is still null if queryData threw before
            // returning.
            close(aResult);
        }
        if (results.size() == 0) {
            return createOKStatus();
        }
        // Every status in results is an error, so createMultiStatus returns a MultiStatus here.
        return createMultiStatus(results, String.format("Invalid reference(s) for %s property in %s item", propertyName, parentName));
    }

    private void close(IDataQueryResult aResult) {
        // Any Throwable from close is swallowed so that a close failure cannot replace the status
        // already being returned.
        try {
            if (aResult != null)
                aResult.close();
        } catch (Throwable e) {
            // never mind
        }
    }

    private IInteropService interopService() {
        return (IInteropService)getService(IInteropService.class);
    }

    private IServerQueryService serverQueryService() {
        return (IServerQueryService)getService(IServerQueryService.class);
    }

}

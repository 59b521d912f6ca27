package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.List;

public class ResolverUtil {
    /**
     * If every handle is already a full auditable matching the profile, the given objects are
     * returned as they are. Otherwise the whole list is resolved in one server call.
     */
    public static <T extends IAuditable> List<T> resolve(List<? extends IAuditableHandle> values, ItemProfile<T> profile, ISessionContext sessionContext)
            throws TeamRepositoryException {

        // try to avoid resolving the auditables if they are all already resolved and matched
        List<T> result = allResolved(values, profile);
        if (result == null) {
            IAuditableServer auditableServer = (IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class);
            result = auditableServer.resolveAuditables(values, profile, null);
        }
        return result;
    }

    /**
     * Returns null, never a partial list, at the first unresolved or non-matching handle, so mixed
     * input is always resolved entirely by the server. An empty list returns empty without a
     * server call.
     */
    private static <T extends IAuditable> List<T> allResolved(List<? extends IAuditableHandle> values, ItemProfile<T> profile) {
        List<T> result = new ArrayList<T>();
        for (IAuditableHandle value : values) {
            IAuditable auditable;
            if (value instanceof IAuditable) {
                auditable = (IAuditable) value;
            } else {
                // this is not resolved handle, we have to call the server
                return null;
            }
            if (profile.isMatched(auditable)) {
                // The cast is unchecked; it relies on the matched item being of the profile's
                // type.
                result.add((T) auditable);
            } else {
                // the profile does not match, we have to call the server
                return null;
            }
        }
        return result;
    }
}

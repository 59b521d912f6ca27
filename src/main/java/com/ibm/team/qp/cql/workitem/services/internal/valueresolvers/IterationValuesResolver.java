/*
 * Maps iteration path labels in queries to iteration handles and back. Labels are resolved one by
 * one against the project area through IterationsHelper, and unresolved ones are dropped. A
 * bail-out strategy then compares the resolved list with the labels to decide whether to fail. The
 * reverse direction builds each handle's iteration path and formats it for the parser.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.IBailOutStrategy;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.NeverBailOutStrategy;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.SmallerCollectionSizeBailOutStrategy;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.IterationTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IterationValuesResolver extends IterationTypeService implements IValuesResolver<IIterationHandle> {

    @Override
    public List<IIterationHandle> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {
        // The two public label lookups differ only in the strategy they give to the shared
        // implementation.
        return doResolveLabelsToValues(attributeId, labels, projectArea, new SmallerCollectionSizeBailOutStrategy(), sessionContext);
    }

    @Override
    public List<IIterationHandle> resolveLabelsToValuesIgnoreMissing(String attributeId, List<String> labels, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {
        return doResolveLabelsToValues(attributeId, labels, projectArea, new NeverBailOutStrategy<Collection<?>>(), sessionContext);
    }

    @Override
    public List<String> resolveValuesToLabels(String attributeId, List<IIterationHandle> values, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {
        // An empty value list is rejected with IllegalArgumentException.
        if (values.isEmpty()) {
            throw new IllegalArgumentException();
        }
        IAuditableServer auditableServer = (IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class);
        List<String> labels = new ArrayList<String>();
        for (IIterationHandle handle : values) {
            String path = IterationsHelper.createIterationPath(handle, auditableServer, null);
            // The path is built through the auditable server and formatted with
            // ParserUtil.asParserValue. The list is returned as built, without an unmodifiable
            // wrapper.
            labels.add(ParserUtil.asParserValue(path));
        }
        return labels;
    }

    private List<IIterationHandle> doResolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea,
            IBailOutStrategy<Collection<?>> strategy, ISessionContext sessionContext) throws TeamRepositoryException {
        if (labels.isEmpty()) {
            throw new IllegalArgumentException();
        }
        List<IIterationHandle> values = new ArrayList<IIterationHandle>();
        IAuditableServer auditableServer = (IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class);
        for (String label : labels) {
            // A label that does not resolve to an iteration yields null and is left out, so values
            // can end up shorter than labels.
            IIteration iteration = IterationsHelper.resolveIterationFromPath(projectArea, label, auditableServer, null);
            if (iteration != null) {
                values.add(iteration);
            }
        }
        // The check runs once after the loop on both whole lists, so a failure reports
        // MISSING_VALUES for the attribute without naming a label, unlike the per-label check in
        // the enumeration resolver. For example, three labels with two resolved give values of
        // size 2 against labels of size 3, and the strategy decides whether that difference aborts
        // the call.
        if (strategy.shouldBailOut(values, labels)) {
            throw new TeamRepositoryException(NLS.bind(Messages.getString("IValuesResolverService.MISSING_VALUES"), attributeId)); //$NON-NLS-1$
        }
        return values;
    }
}

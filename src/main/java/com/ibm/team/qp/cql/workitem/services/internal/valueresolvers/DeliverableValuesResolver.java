/*
 * Turns deliverable names written in a query into deliverable handles of one project area, and
 * handles back into names. Each label becomes one equality term on the deliverable name; the terms
 * are ORed, ANDed with a project-area test and run as a single repository query, whose results a
 * bail-out strategy may reject with an error. The reverse path loads each deliverable's name and
 * passes it through ParserUtil.createProposalText.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.IBailOutStrategy;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.NeverBailOutStrategy;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.SmallerCollectionSizeBailOutStrategy;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.DeliverableTypeService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseDeliverableQueryModel.DeliverableQueryModel;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Both public label-resolving entry points delegate to one private worker and differ only in the
 * bail-out strategy they pass.
 */
public class DeliverableValuesResolver extends DeliverableTypeService implements IDeliverableValuesResolver, IValuesResolver<IDeliverableHandle> {

    /**
     * Loads the name property, which resolveValuesToLabels reads for each deliverable.
     */
    public static final ItemProfile<IDeliverable> RESOLVER_PROFILE = ItemProfile.createProfile(IDeliverable.ITEM_TYPE, IDeliverable.NAME_PROPERTY);

    @Override
    public List<IDeliverableHandle> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        return resolveLabelsToValues(attributeId, labels, projectArea, sessionContext, new SmallerCollectionSizeBailOutStrategy());
    }

    @Override
    public List<IDeliverableHandle> resolveLabelsToValuesIgnoreMissing(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        return resolveLabelsToValues(attributeId, labels, projectArea, sessionContext, new NeverBailOutStrategy());
    }

    private List<IDeliverableHandle> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext,
            IBailOutStrategy<Collection<?>> bailOutStrategy) throws TeamRepositoryException {

        // An empty label list would leave namePredicate null at the AND below, so it is rejected
        // up front.
        if (labels.isEmpty()) {
            throw new IllegalArgumentException();
        }

        List<IDeliverableHandle> result = new ArrayList<IDeliverableHandle>();

        DeliverableQueryModel queryModel = DeliverableQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

        // Arguments are positional: the project-area handle is added first to match the handle
        // argument, then each label in the order its string argument was created.
        List<Object> params = new ArrayList<Object>();

        IPredicate predicate = queryModel.projectArea()._eq(query.newItemHandleArg());
        params.add(projectArea);

        IPredicate namePredicate = null;

        for (String name : labels) {
            // Labels are compared verbatim with the stored name; for example labels R1 and R2 give
            // projectArea = ? AND (name = ? OR name = ?).
            namePredicate = or(namePredicate, queryModel.name()._eq(query.newStringArg()));
            params.add(name);
        }

        predicate = predicate._and(namePredicate);
        query.filter(predicate);
        query.distinct();

        IAuditableServer auditableServer = (IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class);
        QueryIterator<IItemHandle> iterator = auditableServer.getItemQueryIterator(query, params.toArray(new Object[params.size()]), null, null);

        while (iterator.hasNext(null)) {
            result.add((IDeliverableHandle) iterator.next(null));
        }

        // The strategy compares the collected handles with the labels and decides whether to
        // throw; only the attribute id is bound into the message, not the labels that failed to
        // match.
        if (bailOutStrategy.shouldBailOut(result, labels)) {
            throw new TeamRepositoryException(NLS.bind(com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.Messages.getString("IValuesResolverService.MISSING_VALUES"), attributeId)); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * Resolves to List of String each being a label by which given values can be shown in a UI or by which these values can be represented. Labels can be set in a UI or text of these labels can be used in
     * query.
     * 
     * @param values
     *            List of IItemHandle to be resolved
     * 
     * @return List of String
     */
    @Override
    public List<String> resolveValuesToLabels(String attributeId, List<IDeliverableHandle> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        if (values.isEmpty()) {
            throw new IllegalArgumentException();
        }

        List<String> labels = new ArrayList<String>();
        // The raw cast lets the typed handle list pass to ResolverUtil.resolve, and
        // RESOLVER_PROFILE makes getName usable on each result.
        List<IDeliverable> resolved = ResolverUtil.resolve((List) values, RESOLVER_PROFILE, sessionContext);

        for (IDeliverable item : resolved) {
            String text = item.getName();
            labels.add(ParserUtil.createProposalText(text));
        }

        // Unlike the category resolver, this returns the mutable list it built.
        return labels;
    }

    /**
     * Null-tolerant OR: the first term becomes the predicate on its own and later ones are chained
     * to it with OR.
     */
    private IPredicate or(IPredicate first, IPredicate second) {
        if (first == null)
            return second;
        if (second == null)
            return first;

        return first._or(second);
    }
}

/*
 * Maps deliverable names used as query labels to deliverable handles within one project area, and
 * maps handles back to names. Names are matched by a single item query that ORs an equality test
 * for each label. The reverse direction loads each deliverable with a name-only profile and
 * formats the name with ParserUtil.createProposalText.
 */
package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.DeliverableTypeService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseDeliverableQueryModel;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeliverableValuesResolver  extends DeliverableTypeService<IDeliverableHandle> implements IDeliverableValuesResolver {

	/**
	 * Asks only for the name, which is all resolveValuesToLabels reads. Handles that already carry
	 * it skip the server fetch.
	 */
	public final static ItemProfile<IDeliverable> RESOLVER_PROFILE = ItemProfile.createProfile(IDeliverable.ITEM_TYPE, new String[] { IDeliverable.NAME_PROPERTY });
	
	/**
	 * The query takes the form "project area = ? AND (name = ? OR ...)". Params follow arg
	 * creation order, project area first, then each label in list order. With no labels the name
	 * predicate would stay null, so an empty list is rejected.
	 */
	public List<IDeliverableHandle> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		if (labels.isEmpty()) {
			throw new IllegalArgumentException();
		}
		List<IDeliverableHandle> result = new ArrayList<IDeliverableHandle>();
		BaseDeliverableQueryModel.DeliverableQueryModel queryModel = BaseDeliverableQueryModel.DeliverableQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> params = new ArrayList<Object>();
		IPredicate predicate = queryModel.projectArea()._eq(query.newItemHandleArg());
		params.add(projectArea);
		IPredicate namePredicate = null;
		// Example: labels R1 and R2 give params [projectArea, R1, R2] and two OR'd name
		// comparisons.
		for (Iterator<String> valueItr = labels.iterator(); valueItr.hasNext();) {
			namePredicate = or(namePredicate, queryModel.name()._eq(query.newStringArg()));
			params.add(valueItr.next());
		}
		predicate = predicate._and(namePredicate);
		query.filter(predicate);
		query.distinct();
		IAuditableServer auditableServer = ((IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class));
		QueryIterator<IItemHandle> iterator = auditableServer.getItemQueryIterator(query, params.toArray(new Object[params.size()]), null, null);
		while (iterator.hasNext(null)) {
			result.add((IDeliverableHandle) iterator.next(null));
		}
		// The query is distinct, so an unknown name or a repeated label leaves fewer handles than
		// labels and raises the missing-values error. Two deliverables sharing a name can also
		// make up for a missing one, because only the counts are compared.
		if (result.size() < labels.size()) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("IValuesResolverService.MISSING_VALUES"), attributeId));
		}
		return result;
	}

	public List<String> resolveValuesToLabels(String attributeId, List<IDeliverableHandle> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		if (values.isEmpty()) {
			throw new IllegalArgumentException();
		}
		List<String> labels = new ArrayList<String>();
		List<IDeliverable> resolved = ResolverUtil.resolve(values, RESOLVER_PROFILE, sessionContext);
		for (IDeliverable deliverable: resolved) {
			// One label per deliverable, in the order ResolverUtil returns them.
			labels.add(ParserUtil.createProposalText(deliverable.getName()));
		}
		return labels;
	}
	
	
	/**
	 * Null-tolerant OR that lets the loop start from a null accumulator. When one side is null,
	 * the other side is returned unchanged.
	 */
	private IPredicate or(IPredicate p1, IPredicate p2) {
		if (p1 == null) {
			return p2;
		} else if (p2 == null) {
			return p1;
		}
		return p1._or(p2);
	}

}

/*
 * Turns query labels for an enumeration-typed work item attribute into literal identifiers and
 * back. Label lookup finds the attribute among the project area's queryable attributes and loads
 * its literals into a name-keyed map cached in the session context. It then matches each label
 * against that map, and a bail-out strategy decides whether an unmatched label aborts the call.
 * Reverse lookup gets the attribute's label provider from the server label provider service and
 * formats each literal's text for the parser.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.IBailOutStrategy;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.NeverBailOutStrategy;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.NullValueBailOutStrategy;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.qp.workitem.services.IServerLabelProviderService;
import com.ibm.team.qp.workitem.services.types.EnumerationTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EnumerationValuesResolver extends EnumerationTypeService implements IEnumerationValuesResolver, IValuesResolver<Identifier<? extends ILiteral>> {
	@Override
	public List<Identifier<? extends ILiteral>> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		// Both public label lookups share one private implementation and differ only in the
		// bail-out strategy they pass for unmatched labels.
		return resolveLabelsToValues(attributeId, labels, projectArea, sessionContext, new NullValueBailOutStrategy<ILiteral>());
	}

	@Override
	public List<Identifier<? extends ILiteral>> resolveLabelsToValuesIgnoreMissing(String attributeId, List<String> labels, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		return resolveLabelsToValues(attributeId, labels, projectArea, sessionContext, new NeverBailOutStrategy<ILiteral>());
	}

	private List<Identifier<? extends ILiteral>> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea,
			ISessionContext sessionContext, IBailOutStrategy<ILiteral> bailOutStrategy) throws TeamRepositoryException {
		// An empty label list is rejected with IllegalArgumentException before any service is
		// looked up.
		if (labels.isEmpty()) {
			throw new IllegalArgumentException();
		}

		List<Identifier<? extends ILiteral>> result = new ArrayList<Identifier<? extends ILiteral>>();
		IWorkItemServer workItemServer = (IWorkItemServer) sessionContext.getServiceProvider().getService(IWorkItemServer.class);
		IAttribute attribute = resolveAttribute(attributeId, projectArea, workItemServer, sessionContext);
		// The map comes from the session cache when present, so repeated resolutions of the same
		// attribute within a session read the enumeration only once.
		Map<String, ILiteral> literals = resolveLiterals(attribute, workItemServer, sessionContext);
		for (String label : labels) {
			ILiteral l = literals.get(label);
			if (l == null) {
				// Perform a case insensitive search
				l = literals.get(label.toLowerCase(Locale.ROOT));
			}
			// The strategy sees the literal after both lookups. If it signals bail-out, the whole
			// call fails with MISSING_VALUE naming the attribute and the offending label, and
			// earlier matches are discarded. A null literal that does not trigger bail-out is
			// skipped, so the result can be shorter than the label list.
			if (bailOutStrategy.shouldBailOut(l)) {
				throw new TeamRepositoryException(NLS.bind(Messages.getString("IValuesResolverService.MISSING_VALUE"), attributeId, label));
			} else if (l != null) {
				result.add(l.getIdentifier2());
			}
		}
		return result;
	}

	@Override
	public List<String> resolveValuesToLabels(String attributeId, List<Identifier<? extends ILiteral>> values, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		// As in the label direction, an empty value list is rejected with
		// IllegalArgumentException.
		if (values.isEmpty()) {
			throw new IllegalArgumentException();
		}

		List<String> labels = new ArrayList<String>();
		IServerLabelProviderService serverLabelProviderService = getService(IServerLabelProviderService.class);
		IServerLabelProvider labelProvider = serverLabelProviderService.getLabelProvider(attributeId, projectArea, sessionContext);
		for (Identifier<? extends ILiteral> value : values) {
			String text = labelProvider.getText(value);
			// Each identifier's display text from the attribute's label provider goes through
			// ParserUtil.createProposalText, and input order is kept.
			labels.add(ParserUtil.createProposalText(text));
		}

		return Collections.unmodifiableList(labels);
	}

	private IAttribute resolveAttribute(String attributeId, IProjectAreaHandle projectArea, IWorkItemServer workItemServer, ISessionContext sessionContext)
			throws TeamRepositoryException {
		IQueryableAttributesService queryableAttributesService = getService(IQueryableAttributesService.class);
		IQueryableAttribute queryableAttribute = queryableAttributesService.getAttributes(projectArea, sessionContext).get(attributeId);
		// The queryable attribute found for attributeId is cast to QueryableWorkItemAttribute to
		// reach the underlying work item attribute.
		return ((QueryableWorkItemAttribute) queryableAttribute).getAttribute();
	}

	private Map<String, ILiteral> resolveLiterals(IAttribute attribute, IWorkItemServer workItemServer, ISessionContext sessionContext)
			throws TeamRepositoryException {
		Map<String, ILiteral> literals;

		// The key joins this class name with the attribute's item UUID, so each attribute gets its
		// own cached literal map within the session.
		ISessionContext.Key<Map<String, ILiteral>> cacheKey = new ISessionContext.Key<Map<String, ILiteral>>(getClass().getName() + attribute.getItemId().getUuidValue());
		literals = sessionContext.get(cacheKey);
		if (literals == null) {
			literals = new HashMap<String, ILiteral>();
			IEnumeration<? extends ILiteral> enumeration = workItemServer.resolveEnumeration(attribute, null);
			for (ILiteral l : enumeration.getEnumerationLiterals()) {
				literals.put(l.getName(), l);
				// Each literal is stored under its exact name and under its Locale.ROOT
				// lower-cased name, which lets the second lookup in the label loop succeed. A
				// literal named "High" is found for label "High" on the first get, and for "HIGH"
				// through "high" on the second. If two names differ only in case, the later
				// literal overwrites the shared lower-case key.
				literals.put(l.getName().toLowerCase(Locale.ROOT), l);
			}
			sessionContext.set(cacheKey, literals);
		}
		return literals;
	}
}

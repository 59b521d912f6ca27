/*
 * Converts enumeration labels to literal identifiers and back for a work item attribute. Labels
 * are looked up in a name-to-literal map built from the attribute's enumeration. That map is
 * cached in the session context, so repeated calls in one session resolve the enumeration only
 * once. The reverse direction asks the attribute's server label provider for each identifier's
 * text.
 */
package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;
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

@SuppressWarnings({ "rawtypes", "unchecked" })
public class EnumerationValuesResolver extends EnumerationTypeService<Identifier<? extends ILiteral>> implements IEnumerationValuesResolver {

	
	// Each label is tried exactly first, then in lower case. The first label with no literal
	// aborts the whole call with an error naming the attribute and that label. The result keeps
	// label order, and duplicate labels give duplicate identifiers.
	public List<Identifier<? extends ILiteral>> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		if (labels.isEmpty()) {
			throw new IllegalArgumentException();
		}
		List<Identifier<? extends ILiteral>> result = new ArrayList<Identifier<? extends ILiteral>>();
		
		IWorkItemServer workItemServer = (IWorkItemServer) sessionContext.getServiceProvider().getService(IWorkItemServer.class);
		IAttribute attribute = resolveAttribute(attributeId, projectArea, workItemServer, sessionContext);
		Map<String, ILiteral> literals = resolveLiterals(attribute, workItemServer, sessionContext);
		for (String value : labels) {
			// Example: a literal High is stored under High and high. The label HIGH misses the
			// exact lookup, then finds it as high.
			ILiteral literal = literals.get(value);
			if (literal == null) {
				//Use ROOT to ensure that the filtering is done in a locale independent manner.
				literal = literals.get(value.toLowerCase(Locale.ROOT));
			}
			if (literal == null) {
				throw new TeamRepositoryException(NLS.bind(Messages.getString("IValuesResolverService.MISSING_VALUE"), attributeId, value));
			}
			result.add(literal.getIdentifier2());
		}
		return result;
	}

	// The texts come from the label provider for attributeId in this project area, one per value,
	// in input order, and are returned read-only.
	public List<String> resolveValuesToLabels(String attributeId, List<Identifier<? extends ILiteral>> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		if (values.isEmpty()) {
			throw new IllegalArgumentException();
		}
		
		List<String> labels = new ArrayList<String>();
		IServerLabelProvider labelProvider = ((IServerLabelProviderService) getService(IServerLabelProviderService.class)).getLabelProvider(attributeId, projectArea, sessionContext);
		
		for (Identifier<? extends ILiteral> value: values) {
			String text = labelProvider.getText(value);
			//TODO: mnemonics should be stripped and text should be escaped
			labels.add(ParserUtil.createProposalText(text));
		}
		
		return Collections.unmodifiableList(labels);
	}

	
	// attributeId must be a key in the project area's queryable attributes, and that entry must be
	// a QueryableWorkItemAttribute, or the cast fails.
	private IAttribute resolveAttribute(String attributeId, IProjectAreaHandle projectArea, IWorkItemServer workItemServer, ISessionContext sessionContext) throws TeamRepositoryException {
		IQueryableAttribute queryableAttribute = (IQueryableAttribute) ((IQueryableAttributesService) getService(IQueryableAttributesService.class)).getAttributes(projectArea, sessionContext).get(attributeId);
		return ((QueryableWorkItemAttribute) queryableAttribute).getAttribute();
	}
	
	// The cache key joins this class name with the attribute's UUID, so each attribute gets its
	// own map within a session. Every literal is stored under its exact name and its lower-case
	// name. When two literals differ only in case, the one iterated later holds the lower-case
	// key.
	private Map<String, ILiteral> resolveLiterals(IAttribute attribute, IWorkItemServer workItemServer, ISessionContext sessionContext) throws TeamRepositoryException {
		ISessionContext.Key<Map<String,ILiteral>> key = new ISessionContext.Key<Map<String,ILiteral>>(new StringBuilder(this.getClass().getName()).append(attribute.getItemId().getUuidValue()).toString());
		Map<String,ILiteral> literals = sessionContext.get(key);
		if (literals == null) {
			literals = new HashMap<String, ILiteral>();
			IEnumeration<?> enumeration = (IEnumeration<?>) workItemServer.resolveEnumeration(attribute, null);
			for (ILiteral literal : enumeration.getEnumerationLiterals()) {
				literals.put(literal.getName(), literal);
				//Use ROOT to ensure that the lowercase operation is done in a locale independent manner.
				literals.put(literal.getName().toLowerCase(Locale.ROOT), literal);
			}
			// Later calls for the same attribute in this session reuse the map without resolving
			// the enumeration again.
			sessionContext.set(key, literals);
		}
		return literals;
	}
}

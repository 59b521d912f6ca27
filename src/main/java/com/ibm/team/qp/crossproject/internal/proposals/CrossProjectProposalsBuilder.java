/*
 * Builds query auto-completion proposals across several project areas by overriding the base
 * builder's hooks for values, operations, full text, short identifiers and attributes. Each hook
 * gathers data from the services in the shared ProposalsContext and turns it into a proposal
 * group. It adjusts each proposal's text through the base class and stores the group in the
 * inherited groups holder. Where a hook rethrows a repository failure, it wraps it in ANTLR's
 * unchecked ParseCancellationException, since these overrides declare no checked exceptions. The
 * inherited replacementText field decides whether operation and short-identifier proposals are
 * made.
 */
package com.ibm.team.qp.crossproject.internal.proposals;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.proposals.Messages;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.AttributeHelper;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup;
import com.ibm.team.qp.crossproject.internal.common.AttributeOperations;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.misc.ParseCancellationException;

public class CrossProjectProposalsBuilder extends ProposalsBuilder {
	
	private ProposalsContext fContext;

	public CrossProjectProposalsBuilder(String inputExpression, ProposalsContext context) {
		super(inputExpression);
		fContext = context;
	}
	
	/**
	 * Resolves the attribute by id when one is given, otherwise by name, and an empty result
	 * produces no group. The title uses the first attribute's name. The values group is replaced
	 * only when value lookup found at least one value.
	 */
	@Override
	public void createValueProposals(String attributeName, String attributeId) {
		try {
			Map<IProjectAreaHandle, IQueryableAttribute> attributes = getAttributes(attributeName, attributeId);
			if (attributes == null || attributes.isEmpty()) {
				return;
			}
			String title = NLS.bind(Messages.getString("VALUES_GROUP_TITLE"), AttributeHelper.getFirstAttributeName(attributes), new Object[0]); //$NON-NLS-1$			
			IProposalGroup valuesGroup = createValueProposalGroup(attributes, title);
			if (valuesGroup != null) {
				for (IProposal proposal : valuesGroup.getProposals()) {
					updateProposalText(proposal);
				}
				this.groups.setValues(valuesGroup);
			}
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
	}
	
	/**
	 * Runs only when replacementText is set. The operations offered are the union of those for
	 * each area where that text resolves as an attribute label.
	 */
	@Override
	public void createOperationProposalsForRemaingReplacementText() {
		if (replacementText != null) {
			try {
				Collection<Integer> operations = getOperations();
				doCreateOperationProposals(fContext.locale, operations.toArray(new Integer[0]));
			} catch (TeamRepositoryException e) {
			}
		}
	}
	
	/**
	 * Offers the raw input as a single full-text proposal, with its display built from the given
	 * message key, and stores it as the full-text group.
	 */
	@Override
	public void createFullTextGroup(String inputExpression, String messageKey) {
		String display = NLS.bind(Messages.getString(messageKey), inputExpression, new Object[0]);
		Proposal proposal = createProposal(inputExpression, display, createSelection());
		updateProposalText(proposal);
		ProposalGroup group = createProposalGroup(Messages.getString("FULL_TEXT_GROUP_TITLE")); //$NON-NLS-1$
		group.getProposals().add(proposal);
		this.groups.setFullText(group);

	}
	
	/**
	 * Skipped while replacementText is set. Otherwise one proposal is added per short-form
	 * identifier in ParserUtil's list, in that list's order.
	 */
	@Override
	public void createAllShortIdentifierProposals() {
		if (replacementText != null) {
			return;
		}
		try {
			ProposalGroup group = createProposalGroup(Messages.getString("SHORT_ATTRIBUTE_IDENTIFIERS_GROUP_TITLE")); //$NON-NLS-1$
			for (int shortIdentifierType : ParserUtil.SHORT_FORM_IDENTIFIERS) {
				group.getProposals().add(createShortFormProposal(shortIdentifierType));
			}
			this.groups.setShortIdentifiers(group);
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
	}	
	
	/**
	 * The attribute is always looked up by id here, and the title also names the short-form token.
	 * The flags passed to updateProposalText are the reverse of those used for short-form
	 * identifier proposals (true, false).
	 */
	@Override
	public void createShortFormValueProposals(String attributeId, int shortIdForAttribute) {
		try {
			Map<IProjectAreaHandle, Map<String, IQueryableAttribute>> allAttributes = fContext.queryableAttributesService.getAttributes(fContext.projectAreas, fContext.sessionContext);
			Map<IProjectAreaHandle, IQueryableAttribute> attributes =  AttributeHelper.filterByAttributeId(allAttributes, attributeId);
			String attrName = AttributeHelper.getFirstAttributeName(attributes);
			String groupTitle = NLS.bind(Messages.getString("VALUES_GROUP_TITLE_SHORT_FORM"), attrName, new Object[] {ParserUtil.getTokenName(shortIdForAttribute)});
			IProposalGroup valueGroup = createValueProposalGroup(attributes, groupTitle);
			if (valueGroup != null) {
				for (IProposal proposal : valueGroup.getProposals()) {
					updateProposalText(proposal, false, true);
				}
				this.groups.setValues(valueGroup);
			}
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
		
	}

	/**
	 * Fetches the filtered attributes of every area and splits each area's list into plain and
	 * link attributes. A group is built only for a side that has entries, so either group can be
	 * absent.
	 */
	@Override
	public void createAttributeProposals() {
		try {
			Map<IProjectAreaHandle, List<IQueryableAttribute>> values = fContext.valueSetService.getAttributes(createFilterOptions(), fContext.projectAreas, fContext.sessionContext);
			if (!values.isEmpty()) {
				Map<IProjectAreaHandle, List<IQueryableAttribute>> attributeValues = new LinkedHashMap<IProjectAreaHandle, List<IQueryableAttribute>>();
				Map<IProjectAreaHandle, List<IQueryableAttribute>> linkValues = new LinkedHashMap<IProjectAreaHandle, List<IQueryableAttribute>>();
				separateAttributes(values, attributeValues, linkValues);
				if (!attributeValues.isEmpty()) {
					createAttributeProposalsGroup(attributeValues);
				}
				if (!linkValues.isEmpty()) {
					createLinkProposalsGroup(linkValues);
				}
			}
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
	}
	
	/**
	 * Honours the given operations only when no replacementText is set; the other case belongs to
	 * createOperationProposalsForRemaingReplacementText.
	 */
	@Override
	public void createOperationProposals(Integer... ops) {
		if (replacementText == null) {
			doCreateOperationProposals(fContext.locale, ops);
		}
	}
	
	private void createAttributeProposalsGroup(Map<IProjectAreaHandle, List<IQueryableAttribute>> attributeValues) throws TeamRepositoryException {
		List<IProposal> attributeProposals = createAttributeProposals(attributeValues);
		if (!attributeProposals.isEmpty()) {
			ProposalGroup attributesGroup = createProposalGroup(Messages.getString("ATTRIBUTES_GROUP_TITLE")); //$NON-NLS-1$
			attributesGroup.getProposals().addAll(attributeProposals);
			this.groups.setAttributes(attributesGroup);
		}
	}


	private void createLinkProposalsGroup(Map<IProjectAreaHandle, List<IQueryableAttribute>> linkValues) throws TeamRepositoryException {
		List<IProposal> linkProposals = createAttributeProposals(linkValues);
		if (!linkProposals.isEmpty()) {
			ProposalGroup linksGroup = createProposalGroup(Messages.getString("LINKS_GROUP_TITLE")); //$NON-NLS-1$
			linksGroup.getProposals().addAll(linkProposals);
			this.groups.setLinks(linksGroup);
		}
	}	

	/**
	 * An id takes precedence over a name when both are given. The repository failure is rethrown
	 * here as ParseCancellationException, so the callers' own TeamRepositoryException catch blocks
	 * never see it.
	 */
	private Map<IProjectAreaHandle, IQueryableAttribute> getAttributes(String attributeName, String attributeId) {
		try {
			Map<IProjectAreaHandle, IQueryableAttribute> attributes;
			if (attributeId != null) {
				attributes = fContext.evaluationContext.resolveAttributesFromId(attributeId);
			} else {
				attributes = fContext.evaluationContext.resolveAttributeFromName(attributeName);
			}
			return attributes;
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
	}

	private Collection<Integer> getOperations() throws TeamRepositoryException {
		AttributeOperations attributeOperations = new AttributeOperations();
		// A LinkedHashSet drops operations repeated across areas while keeping first-seen order;
		// for example, two areas each yielding [2] give [2].
		Collection<Integer> operations = new LinkedHashSet<Integer>();
		for (IProjectAreaHandle projectArea : fContext.projectAreas) {
			IQueryableAttribute attribute = fContext.resolverService.resolveAttributeByLabel(ParserUtil.stripQuotes(replacementText), projectArea, fContext.sessionContext);
			if (attribute != null) {
				operations.addAll(attributeOperations.getOperations(attribute));
			}
		}
		return operations;
	}
	
	/**
	 * The inserted text is the token name and the display is the full attribute name. The
	 * attribute id is stored under valueId in the proposal's additional info.
	 */
	private Proposal createShortFormProposal(int shortIdentifierType) throws TeamRepositoryException {
		String attributeId = ParserUtil.getAttributeId(shortIdentifierType);
		String text = ParserUtil.getTokenName(shortIdentifierType);
		String display = AttributeHelper.getFullAttributeNameForShortFormAttributeId(shortIdentifierType);
		Proposal proposal = createProposal(text, display, createSelection());
		proposal.getAdditionalInfo().put("valueId", attributeId); //$NON-NLS-1$
		updateProposalText(proposal, true, false);
		return proposal;
	}	
	
	/**
	 * The service does the conversion. Each proposal then gets a fresh selection.
	 * AttributeOperations.getOperations always returns exactly one token, so that token's
	 * operation text is appended before the proposal text is updated.
	 */
	private List<IProposal> createAttributeProposals(Map<IProjectAreaHandle, List<IQueryableAttribute>> attributes) throws TeamRepositoryException {
		AttributeOperations attributeOperations = new AttributeOperations();
		List<IProposal> proposals = fContext.proposalsConversionService.convertAttributesListToProposals(attributes, fContext.sessionContext);
		for (IProposal iPproposal : proposals) {
			Proposal proposal = (Proposal) iPproposal;
			proposal.setSelection(createSelection());
			List<Integer> operations = attributeOperations.getOperations(null);
			if (operations.size() == 1) {
				addOperationText(proposal, operations.get(0), fContext.locale);
			}
			updateProposalText(proposal);
		}
		return proposals;
	}

	/**
	 * Returns null rather than an empty group when the service returns no areas or every value
	 * list is empty. Both callers test for null before storing the group.
	 */
	private IProposalGroup createValueProposalGroup(Map<IProjectAreaHandle, IQueryableAttribute> attributes, String groupTitle) throws TeamRepositoryException {
		Map<IProjectAreaHandle, Map<IQueryableAttribute, List<Object>>> values = fContext.valueSetService.getValues(attributes, createFilterOptions(), fContext.sessionContext);
		if (!values.isEmpty() && hasValues(values)) {
			List<IProposal> proposals = fContext.proposalsConversionService.convertValuesToProposals(values, fContext.sessionContext);
			for (IProposal proposal : proposals) {
				((Proposal) proposal).setSelection(createSelection());
			}
			ProposalGroup group = createProposalGroup(groupTitle);
			group.getProposals().addAll(proposals);			
			return group;
		}
		return null;
	}
	
	/**
	 * Stops at the first non-empty list. For example, {areaA: {attr: []}, areaB: {attr: [x]}}
	 * gives true, and all-empty lists give false.
	 */
	private boolean hasValues(Map<IProjectAreaHandle, Map<IQueryableAttribute, List<Object>>> projToAttrToValuesMap) {
		for (Map<IQueryableAttribute, List<Object>> attrToValuesMap : projToAttrToValuesMap.values()) {
			for (List<Object> values : attrToValuesMap.values()) {
				if (!values.isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An area whose list falls wholly on one side gets an entry only in that map, so the two
	 * output maps can hold different key sets. Each list is split by the three-list
	 * separateAttributes overload from the base class.
	 */
	private void separateAttributes(Map<IProjectAreaHandle, List<IQueryableAttribute>> values, Map<IProjectAreaHandle, List<IQueryableAttribute>> attributeValues,
									Map<IProjectAreaHandle, List<IQueryableAttribute>> linkValues) {
		for (Map.Entry<IProjectAreaHandle, List<IQueryableAttribute>> entry : values.entrySet()) {
			IProjectAreaHandle projectArea = entry.getKey();
			List<IQueryableAttribute> attributes = entry.getValue();
			List<IQueryableAttribute> nonLinkAttributes = new ArrayList<IQueryableAttribute>();
			List<IQueryableAttribute> linkAttributes = new ArrayList<IQueryableAttribute>();
			separateAttributes(attributes, nonLinkAttributes, linkAttributes);
			if (!nonLinkAttributes.isEmpty()) {
				attributeValues.put(projectArea, nonLinkAttributes);
			}
			if (!linkAttributes.isEmpty()) {
				linkValues.put(projectArea, linkAttributes);
			}
		}
	}

}

/*
 * Fills a ProposalGroups container with completion proposals for query text, scoped to one project
 * area. It does this by calling services held in a ProposalsContext. Parser-driven callers invoke
 * the create methods. Each method fetches attributes or values filtered by the text still being
 * typed, converts them to Proposal DTOs, and gives them a selection and padded text using the
 * inherited helpers. Each method then stores the result in one slot of the shared groups
 * container. Repository failures surface as ParseCancellationException, except in
 * createOperationProposalsForRemaingReplacementText, which swallows them. Attributes listed in the
 * options' exclude set are never proposed.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.workitem.internal.utils.AttributeOperations;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.antlr.v4.runtime.misc.ParseCancellationException;

public class ProjectScopedProposalBuilder extends ProposalsBuilder {
	
	/**
	 * Supplies every service, the project area, the session and the locale used by all lookups;
	 * set once in the constructor.
	 */
	private ProposalsContext fContext;
	
	public ProjectScopedProposalBuilder(String input, ProposalsContext context) {
		super(input);
		fContext = context;
	}
	 
	/**
	 * Returns null when the value-set service finds no values for the current filter, so callers
	 * must check before storing the group.
	 */
	protected IProposalGroup createValueProposalGroup(IQueryableAttribute attribute) throws TeamRepositoryException {
		
		// createFilterOptions narrows the values to those containing the text still being typed;
		// with no replacement text it passes null.
		List<Object> values = fContext.valueSetService.getValues(attribute.getIdentifier(), createFilterOptions(), fContext.projectArea, fContext.sessionContext);
		
		if(values.isEmpty()) {
			return null;
		}
		
		List<IProposal> proposals = fContext.proposalsConversionService.convertValuesToProposals(attribute, values, fContext.projectArea, fContext.sessionContext); 
		
		// Each value proposal is marked to replace the typed remainder, e.g. from 9 till 10 for
		// "op" at the end of "status = op".
		for(IProposal proposal : proposals) {
			((Proposal) proposal).setSelection(createSelection());		
		}
		
		String title;
		
		int shortFormId = ParserUtil.getShortFormId(attribute.getIdentifier());
		
		// A positive short-form id means the attribute also has a short token, so the title names
		// both the display name and that token.
		if(shortFormId > 0) {
			title = NLS.bind(Messages.getString("VALUES_GROUP_TITLE_SHORT_FORM"), attribute.getDisplayName(), ParserUtil.getTokenName(shortFormId)); //$NON-NLS-1$ 
		} else {
			title = NLS.bind(Messages.getString("VALUES_GROUP_TITLE"), attribute.getDisplayName()); //$NON-NLS-1$
		}
		
		ProposalGroup group = createProposalGroup(title);
		group.getProposals().addAll(proposals);

		return group;
		
	}
	
	@Override
	public void createValueProposals(String attributeName, String attributeId) {
		
		try {
			
			// getAttribute throws ParseCancellationException for an unknown or excluded attribute
			// rather than returning null.
			IQueryableAttribute attribute = getAttribute(attributeName, attributeId);
		
			if(attribute == null) {
				return;
			}
		
			IProposalGroup valuesGroup = createValueProposalGroup(attribute);
			
			if(valuesGroup != null) {

				// Each value gets a trailing space and, when nothing is pending and the input does
				// not end in a space, a leading one too.
				for(IProposal proposal : valuesGroup.getProposals()) {
					updateProposalText(proposal);
				}
				
				groups.setValues(valuesGroup);
			}
			
		} catch (TeamRepositoryException e) {
			// Repository errors are rethrown as the unchecked parser cancellation that the
			// abstract contract declares.
			throw new ParseCancellationException(e);
		}
		
	}
	
	/**
	 * An id, when given, takes precedence over the name. The error message always names
	 * attributeName, even when resolution went by id.
	 */
	protected IQueryableAttribute getAttribute(String attributeName, String attributeId) {
		
		try {
			IQueryableAttribute attribute;
			
			if(attributeId != null) {
				attribute = fContext.evaluationContext.resolveAttributeFromId(attributeId);
			} else {
				attribute = fContext.evaluationContext.resolveAttributeFromName(attributeName);
			}
			
			// Excluded attributes are rejected exactly like unknown ones.
			if(attribute == null || isExcludedAttribute(attribute)) {
				String message = NLS.bind(Messages.getString("ProjectScopedProposalCreator.INVALID_ATTRIBUTE"), attributeName);		 //$NON-NLS-1$
				throw new ParseCancellationException(message);
			}
			
			return attribute;
			
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
		
	}
	
	@Override
	public void createOperationProposals(Integer... ops) {
		
		// With text still pending, operators are left to
		// createOperationProposalsForRemaingReplacementText, which knows which attribute was
		// typed.
		if(replacementText == null) {
			
			doCreateOperationProposals(fContext.locale, ops);
		
		}
		
	}
	
	
	@Override
	public void createOperationProposalsForRemaingReplacementText() {

		// Treats the pending text, with quotes stripped, as an attribute label and proposes only
		// that attribute's operations.
		if(replacementText != null) {

			try {
				
				IQueryableAttribute attribute = fContext.resolverService.resolveAttributeByLabel(ParserUtil.stripQuotes(replacementText), fContext.projectArea, fContext.sessionContext);
			
				if(attribute != null) {
					
					AttributeOperations attributeOperations = new AttributeOperations();
					doCreateOperationProposals(fContext.locale, attributeOperations.getOperations(attribute).toArray(new Integer[0]));
					
				}
				
			} catch (TeamRepositoryException e) {
				// ignored: without a resolved attribute there are no operations to propose
			}
		
		}
		
	}
	
	@Override
	public void createFullTextGroup(String text, String displayStringMessageKey) {
		
		// The message key selects a pattern whose placeholder receives the typed text.
		String displayString = NLS.bind(Messages.getString(displayStringMessageKey), text);
		Proposal proposal = createProposal(text, displayString, createSelection());
		updateProposalText(proposal);
		
		ProposalGroup group = createProposalGroup(Messages.getString("FULL_TEXT_GROUP_TITLE")); //$NON-NLS-1$
		group.getProposals().add(proposal);
		
		// Replaces any earlier full-text group, so only one is kept.
		groups.setFullText(group);
		
	}
	
	@Override
	public void createShortFormValueProposals(String attributeId, int shortFormId) {
		
		try {
			
			// Checked before lookup, so an excluded short form cancels parsing instead of
			// proposing values.
			if(isExcludedAttribute(attributeId)) {
				String message = NLS.bind(Messages.getString("ProjectScopedProposalCreator.INVALID_ATTRIBUTE"), attributeId); //$NON-NLS-1$
				throw new ParseCancellationException(message);
			}
				
			// The attribute comes from the project's attribute map by id, not through the
			// evaluation context.
			IQueryableAttribute attribute = 
						fContext.queryableAttributesService.getAttributes(fContext.projectArea, fContext.sessionContext).get(attributeId);

			IProposalGroup valueGroup = createValueProposalGroup(attribute);
			if(valueGroup != null) {
				
				for(IProposal proposal : valueGroup.getProposals()) {
					// Only a trailing space is added, because a short form is immediately followed
					// by its value.
					updateProposalText(proposal, false, true);
				}
				
				groups.setValues(valueGroup);
			}
			
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
		
	}
	
	
	@Override
	public void createAllShortIdentifierProposals() {
		
		// short identifiers are proposed only when no text remains to be replaced
		if(replacementText != null) {
			return;
		}
		
		try {
			
			ProposalGroup shortIdentifiersGroup = createProposalGroup(Messages.getString("SHORT_ATTRIBUTE_IDENTIFIERS_GROUP_TITLE")); //$NON-NLS-1$

			// One proposal per short-form token, skipping any whose attribute is excluded; the
			// group is stored even if it ends up empty.
			for(int shortIdentifierType : ParserUtil.SHORT_FORM_IDENTIFIERS) {
				
				Proposal proposal = createShortFormProposal(shortIdentifierType);
				
				if(proposal != null) {
					proposal.setSelection(createSelection());			
					// Only a leading space is added, because the value follows the short token
					// directly.
					updateProposalText(proposal, true, false);
					shortIdentifiersGroup.getProposals().add(proposal);
				}
				
			}
			
			groups.setShortIdentifiers(shortIdentifiersGroup);
			
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
		
	}
	
	/**
	 * Returns null for an excluded attribute. Otherwise it converts the attribute alone and
	 * replaces the proposal text with the short token name.
	 */
	private Proposal createShortFormProposal(int shortIdentifierType) throws TeamRepositoryException {
		
		String attributeId = ParserUtil.getAttributeId(shortIdentifierType);
		
		if(isExcludedAttribute(attributeId)) {
			return null;
		}
		
		IQueryableAttribute attribute = 
					fContext.queryableAttributesService.getAttributes(fContext.projectArea, fContext.sessionContext).get(attributeId);
		
		// The conversion is asked for a one-element list, so element 0 is this attribute's
		// proposal.
		Proposal proposal = (Proposal) fContext.proposalsConversionService.convertAttributesToProposals(Arrays.asList(attribute), fContext.projectArea, fContext.sessionContext).get(0);
		proposal.setText(ParserUtil.getTokenName(shortIdentifierType));
		
		return proposal;
	
	}
	
	/**
	 * Splits the filtered attributes into reference (link) attributes and all others. A group is
	 * stored for either side only when that side is non-empty.
	 */
	@Override
	public void createAttributeProposals() {
		
		try {
			List<IQueryableAttribute> values = 
						fContext.valueSetService.getAttributes(createFilterOptions(), fContext.projectArea, fContext.sessionContext);
			
			// The result is copied first, so excluded entries are removed from this builder's own
			// list and not from the service's list.
			values = removeExcludedAttributes(new ArrayList<IQueryableAttribute>(values));
			
			if(!values.isEmpty()) {
				
				List<IQueryableAttribute> attributes = new ArrayList<IQueryableAttribute>();
				List<IQueryableAttribute> linkAttributes = new ArrayList<IQueryableAttribute>();
				
				separateAttributes(values, attributes, linkAttributes);
				
				AttributeOperations attributeOperations = new AttributeOperations();
				
				if(!attributes.isEmpty()) {
					createAttributeFiltersGroup(attributes, attributeOperations);
				}
				
				if(!linkAttributes.isEmpty()) {
					createLinkFiltersGroup(linkAttributes, attributeOperations);
				}
			}
			
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
		
	}
	
	/**
	 * The title comes from getAttributeGroupTitleMessage, which can be overridden.
	 */
	private void createAttributeFiltersGroup(List<IQueryableAttribute> attributes, AttributeOperations attributeOperations) throws TeamRepositoryException {

		ProposalGroup attributesGroup = createProposalGroup(getAttributeGroupTitleMessage());
		attributesGroup.getProposals().addAll(createProposals(attributes, attributeOperations));
		groups.setAttributes(attributesGroup);	
		
	}
	
	private void createLinkFiltersGroup(List<IQueryableAttribute> linkAttributes, AttributeOperations attributeOperations) throws TeamRepositoryException {

		ProposalGroup attributesGroup = createProposalGroup(Messages.getString("LINKS_GROUP_TITLE")); //$NON-NLS-1$
		attributesGroup.getProposals().addAll(createProposals(linkAttributes, attributeOperations));
		groups.setLinks(attributesGroup);
		
	}
	
	/**
	 * Relies on the converted proposals having the same order and size as the attributes, since
	 * the two lists are read by the same index.
	 */
	private List<IProposal> createProposals(List<IQueryableAttribute> attributes, AttributeOperations attributeOperations) throws TeamRepositoryException {
		
		List<IProposal> proposals = fContext.proposalsConversionService.convertAttributesToProposals(attributes, fContext.projectArea, fContext.sessionContext);
		
		for(int i = 0; i < attributes.size(); i++) {
			
			Proposal proposal = (Proposal) proposals.get(i);
			
			proposal.setSelection(createSelection());
			
			IQueryableAttribute attribute = attributes.get(i);
			List<Integer> operations = attributeOperations.getOperations(attribute);
			
			// An attribute with exactly one operation gets it appended, e.g. text "attr op", so
			// the user need not choose an operator.
			if(operations.size() == 1) {
				addOperationText(proposal, operations.get(0), fContext.locale);
			}
			
			updateProposalText(proposal);
			
		}
		
		return proposals;
		
	}
	
	/**
	 * Removes entries in place through the iterator, so the list passed in must support removal.
	 */
	private List<IQueryableAttribute> removeExcludedAttributes(List<IQueryableAttribute> attributes) {
		
		Iterator<IQueryableAttribute> iterator = attributes.iterator();
		
		while(iterator.hasNext()) {
			if(isExcludedAttribute(iterator.next())) {
				iterator.remove();
			}
		}
		
		return attributes;
		
	}
	
	private boolean isExcludedAttribute(IQueryableAttribute attribute) {
		return isExcludedAttribute(attribute.getIdentifier());
	}
	
	private boolean isExcludedAttribute(String attributeIdentifier) {
		
		// With no exclude set configured, nothing is excluded.
		if(fContext.options.excludeAttributes == null) {
			return false;
		}
		
		if(fContext.options.excludeAttributes.contains(attributeIdentifier)) {
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Overridable hook for the title of the non-link attributes group.
	 */
	protected String getAttributeGroupTitleMessage() {
		return Messages.getString("ATTRIBUTES_GROUP_TITLE"); //$NON-NLS-1$
	}
	
}

/*
 * Base for proposal builders. It keeps the raw input, the trimmed trailing text still being typed
 * (the replacement text), and a ProposalGroups container that subclasses fill. It supplies shared
 * helpers that pad proposal text with spaces, compute the selection range the proposal replaces,
 * and build a "contains" filter from the replacement text. It also merges, deduplicates and sorts
 * operator proposals. Callers move the replacement point with updateReplacementText before
 * invoking the abstract create methods, because selections, filters and padding all read that
 * field.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.proposals.IMarker;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.web.dtos.Marker;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Creates {@link ProposalGroups} content based on given query text.
 *
 */
public abstract class ProposalsBuilder {
	
	/**
	 * Joins an attribute's text and an operator token with one space.
	 */
	private static final String ATTRIBUTE_WITH_OPERATION_FORMAT = "%s %s"; //$NON-NLS-1$
	
	protected final ProposalGroups groups = new ProposalGroups();
	/**
	 * Null when nothing non-blank follows the current replacement point.
	 */
	protected String replacementText = null;	
	protected final String input;
	
	public ProposalsBuilder(String input) {
		this.input = input;
		// -1 makes the whole trimmed input the pending text until a caller narrows it.
		updateReplacementText(-1);
	}
	
	public abstract void createValueProposals(String attributeName, String attributeId) throws ParseCancellationException;
	
	public abstract void createOperationProposals(Integer... ops) throws ParseCancellationException;
	
	public abstract void createOperationProposalsForRemaingReplacementText() throws ParseCancellationException;
	
	public abstract void createFullTextGroup(String text, String displayStringMessageKey) throws ParseCancellationException;
	
	public abstract void createShortFormValueProposals(String attributeId, int shortFormId) throws ParseCancellationException;
	
	public abstract void createAllShortIdentifierProposals() throws ParseCancellationException;
	
	public abstract void createAttributeProposals() throws ParseCancellationException;
	
	protected void updateProposalText(IProposal proposal) {
		updateProposalText(proposal, true, true);
	}
	
	protected void updateProposalText(IProposal proposal, boolean addLeadingSpace, boolean addTrailingSpace) {
		
		// The leading space is added only when nothing is pending and the input neither is empty
		// nor ends in a space. For example, "status =" yields " text".
		if(addLeadingSpace && replacementText == null && input != null && !input.isEmpty() && !input.endsWith(" ")) { //$NON-NLS-1$
			((Proposal) proposal).setText(new StringBuilder(" ").append(proposal.getText()).toString()); //$NON-NLS-1$
		}
		
		if(addTrailingSpace) {
			((Proposal) proposal).setText(new StringBuilder(String.valueOf(proposal.getText())).append(" ").toString()); //$NON-NLS-1$
		}

	}
	
	/**
	 * Without pending text the selection is -1..-1. Otherwise it covers the last occurrence of the
	 * pending text with an inclusive end: "op" in "status = op" gives 9 to 10.
	 */
	protected IMarker createSelection() {
		
		Marker selection = createEndSelection();
		
		if(replacementText != null) {
			int lastIndexOf = input.lastIndexOf(replacementText);
			selection.setFrom(lastIndexOf);
			selection.setTill((lastIndexOf + replacementText.length()) - 1);
		}
		
		return selection;
		
	}
	
	protected Marker createEndSelection() {
		
		Marker selection = DtosFactory.eINSTANCE.createMarker();
		selection.setFrom(-1);
		selection.setTill(-1);
		
		return selection;
		
	}
	
	/**
	 * Keeps everything after endIndex, trimmed, with blank treated as null. For example, endIndex
	 * 7 on "status = op" gives "op".
	 */
	public void updateReplacementText(int endIndex) {
		replacementText = input != null ? input.substring(endIndex + 1).trim() : null;
		replacementText = (replacementText != null && replacementText.isEmpty()) ? null : replacementText;
	}
	
	protected FilterOptions createFilterOptions() {
		
		if(replacementText == null) {
			return null;
		}
		
		// contains, no matter it starts and ends with quotes.
		if(ParserUtil.isQuoted(replacementText)) {
			return new FilterOptions().containsFilter(ParserUtil.stripQuotes(replacementText));
		} 
		
		// contains but user typed a leading quote.
		if(replacementText.startsWith("\"")) { //$NON-NLS-1$
			// A lone opening quote filters on a single space.
			if(replacementText.length() == 1) {
				return new FilterOptions().containsFilter(" "); //$NON-NLS-1$
			} else {
				return new FilterOptions().containsFilter(replacementText.substring(1));
			}
		}
		
		// contains
		return new FilterOptions().containsFilter(replacementText);
		
	}
	
	protected Proposal createProposal(String text, String displayString, IMarker selection) {
		
		Proposal proposal = DtosFactory.eINSTANCE.createProposal();
		proposal.setText(text);
		proposal.setDisplayString(displayString);
		proposal.setSelection(selection);
		
		return proposal;
		
	}
	
	protected ProposalGroup createProposalGroup(String title) {
		
		ProposalGroup group = DtosFactory.eINSTANCE.createProposalGroup();
		group.setTitle(title);
		
		return group;
		
	}
	
	/**
	 * Merges new operator tokens into any existing symbols group, skipping tokens whose trimmed
	 * text is already present. The merged list is then sorted by token type. Operator proposals
	 * use the end selection (-1..-1), so they are inserted rather than replacing text.
	 */
	protected void doCreateOperationProposals(Locale locale, Integer... ops) {
		
		ProposalGroup symbols = (ProposalGroup) groups.getSymbols();
		
		if(symbols == null) {
			symbols = createProposalGroup(Messages.getString("OPERATORS_GROUP_TITLE")); //$NON-NLS-1$
		}
		
		List<IProposal> proposals = new ArrayList<IProposal>(symbols.getProposals());
		
		for(int op : ops) {
			
			String text = ParserUtil.getTokenName(op);
			
			if(!doesProposalWithTextExist(proposals, text)) {
				proposals.add(createOperationProposal(op, locale));
			}
		
		}
		
		if(!proposals.isEmpty()) {
			
			Collections.sort(proposals, new Comparator<IProposal>() {
	
				@Override
				public int compare(IProposal o1, IProposal o2) {
					
					Integer o1Token = ParserUtil.getTokenType(o1.getText().trim());
					Integer o2Token = ParserUtil.getTokenType(o2.getText().trim());
					
					return o1Token.compareTo(o2Token);
					
				}
				
			});
			
			// The group's own list is rewritten, so a reused group keeps one sorted, deduplicated
			// set.
			symbols.getProposals().clear();
			symbols.getProposals().addAll(proposals);

			groups.setSymbols(symbols);
			
		}
		
	}
	
	private boolean doesProposalWithTextExist(List<IProposal> proposals, String text) {
		
		for(IProposal proposal : proposals) {
			// Trimmed comparison ignores the padding added by updateProposalText.
			if(proposal.getText().trim().equals(text.trim())) {
				return true;
			}
		}
		
		return false;
		
	}
	
	private IProposal createOperationProposal(int op, Locale locale) {
		String displayString = ParserUtil.getOperatorDisplayString(op, locale);
		Proposal proposal = createProposal(ParserUtil.getTokenName(op), displayString, createEndSelection());
		updateProposalText(proposal);
		return proposal;
	}
	
	protected void addOperationText(Proposal proposal, Integer tokenType, Locale locale) {
		
		String displayString = ParserUtil.getOperatorDisplayString(tokenType, locale);
		proposal.setDisplayString(NLS.bind(Messages.getString("ProposalsBuilder.ATTRIBUTE_TITLE_WITH_OPERATION"), //$NON-NLS-1$
										proposal.getDisplayString(), displayString));
		proposal.setText(String.format(ATTRIBUTE_WITH_OPERATION_FORMAT, 
										proposal.getText(), ParserUtil.getTokenName(tokenType)));

	}
	
	protected void separateAttributes(List<IQueryableAttribute> attributes, List<IQueryableAttribute> nonLinkAttributes, List<IQueryableAttribute> linkAttributes) {
		
		for(IQueryableAttribute attribute : attributes) {
			
			// Only attributes of type "reference" count as links.
			if("reference".equals(attribute.getAttributeType())) { //$NON-NLS-1$
				linkAttributes.add(attribute);
			} else {
				nonLinkAttributes.add(attribute);
			}
			
		}
	
	}

	public List<IProposalGroup> getGroups() {
		return groups.getGroups();
	}
	
	public String getReplacementText() {
		return replacementText;
	}
	
	public String getInput() {
		return input;
	}
	
}

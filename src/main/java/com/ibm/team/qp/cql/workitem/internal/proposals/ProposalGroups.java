/*
 * Holds at most one proposal group per category, each replaced by its setter. getGroups lists the
 * non-null ones in a fixed order: values, symbols, short identifiers, attributes, links, full
 * text.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for proposal groups.
 */
public class ProposalGroups {

	private IProposalGroup fValues;
	/**
	 * The only slot with a getter, so operator proposals can be merged into an existing group.
	 */
	private IProposalGroup fSymbols;
	private IProposalGroup fShortIdentifiers;
	private IProposalGroup fAttributes;
	private IProposalGroup fLinks;
	private IProposalGroup fFullText;

	public void setValues(IProposalGroup values) {
		fValues = values;
	}

	public void setSymbols(IProposalGroup symbols) {
		fSymbols = symbols;
	}

	public IProposalGroup getSymbols() {
		return fSymbols;
	}

	public void setShortIdentifiers(IProposalGroup shortIdentifiers) {
		this.fShortIdentifiers = shortIdentifiers;
	}

	public void setAttributes(IProposalGroup attributes) {
		fAttributes = attributes;
	}

	public void setLinks(IProposalGroup links) {
		fLinks = links;
	}

	public void setFullText(IProposalGroup fullText) {
		fFullText = fullText;
	}

	/**
	 * Builds a fresh list on each call, so changes to it do not affect the stored slots.
	 */
	public List<IProposalGroup> getGroups() {
		
		List<IProposalGroup> groups = new ArrayList<IProposalGroup>();
		
		if(fValues != null) {
			groups.add(fValues);
		}
		
		if(fSymbols != null) {
			groups.add(fSymbols);
		}
		
		if(fShortIdentifiers != null) {
			groups.add(fShortIdentifiers);
		}
		
		if(fAttributes != null) {
			groups.add(fAttributes);
		}
		
		if(fLinks != null) {
			groups.add(fLinks);
		}
		
		if(fFullText != null) {
			groups.add(fFullText);
		}
		
		return groups;
	}

}

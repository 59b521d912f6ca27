/*
 * Holds up to one proposal group per category and returns the ones that are set as a list.
 */
package com.ibm.team.qp.crossproject.internal.proposals;

import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;

import java.util.ArrayList;
import java.util.List;

public class ProposalGroups {

	private IProposalGroup fValues;
	private IProposalGroup fSymbols;
	private IProposalGroup fShortIdentifiers;
	private IProposalGroup fAttributes;
	private IProposalGroup fFullText;

	/**
	 * Each setter replaces any group set earlier for its category.
	 */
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
		fShortIdentifiers = shortIdentifiers;
	}

	public void setAttributes(IProposalGroup attributes) {
		fAttributes = attributes;
	}
	
	public void setFullText(IProposalGroup fullText) {
		fFullText = fullText;
	}
	
	/**
	 * Builds a new list on each call and skips unset groups. The order is always values, symbols,
	 * short identifiers, attributes, full text; for example, with only attributes and values set
	 * the result is [values, attributes].
	 */
	public List<IProposalGroup> getGroups() {
		List<IProposalGroup> groups = new ArrayList<IProposalGroup>();
		if (fValues != null) {
			groups.add(fValues);
		}
		if (fSymbols != null) {
			groups.add(fSymbols);
		}
		if (fShortIdentifiers != null) {
			groups.add(fShortIdentifiers);
		}
		if (fAttributes != null) {
			groups.add(fAttributes);
		}
		if (fFullText != null) {
			groups.add(fFullText);
		}
		return groups;
	}

}

/*
 * Builds a proposal whose display string and optional icon URL come from a label provider fixed at
 * construction; the deliverable and enumeration converters both use it.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import com.ibm.team.qp.cql.workitem.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

import java.net.URL;

public class LabelProviderProposalConverter {

	private final IServerLabelProvider fLabelProvider;
	
	public LabelProviderProposalConverter(IServerLabelProvider labelProvider) {
		this.fLabelProvider = labelProvider;
	}
	
	public Proposal createProposal(Object element) {
		Proposal proposal = DtosFactory.eINSTANCE.createProposal();
		proposal.setDisplayString(fLabelProvider.getText(element));
		URL imageUrl = fLabelProvider.getImageUrl(element);
		// When the provider returns no image, the icon URL is left unset.
		if (imageUrl != null) {
			proposal.setIconUrl(imageUrl.toString());
		}
		
		return proposal;
	}
}

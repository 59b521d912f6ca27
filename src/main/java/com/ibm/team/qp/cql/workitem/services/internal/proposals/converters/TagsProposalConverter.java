/*
 * Builds proposals for tags sorted in natural String order. The tags are resolved to labels
 * through ITagsValuesResolver after sorting, so label i belongs to sorted tag i. Each proposal
 * shows the raw tag, carries the label as its text and the tag again as valueId, and has the type
 * tags.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IProposalConverter;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.ITagsValuesResolver;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.TagsTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagsProposalConverter extends TagsTypeService implements IProposalConverter<String> {

	@Override
		public List<IProposal> convert(String attributeId, List<String> tags, IProjectAreaHandle projectArea,
				ISessionContext sessionContext) throws TeamRepositoryException {
		
		List<IProposal> proposals = new ArrayList<IProposal>();
		List<String> sorted = sortTags(tags);
		// The resolver must return at least as many labels as there are tags, or labels.get(i)
		// throws.
		List<String> labels = ((ITagsValuesResolver)getService(ITagsValuesResolver.class)).resolveValuesToLabels(attributeId, sorted, projectArea, sessionContext);
		
		for (int i = 0; i < sorted.size(); i++) {
			Proposal proposal = DtosFactory.eINSTANCE.createProposal();

			proposal.setDisplayString(sorted.get(i));
			proposal.setText(labels.get(i));
			proposal.getAdditionalInfo().put("valueId", sorted.get(i));
			proposal.setType("tags");
			
			proposals.add(proposal);
		}
		
		return Collections.unmodifiableList(proposals);
		}
	
	private List<String> sortTags(List<String> tags) {
		// Copying keeps the caller's list unchanged; duplicate tags remain and each gets its own
		// proposal.
		List<String> sorted = new ArrayList<String>(tags);
		Collections.sort(sorted);
		return sorted;
	}

}

/*
 * Turns work item categories into proposals ordered by category id, each tagged with its type, its
 * item UUID and a nesting depth. convert first collects the categories into a TreeMap keyed by
 * CategoryId, which both sorts them and drops duplicate ids. It then builds one proposal per entry
 * through createProposal, which reads that same map to compute the depth. Finally
 * ProposalConverterUtil fills in the texts using the category values resolver, and the list is
 * returned read-only.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ProposalConverterUtil;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IProposalConverter;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.ICategoryValuesResolver;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IValuesResolver;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.CategoryTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.CategoriesHelper;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class CategoryProposalConverter extends CategoryTypeService implements IProposalConverter<ICategory> {
	
	/**
	 * Key in a proposal's additional info whose value is the depth written as a decimal string.
	 */
	private static final String DEPTH = "depth";
	
	public List<IProposal> convert(
			String attributeId,
			List<ICategory> values, 
			IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		
		List<IProposal> result = new ArrayList<IProposal>();
		TreeMap<CategoryId, ICategory> sortedCategoriesMap = getSortedCategoriesMap(values);
		
		// values() iterates in ascending CategoryId order, so the proposals and the category list
		// copied for setProposalsText below line up position by position.
		Collection<ICategory> sortedCategories = sortedCategoriesMap.values();
		for (ICategory category : sortedCategories) {
			Proposal proposal = createProposal(category, sortedCategoriesMap);
			result.add(proposal);
		}
		
		ProposalConverterUtil.setProposalsText(result, new ArrayList<ICategory>(sortedCategories), attributeId, projectArea, (IValuesResolver) getService(ICategoryValuesResolver.class), sessionContext);
		
		return Collections.unmodifiableList(result);
	}

	private TreeMap<CategoryId, ICategory> getSortedCategoriesMap(List<ICategory> categories) {

		TreeMap<CategoryId, ICategory> map = new TreeMap<CategoryId, ICategory>();
		for (ICategory category : categories) {
			// A later category with an equal id replaces the earlier one, so the result can be
			// shorter than the input.
			map.put(category.getCategoryId(), category);
		}

		return map;
	}

	private Proposal createProposal(ICategory category, TreeMap<CategoryId, ICategory> sortedCategoriesMap) {
		Proposal proposal = DtosFactory.eINSTANCE.createProposal();
		proposal.setDisplayString(category.getName());
		proposal.setType("category");
		proposal.getAdditionalInfo().put(DEPTH, Integer.toString(getDepth(category.getCategoryId(), sortedCategoriesMap)));
		proposal.getAdditionalInfo().put("valueId", category.getItemId().getUuidValue());

		return proposal;
	}
	
	/**
	 * Counts the category's ancestors, other than the root, that are present in the map, recursing
	 * up parent ids until it reaches a top-level category. Example: with A under the root, B under
	 * A and C under B, all three listed, C gets 2; if A is not listed, C gets 1.
	 */
	private int getDepth(CategoryId categoryId, TreeMap<CategoryId, ICategory> sortedCategoriesMap) {
		int depth = 0;
		
		if (CategoriesHelper.isRootCategoryId(categoryId)) {
			return depth;
		}
		
		CategoryId parentId = CategoriesHelper.getParentId(categoryId);
		
		if (CategoriesHelper.isRootCategoryId(parentId)) {
			return depth;
		}
		
		// The parent's depth is computed whether or not the parent itself is listed, so listed
		// grandparents still count.
		depth = getDepth(parentId, sortedCategoriesMap);
		if (sortedCategoriesMap.containsKey(parentId)) {
			depth++;
			}
		
		return depth;
	}

}

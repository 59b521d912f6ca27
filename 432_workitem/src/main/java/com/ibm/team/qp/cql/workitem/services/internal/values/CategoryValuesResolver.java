/*
 * Translates category labels from a query into category handles and back, for one project area.
 * Each label becomes an absolute path by wrapping it in the project area's unassigned category
 * path. One item query then matches every path at once by internal category id. The reverse
 * direction loads each category with a profile that carries its id, trims that id into a label and
 * passes it through ParserUtil.createProposalText.
 */
package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.CategoryTypeService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseCategoryQueryModel;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryValuesResolver extends CategoryTypeService<ICategoryHandle> implements ICategoryValuesResolver {

	/**
	 * Loads only the category id, which getText needs; ResolverUtil skips the server fetch when
	 * the given handles already satisfy this profile.
	 */
	public final static ItemProfile<ICategory> RESOLVER_PROFILE = ItemProfile.createProfile(ICategory.ITEM_TYPE, new String[] { ICategory.CATEGORY_ID });
	
	/**
	 * Builds "project area = ? AND (id = ? OR id = ? ...)", so the params must be added in the
	 * same order as their args are created, project area first. With no labels the name predicate
	 * would stay null, hence the early IllegalArgumentException.
	 */
	public List<ICategoryHandle> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		if (labels.isEmpty()) {
			throw new IllegalArgumentException();
		}
		List<ICategoryHandle> result = new ArrayList<ICategoryHandle>();
		
		// The unassigned category's id is the root against which every label path is made
		// absolute.
		ICategory unAssignedCategory = ((IWorkItemServer) sessionContext.getServiceProvider().getService(IWorkItemServer.class)).findUnassignedCategory(projectArea, ICategory.SMALL_PROFILE, null);
		
		BaseCategoryQueryModel.CategoryQueryModel queryModel = BaseCategoryQueryModel.CategoryQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> params = new ArrayList<Object>();
		IPredicate predicate = queryModel.projectArea()._eq(query.newItemHandleArg());
		params.add(projectArea);
		
		IPredicate namePredicate = null;
		// Each label adds one string arg and one param. For example, labels A and B give two OR'd
		// id comparisons and params [projectArea, /U/A/, /U/B/] when the root is /U/.
		for (String categoryPath : labels) {
			namePredicate = or(namePredicate, queryModel.internalCategoryId()._eq(query.newStringArg()));
			params.add(getAbsoluteCategoryPath(categoryPath, unAssignedCategory));
		}
		predicate = predicate._and(namePredicate);
		query.filter(predicate);
		query.distinct();
		
		IAuditableServer auditableServer = ((IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class));
		QueryIterator<IItemHandle> iterator = auditableServer.getItemQueryIterator(query, params.toArray(new Object[params.size()]), null, null);
		while (iterator.hasNext(null)) {
			result.add((ICategoryHandle) iterator.next(null));
		}
		// The query is distinct, so an unknown label or the same label given twice both leave
		// fewer handles than labels and raise the missing-values error.
		if (result.size() < labels.size()) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("IValuesResolverService.MISSING_VALUES"), attributeId));
		}
		return result;
	}

	public List<String> resolveValuesToLabels(String attributeId, List<ICategoryHandle> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		if (values.isEmpty()) {
			throw new IllegalArgumentException();
		}
		List<String> labels = new ArrayList<String>();
		List<ICategory> resolved = ResolverUtil.resolve(values, RESOLVER_PROFILE, sessionContext);
		for (ICategory category: resolved) {
			String text = getText(category);
			//TODO: escape text
			labels.add(ParserUtil.createProposalText(text));
		}
		return Collections.unmodifiableList(labels);
	}
	
	/**
	 * Example: an id of /A/B/ trims to A/B, which splits into two parts, so the text after the
	 * first slash, B, is returned. An id of /A/ trims to A and is returned whole.
	 */
	private String getText(ICategory category) {
		String text = removeTrailingSlashes(category.getCategoryId().getInternalRepresentation());
		String[] parts = text.split("/");
		if (parts.length == 1) {
			return text;
		}
		return text.substring(text.indexOf("/") + 1);
	}
	
	/**
	 * Example with an unassigned id of /U/: the label U equals the trimmed root and maps to /U/
	 * itself, while A/B becomes /U/A/B/.
	 */
	private String getAbsoluteCategoryPath(String categoryPath, ICategory unAssignedCategory) {
		String unAssignedCategoryPath = unAssignedCategory.getCategoryId().getInternalRepresentation();
		if (removeTrailingSlashes(unAssignedCategoryPath).equals(categoryPath)) {
			return unAssignedCategoryPath;
		}
		return new StringBuilder(unAssignedCategoryPath).append(categoryPath).append("/").toString();
	}

	
	/**
	 * Drops the first and last character, whatever they are. The text must be at least two
	 * characters long, or substring throws.
	 */
	private String removeTrailingSlashes(String text) {
		return text.substring(1, text.length() - 1);
	}
	
	/**
	 * Null-tolerant OR that lets the label loop start from a null accumulator. When one side is
	 * null, the other side is returned unchanged.
	 */
	private IPredicate or(IPredicate p1, IPredicate p2) {
		if (p1 == null) {
			return p2;
		} else if (p2 == null) {
			return p1;
		}
		return p1._or(p2);
	}

}

/*
 * Translates between category labels written in a query and category item handles within one
 * project area, in both directions. Labels are paths relative to the project area's unassigned
 * root category. The label-to-handle path rebuilds each label into a full internal category id,
 * ORs one equality test per id into a single repository query, and hands the found handles to a
 * bail-out strategy that may throw. The handle-to-label path loads each category's id and strips
 * the root segment, so a label produced by one direction is the form the other direction expects.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.IBailOutStrategy;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.NeverBailOutStrategy;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.SmallerCollectionSizeBailOutStrategy;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.CategoryTypeService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseCategoryQueryModel.CategoryQueryModel;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The two public label-resolving entry points delegate to one private worker and differ only in
 * the bail-out strategy they pass.
 */
public class CategoryValuesResolver extends CategoryTypeService implements ICategoryValuesResolver, IValuesResolver<ICategoryHandle> {

    /**
     * Loads the category id, the property getText reads when turning handles back into labels.
     */
    public static final ItemProfile<ICategory> RESOLVER_PROFILE = ItemProfile.createProfile(ICategory.ITEM_TYPE, ICategory.CATEGORY_ID);

    @Override
    public List<ICategoryHandle> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        return resolveLabelsToValues(attributeId, labels, projectArea, sessionContext, new SmallerCollectionSizeBailOutStrategy());
    }

    @Override
    public List<ICategoryHandle> resolveLabelsToValuesIgnoreMissing(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        return resolveLabelsToValues(attributeId, labels, projectArea, sessionContext, new NeverBailOutStrategy());
    }

    private List<ICategoryHandle> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext, IBailOutStrategy<Collection<?>> bailOutStrategy)
            throws TeamRepositoryException {

        // Rejecting an empty list guarantees the loop below builds at least one id term, so
        // namePredicate is never null when it is ANDed with the project-area test.
        if (labels.isEmpty()) {
            throw new IllegalArgumentException();
        }

        List<ICategoryHandle> result = new ArrayList<ICategoryHandle>();

        IWorkItemServer workItemServer = (IWorkItemServer) sessionContext.getServiceProvider().getService(IWorkItemServer.class);
        // The unassigned category is the root that every label is resolved against.
        ICategory unAssignedCategory = workItemServer.findUnassignedCategory(projectArea, ICategory.SMALL_PROFILE, null);

        CategoryQueryModel queryModel = CategoryQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

        // Query arguments are bound by position, so each value is added right after its argument
        // is created: the project area first, then one path per label, in label order.
        List<Object> params = new ArrayList<Object>();

        IPredicate predicate = queryModel.projectArea()._eq(query.newItemHandleArg());
        params.add(projectArea);

        IPredicate namePredicate = null;

        for (String categoryPath : labels) {
            // The first pass through or() returns the new term itself and later passes chain terms
            // with OR, so labels A and B become projectArea = ? AND (id = ? OR id = ?).
            namePredicate = or(namePredicate, queryModel.internalCategoryId()._eq(query.newStringArg()));
            params.add(getAbsoluteCategoryPath(categoryPath, unAssignedCategory));
        }

        predicate = predicate._and(namePredicate);
        query.filter(predicate);
        query.distinct();

        IAuditableServer auditableServer = (IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class);
        QueryIterator<IItemHandle> iterator = auditableServer.getItemQueryIterator(query, params.toArray(new Object[params.size()]), null, null);

        while (iterator.hasNext(null)) {
            result.add((ICategoryHandle) iterator.next(null));
        }

        // The strategy sees the collected handles and the original labels and decides whether to
        // fail; only the attribute id is bound into the message, and handles are not matched back
        // to individual labels.
        if (bailOutStrategy.shouldBailOut(result, labels)) {
            throw new TeamRepositoryException(NLS.bind(com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.Messages.getString("IValuesResolverService.MISSING_VALUES"), attributeId)); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * Resolves to List of String each being a label by which given values can be shown in a UI or by which these values can be represented. Labels can be set in a UI or text of these labels can be used in
     * query.
     * 
     * @param values
     *            List of IItemHandle to be resolved
     * 
     * @return List of String
     */
    @Override
    public List<String> resolveValuesToLabels(String attributeId, List<ICategoryHandle> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        if (values.isEmpty()) {
            throw new IllegalArgumentException();
        }

        List<String> labels = new ArrayList<String>();
        // The raw cast lets the typed handle list pass to ResolverUtil.resolve; RESOLVER_PROFILE
        // makes the category id available on each resolved item.
        List<ICategory> resolved = ResolverUtil.resolve((List) values, RESOLVER_PROFILE, sessionContext);

        for (ICategory category : resolved) {
            String text = getText(category);
            labels.add(ParserUtil.createProposalText(text));
        }

        return Collections.unmodifiableList(labels);
    }

    /**
     * Example: internal id /Root/A/B/ becomes Root/A/B, splits into three parts and yields A/B;
     * the root id /Root/ yields Root because a single part is returned unchanged.
     */
    private String getText(ICategory category) {

        // Category ids always start and end with '/', as in /High/
        // Both are removed, then the leading root segment is dropped from nested paths
        String text = removeTrailingSlashes(category.getCategoryId().getInternalRepresentation());
        String[] parts = text.split("/");
        if (parts.length == 1) {
            return text;
        }
        return text.substring(text.indexOf("/") + 1);
    }

    /**
     * Inverse of getText. With unassigned id /Root/, label Root returns /Root/ itself, while label
     * A/B becomes /Root/ + A/B + / = /Root/A/B/, the exact internal id the query compares against.
     */
    private String getAbsoluteCategoryPath(String categoryPath, ICategory unAssignedCategory) {
        final String unAssignedCategoryPath = unAssignedCategory.getCategoryId().getInternalRepresentation();

        // if same (which means the category is the unassigned one) just return it
        if (removeTrailingSlashes(unAssignedCategoryPath).equals(categoryPath)) {
            return unAssignedCategoryPath;
        }

        // build the real category id below the unassigned root category so that the query matches it
        return new StringBuilder(unAssignedCategoryPath).append(categoryPath).append("/").toString();
    }

    /**
     * Drops exactly the first and last characters whatever they are, relying on ids being wrapped
     * in slashes; a string shorter than two characters throws.
     */
    private String removeTrailingSlashes(String text) {
        return text.substring(1, text.length() - 1);
    }

    /**
     * Null-tolerant OR so the loop can start from a null accumulator; with both null it returns
     * null.
     */
    private IPredicate or(IPredicate first, IPredicate second) {
        if (first == null)
            return second;
        if (second == null)
            return first;

        return first._or(second);
    }

}

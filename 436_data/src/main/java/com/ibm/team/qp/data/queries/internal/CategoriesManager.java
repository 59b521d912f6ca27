package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.query.InCategoryOperation;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;

import java.util.List;

/**
 * Turns category handles into normalized CategoryIds through the context's auditable server. Every
 * call resolves the handles on the server again, since nothing is cached here.
 */
public class CategoriesManager {
    private IQPContext fQpContext;

    public CategoriesManager(IQPContext qpContext) {
        this.fQpContext = qpContext;
    }

    /**
     * Normalizes the provided {@link ICategoryHandle categories}s into {@link CategoryId}
     * @param categories
     * @return an array of normalized {@link CategoryId} for the {@link ICategoryHandle}
     */
    public CategoryId[] getNormalizedCategories(List<ICategoryHandle> categories) throws TeamRepositoryException {
        // Resolve the categories
        List<ICategory> resolvedCategories = fQpContext.getAuditableServer().resolveAuditables(categories, ICategory.DEFAULT_PROFILE, null);
        // Normalize the category paths
        return InCategoryOperation.normalizePaths(resolvedCategories);
    }
}

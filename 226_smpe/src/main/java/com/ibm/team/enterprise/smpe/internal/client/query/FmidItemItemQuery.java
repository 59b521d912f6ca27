/*
 * Builds an item query over FMID item definitions that keeps only those in one project area and
 * not archived. The project area is left open as an item handle argument, so whoever runs the
 * query supplies the handle as its single parameter.
 */
package com.ibm.team.enterprise.smpe.internal.client.query;

import com.ibm.team.enterprise.systemdefinition.common.model.query.BaseFmidItemDefinitionQueryModel.FmidItemDefinitionQueryModel;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingQueryItemQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 * Queries for the non-archived FMID item definitions of a project area.
 */
public class FmidItemItemQuery implements IPackagingQueryItemQuery {

    /** Simple class name */
    public static final String ClassName = FmidItemItemQuery.class.getSimpleName();

    @Override
    public IItemQuery create() {
        final FmidItemDefinitionQueryModel model = FmidItemDefinitionQueryModel.ROOT;
        final IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        // newItemHandleArg adds the placeholder that the first query parameter fills at run time.
        final IPredicate itemHandle = model.projectArea()._eq(query.newItemHandleArg());
        final IPredicate itemFilter = model.archived()._isFalse();
        // Both predicates must hold: project area match and archived false.
        query.filter(itemHandle._and(itemFilter));
        return query;
    }
}

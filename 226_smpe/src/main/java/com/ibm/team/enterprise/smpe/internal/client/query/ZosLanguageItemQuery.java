/*
 * Builds an item query over z/OS language definitions in one project area that are not archived
 * and have an SMP/E packaging object, whatever that object holds. The project area handle is
 * supplied as the query's single parameter.
 */
package com.ibm.team.enterprise.smpe.internal.client.query;

import com.ibm.team.enterprise.systemdefinition.common.model.query.BaseZosLanguageDefinitionQueryModel.ZosLanguageDefinitionQueryModel;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingQueryItemQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 * Queries for the language definitions that have SMP/E packaging.
 * 
 */
public class ZosLanguageItemQuery implements IPackagingQueryItemQuery {

    /** Simple class name */
    public static final String ClassName = ZosLanguageItemQuery.class.getSimpleName();
    
	@Override
	public IItemQuery create() {
		final ZosLanguageDefinitionQueryModel model = ZosLanguageDefinitionQueryModel.ROOT;
		final IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		final IPredicate itemHandle = model.projectArea()._eq(query.newItemHandleArg());
		// Only the packaging's presence is tested; the folder and jclincs queries add conditions
		// on fields of that packaging.
		final IPredicate itemFilter = model.archived()._isFalse()
                ._and(model.smpePackaging()._isNull()._not())
				;
		// The project area match and the archive and packaging filter must both hold.
		query.filter(itemHandle._and(itemFilter));
		return query;
	}

}

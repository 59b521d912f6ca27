/*
 * Builds an item query over z/OS language definitions in one project area. It keeps those that are
 * not archived and whose SMP/E packaging exists with a folders value that is neither null nor
 * empty. The project area handle is the query's single parameter.
 */
package com.ibm.team.enterprise.smpe.internal.client.query;

import com.ibm.team.enterprise.systemdefinition.common.model.query.BaseZosLanguageDefinitionQueryModel.ZosLanguageDefinitionQueryModel;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingQueryItemQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 * Queries for the language definitions whose SMP/E packaging has folders set.
 */
public class ZosLanguageFolderQuery implements IPackagingQueryItemQuery {

	@Override
	public IItemQuery create() {
		final ZosLanguageDefinitionQueryModel model = ZosLanguageDefinitionQueryModel.ROOT;
		final IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		final IPredicate itemHandle = model.projectArea()._eq(query.newItemHandleArg());
		// The packaging null check comes before the tests on its folders field. A definition with
		// no packaging, null folders or folders equal to the empty string is left out.
		final IPredicate itemFilter = model.archived()._isFalse()
                ._and(model.smpePackaging()._isNull()._not())
                ._and(model.smpePackaging().folders()._isNull()._not())
                ._and(model.smpePackaging().folders()._eq("")._not())
		        ;
		query.filter(itemHandle._and(itemFilter));
		return query;
	}

}

package com.ibm.team.enterprise.buildablesubset.common.model.query.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.buildablesubset.common.model.query.BaseCriterionSubsetQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;

import org.junit.Test;

public class CriterionSubsetQueryModelImplTest {

	@Test
	public void subsetCriterionIsItsOwnTypeAndReachesCriteria() {
		BaseCriterionSubsetQueryModel model = new CriterionSubsetQueryModelImpl(null, null);

		assertEquals("CriterionSubset", AbstractQueryPathModel.getImplementation(model).getItemTypeName()); //$NON-NLS-1$
		// subset and parent are single references of the criterion type; children is a list
		assertEquals("Criterion", AbstractQueryPathModel.getImplementation(model.subset()).getItemTypeName()); //$NON-NLS-1$
		assertTrue(AbstractQueryPathModel.getImplementation(model.subset()).isSingleValueRef());
		assertTrue(AbstractQueryPathModel.getImplementation(model.parent()).isSingleValueRef());
		assertFalse(AbstractQueryPathModel.getImplementation(model.children()).isSingleValueRef());
		assertEquals("subset.parent", AbstractQueryPathModel.getImplementation(model.subset().parent()).toPathString()); //$NON-NLS-1$
	}
}

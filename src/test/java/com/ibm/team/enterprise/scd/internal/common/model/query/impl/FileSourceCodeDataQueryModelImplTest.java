package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.team.enterprise.scd.internal.common.model.query.BaseFileSourceCodeDataQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractField;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;

import org.junit.Test;

public class FileSourceCodeDataQueryModelImplTest {

	@Test
	public void dependencyFieldsAreReachedThroughTheDependenciesList() {
		BaseFileSourceCodeDataQueryModel model = new FileSourceCodeDataQueryModelImpl(null, null);

		assertEquals("dependencies", AbstractQueryPathModel.getImplementation(model.dependencies()).toPathString()); //$NON-NLS-1$
		assertFalse(AbstractQueryPathModel.getImplementation(model.dependencies()).isSingleValueRef());
		assertEquals("dependencies.logicalName", ((AbstractField) model.dependencies().logicalName()).getPath()); //$NON-NLS-1$
	}
}

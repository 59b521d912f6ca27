package com.ibm.team.build.internal.common.model.query.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.build.internal.common.model.query.BaseBuildRequestQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;

public class BuildRequestQueryModelImplTest {

    @Test
    public void requestsWithoutResultQuery() {
        // The query the build request pruner runs: requests whose build result is missing.
        BaseBuildRequestQueryModel.BuildRequestQueryModel model = BaseBuildRequestQueryModel.BuildRequestQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IPredicate filter = model.buildResult()._isMissing();
        query.filter(filter);
        assertNotNull(filter);

        assertEquals("BuildRequest", AbstractQueryPathModel.getImplementation(model).getItemTypeName()); //$NON-NLS-1$
        assertEquals("buildResult", //$NON-NLS-1$
                AbstractQueryPathModel.getImplementation(model.buildResult()).toPathString());
        assertEquals("BuildResult", //$NON-NLS-1$
                AbstractQueryPathModel.getImplementation(model.buildResult()).getItemTypeName());
        assertTrue(AbstractQueryPathModel.getImplementation(model.buildResult()).isSingleValueRef());
    }
}

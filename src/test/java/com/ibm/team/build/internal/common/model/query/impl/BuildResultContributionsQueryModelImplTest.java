package com.ibm.team.build.internal.common.model.query.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultContributionsQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;

public class BuildResultContributionsQueryModelImplTest {

    @Test
    public void previousSnapshotQueryFollowsResultAndContributions() {
        // The query the snapshot comparison runs: results of the same definition, with a
        // snapshot contribution, started no later than this one.
        BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel model = BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
        query.select(model.contributions().extendedContribution().itemId());
        IPredicate filter = model.buildResult().buildDefinition()._eq(query.newItemHandleArg())
                ._and(model.buildResult().buildStartTime()._ltOrEq(query.newLongArg()))
                ._and(model.contributions().extendedContributionTypeId()._eq("buildSnapshot")) //$NON-NLS-1$
                ._and(model.buildResult()._eq(query.newItemHandleArg())._not());
        query.filter(filter);
        query.orderByDsc(model.buildResult().buildStartTime());
        assertNotNull(filter);

        assertEquals("buildResult.buildDefinition", //$NON-NLS-1$
                AbstractQueryPathModel.getImplementation(model.buildResult().buildDefinition()).toPathString());
        assertEquals("BuildDefinition", //$NON-NLS-1$
                AbstractQueryPathModel.getImplementation(model.buildResult().buildDefinition()).getItemTypeName());
        assertEquals("BuildResultContributions", AbstractQueryPathModel.getImplementation(model).getItemTypeName()); //$NON-NLS-1$
    }

    @Test
    public void contributionsAreManyValuedAndResultIsSingle() {
        BuildResultContributionsQueryModelImpl model = new BuildResultContributionsQueryModelImpl(null, null);
        assertFalse(AbstractQueryPathModel.getImplementation(model.contributions()).isSingleValueRef());
        assertTrue(AbstractQueryPathModel.getImplementation(model.buildResult()).isSingleValueRef());
        // References are made once and shared.
        assertSame(model.contributions(), model.contributions());
        assertSame(model.buildResult().buildDefinition(), model.buildResult().buildDefinition());
    }

    @Test
    public void resultQueryByDefinitionCounts() {
        // The check made before a definition is deleted: count the results that name it.
        IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
        query.select(query.count());
        query.filter(queryModel.buildDefinition()._eq(query.newItemHandleArg()));
        assertEquals("BuildResult", AbstractQueryPathModel.getImplementation(queryModel).getItemTypeName()); //$NON-NLS-1$
        assertEquals("buildDefinition", //$NON-NLS-1$
                AbstractQueryPathModel.getImplementation(queryModel.buildDefinition()).toPathString());
    }
}

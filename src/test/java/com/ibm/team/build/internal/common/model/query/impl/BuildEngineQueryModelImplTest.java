package com.ibm.team.build.internal.common.model.query.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;

public class BuildEngineQueryModelImplTest {

    @Test
    public void enginesSupportingADefinitionQuery() {
        // The query the build services run for the active engines that support a definition.
        BaseBuildEngineQueryModel.BuildEngineQueryModel model = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IPredicate filter = model.active()._isTrue()._and(model.supportedBuildDefinitions().itemId()._eq(query.newUUIDArg()));
        query.filter(filter);

        assertEquals("BuildEngine", AbstractQueryPathModel.getImplementation(model).getItemTypeName()); //$NON-NLS-1$
        AbstractQueryPathModel definitions = (AbstractQueryPathModel) model.supportedBuildDefinitions();
        assertEquals("supportedBuildDefinitions", AbstractQueryPathModel.getImplementation(definitions).toPathString()); //$NON-NLS-1$
        assertEquals("BuildDefinition", AbstractQueryPathModel.getImplementation(definitions).getItemTypeName()); //$NON-NLS-1$
        assertFalse(AbstractQueryPathModel.getImplementation(definitions).isSingleValueRef());
        assertTrue(AbstractQueryPathModel.getImplementation((AbstractQueryPathModel) model.processArea()).isSingleValueRef());
    }

    @Test
    public void buildResultHandlerIsASingleEngine() {
        BaseBuildResultQueryModel.BuildResultQueryModel model = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
        AbstractQueryPathModel handler = (AbstractQueryPathModel) model.handler();
        assertEquals("handler", AbstractQueryPathModel.getImplementation(handler).toPathString()); //$NON-NLS-1$
        assertEquals("BuildEngine", AbstractQueryPathModel.getImplementation(handler).getItemTypeName()); //$NON-NLS-1$
        assertTrue(AbstractQueryPathModel.getImplementation(handler).isSingleValueRef());
    }
}

package com.ibm.team.build.internal.common.model.query.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;

public class BuildDefinitionQueryModelImplTest {

    @Test
    public void definitionsOfConnectedProcessAreasQuery() {
        // The query the build definition selection dialog runs: the definitions whose process
        // area is one of the connected ones.
        IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinitionQueryModel = IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildDefinitionQueryModel);
        IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[] { query.newItemHandleArg(), query.newItemHandleArg() };
        IPredicate filter = ((BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel) buildDefinitionQueryModel)
                .processArea()._in(itemHandleArgs);
        query.filter(filter);
        assertNotNull(filter);

        BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel model = (BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel) buildDefinitionQueryModel;
        assertEquals("processArea", AbstractQueryPathModel.getImplementation(model.processArea()).toPathString()); //$NON-NLS-1$
        assertEquals("ProcessArea", AbstractQueryPathModel.getImplementation(model.processArea()).getItemTypeName()); //$NON-NLS-1$
        assertTrue(AbstractQueryPathModel.getImplementation(model.processArea()).isSingleValueRef());
        assertEquals("BuildDefinition", AbstractQueryPathModel.getImplementation(model).getItemTypeName()); //$NON-NLS-1$
    }
}

package com.ibm.team.enterprise.build.buildmap.common.model;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelPackage;

public class BuildmapPackageTest {

	@Test
	public void aBuildMapRefersToItsDefinitionAndResultsByTheirHandles() {
		BuildmapPackage buildmap = BuildmapPackage.eINSTANCE;

		assertSame(BuildPackage.eINSTANCE.getBuildDefinitionHandleFacade(), buildmap.getBuildMap_BuildDefinition().getEReferenceType());
		assertSame(BuildPackage.eINSTANCE.getBuildResultHandleFacade(), buildmap.getBuildMap_BuildResult().getEReferenceType());
		assertSame(IBuildDefinitionHandle.class, buildmap.getBuildMap_BuildDefinition().getEReferenceType().getInstanceClass());
		assertSame(IBuildResultHandle.class, buildmap.getBuildMap_PromotionBuildResult().getEReferenceType().getInstanceClass());
	}

	@Test
	public void subsetCriteriaListWorkItemsByTheWorkItemHandleFacade() {
		com.ibm.team.workitem.common.internal.model.ModelPackage workItems = com.ibm.team.workitem.common.internal.model.ModelPackage.eINSTANCE;

		assertSame(workItems.getWorkItemHandleFacade(), ModelPackage.eINSTANCE.getCriteriaWorkItem_WorkItems().getEReferenceType());
		assertTrue(workItems.getWorkItemHandleFacade().isSuperTypeOf(workItems.getWorkItemHandle()));
	}
}

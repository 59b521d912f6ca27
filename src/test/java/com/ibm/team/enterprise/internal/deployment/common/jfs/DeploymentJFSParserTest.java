package com.ibm.team.enterprise.internal.deployment.common.jfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployInfo;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployment;
import com.ibm.team.enterprise.deployment.common.jfs.ILoadInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

public class DeploymentJFSParserTest {

	@Test
	public void aDeploymentWithLoadsAndDeploysIsStoredAndReadBack() throws Exception {
		UUID packageDefinition = UUID.generate();
		Deployment deployment = new Deployment(packageDefinition, UUID.generate(), UUID.generate());
		deployment.setRollbackLocation("/u/rollback"); //$NON-NLS-1$
		LoadInfo load = new LoadInfo(UUID.generate(), UUID.generate(), packageDefinition);
		load.setPackageLocation("/u/pkg/PKG-1"); //$NON-NLS-1$
		load.setSummaryWorkItemId(7);
		load.setSummaryWorkItemUUID(UUID.generate());
		deployment.addLoadInfo(load);
		DeployInfo deploy = new DeployInfo(UUID.generate(), UUID.generate(), packageDefinition);
		Container container = new Container();
		container.setName("HLQ.LOAD"); //$NON-NLS-1$
		Resource resource = new Resource();
		resource.setName("PAYROLL"); //$NON-NLS-1$
		resource.setDeployType("COPY"); //$NON-NLS-1$
		container.addResource(resource);
		deploy.addContainer(container);
		deployment.addDeployInfo(deploy);

		IDeployment read = (IDeployment) new DeploymentJFSParser().toJFSResource(deployment.getStoragePresentation());

		assertEquals(deployment.getDeploymentDefinitionUUID(), read.getDeploymentDefinitionUUID());
		assertEquals(deployment.getBuildAgentUUID(), read.getBuildAgentUUID());
		assertEquals("/u/rollback", read.getRollbackLocation()); //$NON-NLS-1$
		assertNull(read.getRollbackDeployInfoUUID());
		ILoadInfo readLoad = read.getLoadInfo().get(0);
		assertEquals(load.getBuildResultUUID(), readLoad.getBuildResultUUID());
		assertEquals(load.getPackageResultUUID(), readLoad.getPackageResultUUID());
		assertEquals("/u/pkg/PKG-1", readLoad.getPackageLocation()); //$NON-NLS-1$
		assertEquals(7, readLoad.getSummaryWorkItemId());
		assertEquals(load.getSummaryWorkItemUUID(), readLoad.getSummaryWorkItemUUID());
		IDeployInfo readDeploy = read.getDeployInfos().get(0);
		assertEquals(deploy.getBuildResultUUID(), readDeploy.getBuildResultUUID());
		Container readContainer = readDeploy.getContainers().get(0);
		assertEquals("HLQ.LOAD", readContainer.getName()); //$NON-NLS-1$
		assertEquals("COPY", readContainer.getResourcesIterator().next().getDeployType()); //$NON-NLS-1$
	}

	@Test
	public void aLoadWithoutWorkItemReadsBackWithoutOne() throws Exception {
		UUID packageDefinition = UUID.generate();
		Deployment deployment = new Deployment(packageDefinition, UUID.generate(), UUID.generate());
		deployment.addLoadInfo(new LoadInfo(UUID.generate(), UUID.generate(), packageDefinition));

		IDeployment read = (IDeployment) new DeploymentJFSParser().toJFSResource(deployment.getStoragePresentation());

		ILoadInfo readLoad = read.getLoadInfo().get(0);
		assertEquals(0, readLoad.getSummaryWorkItemId());
		assertNull(readLoad.getSummaryWorkItemUUID());
	}

	@Test(expected = TeamRepositoryException.class)
	public void malformedTextIsReportedAsARepositoryException() throws Exception {
		new DeploymentJFSParser().toJFSResource("<rdf:RDF"); //$NON-NLS-1$
	}
}

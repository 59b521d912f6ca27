package com.ibm.team.enterprise.internal.packaging.common.jfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.repository.common.UUID;

public class PackageJFSParserTest {

	@Test
	public void aPackageWithItsManifestIsStoredAndReadBack() throws Exception {
		Package pkg = new Package(UUID.generate(), UUID.generate());
		pkg.setLabel("PKG-1"); //$NON-NLS-1$
		pkg.setTimestamp(1234567890L);
		pkg.setLocation("/u/pkg/PKG-1"); //$NON-NLS-1$
		pkg.setSummaryWorkItemId(42);
		Container container = new Container();
		container.setName("HLQ.LOAD"); //$NON-NLS-1$
		container.setType("PDS"); //$NON-NLS-1$
		Resource resource = new Resource();
		resource.setName("PAYROLL"); //$NON-NLS-1$
		resource.setType("LOAD"); //$NON-NLS-1$
		resource.setWorkItemId("42"); //$NON-NLS-1$
		container.addResource(resource);
		pkg.addContainer(container);

		IPackage read = (IPackage) new PackageJFSParser().toJFSResource(pkg.getStoragePresentation());

		assertEquals(pkg.getBuildResultUUID(), read.getBuildResultUUID());
		assertEquals(pkg.getBuildDefinitionUUID(), read.getBuildDefinitionUUID());
		assertEquals("PKG-1", read.getLabel()); //$NON-NLS-1$
		assertEquals(1234567890L, read.getTimestamp());
		assertEquals("/u/pkg/PKG-1", read.getLocation()); //$NON-NLS-1$
		assertEquals(42, read.getSummaryWorkItemId());
		assertFalse(read.isMarkedForDeletion());
		List<Container> containers = read.getContainers();
		assertEquals(1, containers.size());
		assertEquals("HLQ.LOAD", containers.get(0).getName()); //$NON-NLS-1$
		assertEquals("PDS", containers.get(0).getType()); //$NON-NLS-1$
		Iterator<Resource> resources = containers.get(0).getResourcesIterator();
		Resource readResource = resources.next();
		assertFalse(resources.hasNext());
		assertEquals("PAYROLL", readResource.getName()); //$NON-NLS-1$
		assertEquals("LOAD", readResource.getType()); //$NON-NLS-1$
		assertEquals("42", readResource.getWorkItemId()); //$NON-NLS-1$
		assertTrue(readResource.getContainer() == containers.get(0));
	}

	@Test
	public void valuesThatWereNeverSetStayUnsetAfterTheRoundTrip() throws Exception {
		Package pkg = new Package(UUID.generate(), UUID.generate());
		pkg.setLabel("PKG-2"); //$NON-NLS-1$
		Container container = new Container();
		container.setName("LIB"); //$NON-NLS-1$
		container.addResource(new Resource());
		pkg.addContainer(container);

		IPackage read = (IPackage) new PackageJFSParser().toJFSResource(pkg.getStoragePresentation());

		assertNull(read.getSummaryWorkItemUUID());
		Container readContainer = read.getContainers().get(0);
		assertNull(readContainer.getType());
		assertNull(readContainer.getChangeType());
		Resource readResource = readContainer.getResourcesIterator().next();
		assertNull(readResource.getName());
		assertNull(readResource.getDeployType());
	}

	@Test
	public void textWithoutADescriptionGivesNoPackage() throws Exception {
		assertNull(new PackageJFSParser().toJFSResource("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"/>")); //$NON-NLS-1$
		assertNull(new PackageJFSParser().toJFSResource("")); //$NON-NLS-1$
	}
}

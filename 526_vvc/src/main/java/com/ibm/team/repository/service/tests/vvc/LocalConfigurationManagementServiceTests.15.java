package com.ibm.team.repository.service.tests.vvc;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Covers archive and restore ordering across streams, baselines and derived streams, dependency
 * inheritance and override, and how dependencies change the version query scope.
 */
@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {

	
	/**
	 * Builds three trees to show that a configuration can be archived only after every descendant
	 * is.
	 */
	public void testArchiveWorkspaceAndSnapshot() throws TeamRepositoryException {
	
		String workspace1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace1a"); 
		String workspace2Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace2"); 
		String snapshot1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_snapshot1"); 
		String snapshot2Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_snapshot2"); 
		String conceptId = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_concpet");
		String version1 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version1");
		String version2 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version2");
		String version3 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version3");
		
		// Create a stream
		// add version1
		// archive stream (can do)
		// add snapshot1Id (cant do)
		
		
		String rootComponentName = getUniqueName(getName() + "_component");
		// Each test creates its own uniquely named component so its streams and baselines do not
		// meet those of other tests.
		String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
		
		String NW1 = configService.createRootStream(rootComponent, workspace1Id, workspace1Id);
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, conceptId, version1);
		assertFalse(configService.isConfigurationArchived(NW1));
		configService.archiveConfiguration(NW1);
		assertTrue(configService.isConfigurationArchived(NW1));
		try {
			// An archived configuration accepts no new baselines. Archiving itself succeeded
			// because NW1 had no children yet.
			configService.createBaseline(NW1, snapshot1Id, snapshot1Id);
			fail("Should have failed to add child to archived configuration.");
		} catch (TeamRepositoryException e) {
			// exception is expected
		}
		
		// New stream with two baselines: it can only be archived once both baselines are archived
		workspace1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace1b");
		String NW2 = configService.createRootStream(rootComponent, workspace1Id, workspace1Id);
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, conceptId, version1);
		
		// Create snapshot off of NW2
		String NW2S1 = configService.createBaseline(NW2, snapshot1Id, snapshot1Id);
		// Versions added between baselines make NW2S1, NW2S2 and the stream's current state each
		// hold a different version of the concept.
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, conceptId, version2);

		String NW2S2 = configService.createBaseline(NW2, snapshot2Id, snapshot2Id);
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, conceptId, version3);
		
		// Try archiving NW2
		try {
			// NW2 still has two unarchived baselines, NW2S1 and NW2S2, so this must throw.
			configService.archiveConfiguration(NW2);
			fail("Should have failed trying to archive configuration with unarchived children");
		} catch (TeamRepositoryException e) {
			// exception is expected
		}
		
		// archive NW2S1 and see if we can archive NW2
		configService.archiveConfiguration(NW2S1);

		try {
			// Archiving one of NW2's two baselines is not enough. Every child must be archived
			// before the parent.
			configService.archiveConfiguration(NW2);
			fail("Should have failed trying to archive configuration with unarchived children");
		} catch (TeamRepositoryException e) {
			// exception is expected
		}
		// Archive the second snapshot as well
		configService.archiveConfiguration(NW2S2);
		
		// Should not fail at this point since both children of NW2 are archived
		try {
			configService.archiveConfiguration(NW2);
		} catch (TeamRepositoryException e) {
			// exception is not expected
			fail("Should not have failed when archiving configuration with no unarchived children");
		}
		assertTrue(configService.isConfigurationArchived(NW2));

		// Archiving through several levels: stream -> snapshot -> child stream
		workspace1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace1b");
		String NW11 = configService.createRootStream(rootComponent, workspace1Id, workspace1Id);
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW11, conceptId, version1);
	
		// Create snapshot off of NW11
		snapshot1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_snapshot1b"); 
		String NW11S1 = configService.createBaseline(NW11, snapshot1Id, snapshot1Id);
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW11, conceptId, version2);
		
		// Create workspace from NW11S1
		String NW22 = configService.createStreamFromBaseline(NW11S1, "Child Stream", "Child Stream");
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW22, conceptId, version3);

		// Try archiving NW11 (grandparent of NW22)
		try {
			// Archiving checks all descendants, not just direct children. NW11 is blocked by its
			// grandchild NW22 through NW11S1.
			configService.archiveConfiguration(NW11);
			fail("Should have failed trying to archive configuration with unarchived grandchildren");
		} catch (TeamRepositoryException e) {
			// exception is expected
		}
		
		// Try archiving NW11S1 (parent of NW22)
		try {
			configService.archiveConfiguration(NW11S1);
			fail("Should have failed trying to archive configuration with unarchived child");
		} catch (TeamRepositoryException e) {
			// exception is expected
		}
		
		// Archive the leaf NW22 first
		configService.archiveConfiguration(NW22);
		assertTrue(configService.isConfigurationArchived(NW22));
		
		// NW11S1 has no unarchived children now
		configService.archiveConfiguration(NW11S1);
		assertTrue(configService.isConfigurationArchived(NW11S1));
		
		// NW11 has no unarchived descendants now
		configService.archiveConfiguration(NW11);
		assertTrue(configService.isConfigurationArchived(NW11));
	}

	/**
	 * Archives a four-level chain and checks that restore only succeeds from the top down.
	 */
	public void testUnArchiveWorkspaceAndSnapshot() throws TeamRepositoryException {
		
		String workspace1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace1a"); 
		String workspace2Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace2"); 
		String snapshot1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_snapshot1"); 
		String snapshot2Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_snapshot2"); 

		String conceptId = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_concpet");
		String version1 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version1");
		String version2 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version2");
		String version3 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version3");

		String rootComponentName = getUniqueName(getName() + "_component");
		String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
		
		// Create a few of levels of nesting for configs to archive
		String NW11 = configService.createRootStream(rootComponent, workspace1Id, workspace1Id);
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW11, conceptId, version1);
		String NW11S1 = configService.createBaseline(NW11, snapshot1Id, snapshot1Id);
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW11, conceptId, version2);
		// NW22 hangs under NW11S1, giving the chain NW11, NW11S1, NW22, NW22S2 for the archive and
		// restore order checks.
		String NW22 = configService.createStreamFromBaseline(NW11S1, workspace2Id, workspace2Id);
		// add version1
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW22, conceptId, version1);
		String NW22S2 = configService.createBaseline(NW22, snapshot2Id, snapshot2Id);
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW11, conceptId, version3);
		
		// Archive bottom-up, leaf first, since a configuration with unarchived descendants cannot
		// be archived.
		configService.archiveConfiguration(NW22S2);
		configService.archiveConfiguration(NW22);
		configService.archiveConfiguration(NW11S1);
		configService.archiveConfiguration(NW11);
		
		// should not be able to un-archive anything
		try {
			// Restoring is refused while the parent is archived, so restore has to run top-down,
			// the reverse of the archive order.
			configService.restoreConfiguration(NW22S2);
			fail("Should have failed trying to unarchive snapshot2Id with archived parents");
		} catch (TeamRepositoryException e) {
			// exception is expected since snapshot2Id's parent is archived
		}
		
		try {
			configService.restoreConfiguration(NW22);
			fail("Should have failed trying to unarchive workspace2Id with archived parents");
		} catch (TeamRepositoryException e) {
			// exception is expected since workspace2Id's parent is archived
		}
		
		try {
			configService.restoreConfiguration(NW11S1);
			fail("Should have failed trying to unarchive snapshot1Id with archived parents");
		} catch (TeamRepositoryException e) {
			// exception is expected since snapshot1Id's parent is archived
		}

		// everything is still archived; workspace1Id can be un-archived now
		assertTrue(configService.isConfigurationArchived(NW11));
		assertTrue(configService.isConfigurationArchived(NW11S1));
		assertTrue(configService.isConfigurationArchived(NW22));
		assertTrue(configService.isConfigurationArchived(NW22S2));

		// NW11 has no parent, so it is the only one of the four that can be restored first.
		configService.restoreConfiguration(NW11);
		assertFalse(configService.isConfigurationArchived(NW11));

		// should be able to un-archive snapshot1Id now since workspace1Id is no longer archived
		configService.restoreConfiguration(NW11S1);
		assertFalse(configService.isConfigurationArchived(NW11S1));
		
		// should be able to un-archive workspace2Id now since snapshot1Id is no longer archived
		configService.restoreConfiguration(NW22);
		assertFalse(configService.isConfigurationArchived(NW22));

		// should now be able to un-archive snapshot2Id now since workspace2Id no longer archived
		configService.restoreConfiguration(NW22S2);
		assertFalse(configService.isConfigurationArchived(NW22S2));

	}
	

	/**
	 * Covers add and remove, inheritance by snapshots, derived streams and change sets, override
	 * on a derived stream, and rejection on an archived stream.
	 */
	public void testDependencies() throws Exception {
		// Dependencies are added to and removed from streams, inherited by snapshots, streams and
		// change sets created from them, and can be overridden on a derived stream
		
		String W1 = getUniqueName("testDependencies_workspace1"); 
		String W2 = getUniqueName("testDependencies_workspace2"); 
		String W1S1 = getUniqueName("testDependencies_snapshot1"); 
		String W1S2 = getUniqueName("testDependencies_snapshot2");
		String W1S3 = getUniqueName("testDependencies_snapshot13");
		String W2S1 = getUniqueName("testDependencies_snapshot3");
		String W2S2 = getUniqueName("testDependencies_snapshot4");
	    String archivedWorkspace = getUniqueName("testDependencies_archivedWorkspace");

		String rootComponentName = getUniqueName(getName() + "_component");
		String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);

		String NW1 = configService.createRootStream(rootComponent, W1, W1);
		configService.createBaseline(NW1, W1S1, W1S1);
		configService.createBaseline(NW1, W1S2, W1S2);
		
		
		String NW2 = configService.createRootStream(rootComponent, W2, W2);
		String NW2S1 = configService.createBaseline(NW2, W2S1, W2S1);
		String NW2S2 = configService.createBaseline(NW2, W2S2, W2S2);
		
		Collection<String> dependencies;
		// null and invalid dependencies are rejected
		try {
			// A null dependency is rejected with IllegalArgumentException, while an unknown
			// dependency id, below, gives TeamRepositoryException. Each catch only accepts its own
			// type.
			configService.addDependency(NW1, null);
			fail("Should have thrown an exception with null dependency");
		} catch (IllegalArgumentException e) {
			// exception is expected
		}
		try {
			configService.addDependency(NW1, "Vishy Bad Snapshot");
			fail("Should have thrown an exception with invalid dependency");
		} catch (TeamRepositoryException e) {
			// exception is expected
		}
		
		// add dependencies to configuration, can get, test removing and adding
		configService.addDependency(NW1, NW2S1);
		assertTrue(configService.getDependencies(NW1).contains(NW2S1));
		
		configService.addDependency(NW1, NW2S2);
		dependencies = configService.getDependencies(NW1);
		// The exact size checks rely on getDependencies returning each dependency once.
		assertTrue((dependencies != null) && (dependencies.size() == 2));
		assertTrue(dependencies.contains(NW2S1) && dependencies.contains(NW2S2));
		
		configService.removeDependency(NW1, NW2S2);
		
		dependencies = configService.getDependencies(NW1);
        assertTrue((dependencies != null) && (dependencies.size() == 1));
	    assertTrue(dependencies.contains(NW2S1));
	    
	    // Removing the last dependency leaves an empty collection, not null.
	    configService.removeDependency(NW1, NW2S1);  
	    dependencies = configService.getDependencies(NW1);
	    assertTrue((dependencies != null) && (dependencies.size() == 0));
		
		configService.addDependency(NW1, NW2S1);
		configService.addDependency(NW1, NW2S2);
		
		dependencies = configService.getDependencies(NW1);
		assertTrue((dependencies != null) && (dependencies.size() == 2));
		assertTrue(dependencies.contains(NW2S1) && dependencies.contains(NW2S2));
		
		//Create snapshot
		String NW1S3 = configService.createBaseline(NW1, W1S3, W1S3);

		dependencies = configService.getDependencies(NW1S3);
		assertTrue((dependencies != null) && (dependencies.size() == 2));
		assertTrue(dependencies.contains(NW2S1) && dependencies.contains(NW2S2));
	
		configService.removeDependency(NW1, NW2S1);
		configService.removeDependency(NW1, NW2S2);
		dependencies = configService.getDependencies(NW1);
		assertTrue((dependencies != null) && (dependencies.size() == 0));
		
         // NW1S3 still reports both dependencies after NW1 dropped them, so a snapshot keeps the
         // dependencies its stream had when it was taken.
         dependencies = configService.getDependencies(NW1S3);
		assertTrue((dependencies != null) && (dependencies.size() == 2));
		assertTrue(dependencies.contains(NW2S1) && dependencies.contains(NW2S2));
	
		//check if stream creation from snpshot picks up dependencies
		String W3 = getUniqueName("testDependencies_workspace3");
		// A stream created from a baseline starts with that baseline's dependencies.
		String NW3= configService.createStreamFromBaseline(NW1S3, W3, W3);
		
		dependencies = configService.getDependencies(NW3);
		assertTrue((dependencies != null) && (dependencies.size() == 2));
		assertTrue(dependencies.contains(NW2S1) && dependencies.contains(NW2S2));
	
	
		// add dependency to a new snapshot on NW2 to NW3 override NW3 dependencies gets and assert they are correct
		String W2S3 = getUniqueName("testDependencies_snapshot23");
		String NW2S3 = configService.createBaseline(NW2, W2S3, W2S3);
		
	
		// NW3 got NW2S1 and NW2S2 from NW1S3, yet after one explicit add its list has size 1, not
		// 3. An explicit dependency on a derived stream replaces the inherited set rather than
		// extending it.
		configService.addDependency(NW3, NW2S3 );
		dependencies = configService.getDependencies(NW3);
		assertTrue((dependencies != null) && (dependencies.size() == 1));
		assertTrue(dependencies.contains(NW2S3));
	
		//Test inheritance from work space
		
		String W3S1 = getUniqueName("testDependencies_snapshot31");
		// A snapshot of NW3 takes NW3's explicit dependency, not the set NW3 inherited.
		String NW3S1 = configService.createBaseline(NW3, W3S1, W3S1);
		
		dependencies = configService.getDependencies(NW3S1);
		assertTrue((dependencies != null) && (dependencies.size() == 1));
		assertTrue(dependencies.contains(NW2S3));
	
	
		// Removing NW3's only explicit dependency makes it fall back to the two inherited from
		// NW1S3, so the inherited set is hidden while overridden, not lost.
		configService.removeDependency(NW3, NW2S3);
		dependencies = configService.getDependencies(NW3);
		assertTrue((dependencies != null) && (dependencies.size() == 2));
		assertTrue(dependencies.contains(NW2S1) && dependencies.contains(NW2S2));
	
		String W3S2 = getUniqueName("testDependencies_snapshot32");
		String NW3S2 = configService.createBaseline(NW3, W3S2, W3S2);
		
		// This snapshot is taken after the override was removed, so it holds the two inherited
		// dependencies.
		dependencies = configService.getDependencies(NW3S2);
		assertTrue((dependencies != null) && (dependencies.size() == 2));
		assertTrue(dependencies.contains(NW2S1) && dependencies.contains(NW2S2));
	
		//Test workspace inheritance
		String W4 = getUniqueName("testDependencies_workspace4");
		String W5 = getUniqueName("testDependencies_workspace5");
		String W5S1= getUniqueName("testDependencies_snapshot51");
	
		configService.createRootStream(rootComponent, W4, W4);
		String NW5 = configService.createRootStream(rootComponent, W5, W5);
		configService.addDependency(NW5, NW3S2);
		// NW3S2 carries NW2S1 and NW2S2, taken from NW3 after its override was removed. NW5S1
		// therefore sees those two plus NW3S2.
		String NW5S1 =	configService.createBaseline(NW5, W5S1, W5S1);
		dependencies = configService.getDependencies(NW5S1);
		assertTrue((dependencies != null) && (dependencies.size() == 3));
		assertTrue(dependencies.contains(NW2S1) && dependencies.contains(NW2S2) && dependencies.contains(NW3S2));

		// getConfigurationDependencies with false returns only the direct dependency NW3S2, while
		// getDependencies above also follows NW3S2's own two dependencies. So the counts differ: 1
		// direct plus 2 reached through NW3S2 gives 3.
		dependencies = configService.getConfigurationDependencies(NW5S1, false);
		assertTrue((dependencies != null) && (dependencies.size() == 1));
		assertTrue(dependencies.contains(NW3S2));

		//Test  dependencies with change sets
		String W3C1 = getUniqueName("testDependencies_changeset31");
		String NW3C1 = configService.createChangeSet(NW3, W3C1, W3C1);
		
		dependencies = configService.getDependencies(NW3C1);
		assertTrue((dependencies != null) && (dependencies.size() == 2));
		assertTrue(dependencies.contains(NW2S1) && dependencies.contains(NW2S2));
		
		// The change set NW3C1 already exists, yet it picks up this later change to NW3 and
		// reports 1 dependency instead of 2. So a change set follows its stream's current
		// dependencies, unlike a snapshot.
		configService.addDependency(NW3, NW2S3);
		
		dependencies = configService.getDependencies(NW3C1);
		assertTrue((dependencies != null) && (dependencies.size() == 1));
		assertTrue(dependencies.contains(NW2S3));
		
		
		configService.removeDependency(NW3, NW2S3);
		
		// adding a dependency to an archived stream must fail
		String archiveStream = configService.createRootStream(rootComponent, archivedWorkspace, archivedWorkspace);
		// A new stream with no baselines has no children, so it can be archived straight away.
		configService.archiveConfiguration(archiveStream);
		try {
			configService.addDependency(archiveStream, NW2S1);
			fail("Should have failed trying to add a dependency to an archived configuration");
		} catch (TeamRepositoryException e) {
			// exception is expected since the configuration is archived
		}
	}


	/**
	 * NW1 starts empty and sees NW2's versions only through its dependency on NW2S1.
	 */
	public void testDependencySearches() throws Exception {
		// NW2 holds V1 of C1 and V2 of C2; NW1 sees them only through a dependency on NW2S1,
		// and its own V3 of C1 takes precedence over the dependency
		
		String W1 = getUniqueName("testDependencySearches_workspace1"); 
		String W1S1 = getUniqueName("testDependencySearches_snapshot1"); 
		String C1 = getUniqueName("testDependencySearches_concept1");
		String C2 = getUniqueName("testDependencySearches_concept2");
		String V1 = getUniqueName("testDependencySearches_version1");
		String V2 = getUniqueName("testDependencySearches_version2");
		String V3 = getUniqueName("testDependencySearches_version3");

		String testWorkspace = getUniqueName("testDependencySearches_testWorkspace");
		String rootComponentName = getUniqueName(getName() + "_component");
		String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);

		String NW1 = configService.createRootStream(rootComponent, testWorkspace, testWorkspace);
	
		String NW2 = configService.createRootStream(rootComponent, W1, W1);
		
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, C1, V1);
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, C2, V2);

		String  NW2S1 = configService.createBaseline(NW2, W1S1, W1S1);
		
		// The executor's scope covers only the configurations in this list, here just NW1.
		List<String> configurations = new ArrayList<String>(1);
		configurations.add(NW1);

		IQueryFilterExecutor executor = internalConfigService.getQueryFilterExecutor(configurations);
		// NW1 has no versions and no dependencies yet, so neither version is in scope.
		assertFalse(executor.checkQueryScopeFor(V1));
		assertFalse(executor.checkQueryScopeFor(V2));
		
		List<String> conceptURIs = new ArrayList<String>(2);
		conceptURIs.add(C1);
		conceptURIs.add(C2);

		Map<String, IVersionInfo> versionsInConfiguration = configService.getVersionsInConfiguration(NW1, conceptURIs);
		// A concept with no version reachable from the configuration gives a null entry, not an
		// exception.
		assertEquals(null, versionsInConfiguration.get(C1));
		assertEquals(null, versionsInConfiguration.get(C2));
		
		//Add NW2 snapshot version 1 as dependency in NW1
		configService.addDependency(NW1, NW2S1);
		// A new executor is fetched after every change, so each scope check reflects the
		// configuration as it stands at that point.
		executor = internalConfigService.getQueryFilterExecutor(configurations);	
		assertTrue(executor.checkQueryScopeFor(V1));
		assertTrue(executor.checkQueryScopeFor(V2));

		//Check that we get v1 for c1
		versionsInConfiguration = configService.getVersionsInConfiguration(NW1, conceptURIs);
		
		assertTrue(versionsInConfiguration.containsKey(C1));
		assertTrue(versionsInConfiguration.get(C1).getVersion().equals(V1));
		
		assertTrue(versionsInConfiguration.containsKey(C2));
		assertTrue(versionsInConfiguration.get(C2).getVersion().equals(V2));
		
		//Add version 3 for c1
		addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, C1, V3);
		addSingleVersionToConfiguration(NW1, C1, V3);
	
		executor = internalConfigService.getQueryFilterExecutor(configurations);	
		// NW1's own V3 of C1 shadows V1 from the dependency, so V1 leaves the query scope. V2
		// stays in scope because NW1 has no version of C2.
		assertFalse(executor.checkQueryScopeFor(V1));
		assertTrue(executor.checkQueryScopeFor(V2));
		
		// check that we get version 3 for concept c1
		versionsInConfiguration = configService.getVersionsInConfiguration(NW1, conceptURIs);
		assertTrue(versionsInConfiguration.containsKey(C1));
		assertTrue(versionsInConfiguration.get(C1).getVersion().equals(V3));
	
		assertTrue(versionsInConfiguration.containsKey(C2));
		assertTrue(versionsInConfiguration.get(C2).getVersion().equals(V2));
		
	
		//Remove the dependency
		configService.removeDependency(NW1, NW2S1);
		executor = internalConfigService.getQueryFilterExecutor(configurations);	
		assertFalse(executor.checkQueryScopeFor(V1));
		assertFalse(executor.checkQueryScopeFor(V2));
		// With the dependency gone only NW1's own V3 remains in scope. V2 drops out with the
		// dependency even though NW2 still holds it.
		assertTrue(executor.checkQueryScopeFor(V3));
		
		// check that we get the version
		versionsInConfiguration = configService.getVersionsInConfiguration(NW1, conceptURIs);
		assertTrue(versionsInConfiguration.containsKey(C1));
		assertEquals(V3, versionsInConfiguration.get(C1).getVersion());
		// C2 was only reachable through the removed dependency, so its entry is null again.
		assertEquals(null, versionsInConfiguration.get(C2));
		

	}
	
}

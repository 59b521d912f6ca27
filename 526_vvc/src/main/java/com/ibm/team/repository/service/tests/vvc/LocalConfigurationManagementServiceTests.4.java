/*
 * Exercises the configuration service through its public API and checks some results against
 * internal records. The areas covered are archive and restore rules across parent, child and
 * dependency links, the ordering and content of version history, concept-mapping existence, simple
 * version lookup, previous-version links (including more than 2048 concepts fetched in bounded
 * chunks), and explicit versus inherited version presence. Each test creates its own component and
 * root stream, so tests share only the services and helpers inherited from AbstractVVCServiceTest.
 * configService, internalConfigService and repositoryItemService are used throughout, and they
 * come from that base class.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.vvc.ChangeSetInfo;
import com.ibm.team.repository.service.vvc.IVersionHistoryEntry;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test methods are public void, have names starting with test, and report failures through the
 * inherited assert and fail calls.
 */
@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {
    
	
	/**
	 * Covers the ordering rules for archiving: a null or unknown URI is rejected, and an
	 * archive/restore round trip keeps the content. A child cannot be restored while its parent is
	 * archived, and a parent cannot be archived while a child is unarchived. A change set cannot
	 * be archived. A configuration cannot be archived while an unarchived configuration depends on
	 * it, and a dependent cannot be restored while its dependency is archived.
	 */
	public void testArchiveAndRestore() throws TeamRepositoryException {
		try {
			configService.archiveConfiguration(null);
			fail("Should fail to archive a null configuration");
		} catch (TeamRepositoryException e) {
			/* ok */
		}
		try {
			// A freshly generated UUID in the URI means no configuration can match it, so only the
			// not-found path is exercised.
			configService.archiveConfiguration("https://localhost:9443/jazz/configurations/" + UUID.generate().getUuidValue());
			fail("Should fail to archive a non-existing configuration");
		} catch (TeamRepositoryException e) {
			/* ok */
		}
		String component = createComponent("component");
		String rootStream = createRootStream(component, "root");
		assertFalse(configService.isConfigurationArchived(rootStream));
		configService.archiveConfiguration(rootStream);
		assertTrue(configService.isConfigurationArchived(rootStream));
		configService.restoreConfiguration(rootStream);
		assertFalse(configService.isConfigurationArchived(rootStream));
		
		// The helper returns the change set id; it is kept so the later check can show that a
		// change set cannot be archived.
		String change = updateConfiguration(rootStream, "change", "foo", "foov1");
		
		assertTrue(configService.getVersionInConfiguration(rootStream, "foo").equals("foov1"));
		
		configService.archiveConfiguration(rootStream);
		assertTrue(configService.isConfigurationArchived(rootStream));
		configService.restoreConfiguration(rootStream);
		assertFalse(configService.isConfigurationArchived(rootStream));
		
		// The mapping foo -> foov1 must survive the archive and restore round trip unchanged.
		assertTrue(configService.getVersionInConfiguration(rootStream, "foo").equals("foov1"));

		// The baseline is created from rootStream, which makes rootStream its parent for the
		// archive-ordering checks below.
		String childBaseline = createBaseline(rootStream, "child");
		
		assertTrue(configService.getVersionInConfiguration(rootStream, "foo").equals("foov1"));
		
		assertFalse(configService.isConfigurationArchived(childBaseline));
		configService.archiveConfiguration(childBaseline);
		assertTrue(configService.isConfigurationArchived(childBaseline));

		// Archiving succeeds here only because the child baseline was archived first.
		assertFalse(configService.isConfigurationArchived(rootStream));
		configService.archiveConfiguration(rootStream);
		assertTrue(configService.isConfigurationArchived(rootStream));
		
		try {
			configService.restoreConfiguration(childBaseline);
			fail("Should fail to restore child when parent is archived");
		} catch (TeamRepositoryException e) {
			/* ok */
		}
		assertTrue(configService.isConfigurationArchived(childBaseline));
		assertTrue(configService.isConfigurationArchived(rootStream));
		
		// Restoring must go parent first; restoring the parent does not restore the child, as the
		// next assertion shows.
		configService.restoreConfiguration(rootStream);
		assertFalse(configService.isConfigurationArchived(rootStream));

		assertTrue(configService.isConfigurationArchived(childBaseline));
		configService.restoreConfiguration(childBaseline);
		assertFalse(configService.isConfigurationArchived(childBaseline));
		
		// Both configurations are unarchived again, so archiving the parent hits the
		// child-still-active rule.
		try {
			configService.archiveConfiguration(rootStream);
			fail("Should fail to archive parent when child is unarchived");
		} catch (TeamRepositoryException e) {
			/* ok */
		}
		assertFalse(configService.isConfigurationArchived(rootStream));
		
		// Catches Exception rather than only TeamRepositoryException, so the test passes whatever
		// exception type the service uses for this rejection.
		try {
			configService.archiveConfiguration(change);
			fail("Should fail to archive changeset");
		} catch (Exception e) {
			/* ok */
		}
		
		String stream2 = createRootStream(component, "stream2");
		// stream2 now depends on childBaseline; the dependency list must still hold that single
		// entry after stream2 is archived and restored.
		configService.addDependency(stream2, childBaseline);
		Collection<String> dependencies = configService.getDependencies(stream2);
		assertEquals(1, dependencies.size());
		assertEquals(childBaseline, dependencies.iterator().next());
		
		assertFalse(configService.isConfigurationArchived(stream2));
		configService.archiveConfiguration(stream2);
		assertTrue(configService.isConfigurationArchived(stream2));
		configService.restoreConfiguration(stream2);
		assertFalse(configService.isConfigurationArchived(stream2));
		dependencies = configService.getDependencies(stream2);
		assertEquals(1, dependencies.size());
		assertEquals(childBaseline, dependencies.iterator().next());
		
		// The dependency from stream2 blocks this archive even though childBaseline's own parent
		// is unarchived.
		try {
			configService.archiveConfiguration(childBaseline);
			fail("Should fail to archive a configuration that has unarchived configurations that depend on it");
		} catch (TeamRepositoryException e) {
			/* ok */
		}
		assertFalse(configService.isConfigurationArchived(childBaseline));
		assertFalse(configService.isConfigurationArchived(stream2));
		// The working order is to archive the dependent (stream2) first and then its dependency
		// (childBaseline).
		configService.archiveConfiguration(stream2);
		assertTrue(configService.isConfigurationArchived(stream2));
		assertFalse(configService.isConfigurationArchived(childBaseline));
		configService.archiveConfiguration(childBaseline);
		assertTrue(configService.isConfigurationArchived(childBaseline));
		
		// The test ends with both configurations archived, because the restore of stream2 is
		// rejected.
		try {
			configService.restoreConfiguration(stream2);
			fail("Should fail to restore a configuration that depends on an archived configuration");
		} catch (TeamRepositoryException e) {
			/* ok */
		}
		
	}
		
	/**
	 * History for a concept is returned newest first. Each entry carries the version string, the
	 * creator's user id, the internal version's creation time, the change set id, and change set
	 * info whose state is committed.
	 */
	public void testVersionHistory() throws TeamRepositoryException {
		String component = createComponent("component");
		String root = createRootStream(component, "root");
		List<IVersionHistoryEntry> history = configService.getVersionHistoryInConfiguration(root, "foo");
		// A concept that was never set yields an empty list, not null.
		assertTrue(history.isEmpty());
		
		// create the version that sets foo=foo1
		String change1 = updateConfiguration(root, "change1", "foo", "foo1");
		// The internal version record is read only to get its creationTime, which the history
		// entry must match exactly.
		Map<String, VersionInfoInternal> versions = internalConfigService.getVersions(root, Collections.singletonList("foo"));
		VersionInfoInternal foo1 = versions.get("foo");
		ChangeSet changeSet1 = internalConfigService.getInternalChangeSet(change1);
		
		// The expected creator is the contributor the test session is authenticated as, fetched as
		// a full item to read its user id.
		IContributor versionContributor = (IContributor) fetchItem(getAuthenticatedContributorHandle());		
		
		history = configService.getVersionHistoryInConfiguration(root, "foo");
		assertEquals(1, history.size());
		IVersionHistoryEntry entry = history.get(0);
		assertEquals("foo1", entry.getVersion());
		assertEquals(versionContributor.getUserId(), entry.getCreator());
		assertEquals(foo1.creationTime, entry.getCreationTime());
		assertEquals(change1, entry.getChangeSetId());
		assertEquals(changeSet1.getCreator().getItemId(), entry.getChangeSetInfo().getCreator().getItemId());
		assertEquals(changeSet1.getName(), entry.getChangeSetInfo().getChangeSetName());
		assertEquals(ChangeSetInfo.State.committed, entry.getChangeSetInfo().getState());
		
		// create the version that sets foo=foo2
		String change2 = updateConfiguration(root, "change2", "foo", "foo2");
		versions = internalConfigService.getVersions(root, Collections.singletonList("foo"));
		VersionInfoInternal foo2 = versions.get("foo");
		ChangeSet changeSet2 = internalConfigService.getInternalChangeSet(change2);
		
		history = configService.getVersionHistoryInConfiguration(root, "foo");
		// After the second change there are two entries: index 0 holds foo2 (the newest) and index
		// 1 holds foo1.
		assertEquals(2, history.size());
		entry = history.get(0);
		assertEquals("foo2", entry.getVersion());
		assertEquals(versionContributor.getUserId(), entry.getCreator());
		assertEquals(foo2.creationTime, entry.getCreationTime());
		assertEquals(change2, entry.getChangeSetId());
		assertEquals(changeSet2.getCreator().getItemId(), entry.getChangeSetInfo().getCreator().getItemId());
		assertEquals(changeSet2.getName(), entry.getChangeSetInfo().getChangeSetName());
		assertEquals(ChangeSetInfo.State.committed, entry.getChangeSetInfo().getState());
		
		entry = history.get(1);
		assertEquals("foo1", entry.getVersion());
		assertEquals(versionContributor.getUserId(), entry.getCreator());
		assertEquals(foo1.creationTime, entry.getCreationTime());
		assertEquals(change1, entry.getChangeSetId());
		assertEquals(changeSet1.getCreator().getItemId(), entry.getChangeSetInfo().getCreator().getItemId());
		assertEquals(changeSet1.getName(), entry.getChangeSetInfo().getChangeSetName());
		assertEquals(ChangeSetInfo.State.committed, entry.getChangeSetInfo().getState());
		
	}
	
	/**
	 * Checks that doesMappingForConceptExist becomes true once a concept is mapped and stays true
	 * after the concept is removed from the stream.
	 */
	public void testConfigurationsForConcept() throws TeamRepositoryException {		
		
		String rootComponentName = getUniqueName(getName() + "_component");
		String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
		
		String rootStreamName = getUniqueName(getName() + "_rootStream");
		String baselineName = getUniqueName(getName() + "_baseline");
		String stream2Name = getUniqueName(getName() + "_stream2");
		
		String rootStream = configService.createRootStream(rootComponent, rootStreamName, rootStreamName);
		
		String concept1 = getUniqueName(getName() + "_concept1");
		// This uses the same suffix as concept1; the later assertFalse on concept2 relies on
		// getUniqueName returning a different name on each call.
		String concept2 = getUniqueName(getName() + "_concept1");
		
		assertFalse(configService.doesConfigurationExist(concept1));
		
		// Add a concept-version to the root stream
		String version1 = getUniqueName(getName() + "_version1");
		Map<String,IVersionInfo> addedVersions = new HashMap<String,IVersionInfo>();							
		addedVersions.put(concept1, new VersionInfo(version1, version1));
		// null is passed for the removed collection; only additions are applied in this update.
		configService.updateConfiguration(rootStream, "", addedVersions, null, null);
		assertTrue(configService.doesMappingForConceptExist(concept1));
		
		// Remove the concept-version from the stream
		Collection<String> removed = new ArrayList<String>();
		removed.add(concept1);
		// The map is cleared so it can be reused for the concept2 addition; this update passes
		// null for additions anyway.
		addedVersions.clear();
		configService.updateConfiguration(rootStream, "", null, removed, null);
		// After removal the assertion still expects true, so the check reports that a mapping was
		// ever recorded, not that one is current.
		assertTrue(configService.doesMappingForConceptExist(concept1));
		
		// Create a new stream
		String baseline1 = configService.createBaseline(rootStream, baselineName, baselineName);
		// stream2 is derived from a baseline of rootStream, so concept2 is first mapped in a
		// different stream.
		String stream2 = configService.createStreamFromBaseline(baseline1, stream2Name, stream2Name);
		
		assertFalse(configService.doesMappingForConceptExist(concept2));
		
		// Add a different concept-version in the second stream
		addedVersions.put(concept2, new VersionInfo(version1, version1));
		configService.updateConfiguration(stream2, "", addedVersions, null, null);
		assertTrue(configService.doesMappingForConceptExist(concept2));
		
	}
	
	/**
	 * Setting the same concept twice in one stream replaces the version: the lookup returns
	 * version1 and then version2.
	 */
	public void testSimpleGetVersion() throws TeamRepositoryException {
		
		String rootComponentName = getUniqueName(getName() + "_component");
		String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
		
		String rootStreamName = getUniqueName(getName() + "_rootStream");
				
		String rootStream = configService.createRootStream(rootComponent, rootStreamName, "");
			    
	    String concept1 = getUniqueName(getName() + "concept1");
	    
	    String version1 = getUniqueName(getName() + "version1");
	    String version2 = getUniqueName(getName() + "version2");
	    
	    Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
	    // An empty removed collection is passed here, unlike the null used elsewhere; both forms
	    // are accepted.
	    Collection<String> removedConcepts = new LinkedList<String>();
	    
	    addedVersions.put(concept1, new VersionInfo(version1, version1));
	    
	    configService.updateConfiguration(rootStream, "", addedVersions, removedConcepts, null);
	    
        String version = configService.getVersionInConfiguration(rootStream, concept1);
        assertTrue(version != null && version.equals(version1));
		
        // Clearing the map leaves only concept1 -> version2 in the second update.
        addedVersions.clear();
	    addedVersions.put(concept1, new VersionInfo(version2, version2));
	    configService.updateConfiguration(rootStream, "", addedVersions, removedConcepts, null);
	    
        version = configService.getVersionInConfiguration(rootStream, concept1);
        assertTrue(version != null && version.equals(version2));
		
	}
	
	/**
	 * Changing a concept's version adds a new Version item rather than editing the old one. The
	 * mapping count goes from 1 to 2, and the new item's previous-version link points to the
	 * replaced item.
	 */
	public void testPreviousVersion() throws TeamRepositoryException {
		// create a configuration, and add a version
		String rootComponentName = getUniqueName(getName() + "_component");
		String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
		
		String rootStreamName = getUniqueName(getName() + "_rootStream");
				
		String rootStream = configService.createRootStream(rootComponent, rootStreamName, "");
		// The internal Configuration is fetched only for its item id, which
		// getMappingsForConfiguration takes.
		Configuration rootStreamConfig = internalConfigService.getConfiguration(rootStream);
		
		Map<String, IVersionInfo> added = new HashMap<String, IVersionInfo>();
		added.put("concept1", new VersionInfo("version1", "version1"));
		
		configService.updateConfiguration(rootStream, "", added, null, null);
		
		Set<IItemHandle> mappingsForConfiguration = internalConfigService.getMappingsForConfiguration(rootStreamConfig.getItemId());
		assertEquals(1, mappingsForConfiguration.size());
		
		IItemHandle vHandle = mappingsForConfiguration.iterator().next();
		Version v = (Version)fetchItem(vHandle);
		assertNull(v.getPreviousVersion());
		
		// change the version in the configuration
		added.put("concept1", new VersionInfo("version2", "version2"));
		configService.updateConfiguration(rootStream, "", added, null, null);
		mappingsForConfiguration = internalConfigService.getMappingsForConfiguration(rootStreamConfig.getItemId());
		assertEquals(2, mappingsForConfiguration.size());
		
		// fetch the version2, add, and it should have a previous version pointing to version1
		Version v1 = null;
		Version v2 = null;
		// The returned set has no defined order, so the two items are told apart by their version
		// string.
		for (IItemHandle h : mappingsForConfiguration) {
			v = (Version)fetchItem(h);
			if (v.getVersion().equals("version2"))
				v2 = v;
			else 
				v1 = v;
		}
		// The linked previous version must be the very item that held version1: same concept,
		// version, storage, change set and item id.
		assertNotNull(v2.getPreviousVersion());
		Version prev = (Version)fetchItem(v2.getPreviousVersion());
		assertEquals(prev.getConcept(), v1.getConcept());
		assertEquals(prev.getVersion(), v1.getVersion());
		assertEquals(prev.getStorage(), v1.getStorage());
		assertEquals(prev.getChangeSet(), v1.getChangeSet());
		assertEquals(prev.getItemId(), v1.getItemId());
	}
	
	/**
	 * Repeats the previous-version check with 2058 concepts. This pushes the mapping count past
	 * 2048, so items are fetched with fetchItems in slices of at most 2048 handles.
	 */
	public void testPreviousVersionLarge() throws TeamRepositoryException {
		// create a configuration, and add a version
		String rootComponentName = getUniqueName(getName() + "_component");
		String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
		
		String rootStreamName = getUniqueName(getName() + "_rootStream");
				
		String rootStream = configService.createRootStream(rootComponent, rootStreamName, "");
		// The item id from this internal record keys both mapping lookups below.
		Configuration rootStreamConfig = internalConfigService.getConfiguration(rootStream);
		
		Map<String, IVersionInfo> added = new HashMap<String, IVersionInfo>();
		
		int numConcepts = 2058; // 2048 + some more
		for (int i=0; i<numConcepts; i++) {
			added.put("c"+i, new VersionInfo("v_"+i, "s"+i));			
		}		
		configService.updateConfiguration(rootStream, "", added, null, null);
		
		Set<IItemHandle> mappingsForConfiguration = internalConfigService.getMappingsForConfiguration(rootStreamConfig.getItemId());
		assertEquals(numConcepts, mappingsForConfiguration.size());
		
		// Grab the versions, we might need them later
		List<IItem> allMappings = new ArrayList<IItem>();
		// The handles are turned into an array so they can be cut into fixed ranges with
		// Arrays.copyOfRange.
		IItemHandle[] allMappingHandles = mappingsForConfiguration.toArray(new IItemHandle[mappingsForConfiguration.size()]);
		// The ranges are 0..2047 and then 2048..2057. The upper bound 2058 equals numConcepts, so
		// every handle is fetched exactly once.
		IItem[] versions1 = repositoryItemService.fetchItems(Arrays.copyOfRange(allMappingHandles, 0, 2048), null);
		IItem[] versions2 = repositoryItemService.fetchItems(Arrays.copyOfRange(allMappingHandles, 2048, 2058), null);
		allMappings.addAll(Arrays.asList(versions1));
		allMappings.addAll(Arrays.asList(versions2));
		
		// Each concept appears once in the first round, so the map ends up with 2058 entries from
		// concept to its first-round Version.
		Map<String,Version> previousVersions = new HashMap<String, Version>();		
		for (IItem i : allMappings) {
			Version v = (Version)i;
			previousVersions.put(v.getConcept(), v);
			assertNull(v.getPreviousVersion());
		}
		
		// now change all the versions
		for (int i=0; i<numConcepts; i++) {
			// put replaces every existing key, so the next update changes all 2058 concepts and
			// adds one new concept, conceptX.
			added.put("c"+i, new VersionInfo("v2_"+i, "s2"+i)); // change version and storage location
		}
		added.put("conceptX", new VersionInfo("versionX", "versionX"));
		configService.updateConfiguration(rootStream, "", added, null, null);
		mappingsForConfiguration = internalConfigService.getMappingsForConfiguration(rootStreamConfig.getItemId());
		
		// Old versions stay mapped, giving 2058 first-round + 2058 second-round + 1 conceptX =
		// 4117 handles.
		assertEquals(numConcepts * 2 + 1, mappingsForConfiguration.size());
		
		allMappingHandles = mappingsForConfiguration.toArray(new IItemHandle[mappingsForConfiguration.size()]);
		
		// Ensure all of the previous versions point to the correct version
		// (note that the ordering of allMappingHandles does not necessarily match the order of previousVersions)
		allMappings.clear();
		// The three slices are 0..2047, 2048..4095 and 4096..4116; the exclusive bound 4117
		// matches the asserted size.
		IItem[] tmp = repositoryItemService.fetchItems(Arrays.copyOfRange(allMappingHandles, 0, 2048), null); 
		allMappings.addAll(Arrays.asList(tmp));
		tmp = repositoryItemService.fetchItems(Arrays.copyOfRange(allMappingHandles, 2048, 4096), null); 
		allMappings.addAll(Arrays.asList(tmp));
		tmp = repositoryItemService.fetchItems(Arrays.copyOfRange(allMappingHandles, 4096, 4117), null);
		allMappings.addAll(Arrays.asList(tmp));
		
		// Every fetched item is classified by its concept, using the first-round map from before
		// the update.
		for (IItem i : allMappings) {
			Version v = (Version)i;
			String concept = v.getConcept();
			Version prev = previousVersions.get(concept);
			if (prev == null) {
				// conceptX did not exist in the first round, so it must have no previous version.
				if ("conceptX".equals(concept)) {
					assertNull(v.getPreviousVersion());
					continue;
				}
				
				if (v.getVersion().startsWith("v2_")) {					
					continue;
				}
				
				fail("This version must have a previous verion: c="+v.getConcept()+", v="+v.getVersion());
			}
			else {				
				// The same item id as the recorded first-round item means this is that original
				// mapping itself, which carries no new link to check.
				if (v.getItemId().equals(prev.getItemId())) {
					// unchanged version, nothing to compare
					continue;
				}
				else {
					// Otherwise this is a second-round item, and its previous-version link must
					// name the first-round item for the same concept.
					assertNotNull(v.getPreviousVersion());					
					assertEquals(v.getPreviousVersion().getItemId(), prev.getItemId());
				}
			}
		}
		
	}	
	
	/**
	 * Contrasts three queries. isConceptInConfiguration checks that the concept is present at all.
	 * isVersionExplicitInConfiguration is true only when the version was set in that configuration
	 * itself or captured in a baseline. isVersionInConfiguration also counts a version inherited
	 * from the baseline a stream was created from.
	 */
	public void testIsVersionPresent() throws TeamRepositoryException {
		
		// create root stream from component
		String rootComponentName = getUniqueName(getName() + "_component");
		String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
		
		String rootStreamName = getUniqueName(getName() + "_rootStream");
				
		String rootStream = configService.createRootStream(rootComponent, rootStreamName, "");
		
		// On an empty stream, random concept and version ids give false from all three queries.
		assertFalse(configService.isConceptInConfiguration(rootStream, UUID.generate().getUuidValue()));
		assertFalse(configService.isVersionExplicitInConfiguration(rootStream, UUID.generate().getUuidValue(), UUID.generate().getUuidValue()));
		assertFalse(configService.isVersionInConfiguration(rootStream, UUID.generate().getUuidValue(), UUID.generate().getUuidValue()));
		
		String concept1 = getUniqueName(getName() + "concept1");	    
	    String version1 = getUniqueName(getName() + "version1");
	    
	    Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
	    Collection<String> removedConcepts = new LinkedList<String>();
	    
	    // Add concept1->version1
	    addedVersions.put(concept1, new VersionInfo(version1, version1));	    
	    configService.updateConfiguration(rootStream, "", addedVersions, removedConcepts, null);
	    
	    assertTrue(configService.isConceptInConfiguration(rootStream, concept1));
	    assertTrue(configService.isVersionExplicitInConfiguration(rootStream, concept1, version1));	    
	    assertTrue(configService.isVersionInConfiguration(rootStream, concept1, version1));	    
	    
	    // Remove concept1->version1
	    addedVersions.clear();
	    removedConcepts.add(concept1);
	    // Removing the concept makes all three queries false again.
	    configService.updateConfiguration(rootStream, "", addedVersions, removedConcepts, null);
	    
		assertFalse(configService.isConceptInConfiguration(rootStream, concept1));
		assertFalse(configService.isVersionExplicitInConfiguration(rootStream, concept1, version1));
		assertFalse(configService.isVersionInConfiguration(rootStream, concept1, version1));
		
		// Add concept1->version1, again
		addedVersions.clear();
		removedConcepts.clear();
		addedVersions.put(concept1, new VersionInfo(version1, version1));	    
	    // The concept is added back so the baseline created next captures concept1 -> version1.
	    configService.updateConfiguration(rootStream, "", addedVersions, removedConcepts, null);
	    
	    // Create baseline
	    String baselineName = getUniqueName(getName() + "_baseline");
	    String baseline = configService.createBaseline(rootStream, baselineName, baselineName);
	    
	    assertTrue(configService.isConceptInConfiguration(baseline, concept1));
	    // In the baseline the version counts as explicit, not just inherited from rootStream.
	    assertTrue(configService.isVersionExplicitInConfiguration(baseline, concept1, version1));
	    assertTrue(configService.isVersionInConfiguration(baseline, concept1, version1));
	    
	    // Create stream from baseline
	    String grandChildStreamName = getUniqueName(getName() + "_grandchildStream");	    
	    String grandChildStream = configService.createStreamFromBaseline(baseline, grandChildStreamName, grandChildStreamName);
	    
	    assertTrue(configService.isConceptInConfiguration(grandChildStream, concept1));	    
	    assertFalse(configService.isVersionExplicitInConfiguration(grandChildStream, concept1, version1));	  // version1 is the same as in the parent, but not explicitly set yet
	    assertTrue(configService.isVersionInConfiguration(grandChildStream, concept1, version1));
	    
	    // Add concept1->version2 to grandChild stream
	    addedVersions.clear();
	    String version2 = getUniqueName(getName() + "version2");
	    addedVersions.put(concept1, new VersionInfo(version2, version2));	    
	    // Overriding the concept in the grandchild stream replaces the inherited value.
	    configService.updateConfiguration(grandChildStream, "", addedVersions, removedConcepts, null);
	    
	    assertTrue(configService.isConceptInConfiguration(grandChildStream, concept1));
	    assertFalse(configService.isVersionExplicitInConfiguration(grandChildStream, concept1, version1));
	    // After the override, the inherited version1 is no longer in the stream, and only version2
	    // is reported.
	    assertFalse(configService.isVersionInConfiguration(grandChildStream, concept1, version1));
	    assertTrue(configService.isVersionInConfiguration(grandChildStream, concept1, version2));  
	    
	}
}

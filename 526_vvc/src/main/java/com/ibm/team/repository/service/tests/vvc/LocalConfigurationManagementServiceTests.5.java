/*
 * Tests a configuration service that maps concepts to versions in streams and baselines, and
 * tracks the change sets behind each update and how they depend on one another. Each test creates
 * its own component and root stream under unique names, so the tests share only the configService
 * and internalConfigService fields, which come from AbstractVVCServiceTest. The dependency tests
 * first turn setTasksinJunitMode on and write change sets through internalConfigService. They then
 * call waitForChangeSetDependenciesToBeCalculated before they read any dependencies, and turn the
 * mode off at the end. Results are checked with plain JUnit-style assertions and with the validate
 * and assertDependencies helpers.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.IVersionInfo2;
import com.ibm.team.repository.service.vvc.VersionInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The test methods are public, take no arguments and begin with test, and getName() supplies the
 * running test's name to build unique component, stream and concept names.
 */
@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest
{
   /**
    * Follows one concept through a stream's life: add, remove, re-add, baseline, child stream,
    * override. At each step it checks the single-version lookup, the map lookup and the set of
    * explicit concepts.
    */
   public void testGetVersions() throws TeamRepositoryException
   {
      // Prefixing with getName() and passing it through getUniqueName keeps names apart across
      // tests and repeated runs against the same repository.
      String rootComponentName = getUniqueName(getName() + "_component"); // for root component and stream creation
      String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
      String rootStreamName = getUniqueName(getName() + "_rootStream");
      String rootStream = configService.createRootStream(rootComponent, rootStreamName, "");
      
      String concept1 = getUniqueName(getName() + "concept1");
      String version1 = getUniqueName(getName() + "version1");
      
      // These two collections are reused by every update below and cleared between steps, so each
      // update carries only the change meant for that step.
      Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
      Collection<String> removedConcepts = new LinkedList<String>(); 
      
      addedVersions.put(concept1, new VersionInfo(version1, version1));
      configService.updateConfiguration(rootStream, "", addedVersions, removedConcepts, null);

      String returnedVersion;
      
      Collection<String> concepts = new LinkedList<String>();
      concepts.add(concept1);
      // The concept is looked up in two ways, by a single lookup and through the map of versions
      // for a list of concepts, and both must agree on version1.
      returnedVersion = configService.getVersionInConfiguration(rootStream, concept1); 
      assertEquals(returnedVersion, version1);
      Map<String, IVersionInfo> returnedVersions = configService.getVersionsInConfiguration(rootStream, concepts);
      assertTrue(returnedVersions.containsKey(concept1));
      assertEquals(returnedVersions.get(concept1).getVersion(), version1);
      // concepts now points at the collection the service returned, so the later clear and add
      // calls act on that collection rather than the list built above.
      concepts = configService.getExplicitConceptsInConfiguration(rootStream);
      assertTrue(concepts.contains(concept1));
      
      addedVersions.clear();
      // An update with no added versions and concept1 in removedConcepts removes the mapping from
      // the stream.
      removedConcepts.add(concept1);
      concepts.clear();
      concepts.add(concept1);
      configService.updateConfiguration(rootStream, "", addedVersions, removedConcepts, null);
      
      // After removal the single lookup gives null, yet the map still holds a concept1 key whose
      // value is null. concept1 also stays in the explicit concepts, so the removal is kept as an
      // explicit entry with no version.
      returnedVersion = configService.getVersionInConfiguration(rootStream, concept1); 
      assertNull(returnedVersion);
      returnedVersions = configService.getVersionsInConfiguration(rootStream, concepts);
      assertTrue(returnedVersions.containsKey(concept1));
      assertNull(returnedVersions.get(concept1));
      concepts = configService.getExplicitConceptsInConfiguration(rootStream);
      assertTrue(concepts.contains(concept1));
      
      addedVersions.clear();
      removedConcepts.clear();
      concepts.clear();
      
      // concept1 is re-added with version1 so that the baseline taken next records a real version
      // for it.
      addedVersions.put(concept1, new VersionInfo(version1, version1));
      configService.updateConfiguration(rootStream, "", addedVersions, removedConcepts, null);
      
      String baselineName = getUniqueName(getName() + "_baseline");
      String baseline = configService.createBaseline(rootStream, baselineName, baselineName);

      concepts.add(concept1);
      returnedVersion = configService.getVersionInConfiguration(baseline, concept1); 
      assertEquals(returnedVersion, version1);
      returnedVersions = configService.getVersionsInConfiguration(baseline, concepts);
      assertTrue(returnedVersions.containsKey(concept1));
      assertEquals(returnedVersions.get(concept1).getVersion(), version1);

      String grandChildStreamName = getUniqueName(getName() + "_grandchildStream");
      // The new stream starts from the baseline, so it inherits concept1 → version1 without any
      // update of its own.
      String grandChildStream = configService.createStreamFromBaseline(baseline, grandChildStreamName, grandChildStreamName);

      concepts.clear();
      concepts.add(concept1);
      returnedVersion = configService.getVersionInConfiguration(grandChildStream, concept1); 
      assertEquals(returnedVersion, version1);
      returnedVersions = configService.getVersionsInConfiguration(grandChildStream, concepts);
      assertTrue(returnedVersions.containsKey(concept1));
      assertEquals(returnedVersions.get(concept1).getVersion(), version1);
      concepts = configService.getExplicitConceptsInConfiguration(grandChildStream);
      // The inherited mapping is not explicit: concept1 resolves to version1 but is absent from
      // the child's explicit concepts until the child sets it.
      assertFalse(concepts.contains(concept1));
      
      addedVersions.clear();
      String version2 = getUniqueName(getName() + "version2");
      addedVersions.put(concept1, new VersionInfo(version2, version2));
      // removedConcepts is empty at this point, cleared earlier, so this update only overrides
      // concept1 with version2 in the child stream.
      configService.updateConfiguration(grandChildStream, "", addedVersions, removedConcepts, null);
      
      returnedVersion = configService.getVersionInConfiguration(grandChildStream, concept1); 
      assertEquals(returnedVersion, version2);
      concepts.clear();
      concepts.add(concept1);
      returnedVersions = configService.getVersionsInConfiguration(grandChildStream, concepts);
      assertTrue(returnedVersions.containsKey(concept1));
      assertEquals(returnedVersions.get(concept1).getVersion(), version2);
      // Once overridden in the child, concept1 counts as explicit there and resolves to version2
      // instead of the baseline's version1.
      concepts = configService.getExplicitConceptsInConfiguration(grandChildStream);
      assertTrue(concepts.contains(concept1));
   }
   
   /**
    * Checks that getNewMappingsSince returns only the mappings written after a given time in
    * milliseconds, each with its version and change set.
    */
   public void testGetNewMappingsSince() throws TeamRepositoryException, InterruptedException {
      // The time is captured before the stream exists, so any mapping written later in this test
      // falls after it.
      long beginningOfTime = System.currentTimeMillis();
      String rootComponentName = getUniqueName(getName() + "_component"); // for root component and stream creation
      String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
      String rootStreamName = getUniqueName(getName() + "_rootStream");
      String rootStream = configService.createRootStream(rootComponent, rootStreamName, "");
      
      String concept1 = getUniqueName(getName() + "concept1");
      String version1 = getUniqueName(getName() + "version1");
      
      Map<String, IVersionInfo2> newMappings;
      newMappings = configService.getNewMappingsSince(rootStream, beginningOfTime);
      // A new stream has no mappings yet, so the first query returns an empty map.
      assertTrue(newMappings.isEmpty());
      
      Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
      addedVersions.put(concept1, new VersionInfo(version1, version1));
      // removedConcepts is passed as null here, where testGetVersions passed an empty list; the
      // update must accept both.
      configService.updateConfiguration(rootStream, "", addedVersions, null, null);
     
      newMappings = configService.getNewMappingsSince(rootStream, beginningOfTime);
      // Exactly one mapping, concept1 → version1, is newer than beginningOfTime, and it carries
      // the change set that wrote it.
      assertEquals(1, newMappings.size());
      assertTrue(newMappings.containsKey(concept1));
      assertEquals(version1, newMappings.get(concept1).getVersion());
      assertNotNull(newMappings.get(concept1).getChangeSet());
   
      // Sleeping one second keeps now from falling in the same millisecond as the update, so the
      // query below can expect an empty result.
      Thread.sleep(1000);
      
      long now = System.currentTimeMillis();

      newMappings = configService.getNewMappingsSince(rootStream, now);
      assertEquals(0, newMappings.size());
   }

   // Test a scenario where earlier versions are written with no explicit dependencies but future versions may
   // create explicit dependencies. 
   //
   // On stream rootStream
   // Version 1: Change1 - (c1-v1); expected behavior of getChangeSetDependencies(changelist=[version1 list], all=true): initial dependencies list, get no explicit dependencies
   // Version 2: Change2 - (c1-v2, c2-v1), filter(ignoredContent = [], internalContent = [])
   //                                   ; expected behavior getChangeSetDependencies(changelist=[version1+version2 list], all=true): explicit dependencies(version2 : version1)
   //            followed by an update of internalConcept => internalV1 marked as internal content
   // Version 3: Change3 - (c1-v3, c3-v1); expected behavior getChangeSetDependencies(changelist=[version1+version2+version3 list], all=true): computed dependencies(version3 : version1)
   // Version 4: Change4 - (c2-v2, c3-v2) filter(ignoredContent = [c3id], internalContent = []); expected behavior getChangeSetDependencies(changelist=[version2+version4 list], all=true): explicit dependencies(version4 : version2)
   // Version 5: Change5 - (c1-v4, c3-v3) no filter;  expected behavior getChangeSetDependencies(changelist=[version3+version5 list], all=true): explicit dependencies(version5 : version3)
   //
   // However since there is no explicit dependency for version 5, a client asking for show the versions in the component now, needs to know about
   // version1 and version2
   public void testChangeSetDependencyAndVersionsImplicitChangeSets() throws TeamRepositoryException {
      // Turned on before the first internal update and turned off again on the last line of this
      // test.
      setTasksinJunitMode(true); 	
	  String rootComponentName = getUniqueName(getName() + "_component"); // for root component and stream creation
	  String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
	  String rootStreamName = getUniqueName(getName() + "_rootStream");
	  String rootStream = configService.createRootStream(rootComponent, rootStreamName, "");
	  
	  // Concepts and versions use fixed short names such as C1V1 and C1S1 so the expected mappings
	  // can be rebuilt and compared by value later in the test.
	  final String concept1 = "C1";
	  VersionInfoInternal concept1Info = new VersionInfoInternal("C1V1", "C1S1");
	  
	  Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>(1);
	  addedVersions.put(concept1, concept1Info);
	  
	  // internalUpdateConfiguration returns the new change set's id; its arguments are the stream,
	  // the added versions, the removed concepts (null), the concept filters (null) and a message.
	  String changeSet1 = internalConfigService.internalUpdateConfiguration(rootStream, addedVersions, null, null, "Adding C1V1");
	  
	  ArrayList<String> changeSetIds = new ArrayList<String>(1);
	  changeSetIds.add(changeSet1);
	  // Dependencies are calculated apart from the update, so this wait must come before any call
	  // to getAllChangeSetDependencies.
	  waitForChangeSetDependenciesToBeCalculated(changeSetIds);
	  // The result is keyed by change set id, with one entry per requested id. The boolean chooses
	  // computed dependencies when true and explicit ones when false.
	  Map<String, Collection<ChangeSet>> changeSetInfo = internalConfigService.getAllChangeSetDependencies(changeSetIds, true);
	  assertTrue(changeSetInfo != null && changeSetInfo.size() == 1);
	  assertTrue(changeSetInfo.containsKey(internalConfigService.getInternalChangeSet(changeSet1).getId()));
	  Collection<ChangeSet> collection = changeSetInfo.get(internalConfigService.getInternalChangeSet(changeSet1).getId());
	  assertTrue(collection.isEmpty());
	  // The last argument set to true asks for the versions with shadowed ones left out; the call
	  // further below sets it to false to include them. With a single change set both calls give
	  // {C1 → C1V1}.
	  Map<String, VersionInfoInternal> mappings = internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
	  // expected behavior of getChangeSetDependencies(changelist=[version1 list], all=true): initial dependencies list, get no explicit dependencies
	  assertTrue(mappings != null && mappings.size() == 1);
	  assertTrue(mappings.containsKey(concept1) && mappings.containsValue(concept1Info));
	  // the same but getting shadowed versions as well
	  mappings = internalConfigService.getVersionsInChangeSet(changeSetIds, false, false);
	  assertTrue(mappings != null && mappings.size() == 1);
	  assertTrue(mappings.containsKey(concept1) && mappings.containsValue(concept1Info));
	  ChangeSet internalChangeSet1 = internalConfigService.getInternalChangeSet(changeSet1);
	  // The first change set has a non-null but empty list of dependents.
	  assertTrue(internalChangeSet1 != null && internalChangeSet1.getDependents() != null && internalChangeSet1.getDependents().isEmpty());
	  
	  // These sets are changed between later updates, and each of those updates builds a fresh
	  // ConceptFilters from their contents at that moment.
	  Set<String> ignoredList = new HashSet<String>();
	  Set<String> internalList = new HashSet<String>(); 
	  
	  final String concept2 = "C2";
	  final String internalConcept = "internalConcept"; // used to simulate the filtering of internal content
	  VersionInfoInternal concept2Info = new VersionInfoInternal("C2V1", "C2S1");
	  VersionInfoInternal internalConceptInfo = new VersionInfoInternal("internalV1", "internalS1");
	  
	  concept1Info = new VersionInfoInternal("C1V2", "C1S2");
	  
	  addedVersions.clear();
	  addedVersions.put(concept1, concept1Info);
	  addedVersions.put(concept2, concept2Info);
	  
	  // expected behavior of getChangeSetDependencies(changelist=[version1+version2 list], all=true): explicit dependencies(version2 : version1)
	  String changeSet2 = internalConfigService.internalUpdateConfiguration(rootStream, addedVersions, null, new ConceptFilters(ignoredList, internalList), "Adding C1V2 and C2V1");
	  
	  // internalConcept is added to internalList before this update, which marks its version as
	  // internal content. The id of the resulting change set is not kept.
	  addedVersions.clear();
	  addedVersions.put(internalConcept, internalConceptInfo);
	  internalList.add(internalConcept);
	  internalConfigService.internalUpdateConfiguration(rootStream, addedVersions, null, new ConceptFilters(ignoredList, internalList), "Adding internal");
	  
	  changeSetIds.clear();
	  changeSetIds.add(changeSet2);
	  waitForChangeSetDependenciesToBeCalculated(changeSetIds);
	  // get dependencies of version 2 w.r.t. version1
	  changeSetInfo = internalConfigService.getAllChangeSetDependencies(changeSetIds, true);
	  assertTrue(changeSetInfo != null && !changeSetInfo.isEmpty() && changeSetInfo.size() == 1);
	  assertTrue(validate(changeSetInfo, changeSet2, changeSet1));
	  mappings = internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
	  // changeSet2 alone yields its two mappings, {C1 → C1V2, C2 → C2V1}.
	  assertTrue(mappings != null && mappings.size() == 2);
	  assertTrue(mappings.containsKey(concept1) && mappings.containsValue(concept1Info));
	  assertTrue(mappings.containsKey(concept2) && mappings.containsValue(concept2Info));
	  changeSetIds.add(changeSet1);
	  // Adding changeSet1 still yields two keys, because C1V2 from changeSet2 shadows C1V1 from
	  // changeSet1; concept1Info holds C1V2 at this point.
	  mappings = internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
	  assertTrue(mappings != null && mappings.size() == 2);
	  assertTrue(mappings.containsKey(concept1) && mappings.containsValue(concept1Info));
	  assertTrue(mappings.containsKey(concept2) && mappings.containsValue(concept2Info));
	  // The internal content is still resolved through the stream itself, so internalConcept maps
	  // to internalV1.
	  String internalReult = configService.getVersionInConfiguration(rootStream, internalConcept);
	  assertTrue(internalReult != null && internalReult.equals("internalV1"));
	  
	  // now check version3 parent
	  final String concept3 = "C3";
	  VersionInfoInternal concept3Info = new VersionInfoInternal("C3V1", "C3S1");
	  concept1Info = new VersionInfoInternal("C1V3", "C1S3");
	  
	  addedVersions.clear();
	  addedVersions.put(concept1, concept1Info);
	  addedVersions.put(concept3, concept3Info); 
	  
	  String changeSet3 = internalConfigService.internalUpdateConfiguration(rootStream, addedVersions, null, null, "Adding C1V3 and C3V1");
	  
	  changeSetIds.clear();
	  changeSetIds.add(changeSet3);
	  waitForChangeSetDependenciesToBeCalculated(changeSetIds);
	  // With false, changeSet3 explicitly depends only on changeSet2, the latest change set that
	  // wrote C1.
	  changeSetInfo = internalConfigService.getAllChangeSetDependencies(changeSetIds, false); // get explicit dependencies of version 3
	  assertTrue(changeSetInfo != null && !changeSetInfo.isEmpty() && changeSetInfo.size() == 1); 
	  assertTrue(validate(changeSetInfo, changeSet3, changeSet2));
	  mappings = internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
	  assertTrue(mappings != null && mappings.size() == 2);
	  assertTrue(mappings.containsKey(concept1) && mappings.containsValue(concept1Info));
	  assertTrue(mappings.containsKey(concept3) && mappings.containsValue(concept3Info));
	  // With true, the computed dependencies of changeSet3 reach back through changeSet2 to
	  // changeSet1.
	  changeSetInfo = internalConfigService.getAllChangeSetDependencies(changeSetIds, true); // get computed dependencies of version 3
	  assertTrue(changeSetInfo != null && !changeSetInfo.isEmpty() && changeSetInfo.size() == 1);
	  assertTrue(validate(changeSetInfo, changeSet3, changeSet1));
	  assertTrue(validate(changeSetInfo, changeSet3, changeSet2));
	  changeSetIds.add(changeSet1);
	  changeSetIds.add(changeSet2);
	  changeSetInfo = internalConfigService.getAllChangeSetDependencies(changeSetIds, true); // get computed dependencies for versions 1, 2, and 3
	  // Asking for three ids returns three entries. changeSet2 depends on 1, changeSet3 on 2 and
	  // 1, and changeSet1's collection is empty.
	  assertTrue(changeSetInfo != null && !changeSetInfo.isEmpty() && changeSetInfo.size() == 3);
	  assertTrue(validate(changeSetInfo, changeSet2, changeSet1));
	  assertTrue(validate(changeSetInfo, changeSet3, changeSet2)); 
	  assertTrue(validate(changeSetInfo, changeSet3, changeSet1)); 
	  collection = changeSetInfo.get(changeSet1);
	  assertTrue(collection.isEmpty());
	  // Together the three change sets give C1 → C1V3 (shadowing C1V1 and C1V2), C2 → C2V1 and C3
	  // → C3V1, so there are three keys.
	  mappings = internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
	  assertTrue(mappings != null && mappings.size() == 3);
	  assertTrue(mappings.containsKey(concept1) && mappings.containsValue(concept1Info));
	  assertTrue(mappings.containsKey(concept2) && mappings.containsValue(concept2Info));
	  assertTrue(mappings.containsKey(concept3) && mappings.containsValue(concept3Info));
	  
	  concept2Info = new VersionInfoInternal("C2V2", "C2S2");
	  concept3Info = new VersionInfoInternal("C3V2", "C3S2");
	  
	  addedVersions.clear();
	  addedVersions.put(concept2, concept2Info);
	  addedVersions.put(concept3, concept3Info); 
	  
	  // For changeSet4, nothing is marked internal and C3 is ignored, so C3V2 is written without
	  // being treated like the other content.
	  internalList.clear();
	  ignoredList.add(concept3);
	  // expected behavior of getChangeSetDependencies(changelist=[version2+version4 list], all=true): explicit dependencies computed up to version2  
	  String changeSet4 = internalConfigService.internalUpdateConfiguration(rootStream, addedVersions, null, new ConceptFilters(ignoredList, internalList), "Adding C2V2 and C3V2 (ignored)");
	  
	  changeSetIds.clear();
	  changeSetIds.add(changeSet4);
	  waitForChangeSetDependenciesToBeCalculated(changeSetIds);
	  // check explicit dependencies for version 4
	  changeSetInfo = internalConfigService.getAllChangeSetDependencies(changeSetIds, false);
	  assertTrue(changeSetInfo != null && !changeSetInfo.isEmpty() && changeSetInfo.size() == 1);
	  assertTrue(validate(changeSetInfo, changeSet4, changeSet3));
	  assertTrue(validate(changeSetInfo, changeSet4, changeSet2)); 
	  changeSetInfo = internalConfigService.getAllChangeSetDependencies(changeSetIds, true);
	  assertTrue(changeSetInfo != null && !changeSetInfo.isEmpty() && changeSetInfo.size() == 1);
	  assertTrue(validate(changeSetInfo, changeSet4, changeSet3));
	  assertTrue(validate(changeSetInfo, changeSet4, changeSet2));
	  assertTrue(validate(changeSetInfo, changeSet4, changeSet1));

	  // Read alone, changeSet4 still reports both of its mappings, including the ignored C3V2.
	  mappings = internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
	  assertTrue(mappings != null && mappings.size() == 2);
	  assertTrue(mappings.containsKey(concept2) && mappings.containsValue(concept2Info));
	  assertTrue(mappings.containsKey(concept3) && mappings.containsValue(concept3Info));
	  changeSetIds.add(changeSet1);
	  changeSetIds.add(changeSet2);
	  changeSetIds.add(changeSet3);
	  // get repository state for versions 1, 2, 3, and 4
	  mappings = internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
	  assertTrue(mappings != null && mappings.size() == 3);
	  assertTrue(mappings.containsKey(concept1) && mappings.containsValue(concept1Info));
	  assertTrue(mappings.containsKey(concept2) && mappings.containsValue(concept2Info));
	  assertTrue(mappings.containsKey(concept3) && mappings.containsValue(concept3Info));
	  
	  concept1Info = new VersionInfoInternal("C1V4", "C1S4");
	  concept3Info = new VersionInfoInternal("C3V3", "C3S3");
	  
	  addedVersions.clear();
	  addedVersions.put(concept1, concept1Info);
	  addedVersions.put(concept3, concept3Info); 
	  
	  // expected behavior of getChangeSetDependencies(changelist=[version3+version5 list], all=true): explicit dependencies computed up to version3  
	  String changeSet5 = internalConfigService.internalUpdateConfiguration(rootStream, addedVersions, null, null, "Adding C1V4 and C3V3");
	  
	  changeSetIds.clear();
	  changeSetIds.add(changeSet5);
	  waitForChangeSetDependenciesToBeCalculated(changeSetIds);
	  // check explicit dependencies for version 5
	  changeSetInfo = internalConfigService.getAllChangeSetDependencies(changeSetIds, false);
	  assertTrue(changeSetInfo != null && !changeSetInfo.isEmpty() && changeSetInfo.size() == 1);
	  assertTrue(validate(changeSetInfo, changeSet5, changeSet3));
	  mappings = internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
	  assertTrue(mappings != null && mappings.size() == 2);
	  assertTrue(mappings.containsKey(concept1) && mappings.containsValue(concept1Info));
	  assertTrue(mappings.containsKey(concept3) && mappings.containsValue(concept3Info));
	  // check computed dependencies for version 5
	  changeSetInfo = internalConfigService.getAllChangeSetDependencies(changeSetIds, true);
	  assertTrue(changeSetInfo != null && !changeSetInfo.isEmpty() && changeSetInfo.size() == 1);
	  assertTrue(validate(changeSetInfo, changeSet5, changeSet3));
	  assertTrue(validate(changeSetInfo, changeSet5, changeSet2));
	  assertTrue(validate(changeSetInfo, changeSet5, changeSet1));
	  // The ids now cover 5, 1, 2 and 3 and leave out changeSet4, so C2 must come from changeSet2.
	  changeSetIds.add(changeSet1);
	  changeSetIds.add(changeSet2);
	  changeSetIds.add(changeSet3);
	  // get repository state for versions 1, 2, 3, and 5
	  mappings = internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
	  assertTrue(mappings != null && mappings.size() == 3);
	  assertTrue(mappings.containsKey(concept1) && mappings.containsValue(concept1Info));
	  // concept2Info now holds C2V2 from changeSet4, so a new C2V1 instance is built.
	  // containsValue matches it only if VersionInfoInternal.equals compares content.
	  assertTrue(mappings.containsKey(concept2) && mappings.containsValue(new VersionInfoInternal("C2V1", "C2S1"))); 
	  assertTrue(mappings.containsKey(concept3) && mappings.containsValue(concept3Info));
      setTasksinJunitMode(false); 	    	
   }
   
   /**
    * Checks that an ignored concept is not used as a dependency target. Across the six changes,
    * each one depends explicitly on the latest earlier change that wrote one of its concepts
    * without ignoring it.
    */
   public void testChangeSetDependencies() throws TeamRepositoryException
   {
      setTasksinJunitMode(true);
      // The try/finally turns the task mode off again even when an assertion fails partway.
      try {
         String component = createComponent(getName());
         String stream = createRootStream(component, "stream");

         // A null filter ignores nothing; ignoreFoo ignores the concept foo and has no internal
         // list.
         ConceptFilters ignoreNone = null;
         ConceptFilters ignoreFoo = new ConceptFilters(Collections.singleton("foo"), null);
         // Every change writes foo, and only change0 and change3 write it unfiltered, so later
         // changes tie to those two for foo. bar, written unfiltered by change1, ties change5 to
         // change1.
         String change0 = updateConfiguration(stream, "change0", ignoreNone, "foo", "foo0", "qux", "qux0");
         String change1 = updateConfiguration(stream, "change1", ignoreFoo, "foo", "foo1", "bar", "bar1");
         String change2 = updateConfiguration(stream, "change2", ignoreFoo, "foo", "foo2", "baz", "baz2");
         String change3 = updateConfiguration(stream, "change3", ignoreNone, "foo", "foo3");
         String change4 = updateConfiguration(stream, "change4", ignoreFoo, "foo", "foo4");
         String change5 = updateConfiguration(stream, "change5", ignoreFoo, "foo", "foo5", "bar", "bar5");

         // The six ids are handed together both to the wait and to each dependency query below.
         List<String> changes = Arrays.asList(change0, change1, change2, change3, change4, change5);

         // A single wait covers all six change sets before either query runs.
         waitForChangeSetDependenciesToBeCalculated(changes);

         // compute explicit dependencies correctly
         {
            // Explicit: change1 and change2 skip each other and point to change0, because their
            // foo writes are ignored. change4 points to change3, and change5 to change3 (foo) and
            // change1 (bar).
            Map<String, Collection<ChangeSet>> changeSetInfo = internalConfigService.getAllChangeSetDependencies(changes, false);
            assertDependencies(changeSetInfo, change0);
            assertDependencies(changeSetInfo, change1, change0);
            assertDependencies(changeSetInfo, change2, change0);
            assertDependencies(changeSetInfo, change3, change0);
            assertDependencies(changeSetInfo, change4, change3);
            assertDependencies(changeSetInfo, change5, change3, change1);
         }

         // compute computed dependencies correctly
         {
            // Computed dependencies add what is reached transitively: change4 gains change0
            // through change3, and change5 gains change0 through change3 and change1.
            Map<String, Collection<ChangeSet>> changeSetInfo = internalConfigService.getAllChangeSetDependencies(changes, true);
            assertDependencies(changeSetInfo, change0);
            assertDependencies(changeSetInfo, change1, change0);
            assertDependencies(changeSetInfo, change2, change0);
            assertDependencies(changeSetInfo, change3, change0);
            assertDependencies(changeSetInfo, change4, change3, change0);
            assertDependencies(changeSetInfo, change5, change3, change1, change0);
         }
      } finally {
         // Turns the mode off again whether the test body passed or threw.
         setTasksinJunitMode(false);
      }
   }

}

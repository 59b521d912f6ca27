/*
 * Tests how the configuration service works out change-set dependencies and which versions it
 * reports, using a new component and root stream in each test. Change sets are made either
 * explicitly (create, update, commit) or implicitly, by updating the stream, which hands back an
 * already committed change set. After each commit the test waits for dependency calculation before
 * moving on. It then reads all dependencies at once through
 * internalConfigService.getAllChangeSetDependencies and checks each change set with
 * assertDependencies. configService, internalConfigService and the helper methods all come from
 * AbstractVVCServiceTest.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {
    
    /**
     * Commits a sequence of explicitly created change sets, filtered on "foo",
     * and checks the dependencies calculated for them.
     */
    public void testChangeSetDependenciesOnExplicitChangeSets() throws TeamRepositoryException {
        // The mode set here is switched back off in the finally block, so a failed assertion does
        // not leave it on for later tests.
        setTasksinJunitMode(true);
        try {
            String component = createComponent(getName());
            String stream = createRootStream(component, "stream");
    
            // The filter's first set holds only "foo" and its second is null. Every update in this
            // test uses this same filter, even when the change set also adds other concepts such
            // as "bar".
            ConceptFilters filter = new ConceptFilters(Collections.singleton("foo"), null);
            
            // The change set is created on the stream but not yet committed. Its title is built
            // from the test name with getUniqueName, and its third argument is null.
            String change0 = configService.createChangeSet(stream, getUniqueName(getName() + "_" + "change0"), null);
            // This one map is reused for all four change sets. It is cleared before each reuse so
            // that versions from an earlier change set are not sent again.
            Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
            IVersionInfo foo0 = new VersionInfo("foov0", "foos0");
            addedVersions.put("foo", foo0);
            // The version goes into the open change set, not the stream. Arguments two and four
            // are left null throughout these dependency tests.
            configService.updateConfiguration(change0, null, addedVersions, null, filter);
            // The change set has to be committed before it can be waited on and before the next
            // one is created on the same stream.
            configService.commitChangeSet(change0);
            // Waiting here means each change set's dependencies are worked out before the next
            // change set exists.
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(change0));
            
            String change1 = configService.createChangeSet(stream, getUniqueName(getName() + "_" + "change1"), null);
            // Clearing drops "foo" from change0, so this update carries only the two new entries
            // put below.
            addedVersions.clear();
            IVersionInfo foo1 = new VersionInfo("foov1", "foos1");
            IVersionInfo bar1 = new VersionInfo("barv1", "bars1");
            addedVersions.put("foo", foo1);
            addedVersions.put("bar", bar1);
            // Like change0, this update goes through the "foo" filter, even though "bar" is also
            // added.
            configService.updateConfiguration(change1, null, addedVersions, null, filter);
            configService.commitChangeSet(change1);
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(change1));
            
            // This step, and the one after it, repeat the pattern with a new "foo" version plus
            // one concept not seen before.
            String change2 = configService.createChangeSet(stream, getUniqueName(getName() + "_" + "change2"), null);
            addedVersions.clear();
            IVersionInfo foo2 = new VersionInfo("foov2", "foos2");
            IVersionInfo baz2 = new VersionInfo("bazv2", "bazv2");
            addedVersions.put("foo", foo2);
            addedVersions.put("baz", baz2);
            configService.updateConfiguration(change2, null, addedVersions, null, filter);
            configService.commitChangeSet(change2);
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(change2));
            
            String change3 = configService.createChangeSet(stream, getUniqueName(getName() + "_" + "change3"), null);
            addedVersions.clear();
            IVersionInfo foo3 = new VersionInfo("foov3", "foos3");
            IVersionInfo qux3 = new VersionInfo("quxv3", "quxs3");
            addedVersions.put("foo", foo3);
            addedVersions.put("qux", qux3);
            configService.updateConfiguration(change3, null, addedVersions, null, filter);
            configService.commitChangeSet(change3);
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(change3));
            
            // The ids are listed in creation order. The same list drives both the final wait and
            // the dependency query.
            List<String> changes = Arrays.asList(change0, change1, change2, change3);
            waitForChangeSetDependenciesToBeCalculated(changes);
            // All four ids are queried in one call with true as the second argument. The map
            // returned maps a String to the ChangeSet objects that assertDependencies checks.
            Map<String, Collection<ChangeSet>> changeSetInfo = internalConfigService.getAllChangeSetDependencies(changes, true);
            
            // No expected dependencies are passed for any of the four change sets, so the test
            // expects none, even though each later change set sets a new version of "foo".
            assertDependencies(changeSetInfo, change0);
            assertDependencies(changeSetInfo, change1);
            assertDependencies(changeSetInfo, change2);
            assertDependencies(changeSetInfo, change3);
        } finally {
            setTasksinJunitMode(false);
        }
    }
    
    /**
     * Same scenario as testChangeSetDependenciesOnExplicitChangeSets(), but the
     * change sets are created implicitly by updating the stream.
     */
    public void testChangeSetDependenciesOnImplicitChangeSets() throws TeamRepositoryException {
        setTasksinJunitMode(true);
        try {
            String component = createComponent(getName());
            String stream = createRootStream(component, "stream");
    
            ConceptFilters filter = new ConceptFilters(Collections.singleton("foo"), null);
            
            // Here no change set is created by hand: each updateConfiguration call below targets
            // the stream itself and returns the id of the change set it made.
            Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
            IVersionInfo foo0 = new VersionInfo("foov0", "foos0");
            addedVersions.put("foo", foo0);
            // Passing the stream id instead of a change-set id makes the service create the change
            // set itself and return its id.
            String change0 = configService.updateConfiguration(stream, null, addedVersions, null, filter);
            // An implicit change set must already be COMMITTED_LITERAL when updateConfiguration
            // returns, which is why there is no commitChangeSet call here.
            assertTrue(internalConfigService.getChangeSetById(change0).getState().equals(ChangeSetState.COMMITTED_LITERAL));
            // The same wait as in the explicit test, so dependency calculation runs for each
            // change set in order.
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(change0));
            
            addedVersions.clear();
            IVersionInfo foo1 = new VersionInfo("foov1", "foos1");
            IVersionInfo bar1 = new VersionInfo("barv1", "bars1");
            addedVersions.put("foo", foo1);
            addedVersions.put("bar", bar1);
            // This call carries "foo" and "bar" through the "foo" filter, just like change1 in the
            // explicit test.
            String change1 = configService.updateConfiguration(stream, null, addedVersions, null, filter);
            assertTrue(internalConfigService.getChangeSetById(change1).getState().equals(ChangeSetState.COMMITTED_LITERAL));
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(change1));
            
            addedVersions.clear();
            IVersionInfo foo2 = new VersionInfo("foov2", "foos2");
            IVersionInfo baz2 = new VersionInfo("bazv2", "bazv2");
            addedVersions.put("foo", foo2);
            addedVersions.put("baz", baz2);
            String change2 = configService.updateConfiguration(stream, null, addedVersions, null, filter);
            assertTrue(internalConfigService.getChangeSetById(change2).getState().equals(ChangeSetState.COMMITTED_LITERAL));
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(change2));
            
            addedVersions.clear();
            IVersionInfo foo3 = new VersionInfo("foov3", "foos3");
            IVersionInfo qux3 = new VersionInfo("quxv3", "quxs3");
            addedVersions.put("foo", foo3);
            addedVersions.put("qux", qux3);
            String change3 = configService.updateConfiguration(stream, null, addedVersions, null, filter);
            assertTrue(internalConfigService.getChangeSetById(change3).getState().equals(ChangeSetState.COMMITTED_LITERAL));
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(change3));
            
            List<String> changes = Arrays.asList(change0, change1, change2, change3);
            waitForChangeSetDependenciesToBeCalculated(changes);
            // The query and the checks below match the explicit test, so both ways of creating
            // change sets must give the same result: no dependencies.
            Map<String, Collection<ChangeSet>> changeSetInfo = internalConfigService.getAllChangeSetDependencies(changes, true);
            
            assertDependencies(changeSetInfo, change0);
            assertDependencies(changeSetInfo, change1);
            assertDependencies(changeSetInfo, change2);
            assertDependencies(changeSetInfo, change3);
        } finally {
            setTasksinJunitMode(false);
        }
    }
    
    /**
     * Similar to testChangeSetDependenciesOnExplicitChangeSets(), but the first change set
     * adds many concepts and each later one adds a new concept beside the filtered ones.
     * Each later change set is expected to depend only on the first one.
     */
    public void testChangeSetDependenciesOnExplicitChangeSets_366935() throws TeamRepositoryException {
        setTasksinJunitMode(true);
        try {
            String component = createComponent(getName());
            String stream = createRootStream(component, "stream");
            
            // change0 sets up eleven concepts. M, S and P are later changed again by every
            // following change set, while A to H are never touched after this.
            String change0 = configService.createChangeSet(stream, getUniqueName(getName() + "_" + "change0"), null);
            Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
            addedVersions.put("M", new VersionInfo("mv0", "ms0"));
            addedVersions.put("S", new VersionInfo("sv0", "ss0"));
            addedVersions.put("P", new VersionInfo("pv0", "ps0"));
            addedVersions.put("A", new VersionInfo("av0", "as0"));
            addedVersions.put("B", new VersionInfo("bv0", "bs0"));
            addedVersions.put("C", new VersionInfo("cv0", "cs0"));
            addedVersions.put("D", new VersionInfo("dv0", "ds0"));
            addedVersions.put("E", new VersionInfo("ev0", "es0"));
            addedVersions.put("F", new VersionInfo("fv0", "fs0"));
            addedVersions.put("G", new VersionInfo("gv0", "gs0"));
            addedVersions.put("H", new VersionInfo("hv0", "hs0"));
            // No filter is given here, unlike every later update in this test.
            configService.updateConfiguration(change0, null, addedVersions, null, null);
            configService.commitChangeSet(change0);
            // change0's dependencies are settled before any filtered change set exists, so it can
            // serve as the base the later ones point to.
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(change0));
            
            // This filter covers M, S and P, the three concepts every later change set changes.
            // Each of those change sets also adds one concept of its own (I, J, K or L) that is
            // outside the filter.
            ConceptFilters filter = new ConceptFilters(new HashSet<String>(Arrays.asList("M", "S", "P")), null);
            
            String changeI = configService.createChangeSet(stream, getUniqueName(getName() + "_" + "changeI"), null);
            // Clearing removes change0's eleven entries, so changeI holds only its four.
            addedVersions.clear();
            addedVersions.put("M", new VersionInfo("mvi", "msi"));
            addedVersions.put("S", new VersionInfo("svi", "ssi"));
            addedVersions.put("P", new VersionInfo("pvi", "psi"));
            addedVersions.put("I", new VersionInfo("ivi", "isi"));
            // The update goes through the M, S, P filter. The new concept "I" is added in the same
            // call.
            configService.updateConfiguration(changeI, null, addedVersions, null, filter);
            configService.commitChangeSet(changeI);
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(changeI));
            
            // changeJ, changeK and changeL repeat changeI's shape: new versions for M, S and P,
            // plus one new concept named after the change set.
            String changeJ = configService.createChangeSet(stream, getUniqueName(getName() + "_" + "changeJ"), null);
            addedVersions.clear();
            addedVersions.put("M", new VersionInfo("mvj", "msj"));
            addedVersions.put("S", new VersionInfo("svj", "ssj"));
            addedVersions.put("P", new VersionInfo("pvj", "psj"));
            addedVersions.put("J", new VersionInfo("jvj", "jsj"));
            configService.updateConfiguration(changeJ, null, addedVersions, null, filter);
            configService.commitChangeSet(changeJ);
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(changeJ));
            
            String changeK = configService.createChangeSet(stream, getUniqueName(getName() + "_" + "changeK"), null);
            addedVersions.clear();
            addedVersions.put("M", new VersionInfo("mvk", "msk"));
            addedVersions.put("S", new VersionInfo("svk", "ssk"));
            addedVersions.put("P", new VersionInfo("pvk", "psk"));
            addedVersions.put("K", new VersionInfo("kvk", "ksk"));
            configService.updateConfiguration(changeK, null, addedVersions, null, filter);
            configService.commitChangeSet(changeK);
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(changeK));
            
            String changeL = configService.createChangeSet(stream, getUniqueName(getName() + "_" + "changeL"), null);
            addedVersions.clear();
            addedVersions.put("M", new VersionInfo("mvl", "msl"));
            addedVersions.put("S", new VersionInfo("svl", "ssl"));
            addedVersions.put("P", new VersionInfo("pvl", "psl"));
            addedVersions.put("L", new VersionInfo("lvl", "lsl"));
            configService.updateConfiguration(changeL, null, addedVersions, null, filter);
            configService.commitChangeSet(changeL);
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(changeL));
            
            // The query has no separate final wait, because each change set was already waited for
            // right after its commit.
            Map<String, Collection<ChangeSet>> changeSetInfo = internalConfigService.getAllChangeSetDependencies(Arrays.asList(change0, changeI, changeJ, changeK, changeL), true);
            
            assertDependencies(changeSetInfo, change0);
            // changeI is expected to depend on change0 alone.
            assertDependencies(changeSetInfo, changeI, change0);
            // changeJ also depends only on change0, not on changeI, even though both set new
            // versions of M, S and P. The same expectation holds for changeK and changeL.
            assertDependencies(changeSetInfo, changeJ, change0);
            assertDependencies(changeSetInfo, changeK, change0);
            assertDependencies(changeSetInfo, changeL, change0);
        } finally {
            setTasksinJunitMode(false);
        }
    }
    
    /**
     * Same scenario as testChangeSetDependenciesOnExplicitChangeSets_366935(), but the
     * change sets are created implicitly by updating the stream.
     */
    public void testChangeSetDependenciesOnImplicitChangeSets_366935() throws TeamRepositoryException {
        setTasksinJunitMode(true);
        try {
            String component = createComponent(getName());
            String stream = createRootStream(component, "stream");
            
            Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
            addedVersions.put("M", new VersionInfo("mv0", "ms0"));
            addedVersions.put("S", new VersionInfo("sv0", "ss0"));
            addedVersions.put("P", new VersionInfo("pv0", "ps0"));
            addedVersions.put("A", new VersionInfo("av0", "as0"));
            addedVersions.put("B", new VersionInfo("bv0", "bs0"));
            addedVersions.put("C", new VersionInfo("cv0", "cs0"));
            addedVersions.put("D", new VersionInfo("dv0", "ds0"));
            addedVersions.put("E", new VersionInfo("ev0", "es0"));
            addedVersions.put("F", new VersionInfo("fv0", "fs0"));
            addedVersions.put("G", new VersionInfo("gv0", "gs0"));
            addedVersions.put("H", new VersionInfo("hv0", "hs0"));
            // The implicit form of change0, with no filter. The stream update returns a change set
            // that is already committed.
            String change0 = configService.updateConfiguration(stream, null, addedVersions, null, null);
            assertTrue(internalConfigService.getChangeSetById(change0).getState().equals(ChangeSetState.COMMITTED_LITERAL));
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(change0));
            
            // As in the explicit test, the filter is built only after change0 is committed and is
            // used for every later update.
            ConceptFilters filter = new ConceptFilters(new HashSet<String>(Arrays.asList("M", "S", "P")), null);
            
            addedVersions.clear();
            addedVersions.put("M", new VersionInfo("mvi", "msi"));
            addedVersions.put("S", new VersionInfo("svi", "ssi"));
            addedVersions.put("P", new VersionInfo("pvi", "psi"));
            addedVersions.put("I", new VersionInfo("ivi", "isi"));
            // The stream is updated directly through the filter. The returned changeI must already
            // be committed, as the next line checks.
            String changeI = configService.updateConfiguration(stream, null, addedVersions, null, filter);
            assertTrue(internalConfigService.getChangeSetById(changeI).getState().equals(ChangeSetState.COMMITTED_LITERAL));
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(changeI));
            
            addedVersions.clear();
            addedVersions.put("M", new VersionInfo("mvj", "msj"));
            addedVersions.put("S", new VersionInfo("svj", "ssj"));
            addedVersions.put("P", new VersionInfo("pvj", "psj"));
            addedVersions.put("J", new VersionInfo("jvj", "jsj"));
            // changeJ, changeK and changeL follow the same implicit pattern, each with its own
            // extra concept.
            String changeJ = configService.updateConfiguration(stream, null, addedVersions, null, filter);
            assertTrue(internalConfigService.getChangeSetById(changeJ).getState().equals(ChangeSetState.COMMITTED_LITERAL));
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(changeJ));
            
            addedVersions.clear();
            addedVersions.put("M", new VersionInfo("mvk", "msk"));
            addedVersions.put("S", new VersionInfo("svk", "ssk"));
            addedVersions.put("P", new VersionInfo("pvk", "psk"));
            addedVersions.put("K", new VersionInfo("kvk", "ksk"));
            String changeK = configService.updateConfiguration(stream, null, addedVersions, null, filter);
            assertTrue(internalConfigService.getChangeSetById(changeK).getState().equals(ChangeSetState.COMMITTED_LITERAL));
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(changeK));
            
            addedVersions.clear();
            addedVersions.put("M", new VersionInfo("mvl", "msl"));
            addedVersions.put("S", new VersionInfo("svl", "ssl"));
            addedVersions.put("P", new VersionInfo("pvl", "psl"));
            addedVersions.put("L", new VersionInfo("lvl", "lsl"));
            String changeL = configService.updateConfiguration(stream, null, addedVersions, null, filter);
            assertTrue(internalConfigService.getChangeSetById(changeL).getState().equals(ChangeSetState.COMMITTED_LITERAL));
            waitForChangeSetDependenciesToBeCalculated(Arrays.asList(changeL));
            
            // Same query as the explicit test. The checks below expect exactly the same result:
            // every later change set depends on change0 alone.
            Map<String, Collection<ChangeSet>> changeSetInfo = internalConfigService.getAllChangeSetDependencies(Arrays.asList(change0, changeI, changeJ, changeK, changeL), true);
            
            assertDependencies(changeSetInfo, change0);
            assertDependencies(changeSetInfo, changeI, change0);
            assertDependencies(changeSetInfo, changeJ, change0);
            assertDependencies(changeSetInfo, changeK, change0);
            assertDependencies(changeSetInfo, changeL, change0);
        } finally {
            setTasksinJunitMode(false);
        }
    }
    
    /**
     * Checks that a change set holding only an internal version cannot be committed
     * and that internalConfigService.getVersionsInChangeSet(...) does not return that version.
     */
    public void testDoNotReturnInternalVersions() throws Exception {
        // This test sets the mode directly at its start and clears it at its end.
        setTasksinJunitMode(true);
        String componentName = getUniqueName(getName() + "_" + "component");
        // The component name is also passed as the second argument, and the third is null.
        String componentId = configService.createComponent(componentName, componentName, null);
        
        String stream1Name = getUniqueName(getName() + "_" + "stream1");
        // The root stream is created on the component with an empty string as the third argument.
        String stream1Id = configService.createRootStream(componentId,
                                                                stream1Name, "");
        
        String change1Title = getUniqueName(getName() + "_" + "change1");
        // The change set's title is passed as both its second and third argument.
        String change1Id = configService.createChangeSet(stream1Id, change1Title, change1Title);
        
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
        String bar = "bar";
        IVersionInfo bar1 = new VersionInfo("barv1", "bars1");
        addedVersions.put(bar, bar1);
        // A normal, unfiltered update that adds one version, "bar", so that change1 has real
        // content to commit.
        configService.updateConfiguration(change1Id, null, addedVersions, null, null);
        configService.commitChangeSet(change1Id);   
        // The wait makes sure change1 is fully processed before its versions are read.
        waitForChangeSetDependenciesToBeCalculated(Collections.singletonList(change1Id));
        
        // change set has 1 version
        Map<String, VersionInfoInternal>  versionInfo = internalConfigService.getVersionsInChangeSet(Collections.singletonList(change1Id), true, true);
        // The result is keyed by concept name, so a size of 1 means only the "bar" entry is
        // present.
        assertTrue(versionInfo.size() == 1);
        
        // A second change set on the same stream, this time with an empty string as its third
        // argument.
        String cs1 = configService.createChangeSet(stream1Id, getUniqueName(getName() + "_" + "cs1"), "");
        
        addedVersions.clear();
        String foo = "foo";
        IVersionInfo foo1 = new VersionInfo("foov1", "foos1");
        addedVersions.put(foo, foo1);
        // "foo" goes into the second set of ConceptFilters, with the first set left null. This is
        // the opposite of the dependency tests, which fill only the first set.
        HashSet<String> internalConcepts = new HashSet<String>();
        internalConcepts.add(foo);
        // Unlike the other updates, the second argument here is an empty string rather than null.
        configService.updateConfiguration(cs1, "", addedVersions, null, new ConceptFilters(null, internalConcepts));
        
        try {
            // The commit is expected to fail, because the change set's only version is the
            // internal "foo". fail() throws an assertion error, not an Exception, so the catch
            // below does not hide a commit that wrongly succeeds.
            configService.commitChangeSet(cs1);
            fail("Should not be able to commit change set with no content");
        } catch (Exception e) {
            // expected
        }
        
        // internal version
        versionInfo = internalConfigService.getVersionsInChangeSet(Collections.singletonList(cs1), true, false);
        // A null entry for "foo" shows that the internal version is left out of the map.
        assertTrue(versionInfo.get(foo) == null);
        // cs1 was never committed, so it is discarded rather than left open on the stream.
        configService.discardChangeSet(cs1);
        
        
        // Switches the mode back off before the method returns.
        setTasksinJunitMode(false);
    }
    
}

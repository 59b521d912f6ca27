/*
 * Tests the configuration management service's change-set reversal, its lookup of depending change
 * sets, the link between components and context ids, and name-uniqueness checks. The reversal and
 * depender tests build the same history: a root stream with change sets change1 to change4, and a
 * child stream made from a baseline taken after change2 that gets its own change10. Each test
 * first checks the computed dependency graph, then rejects bad arguments, then checks valid
 * results. The two assertion helpers compare service results with expected version/change-set
 * pairs and with expected depender sets.
 */
package com.ibm.team.repository.service.tests.vvc;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.IVersionInfo2;
import com.ibm.team.repository.service.vvc.VersionInfo;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Local service tests for the configuration management service. 
 */
@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest
{
    /**
     * Marker that the cache manager uses for a deleted version; assertVersions compares its
     * version and storage fields whenever an expected version is given as null.
     */
    private static final VersionInfoInternal DELETED_MARKER = LocalConfigMgmtCacheManager.DELETED_MARKER;

    /**
     * Test reversing the content of change sets.
     */
    public void testReverseChangeSet() throws TeamRepositoryException
    {
        // Create test data
        String component = createComponent("component");

        // Every change set from change1 to change4 goes into this root stream, so it is the stream
        // whose history gets reversed.
        String stream1 = createRootStream(component, "stream1");

        IVersionInfo foo1 = new VersionInfo("foo1", "foos1");
        IVersionInfo baz1 = new VersionInfo("baz1", "bazs1");
        // One map is reused for every update and cleared before each next change set, so each
        // change set carries only the entries put after the last clear.
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
        addedVersions.put("foo", foo1);
        addedVersions.put("baz", baz1);
        // Both foo and baz are first introduced here, so change sets that later touch foo or baz
        // depend on this one.
        String change1 = updateConfiguration(stream1, "change1", false, true,
            addedVersions, null, null);

        IVersionInfo foo2 = new VersionInfo("foo2", "foos2");
        IVersionInfo bar2 = new VersionInfo("bar2", "bars2");
        // change2 replaces foo and adds bar; replacing foo makes it depend on change1.
        addedVersions.clear();
        addedVersions.put("foo", foo2);
        addedVersions.put("bar", bar2);
        String change2 = updateConfiguration(stream1, "change2", false, true,
            addedVersions, null, null);

        // The baseline is taken after change2 and before change3, so the child stream made from it
        // sees foo2, bar2 and baz1 but neither change3 nor change4.
        String baseline1 = createBaseline(stream1, "baseline1");
        String stream2 = createChildStream(baseline1, "stream2");

        IVersionInfo foo10 = new VersionInfo("foo10", "foos10");
        IVersionInfo qux10 = new VersionInfo("qux10", "quxs10");
        addedVersions.clear();
        addedVersions.put("foo", foo10);
        addedVersions.put("qux", qux10);
        // change10 lives only in the child stream; it replaces foo2 from the baseline, so it
        // depends on change2.
        String change10 = updateConfiguration(stream2, "change10", false, true,
            addedVersions, null, null);

        IVersionInfo foo3 = new VersionInfo("foo3", "foos3");
        IVersionInfo baz3 = new VersionInfo("baz3", "bazs3");
        addedVersions.clear();
        addedVersions.put("foo", foo3);
        addedVersions.put("baz", baz3);
        // change3 touches foo (last set by change2) and baz (last set by change1), so it depends
        // on both.
        String change3 = updateConfiguration(stream1, "change3", false, true,
            addedVersions, null, null);

        IVersionInfo bar4 = new VersionInfo("bar4", "bars4");
        addedVersions.clear();
        addedVersions.put("bar", bar4);
        // change4 touches only bar, which change2 introduced, so its single dependency is change2.
        String change4 = updateConfiguration(stream1, "change4", false, true,
            addedVersions, null, null);

        // Waits until dependencies for these change sets exist before the graph below is queried.
        waitForChangeSetDependenciesToBeCalculated(Arrays.asList(new String[] { change1, change2,
                change3, change4 }));

        // The false argument is passed through unchanged; the map returned is keyed by change-set
        // id and holds the change sets each one depends on.
        Map<String, Collection<ChangeSet>> dependencies = internalConfigService
            .getAllChangeSetDependencies(Arrays.asList(new String[] { change1, change2, change3,
                    change4, change10 }), false);
        // The first varargs argument is the change set under test and the rest are the change sets
        // it should depend on; change1 should have none.
        assertDependencies(dependencies, change1);
        // change2 depends only on change1 because it replaced foo1.
        assertDependencies(dependencies, change2, change1);
        // change3 depends on change1 through baz and on change2 through foo.
        assertDependencies(dependencies, change3, change1, change2);
        // change4 depends only on change2, because bar was added there.
        assertDependencies(dependencies, change4, change2);
        // change10 depends on change2, which supplied the foo2 version that the child stream
        // inherited from the baseline.
        assertDependencies(dependencies, change10, change2);

        try
        {
            // A null stream id has to be rejected with a TeamRepositoryException.
            this.configService.reverseChangeSets(null, Arrays.asList(new String[] { change1 }), null);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
        try
        {
            // An id built from stream1 that names no stored item must raise ItemNotFoundException
            // in particular, not just any TeamRepositoryException.
            this.configService.reverseChangeSets(getBogusLongId(stream1),
                Arrays.asList(new String[] { change1 }), null);
            fail("Expected exception was not thrown");
        }
        catch (ItemNotFoundException e)
        {
            // as expected
        }
        // baseline
        String baseline = createBaseline(stream1, "baseline1");
        try
        {
            // A baseline id in the stream position is rejected; reversal works only against a
            // stream.
            this.configService.reverseChangeSets(baseline, Arrays.asList(new String[] { change1 }), null);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
        // change set
        try
        {
            // A change-set id in the stream position is rejected as well.
            this.configService.reverseChangeSets(change2, Arrays.asList(new String[] { change1 }), null);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }

        // list of change sets
        try
        {
            // A null list, an empty list and a list that contains a null entry must each raise an
            // exception.
            this.configService.reverseChangeSets(stream1, null, null);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
        try
        {
            this.configService.reverseChangeSets(stream1, Collections.<String> emptyList(), null);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
        try
        {
            this.configService.reverseChangeSets(stream1, Arrays.asList(new String[] { change1, null,
                    change2 }), null);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }

        // reverse change set 4 - title provided as parameter to reverseChangeSets
        String change5Title = getUniqueName2("change5");
        // Reversing change4 yields a new change set whose title is the one passed in; the returned
        // id is used to read the contents.
        String change5 = this.configService.reverseChangeSets(stream1,
            Arrays.asList(new String[] { change4 }), change5Title);
        assertEquals(change5Title, this.configService.getChangeSetTitle(change5));
        Map<String, List<IVersionInfo2>> versions = this.configService
            .getAllVersionsInChangeSets(null, Arrays.asList(new String[] { change5 }));
        assertEquals(1, versions.size());
        // Expected values come in pairs of version and owning change set; undoing change4 restores
        // bar2, the version of bar before change4.
        assertVersions("bar", versions, bar2, change5);

        // reverse change set 3 - title provided as parameter to reverseChangeSets
        String change6Title = getUniqueName2("change6");
        String change6 = this.configService.reverseChangeSets(stream1,
            Arrays.asList(new String[] { change3 }), change6Title);
        assertEquals(change6Title, this.configService.getChangeSetTitle(change6));
        versions = this.configService.getAllVersionsInChangeSets(null,
            Arrays.asList(new String[] { change6 }));
        assertEquals(2, versions.size());
        // Undoing change3 restores foo2 (set by change2) and baz1 (set by change1), the values
        // just before change3.
        assertVersions("foo", versions, foo2, change6);
        assertVersions("baz", versions, baz1, change6);

        // reverse change set 2 - leave title null
        String change7 = this.configService.reverseChangeSets(stream1,
            Arrays.asList(new String[] { change2, change3, change4 }), null);
        // With a null title the service still gives the change set a non-null, non-empty title.
        String change7Title = this.configService.getChangeSetTitle(change7);
        assertNotNull(change7Title);
        assertNotEquals(Integer.valueOf(0), Integer.valueOf(change7Title.length()));
        versions = this.configService.getAllVersionsInChangeSets(null,
            Arrays.asList(new String[] { change7 }));
        assertEquals(3, versions.size());
        // Reversing change2 to change4 together moves foo back to foo1 and baz back to baz1, and
        // deletes bar, because bar first appeared in change2.
        assertVersions("foo", versions, foo1, change7);
        assertVersions("bar", versions, null, change7);
        assertVersions("baz", versions, baz1, change7);

        // reverse change set 1 - leave title null
        String change8 = this.configService.reverseChangeSets(stream1,
            Arrays.asList(new String[] { change1, change2, change3, change4 }), null);
        // Reversing every change set of the stream deletes foo, bar and baz, since all three first
        // appeared in these change sets.
        versions = this.configService.getAllVersionsInChangeSets(null,
            Arrays.asList(new String[] { change8 }));
        assertEquals(3, versions.size());
        assertVersions("foo", versions, null, change8);
        assertVersions("bar", versions, null, change8);
        assertVersions("baz", versions, null, change8);

        // now reverse two change sets - leave title null
        String change9 = this.configService.reverseChangeSets(stream1,
            Arrays.asList(new String[] { change3, change4 }), null);
        versions = this.configService.getAllVersionsInChangeSets(null,
            Arrays.asList(new String[] { change9 }));
        assertEquals(3, versions.size());
        // Reversing change3 and change4 together restores the state after change2: foo2, bar2 and
        // baz1.
        assertVersions("foo", versions, foo2, change9);
        assertVersions("bar", versions, bar2, change9);
        assertVersions("baz", versions, baz1, change9);

        // reverse change set added to child stream
        String change11 = this.configService.reverseChangeSets(stream2,
            Arrays.asList(new String[] { change10 }), null);
        // In the child stream, undoing change10 puts foo back to foo2 from the baseline and
        // deletes qux, which change10 introduced.
        versions = this.configService.getAllVersionsInChangeSets(null,
            Arrays.asList(new String[] { change11 }));
        assertEquals(2, versions.size());
        // foo falls back to foo2 and not foo1, because the child stream's history starts from the
        // baseline taken after change2.
        assertVersions("foo", versions, foo2, change11);
        assertVersions("qux", versions, null, change11);

        // invalid reversals - reverse change set 1 when other change sets depend on it
        try
        {
            // change1 cannot be reversed alone, since change2 and change3 in stream1 depend on it.
            this.configService.reverseChangeSets(stream1,
                Arrays.asList(new String[] { change1 }), null);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }

        // invalid reversals - reverse change set 2 when other change sets depend on it
        try
        {
            // change2 cannot be reversed alone, since change3 and change4 depend on it.
            this.configService.reverseChangeSets(stream1,
                Arrays.asList(new String[] { change2 }), null);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
        try
        {
            // This set still fails, because change4 depends on change2 and is not in the set being
            // reversed.
            this.configService.reverseChangeSets(stream1,
                Arrays.asList(new String[] { change2, change3 }), null);; // missing dep
            // change4
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }

        // invalid reversals - reverse change set where change set does not live in stream
        try
        {
            // change10 belongs only to the child stream, so naming it for stream1 must fail, even
            // next to a valid change3.
            this.configService.reverseChangeSets(stream1,
                Arrays.asList(new String[] { change3, change10 }), null);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
        try
        {
            // change4 was made after the baseline, so it is not in stream2's history and the
            // request must fail.
            this.configService.reverseChangeSets(stream2,
                Arrays.asList(new String[] { change4, change10 }), null);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
    }

    /**
     * Test finding the change sets in a stream that depend on given change sets.
     */
    public void testGetDependingChangeSets() throws TeamRepositoryException
    {
        // Create test data
        String component = createComponent("component");

        // Same history as the reversal test, so the dependency graph checked below is the same
        // too.
        String stream1 = createRootStream(component, "stream1");

        IVersionInfo foo1 = new VersionInfo("foo1", "foos1");
        IVersionInfo baz1 = new VersionInfo("baz1", "bazs1");
        // The map is cleared before each later change set, so every update carries only its own
        // versions.
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
        addedVersions.put("foo", foo1);
        addedVersions.put("baz", baz1);
        String change1 = updateConfiguration(stream1, "change1", false, true,
            addedVersions, null, null);

        IVersionInfo foo2 = new VersionInfo("foo2", "foos2");
        IVersionInfo bar2 = new VersionInfo("bar2", "bars2");
        addedVersions.clear();
        addedVersions.put("foo", foo2);
        addedVersions.put("bar", bar2);
        String change2 = updateConfiguration(stream1, "change2", false, true,
            addedVersions, null, null);

        String baseline1 = createBaseline(stream1, "baseline1");
        String stream2 = createChildStream(baseline1, "stream2");

        IVersionInfo foo10 = new VersionInfo("foo10", "foos10");
        IVersionInfo qux10 = new VersionInfo("qux10", "quxs10");
        addedVersions.clear();
        addedVersions.put("foo", foo10);
        addedVersions.put("qux", qux10);
        String change10 = updateConfiguration(stream2, "change10", false, true,
            addedVersions, null, null);

        IVersionInfo foo3 = new VersionInfo("foo3", "foos3");
        IVersionInfo baz3 = new VersionInfo("baz3", "bazs3");
        addedVersions.clear();
        addedVersions.put("foo", foo3);
        addedVersions.put("baz", baz3);
        String change3 = updateConfiguration(stream1, "change3", false, true,
            addedVersions, null, null);

        IVersionInfo bar4 = new VersionInfo("bar4", "bars4");
        addedVersions.clear();
        addedVersions.put("bar", bar4);
        String change4 = updateConfiguration(stream1, "change4", false, true,
            addedVersions, null, null);

        // Waits until dependencies for these change sets exist before the graph below is queried.
        waitForChangeSetDependenciesToBeCalculated(Arrays.asList(new String[] { change1, change2,
                change3, change4 }));

        // The dependency graph is checked first, so the depender results below can be read from
        // it: change2 and change3 depend on change1, and change3, change4 and change10 depend on
        // change2.
        Map<String, Collection<ChangeSet>> dependencies = internalConfigService
            .getAllChangeSetDependencies(Arrays.asList(new String[] { change1, change2, change3,
                    change4, change10 }), false);
        // change1 has no dependencies; it is the root of the graph.
        assertDependencies(dependencies, change1);
        assertDependencies(dependencies, change2, change1);
        assertDependencies(dependencies, change3, change1, change2);
        assertDependencies(dependencies, change4, change2);
        assertDependencies(dependencies, change10, change2);

        try
        {
            // The argument checks match the reversal test: null, unknown, baseline and change-set
            // ids in the stream position must all fail.
            this.configService.getDependingChangeSets(null, Arrays.asList(new String[] { change1 }), false);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
        try
        {
            // Only ItemNotFoundException is caught here, so the test fails if some other
            // TeamRepositoryException is thrown.
            this.configService.getDependingChangeSets(getBogusLongId(stream1),
                Arrays.asList(new String[] { change1 }), false);
            fail("Expected exception was not thrown");
        }
        catch (ItemNotFoundException e)
        {
            // as expected
        }
        // baseline
        String baseline = createBaseline(stream1, "baseline1");
        try
        {
            // A baseline id in the stream position is rejected by the depender lookup as well.
            this.configService.getDependingChangeSets(baseline, Arrays.asList(new String[] { change1 }), false);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
        // change set
        try
        {
            // A change-set id in the stream position is rejected too.
            this.configService.getDependingChangeSets(change2, Arrays.asList(new String[] { change1 }), false);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }

        // list of change sets
        try
        {
            // A null list, an empty list and a list with a null entry are each rejected.
            this.configService.getDependingChangeSets(stream1, null, false);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
        try
        {
            // An empty list gets an exception, not an empty result.
            this.configService.getDependingChangeSets(stream1, Collections.<String> emptyList(), false);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
        try
        {
            // A null entry inside an otherwise valid list still fails the whole call.
            this.configService.getDependingChangeSets(stream1, Arrays.asList(new String[] { change1, null,
                    change2 }), false);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }

        // single change sets
        assertDependers(stream1, Arrays.asList(new String[] { change1 }), false, change2, change3);
        // With recursion on, change4 is also found, because it depends on change2, which depends
        // on change1; change10 never shows up, because it lives in stream2 and not in stream1.
        assertDependers(stream1, Arrays.asList(new String[] { change1 }), true, change2, change3, change4);
        // change2's direct dependers, change3 and change4, are already the full closure, so the
        // recursive result is the same.
        assertDependers(stream1, Arrays.asList(new String[] { change2 }), false, change3, change4);
        assertDependers(stream1, Arrays.asList(new String[] { change2 }), true, change3, change4);
        // change3 and change4 have no dependers in stream1, so the result is empty either way.
        assertDependers(stream1, Arrays.asList(new String[] { change3 }), false);
        assertDependers(stream1, Arrays.asList(new String[] { change3 }), true);
        assertDependers(stream1, Arrays.asList(new String[] { change4 }), false);
        assertDependers(stream1, Arrays.asList(new String[] { change4 }), true);

        // pairs of change sets
        assertDependers(stream1, Arrays.asList(new String[] { change1, change2 }), false, change3, change4);
        // Change sets in the input are left out of the result, so change2 is not returned even
        // though it depends on change1.
        assertDependers(stream1, Arrays.asList(new String[] { change1, change2 }), true, change3, change4);
        // Non-recursively, only direct dependers of change1 or change3 that are not in the input
        // are left, which is change2.
        assertDependers(stream1, Arrays.asList(new String[] { change1, change3 }), false, change2);
        // Recursively, change4 is added because it depends on change2, which depends on change1.
        assertDependers(stream1, Arrays.asList(new String[] { change1, change3 }), true, change2, change4);
        // change2 and change3 depend on change1; change4 adds nothing new because nothing depends
        // on it.
        assertDependers(stream1, Arrays.asList(new String[] { change1, change4 }), false, change2, change3);
        assertDependers(stream1, Arrays.asList(new String[] { change1, change4 }), true, change2, change3);
        // change4 depends on change2 and is outside the input, so it is the only depender.
        assertDependers(stream1, Arrays.asList(new String[] { change2, change3 }), false, change4);
        assertDependers(stream1, Arrays.asList(new String[] { change2, change3 }), true, change4);
        // Nothing depends on change3 or change4, so no change sets are expected.
        assertDependers(stream1, Arrays.asList(new String[] { change3, change4 }), false);
        assertDependers(stream1, Arrays.asList(new String[] { change3, change4 }), true);

        // three or more change sets
        assertDependers(stream1, Arrays.asList(new String[] { change1, change2, change3 }), false, change4);
        // Leaving out change4 makes it the only depender, found both directly and recursively
        // through change2.
        assertDependers(stream1, Arrays.asList(new String[] { change1, change2, change3 }), true, change4);
        // change3 is the one stream1 change set left out of the input, and it depends on change1
        // and change2.
        assertDependers(stream1, Arrays.asList(new String[] { change1, change2, change4 }), false, change3);
        assertDependers(stream1, Arrays.asList(new String[] { change1, change2, change4 }), true, change3);
        // change1 is a dependency of the input, not a depender, so it is not returned and the
        // result is empty.
        assertDependers(stream1, Arrays.asList(new String[] { change2, change3, change4 }), false);
        assertDependers(stream1, Arrays.asList(new String[] { change2, change3, change4 }), true);
        // When every change set of stream1 is in the input, none are left to depend on them.
        assertDependers(stream1, Arrays.asList(new String[] { change1, change2, change3, change4 }), false);
        assertDependers(stream1, Arrays.asList(new String[] { change1, change2, change3, change4 }), true);

        // change set does not live in stream
        try
        {
            // change10 is not in stream1's history, so the lookup must fail even though change3 is
            // valid.
            this.configService.getDependingChangeSets(stream1,
                Arrays.asList(new String[] { change3, change10 }), false);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
        try
        {
            // change4 came after the baseline the child stream was made from, so stream2 does not
            // contain it.
            this.configService.getDependingChangeSets(stream2,
                Arrays.asList(new String[] { change4, change10 }), false);
            fail("Expected exception was not thrown");
        }
        catch (TeamRepositoryException e)
        {
            // as expected
        }
    }

    /**
     * Checks the versions recorded for one concept. The varargs hold pairs in order, an expected
     * version info (null meaning deleted) followed by the id of the change set that should own it;
     * for example (foo2, change6) expects a single entry with foo2's version and storage and
     * change set change6.
     */
    private void assertVersions(String concept, Map<String, List<IVersionInfo2>> actuals,
            Object... expectedInfosAndChangeSets)
    {
        List<IVersionInfo2> actualVersions = actuals.get(concept);
        assertNotNull(new StringBuilder("Missing versions for concept ").append(concept).toString(), actualVersions);
        // The pair count must equal the number of actual versions; two expected arguments mean one
        // version.
        assertEquals(expectedInfosAndChangeSets.length / 2, actualVersions.size());
        Iterator<IVersionInfo2> actualIterator = actualVersions.iterator();
        // The index goes up by two because each pair takes two slots, and the actual list is
        // walked in the same order, so order matters.
        for (int i = 0; i < expectedInfosAndChangeSets.length; i = i + 2)
        {
            IVersionInfo2 actual = actualIterator.next();
            IVersionInfo expectedInfo = (IVersionInfo) expectedInfosAndChangeSets[i];
            String expectedChangeSet = (String) expectedInfosAndChangeSets[i + 1];
            // A null expected info stands for a deletion, so the actual version is compared with
            // the deleted marker's fields.
            if (expectedInfo == null)
            {
                assertEquals(DELETED_MARKER.version, actual.getVersion());
                assertEquals(DELETED_MARKER.storage, actual.getStorage());

            }
            else
            {
                assertEquals(expectedInfo.getVersion(), actual.getVersion());
                assertEquals(expectedInfo.getStorage(), actual.getStorage());
            }
            // Each returned version must also name the change set that produced it, in this test
            // the new reversal change set.
            assertEquals(expectedChangeSet, actual.getChangeSet());
        }
    }

    /**
     * Checks getDependingChangeSets for one stream, input list and recursion flag against the
     * expected ids; order is not checked, only the count and that each expected id is present.
     */
    private void assertDependers(String streamId, List<String> changeSetIds, boolean recursive,
            String... expectedDependers) throws TeamRepositoryException
    {
        Collection<String> actualDependers = this.configService.getDependingChangeSets(streamId,
            changeSetIds, recursive);
        // Comparing counts first means extra, unexpected dependers also fail the check, not only
        // missing ones.
        assertEquals(expectedDependers.length, actualDependers.size());
        for (String expectedDepender: expectedDependers)
        {
            assertContains(expectedDepender, actualDependers);
        }
    }

    /**
     * Test the service calls that manage the association of a context id with a component id.
     */
    public void testComponents() throws TeamRepositoryException
    {
        // get, set, reset, get
        String component0 = createComponent("component0");

        // A component created without a context has no associated context.
        assertNull(this.configService.getAssociatedContext(component0));

        // A null context asks for all components, which must include the one just created.
        Collection<String> allComponents = this.configService.getAllComponents(null);
        assertTrue(allComponents != null && allComponents.contains(component0));

        UUID context1 = UUID.generate();
        // For a context that no component uses yet, the service returns null, not an empty
        // collection.
        allComponents = this.configService.getAllComponents(context1);
        assertNull(allComponents);

        // Creating a component with a context links it straight away, so it is listed under that
        // context.
        String component1 = createComponent("component1", context1);
        assertEquals(context1, this.configService.getAssociatedContext(component1));
        allComponents = this.configService.getAllComponents(context1);
        assertEquals(1, allComponents.size());
        assertTrue(allComponents.contains(component1));

        String component2 = createComponent("component2", context1);
        assertEquals(context1, this.configService.getAssociatedContext(component2));
        allComponents = this.configService.getAllComponents(context1);
        assertEquals(2, allComponents.size());
        assertTrue(allComponents.contains(component1));
        assertTrue(allComponents.contains(component2));

        // Setting a context on an existing component adds it to that context's list, bringing the
        // count to three.
        this.configService.setAssociatedContext(component0, context1);
        assertEquals(context1, this.configService.getAssociatedContext(component0));
        allComponents = this.configService.getAllComponents(context1);
        assertEquals(3, allComponents.size());
        assertTrue(allComponents.contains(component0));
        assertTrue(allComponents.contains(component1));
        assertTrue(allComponents.contains(component2));

        UUID context2 = UUID.generate();
        allComponents = this.configService.getAllComponents(context2);
        assertNull(allComponents);

        // Moving component1 to a new context takes it off context1's list, so context1 goes back
        // to two components.
        this.configService.setAssociatedContext(component1, context2);
        assertEquals(context2, this.configService.getAssociatedContext(component1));
        allComponents = this.configService.getAllComponents(context2);
        assertEquals(1, allComponents.size());
        assertTrue(allComponents.contains(component1));
        // context1 now holds only component0 and component2, which confirms that reassignment
        // moves a component and does not copy it.
        allComponents = this.configService.getAllComponents(context1);
        assertEquals(2, allComponents.size());
        assertTrue(allComponents.contains(component0));
        assertTrue(allComponents.contains(component2));

        // Clears component2's context by setting it to null; nothing is asserted afterwards.
        this.configService.setAssociatedContext(component2, null);
    }

    /**
     * Test the service calls that check for uniqueness of the names of streams, baselines and
     * components.
     */
    public void testUniqueness() throws TeamRepositoryException
    {
        // Names come from the test name plus a suffix passed through getUniqueName, so each run
        // makes fresh names.
        String rootComponentName = getUniqueName(getName() + "_component");
        String rootComponent = this.configService.createComponent(rootComponentName,
            rootComponentName, null);
        String rootStreamName = getUniqueName(getName() + "_rootStream");
        // The root stream is created straight on the service, with an empty string as the last
        // argument.
        String rootStream = this.configService.createRootStream(rootComponent, rootStreamName, "");
        assertNotNull("Create stream failed to return id", rootStream);
        // A name already used by a stream in this component must be reported as not unique.
        assertFalse(this.configService.isStreamNameUnique(rootStreamName, rootComponent));
        // A freshly generated UUID value gives a name that no stream can already use.
        assertTrue(this.configService.isStreamNameUnique(UUID.generate().getUuidValue(),
            rootComponent));

        String baselineName = getUniqueName(getName() + "_baseline");
        this.configService.createBaseline(rootStream, baselineName, baselineName);
        // Baseline name uniqueness is checked within the component that owns the stream the
        // baseline was taken from.
        assertFalse(this.configService.isBaselineNameUnique(baselineName,
            rootComponent));
        assertTrue(this.configService.isBaselineNameUnique(UUID.generate().getUuidValue(),
            rootComponent));

        String componentName = getUniqueName(getName() + "_component");
        this.configService.createComponent(componentName, componentName, null);
        // Component names are checked across all components, so this call takes no component id.
        assertFalse(this.configService.isComponentNameUnique(componentName));
        // A new UUID value is used as a component name that cannot already exist.
        assertTrue(this.configService.isComponentNameUnique(UUID.generate().getUuidValue()));
    }

}

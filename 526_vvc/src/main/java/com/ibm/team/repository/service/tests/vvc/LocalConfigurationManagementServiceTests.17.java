/*
 * Tests a configuration management service in three areas: common-ancestor lookup through an
 * internal service, collecting the versions that named change sets hold for named concepts, and
 * explicit versus active security contexts on streams, baselines and change sets. Each test builds
 * its own component, streams and change sets through inherited helpers and the inherited
 * `configService`, `internalConfigService` and `internalConfigCacheService` fields, then queries
 * them. The security tests distinguish two values. The explicit context is what was stored on a
 * configuration. The active context is what resolves at query time, falling back to the
 * component's project area when nothing is stored.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.IVersionInfo2;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {

        /**
         * Takes a flat argument list in groups of four: a concept name, the expected ancestor
         * (null when none is expected), then the two version infos to pair. For example, ("foo",
         * a, b, c) expects the ancestor of (b, c) under "foo" to match a in version and storage.
         * The length must be a multiple of four, or the casts index past the end. Both infos must
         * be non-null, because their `itemId` is dereferenced.
         */
        private void assertCommonAncestors(Object... conceptsAndVersionInfos) throws TeamRepositoryException {
            Map<String, VersionInfoInternal> expectedInfos = new HashMap<>();
            // Counts only concepts that have a non-null expected ancestor. The service's result
            // map is checked by size, so concepts with no ancestor must be absent from it, not
            // mapped to null.
            int expectedCount1 = 0;
            Map<String, IInternalConfigurationManagementService.VersionInfoPair> versionInfoPairs1 = new HashMap<>();
            int expectedCount2 = 0;
            // Holds the same pairs with their order swapped, so the ancestor lookup is also
            // checked in the reverse direction.
            Map<String, IInternalConfigurationManagementService.VersionInfoPair> versionInfoPairs2 = new HashMap<>();
            // Steps by four because each concept takes four consecutive arguments.
            for (int i = 0; i < conceptsAndVersionInfos.length; i += 4) {
                String concept = (String) conceptsAndVersionInfos[i];
                VersionInfoInternal expected = (VersionInfoInternal) conceptsAndVersionInfos[i+1];
                VersionInfoInternal info1 = (VersionInfoInternal) conceptsAndVersionInfos[i+2];
                VersionInfoInternal info2 = (VersionInfoInternal) conceptsAndVersionInfos[i+3];
                expectedInfos.put(concept,  expected);
                versionInfoPairs1.put(concept, new IInternalConfigurationManagementService.VersionInfoPair(info1, info2));
                if (expected != null)
                    expectedCount1++;
                // Swapped pairs are added only when the two infos have different item ids. A
                // concept whose infos share an item id appears in the first round only and is not
                // counted in `expectedCount2`.
                if (!info1.itemId.equals(info2.itemId)) {
                    versionInfoPairs2.put(concept, new IInternalConfigurationManagementService.VersionInfoPair(info2, info1));
                    if (expected != null)
                        expectedCount2++;
                }
            }
            Map<String, IVersionInfo> actual = internalConfigService.getCommonAncestors(versionInfoPairs1);
            // The size check rejects extra entries. The loop below only visits requested concepts,
            // so an unrequested key would otherwise go unnoticed.
            assertEquals(expectedCount1, actual.size());
            for (Iterator iter = versionInfoPairs1.keySet().iterator(); iter.hasNext();) {
                String concept = (String) iter.next();
                VersionInfoInternal expectedInfo = (VersionInfoInternal) expectedInfos.get(concept);
                IVersionInfo actualInfo = (IVersionInfo) actual.get(concept);
                // A null expectation asserts that the concept is absent from the result. The
                // message tag "(1)" or "(2)" tells which ordering failed.
                if (expectedInfo == null)
                    assertNull("unexpected info for concept (1) " + concept, actualInfo);
                else {
                    assertNotNull("missing info for concept (1) " + concept, actualInfo);
                    // Only version and storage are compared, not item id, so any returned info
                    // carrying those two values passes.
                    assertEquals(expectedInfo.version, actualInfo.getVersion());
                    assertEquals(expectedInfo.storage, actualInfo.getStorage());
                }
            }
            // The second call is skipped when every pair had equal item ids, so the service is
            // never asked with an empty map here.
            if (!versionInfoPairs2.isEmpty()) {
                actual = internalConfigService.getCommonAncestors(versionInfoPairs2);
                assertEquals(expectedCount2, actual.size());
                for (Iterator iter = versionInfoPairs2.keySet().iterator(); iter.hasNext();) {
                    String concept = (String) iter.next();
                    VersionInfoInternal expectedInfo = (VersionInfoInternal) expectedInfos.get(concept);
                    IVersionInfo actualInfo = (IVersionInfo) actual.get(concept);
                    if (expectedInfo == null)
                        assertNull("unexpected info for concept (2) " + concept, actualInfo);
                    else {
                        assertNotNull("missing info for concept (2) " + concept, actualInfo);
                        assertEquals(expectedInfo.version, actualInfo.getVersion());
                        assertEquals(expectedInfo.storage, actualInfo.getStorage());
                    }
                }
            }
        }
        
        /**
         * Checks that getAllVersionsInChangeSets groups versions by concept across the listed
         * change sets only. A null concept list means no filter, while an empty concept list is an
         * error. Null or empty change set lists are errors in every combination tried. Change sets
         * are added one at a time, and earlier queries are repeated to show that later change sets
         * do not leak into them.
         */
        public void testGetAllVersionsInChangeSets() throws Exception {

            String component = createComponent("component");
            String stream = createRootStream(component, "stream");
            
            // change1 sets versions for the concepts foo, bar and baz. The later change sets build
            // on this same stream.
            String change1 = updateConfiguration(stream, "change1", "foo", "foo1", "bar", "bar1", "baz", "baz1");

            // An empty, non-null concept list is rejected, even though a null one (below) is
            // accepted as "all concepts".
            try {
                configService.getAllVersionsInChangeSets(Collections.EMPTY_LIST, Arrays.asList(new String[] {
                        change1}));
                fail("expected exception not thrown");    
            } catch (TeamRepositoryException e) {
                // expected
            }

            // Both null, then null concepts with an empty change set list, are expected to throw.
            // A change set list is required whatever the concept argument is.
            try {
                configService.getAllVersionsInChangeSets(null, null);
                fail("expected exception not thrown");    
            } catch (TeamRepositoryException e) {
                // expected
            }

            try {
                configService.getAllVersionsInChangeSets(null, Collections.EMPTY_LIST);
                fail("expected exception not thrown");    
            } catch (TeamRepositoryException e) {
                // expected
            }

            // A real concept filter does not rescue a missing or empty change set list.
            try {
                configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                        "foo", "bar", "baz"}), null);
                fail("expected exception not thrown");    
            } catch (TeamRepositoryException e) {
                // expected
            }

            try {
                configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                        "foo", "bar", "baz"}), Collections.EMPTY_LIST);
                fail("expected exception not thrown");    
            } catch (TeamRepositoryException e) {
                // expected
            }

            // Concepts that none of the listed change sets touch give an empty map, not an
            // exception.
            Map<String, List<IVersionInfo2>> versions = configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                    "quux", "corge", "grault"}), Arrays.asList(new String[] {
                    change1}));
            assertEquals(0, versions.size());

            // Expected infos are built from the version name and the change set that recorded it,
            // matching the arguments passed to `updateConfiguration`.
            IVersionInfo2 foo1 = newVersionInfo2("foo1", change1);
            IVersionInfo2 bar1 = newVersionInfo2("bar1", change1);
            IVersionInfo2 baz1 = newVersionInfo2("baz1", change1);

            // With no filter, all three concepts in change1 come back, each with its single
            // version.
            versions = configService.getAllVersionsInChangeSets(null, Arrays.asList(new String[] {
                    change1}));
            assertEquals(3, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1

            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1

            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz1

            });

            // Filtering on five concepts still yields three entries: qux and quux have no versions
            // in change1, so they are left out instead of mapped to empty lists.
            versions = configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                    "foo", "bar", "baz", "qux", "quux"}), Arrays.asList(new String[] {
                    change1}));
            assertEquals(3, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1

            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1

            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz1

            });

            // change2 gives foo a second version and introduces qux, which change1 never touched.
            String change2 = updateConfiguration(stream, "change2", "foo", "foo2", "qux", "qux2");

            IVersionInfo2 foo2 = newVersionInfo2("foo2", change2);
            IVersionInfo2 qux2 = newVersionInfo2("qux2", change2);

            versions = configService.getAllVersionsInChangeSets(null, Arrays.asList(new String[] {
                    change1, change2}));
            // The union over both change sets: four concepts. foo collects one version from each
            // change set, while bar, baz and qux each have one.
            assertEquals(4, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1, foo2
            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1

            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz1

            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            versions = configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                    "foo", "bar", "baz", "qux", "quux"}), Arrays.asList(new String[] {
                    change1, change2}));
            assertEquals(4, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1, foo2
            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1

            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz1

            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            // Re-querying change1 alone after change2 exists still gives only change1's versions.
            // The result depends on the change sets named, not on the stream's later state.
            versions = configService.getAllVersionsInChangeSets(null, Arrays.asList(new String[] {
                    change1}));
            assertEquals(3, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1

            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1

            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz1

            });

            versions = configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                    "foo", "bar", "baz", "qux", "quux"}), Arrays.asList(new String[] {
                    change1}));
            assertEquals(3, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1

            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1

            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz1

            });

            // change2 alone yields just its own two concepts. bar and baz are absent because
            // change2 did not touch them.
            versions = configService.getAllVersionsInChangeSets(null, Arrays.asList(new String[] {
                    change2}));
            assertEquals(2, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo2

            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            versions = configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                    "foo", "bar", "baz", "qux", "quux"}), Arrays.asList(new String[] {
                    change2}));
            assertEquals(2, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo2

            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            // change3 adds a third foo version and a second bar version.
            String change3 = updateConfiguration(stream, "change3", "foo", "foo3", "bar", "bar3");

            IVersionInfo2 foo3 = newVersionInfo2("foo3", change3);
            IVersionInfo2 bar3 = newVersionInfo2("bar3", change3);
            
            versions = configService.getAllVersionsInChangeSets(null, Arrays.asList(new String[] {
                    change1, change2, change3}));
            // Still four concepts: change3 only touched concepts already present. foo now has
            // three versions and bar has two.
            assertEquals(4, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1, foo2, foo3
            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1, bar3
            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz1

            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            versions = configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                    "foo", "bar", "baz", "qux", "quux"}), Arrays.asList(new String[] {
                    change1, change2, change3}));
            assertEquals(4, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1, foo2, foo3
            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1, bar3
            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz1

            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            // change4 adds a fourth foo version and a second baz version.
            String change4 = updateConfiguration(stream, "change4", "foo", "foo4",  "baz", "baz4");

            IVersionInfo2 foo4 = newVersionInfo2("foo4", change4);
            IVersionInfo2 baz4 = newVersionInfo2("baz4", change4);

            versions = configService.getAllVersionsInChangeSets(null, Arrays.asList(new String[] {
                    change1, change2, change3, change4}));
            assertEquals(4, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1, foo2, foo3, foo4
            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1, bar3
            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz1, baz4
            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            versions = configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                    "foo", "bar", "baz", "qux", "quux"}), Arrays.asList(new String[] {
                    change1, change2, change3, change4}));
            assertEquals(4, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1, foo2, foo3, foo4
            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1, bar3
            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz1, baz4
            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            // A filter of bar, qux and quux over all four change sets: quux matches nothing, so
            // the result has two entries.
            versions = configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                    "bar", "qux", "quux"}), Arrays.asList(new String[] {
                    change1, change2, change3, change4}));
            assertEquals(2, versions.size());
            assertVersions("bar", versions, new IVersionInfo2[] {bar1, bar3
            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            // Non-adjacent change sets: baz shows only baz4 and foo only foo2 and foo4. Versions
            // from change1 and change3 are excluded because those sets were not listed.
            versions = configService.getAllVersionsInChangeSets(null, Arrays.asList(new String[] {
                    change2, change4}));
            assertEquals(3, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo2, foo4
            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz4
            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            versions = configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                    "foo", "bar", "baz", "qux", "quux"}), Arrays.asList(new String[] {
                    change2, change4}));
            assertEquals(3, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo2, foo4
            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz4
            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            versions = configService.getAllVersionsInChangeSets(null, Arrays.asList(new String[] {
                    change1, change2}));
            assertEquals(4, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1, foo2
            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1

            });
            assertVersions("baz", versions, new IVersionInfo2[] {baz1

            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            // baz is missing from the filter, so only three of the four touched concepts are
            // returned, even though change1 holds baz1.
            versions = configService.getAllVersionsInChangeSets(Arrays.asList(new String[] {
                    "foo", "bar", "qux", "quux"}), Arrays.asList(new String[] {
                    change1, change2}));
            assertEquals(3, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1, foo2
            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1

            });
            assertVersions("qux", versions, new IVersionInfo2[] {qux2

            });

            // query many concepts against few change sets
            Set<String> manyConcepts = new HashSet<>(1236);
            // The generated names serve as concepts that the listed change sets do not touch. The
            // size-2 assertion below relies on none of them matching.
            for (int i = 0; i < 1234; i++)
                manyConcepts.add(getUniqueName("what"));
            manyConcepts.add("foo");
            manyConcepts.add("bar");

            // Only foo and bar of the large filter occur in change1 or change3. baz1 is dropped
            // because baz is not in the filter.
            versions = configService.getAllVersionsInChangeSets(manyConcepts, Arrays.asList(new String[] {
                    change1, change3}));
            assertEquals(2, versions.size());
            assertVersions("foo", versions, new IVersionInfo2[] {foo1, foo3
            });
            assertVersions("bar", versions, new IVersionInfo2[] {bar1, bar3
            });
        }

        /**
         * Checks which configurations accept an explicit security context and how the active
         * context resolves. A stream's active context follows its explicit one and otherwise falls
         * back to the component's project area. A baseline and an open change set store nothing
         * explicit but report the active context of their stream. Several calls are expected to
         * fail without storing anything.
         */
        public void testSetAndGetSecurityContext() throws Exception {

            UUID projectArea = UUID.generate();
            UUID teamArea1 = UUID.generate();
            UUID teamArea2 = UUID.generate();

            // The component is created under `projectArea`, which is the fallback active context
            // for every configuration below it.
            String componentId = configService.createComponent(getUniqueName("component"), "", projectArea);
            String rootStream = configService.createRootStream(componentId, getUniqueName("rootStream"), "");
            String baseline = configService.createBaseline(rootStream, getUniqueName("baseline"), "");

            // childStream1 is created from the baseline while the root has no explicit context, so
            // it starts with none.
            String childStream1 = configService.createStreamFromBaseline(baseline, getUniqueName("childStream1"), "");
            
            String change1Comitted = updateConfiguration(childStream1, "change1Comitted", "foo", "foo1");
            // Created through the overload taking two flags and a null argument. The variable
            // names and the later comments treat this one as completed and the next as open. The
            // version pairs are passed as an array here.
            String change2Completed = updateConfiguration(
                    childStream1,
                    "change2Completed",
                    true,
                    false,
                    null,
                    new String[] { "foo", "foo2" });
            String change3Open = updateConfiguration(
                    childStream1,
                    "change3Open",
                    false,
                    false,
                    null,
                    new String[] { "foo", "foo3" });

            // setting on a null configuration or a baseline should fail

            try {
                // A null configuration throws IllegalArgumentException. A bogus or committed id
                // instead throws ItemNotFoundException further down.
                configService.setSecurityContext(null, teamArea1);
                fail("expected exception not thrown");    
            } catch (IllegalArgumentException e) {
                // expected
            }

            // The explicit context is read before and after each rejected call to show that a
            // failed set leaves nothing stored.
            assertNull(internalConfigService.getExplicitSecurityContext(baseline));

            try {
                configService.setSecurityContext(baseline, teamArea1);
                fail("expected exception not thrown");    
            } catch (IllegalArgumentException e) {
                // expected
            }

            assertNull(internalConfigService.getExplicitSecurityContext(baseline));

            // explicitly setting on a completed change set should fail
            
            assertNull(internalConfigService.getExplicitSecurityContext(change2Completed));

            try {
                configService.setSecurityContext(change2Completed, teamArea1);
                fail("expected exception not thrown");    
            } catch (IllegalArgumentException e) {
                // expected
            }

            assertNull(internalConfigService.getExplicitSecurityContext(change2Completed));

            // explicit setting on an open change set should fail
            
            assertNull(internalConfigService.getExplicitSecurityContext(change3Open));

            try {
                configService.setSecurityContext(change3Open, teamArea1);
                fail("expected exception not thrown");    
            } catch (IllegalArgumentException e) {
                // expected
            }

            assertNull(internalConfigService.getExplicitSecurityContext(change3Open));

            // setting on a bogus ID should fail
            String bogusConfiguration = getBogusLongId(rootStream); 
            
            // An id derived from the root stream's id but naming no configuration is reported as
            // not found, not as an illegal argument.
            try {
                configService.setSecurityContext(bogusConfiguration, teamArea1);
                fail("expected exception not thrown");    
            } catch (ItemNotFoundException e) {
                // expected
            }

            // setting on a committed change set should fail
            
            try {
                // Setting a context on the committed change set is expected to report it as not
                // found.
                configService.setSecurityContext(change1Comitted, teamArea1);
                fail("expected exception not thrown");    
            } catch (ItemNotFoundException e) {
                // expected
            }

            // a root stream and its baselines have no explicit security context by default
            
            assertNull(internalConfigService.getExplicitSecurityContext(rootStream));
            assertNull(internalConfigService.getExplicitSecurityContext(baseline));

            // With nothing explicit anywhere, the root stream and its baseline both resolve to the
            // component's project area.
            assertEquals(projectArea, configService.getActiveSecurityContext(rootStream));
            assertEquals(projectArea, configService.getActiveSecurityContext(baseline));

            // Only the root stream stores the value. The baseline's explicit context stays null,
            // yet its active context follows the root.
            configService.setSecurityContext(rootStream, teamArea1);

            assertEquals(teamArea1, internalConfigService.getExplicitSecurityContext(rootStream));
            assertNull(internalConfigService.getExplicitSecurityContext(baseline));

            assertEquals(teamArea1, configService.getActiveSecurityContext(rootStream));
            assertEquals(teamArea1, configService.getActiveSecurityContext(baseline));
            
            // A second set replaces the first. Both the stream and its baseline report teamArea2
            // afterwards.
            configService.setSecurityContext(rootStream, teamArea2);

            assertEquals(teamArea2, internalConfigService.getExplicitSecurityContext(rootStream));
            assertNull(internalConfigService.getExplicitSecurityContext(baseline));

            assertEquals(teamArea2, configService.getActiveSecurityContext(rootStream));
            assertEquals(teamArea2, configService.getActiveSecurityContext(baseline));

            // Passing null clears the explicit context, and the active context of both falls back
            // to `projectArea`.
            configService.setSecurityContext(rootStream, null);

            assertNull(internalConfigService.getExplicitSecurityContext(rootStream));
            assertNull(internalConfigService.getExplicitSecurityContext(baseline));

            assertEquals(projectArea, configService.getActiveSecurityContext(rootStream));
            assertEquals(projectArea, configService.getActiveSecurityContext(baseline));

            // setting a child stream's context gives its open change sets no explicit
            // context, but changes their active one
            
            assertNull(internalConfigService.getExplicitSecurityContext(childStream1));
            // The open change set has no explicit context of its own, so its active context is
            // taken from childStream1.
            assertNull(internalConfigService.getExplicitSecurityContext(change3Open));

            assertEquals(projectArea, configService.getActiveSecurityContext(childStream1));
            assertEquals(projectArea, configService.getActiveSecurityContext(change3Open));

            // Setting the child stream changes the open change set's active context without giving
            // it an explicit one.
            configService.setSecurityContext(childStream1, teamArea1);

            assertEquals(teamArea1, internalConfigService.getExplicitSecurityContext(childStream1));
            assertNull(internalConfigService.getExplicitSecurityContext(change3Open));

            assertEquals(teamArea1, configService.getActiveSecurityContext(childStream1));
            assertEquals(teamArea1, configService.getActiveSecurityContext(change3Open));

            configService.setSecurityContext(childStream1, teamArea2);

            assertEquals(teamArea2, internalConfigService.getExplicitSecurityContext(childStream1));
            assertNull(internalConfigService.getExplicitSecurityContext(change3Open));

            assertEquals(teamArea2, configService.getActiveSecurityContext(childStream1));
            assertEquals(teamArea2, configService.getActiveSecurityContext(change3Open));

            // Clearing the child stream sends both the stream and its open change set back to the
            // project area.
            configService.setSecurityContext(childStream1, null);

            assertNull(internalConfigService.getExplicitSecurityContext(childStream1));
            assertNull(internalConfigService.getExplicitSecurityContext(change3Open));

            assertEquals(projectArea, configService.getActiveSecurityContext(childStream1));
            assertEquals(projectArea, configService.getActiveSecurityContext(change3Open));
        }

        /**
         * Checks that a new child stream receives an explicit context copied from the stream its
         * baseline belongs to, as that stream stands at the moment of creation. Later changes to
         * the source stream do not reach children already created.
         */
        public void testCopySecurityContextOnCreate() throws Exception {

            UUID projectArea = UUID.generate();

            String component = createComponent("component", projectArea);
            String root = createRootStream(component, "root");
            String baseline1 = createBaseline(root, "baseline1");

            String child1 = createChildStream(baseline1, "child1");
            // The first child is made before the root has any context. This check reads the cached
            // configuration's context rather than calling `getExplicitSecurityContext`.
            assertNull(internalConfigCacheService.getConfiguration(child1).getContext());

            // set the context of the root
            
            UUID teamArea1 = UUID.generate();

            // The root's context is set after baseline1 was taken, yet children made from
            // baseline1 below still pick it up. The copy reads the stream at creation time, not a
            // value stored with the baseline.
            configService.setSecurityContext(root, teamArea1);

            assertEquals(teamArea1, internalConfigService.getExplicitSecurityContext(root));

            // create a child stream, it should have the same context as the root

            String child2 = createChildStream(baseline1, "child2");
            // child2 copies teamArea1 from the root because baseline1 belongs to the root.
            assertEquals(teamArea1, internalConfigService.getExplicitSecurityContext(child2));

            // now modify the context of the root
            UUID teamArea2 = UUID.generate();

            // Changing the root to teamArea2 afterwards; child2 is not rechecked, and the
            // assertion at the end shows it kept teamArea1.
            configService.setSecurityContext(root, teamArea2);

            assertEquals(teamArea2, internalConfigService.getExplicitSecurityContext(root));

            // create a child stream, it should have the same context as the root

            String child3 = createChildStream(baseline1, "child3");
            // child3, created after the change, copies teamArea2.
            assertEquals(teamArea2, internalConfigService.getExplicitSecurityContext(child3));

            // a child stream created from a baseline of a stream without explicit context has none
            String child1Baseline = createBaseline(child1, "child1Baseline");
            String child1Child1 = createChildStream(child1Baseline, "child1Child1");
            // The context comes from the baseline's own stream, child1, which has none. The root's
            // teamArea2 is not inherited.
            assertNull(internalConfigService.getExplicitSecurityContext(child1Child1));

            // a child stream created from a baseline of a stream with an explicit team area gets it too
            String child2Baseline = createBaseline(child2, "child2Baseline");
            String child2Child1 = createChildStream(child2Baseline, "child2Child1");
            // child2Child1 gets teamArea1 from child2 although the root now holds teamArea2. This
            // shows that child2 kept the value copied when it was created.
            assertEquals(teamArea1, internalConfigService.getExplicitSecurityContext(child2Child1));

            // and now a different explicit team area
            String child3Baseline1 = createBaseline(child3, "child3Baseline1");
            String child3Child1 = createChildStream(child3Baseline1, "child3Child1");
            // child3's copied teamArea2 passes on in the same way to a stream made from child3's
            // baseline.
            assertEquals(teamArea2, internalConfigService.getExplicitSecurityContext(child3Child1));
        }
    }

/*
 * Exercises a configuration management service in three areas: which streams a query by team area
 * or project area returns, how a proposed stream or baseline title is turned into one not yet
 * taken in a component, and how titles are numbered when configurations are created. The tests
 * call the service through configService and its internal side through internalConfigService, both
 * inherited from the base test class. Helpers at the end look up three background tasks from the
 * test host service and either run them at once with the given change sets or switch their
 * test-driven execution on or off. Another helper checks that an expected change set appears in a
 * map of change-set dependencies.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.internal.vvc.ChangeSetDependencyUpdatesAsyncTask;
import com.ibm.team.repository.service.internal.vvc.CreateChangeEventForConfigUpdatesAsyncTask;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsUpdater;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.vvc.IVersionInfo2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Each test builds its own component with titles from getUniqueName or createComponent, so the
 * expected result lists only hold configurations the test itself created.
 */
@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {

    /**
     * Checks that a stream is reported for its own team area once one is set, and otherwise for
     * the project area its component was created in. An open change set on a stream counts as a
     * configuration of that stream until it is completed.
     */
    public void testFindStreamsWithProcessArea() throws Exception {
        // Fresh random ids ensure no configuration from earlier tests already belongs to these
        // process areas.
        UUID projectArea = UUID.generate();
        UUID teamArea1 = UUID.generate();
        UUID teamArea2 = UUID.generate();

        // The component is tied to projectArea here, and every stream, baseline and change set
        // below inherits that project area through it.
        String componentId = configService.createComponent(getUniqueName("component"), "", projectArea);
        String rootStream = configService.createRootStream(componentId, getUniqueName("rootStream"), "");
        String baseline = configService.createBaseline(rootStream, getUniqueName("baseline"), "");
        String childStream1 = configService.createStreamFromBaseline(baseline, getUniqueName("childStream1"), "");
        String childStream2 = configService.createStreamFromBaseline(baseline, getUniqueName("childStream2"), "");
        String childStream3 = configService.createStreamFromBaseline(baseline, getUniqueName("childStream3"), "");
        // Three change sets are added to childStream3; only the last one, left open, is expected
        // among the project-area results.
        updateConfiguration(childStream3, "change1Comitted", "foo", "foo1");
        updateConfiguration(childStream3, "change2Completed", true, false, null, new String[] { "foo", "foo2" });
        String change3Open = updateConfiguration(childStream3, "change3Open", false, false, null, new String[] { "foo", "foo3" });

        // Calling with both arguments null is rejected with IllegalArgumentException.
        try{
            configService.findStreamsForProcessArea(null, null);
            fail("expected exception not thrown");
        } catch (IllegalArgumentException e) {
            // ok
        }

        // no team area assigned
        Collection<String> configs = configService.findStreamsForProcessArea(teamArea1, null);
        // A team area that no configuration has been assigned to yields an empty collection, not
        // null.
        assertEquals(0, configs.size());

        // get streams only for project area
        configs = configService.findStreamsForProcessArea(null, projectArea);
        // With no team area set anywhere, the project-area query lists every stream plus the open
        // change set change3Open.
        assertContains(configs, new String[] { rootStream, childStream1, childStream2, childStream3, change3Open });

        // add a team area to root stream
        configService.setSecurityContext(rootStream, teamArea1);
        // get streams only for team area
        configs = configService.findStreamsForProcessArea(teamArea1, null);
        // The team-area query now returns rootStream.
        assertContains(configs, new String[] { rootStream });

        // get streams only for project area
        configs = configService.findStreamsForProcessArea(null, projectArea);
        // rootStream is no longer in the expected project-area list once it has a team area of its
        // own.
        assertContains(configs, new String[] { childStream1, childStream2, childStream3, change3Open });

        // now assign team area to first and second child stream
        configService.setSecurityContext(childStream1, teamArea1);
        configService.setSecurityContext(childStream2, teamArea2);

        configs = configService.findStreamsForProcessArea(teamArea1, null);
        assertContains(configs, new String[] { rootStream, childStream1 });

        configs = configService.findStreamsForProcessArea(teamArea2, null);
        assertContains(configs, new String[] { childStream2 });

        // get streams only for project area
        configs = configService.findStreamsForProcessArea(null, projectArea);
        // Only the stream without a team area and its open change set remain under the project
        // area.
        assertContains(configs, new String[] { childStream3, change3Open });

        // Completing the change set removes it from the results; the team-area results stay the
        // same.
        configService.completeChangeSet(change3Open);
     // find stream for team area
        configs = configService.findStreamsForProcessArea(teamArea1, null);
        assertContains(configs, new String[] { rootStream, childStream1 });

        configs = configService.findStreamsForProcessArea(teamArea2, null);
        assertContains(configs, new String[] { childStream2 });

        // get streams only for project area
        configs = configService.findStreamsForProcessArea(null, projectArea);
        assertContains(configs, new String[] { childStream3});
    }

    /**
     * Checks getUniqueTitle, which proposes a title without creating anything, so each assertion
     * can be repeated without changing the state. Streams and baselines are checked separately
     * within one component: a stream title never makes a baseline title collide, or the other way
     * round.
     */
    public void testGetUniqueTitle() throws TeamRepositoryException {
        ConfigurationType stream = ConfigurationType.STREAM_LITERAL;
        ConfigurationType baseline = ConfigurationType.BASELINE_LITERAL;

        String componentId = createComponent("component");
        Component component = internalConfigService.getInternalComponent(componentId);

        // exceptions
        try {
            // Each of the three arguments being null throws IllegalArgumentException; the three
            // try blocks check them one at a time.
            internalConfigService.getUniqueTitle(null, ConfigurationType.STREAM_LITERAL, component);
            fail("expected exception not thrown");
        } catch (IllegalArgumentException e) {
            // ok
        }
        try {
            internalConfigService.getUniqueTitle("whatever", null, component);
            fail("expected exception not thrown");
        } catch (IllegalArgumentException e) {
            // ok
        }
        try {
            internalConfigService.getUniqueTitle("whatever", ConfigurationType.STREAM_LITERAL, null);
            fail("expected exception not thrown");
        } catch (IllegalArgumentException e) {
            // ok
        }

        // no config with nam 'whatever' in component and workspace: proposed titles are accepted as they are
        assertUniqueTitle(component, stream, "whatever", "whatever");
        assertUniqueTitle(component, stream, "whatever (1)", "whatever (1)");
        assertUniqueTitle(component, stream, "whatever (foo)", "whatever (foo)");
        assertUniqueTitle(component, stream, "and ever", "and ever");
        assertUniqueTitle(component, stream, "and ever (1)", "and ever (1)");
        // Baselines are checked with the same inputs to show that they are judged only against
        // other baselines.
        assertUniqueTitle(component, baseline, "whatever", "whatever");
        assertUniqueTitle(component, baseline, "whatever (1)", "whatever (1)");
        assertUniqueTitle(component, baseline, "and ever", "and ever");
        assertUniqueTitle(component, baseline, "and ever (1)", "and ever (1)");

        // add stream with name 'whatever'
        String streamWhatever = configService.createRootStream(componentId, "whatever", null);

        // check that inputs which would collide are uniqueified, others not
        assertEquals("whatever", configService.getConfigurationTitle(streamWhatever));
        // Once a stream "whatever" exists, the same proposal gets " (1)" appended; "whatever (1)"
        // is still free and is kept as given.
        assertUniqueTitle(component, stream, "whatever", "whatever (1)");
        assertUniqueTitle(component, stream, "whatever (1)", "whatever (1)");
        assertUniqueTitle(component, stream, "whatever (foo)", "whatever (foo)");
        assertUniqueTitle(component, stream, "and ever", "and ever");
        assertUniqueTitle(component, stream, "and ever (1)", "and ever (1)");
        // The new stream does not affect baseline proposals: "whatever" stays free for a baseline.
        assertUniqueTitle(component, baseline, "whatever", "whatever");
        assertUniqueTitle(component, baseline, "whatever (1)", "whatever (1)");
        assertUniqueTitle(component, baseline, "and ever", "and ever");
        assertUniqueTitle(component, baseline, "and ever (1)", "and ever (1)");

        // add baseline with name 'and ever'
        String baselineAndEver = configService.createBaseline(streamWhatever, "and ever", null);

        // check that inputs which would collide are uniqueified, others not
        assertEquals("and ever", configService.getConfigurationTitle(baselineAndEver));
        assertUniqueTitle(component, stream, "whatever", "whatever (1)");
        assertUniqueTitle(component, stream, "whatever (1)", "whatever (1)");
        assertUniqueTitle(component, stream, "whatever (foo)", "whatever (foo)");
        assertUniqueTitle(component, stream, "and ever", "and ever");
        assertUniqueTitle(component, stream, "and ever (1)", "and ever (1)");
        assertUniqueTitle(component, baseline, "whatever", "whatever");
        assertUniqueTitle(component, baseline, "whatever (1)", "whatever (1)");
        // Creating baseline "and ever" makes that baseline proposal "and ever (1)", while the
        // stream proposal "and ever" stays unchanged.
        assertUniqueTitle(component, baseline, "and ever", "and ever (1)");
        assertUniqueTitle(component, baseline, "and ever (1)", "and ever (1)");

        // add stream with name 'whatever (1)'
        String streamWhatever1 = configService.createStreamFromBaseline(baselineAndEver, "whatever (1)", null);

        // check that inputs which would collide are uniqueified, others not
        assertEquals("whatever (1)", configService.getConfigurationTitle(streamWhatever1));
        // With "whatever" and "whatever (1)" taken, the next number is 2.
        assertUniqueTitle(component, stream, "whatever", "whatever (2)");
        // A proposal that already ends in a number is not incremented: " (1)" is appended, giving
        // "whatever (1) (1)".
        assertUniqueTitle(component, stream, "whatever (1)", "whatever (1) (1)");
        assertUniqueTitle(component, stream, "whatever (foo)", "whatever (foo)");
        assertUniqueTitle(component, stream, "and ever", "and ever");
        assertUniqueTitle(component, stream, "and ever (1)", "and ever (1)");
        assertUniqueTitle(component, baseline, "whatever", "whatever");
        assertUniqueTitle(component, baseline, "whatever (1)", "whatever (1)");
        assertUniqueTitle(component, baseline, "and ever", "and ever (1)");
        assertUniqueTitle(component, baseline, "and ever (1)", "and ever (1)");

        // add stream with name 'whatever (foo)'
        String streamWhateverFoo = configService.createRootStream(componentId, "whatever (foo)", null);

        // check that inputs which would collide are uniqueified, others not
        assertEquals("whatever (foo)", configService.getConfigurationTitle(streamWhateverFoo));
        assertUniqueTitle(component, stream, "whatever", "whatever (2)");
        assertUniqueTitle(component, stream, "whatever (1)", "whatever (1) (1)");
        // A non-numeric suffix is treated like any other title, so a taken "whatever (foo)"
        // becomes "whatever (foo) (1)".
        assertUniqueTitle(component, stream, "whatever (foo)", "whatever (foo) (1)");
        assertUniqueTitle(component, stream, "and ever", "and ever");
        assertUniqueTitle(component, stream, "and ever (1)", "and ever (1)");
        assertUniqueTitle(component, baseline, "whatever", "whatever");
        assertUniqueTitle(component, baseline, "whatever (1)", "whatever (1)");
        assertUniqueTitle(component, baseline, "and ever", "and ever (1)");
        assertUniqueTitle(component, baseline, "and ever (1)", "and ever (1)");

        // add stream with name 'whatever (2)'
        String streamWhatever2 = configService.createRootStream(componentId, "whatever (2)", null);

        // check that inputs which would collide are uniqueified, others not
        assertEquals("whatever (2)", configService.getConfigurationTitle(streamWhatever2));
        // With streams whatever, (1) and (2) present, the proposal "whatever" becomes "whatever
        // (3)".
        assertUniqueTitle(component, stream, "whatever", "whatever (3)");
        assertUniqueTitle(component, stream, "whatever (1)", "whatever (1) (1)");
        assertUniqueTitle(component, stream, "whatever (2)", "whatever (2) (1)");
        assertUniqueTitle(component, stream, "whatever (foo)", "whatever (foo) (1)");
        assertUniqueTitle(component, stream, "and ever", "and ever");
        assertUniqueTitle(component, stream, "and ever (1)", "and ever (1)");
        assertUniqueTitle(component, baseline, "whatever", "whatever");
     
        assertUniqueTitle(component, baseline, "whatever (1)", "whatever (1)");
        assertUniqueTitle(component, baseline, "and ever", "and ever (1)");
        assertUniqueTitle(component, baseline, "and ever (1)", "and ever (1)");

        // add stream with name 'whatever (4)'
        String streamWhatever4 = configService.createRootStream(componentId, "whatever (4)", null);

        // check that inputs which would collide are uniqueified, others not
        assertEquals("whatever (4)", configService.getConfigurationTitle(streamWhatever4));
        // Taking 4 while 3 is still free leaves the answer at "whatever (3)": the expected results
        // match the lowest number not yet taken.
        assertUniqueTitle(component, stream, "whatever", "whatever (3)");
        assertUniqueTitle(component, stream, "whatever (1)", "whatever (1) (1)");
        assertUniqueTitle(component, stream, "whatever (2)", "whatever (2) (1)");
        assertUniqueTitle(component, stream, "whatever (foo)", "whatever (foo) (1)");
        assertUniqueTitle(component, stream, "and ever", "and ever");
        assertUniqueTitle(component, stream, "and ever (1)", "and ever (1)");
        assertUniqueTitle(component, baseline, "whatever", "whatever");
        assertUniqueTitle(component, baseline, "whatever (1)", "whatever (1)");
        assertUniqueTitle(component, baseline, "and ever", "and ever (1)");
        assertUniqueTitle(component, baseline, "and ever (1)", "and ever (1)");

        // add stream with name 'whatever (3)'
        String streamWhatever3 = configService.createRootStream(componentId, "whatever (3)", null);

        // check that inputs which would collide are uniqueified, others not
        assertEquals("whatever (3)", configService.getConfigurationTitle(streamWhatever3));
        // With 1, 2, 3 and 4 all taken, the next free number is 5.
        assertUniqueTitle(component, stream, "whatever", "whatever (5)");
        assertUniqueTitle(component, stream, "whatever (1)", "whatever (1) (1)");
        assertUniqueTitle(component, stream, "whatever (2)", "whatever (2) (1)");
        assertUniqueTitle(component, stream, "whatever (foo)", "whatever (foo) (1)");
        assertUniqueTitle(component, stream, "and ever", "and ever");
        assertUniqueTitle(component, stream, "and ever (1)", "and ever (1)");
        assertUniqueTitle(component, baseline, "whatever", "whatever");
        assertUniqueTitle(component, baseline, "whatever (1)", "whatever (1)");
        assertUniqueTitle(component, baseline, "and ever", "and ever (1)");
        assertUniqueTitle(component, baseline, "and ever (1)", "and ever (1)");

        // add repeatedly config with empty titles
        assertUniqueTitle(component, stream, "", "");
        // Surrounding spaces are dropped: " " is proposed as "" and " (1)" as "(1)".
        assertUniqueTitle(component, stream, " ", "");
        assertUniqueTitle(component, stream, "(1)", "(1)");
        assertUniqueTitle(component, stream, " (1)", "(1)");

        String streamEmpty = configService.createRootStream(componentId, "", null);
        assertEquals("", configService.getConfigurationTitle(streamEmpty));

        // For an empty title that is taken, the number is added without a leading space: "(1)",
        // not " (1)".
        assertUniqueTitle(component, stream, "", "(1)");
        assertUniqueTitle(component, stream, " ", "(1)");
        assertUniqueTitle(component, stream, "(1)", "(1)");
        assertUniqueTitle(component, stream, " (1)", "(1)");

        String stream1 = configService.createRootStream(componentId, "(1)", null);
        assertEquals("(1)", configService.getConfigurationTitle(stream1));

        // With "" and "(1)" both taken as streams, the empty proposal becomes "(2)", while "(1)"
        // gets its own suffix as "(1) (1)".
        assertUniqueTitle(component, stream, "", "(2)");
        assertUniqueTitle(component, stream, " ", "(2)");
        assertUniqueTitle(component, stream, "(1)", "(1) (1)");
        assertUniqueTitle(component, stream, " (1)", "(1) (1)");

    }

    /**
     * Checks the proposal against the expected title and also confirms that the matching
     * name-uniqueness query of the service agrees it is free in the component.
     */
    private void assertUniqueTitle(Component component, ConfigurationType type, String proposedTitle, String expectedUniqueTitle) throws TeamRepositoryException {
        String actualUniqueTitle = internalConfigService.getUniqueTitle(proposedTitle, type, component);
        assertEquals(expectedUniqueTitle, actualUniqueTitle);
        // the unique title must not be taken by any other configuration of the same type in the component
        if(type.equals(ConfigurationType.STREAM_LITERAL)) {
            // Stream titles are checked only among streams, and baseline titles only among
            // baselines.
            assertTrue(configService.isStreamNameUnique(actualUniqueTitle, component.getId()));
        }
        else if(type.equals(ConfigurationType.BASELINE_LITERAL)) {
            assertTrue(configService.isBaselineNameUnique(actualUniqueTitle, component.getId()));
        } else {
            // Only stream and baseline types can be checked this way, so any other type fails the
            // test with an exception.
            throw new IllegalArgumentException("this method supports types stream and baseline only");
        }
    }

    /**
     * Checks the numbering applied when configurations are actually created with a title that is
     * already taken, rather than only proposed. Root streams and streams created from a baseline
     * share one title space in the component, while baselines have their own.
     */
    public void testConfigurationTitleUniqueification() throws TeamRepositoryException {
        String componentId = createComponent("component");

        String streamWhatever = configService.createRootStream(componentId, "whatever", null);
        assertEquals("whatever", configService.getConfigurationTitle(streamWhatever));

        // A second root stream with the same title is stored as "whatever (1)".
        String streamWhatever1 = configService.createRootStream(componentId, "whatever", null);
        assertEquals("whatever (1)", configService.getConfigurationTitle(streamWhatever1));

        // The baseline title "whatever" is free even though a stream has it, because baselines are
        // numbered separately; the second one gets "(1)".
        String baselineWhatever = configService.createBaseline(streamWhatever, "whatever", null);
        assertEquals("whatever", configService.getConfigurationTitle(baselineWhatever));
        String baselineWhatever1 = configService.createBaseline(streamWhatever, "whatever", null);
        assertEquals("whatever (1)", configService.getConfigurationTitle(baselineWhatever1));

        // A child stream with "(3)" leaves 2 unused, which the next plain "whatever" then takes.
        String streamWhatever3 = configService.createStreamFromBaseline(baselineWhatever, "whatever (3)", null);
        assertEquals("whatever (3)", configService.getConfigurationTitle(streamWhatever3));
        // here we try to create a new child stream with name "whatever". However this title would collide with the auto-generated title for the existing config
        // whatever (1). Thus we do not just check the namespace but we uniqueify  the given title (“whatever”) s.t. the auto-generated tile would not collide.
        // instead of calculating the smallest number which makes the auto-title of the new stream unique, we (for simplicity) try to find the highest number
        // present in a prospective auto-title of any of the exisiting configs
        String streamWhatever2 = configService.createStreamFromBaseline(baselineWhatever, "whatever", null);
        assertEquals("whatever (2)", configService.getConfigurationTitle(streamWhatever2));

        String streamWhatever4 = configService.createStreamFromBaseline(baselineWhatever, "whatever", null);
        // Stream numbers 1, 2 and 3 are now taken, so the next plain "whatever" gets 4.
        assertEquals("whatever (4)", configService.getConfigurationTitle(streamWhatever4));

        // a non-numeric suffix like " (foo)" is no auto-title, so this title is accepted as it is
        String streamWhateverFoo = configService.createRootStream(componentId, "whatever (foo)", null);
        assertEquals("whatever (foo)", configService.getConfigurationTitle(streamWhateverFoo));

        String streamWhateverFoo1 = configService.createRootStream(componentId, "whatever (foo)", null);
        // "whatever (foo)" is taken once, so it is stored with " (1)" appended.
        assertEquals("whatever (foo) (1)", configService.getConfigurationTitle(streamWhateverFoo1));

        // add streams with empty title or just space
        String streamEmpty = configService.createRootStream(componentId, "", null);
        assertEquals("", configService.getConfigurationTitle(streamEmpty));
        String streamSpace1 = configService.createRootStream(componentId, "", null);
        // The second empty title is stored as "(1)".
        assertEquals("(1)", configService.getConfigurationTitle(streamSpace1));
        String streamSpace2 = configService.createRootStream(componentId, " ", null);
        // " " is trimmed to the empty title; with "" and "(1)" taken it is stored as "(2)".
        assertEquals("(2)", configService.getConfigurationTitle(streamSpace2));
        // check that the auto-title works also with a given title like " (1)"
        String streamSpace11 = configService.createRootStream(componentId, " (1)", null);
        // " (1)" is trimmed to "(1)", which is taken, so it is stored as "(1) (1)"; the next copy
        // becomes "(1) (2)".
        assertEquals("(1) (1)", configService.getConfigurationTitle(streamSpace11));
        String streamSpace12 = configService.createRootStream(componentId, " (1)", null);
        assertEquals("(1) (2)", configService.getConfigurationTitle(streamSpace12));
    }

    /**
     * Looks up the version list stored under concept and checks it against the expected versions.
     */
    private void assertVersions(String concept, Map<String, List<IVersionInfo2>> actuals, IVersionInfo2... expecteds)
            {
        List<IVersionInfo2> actualVersions = actuals.get(concept);
        assertNotNull(actualVersions);
        // The size check, together with the containment check for each expected version, means no
        // extra versions are allowed; their order is not compared.
        assertEquals(expecteds.length, actualVersions.size());
        for (IVersionInfo2 expected : expecteds) {
            assertContains(expected, actualVersions);
        }
    }

    /**
     * Runs the change-set dependency task right away on the given change set ids, so the test does
     * not have to wait for it to run in the background.
     */
    protected void waitForChangeSetDependenciesToBeCalculated(List<String> changeSetIds)
    		throws TeamRepositoryException {
    	try {
	    	ChangeSetDependencyUpdatesAsyncTask task = (ChangeSetDependencyUpdatesAsyncTask)
	    			getTestHostService().getExtensionServiceToTest(IAsynchronousTask.class,ChangeSetDependencyUpdatesAsyncTask.class);
	        // The task is looked up each time from the test host service by its interface and
	        // class, then cast to the concrete task type.
	        task.runFromJunitTask(changeSetIds);
    	}catch(TeamServiceRegistryException e) {
    		// A failed lookup is only printed, so the calling test continues and fails later on
    		// its own assertions if the dependencies are missing.
    		e.printStackTrace();
    	}
    }

    /**
     * Runs the three background tasks one after another for at most one pending update. A null
     * update gives empty lists, and all three tasks still run.
     */
    protected void waitForBackGroundJobsToBeCompleted(UnReferencedVersionsToConsider update) throws TeamRepositoryException{
        ArrayList<UnReferencedVersionsToConsider> updateJobs = new ArrayList<UnReferencedVersionsToConsider>(1);
        // The update job list and the change set id list are filled from the same update, so both
        // hold either one entry or none.
        if (update != null) {
            updateJobs.add(update);
        }
        
        ArrayList<String> changeSetIds = new ArrayList<String>(1);
        
        if (update != null) {
            changeSetIds.add(update.changeSetId);
        }
        try {
            CreateChangeEventForConfigUpdatesAsyncTask task = (CreateChangeEventForConfigUpdatesAsyncTask)
                    getTestHostService().getExtensionServiceToTest(IAsynchronousTask.class,CreateChangeEventForConfigUpdatesAsyncTask.class);
            // The change event task runs first and receives the update itself.
            task.runFromJunitTask(updateJobs);

           UnReferencedVersionsUpdater task2 = (UnReferencedVersionsUpdater)
            		getTestHostService().getExtensionServiceToTest(IAsynchronousTask.class,UnReferencedVersionsUpdater.class);
            // The unreferenced versions updater takes no arguments.
            task2.runFromJunitTask();
           
            ChangeSetDependencyUpdatesAsyncTask task3 = (ChangeSetDependencyUpdatesAsyncTask)
    	    			getTestHostService().getExtensionServiceToTest(IAsynchronousTask.class,ChangeSetDependencyUpdatesAsyncTask.class);
    	        // The dependency task runs last, on the change set of the update.
    	        task3.runFromJunitTask(changeSetIds);
        }catch(TeamServiceRegistryException e) {
        	e.printStackTrace();
        }
    }

    /**
     * Switches test-driven execution on or off for the same three tasks that the helpers above
     * run.
     */
    protected void setTasksinJunitMode(boolean enable) {
        try {
            UnReferencedVersionsUpdater task = (UnReferencedVersionsUpdater)
                    getTestHostService().getExtensionServiceToTest(IAsynchronousTask.class, UnReferencedVersionsUpdater.class);
            // All three lookups share one try block, so if one lookup throws, the tasks after it
            // are left in their previous mode.
            task.enableOrDisableExecutionFromJunit(enable);

            CreateChangeEventForConfigUpdatesAsyncTask task1 = (CreateChangeEventForConfigUpdatesAsyncTask)
                    getTestHostService().getExtensionServiceToTest(IAsynchronousTask.class, CreateChangeEventForConfigUpdatesAsyncTask.class);
            task1.enableOrDisableExecutionFromJunit(enable);

            ChangeSetDependencyUpdatesAsyncTask task2 = (ChangeSetDependencyUpdatesAsyncTask)
                    getTestHostService().getExtensionServiceToTest(IAsynchronousTask.class, ChangeSetDependencyUpdatesAsyncTask.class);
            task2.enableOrDisableExecutionFromJunit(enable);

        }catch(TeamServiceRegistryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the collection stored for sourceChangeSetId holds a change set whose id
     * equals valueChangeSetId.
     */
    private boolean validate(Map<String, Collection<ChangeSet>> changeSetInfo, String sourceChangeSetId, String valueChangeSetId) {
        // Null arguments and a missing key fail the test through assertions instead of producing a
        // false result.
        assertTrue(changeSetInfo != null &&  sourceChangeSetId != null && valueChangeSetId != null);
        assertTrue(changeSetInfo.containsKey(sourceChangeSetId));
        Collection<ChangeSet> collection = changeSetInfo.get(sourceChangeSetId);
        boolean doesExist = false;
        // Linear scan that stops at the first matching id; an empty collection gives false.
        for (ChangeSet change : collection) {
            if (change.getId().equals(valueChangeSetId)) {
                doesExist = true;
                break;
            }
        }
        // Gives back the result rather than asserting it, so callers can check that a dependency
        // is either present or absent.
        return doesExist;
    }
}

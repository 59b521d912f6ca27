/*
 * Exercises the SCM service's baseline and workspace comparison calls. Argument-check tests expect
 * each invalid call to throw TeamRepositoryException. Positive tests make a real change, such as
 * replacing a component baseline or committing a new file, and use the update report of that
 * change as the expected answer. createUpdateMap keys a report's item updates by item UUID,
 * mergeUpdateReports joins several such maps, and verifyEquivalentUpdates requires the expected
 * and compared maps to name the same items with the same previous and new states.
 */
package com.ibm.team.scm.service.tests;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.service.tests.process.BasicPrivateProjectHierarchy;
import com.ibm.team.scm.service.tests.samples.ServiceSampleBaselines;
import com.ibm.team.scm.service.tests.samples.ServiceSampleWorkspace;
import com.ibm.team.scm.service.tests.setup.ScmRemoteServiceTestCase;
import com.ibm.team.scm.tests.common.ISCMFichier;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("nls")
public class ConfigurationCompareTests extends ScmRemoteServiceTestCase {

    /**
     * Passed as the component list to createBaselineSet2 in testBatchBaselineCompare; the test
     * then expects the resulting set's baselines to cover both components it created.
     */
    private static final IComponentHandle[] EMPTY_COMP_ARRAY = new IComponentHandle[0];

    public ConfigurationCompareTests(String name) {
        super(name);
    }

    /**
     * Each block expects compareBaselineConfigurations to throw TeamRepositoryException. A call
     * that returns normally reaches fail, and an exception of another type propagates out of the
     * test.
     */
    public void testAPIBaselineCompare() throws Exception {
        IScmService scm = (IScmService) getService(IScmService.class);

        ServiceSampleBaselines baselines = new ServiceSampleBaselines(this);

        IBaselineHandle[] b1Array = new IBaselineHandle[] { baselines.baseline1 };
        IBaselineHandle[] emptyArray = new IBaselineHandle[0];
        // A one-element array whose only slot is null, unlike emptyArray, which has no slots at
        // all.
        IBaselineHandle[] nullArray = new IBaselineHandle[1];
        // Both baselines belong to baselines.component, since testBaseCaseBaselineCompare replaces
        // that component with baseline2, so this target names one component twice.
        IBaselineHandle[] duplicateComponents = new IBaselineHandle[] { baselines.baseline1, baselines.baseline2 };

        try {
            scm.compareBaselineConfigurations(null, b1Array, null, null); // null source
            // fail throws an assertion error rather than a TeamRepositoryException, so the catch
            // below cannot swallow it.
            fail("Should not reach this");
        } catch (TeamRepositoryException iae) {
        }

        try {
            scm.compareBaselineConfigurations(b1Array, null, null, null); // null target
            fail("Should not reach this");
        } catch (TeamRepositoryException iae) {
        }

        try {
            scm.compareBaselineConfigurations(b1Array, nullArray, null, null); // Null baseline in target
            fail("Should not reach this");
        } catch (TeamRepositoryException emce) {
        }

        try {
            scm.compareBaselineConfigurations(nullArray, b1Array, null, null); // Null baseline in source
            fail("Should not reach this");
        } catch (TeamRepositoryException emce) {
        }

        try {
            scm.compareBaselineConfigurations(b1Array, emptyArray, null, null); // Empty baseline array in target
            fail("Should not reach this");
        } catch (TeamRepositoryException emce) {
        }

        try {
            // The component is created inside the try, so a TeamRepositoryException from
            // createComponent would also satisfy this case.
            IComponent anotherComponent = scm.createComponent(uniqueName(), getAuthenticatedContributor(), null, null);
            IBaselineHandle[] diffComponentBaseline = new IBaselineHandle[] { anotherComponent.getInitialBaseline() };
            scm.compareBaselineConfigurations(b1Array, diffComponentBaseline, null, null); // Target baseline of a different component
            fail("Should not reach this");
        } catch (TeamRepositoryException emce) {
        }

        try {
            scm.compareBaselineConfigurations(b1Array, duplicateComponents, null, null); // Duplicate baseline component
            fail("Should not reach this");
        } catch (TeamRepositoryException emce) {
        }

    }

    /**
     * Uses the report of actually replacing baseline1 with baseline2 in a workspace as the
     * expected result of comparing the two baselines directly.
     */
    public void testBaseCaseBaselineCompare() throws Exception {
        IScmService scm = (IScmService) getService(IScmService.class);

        ServiceSampleBaselines baselines = new ServiceSampleBaselines(this);

        IWorkspaceHandle ws = scm.createWorkspaceWithoutFlows(getAuthenticatedContributor(), uniqueName(), "", null,
                null);

        IComponent component = baselines.component;
        // Adds the component at baseline1 first, so the replace below starts from that
        // configuration; this call's report is discarded.
        scm.updateComponents(ws, null,
                IComponentOpDescriptor.FACTORY.array(IComponentOpDescriptor.FACTORY.addComponent(component, baselines.baseline1, false)),
                false, currentState, syncTimes, monitor);
        // The replace report lists every item that changes between baseline1 and baseline2 and is
        // the expected side of the check.
        IUpdateReport ur = scm.updateComponents(ws,
                null,
                IComponentOpDescriptor.FACTORY
                .array(IComponentOpDescriptor.FACTORY.replaceComponent(component, baselines.baseline2, true)), false,
                currentState, syncTimes, monitor).getReport();
        Map<UUID, IItemUpdateReport> expected = createUpdateMap(ur);
        // The direct comparison must report the same items, with the same before and after states,
        // as the replace did.
        ur = scm.compareBaselineConfigurations(new IBaselineHandle[] { baselines.baseline1 },
                new IBaselineHandle[] { baselines.baseline2 }, null, null);
        Map<UUID, IItemUpdateReport> actual = createUpdateMap(ur);
        verifyEquivalentUpdates(expected, actual);
    }

    /**
     * Confirms that the two collections of IItemUpdateReport objects have the same item ids, and
     * those items correspond to the same versions.
     */
    private void verifyEquivalentUpdates(Map<UUID, IItemUpdateReport> expected, Map<UUID, IItemUpdateReport> actual) {
        // Equal key sets catch items that are missing from or extra on either side; the loop then
        // checks each item's details.
        assertEquals(expected.keySet(), actual.keySet());
        
        for (UUID itemId : expected.keySet()) {
            IItemUpdateReport e = expected.get(itemId);
            IItemUpdateReport a = actual.get(itemId);
            assertTrue(e.item().sameItemId(a.item()));
            assertTrue(e.getComponent().sameItemId(a.getComponent()));
            verifyEquivalentStateHandle(e.getPreviousState(), a.getPreviousState());
            verifyEquivalentStateHandle(e.getNewCurrentState(), a.getNewCurrentState());
        }
    }

    private void verifyEquivalentStateHandle(IVersionableHandle expected, IVersionableHandle actual) {
        // Both sides must be null together, as with the previous state of a newly added file.
        if (expected == null) {
            assertNull(actual);
        } else {
            // Matching both the item id and the state id means the same item at the same version.
            assertTrue(expected.sameItemId(actual));
            assertTrue(expected.sameStateId(actual));
        }
    }

    /**
     * Each update is keyed by its item's UUID; if two updates share an item id, the later one
     * replaces the earlier.
     */
    private Map<UUID, IItemUpdateReport> createUpdateMap(IUpdateReport ur) {
        Collection<IItemUpdateReport> updates = ur.updates();
        Map<UUID, IItemUpdateReport> result = new HashMap<UUID, IItemUpdateReport>(updates.size());

        for (IItemUpdateReport iur : updates) {
            result.put(iur.item().getItemId(), iur);
        }
        return result;
    }

    /**
     * Compares two baseline sets comprising multiple baselines, each component having a new file
     * in the target.
     */
    @SuppressWarnings("unchecked")
    public void testBatchBaselineCompare() throws Exception {
        IScmService scm = (IScmService) getService(IScmService.class);
        IContributorHandle authenticatedContributor = getAuthenticatedContributor();
        IComponent comp1 = scm.createComponent(uniqueName(), authenticatedContributor, null, null);
        IComponent comp2 = scm.createComponent(uniqueName(), authenticatedContributor, null, null);
        IWorkspaceHandle ws = scm.createWorkspaceWithoutFlows(authenticatedContributor, uniqueName(), "", null, null);
        // Initial baselines are taken before any commit, so the source is each component's
        // starting configuration.
        IBaselineHandle[] sourceArray = new IBaselineHandle[] { comp1.getInitialBaseline(), comp2.getInitialBaseline() };
        IComponentOpDescriptor[] ops = new IComponentOpDescriptor[2];
        ops[0] = IComponentOpDescriptor.FACTORY.addComponent(comp1, false);
        ops[1] = IComponentOpDescriptor.FACTORY.addComponent(comp2, false);
        // Both components are added in one updateComponents call.
        scm.updateComponents(ws, null, ops, false, IScmService.DELTA_PER_INVOCATION, null, null);
        
        // Each change set is created for a single component, so each component gets its own change
        // set and commit.
        IChangeSetHandle cs1 = (IChangeSetHandle) scm.createChangeSet(ws, comp1, "", false, null, null, null).getItem();
        ISCMFichier newFile1 = (ISCMFichier) ISCMFichier.ITEM_TYPE.createItem();
        newFile1.setName(uniqueName());
        newFile1.setParent(comp1.getRootFolder());
        newFile1.setContent(createRandomContent(newFile1.getContent()));
    	newFile1.setFileTimestamp(new Date());        
    	
        ICommitParameter parm = createCommitParameter(cs1);
        parm.addItemToSave(newFile1);
        // ur1 records the creation of newFile1 and becomes part of the expected result.
        IUpdateReport ur1 = scm.batchCommit(ws, asArray(parm), IScmService.DELTA_PER_INVOCATION, null, null).getReport();        
        
        IChangeSetHandle cs2 = (IChangeSetHandle) scm.createChangeSet(ws, comp2, "", false, null, null, null).getItem();
        ISCMFichier newFile2 = (ISCMFichier) ISCMFichier.ITEM_TYPE.createItem();
        newFile2.setName(uniqueName());
        newFile2.setParent(comp2.getRootFolder());
        newFile2.setContent(createRandomContent(newFile2.getContent()));
    	newFile2.setFileTimestamp(new Date());        
    	
        parm = createCommitParameter(cs2);
        parm.addItemToSave(newFile2);
        
        IUpdateReport ur2 = scm.batchCommit(ws, asArray(parm), IScmService.DELTA_PER_INVOCATION, null, null).getReport();
        
        scm.closeChangeSets(ws, new IChangeSetHandle[] { cs1, cs2 }, true, null, null, null);
        
        // The first returned item is cast to the baseline set, whose baselines become the
        // comparison target.
        IBaselineSet set = (IBaselineSet) scm.createBaselineSet2(ws, EMPTY_COMP_ARRAY, uniqueName(), uniqueName(), 1, IScmService.DELTA_PER_INVOCATION, null, null).getItems().get(0);
        List baselines = set.getBaselines();
        // getBaselines returns a raw List, so the unchecked suppression on this method covers this
        // conversion.
        IBaselineHandle[] targetArray = (IBaselineHandle[]) baselines.toArray(new IBaselineHandle[baselines.size()]);
        
        IUpdateReport actual = scm.compareBaselineConfigurations(sourceArray, targetArray, null, null);
        
        // The expected result is the union of the two commit reports. Each component gained one
        // file, so the compare should report exactly those two additions.
        Map<UUID, IItemUpdateReport> expected = mergeUpdateReports(new IUpdateReport[] { ur1, ur2 });
        verifyEquivalentUpdates(expected, createUpdateMap(actual));
    }

    /**
     * Combines the update reports into a single map keyed by the item's UUID,
     * asserting that the items in the reports aren't overlapping.
     */
    private Map<UUID, IItemUpdateReport> mergeUpdateReports(IUpdateReport[] updateReports) {
        // For example, reports with item sets {A} and {B} give a map with A and B; if the second
        // report also held A, the overlap assertion would fail.
        Map<UUID, IItemUpdateReport> result = new HashMap<UUID, IItemUpdateReport>();
        for (int i = 0; i < updateReports.length; i++) {
            IUpdateReport ur = updateReports[i];
            Map<UUID, IItemUpdateReport> temp = createUpdateMap(ur);
            // The key sets are copied because calling retainAll directly on result.keySet() would
            // remove entries from result itself.
            Set<UUID> affectedItems = new HashSet<UUID>(temp.keySet());
            Set<UUID> existingItems = new HashSet<UUID>(result.keySet());
            existingItems.retainAll(affectedItems);
            assertTrue(existingItems.isEmpty());
            result.putAll(temp);
        }
        return result;
    }

    /**
     * Passing null for clazz makes apiFailWsCompare require an IllegalArgumentException cause; the
     * last case instead checks the thrown exception class.
     */
    public void testWorkspaceCompareAPI() throws Exception {
        IScmService scm = getScmService();
        ServiceSampleWorkspace ws = new ServiceSampleWorkspace(this);
        IWorkspaceHandle ws1 = ws.getWorkspaceHandle();
        IWorkspaceHandle ws2 = scm.copyWorkspace(getAuthenticatedContributor(), ws1, null, uniqueName(), "", null, null)
                .getWorkspace();
        IComponent newComponent = scm.createComponent(uniqueName(), getAuthenticatedContributor(), null, null);
        apiFailWsCompare(null, ws1, null, null, null); // First workspace is null
        apiFailWsCompare(ws1, null, null, null, null); // Second workspace is null
        // A one-element component array whose only slot is null.
        apiFailWsCompare(ws1, ws2, new IComponentHandle[1], null, null); // null component in list
        // The new component was never added to ws1 or ws2, so restricting the compare to it must
        // fail.
        apiFailWsCompare(ws1, ws2, new IComponentHandle[] { newComponent }, null, ComponentNotInWorkspaceException.class); // Component not in
                                                                                                                           // workspace
    }

    /**
     * Builds a workspace holding 2050 components, copies it, and requires only that comparing the
     * two workspaces completes without throwing.
     */
    public void testWorkspaceCompareAPI2() throws Exception {
        IScmService scm  = getScmService();
        BasicPrivateProjectHierarchy basicPrivateProjectHierarchy = 
            new BasicPrivateProjectHierarchy(this, 
                    uniqueName("newTeamArea"), 
                    uniqueName("admin"), 
                    uniqueName("insider"), 
                    uniqueName("outsider"), 
                    uniqueName("teamOnly"), 
                    uniqueName("projectOnly"));
            IContributor user = basicPrivateProjectHierarchy.admin;
            // The workspace and components are owned by the project hierarchy's admin contributor.
            IWorkspaceHandle ws = scm.createWorkspaceWithoutFlows(user, uniqueName("newWorkspace"), "", null, null);
            // add more than 2048 components
            for (int i = 0; i < 2050; i++) {
                // Components are created and added to the workspace one call at a time.
                IComponent newComponent = scm.createComponent(uniqueName("newComponent"), user, null, null);
                scm.updateComponents(ws, null,
                    IComponentOpDescriptor.FACTORY.array(IComponentOpDescriptor.FACTORY.addComponent(newComponent, false)
                    ), false, null, null, null);
            }
            IWorkspaceHandle ws2 = scm.copyWorkspace(user, ws, null, uniqueName(), "", null, null)
            .getWorkspace();
            // The report is not examined; the test passes if this call returns normally.
            scm.compareWorkspaceConfigurations(ws, ws2, null, null); 
    }
    
    
    /**
     * A fresh copy must compare as identical; after a file is committed only to the copy, the
     * compare must report exactly that one addition.
     */
    public void testBaseCaseWorkspaceCompare() throws Exception {
        IScmService scm = getScmService();
        ServiceSampleWorkspace ws = new ServiceSampleWorkspace(this);
        IWorkspaceHandle ws1 = ws.getWorkspaceHandle();
        IWorkspaceHandle ws2 = scm.copyWorkspace(getAuthenticatedContributor(), ws1, null, uniqueName(), "", null, null)
                .getWorkspace();

        IUpdateReport ur = scm.compareWorkspaceConfigurations(ws1, ws2, null, null);
        // With the copy just made, the report must hold neither updates nor conflicts.
        assertTrue(ur.updates().isEmpty());
        assertTrue(ur.conflicts().isEmpty());

        ISCMFichier f = (ISCMFichier) ISCMFichier.ITEM_TYPE.createItem();
        f.setName(uniqueName());
        f.setParent(ws.component.getRootFolder());
        f.setContent(createRandomContent(null));
        f.setFileTimestamp(new Date());

        // The change set is created in ws2 only, so ws1 never receives the new file.
        ICommitParameter[] instructions = new ICommitParameter[] { ICommitParameter.FACTORY.create((IChangeSetHandle) scm.createChangeSet(ws2,
                ws.component, uniqueName(), true, null, null, null).getItem()) };
        instructions[0].addItemToSave(f);
        // The commit must report exactly one update, for f; its new state id is kept to check the
        // compare results.
        IUpdateReport commitReport = scm.batchCommit(ws2, instructions, null, null, null).getReport();
        assertFalse(commitReport.updates().isEmpty());
        assertEquals(1, commitReport.updates().size());
        IItemUpdateReport iur = (IItemUpdateReport) commitReport.updates().iterator().next();
        assertTrue(iur.item().sameItemId(f));
        UUID newStateId = iur.getNewCurrentState().getStateId();

        // Runs the compare twice: with i == 0 comps stays null, and with i == 1 it is restricted
        // to ws.component. Both passes must give the same single update.
        for (int i = 0; i < 2; i++) {
            IComponentHandle[] comps = null;
            if (i == 1) {
                comps = new IComponentHandle[] { ws.component };
            }

            ur = scm.compareWorkspaceConfigurations(ws1, ws2, comps, null);
            assertFalse(ur.updates().isEmpty());
            assertTrue(ur.conflicts().isEmpty());
            assertEquals(1, ur.updates().size());

            iur = (IItemUpdateReport) ur.updates().iterator().next();
            assertTrue(iur.item().sameItemId(f));
            // The file does not exist in ws1, so it has no previous state.
            assertNull(iur.getPreviousState());
            assertTrue(iur.getNewCurrentState().getStateId().equals(newStateId));
            // The set of affected component ids must be exactly the one holding the new file.
            assertTrue(ConfigUtil.getItemIds(ur.getAffectedComponents()).equals(Collections.singleton(ws.component.getItemId())));
        }

    }

    /**
     * Expects compareWorkspaceConfigurations to throw TeamRepositoryException. When clazz is null,
     * the cause must be an IllegalArgumentException; otherwise the thrown class must equal clazz
     * or be one of its supertypes, as isAssignableFrom is called on the thrown class.
     */
    private void apiFailWsCompare(IWorkspaceHandle ws1, IWorkspaceHandle ws2, IComponentHandle[] components,
            IRepositoryProgressMonitor monitor, Class clazz) throws TeamRepositoryException {
        try {
            getScmService().compareWorkspaceConfigurations(ws1, ws2, components, monitor);
            // fail raises an assertion error that is not a TeamRepositoryException, so it escapes
            // the catch and fails the test.
            fail("Should be unreachable");
        } catch (TeamRepositoryException tre) {
            if (clazz == null) {
                assertTrue(tre.getCause() instanceof IllegalArgumentException);
            } else {
                assertTrue(tre.getClass().isAssignableFrom(clazz));
            }
        }
    }
}

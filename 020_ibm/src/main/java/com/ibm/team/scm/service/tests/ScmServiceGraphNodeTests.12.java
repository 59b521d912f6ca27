package com.ibm.team.scm.service.tests;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.scm.service.tests.setup.SCMHelper;
import com.ibm.team.scm.service.tests.setup.ScmRemoteServiceTestCase;
import com.ibm.team.scm.tests.common.ISCMFichierHandle;
import java.util.List;

/**
 * Tests that workspace compares report the right incoming, outgoing and common baselines after
 * clones, deliveries, discards and component replacement.
 */
public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {

    /**
     * Test the replace component operation
     *
     * @throws Exception
     */
    public void testReplaceComponent() throws Exception {
        IScmService scm = getScmService();
        IServerSideVersionedContentService contentService = getContentService();

        // create a component with history on mainline
        IComponent comp1 = SCMHelper.createComponent(scm, getAuthenticatedContributorHandle());

        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, getAuthenticatedContributorHandle());
        SCMHelper.addComponent(scm, ws, comp1);

        // add a change and close it
        IChangeSet cs1 = SCMHelper.createChangeSet(scm, ws, comp1);
        IFolder parent1 = SCMHelper.createFolder(scm, ws, cs1, comp1.getRootFolder(), "parent1");
        ISCMFichierHandle file1 = SCMHelper.addFile(scm, ws, cs1, parent1, "file1", contentService);
        SCMHelper.closeChangeSets(scm, ws, cs1);

        // change and create baseline B2
        SCMHelper.modifyFile(scm, ws, comp1, SCMHelper.fetchFile(scm, ws, comp1, file1));
        IBaselineHandle handle1 = (IBaselineHandle)scm.createBaseline(ws, comp1, "b2", "", null, null, monitor).getItems().get(0);

        // Cloned after b2, so ws2 shares history up to b2 and anything made later in ws shows as
        // outgoing.
        IWorkspaceHandle ws2 = SCMHelper.cloneWorkspace(scm, getAuthenticatedContributor(), ws);

        // add change and make baseline B3
        IChangeSetHandle cs3 = SCMHelper.modifyFile(scm, ws, comp1, SCMHelper.fetchFile(scm, ws, comp1, file1));
        IBaselineHandle b3 = (IBaselineHandle)scm.createBaseline(ws, comp1, "b3", "", null, null, monitor).getItems().get(0);

        // Outgoing baselines are those in ws that ws2 lacks. Only b3 was created after the clone,
        // so it must be the only one.
        IChangeHistorySyncReport cr = scm.compareWorkspaces(ws, ws2, null, 3, new IComponentHandle[0], null, null);
        assertEquals(1, cr.outgoingBaselines().size());
        assertEquals(b3.getItemId(), cr.outgoingBaselines().get(0).getItemId());

        // discard and accept a change set
        scm.discardChangeSets(ws, false, new IChangeSetHandle[] { cs3 }, null, null, monitor);
        // Accepting the discarded change set puts cs3 back into the history of ws before the
        // component is replaced with b3.
        scm.accept(ws, 0, new IChangeSetHandle[] { cs3 }, null, null, null, monitor);

        // replace component
        scm.replaceComponent(ws, comp1, b3, false, false, null, null, monitor);

        // compare again
        cr = scm.compareWorkspaces(ws, ws2, null, 3, new IComponentHandle[0], null, null);
        // Discarding, re-accepting and replacing with b3 must leave the compare unchanged: b3 is
        // still the single outgoing baseline.
        assertEquals(1, cr.outgoingBaselines().size());
    }

    /**
     * Test a problem with lopsided compares. Workspace 1 will have a short
     * change set history. We will compare against workspace 2 and find the
     * common baseline. Workspace 2 will have created 513 change sets after
     * Workspace 1 was created.
     *
     * @throws Exception
     */
    public void testLopsidedCompare_315286() throws Exception {
        IScmService scm = getScmService();
        IServerSideVersionedContentService contentService = getContentService();

        // create a component
        IComponent comp1 = SCMHelper.createComponent(scm, getAuthenticatedContributorHandle());
        // fetch the initial baseline
        comp1.getInitialBaseline();

        // create workspace 1
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, getAuthenticatedContributorHandle());
        SCMHelper.addComponent(scm, ws, comp1);

        // add a change and close it
        IChangeSet cs1 = SCMHelper.createChangeSet(scm, ws, comp1);
        IFolder parent1 = SCMHelper.createFolder(scm, ws, cs1, comp1.getRootFolder(), "parent1");
        ISCMFichierHandle file1 = SCMHelper.addFile(scm, ws, cs1, parent1, "file1", contentService);
        SCMHelper.closeChangeSets(scm, ws, cs1);

        // change and create baseline
        SCMHelper.modifyFile(scm, ws, comp1, SCMHelper.fetchFile(scm, ws, comp1, file1));
        // ws2 is created from ws right after this point, which makes b2 the baseline both
        // histories share.
        IBaselineHandle b2 = (IBaselineHandle)scm.createBaseline(ws, comp1, "b2", "", null, null, monitor).getItems().get(0);

        // create workspace 2 from workspace 1
        IWorkspace ws2 = scm.createWorkspace(getAuthenticatedContributorHandle(), "w2", "", ws, null, ws, null, null, monitor).getWorkspace();

        // add a change a bunch of times
        for (int i = 0; i < 513; i++) {
            // Each pass fetches the current file state from ws2 and adds one more change set
            // there, so ws2 ends 513 change sets past b2 while ws stays at b2. The compare must
            // still find b2 as the common baseline.
            SCMHelper.modifyFile(scm, ws2, comp1, SCMHelper.fetchFile(scm, ws2, comp1, file1));
        }

        // create a baseline
        IBaselineHandle b3 = (IBaselineHandle)scm.createBaseline(ws2, comp1, "b3", "", null, null, monitor).getItems().get(0);

        // compare workspace 1 with workspace 2 to make sure it finds the common baseline b2
        IChangeHistorySyncReport cr = scm.compareWorkspaces(ws, ws2, null, 3, new IComponentHandle[0], null, null);
        // ws2 was created from ws after b2, so b2 is common to both. Only b3 is incoming, and ws
        // has nothing ws2 lacks.
        assertEquals(1, cr.incomingBaselines().size());
        assertEquals(0, cr.outgoingBaselines().size());
        assertEquals(b2.getItemId(), cr.commonBaseline(comp1).getItemId());
        assertEquals(b3.getItemId(), cr.incomingBaselines().get(0).getItemId());
    }
    /**
     * Test replacing a component after delivering and accepting baselines
     *
     * @throws Exception
     */
    public void test310277() throws Exception {
        IScmService scm = getScmService();
        IServerSideVersionedContentService contentService = getContentService();

        // create a component.
        IComponent comp1 = SCMHelper.createComponent(scm, getAuthenticatedContributorHandle());

        // create an empty workspace and add the component
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, getAuthenticatedContributorHandle());
        SCMHelper.addComponent(scm, ws, comp1);
        // ws2 is cloned before any change sets exist, so everything below reaches it only through
        // the explicit deliveries.
        IWorkspaceHandle ws2 = SCMHelper.cloneWorkspace(scm, getAuthenticatedContributor(), ws);

        // create a change set with a file
        IChangeSet cs0 = SCMHelper.createChangeSet(scm, ws, comp1);
        IFolder parent1 = SCMHelper.createFolder(scm, ws, cs0, comp1.getRootFolder(), "parent1");
        ISCMFichierHandle file1 = SCMHelper.addFile(scm, ws, cs0, parent1, "file1", contentService);
        SCMHelper.closeChangeSets(scm, ws, cs0);

        // deliver without creating a baseline
        scm.deliverCombined(ws, null, ws2, new IBaselineHandle[0], new IChangeSetHandle[] { cs0 }, null, null, null, monitor);

        // Create a new change set, add some changes to the file, and create a baseline
        IChangeSetHandle cs1 = SCMHelper.modifyFile(scm, ws, comp1, SCMHelper.fetchFile(scm, ws, comp1, file1));
        // b1 is built on cs1, which is delivered to ws2 only as part of this baseline and is then
        // discarded from ws.
        IBaselineHandle b1 = (IBaselineHandle)scm.createBaseline(ws, comp1, "b1", "", null, null, monitor).getItems().get(0);

        // deliver the baseline but no change sets
        scm.deliverCombined(ws, null, ws2, new IBaselineHandle[] { b1 }, EMPTY_CS, null, null, null, monitor);

        // Discard the change set
        scm.discardChangeSets(ws, false, new IChangeSetHandle[] { cs1 }, null, null, monitor);

        // Add more changes, create a baseline
        SCMHelper.modifyFile(scm, ws, comp1, SCMHelper.fetchFile(scm, ws, comp1, file1));
        IBaselineHandle b2 = (IBaselineHandle)scm.createBaseline(ws, comp1, "b2", "", null, null, monitor).getItems().get(0);

        // Accept B1 from ws2 to ws1
        scm.acceptCombined(ws, 0, ws2, null,  new IBaselineHandle[] { b1 }, EMPTY_CS, null, null, monitor);

        // Replace with b2
        scm.replaceComponent(ws, comp1, b2, false, true, null, null, monitor);

        // After replacing with b2, each workspace must hold exactly one baseline the other lacks.
        IChangeHistorySyncReport cr = scm.compareWorkspaces(ws, ws2, null, 3, new IComponentHandle[0], null, null);

        List<IBaselineHandle> outgoingBaselines = cr.outgoingBaselines();
        List<IBaselineHandle> incomingBaselines = cr.incomingBaselines();
        assertEquals(1, outgoingBaselines.size());
        assertEquals(1, incomingBaselines.size());
    }
}

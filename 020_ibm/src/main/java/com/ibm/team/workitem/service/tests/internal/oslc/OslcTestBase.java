/*
 * Abstract base for OSLC service tests, where each instance is bound to the content type and OSLC
 * version that its subclass passes to the constructor. Running as admin, setUp creates an OSLC
 * client for that version and an empty delete list. It also creates the shared project area if no
 * earlier test has done so, and looks up its "defect" work item type. Tests record the locations
 * of the work items they create, and tearDown deletes each one through the client before shutting
 * the client down. OslcTestSetup clears the static project area once a wrapped suite ends, so the
 * next suite starts with a new one.
 */
package com.ibm.team.workitem.service.tests.internal.oslc;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.rtc.common.service.tests.AbstractCommonRemoteServiceTestCase;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.tests.TestUtils;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.util.OslcTestClient;

import java.util.ArrayList;
import java.util.List;

import junit.extensions.TestSetup;
import junit.framework.Test;

public abstract class OslcTestBase extends AbstractCommonRemoteServiceTestCase {

    /**
     * Decorator that runs once after every test in the suite it wraps.
     */
    public static class OslcTestSetup extends TestSetup {

        public OslcTestSetup(Test test) {
            super(test);
        }

        @Override
        protected void tearDown() throws Exception {
            // Clearing the static handle makes the next test's setUp create a new shared project
            // area instead of reusing this suite's area.
            OslcTestBase.fgProjectArea = null;
            super.tearDown();
        }

    }

    protected boolean fForceRedirection = true;
    protected ContentType fContentType;
    protected Version fOslcVersion;
    protected OslcTestClient fClient;

    /**
     * Holds the "defect" type of the shared project area. It is found in setUp and cleared in
     * tearDown.
     */
    protected IWorkItemType fWorkItemType;

    /**
     * Static, so every test instance in a suite reuses one project area. setUp creates it lazily
     * and OslcTestSetup resets it.
     */
    protected static IProjectAreaHandle fgProjectArea;

    protected OslcTestBase(ContentType contentType, Version oslcVersion) {
        super();
        this.fContentType = contentType;
        this.fOslcVersion = oslcVersion;
    }

    protected OslcTestBase(String name, ContentType contentType, Version oslcVersion) {
        super(name);
        this.fContentType = contentType;
        this.fOslcVersion = oslcVersion;
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // The client, the delete list and the project area are all set up inside an admin
        // transaction, so the item creation and lookup run with admin rights.
        TeamServiceContext.runAsAdmin(new ITransactionRunnable<Void>() {
            public Void run() throws TeamRepositoryException {
                fClient = OslcTestClient.getOSLCWorkItemClient(getTestHostService(), fOslcVersion, getJazzServerUrl());
                fWorkItemsToDelete = new ArrayList<String>();

                // Only the first test after a reset creates the project area. Later tests reuse
                // the handle and only repeat the type lookup.
                if (fgProjectArea == null)
                    fgProjectArea = TestUtils.createSharedProjectArea("OSLC Test Project", getWorkItemServer()
                            .getAuditableServer());

                // Find defect workitem type
                fWorkItemType = getWorkItemServer().findWorkItemType(fgProjectArea, "defect", null);

                return null;
            }
        });

    }

    /**
     * The contains check keeps each location in the list at most once, so cleanWorkItems sends a
     * single delete for it.
     */
    protected void addWorkItemToDeleteList(String workItemLoc) {
        if (!this.fWorkItemsToDelete.contains(workItemLoc))
            this.fWorkItemsToDelete.add(workItemLoc);
    }

    /**
     * For a test that has already deleted the work item itself, so that tearDown does not try to
     * delete it a second time.
     */
    protected void removeWorkItemFromDeleteList(String workItemLoc) {
        if (this.fWorkItemsToDelete.contains(workItemLoc))
            this.fWorkItemsToDelete.remove(workItemLoc);
    }

    @Override
    protected void tearDown() throws Exception {

        // Cleanup must run before the client is shut down, because the deletes are sent through
        // that client.
        cleanWorkItems();

        fWorkItemsToDelete = null;

        fWorkItemType = null;
        fContentType = null;
        fOslcVersion = null;

        fClient.shutDown();
        fClient = null;

        super.tearDown();
    }

    /**
     * Each delete has its own try/catch, so one failure (for example, an item that is already
     * gone) neither stops the later deletes nor fails tearDown. The list is then cleared. A null
     * or empty list does nothing.
     */
    protected void cleanWorkItems() throws Exception {
        if (fWorkItemsToDelete != null && fWorkItemsToDelete.size() > 0) {
            for (String workItem : fWorkItemsToDelete) {
                try {
                    fClient.delete(workItem, fContentType.getValue());
                } catch (Exception e) {
                    // ignore error
                }
            }
            fWorkItemsToDelete.clear();
        }
    }

    /**
     * Locations registered for deletion. It is created fresh in each setUp and set to null in
     * tearDown.
     */
    protected List<String> fWorkItemsToDelete;

    protected IWorkItemServer getWorkItemServer() {
        return getService(IWorkItemServer.class);
    }

    protected IContributorHandle getContributor(String contributorId) throws Exception {
        IContributorService contributorService = getService(IContributorService.class);
        Object o = contributorService.fetchContributorByUserId(contributorId);
        if (o == null) {
            IContributor newContributor = (IContributor) IContributor.ITEM_TYPE.createItem();
            newContributor.setUserId(contributorId);
            newContributor.setName(contributorId);
            newContributor.setEmailAddress(contributorId + "@oslctests.com");
            o = getService(IContributorService.class).saveContributor(newContributor);
        }
        return (IContributorHandle) o;
    }

    /**
     * Resolves the id to a contributor first, which creates one if needed, and then asks the
     * contributor service for its URI.
     */
    protected String getContributorURL(String contributorId) throws Exception {
        return getContributorURL(getContributor(contributorId));
    }

    protected String getContributorURL(IContributorHandle contributor) throws Exception {
        return getService(IContributorService.class).getURIForContributor(contributor);
    }

}

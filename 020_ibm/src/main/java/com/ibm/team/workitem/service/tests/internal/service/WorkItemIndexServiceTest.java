/*
 * Integration tests that drive the work item indexing service against a repository filled through
 * the test fixture builder. The global-index tests create project areas and work items, call an
 * index creation method and require an OK status. The update test waits for background jobs, stops
 * indexing and records a start timestamp. It then makes a series of deletions, edits and
 * attachment changes while recording the index updates it expects, asks the service for the
 * updates between that timestamp and now, and compares the two. setUp gets the shared services and
 * a saved project area, and tearDown restarts indexing because a test may have stopped it.
 */
package com.ibm.team.workitem.service.tests.internal.service;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.IWorkItemTestService;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.lucene.FulltextHelper;
import com.ibm.team.workitem.service.internal.lucene.IWorkItemIndexingService;
import com.ibm.team.workitem.service.tests.WorkItemIntegrationTestCase;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.eclipse.core.runtime.IStatus;

/**
 * Tests the work item indexing service.
 * 
 */
public class WorkItemIndexServiceTest extends WorkItemIntegrationTestCase {

    /**
     * Project area saved in setUp; the update test and the attachment helpers put their work items
     * and attachments here.
     */
    private IProjectArea fProjectArea;
    /**
     * Indexing service used by testUpdateIndex; the other tests look the service up again into a
     * local variable.
     */
    private IWorkItemIndexingService fTestObject;

	/**
	 * Builds partial URI references for deleted items and resolves attachments from their
	 * references.
	 */
	private IAuditableServer fAuditableServer;

	/**
	 * Deletes, saves and looks up work items and attachments for the tests and helpers.
	 */
	private IWorkItemServer fWorkItemServer;
    
    /**
     * Builds a JUnit 3 suite from every public test method of this class.
     */
    public static Test suite() {
        return new TestSuite(WorkItemIndexServiceTest.class);
    }

    public WorkItemIndexServiceTest() {
        // Default constructor
    }

    public WorkItemIndexServiceTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        fProjectArea = (IProjectArea) ($.projectArea(WorkItemIndexServiceTest.class.getName(), true).save());

        fTestObject = (IWorkItemIndexingService) getService(IWorkItemIndexingService.class);
        
		fAuditableServer = getService(IAuditableServer.class);

		fWorkItemServer = getService(IWorkItemServer.class);
    }
    
    @Override
    protected void tearDown() throws Exception {
		// Restart the indexing service in case any test disabled it
    	startIndex();
    	super.tearDown();
    }

    public void testCreateGlobalIndexForProjects() throws Throwable {
        IProjectArea projectArea = (IProjectArea) $.projectArea().save();
        // Saves 4111 work items with numbered summaries, from "test work item 0" to "test work
        // item 4110", all in one project area.
        for (int i = 0; i < 4111; i++) {
            $.workItem().projectArea(projectArea).summary("test work item " + i).save();
        }

        IWorkItemIndexingService workItemIndexingService = (IWorkItemIndexingService) getService(IWorkItemIndexingService.class);
        assertNotNull(workItemIndexingService);
        IStatus status = workItemIndexingService.createGlobalIndexForProjects(Collections.singletonList((IProjectAreaHandle) projectArea));

        // A failed status that carries an exception is rethrown so the real cause and stack trace
        // are reported; a failed status without one falls through to the assertion, which shows
        // the status message.
        if (!status.isOK() && status.getException() != null) {
            throw status.getException();
        }
        assertTrue(status.getMessage(), status.isOK());
    }

    public void testCreateGlobalIndexForProjectsWithThreeProjectAreas() throws Throwable {
        List<IProjectAreaHandle> projectAreas = new ArrayList<IProjectAreaHandle>();
        // Three project areas with three work items each, nine work items in all, and one handle
        // per area in the list.
        for (int i = 0; i < 3; i++) {
            IProjectArea pa = (IProjectArea) $.projectArea().save();
            projectAreas.add(pa);
            for (int j = 0; j < 3; j++) {
                $.workItem().projectArea(pa).summary("test work item " + j + " in pa " + i).save();
            }
        }

        IWorkItemIndexingService workItemIndexingService = (IWorkItemIndexingService) getService(IWorkItemIndexingService.class);
        assertNotNull(workItemIndexingService);
        IStatus status = workItemIndexingService.createGlobalIndexForProjects(projectAreas);

        assertTrue(status.getMessage(), status.isOK());
    }

    public void testCreateGlobalIndexForProjectsWithWithProjectAreaSizeExceedingPredicateLimit() throws Throwable {
        List<IProjectAreaHandle> projectAreas = new ArrayList<IProjectAreaHandle>();

        IProjectArea pa = (IProjectArea) $.projectArea().save();
        for (int i = 0; i < 3; i++) {
            $.workItem().projectArea(pa).summary("test work item " + i).save();
        }

        // add more project areas than the predicate limit
        for (int i = 0; i < 1010; i++) {
            // The same handle is added every time, so the list holds 1010 duplicates of one
            // project area, and the service must still return OK.
            projectAreas.add(pa);
        }
        
        IWorkItemIndexingService workItemIndexingService = (IWorkItemIndexingService) getService(IWorkItemIndexingService.class);
        assertNotNull(workItemIndexingService);
        IStatus status = workItemIndexingService.createGlobalIndexForProjects(projectAreas);

        assertTrue(status.getMessage(), status.isOK());
    }

    public void testCreateGlobalIndex() throws Throwable {
        IWorkItemIndexingService workItemIndexingService = (IWorkItemIndexingService) getService(IWorkItemIndexingService.class);
        assertNotNull(workItemIndexingService);
        // No project list is passed here, so the run covers whatever the repository holds,
        // including items left by other tests.
        IStatus status = workItemIndexingService.createGlobalIndex();

        if (!status.isOK() && status.getException() != null) {
            throw status.getException();
        }
        assertTrue(status.getMessage(), status.isOK());
    }

    /**
     * Test getArtifacts(List<IWorkItemHandle>)
     *
     */
    public void testGetArtifacts() throws Throwable {
        IWorkItemIndexingService workItemIndexingService = (IWorkItemIndexingService) getService(IWorkItemIndexingService.class);
        assertNotNull(workItemIndexingService);

        List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
 
        IProjectArea projectArea = (IProjectArea) $.projectArea().save();
        for (int i = 0; i < 10; i++) {
            IWorkItem wi = (IWorkItem) $.workItem().projectArea(projectArea).summary("wi" + i).description("some content").save();
            handles.add(wi);
        }

        Collection<IInformationArtifact> artifacts = workItemIndexingService.getArtifacts(handles);
        // One artifact is expected per handle, so 10 handles must give 10 artifacts.
        assertEquals(handles.size(), artifacts.size());
    }

    /**
     * Test getArtifacts(List<IWorkItemHandle>)
     * With some deleted work items in the list.
     */
    public void testGetArtifactsWithDeletedWorkItems() throws Throwable {
        IWorkItemIndexingService workItemIndexingService = (IWorkItemIndexingService) getService(IWorkItemIndexingService.class);
        assertNotNull(workItemIndexingService);

        List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
        IProjectArea projectArea = (IProjectArea) $.projectArea().save();
        for (int i = 0; i < 10; i++) {
            IWorkItem wi = (IWorkItem) $.workItem().projectArea(projectArea).summary("wi" + i).description("some content").save();
            handles.add(wi);
            if (i == 0) {
            	// The first work item is deleted right after it is saved, but its handle stays in
            	// the list; with 10 handles the service must skip it and return 9 artifacts.
            	fWorkItemServer.deleteWorkItem(wi);
            }
        }

        Collection<IInformationArtifact> artifacts = workItemIndexingService.getArtifacts(handles);
        assertEquals(handles.size()-1, artifacts.size());
    }
    

	public void testUpdateIndex() throws Exception {
		// given
		final IWorkItem workItemToDelete = 
				(IWorkItem) $.workItem().projectArea(fProjectArea).save();
		IWorkItem workItemToUpdate = 
				(IWorkItem) $.workItem().projectArea(fProjectArea).save();

		// work item with existing attachment
		IWorkItem workItemToRemoveAttachment = aWorkItemWithAttachments();
		IAttachment attachmentToRemove = 
				getAttachment(workItemToRemoveAttachment);

		// work item to add an existing attachment to
		IAttachment existingAttachment = attachmentToRemove;
		IWorkItem workItemToAddExistingAttachment = 
				(IWorkItem) $.workItem().projectArea(fProjectArea).save();

		IWorkItem workItemToAddNewAttachment = 
				(IWorkItem) $.workItem().projectArea(fProjectArea).save();

		// The owning work item is not kept; only its first attachment is, and it is deleted
		// outright later.
		IAttachment attachmentToDelete = getAttachment(aWorkItemWithAttachments());

		IWorkItem workItemToAddNonSupportedAttachment = 
				(IWorkItem) $.workItem().projectArea(fProjectArea).save();
		
		// wait until all indexing work is finished and deactivate indexing
		joinServerJob();
		stopIndex();

		// The window opens only after the join and the stop above, so every save made while
		// building the fixture falls before it and every change below falls after it.
		final Timestamp from = new Timestamp(System.currentTimeMillis());

		final IndexUpdates expected = new IndexUpdates();
		
		// remove work item to delete
		fWorkItemServer.deleteWorkItem(workItemToDelete);
		// Deletions are expected as partial references built with the auditable server, with null
		// in the second position, unlike the attachment unlink below, which passes the owning work
		// item's URI.
		expected.deleted(
				FulltextHelper.createPartialURIReference(workItemToDelete, fAuditableServer), null);

		// update summary of work item to update
		workItemToUpdate = updateWorkItemSummary(workItemToUpdate, UUID.generate().getUuidValue());
		// The reference is built from the copy that updateWorkItemSummary fetches again after
		// saving, not from the earlier copy.
		expected.modified(FulltextHelper.createURIReference(workItemToUpdate, fWorkItemServer));

		// create work item to add
		IWorkItem createdWorkItem = (IWorkItem) $.workItem().projectArea(fProjectArea).save();
		// A work item created inside the window is expected as a modification.
		expected.modified(FulltextHelper.createURIReference(createdWorkItem, fWorkItemServer));
		
		// create and remove work item
		IWorkItem createdAndDeletedWorkItem = 
				(IWorkItem) $.workItem().projectArea(fProjectArea).save();
		fWorkItemServer.deleteWorkItem(createdAndDeletedWorkItem);
		// Created and deleted inside the window, this item is expected only as a deletion.
		expected.deleted(
				FulltextHelper.createPartialURIReference(createdAndDeletedWorkItem, fAuditableServer), null);

		// remove attachment from work item with known attachments
		removeAttachment(workItemToRemoveAttachment);

		URIReference removedAttachmentWorkItemUri = FulltextHelper.createURIReference(workItemToRemoveAttachment, fWorkItemServer);
		// Unlinking an attachment is expected to give two entries: the work item as modified, and
		// the attachment as deleted with the work item's URI attached.
		expected.modified(removedAttachmentWorkItemUri);
		expected.deleted(
				FulltextHelper.createURIReference(attachmentToRemove, fAuditableServer), removedAttachmentWorkItemUri);

		// add attachment to work item
		addAttachment(workItemToAddExistingAttachment, existingAttachment);
		expected.modified(FulltextHelper.createURIReference(workItemToAddExistingAttachment, fWorkItemServer));
		// Linking the attachment to this second item is expected to mark both the item and the
		// attachment as modified.
		expected.modified(FulltextHelper.createURIReference(existingAttachment, fAuditableServer));

		IAttachment addedAttachment = aSupportedAttachment();
		// A supported and an unsupported attachment are linked in one save, but only the supported
		// one is expected, together with the work item.
		addAttachment(workItemToAddNewAttachment, addedAttachment, anUnSupportedAttachment());
		expected.modified(FulltextHelper.createURIReference(workItemToAddNewAttachment, fWorkItemServer));
		expected.modified(FulltextHelper.createURIReference(addedAttachment, fAuditableServer));
		
		// remove attachment
		fWorkItemServer.deleteAttachment(attachmentToDelete, null);
		expected.deleted(
				FulltextHelper.createPartialURIReference(attachmentToDelete, fAuditableServer), null);

		// add unsupported attachment
		addAttachment(workItemToAddNonSupportedAttachment, anUnSupportedAttachment());
		// When only an unsupported attachment is linked, only the work item is expected as
		// modified.
		expected.modified(FulltextHelper.createURIReference(workItemToAddNonSupportedAttachment, fWorkItemServer));

		// when
		final IndexUpdaterMock target = new IndexUpdaterMock();
		// The window closes at the moment of the call, and the mock collects every update the
		// service reports.
		fTestObject.updateIndex(from, new Timestamp(System.currentTimeMillis()), target);
		
		// then
		expected.assertSameUpdates(target.getUpdates());
	}

	/**
	 * Resolves the current references, adds one ATTACHMENT reference per argument and saves them
	 * with a working copy in one call. It then fetches the item again with the full profile so the
	 * returned copy shows the saved state.
	 */
	private IWorkItem addAttachment(IWorkItem workItem, IAttachment... attachments)
			throws TeamRepositoryException {
		IWorkItemReferences workItemReferences = fWorkItemServer.resolveWorkItemReferences(workItem, null);
		for (IAttachment attachment : attachments) {
			workItemReferences.add(
					WorkItemEndPoints.ATTACHMENT,
					IReferenceFactory.INSTANCE.createReferenceToItem(attachment)
					);
		}

		fWorkItemServer.saveWorkItem2(
				(IWorkItem) workItem.getWorkingCopy(), workItemReferences, null);

		return fWorkItemServer.findWorkItemById(
				workItem.getId(), IWorkItem.FULL_PROFILE, null);
	}

	/**
	 * Attachment with content type text/plain.
	 */
	private IAttachment aSupportedAttachment() 
			throws IOException, TeamRepositoryException {
		return anAttachment("text/plain");
	}

	/**
	 * Attachment with content type application/unknown.
	 */
	private IAttachment anUnSupportedAttachment() 
			throws IOException, TeamRepositoryException {
		return anAttachment("application/unknown");
	}

	/**
	 * The content is an empty temporary file with a .txt suffix, deleted when the JVM exits;
	 * callers change only the content type.
	 */
	private IAttachment anAttachment(final String contentType) 
			throws IOException, TeamRepositoryException {
		File tempFile = File.createTempFile(UUID.generate().getUuidValue(),".txt");
		tempFile.deleteOnExit();
		
		return (IAttachment) $.attachment().content(tempFile).contentType(contentType).projectArea(fProjectArea).save();
	}

	/**
	 * Unlinks the first ATTACHMENT reference and saves. The item must have at least one
	 * attachment, otherwise get(0) throws IndexOutOfBoundsException.
	 */
	private void removeAttachment(IWorkItem workItem) throws Exception {
		IWorkItemReferences workItemReferences = fWorkItemServer.resolveWorkItemReferences(workItem, null);
		workItemReferences.remove(workItemReferences.getReferences(WorkItemEndPoints.ATTACHMENT).get(0));
		fWorkItemServer.saveWorkItem2((IWorkItem) workItem.getWorkingCopy(), workItemReferences, null);
	}

	/**
	 * Both attachments share one temporary file and the text/plain type; with two of them,
	 * unlinking the first still leaves one on the item.
	 */
	private IWorkItem aWorkItemWithAttachments() throws Exception {
		File tempFile = File.createTempFile(UUID.generate().getUuidValue(),".txt");
		tempFile.deleteOnExit();
		
		return (IWorkItem) $.workItem()
				.projectArea(fProjectArea)
				.attachment($.attachment().content(tempFile).contentType("text/plain"))
				.attachment($.attachment().content(tempFile).contentType("text/plain"))
				.save();
	}

	/**
	 * Takes the first ATTACHMENT reference, casts it to an item reference and resolves the
	 * attachment with the full profile. It throws if the item has no attachments or if that
	 * reference does not point to an item.
	 */
	private IAttachment getAttachment(IWorkItem workItem) throws Exception {
		IWorkItemReferences workItemReferences = fWorkItemServer.resolveWorkItemReferences(workItem, null);
		IReference reference = workItemReferences.getReferences(WorkItemEndPoints.ATTACHMENT).get(0);
		return (IAttachment) fAuditableServer.resolveAuditable((IAuditableHandle) ((IItemReference)reference).getReferencedItem(), IAttachment.FULL_PROFILE, null);
	}

	/**
	 * Sets the summary from XML text, saves the working copy without passing references, and
	 * returns a freshly fetched full copy.
	 */
	private IWorkItem updateWorkItemSummary(IWorkItem workItem, String summary) throws Exception {
		IWorkItem workingCopy = (IWorkItem) workItem.getWorkingCopy();
		workingCopy.setHTMLSummary(XMLString.createFromXMLText(summary));
		fWorkItemServer.saveWorkItem2(workingCopy, null, null);
		return fWorkItemServer.findWorkItemById(workItem.getId(), IWorkItem.FULL_PROFILE, null);
	}


	/**
	 * Waits for queued server jobs, including pending indexing work, through the test service.
	 */
	private void joinServerJob() throws Exception {
		((IWorkItemTestService)getService(IWorkItemTestService.class)).joinServerJob();
	}

	/**
	 * Turns indexing off through the test service, so changes made afterwards wait for updateIndex
	 * instead of being indexed at once.
	 */
	private void stopIndex() throws Exception {
		((IWorkItemTestService)getService(IWorkItemTestService.class)).stopIndex();
	}

	/**
	 * Turns indexing back on; tearDown calls it after every test.
	 */
	private void startIndex() throws Exception {
		((IWorkItemTestService)getService(IWorkItemTestService.class)).startIndex();
	}
}

/*
 * Checks how repository item access behaves while an online migration or a server rename is under
 * way. Each test starts that state through inherited helpers, issues reads and writes, and asserts
 * which ones succeed or throw. During a migration, reads and change-event saves and deletes are
 * expected to succeed, while ordinary contributor saves must throw MigrationInProgressException.
 * During a local server rename, service lookups are expected to throw or return null until the
 * rename ends and the services reactivate. Each test must end the migration or rename it started,
 * most of them inside finally blocks, so later tests run against a normal server.
 */
package com.ibm.team.repository.service.tests.api;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.MigrationInProgressException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.tests.TestRunMode;
import com.ibm.team.repository.common.tests.utils.TestMode;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.tests.common.service.IContributorTestService;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

@Secure
public class IRepositoryItemAccessValidateServiceTest extends AbstractReadOnlyServiceTest {

    /**
     * Used only for debug messages around the transaction service checks after a rename.
     */
    private static final Logger log = Logger.getLogger(IRepositoryItemAccessValidateServiceTest.class);

    public IRepositoryItemAccessValidateServiceTest(String name) {
        super(name);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * The contributor is saved before the migration starts, so the fetch inside the migration
     * window tests only read access, which is expected to be allowed.
     */
    public void testReadItem() throws Exception {
        IContributor newContrib = getUnsavedNewContrib();
        IContributor savedContributor = getContributorTestService().saveContributor(newContrib);
        assertNotNull(savedContributor);

        // The returned id identifies this migration and must be handed back to
        // finishOnlineMigration; the finally block ends the migration even when the fetch fails.
        String applicationId = startOnlineMigration();
        try {
            IItem fetchedContributor = getRepoItemService().fetchItem(savedContributor, null);
            assertNotNull(fetchedContributor);
        } finally {
            finishOnlineMigration(applicationId);
        }
    }

    /**
     * Checks that a plain contributor save is rejected during migration and that the finalization
     * save path still accepts the same unsaved contributor. It then checks that ordinary saves
     * work again once the migration ends.
     */
    @TestRunMode(mode=TestMode.JTS)
    public void testWriteItem() throws Exception {
        IContributor newContrib = getUnsavedNewContrib();
        IContributor savedContributor = getContributorTestService().saveContributor(newContrib);
        assertNotNull(savedContributor);
        String applicationId = startOnlineMigration();
        
        IContributor newContrib2 = getUnsavedNewContrib();
        try{
            // This save must throw MigrationInProgressException. Any other exception propagates
            // and fails the test, and returning normally reaches fail().
            getContributorTestService().saveContributor(newContrib2);
            fail("Should not be able to save contributor when migration is in progress");
        }
        catch(MigrationInProgressException e){
            // Expected result
        }
        // newContrib2 is reused because the rejected save above left it unstored; this
        // finalization-specific method is the one write path expected to get past the migration
        // block.
        savedContributor = getContributorTestService().saveContributorDuringMigrationFinalization(newContrib2);
        assertNotNull(savedContributor);
        
        // After this call, writes through the regular contributor service must succeed again,
        // which the save of newContrib3 confirms.
        finishOnlineMigration(applicationId);
        IContributor newContrib3 = getUnsavedNewContrib();
        savedContributor = getContributorService().saveContributor(newContrib3);
        assertNotNull(savedContributor);
    }
    
    /**
     * Change events are expected to stay writable during migration: saving a new one, reading it
     * back, and deleting the one saved before the migration must all succeed.
     */
    @TestRunMode(mode=TestMode.JTS)
    public void testWriteItem_ChangeEvent() throws Exception {
        IChangeEvent savedChangeEvent = getChangeEventService().save(getUnsavedNewChangeEvent());
        assertNotNull(savedChangeEvent);
        String applicationId = startOnlineMigration();
        try{
            IChangeEvent savedChangeEvent2 = getChangeEventService().save(getUnsavedNewChangeEvent());
            assertNotNull(savedChangeEvent2);
            IItem fetchedChangeEvent = getRepoItemService().fetchItem(savedChangeEvent2, null);
            assertNotNull(fetchedChangeEvent);
     
            // Only MigrationInProgressException is turned into a failure here; any other exception
            // from delete propagates and fails the test anyway.
            try{
                getChangeEventService().delete(savedChangeEvent);
            }
            catch(MigrationInProgressException e){
                fail("Should be able to delete change event when migration is in progress");
            }
        }
        finally{
            finishOnlineMigration(applicationId);
        }
        
        // Confirms that change-event saves still work after the migration has been finished.
        IChangeEvent savedChangeEvent3 = getChangeEventService().save(getUnsavedNewChangeEvent());
        assertNotNull(savedChangeEvent3);
    }
    
    /**
     * During a local server rename, merely looking up the repository item service is expected to
     * throw. After the rename ends, the test waits for the services to come back and checks that a
     * contributor can be saved again.
     */
    @TestRunMode(mode=TestMode.JTS)
    public void testWriteItem_ServerRename() throws Exception {
        IContributor newContrib = getUnsavedNewContrib();
        IContributor savedContributor = getContributorTestService().saveContributor(newContrib);
        assertNotNull(savedContributor);
        
        try
        {
            startServerRename();
            // fail() raises an assertion error, which is not an Exception, so it passes through
            // the broad catch below rather than being swallowed.
            getRepoItemService();
            fail("Should not be able to get the repo item service when the server rename is in progress");
        }
        catch (Exception e)
        {
        	// Exception expected
        }
        finally
        {
            // Ending the rename in finally takes the server out of the rename state even when the
            // lookup assertion fails.
            endServerRename();
        }
        
        // Services go inactive during the rename, so both waits are needed before any lookup; the
        // transaction service is waited on by name because the next assertion depends on it.
        waitForServicesToActivateAfterRename();
        waitForServiceToActivateAfterRename(ITransactionService.class);

        log.debug("Asserting transaction service not null after a rename.");
        ITransactionService transactionService = getTransactionService();
        assertNotNull("Transaction service must not be null",transactionService);

        IContributor newContrib3 = getUnsavedNewContrib();
        savedContributor = getContributorService().saveContributor(newContrib3);
        assertNotNull(savedContributor);
    }
    
    /**
     * Unlike the previous test, this one expects lookups during a local rename to return null
     * rather than throw, for both the change event service and the transaction service.
     */
    @TestRunMode(mode=TestMode.JTS)
    public void testWriteItem_ChangeEvent_ServerRename() throws Exception {
        IChangeEvent savedChangeEvent = getChangeEventService().save(getUnsavedNewChangeEvent());
        assertNotNull(savedChangeEvent);
        try
        {
            startServerRename();
            IChangeEventService changeEventService = getChangeEventService();
            assertNull(changeEventService);
        	
            log.debug("Asserting transaction service is null during a rename");
            ITransactionService transactionService = getTransactionService(); 
            assertNull("testWriteItem_ChangeEvent_ServerRename: Transaction service must be null",transactionService);
        }
        finally{
            endServerRename();
        }
        // Same reactivation wait as in testWriteItem_ServerRename; the lookups below depend on the
        // services being active again.
        waitForServicesToActivateAfterRename();
        waitForServiceToActivateAfterRename(ITransactionService.class);
        
        ITransactionService transactionService = getTransactionService();
        log.debug("Asserting transaction service not null after rename");
        // Logs whether the local rename flag is still set, to help explain a null transaction
        // service if the assertion below fails.
        log.debug("ServerRenameInProgress: " + getServerRenameProgressService().isServerRenameInProgress());
        
        assertNotNull("testWriteItem_ChangeEvent_ServerRename: Transaction service must not be null",transactionService);

        IChangeEvent savedChangeEvent3 = getChangeEventService().save(getUnsavedNewChangeEvent());
        assertNotNull(savedChangeEvent3);
    }

    
    /**
     * A global rename in progress, as opposed to a local one, is expected to leave the repository
     * item service available.
     */
    @TestRunMode(mode=TestMode.JTS)
    public void testRepoItemServer_GlobalServerRename() throws Exception {
        try
        {
            setGlobalServerRenameInProgress();
            IRepositoryItemService itemService = getRepoItemService();
            assertNotNull(itemService);
        }
        finally
        {
            // The global flag is reset first. The rest of the block only prints diagnostics when
            // the transaction service is missing or its lookup throws, and it never fails the
            // test.
            resetGlobalServerRenameInProgress();
            try {
                ITransactionService transactionService = getTransactionService();
                if(null==transactionService) {
                    System.out.println("DBG: Inside testRepoItemServer_GlobalServerRename: Transaction service must not be null");
                    System.out.println("DBG: " + getServerRenameProgressService().isServerRenameInProgress());
                    System.out.println("DBG: Global Status " +  getGlobalServerRenameProgressService().isApplicationRenameInProgress());
                }
            }
            catch(Exception e)
            {
                System.out.println("DBG: Exception: Inside testRepoItemServer_GlobalServerRename: Transaction service must not be null");
                System.out.println("DBG: " + getServerRenameProgressService().isServerRenameInProgress());
                System.out.println("DBG: Global Status " +  getGlobalServerRenameProgressService().isApplicationRenameInProgress());
                e.printStackTrace();
            }

        }
    }

        
    
    /**
     * Checks that a contributor save is rejected while the global rename flag is set, and that the
     * same unsaved contributor saves normally once the flag is reset.
     */
    @TestRunMode(mode=TestMode.JTS)
    public void testWriteItem_ChangeEvent_GlobalServerRename() throws Exception {
        IChangeEvent savedChangeEvent = getChangeEventService().save(getUnsavedNewChangeEvent());
        assertNotNull(savedChangeEvent);
        IContributor newContrib2 = getUnsavedNewContrib();
        try
        {
            setGlobalServerRenameInProgress();
            // Any Exception from this save counts as the expected rejection; the assertion error
            // from fail() is not caught by the handler below.
            getContributorTestService().saveContributor(newContrib2);
            fail("Should not be able to save contributor when some application is renaming the server");
        }
        catch(Exception e){
            // Expected
        }
        finally{
            // Same reset-then-diagnose pattern as in testRepoItemServer_GlobalServerRename; the
            // diagnostics print but do not fail the test.
            resetGlobalServerRenameInProgress();
            ITransactionService transactionService;
            try {
                transactionService = getTransactionService();
            
                if(null==transactionService) {
                    System.out.println("DBG: Inside testWriteItem_ChangeEvent_GlobalServerRename: Transaction service must not be null");
                    System.out.println("DBG: " + getServerRenameProgressService().isServerRenameInProgress());
                    System.out.println("DBG: Global Status " +  getGlobalServerRenameProgressService().isApplicationRenameInProgress());
                }
            }
            catch(Exception e)
            {
                System.out.println("DBG: Exception: Inside testWriteItem_ChangeEvent_GlobalServerRename: Transaction service must not be null");
                System.out.println("DBG: " + getServerRenameProgressService().isServerRenameInProgress());
                System.out.println("DBG: Global Status " +  getGlobalServerRenameProgressService().isApplicationRenameInProgress());
                e.printStackTrace();
            }

        }
        // newContrib2 was not stored by the rejected save, so saving it now shows that writes
        // resume after the reset.
        IContributor savedContributor = getContributorTestService().saveContributor(newContrib2);
        assertNotNull(savedContributor);
    }

    
    @Override
    protected IContributor getUnsavedNewContrib() throws TeamRepositoryException {
        // A freshly generated UUID is appended before uniqueName, so each call yields a distinct
        // name; that name serves as both display name and user id.
        String newName = uniqueName("NewContributor" + UUID.generate().getUuidValue());
        return getUnsavedNewContrib(newName);
    }

    /**
     * Builds a working-copy contributor in the public context and registers its handle for later
     * deletion. The item is not saved here, so callers choose which service stores it, or whether
     * it is stored at all.
     */
    private IContributor getUnsavedNewContrib(String name) {
        IContributor newContrib = (IContributor) IContributor.ITEM_TYPE.createItem();

        assertNotNull(newContrib);
        assertTrue("new contributor must be a working copy", newContrib.isWorkingCopy());

        newContrib.setName(name);
        newContrib.setUserId(name);
        newContrib.setEmailAddress("NewContributor@mail.example");
        newContrib.setContextId(IContext.PUBLIC);

        // clean up these new contributors later
        addContribToDeletionList( (IContributorHandle) newContrib.getItemHandle());

        return newContrib;
    }	
    /**
     * Builds an unsaved change event with a unique category and the current time, in the public
     * context; callers save it through the change event service.
     */
    private IChangeEvent getUnsavedNewChangeEvent() {
        IChangeEvent changeEvent = IChangeEvent.FACTORY.newInstance(null);
        changeEvent.setCategory(uniqueName("Category_"));
        changeEvent.setTime(new Timestamp(System.currentTimeMillis()));
        changeEvent.setContextId(IContext.PUBLIC);
        return changeEvent;
    }
    /**
     * These lookups go through the inherited getService. During a local rename the tests expect
     * them to return null or throw, so the tests fetch a fresh reference after each state change
     * instead of keeping one.
     */
    private IContributorTestService getContributorTestService() {
        return getService(IContributorTestService.class);
    }
    private IChangeEventService getChangeEventService() {
        return getService(IChangeEventService.class);
    }
    private ITransactionService getTransactionService() {
        return getService(ITransactionService.class);
    }
   

}

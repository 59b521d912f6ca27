/*
 * Checks how contributors and contributor records are returned and saved when the redaction
 * property is "true" or "false", for three @Secure ids: TestJazzAdmin1, the fetched TestJazzUser1
 * itself, and TestJazzUser2. Each test sets the property through its annotation, fetches the same
 * account, asserts whether the copy is redacted and has an email, then edits the email on a
 * working copy and saves it. Tests whose save should succeed put the original address back in a
 * finally block, so later tests see it unchanged. Tests run as TestJazzUser2 expect
 * PermissionDeniedException, and the explicit-redaction tests expect an IllegalArgumentException
 * with a fixed message.
 */
package com.ibm.team.repository.client.tests.itemmanager;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.ClientModifiedRepositoryServiceProperty;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.tests.Secure;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests ContributorManager.
 */
public class ContributorManagerRedactionTests extends AbstractAutoLoginClientTest {
	
	/**
	 * A static final String set from a literal is a compile-time constant, which Java requires for
	 * the propertyName value in each annotation below; every test pairs it with either "true" or
	 * "false".
	 */
	final static private String REDACTION_ACTIVE="com.ibm.team.repository.service.internal.redaction.active";
	
	/**
	 * JUnit 3 passes the test method name here, and addTestSuite in the suite class builds one
	 * instance per test method through this constructor.
	 */
	public ContributorManagerRedactionTests(String name) {
        super(name);
    }
    
    /**
     * TestJazzAdmin1 with redaction off: the fetched copy is complete, and saving a changed email
     * is expected to succeed.
     */
    @Secure(userid="TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="false", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorAsAdminRedactOff() throws TeamRepositoryException {
    	IContributor contrib = repo.contributorManager().fetchContributorByUserId("TestJazzUser1", null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	// A null address would end the test with a NullPointerException rather than this
    	// assertion; an empty one fails the assertion.
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributor contribWC = (IContributor) contrib.getWorkingCopy();
    	// Appending "foo" makes the value differ from the stored one (an address "x" becomes
    	// "xfoo"), so the save carries a real change.
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		// contrib is reassigned to the saved result so the finally block builds its working
    		// copy from the newest state; if the save throws, contrib still holds the fetched copy
    		// and the restore starts from that.
    		contrib = repo.contributorManager().saveContributor(contribWC, null);
    	}finally{
    	   // Restores the original address for later tests; an exception thrown here replaces any
    	   // exception from the try block.
    	   contribWC = (IContributor) contrib.getWorkingCopy();
    	   contribWC.setEmailAddress(emailAddress);
    	   repo.contributorManager().saveContributor(contribWC, null);
    	}
	}
    
    /**
     * Same steps as the redaction-off case, and TestJazzAdmin1 is still expected to get an
     * unredacted copy with an email, so turning redaction on must not change the outcome for this
     * caller.
     */
    @Secure(userid="TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="true", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorAsAdminRedactOn() throws TeamRepositoryException {
    	IContributor contrib = repo.contributorManager().fetchContributorByUserId("TestJazzUser1", null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributor contribWC = (IContributor) contrib.getWorkingCopy();
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		contrib = repo.contributorManager().saveContributor(contribWC, null);
    	}finally{
    	   contribWC = (IContributor) contrib.getWorkingCopy();
    	   contribWC.setEmailAddress(emailAddress);
    	   repo.contributorManager().saveContributor(contribWC, null);
    	}
	}
    
    @Secure(userid="TestJazzUser1")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="false", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorAsFetchedUserRedactOff() throws TeamRepositoryException {
    	IContributor contrib = repo.contributorManager().fetchContributorByUserId("TestJazzUser1", null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributor contribWC = (IContributor) contrib.getWorkingCopy();
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		contrib = repo.contributorManager().saveContributor(contribWC, null);
    	}finally{
    	   contribWC = (IContributor) contrib.getWorkingCopy();
    	   contribWC.setEmailAddress(emailAddress);
    	   repo.contributorManager().saveContributor(contribWC, null);
    	}
	}
    
    /**
     * Same caller with redaction on: fetching one's own contributor must still yield an unredacted
     * copy, and the save is expected to succeed.
     */
    @Secure(userid="TestJazzUser1")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="true", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorAsFetchedUserRedactOn() throws TeamRepositoryException {
    	IContributor contrib = repo.contributorManager().fetchContributorByUserId("TestJazzUser1", null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributor contribWC = (IContributor) contrib.getWorkingCopy();
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		contrib = repo.contributorManager().saveContributor(contribWC, null);
    	}finally{
    	   contribWC = (IContributor) contrib.getWorkingCopy();
    	   contribWC.setEmailAddress(emailAddress);
    	   repo.contributorManager().saveContributor(contribWC, null);
    	}
	}
    
   
    @Secure(userid="TestJazzUser2")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="false", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorAsOtherUserRedactOff() throws TeamRepositoryException {
    	IContributor contrib = repo.contributorManager().fetchContributorByUserId("TestJazzUser1", null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributor contribWC = (IContributor) contrib.getWorkingCopy();
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		// No restore follows because the save is expected to throw before anything is stored.
    		repo.contributorManager().saveContributor(contribWC, null);
    		// fail throws an AssertionFailedError, which the PermissionDeniedException catch does
    		// not catch, so a save that goes through fails the test; any other
    		// TeamRepositoryException also escapes and fails it.
    		fail("saveContributor should have thrown an exception on save of a different user.");
    	}catch(PermissionDeniedException pde){
    	}
	}
    
    /**
     * Different id with redaction on: the only IContributor test here that expects a redacted
     * copy.
     */
    @Secure(userid="TestJazzUser2")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="true", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorAsOtherUserRedactOn() throws TeamRepositoryException {
    	IContributor contrib = repo.contributorManager().fetchContributorByUserId("TestJazzUser1", null);
    	assertTrue("Should have been redacted but was not.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should not have an email address but did.", emailAddress.length() == 0);
    	IContributor contribWC = (IContributor) contrib.getWorkingCopy();
    	// With the empty address the new value is "" + "foo" = "foo"; the save must still be
    	// refused with PermissionDeniedException.
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		repo.contributorManager().saveContributor(contribWC, null);
    		fail("saveContributor should have thrown an exception on save of a different user.");
    	}catch(PermissionDeniedException pde){
    	}
	}
    
    /**
     * TestJazzAdmin1 with redaction off, but the working copy is redacted on the client before
     * saving, and that save must be rejected.
     */
    @Secure(userid="TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="false", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorAsAdminRedactOffExplictRedaction() throws TeamRepositoryException {
    	IContributor contrib = repo.contributorManager().fetchContributorByUserId("TestJazzUser1", null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributor contribWC = (IContributor) contrib.getWorkingCopy();
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		// The edited working copy is turned into its redacted copy, and that copy is what
    		// reaches saveContributor.
    		IContributor contribWCRedacted = (IContributor) contribWC.getRedactedCopy();
    		repo.contributorManager().saveContributor(contribWCRedacted, null);
    		// No restore is needed since the save is expected to throw; if it went through, fail
    		// reports it.
    		fail("saveContributor should have thrown an exception on save of a redacted copy.");
    	}catch(IllegalArgumentException iae){
    		// The message is compared exactly, so rewording the thrown message breaks this test.
    		assertEquals("Contributor must not have been redacted", iae.getMessage());
    	}
	}
    
//  Contributor record tests
    
    @Secure(userid="TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="false", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorRecordAsAdminRedactOff() throws TeamRepositoryException {
    	// Record counterpart of the admin, redaction-off test: records are looked up by a
    	// ContributorUserId built through the model factory rather than a plain string.
    	ContributorUserId userid = RepositoryFactory.eINSTANCE.createContributorUserId();
        userid.setUserId("TestJazzUser1");
    	IContributorRecord contrib = repo.contributorManager().fetchContributorRecordByUserId(userid, null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributorRecord contribWC = (IContributorRecord) contrib.getWorkingCopy();
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		List<IContributorRecord> toSave = new ArrayList<IContributorRecord>();
    		toSave.add(contribWC);
    		// updateContributorRecords takes a list and its result is indexed like one; with a
    		// single record sent, get(0) is used as the saved record, and contrib is reassigned so
    		// the restore starts from it.
    		contrib = (IContributorRecord) repo.contributorManager().updateContributorRecords(toSave, null, null).get(0);
    	}finally{
    	   // A fresh one-element list is built because the list from the try block is scoped to
    	   // that block.
    	   contribWC = (IContributorRecord) contrib.getWorkingCopy();
    	   contribWC.setEmailAddress(emailAddress);
    	   List<IContributorRecord> toSave = new ArrayList<IContributorRecord>();
    	   toSave.add(contribWC);
    	   repo.contributorManager().updateContributorRecords(toSave, null, null);
    	}
	}
    
    @Secure(userid="TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="true", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorRecordAsAdminRedactOn() throws TeamRepositoryException {
    	// TestJazzAdmin1, redaction on, for records: as with contributors, the record must still
    	// come back unredacted with an email, and the update must go through.
    	ContributorUserId userid = RepositoryFactory.eINSTANCE.createContributorUserId();
        userid.setUserId("TestJazzUser1");
    	IContributorRecord contrib = repo.contributorManager().fetchContributorRecordByUserId(userid, null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributorRecord contribWC = (IContributorRecord) contrib.getWorkingCopy();
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		List<IContributorRecord> toSave = new ArrayList<IContributorRecord>();
    		toSave.add(contribWC);
    		contrib = (IContributorRecord) repo.contributorManager().updateContributorRecords(toSave, null, null).get(0);
    	}finally{
    	   contribWC = (IContributorRecord) contrib.getWorkingCopy();
    	   contribWC.setEmailAddress(emailAddress);
    	   List<IContributorRecord> toSave = new ArrayList<IContributorRecord>();
    	   toSave.add(contribWC);
    	   repo.contributorManager().updateContributorRecords(toSave, null, null);
    	}
	}
    
    @Secure(userid="TestJazzUser1")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="false", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorRecordAsFetchedUserRedactOff() throws TeamRepositoryException {
    	// The fetched id reads and updates its own record with redaction off, then puts the
    	// original address back.
    	ContributorUserId userid = RepositoryFactory.eINSTANCE.createContributorUserId();
        userid.setUserId("TestJazzUser1");
    	IContributorRecord contrib = repo.contributorManager().fetchContributorRecordByUserId(userid, null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributorRecord contribWC = (IContributorRecord) contrib.getWorkingCopy();
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		List<IContributorRecord> toSave = new ArrayList<IContributorRecord>();
    		toSave.add(contribWC);
    		contrib = (IContributorRecord) repo.contributorManager().updateContributorRecords(toSave, null, null).get(0);
    	}finally{
    	   contribWC = (IContributorRecord) contrib.getWorkingCopy();
    	   contribWC.setEmailAddress(emailAddress);
    	   List<IContributorRecord> toSave = new ArrayList<IContributorRecord>();
    	   toSave.add(contribWC);
    	   repo.contributorManager().updateContributorRecords(toSave, null, null);
    	}
	}
    
    @Secure(userid="TestJazzUser1")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="true", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorRecordAsFetchedUserRedactOn() throws TeamRepositoryException {
    	// Own record with redaction on: still expected unredacted, with the update succeeding and
    	// then being undone.
    	ContributorUserId userid = RepositoryFactory.eINSTANCE.createContributorUserId();
        userid.setUserId("TestJazzUser1");
    	IContributorRecord contrib = repo.contributorManager().fetchContributorRecordByUserId(userid, null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributorRecord contribWC = (IContributorRecord) contrib.getWorkingCopy();
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		List<IContributorRecord> toSave = new ArrayList<IContributorRecord>();
    		toSave.add(contribWC);
    		contrib = (IContributorRecord) repo.contributorManager().updateContributorRecords(toSave, null, null).get(0);
    	}finally{
    	   contribWC = (IContributorRecord) contrib.getWorkingCopy();
    	   contribWC.setEmailAddress(emailAddress);
    	   List<IContributorRecord> toSave = new ArrayList<IContributorRecord>();
    	   toSave.add(contribWC);
    	   repo.contributorManager().updateContributorRecords(toSave, null, null);
    	}
	}
    
   
    @Secure(userid="TestJazzUser2")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="false", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorRecordAsOtherUserRedactOff() throws TeamRepositoryException {
    	// Different id with redaction off: the record reads unredacted, but updating it must raise
    	// PermissionDeniedException.
    	ContributorUserId userid = RepositoryFactory.eINSTANCE.createContributorUserId();
        userid.setUserId("TestJazzUser1");
    	IContributorRecord contrib = repo.contributorManager().fetchContributorRecordByUserId(userid, null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributorRecord contribWC = (IContributorRecord) contrib.getWorkingCopy();
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		List<IContributorRecord> toSave = new ArrayList<IContributorRecord>();
    		toSave.add(contribWC);
    		// Only a PermissionDeniedException is accepted here; fail and any other exception
    		// propagate out of the method.
    		repo.contributorManager().updateContributorRecords(toSave, null, null);
    		fail("saveContributor should have thrown an exception on save of a different user.");
    	}catch(PermissionDeniedException pde){
    	}
	}
    
    @Secure(userid="TestJazzUser2")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="true", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorRecordAsOtherUserRedactOn() throws TeamRepositoryException {
    	// Different id with redaction on: the record comes back redacted with an empty email, and
    	// updating it must still be refused.
    	ContributorUserId userid = RepositoryFactory.eINSTANCE.createContributorUserId();
        userid.setUserId("TestJazzUser1");
    	IContributorRecord contrib = repo.contributorManager().fetchContributorRecordByUserId(userid, null);
    	assertTrue("Should have been redacted but was not.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should not have an email address but did.", emailAddress.length() == 0);
    	IContributorRecord contribWC = (IContributorRecord) contrib.getWorkingCopy();
    	// The empty address makes the new value "foo".
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		List<IContributorRecord> toSave = new ArrayList<IContributorRecord>();
    		toSave.add(contribWC);
    		repo.contributorManager().updateContributorRecords(toSave, null, null);
    		fail("saveContributor should have thrown an exception on save of a different user.");
    	}catch(PermissionDeniedException pde){
    	}
	}
    
    @Secure(userid="TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName=REDACTION_ACTIVE,propertyValue="false", postSetRunnableName="com.ibm.team.repository.service.tests.api.ContributorRecordRedactionTests$ReinitializeCachedItemCopier")
    public void testContributorRecordAsAdminRedactOffExplicitRedaction() throws TeamRepositoryException {
    	// TestJazzAdmin1, redaction off, with a record redacted on the client:
    	// updateContributorRecords must reject it with an IllegalArgumentException.
    	ContributorUserId userid = RepositoryFactory.eINSTANCE.createContributorUserId();
        userid.setUserId("TestJazzUser1");
    	IContributorRecord contrib = repo.contributorManager().fetchContributorRecordByUserId(userid, null);
    	assertFalse("Should not have been redacted but was.", contrib.isRedactedCopy());
    	String emailAddress = contrib.getEmailAddress();
    	assertTrue("Should have an email address but did not.", emailAddress.length()> 0);
    	IContributorRecord contribWC = (IContributorRecord) contrib.getWorkingCopy();
    	contribWC.setEmailAddress(emailAddress + "foo");
    	try{
    		IContributorRecord contribWCRedacted = (IContributorRecord) contribWC.getRedactedCopy();
    		List<IContributorRecord> toSave = new ArrayList<IContributorRecord>();
    		toSave.add(contribWCRedacted);
    		repo.contributorManager().updateContributorRecords(toSave, null, null);
    		fail("saveContributor should have thrown an exception on save of a redacted copy.");
    	}catch(IllegalArgumentException iae){
    		// The expected text says "Contributor Record" where the contributor test says
    		// "Contributor", and it is matched exactly.
    		assertEquals("Contributor Record must not have been redacted", iae.getMessage());
    	}
	}


}

/*
 * Tests the item validator's constraint checks on test items and their helpers: string size
 * limits, non-null and empty-string rules, duplicate item handles, duplicate helper ids, and a
 * missing context id. Each test builds an item in memory through the local factory helpers and
 * asks IInternalItemValidator for a status. It then checks the severity, the number of child
 * statuses and their codes (-2 null, -3 size, -4 empty, -5 duplicate handle, -6 duplicate helper
 * id). Most tests then save through the log service to confirm that the server rejects the same
 * item with a PropertyConstraintException carrying the item's handle.
 */
package com.ibm.team.repository.client.tests.common;

import com.ibm.team.repository.client.tests.models.AbstractVerticalTest;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.validation.GenericItemValidator;
import com.ibm.team.repository.common.internal.validation.IInternalItemValidator;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.validation.IPropertyConstraintErrorStatus;
import com.ibm.team.repository.common.validation.IStringSizeConstraintErrorStatus;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.LogEntry;
import com.ibm.team.repository.internal.tests.LogProblem;
import com.ibm.team.repository.internal.tests.ProblemState;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.internal.tests.refpatterns.RefHelper;
import com.ibm.team.repository.internal.tests.refpatterns.RefItem;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsFactory;
import com.ibm.team.repository.tests.common.ILogVerticalFactory;
import com.ibm.team.repository.tests.common.IProblem;
import com.ibm.team.repository.tests.common.IReport;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class TestItemValidation extends AbstractVerticalTest {

	private static final boolean DEBUG = false;

	public TestItemValidation(String name) {
		super(name);
	}

	/**
	 * Copies an EObject with EcoreUtil and then sets the working-copy and redacted flags, and for
	 * auditables both working-copy predecessors, from the source, so the copy reports the same
	 * values. Anything that is not an EObject is returned as the same reference, uncopied.
	 */
	public static Object simulateEMFHelperCopy(Object from) {
		if (!(from instanceof EObject))
			return from;
		EObject copy = EcoreUtil.copy((EObject)from);
		if (copy instanceof Item) {
			Item itemCopy = (Item)copy;
			itemCopy.setWorkingCopy(((Item)from).isWorkingCopy());
			itemCopy.setRedactedCopy(((Item)from).isRedactedCopy());
			if (copy instanceof Auditable) {
				Auditable auditableCopy = (Auditable)itemCopy;
				Auditable auditableFrom = (Auditable)from;
				auditableCopy.setWorkingCopyMergePredecessor(auditableFrom.getWorkingCopyMergePredecessor());
				auditableCopy.setWorkingCopyPredecessor(auditableFrom.getWorkingCopyPredecessor());
			}
		}
		return copy;
	}
	
	/**
	 * Builds a log that should pass validation when its arguments are valid, because the context
	 * id is set to IContext.PUBLIC here; tests that expect only property errors rely on this so no
	 * context-id error is added to the count.
	 */
	private Log createLog(String name, String entryText, IContributor who, Timestamp when) {
		Log log = createLogWithoutContext(name, entryText, who, when);
		log.setContextId(IContext.PUBLIC);
		return log;
	}
	
	/**
	 * Creates a log item with exactly one entry; null or empty arguments are stored as given,
	 * which is how the constraint tests produce their failures. The context id is left unset,
	 * which testContextIdFeatureValidation relies on.
	 */
	private Log createLogWithoutContext(String name, String entryText, IContributor who, Timestamp when) {
		Log log = (Log)ILogVerticalFactory.LOG_ITEM_TYPE.createItem();
		log.setName(name);
		LogEntry entry = TestsFactory.eINSTANCE.createLogEntry();
		entry.setText(entryText);
		entry.setWho(who);
		entry.setTime(when);
		log.getLogEntries().add(entry);
		return log;
	}

	public void testValidateNoErrors() throws Exception {
		Log log = createLog(createSmallString(), createSmallString(), repo.loggedInContributor(), now());
		IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(log);
		printStatus(status);
		assertTrue("Status should be OK", status.isOK());
		// The validator must return the shared Status.OK_STATUS instance, not a fresh OK status or
		// an empty MultiStatus, so an identity check is used rather than isOK alone.
		assertTrue("Should not be a new status or multi-status", status == Status.OK_STATUS);
		getLogService().save(log);
	}

	/**
	 * Checks that a status is a string-size failure (code -3) rooted at the validated item's type.
	 * Two limits are accepted because a log name and a log entry's text hit different maxima in
	 * the same validation run.
	 */
	private void verifyItWasASizeConstraint(IStatus status, IItem validated) {
		assertTrue("Should be a size constraint", status.getCode() == -3);
		assertTrue("Should be a size constraint", status instanceof IStringSizeConstraintErrorStatus);
		IStringSizeConstraintErrorStatus stringStatus = (IStringSizeConstraintErrorStatus)status;
		assertTrue(stringStatus.getRootType() == validated.getItemType());
		assertTrue(stringStatus.getMaxSize() == 32768L || stringStatus.getMaxSize() == 250L);
	}
	
	/**
	 * Checks that a status is a non-null failure (code -2) whose root type is the validated item's
	 * type.
	 */
	private void verifyItWasANonNullConstraint(IStatus status, IItem validated) {
		assertTrue("Should be a non-null constraint", status.getCode() == -2);
		assertTrue("Should be a non-null constraint", status instanceof IPropertyConstraintErrorStatus);
		IPropertyConstraintErrorStatus errorStatus = (IPropertyConstraintErrorStatus)status;
		assertTrue(errorStatus.getRootType() == validated.getItemType());
	}
	
	/**
	 * Checks that a status is an empty-string failure (code -4); it differs from the non-null
	 * check only in the expected code.
	 */
	private void verifyItWasAnEmptyStringConstraint(IStatus status, IItem validated) {
		assertTrue("Should be an empty string constraint", status.getCode() == -4);
		assertTrue("Should be an empty string constraint", status instanceof IPropertyConstraintErrorStatus);
		IPropertyConstraintErrorStatus errorStatus = (IPropertyConstraintErrorStatus)status;
		assertTrue(errorStatus.getRootType() == validated.getItemType());
	}
	
	public void testValidateLengthConstraints() throws Exception {
		// An oversize name and an oversize entry text give two size errors, one against each
		// limit; the children are expected in name-then-entry order, but both pass the same check,
		// so the order is not asserted.
		Log log = createLog(createExceededShortString(), createExceededLongString(), repo.loggedInContributor(), now());
		IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(log);
		printStatus(status);
		assertTrue("Should be an error status", status.getSeverity() == IStatus.ERROR);
		assertTrue("Status should have multiple errors", status instanceof MultiStatus);
		MultiStatus multi = (MultiStatus)status;
		IStatus[] children = multi.getChildren();
		assertTrue("Status should have exactly two errors", children.length == 2);
		verifyItWasASizeConstraint(children[0], log);
		verifyItWasASizeConstraint(children[1], log);

		// The validation result alone is not enough; saving must also fail, and the exception data
		// must identify this log by item id.
		try {
			getLogService().save(log);
			fail("Validation should have blocked save");
		} catch (PropertyConstraintException expected) {
			assertTrue(expected.getData() != null);
			assertTrue(((IItemHandle)expected.getData()).getItemId().equals(log.getItemId()));
		}
	}
	
	/**
	 * Leaves the single log entry with no text, author or time, so every entry error comes from
	 * the helper rather than the item.
	 */
	public void testValidateUnsetHelperProperties() throws TeamRepositoryException {
		Log log = (Log)ILogVerticalFactory.LOG_ITEM_TYPE.createItem();
		log.setName(createSmallString());
		log.setContextId(IContext.PUBLIC);
		LogEntry entry = TestsFactory.eINSTANCE.createLogEntry();
		log.getLogEntries().add(entry);
		IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(log);
		printStatus(status);
		assertTrue("Should be an error status", status.getSeverity() == IStatus.ERROR);
		assertTrue("Status should have multiple errors", status instanceof MultiStatus);
		MultiStatus multi = (MultiStatus)status;
		IStatus[] children = multi.getChildren();
		// The expected order is two non-null errors followed by one empty-string error; a change
		// in the validator's reporting order breaks these index-based checks.
		assertTrue("Status should have exactly 3 errors", children.length == 3);
		verifyItWasANonNullConstraint(children[0], log);
		verifyItWasANonNullConstraint(children[1], log);
		verifyItWasAnEmptyStringConstraint(children[2], log);

		try {
			getLogService().save(log);
			fail("Validation should have blocked save");
		} catch (PropertyConstraintException expected) {
			assertTrue(expected.getData() != null);
			assertTrue(((IItemHandle)expected.getData()).getItemId().equals(log.getItemId()));
		}
	}
	
	public void testNonNullConstraints() throws Exception {
		// Passes null for the name, text, author and time. The context id is still set, so exactly
		// four non-null errors are expected, one per null value.
		Log log = createLog(null, null, null, null);
		IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(log);
		printStatus(status);
		assertTrue("Should be an error status", status.getSeverity() == IStatus.ERROR);
		assertTrue("Status should have multiple errors", status instanceof MultiStatus);
		MultiStatus multi = (MultiStatus)status;
		IStatus[] children = multi.getChildren();
		assertTrue("Status should have exactly 4 errors", children.length == 4);
		verifyItWasANonNullConstraint(children[0], log);
		verifyItWasANonNullConstraint(children[1], log);
		verifyItWasANonNullConstraint(children[2], log);
		verifyItWasANonNullConstraint(children[3], log);

		try {
			getLogService().save(log);
			fail("Validation should have blocked save");
		} catch (PropertyConstraintException expected) {
			assertTrue(expected.getData() != null);
			assertTrue(((IItemHandle)expected.getData()).getItemId().equals(log.getItemId()));
		}
	}
	
	public void testEmptyStringConstraints() throws Exception {
		// Empty name and entry text, with a valid author and time, should give only empty-string
		// errors, two in total.
		Log log = createLog("", "", repo.loggedInContributor(), now());
		IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(log);
		printStatus(status);
		assertTrue("Should be an error status", status.getSeverity() == IStatus.ERROR);
		assertTrue("Status should have multiple errors", status instanceof MultiStatus);
		MultiStatus multi = (MultiStatus)status;
		IStatus[] children = multi.getChildren();
		assertTrue("Status should have exactly 2 errors", children.length == 2);
		verifyItWasAnEmptyStringConstraint(children[0], log);
		verifyItWasAnEmptyStringConstraint(children[1], log);

		try {
			getLogService().save(log);
		} catch (PropertyConstraintException expected) {
			assertTrue(expected.getData() != null);
			assertTrue(((IItemHandle)expected.getData()).getItemId().equals(log.getItemId()));
		}
	}
	
	public void testEmptyStringAndNonNullConstraints() throws Exception {
		// Mixes empty strings with nulls, so the four errors are told apart by property path
		// instead of by position. A path of one segment names an item attribute, and a path of two
		// segments starting with "logEntries" names a field of an entry.
		Log log = createLog("", "", null, null);
		IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(log);
		printStatus(status);
		assertTrue("Should be an error status", status.getSeverity() == IStatus.ERROR);
		assertTrue("Status should have multiple errors", status instanceof MultiStatus);
		MultiStatus multi = (MultiStatus)status;
		IStatus[] children = multi.getChildren();
		assertTrue("Status should have exactly 4 errors", children.length == 4);
		// Any child whose path matches none of the four expected properties fails the test and
		// shows its message.
		for (int i = 0; i < children.length; ++i) {
			IPropertyConstraintErrorStatus child = (IPropertyConstraintErrorStatus)children[i];
			if (child.getPropertyPath().length == 1 && child.getPropertyPath()[0].equals("name"))
				verifyItWasAnEmptyStringConstraint(child, log);
			else if (child.getPropertyPath().length == 2 && child.getPropertyPath()[0].equals("logEntries") && child.getPropertyPath()[1].equals("who"))
				verifyItWasANonNullConstraint(child, log);
			else if (child.getPropertyPath().length == 2 && child.getPropertyPath()[0].equals("logEntries") && child.getPropertyPath()[1].equals("time"))
				verifyItWasANonNullConstraint(child, log);
			else if (child.getPropertyPath().length == 2 && child.getPropertyPath()[0].equals("logEntries") && child.getPropertyPath()[1].equals("text"))
				verifyItWasAnEmptyStringConstraint(child, log);
			else
				fail("Unexpected validation error:" + child.getMessage());
		}

		try {
			getLogService().save(log);
			fail("Validation should have blocked save");
		} catch (PropertyConstraintException expected) {
			assertTrue(expected.getData() != null);
			assertTrue(((IItemHandle)expected.getData()).getItemId().equals(log.getItemId()));
		}
	}

	/**
	 * Looks up the item type and helper type by EMF class name within the tests namespace, so
	 * validateAttribute can be called without an instance.
	 */
	public void testAttributeValidation() throws Exception {
		IItemType logType = IItemType.IRegistry.INSTANCE.getItemType(TestsPackage.eINSTANCE.getLog().getName(), "com.ibm.team.repository.tests");
		IHelperType logEntryType = IHelperType.IRegistry.INSTANCE.getHelperType(TestsPackage.eINSTANCE.getLogEntry().getName(), "com.ibm.team.repository.tests");
		
		// A null type, a null attribute name, an unknown attribute and a many-valued reference
		// ("logEntries") must each throw IllegalArgumentException instead of returning a status.
		try {
			IInternalItemValidator.INSTANCE.validateAttribute(null, "text", "someValue");
			fail("Should be illegal arg");
		} catch (IllegalArgumentException e) {
			
		}
		try {
			IInternalItemValidator.INSTANCE.validateAttribute(logType, null, "someValue");
			fail("Should be illegal arg");
		} catch (IllegalArgumentException e) {
			
		}
		try {
			IInternalItemValidator.INSTANCE.validateAttribute(logType, "fooBar", "someValue");
			fail("Should be illegal arg");
		} catch (IllegalArgumentException e) {
			
		}
		try {
			IInternalItemValidator.INSTANCE.validateAttribute(logType, "logEntries", "someValue");
			fail("Should be illegal arg");
		} catch (IllegalArgumentException e) {
			
		}
		IStatus status = IInternalItemValidator.INSTANCE.validateAttribute(logType, "name", "someValue");
		assertTrue(status.isOK());
		// The same eleven-UUID string that exceeds the name limit is accepted for entry text at
		// the next step. This shows the name limit is the smaller one, and only the 1425-UUID
		// string exceeds the entry limit.
		status = IInternalItemValidator.INSTANCE.validateAttribute(logType, "name", createExceededShortString());
		assertTrue(status.getCode() == -3);
		assertTrue(status instanceof IStringSizeConstraintErrorStatus);
		status = IInternalItemValidator.INSTANCE.validateAttribute(logType, "name", null);
		assertTrue(status.getCode() == -2);
		assertTrue(status instanceof IPropertyConstraintErrorStatus);
		status = IInternalItemValidator.INSTANCE.validateAttribute(logType, "name", "");
		assertTrue(status.getCode() == -4);
		assertTrue(status instanceof IPropertyConstraintErrorStatus);
		
		status = IInternalItemValidator.INSTANCE.validateAttribute(logEntryType, "text", createExceededShortString());
		assertTrue(status.isOK());
		status = IInternalItemValidator.INSTANCE.validateAttribute(logEntryType, "text", createExceededLongString());
		assertTrue(status.getCode() == -3);
		assertTrue(status instanceof IStringSizeConstraintErrorStatus);
		status = IInternalItemValidator.INSTANCE.validateAttribute(logEntryType, "text", null);
		assertTrue(status.getCode() == -2);
		assertTrue(status instanceof IPropertyConstraintErrorStatus);
		status = IInternalItemValidator.INSTANCE.validateAttribute(logEntryType, "text", "");
		assertTrue(status.getCode() == -4);
		assertTrue(status instanceof IPropertyConstraintErrorStatus);

		// A non-string attribute gets only the null check: a timestamp passes and null gives code
		// -2.
		status = IInternalItemValidator.INSTANCE.validateAttribute(logEntryType, "time", now());
		assertTrue(status.isOK());
		status = IInternalItemValidator.INSTANCE.validateAttribute(logEntryType, "time", null);
		assertTrue(status.getCode() == -2);
		assertTrue(status instanceof IPropertyConstraintErrorStatus);
	}
	
	/**
	 * A contributor item and a separate handle built from its item id count as the same item, so
	 * listing both in one change event's contributors yields a single duplicate-handle error, code
	 * -5.
	 */
	public void testDuplicateItemHandle() {
		IContributorHandle contrib = (IContributor)IContributor.ITEM_TYPE.createItem();
		IContributorHandle contrib2 = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(contrib.getItemId(), null);
		List<IContributorHandle> contribs = new ArrayList<IContributorHandle>(2);
		contribs.add(contrib);
		contribs.add(contrib2);
		IChangeEvent cf = (IChangeEvent)IChangeEvent.ITEM_TYPE.createItem();
		cf.setContextId(IContext.PUBLIC);
		cf.setContributors(contribs);
		IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(cf);
		assertEquals("Should be an error status", IStatus.ERROR, status.getSeverity());
		MultiStatus multi = (MultiStatus)status;
		IStatus[] children = multi.getChildren();
		assertEquals("Number of status children", 1, children.length);
		IPropertyConstraintErrorStatus child = (IPropertyConstraintErrorStatus)children[0];
		assertEquals("Error code", -5, child.getCode());
	}

	/**
	 * Two distinct helper objects forced to share one internal id in the same many-valued
	 * reference produce exactly one error with code -6.
	 */
	public void testDuplicateHelperReference() {
		RefItem item = (RefItem)RefItem.ITEM_TYPE.createItem();
		item.setContextId(IContext.PUBLIC);
		RefHelper helper = RefpatternsFactory.eINSTANCE.createRefHelper();
		RefHelper helper2 = RefpatternsFactory.eINSTANCE.createRefHelper();
		item.getManyHelpers().add(helper);
		item.getManyHelpers().add(helper2);
		
		UUID helperUUID = UUID.generate();
		helper.setInternalId(helperUUID);
		helper2.setInternalId(helperUUID);
		IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(item);
		assertEquals("Should be an error status", IStatus.ERROR, status.getSeverity());
		MultiStatus multi = (MultiStatus)status;
		IStatus[] children = multi.getChildren();
		assertEquals("Number of status children", 1, children.length);
		IPropertyConstraintErrorStatus child = (IPropertyConstraintErrorStatus)children[0];
		assertEquals("Error code", -6, child.getCode());
	}

	public void testDuplicateHelperReference2() throws Exception {
		String name = "TestDupRef" + UUID.generate(); //$NON-NLS-1$
		Log log = createLog(name , "Entry1", repo.loggedInContributor(), now()); //$NON-NLS-1$
		log = (Log)getLogService().save(log);
		LogEntry first = (LogEntry)log.getLogEntries().get(0);
		// EcoreUtil.copy keeps the internal id, as the following assertion shows, but adding the
		// copy to the working copy's entries clears it. The id is therefore set back explicitly
		// afterwards to force a duplicate with the original entry.
		LogEntry clone = (LogEntry)EcoreUtil.copy(first);
		assertNotNull(clone.getInternalId());
		// The saved log returned by the service is not edited directly; a working copy is taken
		// first, and the clone is added to that copy.
		log = (Log)log.getWorkingCopy();
		log.getLogEntries().add(clone);
		assertNull(clone.getInternalId());
		clone.setInternalId(first.getInternalId());
		IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(log);
		assertEquals("Should be an error status", IStatus.ERROR, status.getSeverity());
		MultiStatus multi = (MultiStatus)status;
		IStatus[] children = multi.getChildren();
		assertEquals("Number of status children", 1, children.length);
		IPropertyConstraintErrorStatus child = (IPropertyConstraintErrorStatus)children[0];
		assertEquals("Error code", -6, child.getCode());
		// The server must also refuse the duplicate; reaching fail means the save went through.
		try {
			getLogService().save(log);
			fail("Should not have been able to save duplicate UUIDs"); //$NON-NLS-1$
		} catch (PropertyConstraintException e) {

		}
		
		
	}
	
	public void testDuplicateHelperReference3() throws Exception {
		// The team is saved first so the problem's responsible-team reference points to a stored
		// item when the problem itself is saved.
		ITeam team = (ITeam)ITeam.ITEM_TYPE.createItem();
		team.setName("Some team" + EcoreUtil.generateUUID());
		team.setContextId(IContext.PUBLIC);
		getLogService().save(team);
		
		IProblem problem = (LogProblem)IProblem.ITEM_TYPE.createItem();
		problem.setProblemstate(ProblemState.SUBMITTED_LITERAL);
		problem.setTeamResponsible(team);
		problem.setSummary("summary");
		problem.setContextId(IContext.PUBLIC);
		
		// One report with all of these fields set is saved as the first helper; its copy is used
		// below to make the duplicate.
		IReport report = TestsFactory.eINSTANCE.createLogReport();
		report.setSymptoms("1stSave");
		report.setReporter(repo.loggedInContributor());
		report.setDate(new Date());
		report.setResponse("Response");
		problem.addReport(report);
		problem = (IProblem)getLogService().save(problem);

		IReport first = (IReport)problem.getReports().get(0);
		// Same pattern as the previous test, applied to report helpers of a problem: the id
		// survives the copy, is cleared when the copy is added to the working copy, and is then
		// set back to the first report's id.
		IReport clone = (IReport)EcoreUtil.copy((EObject) first);
		Object id = ((Helper)clone).getInternalId();
		assertNotNull(id);
		problem = (IProblem)problem.getWorkingCopy();
		problem.getReports().add(clone);
		assertNull(((Helper)clone).getInternalId());
		((Helper)clone).setInternalId(((Helper)first).getInternalId());
		IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(problem);
		assertEquals("Should be an error status", IStatus.ERROR, status.getSeverity());
		MultiStatus multi = (MultiStatus)status;
		IStatus[] children = multi.getChildren();
		assertEquals("Number of status children", 1, children.length);
		IPropertyConstraintErrorStatus child = (IPropertyConstraintErrorStatus)children[0];
		assertEquals("Error code", -6, child.getCode());
		try {
			getLogService().save(problem);
			fail("Should not have been able to save duplicate UUIDs"); //$NON-NLS-1$
		} catch (PropertyConstraintException e) {

		}
		
	}

	/**
	 * Without a context id, full validation reports exactly one error.
	 */
	public void testContextIdFeatureValidation() throws Exception {
		Log log = createLogWithoutContext(createSmallString(), createSmallString(), repo.loggedInContributor(), now());
		IStatus status = IInternalItemValidator.INSTANCE.validateConstraints(log);
		assertFalse("status should report about context id not set", status.isOK());
		assertTrue("Should have 1 error", status.getChildren().length == 1);
		
		GenericItemValidator itemValidator = (GenericItemValidator) IInternalItemValidator.INSTANCE;
		// The feature passed as the second argument is left out of the checks. Excluding the
		// context id therefore gives OK, and again the shared OK_STATUS instance.
		status = itemValidator.validateConstraints(log, RepositoryPackage.eINSTANCE.getItem_ContextId());
		assertTrue("Status should be OK", status.isOK());
		assertTrue("Should not be a new status or multi-status", status == Status.OK_STATUS);
		UUID itemId = log.getItemId();
		// Clearing the item id while still excluding the context id shows that the other features
		// are still checked: exactly one item-id error is reported.
		log.setItemId(null);
		status = itemValidator.validateConstraints(log, RepositoryPackage.eINSTANCE.getItem_ContextId());
		assertFalse("status should report about item id not set", status.isOK());
		assertTrue("Should have 1 error", status.getChildren().length == 1);
		
		
		// The item id is restored before the next checks so that only the context id is missing.
		// Excluding the item-id feature then reports the context id again, and excluding the
		// context id gives OK once more.
		log.setItemId(itemId);
		status = itemValidator.validateConstraints(log, RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
		assertFalse("status should report about context id not set", status.isOK());
		assertTrue("Should have 1 error", status.getChildren().length == 1);
		
		status = itemValidator.validateConstraints(log, RepositoryPackage.eINSTANCE.getItem_ContextId());
		assertTrue("Status should be OK", status.isOK());
		assertTrue("Should not be a new status or multi-status", status == Status.OK_STATUS);
	}
	
	/**
	 * The repository object is cast to IClientLibraryContext to obtain the client proxy for the
	 * log service.
	 */
	private ILogService getLogService() {
		return (ILogService)((IClientLibraryContext)repo).getServiceInterface(ILogService.class);
	}

	/**
	 * One UUID value is short enough for both the name and the entry text limits, which the
	 * no-error test relies on.
	 */
	private String createSmallString() {
		return UUID.generate().getUuidValue();
	}
	
	/**
	 * The bound is inclusive, so eleven UUID values are appended. That is enough to exceed the 250
	 * name limit while staying within the entry text limit, as testAttributeValidation asserts.
	 */
	private String createExceededShortString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i <= 10L; i++) {
			sb.append(UUID.generate().getUuidValue());
		}
		return sb.toString();
	}
	
	/**
	 * The inclusive bound appends 1425 UUID values, enough to exceed the 32768 entry text limit
	 * that the size check accepts.
	 */
	private String createExceededLongString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i <= 1424L; i++) {
			sb.append(UUID.generate().getUuidValue());
		}
		return sb.toString();
	}
	
	private void printStatus(IStatus status) {
		// No print logic at the moment
	}
	
	/**
	 * Tests whether an empty String can be written, in this case to a String extended attribute,
	 * and read back in.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void testBug26511() throws TeamRepositoryException {
		// A fresh UUID in the name keeps the log distinct from those saved by earlier runs.
		String name = "testBug26511." + UUID.generate().getUuidValue(); //$NON-NLS-1$
		Log aLog = createLog(name, "Entry Text", repo.loggedInContributor(), now());
		aLog.setStringExtension("log.extension", ""); //$NON-NLS-1$ //$NON-NLS-2$ 
		getLogService().save(aLog);
		// The log is fetched again from the repository so the extension value is read back from
		// storage, not from the in-memory object that was saved.
		aLog = (com.ibm.team.repository.internal.tests.Log)
		repo.itemManager().fetchCompleteItem(aLog.getItemHandle(), 1, null);
		String value = aLog.getStringExtension("log.extension"); //$NON-NLS-1$
		// The empty string must come back unchanged, not as null; the log is then deleted so
		// repeated runs leave nothing behind.
		assertTrue("".equals(value)); //$NON-NLS-1$
		getLogService().delete(aLog);
	}
}

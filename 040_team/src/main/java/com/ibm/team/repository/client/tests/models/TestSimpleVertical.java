/*
 * Exercises a log item type in the repository through both the reflective EMF API and the
 * generated Log and LogEntry classes. testSimple runs its steps in a fixed order: discoverItemType
 * fills the feature fields that createNewLog and retrieveLog use, and createNewLog sets log and
 * eLog for retrieveLog. After a logout and relogin, createSecondLog stores staticLog, which
 * retrieveSecondLog and dataQueryLongText then read. Saves go through the log service taken from
 * the repo's client library context, and reads go through the item manager or the query service.
 * The other two tests build their own logs: one expects a save of a bare factory-made log to
 * throw, and one saves, fetches partially, edits a working copy and saves again.
 */
package com.ibm.team.repository.client.tests.models;

import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.ImmutablePropertyException;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.ModelUtils;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.LogEntry;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.internal.tests.query.BaseLogQueryModel;
import com.ibm.team.repository.tests.common.ILogVerticalFactory;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class TestSimpleVertical extends AbstractVerticalTest {
    private IItemType logType;
    private IContributor contributor;
    private IAuditable log;
    private EObject eLog;
	/**
	 * Set by createSecondLog to the item returned from the save, so retrieveSecondLog and
	 * dataQueryLongText must run after it.
	 */
	private Log staticLog;
    
    private static final String NAME = "name";
    private static final String LOGENTRIES = "logEntries";
    private static final String TEXT = "text";
    private static final String TIME = "time";
    private static final String WHO = "who";
    
    /**
     * The EClass and features below are filled by discoverItemType; createNewLog and retrieveLog
     * read them, so discoverItemType has to run first.
     */
    private EClass logEntryClass;
    private EStructuralFeature nameFeature;
    private EStructuralFeature logEntriesFeature;
    private EStructuralFeature textFeature;
    private EStructuralFeature timeFeature;
    private EStructuralFeature whoFeature;
	private String longText;
    
    public TestSimpleVertical(String name) {
        super(name);
    }
    
    public void testSimple() throws TeamRepositoryException {
        discoverItemType();
        createNewLog();
        retrieveLog();
        // The logout and relogin sit between the reflective and the static steps so that relogin
        // can check the item type registry again after a fresh login before the generated classes
        // are used.
        repo.logout();
        assertFalse("Logout failed", repo.loggedIn());
        relogin();
        createSecondLog();
        retrieveSecondLog();

		// Runs last because it queries the entries of staticLog, which exists only after
		// createSecondLog has saved it.
		dataQueryLongText();
	}

	/**
	 * Queries the time and contributor id of the entries of staticLog, with a page size of 1. It
	 * then checks that the UUID in the first row equals the item id of the who handle on
	 * staticLog's first entry.
	 */
	private void dataQueryLongText() throws TeamRepositoryException {
		IDataQuery logEntriesForLogQuery = createlogEntriesForLogQuery();
		
		
		// The one-element array binds staticLog's item id to the single UUID argument that the
		// filter created with newUUIDArg.
		IDataQueryPage page = getQueryService().queryData(logEntriesForLogQuery, new Object[] {staticLog.getItemId()}, 1);
        // Column order follows the select call: column 0 is the entry time and column 1 is the who
        // item id.
        IDataRow row = page.getRow(0);
        row.getTimestamp(0);
        UUID uuid = row.getUUID(1);
        
        LogEntry e = (LogEntry) staticLog.getLogEntries().get(0);
        	UUID expected = e.getWho().getItemId();
        assertEquals("Long strings should be equal in data query", expected, uuid);
	}
	/**
	 * Builds a data query rooted at a log's entries that selects each entry's time and who item
	 * id. It keeps only entries whose owning log has the item id given as the query's one UUID
	 * parameter.
	 */
	private IDataQuery createlogEntriesForLogQuery() {
		BaseLogQueryModel.LogQueryModel logQueryModel = BaseLogQueryModel.LogQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(logQueryModel.logEntries());
		query.select(logQueryModel.logEntries().time(), logQueryModel.logEntries().who().itemId()); 
		query.filter(logQueryModel.itemId()._eq(query.newUUIDArg()));
		return query;
	}

	/**
	 * The repo is cast to IClientLibraryContext to reach a service interface, the same way the log
	 * service is obtained below.
	 */
	private IQueryService getQueryService() {
		return (IQueryService)((IClientLibraryContext)(this.repo)).getServiceInterface(IQueryService.class);
	}

    /**
     * Looks up the log EClass in the item type's EPackage by the type's name, then finds its
     * features by name. The entry class comes from the target of the logEntries reference, passed
     * through getTargetClassIfFacade. The logged-in contributor is also recorded here, to be used
     * later as each entry's who.
     */
    private void discoverItemType() {
        logType = ILogVerticalFactory.LOG_ITEM_TYPE;
        assertNotNull("Log item type not found", logType);
        EPackage logPackage = (EPackage) logType.getAdapter(EPackage.class);
        assertNotNull("Can't get item type's ePackage", logPackage);
        EClass logClass = (EClass) logPackage.getEClassifier(logType.getName());
        nameFeature = logClass.getEStructuralFeature(NAME);
        logEntriesFeature = logClass.getEStructuralFeature(LOGENTRIES);
        assertNotNull("No eStructuralFeature for name", nameFeature);
        assertNotNull("No eStructuralFeature for logEntries", logEntriesFeature);        
        // The cast assumes logEntries is a reference feature; if it were an attribute this line
        // would throw ClassCastException.
        logEntryClass = ModelUtils.getTargetClassIfFacade((EReference) logEntriesFeature);
        textFeature = logEntryClass.getEStructuralFeature(TEXT);
        timeFeature = logEntryClass.getEStructuralFeature(TIME);
        whoFeature = logEntryClass.getEStructuralFeature(WHO);
        assertNotNull("No eStructuralFeature for text", textFeature);
        assertNotNull("No eStructuralFeature for time", timeFeature);
        assertNotNull("No eStructuralFeature for who", whoFeature);
        contributor = repo.loggedInContributor();
        assertNotNull("Logged in contributor not known", contributor);
    }
    
    /**
     * Builds a log and one entry purely through eSet and the package's EFactory, saves the log
     * with the log service, and then replaces log with a complete fetch of the saved item.
     */
    private void createNewLog() throws TeamRepositoryException {
        log = (IAuditable) logType.createItem();
        assertNotNull("Failed to create log", log);
        assertTrue("Log created is not a working copy", log.isWorkingCopy());
        assertTrue("Log created is not a new item", log.isNewItem());
        assertTrue("Log is not an Auditable", log != null);
        eLog = (EObject) log.getAdapter(EObject.class);
        assertNotNull("Unable to adapt to EObject", eLog);
        eLog.eSet(nameFeature, "error1" + UUID.generate().getUuidValue());
        eLog.eSet(RepositoryPackage.eINSTANCE.getItem_ContextId(), IContext.PUBLIC);
        // Create the log entry dynamically through the package's factory
        EObject logEntry = eLog.eClass().getEPackage().getEFactoryInstance().create(ModelUtils.getTargetClassIfFacade((EReference) logEntriesFeature));
        assertNotNull("Unable to dynamically create a log entry", logEntry);
        logEntry.eSet(textFeature, "first log entry");
        logEntry.eSet(whoFeature, contributor);
        logEntry.eSet(timeFeature, now());
        // eGet on this many-valued feature is expected to return the log's own entry list, so
        // adding to it attaches the entry to the log.
        List entries = (List) eLog.eGet(logEntriesFeature);
        entries.add(logEntry);
        
        ILogService logService = (ILogService) ((IClientLibraryContext) repo)
        	.getServiceInterface(ILogService.class);
        logService.save(log);
         // Only log is replaced; eLog still refers to the working copy built above, and
         // retrieveLog uses it as the expected values.
         log = (IAuditable) repo.itemManager().fetchCompleteItem(log, 2, null);
   }
    
    /**
     * Fetches the complete state of the saved log again. It compares name, entry count, and the
     * first entry's text and contributor name against the working copy held in eLog.
     */
    private void retrieveLog() throws TeamRepositoryException {
        IAuditable auditableRetrieved = (IAuditable) repo.itemManager().fetchCompleteState(log, null);
        assertNotNull("Can't retrieve saved log", auditableRetrieved);
        EObject logRetrieved = (EObject) auditableRetrieved.getAdapter(EObject.class);
        assertNotNull("can't convert auditable to eobject", logRetrieved);
        assertEquals("name mismatch", eLog.eGet(nameFeature), logRetrieved.eGet(nameFeature));
        List logEntries = (List) eLog.eGet(logEntriesFeature);
        List logEntriesRetrieved = (List) logRetrieved.eGet(logEntriesFeature);
        assertEquals("log entry count mismatch", logEntries.size(), logEntriesRetrieved.size());
        EObject logEntry = (EObject) logEntries.get(0);
        EObject logEntryRetrieved = (EObject) logEntriesRetrieved.get(0);
        assertEquals(
            "log entry text mismatch",
            logEntry.eGet(textFeature),
            logEntryRetrieved.eGet(textFeature));
        IContributor who = (IContributor) logEntry.eGet(whoFeature);
        // On the retrieved side, who is only a handle, so it must be fetched as a full contributor
        // before its name can be compared. The local side already holds the full contributor set
        // in createNewLog.
        IContributorHandle whoHandleRetrieved = (IContributorHandle) logEntryRetrieved.eGet(whoFeature);
        IContributor whoRetrieved = (IContributor) repo.itemManager().fetchCompleteItem(whoHandleRetrieved, 2, null);
        assertEquals("log entry who mismatch", who.getName(), whoRetrieved.getName());
    }
    
    /**
     * Requires the generated TestsPackage to be in the global EPackage registry and logs in again.
     * It then looks for the registered item type named "Log" and requires its EPackage to be that
     * generated package, which later lets created items be cast to Log.
     */
    private void relogin() throws TeamRepositoryException {
        TestsPackage generatedLogPkg = TestsPackage.eINSTANCE;
        assertTrue("Failed to register static ePackage", EPackage.Registry.INSTANCE.containsValue(generatedLogPkg));

        repo.login(null);
        assertTrue("Login failed", repo.loggedIn());
        
        // access metadata to validate we have the static model
        logType = null;
        List list = Arrays.asList(IItemType.IRegistry.INSTANCE.getAllItemTypes());
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
        	IItemType type = (IItemType) iterator.next();
        	if (type.getName().equals("Log")) {
        		logType = type;
        		break;
        	}
        }
        // If no registered type is named "Log", logType stays null and this assertion fails.
        assertNotNull("Registry does not have static log type", logType);        
        assertEquals("Registry does not have static epackage", generatedLogPkg, (EPackage) logType.getAdapter(EPackage.class));
    }

     
    /**
     * Creates a log through the re-resolved type and fills it with generated setters, giving its
     * entry a text longer than 1024 characters and putting a key in moreData. After the save,
     * staticLog is replaced by the returned item. Changing moreData on that item must raise
     * ImmutablePropertyException; any other exception, or none at all, fails the test.
     */
    private void createSecondLog() throws TeamRepositoryException {
        IAuditable aLog = (IAuditable) logType.createItem();
        assertNotNull("Failed to create log", aLog);
        assertTrue("Log created is not a working copy", aLog.isWorkingCopy());
        assertTrue("Log created is not a new item", aLog.isNewItem());
        assertTrue("Log is not an IAuditable", aLog != null);
        assertTrue("Log is not a Log", aLog instanceof Log);
        
        staticLog = (Log) aLog;
        staticLog.setName("error2" + UUID.generate().getUuidValue());
        staticLog.setContextId(IContext.PUBLIC);
        LogEntry logEntry = (LogEntry) TestsFactory.eINSTANCE.create(TestsPackage.eINSTANCE.getLogEntry());
        assertNotNull("Unable to dynamically create a log entry", logEntry);
        logEntry.setText(createLongText());
        // setWho takes a ContributorHandle, so the contributor's EObject adapter is cast to that
        // class.
        ContributorHandle contributorHandle = (ContributorHandle) contributor.getAdapter(EObject.class);
        logEntry.setWho(contributorHandle);
        logEntry.setTime(now());
        // Stored as "value1" before the save; the write of "value2" after the save is the one
        // expected to be rejected.
        staticLog.getMoreData().put("key","value1");
        List entries = (List) staticLog.getLogEntries();
        entries.add(logEntry);
        
        ILogService logService = (ILogService) ((IClientLibraryContext) repo)
    		.getServiceInterface(ILogService.class);
        staticLog = (Log) logService.save(staticLog);

        try
        {
        	staticLog.getMoreData().put("key","value2");
        	fail();
        }
        catch (ImmutablePropertyException expected)
        {
        	// expected
        }
        catch (Exception e)
        {
        	fail();
        }
    }
    
	
	/**
	 * Prints the stack traces of two new exceptions into an in-memory buffer to get a text longer
	 * than 1024 characters. It asserts that length, stores the text in longText and returns it.
	 */
	private String createLongText() {
    	StringWriter writer = new StringWriter(1024);
		PrintWriter pw = new PrintWriter(writer);
		new RuntimeException().printStackTrace(pw);
		new RuntimeException().printStackTrace(pw);
		// Flushes the PrintWriter so that all printed text has reached the StringWriter before its
		// buffer is read.
		pw.flush();
		writer.flush();
		longText = writer.getBuffer().toString();
		assertTrue(longText.length() > 1024);
		return longText;
	}

	
	/**
	 * Fetches the complete state of staticLog and compares name, entry count and first entry text
	 * with it. The contributors are compared by item id UUID value, since both sides hold handles,
	 * and the fetched contributor must have a non-null name.
	 */
	private void retrieveSecondLog() throws TeamRepositoryException {
    	IAuditable auditableRetrieved = (IAuditable) repo.itemManager().fetchCompleteState(staticLog, null);
        assertNotNull("Can't retrieve saved log", auditableRetrieved);
        Log logRetrieved = (Log) auditableRetrieved.getAdapter(EObject.class);
        assertNotNull("can't retrieve saved log", logRetrieved);
        assertEquals("name mismatch", staticLog.getName(), logRetrieved.getName());
        List logEntries = (List) staticLog.getLogEntries();
        List logEntriesRetrieved = (List) logRetrieved.getLogEntries();
        assertEquals("log entry count mismatch", logEntries.size(), logEntriesRetrieved.size());
        LogEntry logEntry = (LogEntry) logEntries.get(0);
        LogEntry logEntryRetrieved = (LogEntry) logEntriesRetrieved.get(0);
        assertEquals("log entry text mismatch",
            logEntry.getText(),
            logEntryRetrieved.getText());
        IContributorHandle whoHandle = logEntry.getWho();
        IContributorHandle whoHandleRetrieved = (IContributorHandle) logEntryRetrieved.getWho();
        assertNotNull("LogEntry#who should not be null", whoHandleRetrieved);
        assertEquals("Log Entry Contributor not equal", whoHandle.getItemId().getUuidValue(), whoHandleRetrieved.getItemId().getUuidValue());

        IContributor whoRetrieved = (IContributor) repo.itemManager().fetchCompleteItem(whoHandleRetrieved, 2, null);
        
        assertNotNull("Log Entry contributor name must not be null", whoRetrieved.getName());
	}
	

	/**
	 * Builds a Log straight from the generated factory with only an item id, the working-copy flag
	 * and a name, not through the item type. Any exception from the save counts as a pass. fail
	 * throws a JUnit assertion error, which is not an Exception, so the catch below does not
	 * swallow it.
	 */
	public void testInCompleteItemCreate() throws Exception {
		logType = ILogVerticalFactory.LOG_ITEM_TYPE;
		contributor = repo.loggedInContributor();
		
		Log aLog = TestsFactory.eINSTANCE.createLog();
		aLog.setItemId(UUID.generate());
		aLog.setWorkingCopy(true);
		aLog.setName("Test Log");
		
		ILogService logService = (ILogService) ((IClientLibraryContext) repo)
		.getServiceInterface(ILogService.class);
		try {
			logService.save(aLog);
			fail("Incomplete item cannot be saved on to the repo");
		} catch (Exception e) {
			// expected
		}
	}
	
	/**
	 * Saves a log with no entries and fetches it back with only the name and logEntries
	 * properties. It adds a long-text entry to that fetch's working copy and saves again, then
	 * checks that the name, entry count, and first entry's text and who id match between the
	 * working copy and the saved result.
	 */
	public void testBug7710 () throws Exception {
        logType = ILogVerticalFactory.LOG_ITEM_TYPE;
        contributor = repo.loggedInContributor();
        
        IAuditable anAuditable = (IAuditable) logType.createItem();
        assertNotNull("Failed to create log", anAuditable);
        assertTrue("Log created is not a working copy", anAuditable.isWorkingCopy());
        assertTrue("Log created is not a new item", anAuditable.isNewItem());
        assertTrue("Log is not a Log", anAuditable instanceof Log);
        
        Log aLog = (Log) anAuditable;
        aLog.setName("Test Log" + UUID.generate().getUuidValue());
        aLog.setContextId(IContext.PUBLIC);
        
        ILogService logService = (ILogService) ((IClientLibraryContext) repo)
    		.getServiceInterface(ILogService.class);
        
        Log savedLog = (Log)logService.save(aLog);
        // Only the NAME and LOGENTRIES properties are requested, so the working copy below starts
        // from a partially loaded item.
        Log fetchedLog = (Log)repo.itemManager().fetchPartialItem(savedLog, 2, Arrays.asList(new String[]{NAME, LOGENTRIES}), null);
        
        Log workingCopy = (Log)fetchedLog.getWorkingCopy();
        
        LogEntry logEntry = (LogEntry) TestsFactory.eINSTANCE.create(TestsPackage.eINSTANCE.getLogEntry());
        assertNotNull("Unable to dynamically create a log entry", logEntry);
        logEntry.setText(createLongText());
        ContributorHandle contributorHandle = (ContributorHandle) contributor.getAdapter(EObject.class);
        logEntry.setWho(contributorHandle);
        logEntry.setTime(now());
        workingCopy.getLogEntries().add(logEntry);
        
        savedLog = (Log)logService.save(workingCopy);
        
        assertEquals("Different name after a save", workingCopy.getName(), savedLog.getName());
        
        assertEquals("Number of Log entries must be same", workingCopy.getLogEntries().size(), savedLog.getLogEntries().size());
        
        LogEntry actualLogEntry = (LogEntry)workingCopy.getLogEntries().get(0);
        LogEntry expectedLogEntry = (LogEntry)savedLog.getLogEntries().get(0);
        
        assertEquals("Log Entries different", actualLogEntry.getText(), expectedLogEntry.getText());
        assertEquals("Log Entries different", actualLogEntry.getWho().getItemId().getUuidValue(), expectedLogEntry.getWho().getItemId().getUuidValue());
	}
	
}

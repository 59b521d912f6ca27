/*
 * Exercises a test "problem" item type through a repository log service, the item manager and the
 * content manager, round-tripping reports, attachments and content and checking them after each
 * save. setUp creates a public team and contributor that every test attaches to its problem, and
 * tearDown deletes both. Most tests build an unsaved problem, save it, fetch it back, and then
 * pass it to addAttachmentToProblemAndVerify, which adds one attachment on a working copy and
 * checks the refetched state. Query tests page through results with findItemInQuery until the
 * saved item's id turns up.
 */
package com.ibm.team.repository.client.tests.models;

import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.tests.utils.EliminateExpectedLogs;
import com.ibm.team.repository.internal.samensprefixastest.tests2.SameNsPrefixAsTestAuditable;
import com.ibm.team.repository.internal.samensprefixastest.tests2.Tests2Package;
import com.ibm.team.repository.internal.tests.LogAttachment;
import com.ibm.team.repository.internal.tests.LogProblem;
import com.ibm.team.repository.internal.tests.ProblemState;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.internal.tests.query.BaseLogProblemQueryModel;
import com.ibm.team.repository.tests.common.IProblem;
import com.ibm.team.repository.tests.common.IReport;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.service.ILogService;
import com.ibm.team.repository.tests.common.service.ITestModel2Service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Runs against the repository connection `repo` inherited from AbstractVerticalTest. The service
 * fields are looked up in setUp, so they stay null until setUp has run.
 */
public class TestProblem extends AbstractVerticalTest {
	public TestProblem(String name) {
		super(name);
	}

	/**
	 * Shared by newAttachmentContent, test7839 and the attachment checks, which compare retrieved
	 * bytes against this text.
	 */
	private static final String CONTENT_TEXT = "A snippet of content text";
	private ILogService logService;
	private ITestModel2Service testModel2Service;
	private IContributorService contributorService;
	private ITeam team;
	private IContributor contrib;
	
	/**
	 * Each service is obtained by casting `repo` to IClientLibraryContext. The team and
	 * contributor get a generated UUID in their names, so every run saves new items instead of
	 * reusing stored ones; the contributor's user id and email address are both set to that same
	 * generated name.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		logService = (ILogService) ((IClientLibraryContext)repo).getServiceInterface(ILogService.class);
		testModel2Service = (ITestModel2Service) ((IClientLibraryContext) repo).getServiceInterface(ITestModel2Service.class);
		contributorService = (IContributorService) ((IClientLibraryContext) repo).getServiceInterface(IContributorService.class);
		team = (ITeam) ITeam.ITEM_TYPE.createItem();
		team.setName("Some team" + EcoreUtil.generateUUID());
		team.setContextId(IContext.PUBLIC);
        logService.save(team);
        
        contrib = (IContributor) IContributor.ITEM_TYPE.createItem();
        contrib.setName("Some contrib" + EcoreUtil.generateUUID());
        contrib.setUserId(contrib.getName());
        contrib.setEmailAddress(contrib.getName());
        contrib.setContextId(IContext.PUBLIC);
        repo.contributorManager().saveContributor(contrib, null);
	}
	
	/**
	 * Deletes the team through the log service and the contributor through the contributor
	 * service, the same two items that setUp saved.
	 */
	@Override
	protected void tearDown() throws Exception {
		logService.delete(team);
	    contributorService.deleteContributor(contrib);
	}
	
	
    /**
     * Stores CONTENT_TEXT from the client as plain us-ascii text and returns the resulting content
     * handle. Only the includeContent path of addAttachmentToProblemAndVerify uses it.
     */
    private IContent newAttachmentContent() throws TeamRepositoryException {
    	return repo.contentManager().storeContent("text/plain", "us-ascii", new ByteArrayInputStream(CONTENT_TEXT.getBytes()), null);
    }

    /**
     * Passes if both saves complete without an exception; nothing is fetched back or asserted
     * after the second save.
     */
    public void testItemsWithSameNsPrefix() throws Exception {
        IProblem problem = (IProblem) IProblem.ITEM_TYPE.createItem();
        assertNotNull("could not create problem", problem);
        IReport report = TestsFactory.eINSTANCE.createLogReport();
        assertNotNull("could not create report", report);
        report.setSymptoms("1stSave");
        report.setReporter(contrib);
        report.setDate(new Date());
        report.setResponse("Response");
        problem.addReport(report);
        problem.setTeamResponsible(team);
        problem.setSummary("summary");
        problem.setContextId(IContext.PUBLIC);
        IProblem savedProblem= (IProblem) logService.save(problem);
        
        // now create a type whose namespace prefix is the same as the prefix used by the tests model
		IItemType sameNsPrefixAsTestsPackageItemType = IItemType.IRegistry.INSTANCE.getItemType(Tests2Package.eINSTANCE.getSameNsPrefixAsTestAuditable().getName(), "com.ibm.team.repository.tests2");
		
		SameNsPrefixAsTestAuditable sameNsPrefixAsTestAuditable = (SameNsPrefixAsTestAuditable) sameNsPrefixAsTestsPackageItemType.createItem();
		sameNsPrefixAsTestAuditable.setName("SameNsPrefix"+UUID.generate());
		sameNsPrefixAsTestAuditable.setLogProblem(savedProblem);
		testModel2Service.save(sameNsPrefixAsTestAuditable);
	}
    
    /**
     * Unlike addAttachmentToProblemAndVerify, the attachment is added before the problem's first
     * save, and its content is created on the server from the string rather than uploaded from the
     * client.
     */
    public void test7839() throws Exception {
        IProblem problem = (IProblem) IProblem.ITEM_TYPE.createItem();
        assertNotNull("could not create problem", problem);
        IReport report = TestsFactory.eINSTANCE.createLogReport();
        assertNotNull("could not create report", report);
        report.setSymptoms("1stSave");
        report.setReporter(contrib);
        report.setDate(new Date());
        report.setResponse("Response");
        problem.addReport(report);
        problem.setTeamResponsible(team);
        problem.setSummary("summary");
        problem.setContextId(IContext.PUBLIC);
        LogAttachment attch = TestsFactory.eINSTANCE.createLogAttachment();
        
    	// Create an attachment
    	String name = "Test Content";
    	String desc = "A simple string of bytes";
		attch.setName(name);
		attch.setDescription(desc);
		problem.getAttachments().add(attch);
		IContent content = logService.storeContentServerSide(CONTENT_TEXT);
		attch.setContent(content);
		logService.save(problem);
		
		// Fetches the stored problem again so the checks below read persisted values rather than
		// the in-memory object.
		IProblem current = (IProblem) repo.itemManager().fetchCompleteItem(problem, 2, null);
		assertTrue("There should be one attachment", current.getAttachments().size() == 1);
		attch = (LogAttachment) current.getAttachments().get(0);
		assertEquals(name, attch.getName() );
		assertEquals(desc, attch.getDescription());
		IContent savedContent = attch.getContent();
		assertNotNull("Content should not be null", savedContent);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		repo.contentManager().retrieveContent(savedContent, out, null);
		assertEquals("Content should be the same", CONTENT_TEXT, out.toString());
		// Matching encoding and content id show that the attachment points at the same stored
		// content, not a copy.
		assertEquals(content.getCharacterEncoding(), savedContent.getCharacterEncoding());
		assertEquals(content.getContentId(), savedContent.getContentId());
    }
	
	// Saving the same new item twice causes an SQL error; the expected log is suppressed.
	public void testBug6602() throws TeamRepositoryException {
		IProblem problem = (LogProblem) IProblem.ITEM_TYPE.createItem();
		problem.setProblemstate(ProblemState.SUBMITTED_LITERAL);
		problem.setTeamResponsible(team);
		problem.setSummary("summary");
		problem.setContextId(IContext.PUBLIC);
		logService.save(problem);
		
		// The filter removes logged SQLExceptions so the failure caused by the duplicate save does
		// not show up as an unexpected log entry.
		EliminateExpectedLogs.ILogFilter filter = EliminateExpectedLogs.filterByException(SQLException.class, null);
		EliminateExpectedLogs.installFilter(filter);
		try {
			// The problem object still has the item id from the first save, so this save attempts
			// a second create with that id and must throw.
			logService.save(problem);
			fail("Cannot create item with the same item id");
		} catch (Exception e) {
			// Expected this to fail
		} finally {
			// Removing the filter in finally keeps SQLException logs visible for later tests,
			// whether or not the save failed.
			EliminateExpectedLogs.uninstallFilter(filter);
		}
	}
	
	/**
	 * Adds an attachment with no content and expects the stored attachment's content to be null.
	 */
	public void testNullContent() throws TeamRepositoryException {
		IProblem problem = (IProblem) IProblem.ITEM_TYPE.createItem();
		assertNotNull("could not create problem", problem);
		IReport report = TestsFactory.eINSTANCE.createLogReport();
		assertNotNull("could not create report", report);
		report.setSymptoms("1stSave");
		report.setReporter(contrib);
		report.setDate(new Date());
		report.setResponse("Response");
		problem.addReport(report);
		problem.setSummary("summary");
		problem.setContextId(IContext.PUBLIC);
		problem.setTeamResponsible(team);
		assertNotNull("set team responsible", problem.getTeamResponsible());
		logService.save(problem);
		IProblem fetchedProblem = (IProblem) repo.itemManager().fetchCompleteItem(problem, 2, null);
		addAttachmentToProblemAndVerify(fetchedProblem, false);
	}
	
	/**
	 * Saves one problem three times and keeps the item returned by each save. Afterwards it
	 * fetches each of those states to check that earlier states still hold their own report
	 * values.
	 */
	public void testProblems() throws TeamRepositoryException {
		IProblem problem = (IProblem) IProblem.ITEM_TYPE.createItem();
		assertNotNull("could not create problem", problem);
		IReport report = TestsFactory.eINSTANCE.createLogReport();
		assertNotNull("could not create report", report);
		report.setSymptoms("1stSave");
		report.setReporter(contrib);
		report.setDate(new Date());
		report.setResponse("Response");
		problem.addReport(report);
		// make sure the problem adapts to the EMF types
		EClass eClass = (EClass) problem.getAdapter(EClass.class);
		assertNotNull("converted the problem to an EClass", eClass);
		EObject eProblem = (EObject) problem.getAdapter(EObject.class);
		assertNotNull("converted the problem to an EObject", eProblem);
		EPackage ePkg = (EPackage) problem.getAdapter(EPackage.class);
		assertNotNull("converted the problem to an EPackage", ePkg);
		problem.setTeamResponsible(team);
        assertNotNull("set team responsible", problem.getTeamResponsible());
        problem.setSummary("summary");
        problem.setContextId(IContext.PUBLIC);
		problem = (IProblem) logService.save(problem);
		IProblem problem1 = problem;

        repo.itemManager().fetchCompleteItem(problem, 2, null);
		// Edits are made on a working copy of the last saved item. The value returned by the save
		// then becomes the base for the next round.
		problem = (IProblem) problem.getWorkingCopy();
		List reports = problem.getReports();
		assertEquals("wrong number of reports", 1, reports.size());
		report = (IReport) reports.get(0);
		report.setSymptoms("2ndSave");
		problem = (IProblem) logService.save(problem);
		IProblem problem2 = problem;

		problem = (IProblem) problem.getWorkingCopy();
		((IReport) problem.getReports().get(0)).setSymptoms("3rdSave");
		report = TestsFactory.eINSTANCE.createLogReport();
		report.setSymptoms("3rdSaveReport2");
		report.setReporter(contrib);
		report.setDate(new Date());
		report.setResponse("Response");
		problem.addReport(report);
		problem = (IProblem) logService.save(problem);
		IProblem problem3 = problem;

		// fetchCompleteState reads the specific state captured after each save rather than the
		// current item, so problem1 must still show "1stSave" with one report.
		IProblem firstSave = (IProblem) repo.itemManager().fetchCompleteState(problem1, null);
		report = (IReport) firstSave.getReports().get(0);
		assertNotNull("lost the report", report);
		assertEquals("Not most recent value", "1stSave", report.getSymptoms());
		assertEquals("wrong number of reports", 1, firstSave.getReports().size());

		IProblem secondSave = (IProblem) repo.itemManager().fetchCompleteState(problem2, null);
		report = (IReport) secondSave.getReports().get(0);
		assertNotNull("lost the second report", report);
		assertEquals("lost second value", "2ndSave", report.getSymptoms());
		assertEquals("wrong number of reports on second save", 1, secondSave.getReports().size());

		IProblem thirdSave = (IProblem) repo.itemManager().fetchCompleteState(problem3, null);
        assertEquals("wrong number of reports on third save", thirdSave.getReports().size(), 2);
        String symptom1 = ((IReport) thirdSave.getReports().get(0)).getSymptoms();
        String symptom2 = ((IReport) thirdSave.getReports().get(1)).getSymptoms();
        // Either order of the two reports is accepted.
        assertTrue("missing symptom values <" + symptom1 + "> <" + symptom2 + ">",
                   (("3rdSave".equals(symptom1) && "3rdSaveReport2".equals(symptom2)) ||
                    ("3rdSave".equals(symptom2) && "3rdSaveReport2".equals(symptom1))));

    	// thirdSave has no attachments yet, which the helper's single-attachment check relies on.
    	addAttachmentToProblemAndVerify(thirdSave, true);
	}

	public void test7782() throws TeamRepositoryException {
		IProblem problem = (IProblem) IProblem.ITEM_TYPE.createItem();
		assertNotNull("could not create problem", problem);
		IReport report = TestsFactory.eINSTANCE.createLogReport();
		assertNotNull("could not create report", report);
		report.setSymptoms("1stSave");
		report.setReporter(contrib);
		report.setDate(new Date());
		report.setResponse("Response");
		problem.addReport(report);
		problem.setTeamResponsible(team);
        problem.setSummary("summary");
        problem.setContextId(IContext.PUBLIC);
		logService.save(problem);
		IProblem fetchedProblem = (IProblem) repo.itemManager().fetchCompleteItem(problem, 2, null);
		addAttachmentToProblemAndVerify(fetchedProblem, false);
	}

	public void _testQueryEnumByString() throws TeamRepositoryException {
		IProblem problem = (IProblem) IProblem.ITEM_TYPE.createItem();
		assertNotNull("could not create problem", problem);
		problem.setTeamResponsible(team);
		problem.setProblemstate(ProblemState.SUBMITTED_LITERAL);
		IItem saved = logService.save(problem);
        // The filter compares problemstate to the integer 0. findItemInQuery then pages until the
        // saved item's id appears.
        BaseLogProblemQueryModel.LogProblemQueryModel r = BaseLogProblemQueryModel.LogProblemQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
        query.filter(r.problemstate()._eq(0));
        findItemInQuery(saved, query);
	}

	public void testQueryEnumByInt() throws TeamRepositoryException {
		IProblem problem = (IProblem) IProblem.ITEM_TYPE.createItem();
		assertNotNull("could not create problem", problem);
		problem.setTeamResponsible(team);
		problem.setSummary("summary");
		problem.setProblemstate(ProblemState.SUBMITTED_LITERAL);
		problem.setContextId(IContext.PUBLIC);
		IItem saved = logService.save(problem);
        BaseLogProblemQueryModel.LogProblemQueryModel r = BaseLogProblemQueryModel.LogProblemQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
        // Same query as _testQueryEnumByString, but this problem also has a summary and public
        // context set before the save.
        query.filter(r.problemstate()._eq(0));
        findItemInQuery(saved, query);
	}

	public void testProblemsCallMeAndIWillThrow() throws TeamRepositoryException {
		IProblem problem = (IProblem) IProblem.ITEM_TYPE.createItem();
		IReport report = TestsFactory.eINSTANCE.createLogReport();
		report.setSymptoms("1stSave");
		report.setReporter(contrib);
		report.setDate(new Date());
		report.setResponse("Response");
		problem.addReport(report);
		problem.setTeamResponsible(team);
        problem.setSummary("summary");
        problem.setContextId(IContext.PUBLIC);
		problem = (IProblem) logService.save(problem);

        // The item is fetched again before callMeAndIWillThrow is called on it. The test expects a
        // TeamRepositoryException with exactly this message.
        problem = (IProblem) repo.itemManager().fetchCompleteItem(problem, 0, null);
        try {
        	problem.callMeAndIWillThrow();
        	fail();
        } catch (TeamRepositoryException e) {
        	assertEquals(e.getMessage(), "Team Repository Exception");
        }

	}

	/**
	 * Pages through the results 10 at a time. After each page whose handles do not contain the
	 * item's id, it requests the next page with the page token and next start position. If the id
	 * is in the third page, two fetchPage calls happen before `found` is set. Setting page to null
	 * ends the loop. If no page contains the item, fail is called.
	 */
	private void findItemInQuery(IItem item, IItemQuery query) throws TeamRepositoryException {
		IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 10);
		boolean found = false;
		List handles = page.getItemHandles();
		do {
			for (Iterator iter = handles.iterator(); iter.hasNext();) {
				ItemHandle handle = (ItemHandle) iter.next();
				if (handle.getItemId().equals(item.getItemId())) {
					found = true;
					break;
				}
			}
			if (!found) {
				if (page.hasNext()) {
					page = (IItemQueryPage) getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
					handles = page.getItemHandles();
				} else {
					fail("Item was not found before the end of the list");
				}
			} else {
				//found
				page = null;
			}
		} while (page != null);
		assertEquals("Item was found", true, found);
	}

    private IQueryService getQueryService() {
    	return (IQueryService) ((IClientLibraryContext)repo).getServiceInterface(IQueryService.class);
    }

	/**
	 * aProblem must hold no attachments, because exactly one is asserted afterwards. It must also
	 * be the stored state, since its state id is compared with the refetched one to prove that the
	 * save created a new state. The attachment's name and description are always checked. Content
	 * is stored and compared byte for byte only when includeContent is true; otherwise the saved
	 * content must be null.
	 */
	private void addAttachmentToProblemAndVerify(IProblem aProblem, boolean includeContent) throws TeamRepositoryException {
		IProblem wc = (IProblem) aProblem.getWorkingCopy();
		LogAttachment attch = TestsFactory.eINSTANCE.createLogAttachment();

    	// Create an attachment
    	String name = "Test Content";
    	String desc = "A simple string of bytes";
		attch.setName(name);
		attch.setDescription(desc);
		wc.getAttachments().add(attch);
		IContent content = null;
		if(includeContent) {
			content = newAttachmentContent();
			attch.setContent(content);
		}
		logService.save(wc);

		// Refetches using the original handle, so `current` reflects the save of the working copy,
		// not the object that was passed in.
		IProblem current = (IProblem) repo.itemManager().fetchCompleteItem(aProblem, 2, null);
		assertTrue("State ids should be different", !current.getStateId().equals(aProblem.getStateId()));
		assertTrue("There should be one attachment", current.getAttachments().size() == 1);
		attch = (LogAttachment) current.getAttachments().get(0);
		assertEquals(name, attch.getName() );
		assertEquals(desc, attch.getDescription());
		IContent savedContent = attch.getContent();
		if(includeContent) {
			assertNotNull("Content should not be null", savedContent);
			assertEquals(content.getCharacterEncoding(), savedContent.getCharacterEncoding());
			assertEquals(content.getContentId(), savedContent.getContentId());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			repo.contentManager().retrieveContent(savedContent, out, null);
			assertEquals("Content should be the same", CONTENT_TEXT, out.toString());
		} else {
			assertNull("Content should be null", savedContent);
		}
	}

}

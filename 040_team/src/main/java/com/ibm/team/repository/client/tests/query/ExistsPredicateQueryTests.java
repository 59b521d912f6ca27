/*
 * Exercises the exists predicate of the item query model against a live repository through the
 * query service. Two tests check that an Exists node built from a query model reports that model's
 * path and item types back. Another checks that predicates rooted in a different item type are
 * rejected unless bridged by _exists. The link-based test builds log problems, contributors and
 * named links with private helpers, then runs exists and not-exists queries that match link
 * endpoints to log problem item ids. setUp must run first because the helpers use the log service
 * and link helper it creates, and link types carry a UUID suffix so their filters match only this
 * run's links.
 */
package com.ibm.team.repository.client.tests.query;

import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.client.test.helpers.ClientLinkTestHelper;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.repository.client.tests.AbstractQueryTest;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.Exists;
import com.ibm.team.repository.common.internal.queryast.QueryastFactory;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.internal.tests.LogContributor;
import com.ibm.team.repository.internal.tests.LogProblem;
import com.ibm.team.repository.internal.tests.ProblemState;
import com.ibm.team.repository.internal.tests.query.BaseLogContributorQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseLogProblemQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseTeamQueryModel;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.util.Iterator;
import java.util.List;

public class ExistsPredicateQueryTests extends AbstractQueryTest {

    /**
     * Service used to save teams and log problems; set in setUp and shared by createTeam and
     * createLogProblem.
     */
    private ILogService logService;
    /**
     * Link helper that createLinks uses to create and save links; built in setUp from the
     * repository's link manager.
     */
    private ClientLinkTestHelper helper;

	public ExistsPredicateQueryTests(String name) {
		super(name);
	}

    /**
     * Calls super.setUp first so that repo is available before the log service and link manager
     * are looked up from it.
     */
    protected void setUp() throws Exception {
        super.setUp();
        
        // The service interface is obtained by casting repo to IClientLibraryContext, so this test
        // only works with a repository object that implements that interface.
        logService = (ILogService) ((IClientLibraryContext)repo).getServiceInterface(ILogService.class);
        ILinkManager linkManager =  (ILinkManager) repo.getClientLibrary(ILinkManager.class);
        helper = new ClientLinkTestHelper(repo, linkManager);
    }

    /**
     * Setting a root model on an Exists node and reading it back must give a model whose path
     * string is empty and whose root item type is the contributor type.
     */
    public void testGetModelMethod() throws Exception {
        BaseContributorQueryModel.ContributorQueryModel queryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;

        Exists exists = QueryastFactory.eINSTANCE.createExists();
        exists.setModel(queryModel);
        IItemQueryModel retrievedQueryModel =  exists.getModel();
        assertNotNull(retrievedQueryModel);
        AbstractQueryPathModel.Implementation implementation = AbstractQueryPathModel.getImplementation(retrievedQueryModel);
        assertTrue(implementation.toPathString().equals(""));
        AbstractQueryPathModel.Implementation rootPath = (AbstractQueryPathModel.Implementation) implementation.getRoot();
        assertTrue(rootPath.getItemType().equals(IContributor.ITEM_TYPE));
        
    }


    /**
     * Uses a navigated model rather than a root: members() yields path "members", and the path
     * keeps the team type as its root while its own item type is the log contributor type.
     */
    public void testGetModel2() throws Exception {
        BaseTeamQueryModel.TeamQueryModel queryModel = BaseTeamQueryModel.TeamQueryModel.ROOT;

        Exists exists = QueryastFactory.eINSTANCE.createExists();
        exists.setModel(queryModel.members());
        IItemQueryModel retrievedQueryModel =  exists.getModel();
        assertNotNull(retrievedQueryModel);
        AbstractQueryPathModel.Implementation implementation = AbstractQueryPathModel.getImplementation(retrievedQueryModel);
        assertEquals(implementation.toPathString(), "members");
        AbstractQueryPathModel.Implementation rootPath = (AbstractQueryPathModel.Implementation) implementation.getRoot();
        assertTrue(rootPath.getItemType().equals(ITeam.ITEM_TYPE));
        assertTrue(implementation.getItemType().equals(LogContributor.ITEM_TYPE));
        
    }

    
    /**
     * Each query is built on one root model; queryItems succeeding without an exception is the
     * pass condition where no assertion follows.
     */
    public void testQueriesWithMultipleRoot() throws Exception {
        // Note server side validations of queries
        IPredicate predicate, predicate2;
        IItemQuery query;
        
        BaseContributorQueryModel.ContributorQueryModel queryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;        
        BaseLogContributorQueryModel.LogContributorQueryModel logContributorQueryModel = BaseLogContributorQueryModel.LogContributorQueryModel.ROOT;        

        predicate = queryModel.name()._isNull();
        query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);        
        query.filter(predicate);
        getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 10);
        
        // The predicate comes from the log contributor model while the query is rooted at the
        // contributor model, so queryItems is expected to throw IllegalArgumentException; any
        // other outcome fails the test.
        predicate2 = logContributorQueryModel.name()._isNull();
        query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);        
        query.filter(predicate2);
        try {
            getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 10);
            fail("Should not have allowed to query with different root item types");
        } catch (IllegalArgumentException e) {           
        }    
        
        BaseTeamQueryModel.TeamQueryModel teamQueryModel = BaseTeamQueryModel.TeamQueryModel.ROOT;        
        // A collection predicate on the team's own members() path stays within the team root and
        // is accepted.
        predicate = teamQueryModel.members()._isEmpty();
        query = (IItemQuery) IItemQuery.FACTORY.newInstance(teamQueryModel);        
        query.filter(predicate);
        getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 10);

        predicate2 = logContributorQueryModel.name()._isNull();
        query = (IItemQuery) IItemQuery.FACTORY.newInstance(teamQueryModel);        
        query.filter(predicate2);
        try {
            getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 10);
            fail("Should not have allowed to query with different root item types");
        } catch (IllegalArgumentException e) {           
        }    

        // Combining a same-root predicate with a foreign-root one through _and is still rejected,
        // so the check covers every operand in the filter, not just the top-level predicate.
        IPredicate predicate3 = teamQueryModel.members()._isEmpty();
        IPredicate predicate4 = logContributorQueryModel.name()._isNull();
        query = (IItemQuery) IItemQuery.FACTORY.newInstance(teamQueryModel);        
        query.filter(predicate3._and(predicate4));
        try {
            getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 10);
            fail("Should not have allowed to query with different root item types");
        } catch (IllegalArgumentException e) {           
        } 
        
        query = (IItemQuery) IItemQuery.FACTORY.newInstance(teamQueryModel);
        // _exists is the accepted way to use another root: it takes the foreign model, the foreign
        // id path, the outer id path to match it against, and the predicate the foreign item must
        // satisfy.
        IPredicate predicate5 = teamQueryModel._exists(logContributorQueryModel, logContributorQueryModel.itemId(), teamQueryModel.itemId(), logContributorQueryModel.name()._isNull());
        query = (IItemQuery) IItemQuery.FACTORY.newInstance(teamQueryModel);        
        query.filter(predicate5);
        getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 10);

    }    

    
    /**
     * Data set: contrib1 links to problem 1 and problem 5 with the owned-by type and to problem 2
     * with the created-by type; later contrib2 adds created-by links to problems 1 and 5, and
     * problem 3 gets one as the link source.
     */
    public void testExistsPredicateUsingLinks() throws Exception {
        
        LogProblem submittedProblem1 = createLogProblem(uniqueName("Summary1"), ProblemState.SUBMITTED_LITERAL);
        LogProblem submittedProblem2 = createLogProblem(uniqueName("Summary2"), ProblemState.SUBMITTED_LITERAL);
        LogProblem submittedProblem3 = createLogProblem(uniqueName("Summary3"), ProblemState.SUBMITTED_LITERAL);
        LogProblem duplicateProblem4 = createLogProblem(uniqueName("Summary4"), ProblemState.DUPLICATE_LITERAL);
        LogProblem resolvedProblem5 = createLogProblem(uniqueName("Summary5"), ProblemState.RESOLVED_LITERAL);
        
        IContributor contrib1 = createContributor();
        IContributor contrib2 = createContributor();
        
        // Link type names include a UUID, so the counts asserted below cannot be inflated by links
        // left from other runs.
        String ownedByLinkType = uniqueName("OwnedBy");
        String createdByLinkType = uniqueName("CreatedBy");
        
        //One contributor linked with three log problems with
        //different link types (all are oriented from contributor to log problem).
        // Problem1 = Submitted, Problem2 = Submitted, Problem5 = resolved
        createLinks(contrib1, submittedProblem1, ownedByLinkType);
        createLinks(contrib1, submittedProblem2, createdByLinkType);
        createLinks(contrib1, resolvedProblem5, ownedByLinkType);
        
        //Get all log problems that are owned by someone..
        
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel links1 = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
        BaseLogProblemQueryModel.LogProblemQueryModel lp_model = BaseLogProblemQueryModel.LogProblemQueryModel.ROOT;
        
        IPredicate ownedByLink1 = links1.name()._eq(ownedByLinkType);
        // A log problem matches when some link of the owned-by type has a target whose item id
        // equals the problem's item id; problems 1 and 5 are such targets, giving exactly two
        // results.
        IPredicate ownedByExistsPredicate1 = lp_model._exists(links1, links1.targetRef().referencedItem().itemId(), lp_model.itemId(),
                ownedByLink1);
        
        IItemQuery query1 = (IItemQuery) IItemQuery.FACTORY.newInstance(lp_model);
        query1.filter(ownedByExistsPredicate1);
        IItemQueryPage page1 = getQueryService().queryItems(query1, IQueryService.EMPTY_PARAMETERS, 10);
        assertNotNull(page1);
        // The exact count of 2 holds only because the owned-by type is unique to this run; problem
        // 2's link has the other type and is not counted.
        assertTrue("Two log problems with contrib links should be present", page1.getItemHandles().size() == 2);
        List itemHandles = page1.getItemHandles();
        assertExists(itemHandles, submittedProblem1);
        assertExists(itemHandles, resolvedProblem5);
        
        //Get all submitted problems that are owned by someone..
        
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel links2 = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
        BaseLogProblemQueryModel.LogProblemQueryModel lp_model2 = BaseLogProblemQueryModel.LogProblemQueryModel.ROOT;
        
        IPredicate ownedByLink2 = links2.name()._eq(ownedByLinkType);
        IPredicate ownedByExistsPredicate2 = lp_model2._exists(links2, links2.targetRef().referencedItem().itemId(), lp_model2.itemId(),
                ownedByLink2);
        
        IItemQuery query2 = (IItemQuery) IItemQuery.FACTORY.newInstance(lp_model2);
        // The state filter is expected to keep problem 1 and drop problem 5, so the conjunction
        // with the owned-by exists clause leaves a single handle.
        IPredicate submittedPredicate = lp_model2.problemstate()._eq(0);
        query2.filter(submittedPredicate._and(ownedByExistsPredicate2));
        IItemQueryPage page2 = getQueryService().queryItems(query2, IQueryService.EMPTY_PARAMETERS, 10);
        assertNotNull(page2);
        assertTrue("1 log problems with contrib links should be present", page2.getItemHandles().size() == 1);
        List itemHandles2 = page2.getItemHandles();
        assertExists(itemHandles2, submittedProblem1);
        assertNotExists(itemHandles2, resolvedProblem5);
        
        //Add links from another contributor to an existing log problem (problem5 = resolved) and
        //another log problem (problem1 = submitted)
        createLinks(contrib2, resolvedProblem5, createdByLinkType);
        createLinks(contrib2, submittedProblem1, createdByLinkType);
        
        //get log problems which do not have creator link from a contributor
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel links = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
        BaseLogProblemQueryModel.LogProblemQueryModel lp_model3 = BaseLogProblemQueryModel.LogProblemQueryModel.ROOT;
        
        IPredicate createdByLink = links.name()._eq(createdByLinkType);
        IPredicate createdByLinkExists = lp_model3._exists(links, links.targetRef().referencedItem().itemId(), lp_model3.itemId(),
                createdByLink);
        // Negating the exists clause selects problems that are the target of no created-by link;
        // after the two contrib2 links, problems 1, 2 and 5 are all such targets.
        IPredicate createdByLinkNotExists = createdByLinkExists._not();
        
        IItemQuery query3 = (IItemQuery) IItemQuery.FACTORY.newInstance(lp_model3);
        IPredicate submittedPredicate3 = lp_model3.problemstate()._eq(0);
        query3.filter(submittedPredicate3._and(createdByLinkNotExists));
        
        // Any submitted problem in the repository without this run's created-by link also matches,
        // so the page size is larger and the check asks for a non-empty result rather than an
        // exact count.
        IItemQueryPage page3 = getQueryService().queryItems(query3, IQueryService.EMPTY_PARAMETERS, 100);
        
        assertNotNull(page3);
        assertTrue("One log problems with contrib links should be present", page3.getItemHandles().size() != 0);
        
        List itemHandles3 = page3.getItemHandles();

        assertExists(itemHandles3, submittedProblem3);
        assertNotExists(itemHandles3, submittedProblem1);
        assertNotExists(itemHandles3, submittedProblem2);
        assertNotExists(itemHandles3, resolvedProblem5);
        assertNotExists(itemHandles3, duplicateProblem4);
        
        //Add contributor link to submitted problem 3 and requery the query above
        createLinks(submittedProblem3, contrib2, createdByLinkType);
        
        // The existing createdByLinkNotExists predicate is reused in a fresh query so that only
        // the newly saved link differs from the previous run.
        query3 = (IItemQuery) IItemQuery.FACTORY.newInstance(lp_model3);
        submittedPredicate3 = lp_model3.problemstate()._eq(0);
        query3.filter(submittedPredicate3._and(createdByLinkNotExists));
        page3 = getQueryService().queryItems(query3, IQueryService.EMPTY_PARAMETERS, 100);
        
        assertNotNull(page3);
        assertTrue("One log problems with contrib links should be present", page3.getItemHandles().size() != 0);
        
        itemHandles3 = page3.getItemHandles();
        assertExists(itemHandles3, submittedProblem3);
        assertNotExists(itemHandles3, submittedProblem1);
        assertNotExists(itemHandles3, submittedProblem2);
        assertNotExists(itemHandles3, resolvedProblem5);
        assertNotExists(itemHandles3, duplicateProblem4);
        
        //testing for no link with types
        
        
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel links5 = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
        BaseLogProblemQueryModel.LogProblemQueryModel lp_model5 = BaseLogProblemQueryModel.LogProblemQueryModel.ROOT;
        
        IPredicate createdByLink5 = links5.name()._eq(createdByLinkType);
        // Matching on the source side catches problem 3, which is now the source of a created-by
        // link.
        IPredicate createdByLinkNotExistsForSource5 = lp_model5._exists(links5, links5.sourceRef().referencedItem().itemId(), lp_model5.itemId(),
                createdByLink5)._not();
        // Matching on the target side catches problems 1, 2 and 5, which are the targets of
        // created-by links.
        IPredicate createdByLinkNotExistsForTarget5 = lp_model5._exists(links5, links5.targetRef().referencedItem().itemId(), lp_model5.itemId(),
                createdByLink5)._not();
        
        IItemQuery query5 = (IItemQuery) IItemQuery.FACTORY.newInstance(lp_model5);
        IPredicate submittedPredicate5 = lp_model5.problemstate()._eq(0);
        // With both negated clauses, problems 1 to 3 are excluded by the links and problems 4 and
        // 5 by the state filter, so none of the five may appear; other submitted items in the
        // repository may still be returned.
        query5.filter(submittedPredicate5._and(createdByLinkNotExistsForSource5)._and(createdByLinkNotExistsForTarget5));
        IItemQueryPage page5 = getQueryService().queryItems(query5, IQueryService.EMPTY_PARAMETERS, 100);
        
        assertNotNull(page5);
        List itemHandles5 = page5.getItemHandles();
        assertNotExists(itemHandles5, submittedProblem1);
        assertNotExists(itemHandles5, submittedProblem2);
        assertNotExists(itemHandles5, submittedProblem3);
        assertNotExists(itemHandles5, duplicateProblem4);
        assertNotExists(itemHandles5, resolvedProblem5);        
        
    }

    /**
     * Compares by item id because the query returns handles while the caller passes the saved
     * item, so object equality would not match; fails once the list is exhausted without a hit.
     */
    private void assertExists(List itemHandles, IItemHandle handle) {
        assertNotNull(itemHandles);
        assertNotNull(handle);
        Iterator iterator = itemHandles.iterator();
        
        while (iterator.hasNext()) {
            IItemHandle itemHandle = (IItemHandle) iterator.next(); 
            if (itemHandle.getItemId().equals(handle.getItemId()))
                return;
        }
        
        fail(new StringBuilder().append("Item ").append(handle.getItemId()).append(" is not present in query result").toString());
    }
    
    /**
     * Inverse of assertExists: fails at the first handle whose item id equals the given item's id,
     * and passes on an empty list.
     */
    private void assertNotExists(List itemHandles, IItemHandle handle) {
        assertNotNull(itemHandles);
        assertNotNull(handle);
        Iterator iterator = itemHandles.iterator();
        
        while (iterator.hasNext()) {
            IItemHandle itemHandle = (IItemHandle) iterator.next(); 
            if (itemHandle.getItemId().equals(handle.getItemId()))
                fail(new StringBuilder().append("Item ").append(handle.getItemId()).append(" is present in query result").toString());    
        }            
    }

    
    /**
     * Saves a new team in the public context under a unique name and returns the saved copy as
     * read back from the log service.
     */
    private ITeam createTeam() throws Exception {
        
        ITeam team = (ITeam) ITeam.ITEM_TYPE.createItem();
        team.setName(uniqueName("Some Team"));
        team.setContextId(IContext.PUBLIC);
        return (ITeam) logService.save(team);
        
    }
    
    /**
     * Each log problem gets its own newly saved team as the responsible team, so creating five
     * problems also saves five teams.
     */
    private LogProblem createLogProblem(String summary, ProblemState problemState) throws Exception {
        
        ITeam team = createTeam();
        LogProblem logProblem = (LogProblem) LogProblem.ITEM_TYPE.createItem();
        logProblem.setProblemstate(problemState);
        logProblem.setSummary(summary);
        logProblem.setTeamResponsible(team);
        logProblem.setContextId(IContext.PUBLIC);
        
        // The saved result is returned so callers hold the item whose id the queries will report.
        return (LogProblem) logService.save(logProblem);
        
    }
    
    /**
     * The same unique string serves as both display name and user id, so each call yields a
     * distinct contributor; all share one email address.
     */
    private IContributor createContributor() throws Exception {
        IContributor contributor =  (IContributor) IContributor.ITEM_TYPE.createItem();
        assertNotNull(contributor);
        
        String name = uniqueName("NewContributor");
        contributor.setName(name);
        contributor.setUserId(name);
        contributor.setEmailAddress("contributor@mail.example");
        
        IContributor savedContributor = repo.contributorManager().saveContributor(contributor, null);
        return savedContributor;
    }

    
    /**
     * Link direction matters to the queries: source becomes sourceRef and target becomes
     * targetRef, which the exists predicates match separately.
     */
    private void createLinks(IItem source, IItem target, String linkType) throws Exception {
        
        IReference sourceRef = IReferenceFactory.INSTANCE.createReferenceToItem(source);
        IReference targetRef = IReferenceFactory.INSTANCE.createReferenceToItem(target);
        // The link is created and then saved in a separate call; the queries above only see it
        // after saveLink.
        ILink link = helper.createLink(linkType, sourceRef, targetRef);
        helper.saveLink(link);
    }
    
    /**
     * A null prefix is treated as empty, so the result is then just the generated UUID value.
     */
    protected String uniqueName(String prefix) {
        if (prefix == null) prefix = "";
        return new StringBuilder().append(prefix).append(UUID.generate().getUuidValue()).toString();
    }
    
}

/*
 * Reads every stored log through the query service, page by page. testSimple first checks that the
 * log type's EPackage exposes the name, logEntries, text, time and who features and that a
 * contributor is logged in. It then runs an unfiltered item query over all logs and fetches the
 * complete items of each page. Nothing about log contents is asserted, so readExistingLogs passes
 * when no call throws.
 */
package com.ibm.team.repository.client.tests.models;

import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.ModelUtils;
import com.ibm.team.repository.internal.tests.query.BaseLogQueryModel;
import com.ibm.team.repository.tests.common.ILogVerticalFactory;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

public class TestSimpleVerticalReads extends AbstractVerticalTest {
    private IItemType logType;
    private IContributor contributor;
    
    private static final String NAME = "name";
    private static final String LOGENTRIES = "logEntries";
    private static final String TEXT = "text";
    private static final String TIME = "time";
    private static final String WHO = "who";
    
    private EClass logEntryClass;
    private EStructuralFeature nameFeature;
    private EStructuralFeature logEntriesFeature;
    private EStructuralFeature textFeature;
    private EStructuralFeature timeFeature;
    private EStructuralFeature whoFeature;

    
    public TestSimpleVerticalReads(String name) {
        super(name);
    }
    
    public void testSimple() throws TeamRepositoryException {
        discoverItemType();
        readExistingLogs();
    }
    
    private void discoverItemType() {
        logType = ILogVerticalFactory.LOG_ITEM_TYPE;
        EPackage logPackage = (EPackage) logType.getAdapter(EPackage.class);
        assertNotNull("Can't get item type's ePackage", logPackage);
        EClass logClass = (EClass) logPackage.getEClassifier(logType.getName());
        nameFeature = logClass.getEStructuralFeature(NAME);
        logEntriesFeature = logClass.getEStructuralFeature(LOGENTRIES);
        assertNotNull("No eStructuralFeature for name", nameFeature);
        assertNotNull("No eStructuralFeature for logEntries", logEntriesFeature);        
        // Unlike the sibling test, the entry class is taken from the feature's EType cast to
        // EClass, not from the feature cast to EReference.
        logEntryClass = ModelUtils.getTargetClassIfFacade((EClass) logEntriesFeature.getEType());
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
     * Runs the query with no parameters, 10 handles per page, and keeps fetching pages while
     * hasNext is true, using the current page's token and next start position. For example, with
     * 25 stored logs the pages hold 10, 10 and 5 handles, and the loop ends after the third.
     */
    private void readExistingLogs() throws TeamRepositoryException {
        IItemQuery logQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseLogQueryModel.LogQueryModel.ROOT);
        IItemQueryPage itemQueryPage = getQueryService().queryItems(logQuery, IQueryService.EMPTY_PARAMETERS, 10);
        boolean hasMoreItems = true;
        // fetch every page of logs until the query is exhausted
        while (hasMoreItems) {
            List logHandles = itemQueryPage.getItemHandles();
            // A null or empty handle list skips the fetch, but the loop still asks whether another
            // page follows.
            if (logHandles != null && logHandles.size() > 0) {
                repo.itemManager().fetchCompleteItems(logHandles, 2, null);
            }
            hasMoreItems = itemQueryPage.hasNext();
            if (hasMoreItems) {
                itemQueryPage = (IItemQueryPage) getQueryService()
                    .fetchPage(itemQueryPage.getToken(), itemQueryPage.getNextStartPosition(), 10);
            }              
        }
    }
    
    /**
     * Looked up on each call instead of being cached; the first page and each following page use
     * the same lookup.
     */
    private IQueryService getQueryService() {
        return (IQueryService) ((IClientLibraryContext) repo)
            .getServiceInterface(IQueryService.class);
    }
}

package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.FormBasedAuth;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IFeedService;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.tests.utils.EliminateExpectedLogs;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.InsecureProtocolException;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.tests.common.service.IChangeEventTestService;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;
import com.sun.syndication.feed.synd.SyndCategory;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.jdom.output.XMLOutputter;

public class FeedServiceTests
    extends AbstractAutoLoginClientTest
{
	private static final String CONTRIBUTOR_CATEGORY = "CREATE";
	private static final String CONTRIBUTOR_TITLE = "Created Contributor";
	private static final String CONTRIBUTOR_DESCRIPTION = "Created Contributor for the purposes of testing";
	
	// Discards expected authentication log messages
	private final EliminateExpectedLogs.ILogFilter authFilter = new EliminateExpectedLogs.ILogFilter()
    {
        @Override
        public boolean shouldDiscard(String message, Throwable throwable, Object details)
        {
            if (message.contains("AUTH"))
                return true;
            if (message.contains("GUEST"))
                return true;
            
            return false;
        }
        
    };

    IChangeEventTestService changeEventService = null;

    private static final URL AUTH_INFO_URL;

    static {
        URL temp = null;
        try {
            temp = new URL("http://com.ibm.team.auth.info"); //$NON-NLS-1$
        } catch (MalformedURLException e) {
            // ignore
        }
        AUTH_INFO_URL = temp;
    }

	public FeedServiceTests(String name)
	{
		super(name);
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		savePassword(repo, repo.getUserId(), repo.getUserId());
		// Make sure the log filter is installed
	    EliminateExpectedLogs.installFilter(authFilter);
	    changeEventService = (IChangeEventTestService)((IClientLibraryContext)repo).getServiceInterface(IChangeEventTestService.class);
	}

	@SuppressWarnings("unchecked")
	private void savePassword(ITeamRepository repository, String userId, String password) {
		Map info = new HashMap();
		info.put((userId == null) ? "" : userId, (password == null) ? "" : password); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Platform.addAuthorizationInfo(AUTH_INFO_URL, repository.getRepositoryURI(), "", info); //$NON-NLS-1$
		} catch (CoreException e) {
			// ignore
		}
	}
	
	@Override
    protected ITeamRepository login() throws TeamRepositoryException
    {
	    try
        {
	        return Helper.login(false, true);
        }
        catch(InsecureProtocolException e)
        {
            return Helper.login(true, true);
        }
    } 
	
	@Override
	protected void tearDown() throws Exception
	{
	    try {
	        deleteAllChangeEvents();
	    } finally {
    		try {
    			super.tearDown();
    		} finally {
    			EliminateExpectedLogs.uninstallFilter(authFilter);
    		}
	    }
	}
	
	// ----------  Test that the feedType parameter on the URL determines the 
    //             feedType of the generated  feed
    public void testFeedType01() throws Exception {
        // Determine the base URL.  Use a unique item type so existing entries, if any, do not impact test results.
        String baseUrl = getFeedServiceURL() + "?itemType=" + Helper.uniqueName("bogus");  //$NON-NLS-1$ //$NON-NLS-2$
        SyndFeed feed = readFeedRestClient(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        assertTrue(feed.getFeedType().equals("rss_2.0")); //$NON-NLS-1$
        feed = readFeedRestClient(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        assertTrue(feed.getFeedType().equals("atom_1.0")); //$NON-NLS-1$
        feed = readFeedRestClient(baseUrl);
        assertTrue(feed.getFeedType().equals("atom_1.0"));    //$NON-NLS-1$
    }
    	
    // ----------  Test the properties of a an Atom Feed with no entries
    public void testAtomFeed01() throws Exception {
        // Determine the base URL.  Use a unique item type so existing entries, if any, do not impact test results.
        String baseUrl = getFeedServiceURL() + "?itemType=" + Helper.uniqueName("bogus");  //$NON-NLS-1$ //$NON-NLS-2$
        SyndFeed feed = readFeed(baseUrl + "&feedType=atom");  //$NON-NLS-1$
        assertTrue(feed.getFeedType().equals("atom_1.0")); //$NON-NLS-1$
        assertNotNull(feed.getUri());       // Atom
        assertNotNull(feed.getTitle());
        assertNotNull(feed.getPublishedDate());
        assertNull(feed.getAuthor());
        assertTrue((feed.getAuthors() == null) || feed.getAuthors().isEmpty());
        assertTrue(feed.getCategories().isEmpty());   // Atom
        assertTrue((feed.getContributors() == null) || feed.getContributors().isEmpty());
        assertNull(feed.getCopyright());
        assertNull(feed.getDescription());
        assertTrue(feed.getEntries().isEmpty());
        assertNull(feed.getImage());
        assertNull(feed.getLink());
        assertTrue((feed.getLinks() == null) || feed.getLinks().isEmpty());
    }

    // ----------  Test the properties of a an RSS Feed with no entries
    public void testRSSFeed01() throws Exception {
        // Determine the base URL.  Use a unique item type so existing entries, if any, do not impact test results.
        String baseUrl = getFeedServiceURL() + "?itemType=" + Helper.uniqueName("bogus");  //$NON-NLS-1$ //$NON-NLS-2$
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        assertEquals("feed type", "rss_2.0", feed.getFeedType());     //$NON-NLS-1$ //$NON-NLS-2$
        assertNotNull(feed.getLink());
        assertNotNull(feed.getTitle());
        assertNotNull(feed.getPublishedDate());
        assertNull(feed.getAuthor());     // Atom attribute
        assertTrue((feed.getAuthors() == null) || feed.getAuthors().isEmpty());
        assertTrue(feed.getCategories().isEmpty());   // Atom attribute
        assertTrue((feed.getContributors() == null) || feed.getContributors().isEmpty());
        assertNull(feed.getCopyright());
        assertNull(feed.getDescription());
        assertTrue(feed.getEntries().isEmpty());
        assertNull(feed.getImage());
        assertTrue((feed.getLinks() == null) || feed.getLinks().isEmpty());
        assertNull(feed.getUri());     // Atom Attribute
    }

    // ----------  Test the properties of a feed entry
    public void testFeedEntry01() throws Exception {
        // Property test method:
        // Add a Contributor and a ChangeEvent for that contributor (with a unique Category)
        // Query for latest ChangeEvent for that contributor (via the Category)
        // Test for existence/values of properties of ChangeEvent
        String contribName = "contrib Name-"; //$NON-NLS-1$
        String contribEmail = contribName + "@domain.com"; //$NON-NLS-1$
        IContributor contrib = Helper.createContributor(repo, contribName, contribEmail);
        contribName = contrib.getName();
        // Create a ChangeEvent
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, CONTRIBUTOR_DESCRIPTION, category, null, null);
        // Determine the base URL
        String url = getFeedServiceURL() + "?itemType="+IContributor.ITEM_TYPE.getName()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // find feedEntry (there should be a single one.)
        Iterator entries = feed.getEntries().iterator();
        SyndEntry foundEntry = null;
        while (entries.hasNext()) {
        	SyndEntry entry = (SyndEntry)entries.next();
            if (containsCategory(entry.getCategories(), category)) {
            	foundEntry = entry;
                break;
            }
        }
        if (foundEntry == null) {
            fail("Unable to find newsItem for created ChangeEvent"); //$NON-NLS-1$
        }
        // Verify properties of feedEntry
        assertTrue(foundEntry.getAuthor().equals(contribEmail));
        assertTrue((foundEntry.getAuthors() == null) || foundEntry.getAuthors().isEmpty());
        assertTrue((foundEntry.getContributors() == null) || foundEntry.getContributors().isEmpty());
        assertTrue(foundEntry.getDescription().getValue().equals(CONTRIBUTOR_DESCRIPTION));
        assertNotNull(foundEntry.getLink());
        assertTrue((foundEntry.getLinks() == null) || foundEntry.getLinks().isEmpty());
        assertTrue(foundEntry.getEnclosures().isEmpty());
        assertNotNull(foundEntry.getPublishedDate());
        assertTrue(foundEntry.getTitle().equals(CONTRIBUTOR_TITLE));
        assertNull(foundEntry.getUpdatedDate());
        assertNotNull(foundEntry.getUri());
        // re-read feed as atom
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // find entry
        entries = feed.getEntries().iterator();
        foundEntry = null;
        while (entries.hasNext()) {
        	SyndEntry entry = (SyndEntry)entries.next();
            if (containsCategory(entry.getCategories(), category)) {
            	foundEntry = entry;
                break;
            }
        }
        if (foundEntry == null) {
            fail("Unable to find newsItem for created ChangeEvent"); //$NON-NLS-1$
        }
        // check Feed Entry properties
        assertTrue(foundEntry.getAuthor().equals(contribName));
        assertNotNull(foundEntry.getAuthors());
        assertTrue(foundEntry.getContents().isEmpty());
        assertTrue(foundEntry.getDescription().getValue().equals(CONTRIBUTOR_DESCRIPTION));
        assertNotNull(foundEntry.getLink());
        assertEquals(foundEntry.getLinks().size(), 1);
        assertTrue(foundEntry.getEnclosures().isEmpty());
        assertNull(foundEntry.getPublishedDate());
        assertTrue(foundEntry.getTitle().equals(CONTRIBUTOR_TITLE));
        assertNotNull(foundEntry.getUpdatedDate());
        assertNotNull(foundEntry.getUri());
        delete(ce); delete(contrib);
    }

    // ---------- Test Query Author/User without using cache on feeds   
    public void testUserQuery01() throws Exception {
        // Author/user query
        // Create a contributor and ChangeEvent
        // query FeedService using User parameter (for this contributor)
        // Verify the ChangeEvent is found in the feed
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                                                                    CONTRIBUTOR_DESCRIPTION, null, null, null);
        // Determine the base URL using the User Id
        String baseUrl = getFeedServiceURL() + "?user=" + contrib.getUserId() + "&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read as atom feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // Validate the entry exists
        assertEquals(1, feed.getEntries().size());
        SyndEntry entry = (SyndEntry)feed.getEntries().get(0);
        assertEquals(entry.getAuthor(),contrib.getName());
        delete(ce); delete(contrib);
    }

    public void testUserQuery02() throws Exception {
        // Test to make sure that using the user parameter returns the ChangeEvents
        // where the user is either the author or a contributor
        IContributor author = Helper.createContributor(repo, "contrib Name-"); //$NON-NLS-1$
        IChangeEvent ce = createItemChangeEvent(author, null, null, null, null, null);
        // set author on first created ChangeEvent
        ce = (IChangeEvent)ce.getWorkingCopy();
        ce.setAuthor(author); 
        ce = changeEventService.save(ce);
        // Create second ChangeEvent without author
        ce = createItemChangeEvent(author, null, null, null, null, null);
        ce = (IChangeEvent)ce.getWorkingCopy();
        ce.setContributors(Collections.singletonList((IContributor)author));
        ce = changeEventService.save(ce);
        // Determine the base URL
        String url = getFeedServiceURL() + "?user=" + author.getUserId() + "&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // read feed
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate that both changeEvents are in feed
        assertEquals(2, feed.getEntries().size());
		SyndEntry entry = (SyndEntry)feed.getEntries().get(1);
		assertEquals(entry.getAuthor(), author.getEmailAddress());
        delete(author); delete(ce);
    }

    public void testUserQuery03() throws Exception {
        // Test to make sure that using the user parameter together with an itemType parameter
        // still returns the ChangeEvents for that user.
        IContributor author = Helper.createContributor(repo, "contrib Name-"); //$NON-NLS-1$
        IChangeEvent ce = createItemChangeEvent(author, null, null, null, null, null);
        // set author on first created ChangeEvent
        ce = (IChangeEvent)ce.getWorkingCopy();
        ce.setAuthor(author); 
        ce = changeEventService.save(ce);
        // Create second ChangeEvent without author
        ce = createItemChangeEvent(author, null, null, null, null, null);
        ce = (IChangeEvent)ce.getWorkingCopy();
        ce.setContributors(Collections.singletonList((IContributor)author));
        ce = changeEventService.save(ce);
        // Determine the base URL
        String url = getFeedServiceURL() + "?user=" + author.getUserId()+"&itemType="+IContributor.ITEM_TYPE.getName()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // read feed
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate that both changeEvents are in feed
        assertEquals(2, feed.getEntries().size());
		SyndEntry entry = (SyndEntry)feed.getEntries().get(1);
		assertEquals(entry.getAuthor(), author.getEmailAddress());
        delete(author); delete(ce);
    }

    // ---------- Test Query Author/User with an unknown user
    public void testUserQueryNeg01() throws Exception {
        // Invalid User Name
        // Create a ChangeEvent for a contributor.
        // Query for ChangeEvents of an unknown user
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                                                                    CONTRIBUTOR_DESCRIPTION, null, null, null);
        // Determine the base URL
        String baseUrl = getFeedServiceURL() + "?user=" + Helper.uniqueName("user");  //$NON-NLS-1$ //$NON-NLS-2$
        // read as rss feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // verify that feed is empty.
        assertTrue(feed.getEntries().isEmpty());
        // read as atom feed.
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // verify that feed is empty.
        assertTrue(feed.getEntries().isEmpty());
        delete(ce); delete(contrib);
    }

    public void testProcessAreaQuery01() throws Exception {
        // Test to make sure that using the process area parameter filters the query
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, "contrib Name-"); //$NON-NLS-1$
        IChangeEvent ce = createItemChangeEvent(contrib, null, null, null, null, null);
        // set author and process area on first created ChangeEvent
        ce = (IChangeEvent)ce.getWorkingCopy();
        ce.setAuthor(contrib);
        ce.setProcessArea((contrib));
        ce = changeEventService.save(ce);
        // Create second ChangeEvent without author
        IChangeEvent ce2 = createItemChangeEvent(contrib, null, null, null, null, null);
        ce2 = (IChangeEvent)ce2.getWorkingCopy();
        ce2.setContributors(Collections.singletonList((IContributor)contrib));
        ce2 = changeEventService.save(ce2);
        // Determine the base URL
        String baseUrl = getFeedServiceURL() + "?processArea=" + contrib.getItemId().getUuidValue()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // read Feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that only one ChangeEvent is in feed, the first created
        assertEquals(1, feed.getEntries().size());
		SyndEntry entry = (SyndEntry)feed.getEntries().get(0);
		assertEquals(entry.getAuthor(), contrib.getName());
        delete(ce); delete(ce2); delete(contrib);
    }

    public void testProcessAreaQuery02() throws Exception {
        // Test to make sure that using the process area and itemType parameters
        // filters the query
        // Create a contributor and ChangeEvents for two different items
        IContributor contrib = Helper.createContributor(repo, "contrib Name-"); //$NON-NLS-1$
        // Create an item to be used with the other change
        IItem item = createItem(IContributor.ITEM_TYPE);
        IChangeEvent ce = createItemChangeEvent(item, null, null, null, null, null);
        // set author on first created ChangeEvent
        ce = (IChangeEvent)ce.getWorkingCopy();
        ce.setAuthor((contrib)); 
        ce.setProcessArea(contrib);
        ce = changeEventService.save(ce);
        // Create second ChangeEvent without author
        IChangeEvent ce2 = createItemChangeEvent(contrib, null, null, null, null, null);
        // Determine base URL for feed
        String baseUrl = getFeedServiceURL() + "?processArea=" + contrib.getItemId().getUuidValue()+ "&itemType="+item.getItemType().getName()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that only first ChangeEvent is in the Feed
        assertEquals(1, feed.getEntries().size());
		SyndEntry entry = (SyndEntry)feed.getEntries().get(0);
		assertEquals(entry.getAuthor(), contrib.getName());
        delete(ce); delete(ce2); delete(contrib);
    }

    public void testProcessAreaQuery03() throws Exception {
        // Test to make sure that using the process area and user parameters
        // returns the ChangeEvents where the user is either author or contributor.
        IContributor author = Helper.createContributor(repo, "contrib Name-"); //$NON-NLS-1$
        // Create Item and first ChangeEvent (using Contributor as an Item)
        IItem item = createItem(IContributor.ITEM_TYPE);
        IChangeEvent ce = createItemChangeEvent(item, null, null, null, null, null);
        ce = (IChangeEvent)ce.getWorkingCopy();
        ce.setAuthor(author); 
        ce.setProcessArea(author);
        ce = changeEventService.save(ce);
        // Create second ChangeEvent with the author as contributor
        IChangeEvent ce2 = createItemChangeEvent(item, null, null, null, null, null);
        ce2 = (IChangeEvent)ce2.getWorkingCopy();
        ce2.setContributors(Collections.singletonList((IContributor)author));
        ce2.setProcessArea(author);
        ce2 = changeEventService.save(ce2);
        // Determine base URL for Feed
        String baseUrl = getFeedServiceURL() + "?processArea=" + author.getItemId().getUuidValue()+ "&itemType="+item.getItemType().getName()+"&user="+author.getUserId()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed using Process Area and User
        SyndFeed feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that the two ChangeEvents are in the Feed
        assertEquals(2, feed.getEntries().size());
        // Update Base Url and Read feed again
        baseUrl = getFeedServiceURL() + "?processArea=" + author.getItemId().getUuidValue()+ "&user="+author.getUserId()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // Validate that the two ChangeEvents are in the Feed
        assertEquals(2, feed.getEntries().size());
    }

    public void testProcessAreaQueryNeg01() throws Exception {
        // Test to make sure that using the process area parameter
        // with an unknown Process Area returns no entries
        IContributor author = Helper.createContributor(repo, "contrib Name-"); //$NON-NLS-1$
        IChangeEvent ce = createItemChangeEvent(author, null, null, null, null, null);
        ce = (IChangeEvent)ce.getWorkingCopy();
        ce.setAuthor(author); 
        ce.setProcessArea(author);
        ce = changeEventService.save(ce);
        // Create second ChangeEvent without author and without process area
        IChangeEvent ce2 = createItemChangeEvent(author, null, null, null, null, null);
        // Determine the base URL using the Process Area of a non-existent item
        String baseUrl = getFeedServiceURL() + "?processArea=" + UUID.generate().getUuidValue()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that no change events are in the feed
        assertEquals(0, feed.getEntries().size());
        delete(ce); delete(ce2); delete(author);
    }

    // ---------- Test CategoryName Filter Strings
    public void testCategoryQuery01() throws Exception {
        // Test to make sure that using the category query parameter
        // Shows contents of change event
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String categoryName = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, categoryName, null, null);
        // Determine the base URL
        String baseUrl = getFeedServiceURL() + "?category=" + categoryName+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // validate that only one ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        SyndEntry entry = (SyndEntry)feed.getEntries().get(0);
        assertTrue(containsCategory(entry.getCategories(), categoryName));
        // Read feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that only one ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        entry = (SyndEntry)feed.getEntries().get(0);
        assertTrue(containsCategory(entry.getCategories(), categoryName));
        delete(ce); delete(contrib);
    }

    public void testCategoryQuery02() throws Exception {
        // Test to make sure that using multiple category query parameters 
        // causes multiple ChangeEvents to be returned
        // Create a contributor 
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        // Create ChangeEvent with first categoryName
        String category1 = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce1 = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category1, null, null);
        // Create second ChangeEvent with second categoryName
        String category2 = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce2 = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category2, null, null);
        // Determine base URL
        String baseUrl =  getFeedServiceURL() + "?category=" + category1 + "&category=" + category2 + "&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // validate that both ChangeEvents are in the feed
        assertEquals(2, feed.getEntries().size());
        // Check category of all entries
        Iterator iter = feed.getEntries().iterator();
        while (iter.hasNext()) {
        	SyndEntry entry = (SyndEntry)iter.next();
            assertTrue(containsCategory(entry.getCategories(), category1) ||
            		   containsCategory(entry.getCategories(), category2));
        }
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that both ChangeEvents are in the feed
        assertEquals(2, feed.getEntries().size());
        // Check category of all entries
        iter = feed.getEntries().iterator();
        while (iter.hasNext()) {
        	SyndEntry entry = (SyndEntry)iter.next();
            assertTrue(containsCategory(entry.getCategories(), category1) ||
            		   containsCategory(entry.getCategories(), category2));
        }
        delete(ce1); delete(ce2); delete(contrib);
    }

    public void testCategoryQuery03() throws Exception {
        // Test to make sure that using multiple Category query parameters 
        // causes multiple ChangeEvents to be returned.
        // Create a contributor 
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        // Create ChangeEvent with first categoryName
        String category1 = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce1 = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category1, null, null);
        // Create second ChangeEvent with second categoryName
        String category2 = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce2 = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category2, null, null);
        // Create third ChangeEvent with third categoryName
        String category3 = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce3 = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category3, null, null);
        // Determine base URL
        String baseUrl =  getFeedServiceURL() + "?category=" + category1 
                                              + "&category=" + category2 
                                              + "&category=" + category3
                                              + "&cacheOff=true";  //$NON-NLS-1$
        // Read feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // validate that the three ChangeEvents are in the feed
        assertEquals(3, feed.getEntries().size());
        // Check category of all entries
        Iterator iter = feed.getEntries().iterator();
        while (iter.hasNext()) {
        	SyndEntry entry = (SyndEntry)iter.next();
            assertTrue(containsCategory(entry.getCategories(), category1) ||
                       containsCategory(entry.getCategories(), category2) ||
             		   containsCategory(entry.getCategories(), category3));
        }
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that the three ChangeEvents are in the feed
        assertEquals(3, feed.getEntries().size());
        // Check category of all entries
        iter = feed.getEntries().iterator();
        while (iter.hasNext()) {
        	SyndEntry entry = (SyndEntry)iter.next();
            assertTrue(containsCategory(entry.getCategories(), category1) ||
                       containsCategory(entry.getCategories(), category2) ||
             		   containsCategory(entry.getCategories(), category3));
        }
        delete(ce1); delete(ce2); delete(ce3); delete(contrib);
    }

    public void testCategoryQueryNeg01() throws Exception {
        // Test to make sure that using the category query parameter
        // for a different category results in a empty feed
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String categoryName = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, categoryName, null, null);
        // Determine the base URL
        categoryName = Helper.uniqueName("categoryName");
        String baseUrl = getFeedServiceURL() + "?category=" + categoryName;  //$NON-NLS-1$
        // Read feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // validate that no ChangeEvents are in the feed
        assertTrue(feed.getEntries().isEmpty());
        // Read feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that no ChangeEvents are in the feed
        assertTrue(feed.getEntries().isEmpty());
        delete(ce); delete(contrib);
    }

    // ---------- Test of Item Type Filter Strings
    
    public void testItemType01() throws Exception {
        // Test of Valid Item Type 
        // Create an item and a change event referencing that item
        IItem item = createItem(IContributor.ITEM_TYPE);
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createItemChangeEvent(item, "Created Team", "Created Team", category, null, null); //$NON-NLS-1$ //$NON-NLS-2$
        // Determine base Url using the Item Type set
        String baseUrl = getFeedServiceURL() + "?itemType=" + item.getItemType().getName()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // validate that at least one ChangeEvent is in the feed
        assertTrue((feed.getEntries().size() > 0));
        // Read Feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that at least one ChangeEvent is in the feed
        assertTrue((feed.getEntries().size() > 0));
        delete(ce);
    }

    public void testItemType02() throws Exception {
        // Title and description contain control characters, which the feed
        // is expected to return as \\u escapes.
        StringBuffer titleBuf = new StringBuffer("Title ");
        titleBuf.append('\\'); titleBuf.append('u'); titleBuf.append('0');titleBuf.append('0');titleBuf.append('0');titleBuf.append('1');  
        titleBuf.append(" for Creating Item"); //$NON-NLS-1$
        String titleToCompare= titleBuf.toString();
        String title = "Title " + '\u0001' + " for Creating Item"; //$NON-NLS-1$ //$NON-NLS-2$
        StringBuffer descBuf = new StringBuffer(); descBuf.append('\\'); descBuf.append('u'); descBuf.append('0');descBuf.append('0');descBuf.append('1');descBuf.append('9');
        descBuf.append(" Title for Creating Description "); descBuf.append('\\'); descBuf.append('u'); descBuf.append('0');
        descBuf.append('0');descBuf.append('1');descBuf.append('9');
        String descToCompare = descBuf.toString();
        String desc = '\u0019' + " Title for Creating Description "
            + '\u0019'; //$NON-NLS-1$
        IItem item = createItem(IContributor.ITEM_TYPE);
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createItemChangeEvent(item, title, desc, category, null, null); //$NON-NLS-1$
        // Determine the base Url including the Item Type
        String baseUrl = getFeedServiceURL() + "?itemType=" + item.getItemType().getName()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // find the entry for our ChangeEvent
        SyndEntry entry = findEntry(feed, ce);
        assertNotNull(entry);
        assertEquals(titleToCompare, entry.getTitle());
        assertEquals(descToCompare, entry.getDescription().getValue());
        // Read Feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // find the entry for our ChangeEvent
        entry = findEntry(feed, ce);
        assertNotNull(entry);
        assertEquals(titleToCompare, entry.getTitle());
        assertEquals(descToCompare, entry.getDescription().getValue());
        assertTrue((feed.getEntries().size() > 0));
        delete(ce);
    }

    public void testItemTypeNeg01() throws Exception {
        // Test to make sure that using the itemType parameter filters the query
        // for the Incorrect Item Type for the FeedService.
        IItem item = createItem(IContributor.ITEM_TYPE);
        ChangeEvent ce = (ChangeEvent) createItemChangeEvent(item, "Created Team", "Created Team", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
        // Determine the Base URL
        String baseUrl = getFeedServiceURL() + "?itemType=" + Helper.uniqueName("itemType-"); //$NON-NLS-1$ //$NON-NLS-2$
        // Read feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // validate that no ChangeEvents are in the feed
        assertTrue(feed.getEntries().isEmpty());
        // Read feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that no ChangeEvents are in the feed
        assertTrue(feed.getEntries().isEmpty());
        delete(ce);
    }

    public void testMaxResults01() throws Exception {
        // Test of Max Results other than default
        // Create an item, and 15 change events referencing this item.
        IItem item = createItem(IContributor.ITEM_TYPE);
        ChangeEvent[] changeEvents = new ChangeEvent[15];
        for (int i = 0; i < changeEvents.length; i++) {
            changeEvents[i] = (ChangeEvent) createItemChangeEvent(item, "Created Random Item", "Created Random Item", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Determine the base URL, using the Item Type of the Item created above and specifying fewer than the
        // changeEvents created as the desired Max Results
        String baseUrl = getFeedServiceURL() + "?itemType=" + item.getItemType().getName()
                                             + "&maxResults=" + 10
                                             +"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // validate that 10 ChangeEvents are in the feed
        assertEquals(10, feed.getEntries().size());
        // Read Feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that 10 ChangeEvents are in the feed
        assertEquals(10, feed.getEntries().size());
        for (ChangeEvent c : changeEvents) delete(c);
    }

    public void testMaxResults02() throws Exception {
        // Test to make sure that using the maxResults parameter with a value greater than the max feed query result
        // equates to the max feed query result
        int MAX_RESULTS = getMaxResultsConfigProp();
        assertTrue(MAX_RESULTS != 0);
        int REQUESTED_RESULTS = MAX_RESULTS+10;
        IItem item = createItem(IContributor.ITEM_TYPE);
        ChangeEvent[] changeEvents = new ChangeEvent[REQUESTED_RESULTS];
        for (int i = 0; i < changeEvents.length; i++) {
            changeEvents[i] = (ChangeEvent) createItemChangeEvent(item, "Created Random Item", "Created Random Item", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Determine the base URL, using the Item Type of the Item created above and specifying more changeEvents as the desired Max Results
        String baseUrl = getFeedServiceURL() + "?itemType=" + item.getItemType().getName()
                                             + "&maxResults=" + REQUESTED_RESULTS
                                             + "&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // Validate that the max results are in the feed
        assertEquals(MAX_RESULTS, feed.getEntries().size());
        // Read Feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // Validate that the max results are in the feed
        assertEquals(MAX_RESULTS, feed.getEntries().size());
        for (ChangeEvent c : changeEvents) delete(c);
    }

    public void testMaxResults03() throws Exception {
        // Test to make sure that without a maxResults parameter the default number of entries is returned
        int MAX_RESULTS = getMaxResultsConfigProp();
        assertTrue(MAX_RESULTS != 0);
        int REQUESTED_RESULTS = MAX_RESULTS+10;
        IItem item = createItem(IContributor.ITEM_TYPE);
        ChangeEvent[] changeEvents = new ChangeEvent[REQUESTED_RESULTS];
        for (int i = 0; i < changeEvents.length; i++) {
            changeEvents[i] = (ChangeEvent) createItemChangeEvent(item, "Created Random Item", "Created Random Item", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String baseUrl = getFeedServiceURL() + "?itemType=" + item.getItemType().getName()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // Validate the default result count
        assertEquals(100, feed.getEntries().size());
        // Read Feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // Validate the default result count
        assertEquals(100, feed.getEntries().size());
        for (ChangeEvent c : changeEvents) delete(c);
    }

    public void testMaxResults04() throws Exception {
        // Test to make sure that using the maxResults parameter with a value less than one is ignored and equates
        // to the default feed query result
        int MAX_RESULTS = getMaxResultsConfigProp();
        assertTrue(MAX_RESULTS != 0);
        int REQUESTED_RESULTS = MAX_RESULTS+10;
        IItem item = createItem(IContributor.ITEM_TYPE);
        ChangeEvent[] changeEvents = new ChangeEvent[REQUESTED_RESULTS];
        for (int i = 0; i < changeEvents.length; i++) {
            changeEvents[i] = (ChangeEvent) createItemChangeEvent(item, "Created Random Item", "Created Random Item", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String baseUrl = getFeedServiceURL() + "?itemType=" + item.getItemType().getName() 
                                             + "&maxResults=" + -1
                                             +"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        // Validate that the default number of ChangeEvents are in the feed
        assertEquals(100, feed.getEntries().size());
        // Read Feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // Validate that the default number of ChangeEvents are in the feed
        assertEquals(100, feed.getEntries().size());
        for (ChangeEvent c : changeEvents) delete(c);
    }

    public void testDeletedEntries01() throws Exception {
        // Test to make sure that deleted entries are removed from the Feed
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                                                                    CONTRIBUTOR_DESCRIPTION, category, null, null);
        // Determine the URL using the user id
        String url = getFeedServiceURL() + "?user=" + contrib.getUserId()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate entry exists for our created ChangeEvent
        assertEquals(1, feed.getEntries().size());
        // Read feed
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // validate entry exists for our created ChangeEvent
        assertEquals(1, feed.getEntries().size());
        // Delete ChangeEvent (verify no exceptions or other failures)
        validateDelete(ce);
        // Read and validate feed
        feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        assertTrue(feed.getEntries().isEmpty());
        // atom
        // Read and validate feed
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        assertTrue(feed.getEntries().isEmpty());
        // Delete contributor
        delete(contrib);
    }

    public void testDeletedReference01() throws Exception {
        // Test to make sure that entries still contain
        // a reference link after the referenced item is deleted
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                                                                    CONTRIBUTOR_DESCRIPTION, category, null, null);
        String url = getFeedServiceURL() + "?user=" + contrib.getUserId()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read feed
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate entry for this change event is in the feed
        assertEquals(1, feed.getEntries().size());
        SyndEntry entry = (SyndEntry)feed.getEntries().get(0);
        // link should be a named absolute location
        Location loc = Location.location(new URI(entry.getLink()));
        assertTrue(loc.isNamed()); assertTrue(loc.isAbsolute());
        // Read feed
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // validate entry for this change event is in the feed
        assertEquals(1, feed.getEntries().size());
        entry = (SyndEntry)feed.getEntries().get(0);
        // link should be a named absolute location
        loc = Location.location(new URI(entry.getLink()));
        assertTrue(loc.isNamed()); assertTrue(loc.isAbsolute());
        // Delete contributor
        delete(contrib);
        // Read feed again
        url = getFeedServiceURL() + "?category="+category+"&cacheOff=true&entryCacheOff=true"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate entry for this change event is in the feed
        assertEquals(1, feed.getEntries().size());
        entry = (SyndEntry)feed.getEntries().get(0);
        // link should be an unnamed absolute location
        loc = Location.location(new URI(entry.getLink()));
        assertFalse(loc.isNamed()); assertTrue(loc.isAbsolute());
        // Read feed again
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // validate entry for this change event is in the feed
        assertEquals(1, feed.getEntries().size());
        entry = (SyndEntry)feed.getEntries().get(0);
        // link should be an unnamed absolute location
        loc = Location.location(new URI(entry.getLink()));
        assertFalse(loc.isNamed()); assertTrue(loc.isAbsolute());
        // Delete ChangeEvent
        delete(ce);
    }
    
    // ---------- Test When using combinations of query parameters (AND operation)
    public void testComboQuery01() throws Exception {
        // Test of valid item type and author in one query.  Tests for AND relationship between parameters.
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                                                                    CONTRIBUTOR_DESCRIPTION, category, null, null);
        String url = getFeedServiceURL() + "?user=" + contrib.getUserId() + "&itemType="+IContributor.ITEM_TYPE.getName()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // Validate that the changeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        // Read Feed
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // Validate that the changeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        delete(ce); delete(contrib);
    }

    public void testComboQuery02() throws Exception {
        // Test to make sure that using multiple parameters for author and category 
        // filters the query for both
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category, null, null);
        String url = getFeedServiceURL() + "?author=" + contrib.getUserId() + "&category=" + category+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        // Read Feed
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        delete(ce); delete(contrib);
    }

    public void testComboQuery02a() throws Exception {
        // Same as testComboQuery02, with three values for category
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String category1 = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce1 = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category1, null, null);
        String category2 = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce2 = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category2, null, null);
        String category3 = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce3 = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category3, null, null);
        String url = getFeedServiceURL() + "?author=" + contrib.getUserId() + "&category=" + category1 
                                                                             + "&category=" + category2 
                                                                             + "&category=" + category3
                                                                             +"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate that all three ChangeEvents are in the feed
        assertEquals(3, feed.getEntries().size());
        // Read Feed
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // validate that all three ChangeEvents are in the feed
        assertEquals(3, feed.getEntries().size());
        delete(ce1); delete(ce2); delete(ce3); delete(contrib);
    }

    public void testComboQuery03() throws Exception {
        // Test to make sure that using the contributor and category parameters
        // only returns the change Events for the passed in contributor
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category, null, null);
        String url = getFeedServiceURL() + "?contributor=" + contrib.getUserId() + "&category=" + category+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        // Read Feed
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        delete(ce); delete(contrib);
    }

    public void testComboQuery03a() throws Exception {
        // Same as testComboQuery03, with three values for category
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String category1 = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce1 = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category1, null, null);
        String category2 = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce2 = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category2, null, null);
        String category3 = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce3 = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category3, null, null);
        String url = getFeedServiceURL() + "?contributor=" + contrib.getUserId() + "&category=" + category1 
                                                                                 + "&category=" + category2 
                                                                                 + "&category=" + category3
                                                                                 +"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate that the ChangeEvents are in the feed
        assertEquals(3, feed.getEntries().size());
        // Read Feed
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // validate that the ChangeEvents are in the feed
        assertEquals(3, feed.getEntries().size());
        delete(ce1); delete(ce2); delete(ce3); delete(contrib);
    }

    public void testComboQuery04() throws Exception {
      // Test to make sure that using multiple parameters for contributor, author and category 
      // filters the query for all three and results in one change event
      // Create a contributor and ChangeEvent
        IContributor author = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        IContributor contributor = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(author, contributor, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category, null, null);
        String url = getFeedServiceURL() + "?author=" + author.getUserId() 
                                         + "&contributor=" + contributor.getUserId()
        		 + "&category=" + category+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        // Read Feed
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        delete(ce); delete(author);  delete(contributor);
    }

	public void testComboQuery05() throws Exception {
		// Verify change event queries are correct when the author and contributor
		// are the same.
		
		// Create a contributor with a change event
		IContributor author = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
		IChangeEvent ce = createItemChangeEvent(author, null, null, null, null, null);
		ce = (IChangeEvent) ce.getWorkingCopy();
        ce.setAuthor(author); ce = changeEventService.save(ce);
        // create second change event with contributor the same as author
        ce = createItemChangeEvent(author, null, null, null, null, null);
        ce = (IChangeEvent)ce.getWorkingCopy();
        ce.setContributors(Collections.singletonList((IContributor)author));
        ce = changeEventService.save(ce);
		// setup query string
        String url = getFeedServiceURL() + "?author=" + author.getUserId() + "&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed
		SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
		// validate that the ChangeEvent is in the feed
		assertEquals(1, feed.getEntries().size());
		// construct new query by contributor
		url = getFeedServiceURL() + "?contributor=" + author.getUserId()+ "&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // read feed
		feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
		// verify a single entry from the change event from the contributor is returned
		assertEquals(1, feed.getEntries().size());
		// query from both the author and contributor
        url = getFeedServiceURL() + "?contributor=" + author.getUserId() +"&author=" + author.getUserId() + "&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // read feed
        feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // verify NO entries are returned
        assertEquals(0, feed.getEntries().size());
    }
    
    public void testQueryFieldsWithSpaces() throws Exception {
        // This test verifies a change event whose query fields contain spaces.
        // Create Contributor with space in name
        // Create and save change event for contributor with categoryName containing spaces.
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("User One-")); //$NON-NLS-1$
        String categoryName = Helper.uniqueName("Category One-"); //$NON-NLS-1$
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, categoryName, null, null);
        // Determine the base url for the feeds.  Set parms and read both feeds
        // verify both return proper change Events
        String baseUrl = getFeedServiceURL() + "?category=" + categoryName 
    										 + "&author=" + contrib.getUserId() 
    								         + "&contributor=" + contrib.getUserId()
    										 +"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
		// read feed as rss
		SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
		assertEquals(1, feed.getEntries().size());
		SyndEntry entry = (SyndEntry)feed.getEntries().get(0);
        assertTrue(containsCategory(entry.getCategories(), categoryName));
        // read feed as atom
		feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
		assertEquals(1, feed.getEntries().size());
		entry = (SyndEntry)feed.getEntries().get(0);
        assertTrue(containsCategory(entry.getCategories(), categoryName));
        delete(ce); delete(contrib);
    }

    public void testComboQueryNeg01() throws Exception {
        // Test of valid and invalid parameters. Cascading down the combination tree
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                                                                    CONTRIBUTOR_DESCRIPTION, category, null, null);
        String url = getFeedServiceURL() + "?user=" + contrib.getUserId() + "&itemType="+ Helper.uniqueName("itemType-")+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed as RSS
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // Validate that the changeEvent DOES NOT appear
        assertTrue(feed.getEntries().isEmpty());
        // Read Feed as ATOM
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // Validate that the changeEvent DOES NOT appear
        assertTrue(feed.getEntries().isEmpty());
        url = getFeedServiceURL() + "?user=" + Helper.uniqueName("contrib Name-") + "&itemType="+IContributor.ITEM_TYPE.getName()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        // Read Feed as RSS
        feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // Validate that the changeEvent DOES NOT appear
        assertTrue(feed.getEntries().isEmpty());
        // Read Feed as ATOM
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // Validate that the changeEvent DOES NOT appear
        assertTrue(feed.getEntries().isEmpty());
        delete(ce); delete(contrib);
    }

    // Test of Feed Output, independent of content.  Also tests of Content
    public void testHTMLText01() throws Exception {
        // Create a ChangeEvent whose title and description contain HTML markup,
        // quotes and ampersands, and verify they are returned unchanged.
        String Category = Helper.uniqueName("CREATE-"); //$NON-NLS-1$
        String ContribName = Helper.uniqueName("contrib1-"); //$NON-NLS-1$
        IContributor contrib = Helper.createContributor(repo, ContribName);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, "<b>This is a title</b>", 
                                                                    "<p>This is a <i>\"description\"&</i></p>", Category, null, null);
        // Determine the base url for the feed
        String baseUrl = getFeedServiceURL() + "?category=" + Category; 
        // Read as rss
        SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
        assertEquals(1, feed.getEntries().size());
 
        XMLOutputter escaper = new XMLOutputter();
        String escapedCategory = escaper.escapeElementEntities(Category);
        SyndEntry entry = (SyndEntry)feed.getEntries().get(0);
        assertTrue(containsCategory(entry.getCategories(), escapedCategory));
        assertTrue(entry.getDescription().getValue().equals("<p>This is a <i>\"description\"&</i></p>"));
        assertTrue(entry.getTitle().equals("<b>This is a title</b>"));
        delete(ce); delete(contrib);
    }

    // ---------- Test of Cache functionality
    public void testCache01() throws Exception {
        // Test caching with default behavior
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String categoryName = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                                                                    CONTRIBUTOR_DESCRIPTION, categoryName, null, null);
        
        String baseUrl = getFeedServiceURL() + "?category=" + categoryName;  //$NON-NLS-1$
		SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
		assertEquals(1, feed.getEntries().size());
        SyndEntry entry = (SyndEntry)feed.getEntries().get(0);
        assertTrue(containsCategory(entry.getCategories(), categoryName));
        // Read feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        entry = (SyndEntry)feed.getEntries().get(0);
        assertTrue(containsCategory(entry.getCategories(), categoryName));
        ce = (ChangeEvent)ce.getWorkingCopy();
        ce.setDescription(Helper.uniqueName(CONTRIBUTOR_DESCRIPTION));
        try {
            ce = (ChangeEvent) changeEventService.save(ce);
        } catch (TeamRepositoryException ex) {
            fail("Unable to save ChangeEvent: " + ex.getMessage()); //$NON-NLS-1$
        }
        // read feed without setting the cacheTimeout
		feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
		assertEquals(1, feed.getEntries().size());
        entry = (SyndEntry)feed.getEntries().get(0);
        entry.getDescription().getValue().equals(CONTRIBUTOR_DESCRIPTION);
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        entry = (SyndEntry)feed.getEntries().get(0);
        entry.getDescription().getValue().equals(CONTRIBUTOR_DESCRIPTION);
        delete(ce); delete(contrib);
    }

    public void testCache02() throws Exception {
        // Test caching timeout value
        // Create a contributor and ChangeEvent
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String categoryName = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                                                                    CONTRIBUTOR_DESCRIPTION, categoryName, null, null);
        
        String baseUrl = getFeedServiceURL() + "?category=" + categoryName;  //$NON-NLS-1$
		SyndFeed feed = readFeed(baseUrl + "&feedType=rss"); //$NON-NLS-1$
		assertEquals(1, feed.getEntries().size());
        SyndEntry entry = (SyndEntry)feed.getEntries().get(0);
        assertTrue(containsCategory(entry.getCategories(), categoryName));
        // Read feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        entry = (SyndEntry)feed.getEntries().get(0);
        assertTrue(containsCategory(entry.getCategories(), categoryName));
        ce = (ChangeEvent)ce.getWorkingCopy();
        String newDescription = Helper.uniqueName(CONTRIBUTOR_DESCRIPTION);
        ce.setDescription(Helper.uniqueName(newDescription));
        try {
            ce = (ChangeEvent) changeEventService.save(ce);
            Thread.sleep(1000); // wait a second
        } catch (TeamRepositoryException ex) {
            fail("Unable to save ChangeEvent: " + ex.getMessage()); //$NON-NLS-1$
        }
        // read feed with a cache timeout of one second
		feed = readFeed(baseUrl + "&cacheTimeout=1&feedType=rss"); //$NON-NLS-1$
		assertEquals(1, feed.getEntries().size());
        entry = (SyndEntry)feed.getEntries().get(0);
        entry.getDescription().getValue().equals(newDescription);
        feed = readFeed(baseUrl + "&cacheTimeout=1&feedType=atom"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        entry = (SyndEntry)feed.getEntries().get(0);
        entry.getDescription().getValue().equals(newDescription);
        delete(ce); delete(contrib);
    }

    public void testNullEvent() throws Exception {
        // Create a public change event which does not have any of its value fields set
        ChangeEvent ce = (ChangeEvent)RepositoryFactory.eINSTANCE.createChangeEvent();
        ce.initNew();
        ce.setContextId(IContext.PUBLIC);
        IChangeEvent savedEvent = changeEventService.save(ce);
        // Read public Feed (note that there are no parameters for item type, name)

        SyndFeed feed = readFeed(getFeedServiceURL() + "?cacheOff=true"); //$NON-NLS-1$
        // Verify there is an entry for the ChangeEvent
        SyndEntry entry = findEntry(feed, savedEvent);
        assertNotNull(entry);
    }

    public void testStateExtensions() throws Exception {
        // Verify that a change event with set properties can be queried.
        // Create change event with properties set, save, and query
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category, null, null);
        ce = (ChangeEvent)ce.getWorkingCopy();
        ce.setStringExtension("buildResult", "In-progress");
        ce.setStringExtension("buildServer", "jazz");
        ce = (ChangeEvent) changeEventService.save(ce);
        // Determine base URL
        String url = getFeedServiceURL() + 
                     "?itemType=" + IContributor.ITEM_TYPE.getName() +
                     "&feedType=atom" +
                     "&cacheOff=true";
        // Read feed
        SyndFeed feed = readFeed(url); //$NON-NLS-1$
        // find feedEntry (there should be a single one.)
        Iterator entries = feed.getEntries().iterator();
        SyndEntry foundEntry = null;
        while (entries.hasNext()) {
        	SyndEntry entry = (SyndEntry)entries.next();
            if (containsCategory(entry.getCategories(), category)) {
            	foundEntry = entry;
                break;
            }
        }
        if (foundEntry == null) {
            fail("Unable to find newsItem for created ChangeEvent"); //$NON-NLS-1$
        }
        delete(ce); delete(contrib);
    }

    public void testLinkText01() throws Exception {
        // Verify that Item Events provide a valid ITEM reference and 
        // successfully return items queried relative to the repo
        // Create an contributor and a changeEvent for that contributor (with a unique Category)
        String contribName = "contrib Name-"; //$NON-NLS-1$
        String contribEmail = contribName + "@domain.com"; //$NON-NLS-1$
        IContributor contrib = Helper.createContributor(repo, contribName, contribEmail);
        contribName = contrib.getUserId();
        // Create a ChangeEvent
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                                                                    CONTRIBUTOR_DESCRIPTION, category, null, null);
        // Determine the base URL
        String url = getFeedServiceURL() + 
                     "?itemType=" + IContributor.ITEM_TYPE.getName() + 
                     "&cacheOff=true";  //$NON-NLS-1$
        // Read feed
        SyndFeed feed = readFeed(url); //$NON-NLS-1$
        // find feedEntry (there should be a single one.)
        Iterator entries = feed.getEntries().iterator();
        SyndEntry foundEntry = null;
        while (entries.hasNext()) {
        	SyndEntry entry = (SyndEntry)entries.next();
            if (containsCategory(entry.getCategories(), category)) {
            	foundEntry = entry;
                break;
            }
        }
        if (foundEntry == null) {
            fail("Unable to find newsItem for created ChangeEvent"); //$NON-NLS-1$
        }
		// follow the named link provided by the feed to fetch the item
		// check for item Id and state Id
		URI uri = new URI(foundEntry.getLink());
		Location loc = Location.location(uri);
		assertTrue(loc.isNamed());
		// make sure the repository of the link can log in
	    registerRepoLogin(loc.getRepoUri());
		
		IItemHandle item = repo.itemManager().fetchCompleteItem(loc, 0, null);
		assertTrue(item.sameItemId(contrib));
		if (item.hasStateId()) {
			assertTrue(item.sameStateId(contrib));
		}
        // re-read feed as atom
        url = getFeedServiceURL() + 
              "?itemType=" + IContributor.ITEM_TYPE.getName() + 
              "&feedType=atom" +
              "&cacheOff=true";
        feed = readFeed(url); //$NON-NLS-1$
        // find entry
        entries = feed.getEntries().iterator();
        foundEntry = null;
        while (entries.hasNext()) {
        	SyndEntry entry = (SyndEntry)entries.next();
            if (containsCategory(entry.getCategories(), category)) {
            	foundEntry = entry;
                break;
            }
        }
        if (foundEntry == null) {
            fail("Unable to find newsItem for created ChangeEvent"); //$NON-NLS-1$
        }
        // follow the link provided by the feed to fetch the item
        // check for item Id and state Id
        uri = new URI(foundEntry.getLink());
        loc = Location.location(uri);
        item = null;
        if (loc.isNamed()) {
        	registerRepoLogin(loc.getRepoUri());
        	item = repo.itemManager().fetchCompleteItem(loc, 0, null);
        } else {
        	item = loc.getItemHandle();
        }
        assertTrue(item.sameItemId(contrib));
		if (item.hasStateId()) {
			assertTrue(item.sameStateId(contrib));
		}
        delete(ce); delete(contrib);
    }

    public void testLinkText02() throws Exception {
        // Verify that Change Events provide a valid EVENT reference and 
        // successfully return ChangeEvents
		// Create an contributor and a ChangeEvent and a ChangeEvent for that ChangeEvent
		String contribName = "contrib Name-"; //$NON-NLS-1$
		String contribEmail = contribName + "@domain.com"; //$NON-NLS-1$
		IContributor contrib = Helper.createContributor(repo, contribName, contribEmail);
		String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
		ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
		                                                            CONTRIBUTOR_DESCRIPTION, category, null, null);
		String testCategory = UUID.generate().getUuidValue();
		IChangeEvent newCe = IChangeEvent.FACTORY.newInstance(ce);
        newCe.setCategory(testCategory);
        newCe.setContextId(IContext.PUBLIC);
		try {
           newCe = (IChangeEvent) changeEventService.save(newCe);
        } catch (TeamRepositoryException ex) {
            fail("Unable to save ChangeEvent: " + ex.getMessage()); //$NON-NLS-1$
        }		
		// Determine the base URL
		String url = getFeedServiceURL() + "?itemType=" + IChangeEvent.ITEM_TYPE.getName() + "&cacheOff=true&category="+testCategory;  //$NON-NLS-1$ //$NON-NLS-2$
		// read feed
		SyndFeed feed = readFeed(url); //$NON-NLS-1$
		// verify there is only one entry.
		assertEquals(1, feed.getEntries().size());
		SyndEntry foundEntry = (SyndEntry)feed.getEntries().get(0);
		// follow the provided UUID link
		URI uri = new URI(foundEntry.getLink());
		Location loc = Location.location(uri);
		assertFalse(loc.isNamed()); assertTrue(loc.isAbsolute());
		IItemHandle item = loc.getItemHandle();
		assertTrue(item.sameItemId(ce));
		// read feed as atom
		url = getFeedServiceURL() + "?itemType=" + IChangeEvent.ITEM_TYPE.getName() + "&feedType=atom" + "&cacheOff=true&category="+testCategory;  //$NON-NLS-1$ //$NON-NLS-2$
		feed = readFeed(url); //$NON-NLS-1$
		assertEquals(1, feed.getEntries().size());
		foundEntry = (SyndEntry)feed.getEntries().get(0);
        // follow the provided UUID link
		uri = new URI(foundEntry.getLink());
        loc = Location.location(uri);
		assertFalse(loc.isNamed()); assertTrue(loc.isAbsolute());
		item = loc.getItemHandle();
		assertTrue((item.sameItemId(ce)));
		delete(ce); delete(newCe); delete(contrib);
	}

    public void testLinkText03() throws Exception {
        // Verify that a ChangeEvent without any properties set still has an entry
        // in the feed, with an unknown link.
        ChangeEvent ce = RepositoryFactory.eINSTANCE.createChangeEvent();
        ce.initNew();
        ce.setContextId(IContext.PUBLIC);
        IChangeEvent savedEvent = changeEventService.save(ce);
        // Read public Feed (note that there are no parameters for item type, name)
        SyndFeed feed = readFeed(getFeedServiceURL() + "?cacheOff=true"); //$NON-NLS-1$
        SyndEntry entry = findEntry(feed, savedEvent);
        assertNotNull(entry);
        String linkText = entry.getLink();
        assertEquals("/{unknown}", linkText); //$NON-NLS-1$
		// re-read feed as atom
		feed = readFeed(getFeedServiceURL() + "?feedType=atom&cacheOff=true"); //$NON-NLS-1$
		entry = findEntry(feed, savedEvent);
		assertNotNull(entry);
		linkText = entry.getLink();
        assertEquals("/{unknown}", linkText); //$NON-NLS-1$
    }
    
    private SyndEntry findEntry(SyndFeed feed, IChangeEvent event) {
        String uri = "urn:uuid:" + event.getStateId().getUuidValue(); //$NON-NLS-1$
        List<SyndEntry> entries = feed.getEntries();
        for(SyndEntry entry : entries) {
        	if (uri.equals(entry.getUri()))
        		return entry;
        }
        return null;
    }    
    
    public void testDescendingOrder01() throws Exception {
        // Test to make sure that the feed is in descending order.
        // Create a contributor
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        // Create 50 ChangeEvents
        ChangeEvent[] events = new ChangeEvent[50];
        for (int i = 0; i < events.length; i++) {
            events[i] = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                                                                   CONTRIBUTOR_DESCRIPTION, null, null, null);
        }
        // determine base url using user parameter and bypass cache
        String baseUrl = getFeedServiceURL() + "?user=" + contrib.getUserId()+"&cacheOff=true";  //$NON-NLS-1$ //$NON-NLS-2$
        SyndFeed feed = readFeed(baseUrl);
        // Feed should contain all entries
        assertEquals(50, feed.getEntries().size());
        Date prevDate = null;
        for (int i = 0; i < 50; i++) {
        	Date nextDate = ((SyndEntry)feed.getEntries().get(i)).getPublishedDate();
            if (prevDate != null) {
                // Validate the date is before the previous one
                assertTrue(nextDate.before(prevDate));
                prevDate = nextDate;
            }		
        }
        for (ChangeEvent c : events) delete(c);
        delete(contrib);
    }
    
    // ---- Test with the parameter 'since'
    public void testSinceParm01() throws Exception {
        // Test of Valid Since control using Atom specification
        // Create a Contributor and a ChangeEvent for it
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        contrib = (IContributor) fetchItem(contrib);
        IChangeEvent ce = createItemChangeEvent(contrib, null, null, null, null, null);
        assertEquals(((Item)contrib).getModified(), ce.getTime());
        String since = DateUtils.formatTimeISO8601(ce.getTime());
        String baseUrl = getFeedServiceURL() + "?since=" + since;  //$NON-NLS-1$
        
        // Read feed 
        SyndFeed feed= readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertTrue(1 <= feed.getEntries().size());
        SyndEntry entry = findEntry(feed, ce);
        assertNotNull(entry);
        assertEquals(entry.getUpdatedDate().toString(), new Date(ce.getTime().getTime()).toString());
        delete(ce); delete(contrib);
    }

    public void testSinceParm02() throws Exception {
        // Test of Valid Since use
        // non-blocking (since)
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        // Create a ChangeEvent
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        ChangeEvent ce = (ChangeEvent) createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
                CONTRIBUTOR_DESCRIPTION, category, null, null);
        // Determine the base URL.  Use since parameters to filter all but the most recently created entries
        String since = DateUtils.formatTimeISO8601(ce.getTime());
        String url = getFeedServiceURL() + "?user=" + contrib.getUserId() 
                                         + "&itemType="+ IContributor.ITEM_TYPE.getName()
                                         + "&since=" + since
                                         +"&cacheOff=true";  //$NON-NLS-1$
        // read as rss
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        // read as atom
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // validate that the ChangeEvent is in the feed
        assertEquals(1, feed.getEntries().size());
        // Use since parameter to create blocking situation.
        Timestamp futureTime = new Timestamp(System.currentTimeMillis() + 5000);
        since = DateUtils.formatTimeISO8601(futureTime);
        url = getFeedServiceURL() + "?user=" + contrib.getUserId() 
                                  + "&itemType="+ IContributor.ITEM_TYPE.getName()
        		                          + "&since=" + since
        		                          +"&cacheOff=true";  //$NON-NLS-1$
        // read as rss
		feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
		// validate that the ChangeEvent is NOT in the feed
		assertTrue(feed.getEntries().isEmpty());
		// read as atom
		feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
		// validate that the ChangeEvent is NOT in the feed
		assertTrue(feed.getEntries().isEmpty());
		delete(ce); delete(contrib);
    }

    public void testSinceParm02a() throws Exception {
        // zero timestamp
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        // Create the ChangeEvents
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        for (int i = 0; i < 10; i++) {
            createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
            		CONTRIBUTOR_DESCRIPTION, category, null, null);
        }
	        // Determine the base URL using a since parameter at time zero
        String since = DateUtils.formatTimeISO8601(new Timestamp(0L));
        String url = getFeedServiceURL() + "?user=" + contrib.getUserId() 
                                         + "&itemType="+ IContributor.ITEM_TYPE.getName()
                                         + "&since=" + since
                                         +"&cacheOff=true";  //$NON-NLS-1$
        // read as rss
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        // validate that all ChangeEvents are in the feed
        assertEquals(10, feed.getEntries().size());
        // read as atom
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        // validate that all ChangeEvents are in the feed
        assertEquals(10, feed.getEntries().size());
    }

    public void testSinceParm02b() throws Exception {
        // zero timestamp, unknown category
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        // Create the ChangeEvents
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        for (int i = 0; i < 10; i++) {
            createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
            		CONTRIBUTOR_DESCRIPTION, category, null, null);
        }
	        // Determine the base URL using a since parameter at time zero and an unknown category
	        String since = DateUtils.formatTimeISO8601(new Timestamp(0L));
	        String url = getFeedServiceURL() + "?user=" + contrib.getUserId() 
	        		                         + "&itemType="+ IContributor.ITEM_TYPE.getName()
	        		                         + "&category="+Helper.uniqueName("foo")  //$NON-NLS-1$	        		                          
	        		                         + "&since=" + since
	        		                         +"&cacheOff=true";  //$NON-NLS-1$
	        // read as rss
	        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
	        // validate that no ChangeEvent is in the feed
	        assertTrue(feed.getEntries().isEmpty());
	        // read as atom
	        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
	        // validate that no ChangeEvent is in the feed
	        assertTrue(feed.getEntries().isEmpty());
	    }
 
    public void testSinceParm02c() throws Exception {
        // Test to make sure that using the Process Area, item type, user, category and since parameters
        // together only returns the matching change Event
        // Create a contributor and ChangeEvent
        IContributor author = Helper.createContributor(repo, "contrib Name-"); //$NON-NLS-1$
        IItem item = createItem(IContributor.ITEM_TYPE);
        IChangeEvent ce = createItemChangeEvent(item, null, null, null, null, null);
        // set author on first created ChangeEvent
        ce = (IChangeEvent)ce.getWorkingCopy();
        ce.setAuthor(author);        
        ce.setProcessArea(author);
        ce = changeEventService.save(ce);
        Thread.sleep(1000); // wait a second so the second change event has a later time
        // Create second ChangeEvent with the author as contributor
        String category = Helper.uniqueName("category"); //$NON-NLS-1$
        IChangeEvent ce2 = createItemChangeEvent(item, null, null, category, null, null);
        ce2 = (IChangeEvent)ce2.getWorkingCopy();
        ce2.setContributors(Collections.singletonList((IContributor)author));
        ce2.setProcessArea(author);
        ce2 = changeEventService.save(ce2);
        // Determine base URL
        String since = DateUtils.formatTimeISO8601(ce2.getTime());
        String baseUrl = getFeedServiceURL() + "?processArea=" + author.getItemId().getUuidValue()
                                             + "&itemType="+item.getItemType().getName()
                                             + "&user="+author.getUserId()
                                             + "&category="+category 
                                             + "&since=" + since
                                             +"&cacheOff=true";  //$NON-NLS-1$
        // Read Feed
        SyndFeed feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // Validate that only the second ChangeEvent is in the Feed
        assertEquals(1, feed.getEntries().size());
        SyndEntry entry = (SyndEntry)feed.getEntries().get(0);
        assertTrue(containsCategory(entry.getCategories(), category));
        // Read Feed
        feed = readFeed(baseUrl + "&feedType=atom"); //$NON-NLS-1$
        // Validate that only the second ChangeEvent is in the Feed
        assertEquals(1, feed.getEntries().size());
        entry = (SyndEntry)feed.getEntries().get(0);
        assertTrue(containsCategory(entry.getCategories(), category));
    }
    
    public void testSinceParm03() throws Exception {
        // Create a Contributor and 10 ChangeEvents
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        for (int i = 0; i < 10; i++) {
            createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
            		CONTRIBUTOR_DESCRIPTION, category, null, now);
        }
        Thread.sleep(1000);
		// Create five more Change Events (with a different category)
	        now = new Timestamp(System.currentTimeMillis());
	        category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
	        for (int i = 0; i < 5; i++) {
	            createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
	            		CONTRIBUTOR_DESCRIPTION, category, null, now);
	        }
        // base url using category and since
        String since = DateUtils.formatTimeISO8601(now);
        String url = getFeedServiceURL() + "?category=" + category + "&since=" + since;
        // read
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        assertEquals(5, feed.getEntries().size());

        Iterator entries = feed.getEntries().iterator();
        while (entries.hasNext()) {
        	SyndEntry entry = (SyndEntry)entries.next();
            if (!containsCategory(entry.getCategories(), category)) {
                fail("referenced entry contains unexpected category"); //$NON-NLS-1$
            }
        }   
        // run atom
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        assertEquals(5, feed.getEntries().size());

        entries = feed.getEntries().iterator();
        while (entries.hasNext()) {
        	SyndEntry entry = (SyndEntry)entries.next();
            if (!containsCategory(entry.getCategories(), category)) {
                fail("referenced entry contains unexpected category"); //$NON-NLS-1$
            }
            
        }
    }

    public void testSinceParm05() throws Exception {
        // Create a Contributor and 10 ChangeEvents
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        for (int i = 0; i < 10; i++) {
            createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
            		CONTRIBUTOR_DESCRIPTION, category, null, now);
        }
		Thread.sleep(1000);
		// Create a change event not in the contributor context
		category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        IChangeEvent ce = createItemChangeEvent(null, null, null, category, null, null);
        // base url using category and since (time of the last change event)
        String since = DateUtils.formatTimeISO8601(((ChangeEvent)ce).getModified());
        String url = getFeedServiceURL() + "?category=" + category + "&since=" + since;
        // run rss
        SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        assertEquals(1, feed.getEntries().size());
        Iterator entries = feed.getEntries().iterator();
        while (entries.hasNext()) {
        	SyndEntry entry = (SyndEntry)entries.next();
            if (!containsCategory(entry.getCategories(), category)) {
                fail("referenced entry contains unexpected category"); //$NON-NLS-1$
            }
        }   
        // run atom
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        assertEquals(1, feed.getEntries().size());
        entries = feed.getEntries().iterator();
        while (entries.hasNext()) {
        	SyndEntry entry = (SyndEntry)entries.next();
            if (!containsCategory(entry.getCategories(), category)) {
                fail("referenced entry contains unexpected category"); //$NON-NLS-1$
            }
            
        }
    }

    public void testSinceParm06() throws Exception {
      // Create a Contributor and Ten ChangeEvents
      IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
      Timestamp now = new Timestamp(System.currentTimeMillis());
      String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
      for (int i = 0; i < 10; i++) {
          createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
        		  CONTRIBUTOR_DESCRIPTION, category, null, now);
      }
      String since = DateUtils.formatTimeISO8601(now);
      String url = getFeedServiceURL() + "?since=" + since
    		  						   + "&itemType="+ IContributor.ITEM_TYPE.getName();
  
      SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
      assertEquals(10, feed.getEntries().size());

      Iterator entries = feed.getEntries().iterator();
      while (entries.hasNext()) {
      	SyndEntry entry = (SyndEntry)entries.next();
          if (!containsCategory(entry.getCategories(), category)) {
              fail("referenced entry contains unexpected category"); //$NON-NLS-1$
          }
      }   
      // run atom
      feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
      assertEquals(10, feed.getEntries().size());

      entries = feed.getEntries().iterator();
      while (entries.hasNext()) {
     	SyndEntry entry = (SyndEntry)entries.next();
         if (!containsCategory(entry.getCategories(), category)) {
             fail("referenced entry contains unexpected category"); //$NON-NLS-1$
         }
         
     }
		// Create 5 more ChangeEvents with a DIFFERENT categoryName
		Thread.sleep(1000); // wait a second
		String newCategory = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
	    for (int i = 0; i < 5; i++) {
            createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
            		CONTRIBUTOR_DESCRIPTION, newCategory, null, now);
        }
	    // base URL using since parameter and all contributors
        url = getFeedServiceURL() + "?since=" + since 
        						  + "&itemType="+ IContributor.ITEM_TYPE.getName();
        feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
        assertEquals(15, feed.getEntries().size());

        entries = feed.getEntries().iterator();
        while (entries.hasNext()) {
        	SyndEntry entry = (SyndEntry)entries.next();
            if (!containsCategory(entry.getCategories(), category)
            	&& !containsCategory(entry.getCategories(), newCategory)) {
                fail("referenced entry contains unexpected category"); //$NON-NLS-1$
            }
        }   
        // run
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        assertEquals(15, feed.getEntries().size());

        entries = feed.getEntries().iterator();
        while (entries.hasNext()) {
        	SyndEntry entry = (SyndEntry)entries.next();
            if (!containsCategory(entry.getCategories(), category)
            	&& !containsCategory(entry.getCategories(), newCategory)) {
                fail("referenced entry contains unexpected category"); //$NON-NLS-1$
            }
        }    		
    }

    public void testSinceParmNeg01() throws Exception {
        // Bad Since Parameter (RFC822 format instead of ISO8601)
        // Create Contributor and Ten ChangeEvents
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        for (int i = 0; i < 10; i++) {
            createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
        		  CONTRIBUTOR_DESCRIPTION, category, null, now);
        }
        // base url
        String since = DateUtils.formatTimeRFC822(new Timestamp(now.getTime() + 20000));
        String url = getFeedServiceURL() + "?since=" + since
        		  					     + "&itemType="+ IContributor.ITEM_TYPE.getName();
		// run
        SyndFeed feed = readFeed(url + "&feedType=rss&user=" + contrib.getUserId()); //$NON-NLS-1$
        assertEquals(10, feed.getEntries().size());
    }

	public void testSinceParmNeg02() throws Exception {
        // Since Parameter in the future
        // Create Contributor and 10 ChangeEvents
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (int i = 0; i < 10; i++) {
            createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
          		  CONTRIBUTOR_DESCRIPTION, category, null, now);
	    }
		Timestamp futureTime = new Timestamp(System.currentTimeMillis() + 30000);
		// create Date to use as since parameter for change events created after that point in time
		String since = DateUtils.formatTimeISO8601(futureTime);
		String url = getFeedServiceURL() + "?since=" + since +"&cacheOff=true" ;  //$NON-NLS-1$ 
		// read
		SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
		// we expect the ChangeEvent to be blocked
		assertTrue(feed.getEntries().isEmpty());
        // read as atom
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        assertTrue(feed.getEntries().isEmpty());
        delete(contrib);
    }

    public void testSinceParmNeg03() throws Exception {
        // Since Parameter in the future, combined with user and item type
        // Create Contributor and 10 ChangeEvents
        IContributor contrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
        // Create a ChangeEvent
        String category = Helper.uniqueName(CONTRIBUTOR_CATEGORY);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (int i = 0; i < 10; i++) {
            createContributorChangeEvent(contrib, null, CONTRIBUTOR_TITLE, 
          		  CONTRIBUTOR_DESCRIPTION, category, null, now);
	    }
		Timestamp futureTime = new Timestamp(System.currentTimeMillis() + 30000);
		// create Date to use as since parameter for change events created after that point in time
		String since = DateUtils.formatTimeISO8601(futureTime);
		String url = getFeedServiceURL() + "?user=" + contrib.getUserId() 
		 								 + "&itemType="+ IContributor.ITEM_TYPE.getName()
                                         + "&since=" + since
                                         +"&cacheOff=true" ;  //$NON-NLS-1$ 
		// read
		SyndFeed feed = readFeed(url + "&feedType=rss"); //$NON-NLS-1$
		// we expect the ChangeEvent to be blocked
		assertTrue(feed.getEntries().isEmpty());
        // read as atom
        feed = readFeed(url + "&feedType=atom"); //$NON-NLS-1$
        assertTrue(feed.getEntries().isEmpty());
        delete(contrib);
    }

 //--------------------- Utiltiy Routines    
  
    private ITeamRepository registerRepoLogin(String url) throws TeamRepositoryException {
        // Register a login handler using the test credentials if the repository is not logged in yet
        ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(url, null);
        if (!repository.loggedIn()) {
            repository.registerLoginHandler(new ITeamRepository.ILoginHandler() {
                public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository teamRepository)
                {
                    return new ITeamRepository.ILoginHandler.ILoginInfo()
                    {
                        public String getUserId()
                        {
                            return Helper.getUserId();
                        }
                        public String getPassword()
                        {
                            return Helper.getPassword();
                        }
                    };
                }
            });
        }
        return repository;
    }
    
    private void deleteAllChangeEvents() throws Exception
    {
        boolean done = false;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT);
        Object[] queryParmValues = new Object[] {};
        IQueryService queryService = ((TeamRepository)repo).getQueryService();
        while (!done)
        {
            List<IChangeEventHandle> changeEvents = new ArrayList<IChangeEventHandle>();
            IItemQueryPage page = queryService.queryItems(query, queryParmValues, 100);
            if (page.getResultSize() == 0) {
                done = true;
                continue;
            }
            changeEvents.addAll(page.getItemHandles());
            // Now we have the change events.  Delete them
            for (IChangeEventHandle ce : changeEvents) {
                changeEventService.delete(ce);
            }
        }
    }
    
    private SyndFeed readFeedRestClient(String url) throws TeamRepositoryException, URISyntaxException, IllegalArgumentException, FeedException, IOException {
        TeamRepository teamRepository = (TeamRepository)repo;
        ITeamRestServiceClient feedService = (ITeamRestServiceClient)teamRepository.getServiceInterface(IFeedService.class);
        Location loc = Location.location(new URI(LocationUtil.encode(url)));
        ITeamRestServiceClient.IRestClientConnection connection = feedService.getConnection(loc);
        SyndFeedInput input = new SyndFeedInput(); 
        SyndFeed feed = input.build(new XmlReader(connection.doGet().getResponseStream()));
        return feed;
    }
    
    // Create and save a public ChangeEvent on a contributor.
    private IChangeEvent createContributorChangeEvent(IContributor author, IContributor contributor, String title, String description, String category, String priority, Timestamp time)
    {
        if (author == null)
            throw new IllegalArgumentException("contrib must not be null"); //$NON-NLS-1$

        // create ChangeEvent
        IChangeEvent ce = IChangeEvent.FACTORY.newInstance(author);
        ArrayList<IContributor> contributors = new ArrayList<IContributor>(1);
        if (contributor != null)
           contributors.add(contributor);
        else
            contributors.add(author);
        ce.setContributors(contributors);
        ce.setAuthor(author);
        // set member variables from parameters
        ce.setCategory(category);
        ce.setTitle(title);
        ce.setDescription(description);
        ce.setPriority(priority);
        ce.setTime(time);
        ce.setContextId(IContext.PUBLIC);

        try {
            ce = changeEventService.save(ce);
        } catch (TeamRepositoryException ex) {
            fail("Unable to save ChangeEvent: " + ex.getMessage()); //$NON-NLS-1$
        }
        return ce;
    }

    private IChangeEvent createItemChangeEvent(IItem item, String title, String description, String category, String priority, Timestamp time)
    {
        // create ChangeEvent
        IChangeEvent ce = IChangeEvent.FACTORY.newInstance(item);
        ce.setCategory(category);
        ce.setTitle(title);
        ce.setDescription(description);
        ce.setPriority(priority);
        ce.setTime(time);
        ce.setContextId(IContext.PUBLIC);

        try
        {
            ce = changeEventService.save(ce);
        } catch (TeamRepositoryException ex)
        {
            fail("Unable to save ChangeEvent: " + ex.getMessage()); //$NON-NLS-1$
        }
        return ce;
    }

    private IItem createItem(IItemType type)
    {
        IItem item = type.createItem();
        return item;
    }

    private void delete(IChangeEvent ce)
    {
        try {
            changeEventService.delete(ce);
        } catch (TeamRepositoryException e) {
            // ignore
        }       
    }
    
    private void validateDelete(IChangeEvent ce)
    {
        try {
            changeEventService.delete(ce);
        } catch (TeamRepositoryException ex) {
            fail("Error deleting ChangeEvent: " + ex.getMessage()); //$NON-NLS-1$
        }           
    }
    
	private void delete(IContributor c)
	{
		Helper.delete(repo, c);
	}
	
	private IItem fetchItem(IItemHandle handle) throws TeamRepositoryException
	{
		return repo.itemManager().fetchCompleteItem(handle, 0, null);
	}

	private int getMaxResultsConfigProp() throws Exception {
		StringBuffer loc = new StringBuffer();
		loc.append(trimTrailingSlash(repo.getRepositoryURI()));    
		loc.append('/');
		loc.append("service");
		loc.append('/');
		loc.append("com.ibm.team.repository.service.internal.IServerConfigurationRestService");
		loc.append('/');
		loc.append("serviceConfiguration");
		loc.append("?implementationClassName=com.ibm.team.repository.service.feed.internal.FeedService");
		URL url = new URL(loc.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		FormBasedAuth.setupLazySSLSupport(conn);
		conn.setRequestMethod(RestTest.HttpMethod.GET.name());
		conn.setRequestProperty("X-com-ibm-team-userid", getUsername()); //$NON-NLS-1$
		conn.addRequestProperty("Accept", HttpUtil.MediaType.JSON.toString()); //$NON-NLS-1$
		conn.addRequestProperty("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString()); //$NON-NLS-1$
		conn.setDoInput(true);
		conn.connect();
		assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());
		JSONObject obj = (JSONObject) JSONObject.parseAny(HttpUtil.createReader(conn.getInputStream(), HttpUtil.CharsetEncoding.UTF8));
        assertNotNull(obj);
		conn.disconnect();
		obj = (JSONObject) obj.get("soapenv:Body"); //$NON-NLS-1$
		obj = (JSONObject) obj.get("response"); //$NON-NLS-1$
		obj = (JSONObject) obj.get("returnValue"); //$NON-NLS-1$
		obj = (JSONObject) obj.get("value"); //$NON-NLS-1$
		JSONArray array = (JSONArray) obj.get("properties"); //$NON-NLS-1$
		Iterator iterator = array.iterator();
		while (iterator.hasNext()) {
			Object e = iterator.next();
			JSONObject elem = (JSONObject) e;
			if (elem.get("name").equals("feed.query.maxentries")) //$NON-NLS-1$
				return Integer.parseInt((String) elem.get("defaultValue")); //$NON-NLS-1$
		}
		return 0;
	}
	
	private static String trimTrailingSlash(String uri)
	{
		if (uri == null)
			return uri;
		if (!(uri.endsWith("/") || uri.endsWith("\\"))) //$NON-NLS-1$ //$NON-NLS-2$
			return uri;
		int len = uri.length();
		if (len > 1)
			return uri.substring(0, len - 1);
		return ""; //$NON-NLS-1$
	}
	  
    private String getFeedServiceURL() {
        Location loc = Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class);
        return loc.toAbsoluteUri().toString();
    }
    
    private SyndFeed readFeed(String url) throws IllegalArgumentException, URISyntaxException, FeedException, IOException
    {

        // Initialize read variables
        SyndFeed feed = null;
        SyndFeedInput input = new SyndFeedInput(); 
        // Re-encode the URL so that query values with spaces are valid
        URL feedUrl = new URL(url);
        URI uri = new URI(feedUrl.getProtocol(), feedUrl.getAuthority(), feedUrl.getPath(), feedUrl.getQuery(), feedUrl.getRef());
        feedUrl = uri.toURL();
        URLConnection urlConn = feedUrl.openConnection();
        FormBasedAuth.setupLazySSLSupport(urlConn);
        urlConn.setRequestProperty("X-com-ibm-team-userid", getUsername()); //$NON-NLS-1$
        feed = input.build(new XmlReader(urlConn));
        return feed;
    }
     
    private boolean containsCategory(List categoryList, String categoryName) {
    	if (categoryList == null)
    		throw new IllegalArgumentException("categoryList"); //$NON-NLS-1$
    	if (categoryName == null)
    		throw new IllegalArgumentException("categoryName"); //$NON-NLS-1$
    	Iterator categories = categoryList.iterator();
    	while (categories.hasNext()) {
    		SyndCategory category = (SyndCategory)categories.next();
    		if (category.getName().equals(categoryName))
    			return true;
    	}
		return false;
    }
}

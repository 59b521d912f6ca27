/*
 * Runs a sample client sequence against a server on localhost port 8888. Admin, index and search
 * services come from the SystemManager singleton, each built with the same credentials. They are
 * used in a fixed order: admin tasks, then index tasks, then search tasks. All three task methods
 * work on the one collection name held in collectionName. Each task method catches
 * ServiceException around every call it wraps, so a failed call inside one method does not stop
 * the later calls.
 */
package com.ibm.es.nuvo.client.test;

import com.ibm.es.nuvo.client.api.AdminFactory;
import com.ibm.es.nuvo.client.api.AdminService;
import com.ibm.es.nuvo.client.api.CollectionExistsException;
import com.ibm.es.nuvo.client.api.CollectionNotExistsException;
import com.ibm.es.nuvo.client.api.ConnectionException;
import com.ibm.es.nuvo.client.api.IndexFactory;
import com.ibm.es.nuvo.client.api.IndexService;
import com.ibm.es.nuvo.client.api.InvalidQuerySyntaxException;
import com.ibm.es.nuvo.client.api.InvalidSearchPropertyException;
import com.ibm.es.nuvo.client.api.PropertyNames;
import com.ibm.es.nuvo.client.api.SearchFactory;
import com.ibm.es.nuvo.client.api.SearchService;
import com.ibm.es.nuvo.client.api.ServiceException;
import com.ibm.es.nuvo.client.api.SystemManager;
import com.ibm.es.nuvo.client.api.UnauthorizedException;
import com.ibm.es.nuvo.client.api.UpsertFileNameException;
import com.ibm.es.nuvo.client.util.CollectionProperties;
import com.ibm.es.nuvo.client.util.Credentials;
import com.ibm.es.nuvo.client.util.Document;
import com.ibm.es.nuvo.client.util.QueryProperties;
import com.ibm.es.nuvo.client.util.Result;
import com.ibm.es.nuvo.client.util.ResultSet;

import java.util.ArrayList;
import java.util.Locale;

public class Driver implements PropertyNames {

    /**
     * Shared by the admin, index and search tasks, so the name must stay the same across all
     * three.
     */
    private static final String collectionName = "driverTest";

    /**
     * Runs the admin, index and search sample tasks against a local server.
     * 
     * @param args
     *            unused arguments.
     */

    public static void main(String[] args) {
        Credentials creds = new Credentials("12345");

        // If an UnauthorizedException or ConnectionException is raised anywhere in this block, the
        // run ends and every later step is skipped; both are swallowed without output.
        try {

            SystemManager systemManager = SystemManager.getInstance();

            AdminFactory adminFactory = systemManager.getAdminFactory();

            AdminService adminService;
            adminService = adminFactory.getService("localhost", 8888, creds);

            doAdminTasks(adminService);

            IndexFactory indexFactory = systemManager.getIndexFactory();

            IndexService indexService = indexFactory.getService("localhost", 8888, creds);

            doIndexTasks(indexService);

            SearchFactory searchFactory = systemManager.getSearchFactory();

            SearchService searchService = searchFactory.getService("localhost", 8888, creds);

            doSearchTasks(searchService);

        } catch (UnauthorizedException ue) {
            // Credentials were rejected.
        } catch (ConnectionException ce) {
            // Connection fault.
        }

    }

    /**
     * Creates the collection, then deletes it. The two calls sit in separate try blocks, so the
     * delete is still attempted when the create fails, for example because the collection already
     * exists.
     */
    private static void doAdminTasks(AdminService service) {
        try {
            CollectionProperties properties = new CollectionProperties();
            properties.setDescription("description value");
            properties.setLocation("/home/collections/1");

            // Only ServiceException and CollectionExistsException are caught here. Anything else
            // propagates out to main.
            service.createCollection(collectionName, properties);
        } catch (CollectionExistsException ce) {
            // Collection already exists.
        } catch (ServiceException se) {
            // se.getKey() returns the message key of the error.

            System.err.println(se.getKey() + " " + se.getMessage());
        }

        try {
            service.deleteCollection(collectionName);
        } catch (CollectionNotExistsException ce) {
            // Collection did not exist.
        } catch (ServiceException se) {
            // se.getKey() returns the message key of the error.

            System.err.println(se.getKey() + " " + se.getMessage());
        }
    }

    /**
     * Builds two documents through the service and upserts them as a list. It then upserts again
     * from a file name, and finally removes the same two documents. Each service call has its own
     * try, so a failure in one does not skip the next.
     */
    private static void doIndexTasks(IndexService service) {

        ArrayList<Document> documentList = new ArrayList<Document>();

        documentList.add(service.createDocument("docId1", "docLocation1"));
        documentList.add(service.createDocument("docId2", "docLocation2"));

        try {
            service.upsertDocs(collectionName, documentList);
        } catch (ServiceException se) {
            // Fault occurred while performing the operation.
        }

        try {
            // The Java literal yields the backslash-separated path \documents\pushFileList.
            service.upsertDocs(collectionName, "\\documents\\pushFileList");
        } catch (UpsertFileNameException ue) {
            // Problem with the upsert file name.

        } catch (ServiceException se) {
            // Fault occurred while performing the operation.
        }

        try {
            // Reuses the same documentList built above, so exactly the two documents created here
            // are removed.
            service.removeDocs(collectionName, documentList);
        } catch (ServiceException se) {
            // Fault occurred while performing the operation.
        }
    }

    /**
     * Searches the collection and prints the id, score and title of every result, one page of
     * numResults at a time. Paging works by advancing the start offset on the shared
     * QueryProperties object.
     */
    private static void doSearchTasks(SearchService service) {
        int start = 0;
        int numResults = 1000;
        QueryProperties props = new QueryProperties();
        props.setStart(start);
        props.setResults(numResults);
        props.setLocale(new Locale("en"));
        // Sets a property by its string name alongside the typed setters. The service may reject
        // it with InvalidSearchPropertyException.
        props.setProperty("queryLanguage", "es");

        String keywords = "silicon valley";

        try {
            ResultSet rs = service.search(collectionName, keywords, props);

            // Page through the results until no more are returned.
            Result[] results = rs.getResults();
            // The loop ends only when getResults returns null. An empty array still counts as a
            // page and leads to another request.
            while (null != results) {
                for (int i = 0; i < results.length; i++) {
                    System.out.println(results[i].getDocumentId());
                    System.out.println(results[i].getScore());
                    System.out.println(results[i].getTitle());
                }

                // With numResults 1000, the requests start at 0, then 1000, then 2000, and so on.
                start += numResults;
                props.setStart(start);
                // The same props instance is resent, with only the start offset changed.
                rs = service.search(collectionName, keywords, props);
                results = rs.getResults();
            }
        } catch (InvalidQuerySyntaxException iq) {
            // Query had a syntax exception.
        } catch (InvalidSearchPropertyException ip) {
            // An invalid search property was set.
        } catch (ServiceException se) {
            // se.getKey() returns the message key of the error.

            System.err.println(se.getKey() + " " + se.getMessage());
        }
    }
}

package com.ibm.team.jrs.service.rdfstore;

import com.ibm.team.jrs.service.ICacheableQueryResults;
import com.ibm.team.jrs.service.IRDFQueryPage;
import com.ibm.team.repository.common.UUID;

import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Interface implemented by service providers.
 * 
 */
public interface IRDFStore {
    /**
     * Configuration property that is the JDBC driver class name that implements java.sql.Driver.
     */
    public static final String  CFG_JDBC_DRIVER_CLASS       = "rdfstore.jdbc.driverClassName"; //$NON-NLS-1$

    /**
     * Configuration property that is the connection URL for the JDBC driver.
     */
    public static final String  CFG_JDBC_URL                = "rdfstore.jdbc.url"; //$NON-NLS-1$

    /**
     * Configuration property that is the user name associated with the {@link #CFG_JDBC_URL url}.
     */
    public static final String  CFG_JDBC_USER               = "rdfstore.jdbc.user"; //$NON-NLS-1$

    /**
     * Configuration property that is the password associated with the {@link #CFG_JDBC_URL url} and {@link #CFG_JDBC_USER user}.
     */
    public static final String  CFG_JDBC_PASSWORD           = "rdfstore.jdbc.password"; //$NON-NLS-1$
    
    /** Shortcut definition for calls where no substitution parameters are needed */
    public static final List<String> NO_PARAMETERS = null;
 
    /* 
     * this is the max page size used for all queries
     */
    public static final int     MAX_PAGE_SIZE               = 100;
    /**
     * Return all rows of a query
     */
    public static final int     RETURN_ALL_ROWS             = -1;

    /**
     * Sets the log to which messages should be written
     */
    public void setLog (Log log);
    /**
     * Initializes the RDF store.
     */
    public void initialize(IRDFStoreService service) throws RDFStoreException;

    /**
     * Queries whether the RDF store is available and ready for use.
     */
    public boolean isAvailable();

    /**
     * Stores an XML resource content into an RDF store.
     * 
     * @param contextUri URI associated with the XML.
     * @param uuid UUID of the item being stored
     * @param xml XML Resource content to store.
     * @throws RDFStoreException
     */
    public void store(String contextUri, UUID uuid, String xml) throws RDFStoreException;

    /**
     * Removes the RDF statement associated with an XML content.
     * @param contextUri URI associated with the XML.
     * @param ignoreDuplicates If true, no exception will be thrown if the URI does not exist.
     * @throws RDFStoreException
     */
    public void remove(String contextUri, boolean ignoreDuplicates) throws RDFStoreException;

    /**
     * Returns the xml stored for the context uri
     * @param uuid
     * @throws RDFStoreException 
     */
    public String get(String uuid) throws RDFStoreException;
    /**
     * Returns an instance of iterator associated with a supported query language. 
     * @param query Query statement to execute.
     * @param contextUri Context URI to use, or null if not applicable.
     * @param contextIds List of context uuids to limit query against, or null if not applicable.
     * @param fetchSize Maximum number of results to return between calls to getRDFXML.
     * @param language Query language to use for the query call. See {@link IRDFStore#isQuerySupported(QueryLanguage)}.
     * @param substitutionText The substitution text for any query parameters present in the
     * query parameter. The order of substitutionText number must correspond to the order of the
     * query tokens, so substitutionText[0] will replace the first query parameter,
     * substitutionText[1] will replace the 2nd query parameter, etc.
     * This parameter may be null if no substitution is required.
     * 
     * @return An iterator that may be paged through.
     */
    public ICacheableQueryResults<IRDFQueryPage> query(String query, String contextUri, List<UUID>contextIds, int fetchSize, QueryLanguage language, List<String>substitutionText) throws RDFStoreException;
    
    /**
     * Determines whether a service provider supports a particular query language.
     * @param language Query language to query.
     * @return true if language is supported.
     */
    public boolean isQuerySupported(QueryLanguage language);

    /**
     * Validates a query against a store.
     * @param query The query to validate.
     * @param queryLanguage query language.
     * @throws IllegalArgumentException if the query is not valid.
     */
    public void validate(String query, QueryLanguage queryLanguage) throws IllegalArgumentException;
}

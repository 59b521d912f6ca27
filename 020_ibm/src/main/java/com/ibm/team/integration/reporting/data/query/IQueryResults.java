package com.ibm.team.integration.reporting.data.query;

import com.ibm.team.integration.reporting.common.exceptions.QueryRunningException;
import com.ibm.team.integration.reporting.model.beans.QueryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Results of one query. QueryResultsCache calls dispose when it evicts an entry.
 */
public interface IQueryResults {

    /**
     * A field's language is stored under the field name plus this suffix, e.g. "title" becomes
     * "title_lang".
     */
    static final String LANG_VAR_SUFFIX = "_lang"; //$NON-NLS-1$

    /**
     * One row, mapping variable names to their string values.
     */
    static public class QueryResultsEntry extends HashMap<String, String> {
        public QueryResultsEntry() {
            super(6);
        }
    };

    static public class QueryResultsList extends ArrayList<QueryResultsEntry> {

    };

    Iterator<QueryResultsEntry> iterator();

    void close();

    String getResultsCharSet();

    String getConfigurationURI();

    QueryBean getQuery();

    boolean prepareForCaching(String cacheKey, int cacheDurationInSeconds) throws QueryRunningException;

    void dispose();

    IQueryResults filter(String varName, String... values);

    IQueryResults filter(String varName, boolean caseInsensitive, String... values);

    /* It allows temporal storage of data */
    void setData(String key, Object value);

    /* It allows temporal storage of data */
    Object getData(String key);

    /* Returns number of rows truncated */
    int resultsTruncated();

    /* Returns error message if there was one from web query */
    String hasQueryResponseError();

    QueryResultsList convertResultsToList();

    /**
     * @return the age of the result set in seconds
     *
     */
    int getResultsAgeInSeconds();
}

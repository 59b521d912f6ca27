package com.ibm.team.jfs.sdk.query;

import com.hp.hpl.jena.query.Syntax;

import java.util.Date;
import java.util.List;

/**
 * Represents a SPARQL query.
 */
public interface ISparqlQuery {
	
	/**
	 * Created once when the interface is first initialized and never refreshed, so it holds that
	 * moment rather than the time of any later call. setIndexTime gives this constant a special
	 * meaning: it lets a baseline be newer than the index date. Pass the constant itself for that
	 * case, not a newly built Date.
	 */
	public static final Date CURRENT_TIME = new Date();
    
    /**
     * Get the list of specified baselines, or null if the query doesn't
     * specify baselines.
     */
    List<String> getBaselines();

    /**
     * Get the target index date, if any, or null if no target index date is specified.
     * @return The target index date.
     * @see setIndexTime(Date)
     */
    Date getIndexTime();
    
    /**
     * Get the list of specified owning contexts, or null if the query doesn't
     * specify owning contexts.
     */
    List<String> getOwningContexts();
    
    /**
     * Get the value of the query string.
     * @return The query string.
     */
    String getQueryString();

    /**
     * Get the frequency at which to retry the query (if no retry frequency was set either by
     * {@link #setRetryFrequency(long, long)} or through the system properties, then a default value is used).
     */
    long getRetryFrequency();

    /**
     * Get the timeout after which to stop retrying the query (if no retry timeout was set either by
     * {@link #setRetryFrequency(long, long)} or through the system properties, then a default value is used).
     */
    long getRetryTimeout();

    /**
     * Get the value of the query's syntax.
     * @return The query syntax.
     */
    com.hp.hpl.jena.query.Syntax getSyntax();

    /**
     * Get the value of the query's timeout.
     * @return The query timeout.
     */
    Long getTimeOut();
    
    /**
     * Get the first vvc configuration, if any, or null if no vvc configuration is specified.
     * @return The vvc configuration URI.
     * @deprecated
     * @see getVVCConfigurations()
     */
    @Deprecated
    String getVVCConfiguration();
    
    /**
     * Get the list of specified versioned configurations, or null if the query doesn't
     * specify versioned configurations.
     */
    List<String> getVVCConfigurations();

     /**
      * Get whether or not the query will succeed if run in migration mode.
      * @return true iff the query is allowed in migration mode
      */
    boolean isAllowedInMigration();

    /**
     * @return true iff this is a history query (one that does not specify a baseline or owning context).
     */
    boolean isHistoryQuery();

    /**
     * Set the baseline URIs for the query.
     * @param baselines
     */
    void setBaselines(List<String> baselines);

    /**
     * Set the target index date in RDF (e.g. 2010-08-30T23:59:01.843-0400). If this value is set,
     * the query must be evaluated in the context of configuration whose RDF indexing completed before the index date.
     * If the query is evaluated in the context of a baseline, the baseline must have been created before the index date,
     * unless the indexTime is the current date, in which case the baseline can have been created after the index date.
     * See CURRENT_TIME.
     * @param indexTime
     */
    void setIndexTime(Date indexTime);
    
    /**
     * Set the flag whether or not the query will succeed if run in migration mode.
     * @param allowed
     */
    void setIsAllowedInMigration(boolean allowed);
    
   /**
     * Set the owning context URIs for the query.
     * @param owningContexts
     */
    void setOwningContexts(List<String> owningContexts);

    /**
     * Set the frequency at which to retry the query in case it times out or the result set
     * is empty (a default value is used if not set).
     * @param retryFrequency The frequency (in milliseconds) at which to retry the query if it times out or returns no result
     * @param retryTimeout The time (in milliseconds) after which to stop retrying the query
     */
    void setRetryFrequency(long retryFrequency, long retryTimeout);

    /**
     * Set the query's syntax.
     * @param value The query's syntax.
     */
    void setSyntax(com.hp.hpl.jena.query.Syntax value);

	/**
	 * Set the query's timeout in seconds.
	 * @param timeOut The timeout for this query, in seconds, or null for default.
	 */
    void setTimeOut(Long timeOut);
    
    /**
     * Set the URI of the versioned configuration to get the context from.
     * NOTE: this is deprecated; use setVVCConfigurations instead.
     * @param vvcURI
     * @see setVVCConfigurations
     */
    @Deprecated
    void setVVCConfiguration(String vvcURI);
    
    /**
     * Set the list of URIs of versioned configurations to get the context from.
     * @param vvcURIs
     */
    void setVVCConfigurations(List<String> vvcURIs);

    /**
     * Flag for indicating going to use the dynamic instead of 
     * the stored system property style vvc info.
     * Default value is false (stored values).
     * @param useDynamic
     */
    void setUseDynamicSystemProperties(boolean useDynamic);

    /**
     * Reports the flag given to setUseDynamicSystemProperties. It stays false (stored values)
     * until that setter is called.
     */
    boolean useDynamicSystemProperties();
}

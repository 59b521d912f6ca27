/*
 * Holds one SPARQL query string together with the settings used to evaluate it: baselines, owning
 * contexts, versioned configurations, index time, timeout, retry settings and two flags. The
 * string is checked only for null or empty at construction, and is parsed into a Jena Query on the
 * first getQuery call and then cached. setSyntax clears that cache, so the next getQuery parses
 * again with the new syntax. Parse failures are logged through the query service's log and
 * rethrown as unchecked exceptions.
 */
package com.ibm.team.jfs.sdk.query.internal;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.Syntax;
import com.ibm.team.jfs.rdf.internal.jena.JenaRdfService;
import com.ibm.team.jfs.rdf.internal.jena.provider.SparqlSyntaxException;
import com.ibm.team.jfs.sdk.common.InternalServerErrorException;
import com.ibm.team.jfs.sdk.query.ISparqlQuery;
import com.ibm.team.jfs.sdk.query.internal.nls.Messages;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implementation of ISparqlQuery
 */
public class SparqlQuery implements ISparqlQuery {
    String sparqlQuery;
    Syntax syntax = Syntax.syntaxSPARQL;
    protected Query query;
    private SparqlQueryService queryService;
    private List<String> baselineNames;
    private boolean isAllowedInMigration;
    private List<String> owningContextsList;
    private Date indexTime;
    private Long timeOut;
    private boolean isHistoryQuery;
    private List<String> vvcConfigurations;
    /**
     * These stay at -1 and 0 until setRetryFrequency is called.
     */
    private long retryFrequency = -1;
    private long retryTimeout = 0;
    private boolean useDynamicSystemProperties=false;

    /**
     * The service is stored before the check, so it is kept even when the string is rejected. A
     * whitespace-only string passes the check and only fails later, at parse time.
     */
    public SparqlQuery(String queryString, boolean isHistoryQuery, SparqlQueryService queryService) {
        this.queryService = queryService;
        if (queryString != null && !"".equals(queryString)) { //$NON-NLS-1$
            this.sparqlQuery = queryString;
            this.isHistoryQuery = isHistoryQuery;
        } else {
            throw new IllegalArgumentException(Messages.getClientString("SparqlQuery.BadQueryString")); //$NON-NLS-1$
        }
    }
    
    /**
     * Newlines and tabs become spaces before parsing. A SparqlSyntaxException is logged at debug
     * level and becomes an IllegalArgumentException with the same message. Any other failure is
     * logged at error level and becomes an InternalServerErrorException.
     */
    private Query parseQuery(String queryString, Syntax syntax) {
        queryString = queryString.replace("\n", " ");
        queryString = queryString.replace("\t", " ");
        try {
        	return JenaRdfService.getJenaProviderFactory().createQuery(queryString, syntax);
        } catch (SparqlSyntaxException es) {
            queryService.getLog().debug(Messages.getServerString("SparqlQuery.Exception.queryExecutionError"), es); //$NON-NLS-1$
            throw new IllegalArgumentException(es.getMessage(), es);
        }
        catch (Exception e) {
            queryService.getLog().error(Messages.getServerString("SparqlQuery.Exception.queryExecutionError"), e); //$NON-NLS-1$
            throw new InternalServerErrorException(e.getMessage(), e);
        }
    }
    
    public List<String> getBaselines() {
        return this.baselineNames;
    }
    
    public Date getIndexTime() {
    	return this.indexTime;
    }
    
    public List<String> getOwningContexts() {
        return this.owningContextsList;
    }

    /**
     * Get the com.hp.hpl.jena.query.Query for this ISparqlQuery, parsing it on first use.
     */
    protected Query getQuery() {
        // Null means not yet parsed, or invalidated by setSyntax. A parse that throws leaves the
        // field null, so the next call tries again.
        if (query == null ) {
            query = parseQuery(sparqlQuery, syntax);
        }
        return query;
    }
    
    public String getQueryString() {
    	return this.sparqlQuery;
    }

    public long getRetryFrequency() {
        return retryFrequency;
    }

    public long getRetryTimeout() {
        return retryTimeout;
    }

    public Syntax getSyntax() {
        return syntax;
    }

    public Long getTimeOut() {
    	return this.timeOut;
    }
    
    public String getVVCConfiguration() {
        // Returns only the first element, or null when the list is null or empty. For example,
        // after setVVCConfigurations(["a","b"]) this returns "a".
        return this.vvcConfigurations == null || this.vvcConfigurations.isEmpty() ? null : this.vvcConfigurations.get(0);
    }
    
    public List<String> getVVCConfigurations() {
        return this.vvcConfigurations;
    }
    
    public boolean isAllowedInMigration() {
        return this.isAllowedInMigration;
    }
    
    public boolean isHistoryQuery() {
        return isHistoryQuery;
    }
    
    /**
     * Stores the caller's list reference without copying it, so later changes to that list are
     * seen by getBaselines. The other list setters behave the same way.
     */
    public void setBaselines(List<String> baselineURI) {
        this.baselineNames = baselineURI;
    }
    
    public void setIndexTime(Date indexTime) {
    	this.indexTime = indexTime;
    }
    
    public void setIsAllowedInMigration(boolean value) {
        this.isAllowedInMigration = value;
    }
    
    public void setOwningContexts(List<String> owningContextURIs) {
        this.owningContextsList = owningContextURIs;
    }

    /**
     * Both values are replaced together; neither can be set alone.
     */
    public void setRetryFrequency(long theRetryFrequency, long theTimeout) {
        retryFrequency = theRetryFrequency;
        retryTimeout = theTimeout;
    }
    
    public void setSyntax(Syntax value) {
        syntax = value;
        // Without this reset, getQuery would keep returning the Query parsed under the previous
        // syntax.
        query = null;
    }

    public void setTimeOut(Long timeOut) {
    	this.timeOut = timeOut;
    }
    
    public void setVVCConfiguration(String vvcURI) {
        // Wraps the URI in a fixed-size one-element list, so adding to getVVCConfigurations()
        // later throws UnsupportedOperationException. A null argument gives the list [null], for
        // which getVVCConfiguration returns null.
        this.vvcConfigurations = Arrays.asList(new String[]{vvcURI});
    }

    public void setVVCConfigurations(List<String> vvcURIs) {
        this.vvcConfigurations = vvcURIs;
    }

    @Override
    public void setUseDynamicSystemProperties(boolean b) {
        useDynamicSystemProperties=b;
    }

    @Override
    public boolean useDynamicSystemProperties() {
        return useDynamicSystemProperties;
    }
    

}

package com.ibm.teamz.supa.server.common.v1;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.teamz.supa.server.common.v1.dto.IConfiguration;
import com.ibm.teamz.supa.server.common.v1.dto.ISearchResult;
import com.ibm.teamz.supa.server.common.v1.dto.IStatusReport;

import java.util.Collection;

public interface ISUPAServerService extends ISUPAMessageService {

    /**
     * Sends the searched results to the index server<br>
     * Contains the actual result from a SUFA search
     *
     * @param results
     *            The list of results matching a search query
     * @param connectorId
     *            The id of the connector
     * @param requestId
     *            The id of the request which corresponds 1:1 to the received
     *            search message
     * @param allResultsFetched
     *            Are all the results already fetched?
     * @throws TeamRepositoryException
     *             Thrown on server errors
     *
     * * <br>
     * <br>
     * <b><font color="red">DEPRECATED, use reportResultsV4</font></b>
     */
    @Deprecated
    public void reportResults(Collection<ISearchResult> results, String connectorId, long requestId, boolean allResultsFetched)
        throws TeamRepositoryException;

    /**
     * Sends the searched results to the index server<br>
     * Contains the actual result from a SUFA search
     *
     * @param sessionId
     *      the id of the SUPA server that triggered this method call
     * @param results
     *            The list of results matching a search query
     * @param connectorId
     *            The id of the connector
     * @param requestId
     *            The id of the request which corresponds 1:1 to the received
     *            search message
     * @param allResultsFetched
     *            Are all the results already fetched?
     * @throws TeamRepositoryException
     *             Thrown on server errors
     */
    public void reportResultsV4(UUID sessionId, Collection<ISearchResult> results, String connectorId, long requestId, boolean allResultsFetched)
        throws TeamRepositoryException;

    /**
     * Sends the searched results to the index server<br>
     * Contains the actual result from a SUFA search<br>
     *
     * Additionally this returns performance statics for some steps of the search
     *
     * @param results
     *            The list of results matching a search query
     * @param connectorId
     *            The id of the connector
     * @param requestId
     *            The id of the request which corresponds 1:1 to the received
     *            search message
     * @param allResultsFetched
     *            Indicates if all the results already fetched or not
     * @param queryTime
     *            The time the query took
     * @param indexTime
     *            The time the index process took
     * @param statistics
     *            Additional statistics coming from SUPA
     * @throws TeamRepositoryException
     *             Thrown on server errors
     *
     * * <br>
     * <br>
     * <b><font color="red">DEPRECATED, use reportResultsAndPerformanceV4</font></b>
     */
    @Deprecated
    public void reportResultsAndPerformance(Collection<ISearchResult> results, String connectorId, long requestId, boolean allResultsFetched, long queryTime,
        long indexTime, String[] statistics) throws TeamRepositoryException;

    /**
     * Sends the searched results to the index server<br>
     * Contains the actual result from a SUFA search<br>
     *
     * Additionally this returns performance statics for some steps of the search
     *
     * @param sessionId
     *            The id of the SUPA server that triggered this method call
     * @param results
     *            The list of results matching a search query
     * @param connectorId
     *            The id of the connector
     * @param requestId
     *            The id of the request which corresponds 1:1 to the received
     *            search message
     * @param allResultsFetched
     *            Indicates if all the results already fetched or not
     * @param queryTime
     *            The time the query took
     * @param indexTime
     *            The time the index process took
     * @param statistics
     *            Additional statistics coming from SUPA
     * @throws TeamRepositoryException
     *             Thrown on server errors
     */
    public void reportResultsAndPerformanceV4(UUID sessionId, Collection<ISearchResult> results, String connectorId, long requestId, boolean allResultsFetched,
        long queryTime, long indexTime, String[] statistics) throws TeamRepositoryException;
    
    /**
     * (Re)Sets the configuration to the index server.<br>
     * This method should be called loaded initial configurations or after
     * deleting existing configurations, thus no other configuration for the
     * same component id should be known to the index server.<br>
     * 
     * if data structures for this component id already exist, they will be deleted and overwritten.
     * 
     * <br>
     * <br>
     * <b><font color="red">DEPRECATED, use updateConfigurationV4</font></b>
     * 
     * @param configuration
     *            The configuration the index server should know
     * @throws TeamRepositoryException
     */
    @Deprecated
    public void updateConfiguration(IConfiguration configuration) throws TeamRepositoryException;
    
    /**
     * (Re)Sets the configuration to the index server.<br>
     * This method should be called loaded initial configurations or after
     * deleting existing configurations, thus no other configuration for the
     * same component id should be known to the index server.<br>
     * 
     * if data structures for this component id already exist, they will be deleted and overwritten.
     * 
     * @param sessionId
     *            The id of the SUPA server that triggered this method call
     * @param configuration
     *            The configuration the index server should know
     * @throws TeamRepositoryException
     */
    public void updateConfigurationV4(UUID sessionId, IConfiguration configuration) throws TeamRepositoryException;
    
    /**
     * (Re)Sets the configurations to the index server.<br>
     * This method should be called loaded initial configurations or after
     * deleting existing configurations, thus no other configuration for the
     * same component id should be known to the index server.<br>
     * 
     * if data structures for this component id already exist, they will be deleted and overwritten.
     * 
     * <br>
     * <br>
     * <b><font color="red">DEPRECATED, use setConfigurationsV4</font></b>
     * 
     * @param configurations
     *            The configurations the index server should know
     * @throws TeamRepositoryException
     */
    @Deprecated
    public void setConfigurations(Collection<IConfiguration> configurations) throws TeamRepositoryException;
    
    /**
     * (Re)Sets the configurations to the index server.<br>
     * This method should be called loaded initial configurations or after
     * deleting existing configurations, thus no other configuration for the
     * same component id should be known to the index server.<br>
     * 
     * if data structures for this component id already exist, they will be deleted and overwritten.
     * 
     * @param sessionId
     *            The id of the SUPA server that triggered this method call
     * @param configurations
     *            The configurations the index server should know
     * @throws TeamRepositoryException
     */
    public void setConfigurationsV4(UUID sessionId, Collection<IConfiguration> configurations) throws TeamRepositoryException;
    
    /**
     * Removes the configuration from the indexing server. The indexing should
     * not expect further messages for the removed configuration
     * 
     * <br>
     * <br>
     * <b><font color="red">DEPRECATED, use removeConfigurationV4</font></b>
     * 
     * @param componentId
     *            The id of the component
     * @throws TeamRepositoryException
     */
    @Deprecated
    public void removeConfiguration(String componentId) throws TeamRepositoryException;
    
    /**
     * Removes the configuration from the indexing server. The indexing should
     * not expect further messages for the removed configuration
     * 
     * @param sessionId
     *            The id of the SUPA server that triggered this method call
     * @param componentId
     *            The id of the component
     * @throws TeamRepositoryException
     */
    public void removeConfigurationV4(UUID sessionId, String componentId) throws TeamRepositoryException;
    
    /**
     * Sends the results from a score calculation to the index server<br>
     * 
     * @param terms the terms
     * @param termFrequencies the frequencies of the terms
     * @param termScores the scores of the terms
     * @param requestId Id of the request which results in these
     *            term-frequency-scores.
     * @throws TeamRepositoryException
     *             Thrown on server errors
     *             
     *             <br>
     *             <br>
     *             <b><font color="red">DEPRECATED, use reportTermScoresV4</font></b>
     */
    @Deprecated
    public void reportTermScores(String[] terms, double[] termFrequencies, double[] termScores, long requestId) throws TeamRepositoryException;
    
    /**
     * Sends the results from a score calculation to the index server<br>
     * 
     * @param sessionId
     *      the id of the SUPA server that triggered this method call
     * @param terms the terms
     * @param termFrequencies the frequencies of the terms
     * @param termScores the scores of the terms
     * @param requestId Id of the request which results in these
     *            term-frequency-scores.
     * @throws TeamRepositoryException
     *             Thrown on server errors
     */
    public void reportTermScoresV4(UUID sessionId, String[] terms, double[] termFrequencies, double[] termScores, long requestId) throws TeamRepositoryException;

	/**
	 * Sends the results from a status report call to the index server<br>
	 *
	 * @param status
	 *            The status report
	 * @param requestId
	 *            The id of the request which corresponds 1:1 to the received
	 *            status report message
	 * @throws TeamRepositoryException
	 *             Thrown on server errors
	 */
	public void statusReportResponse(IStatusReport status, long requestId)
			throws TeamRepositoryException;
}

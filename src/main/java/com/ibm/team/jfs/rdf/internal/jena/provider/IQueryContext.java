package com.ibm.team.jfs.rdf.internal.jena.provider;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.repository.common.UUID;

import java.util.List;

public interface IQueryContext {

    Dataset getDataset();

    /**
     * Get the current consumer that is performing the operation.
     * 
     * @return a unique string identifier for the consumer.
     */
    String getAppID();

    UUID[] getContextIDs();

    String[] getBaselineJPIs();

    void abort();

    /**
     * 
     * @return the amount of time in milli-seconds that the query is willing to wait before
     *         receiving results back from the data set.
     */
    long getWaitTime();

    /**
     * Boxed so null can mean no timeout was given. HttpQueryContext prints it in toString only
     * when non-null.
     */
    Long getTimeOut();

    /**
     * May return null when no configurations were given, as HttpQueryContext does.
     */
    List<String> getQueryScopeConfigurations();

    boolean useDynamicSystemProperties();

	interface IQueryResult {
		void acceptSelectResult(ResultSet result);

		void acceptDescribeResult(Model model);

		void acceptConstructResult(Model model);

		void setQueryOperation(IQueryOperation queryOperation);
		
		void reset();
	}
}

/*
 * Describes one cached query result: the query hash and text, the user, three sets of group
 * identifiers, start and end times, the result itself, a JSON form, an FTS flag, a scope and the
 * cache name. ResultType names three kinds of result, matching the result-set, model and boolean
 * getters.
 */
package com.ibm.team.integration.lqe.lib.dataset.query;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;

import java.sql.Timestamp;
import java.util.Set;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public interface IQueryResultCacheEntry {
	
	public enum ResultType {
	    RESULT_SET,
	    MODEL,
	    BOOLEAN;
	};
	
	public int getQueryHash();
	
	public String getQueryString();
	
	public String getUserId();
	
	public Set<String> getPRG();
	
	/**
	 * Returns the set of URGs for the query cached in this entry.
	 */
	public Set<String> getURG();

	public Set<String> getARG();
        
	public Timestamp getStartTime();
	
	public Timestamp getEndTime();
	
	public ResultType getResultType();
	
	public ResultSet getResultSet();
	
	public Model getModel();
	
	public boolean getBoolean();
	
	public JSONObject toJSON() throws JSONException;
	
	public boolean isFTS();
    
    public String getGCScope();
    
    public String getCacheName();
}

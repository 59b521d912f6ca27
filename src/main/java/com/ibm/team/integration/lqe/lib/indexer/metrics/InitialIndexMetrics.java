/*
 * Pairs removal metrics with base index metrics for an initial index and renders both as one JSON
 * object. @ConstructorProperties lets the MXBean framework rebuild an instance by matching its
 * getter names.
 */
package com.ibm.team.integration.lqe.lib.indexer.metrics;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class InitialIndexMetrics {
    private final DeletionTaskMetrics deletionMetrics; 
    private final BaseIndexMetrics baseMetrics;

    @ConstructorProperties({ "deletionMetrics", "baseMetrics" })
    public InitialIndexMetrics(DeletionTaskMetrics deletionMetrics, BaseIndexMetrics baseMetrics) {
        this.deletionMetrics=deletionMetrics;
        this.baseMetrics=baseMetrics;
    }

    public BaseIndexMetrics getBaseMetrics(){
    	return baseMetrics;
    }
    
    public DeletionTaskMetrics getDeletionMetrics(){
    	return deletionMetrics;
    }
    
    /**
     * Null parts are left out, so with neither part the result is an empty object. A JSONException
     * from put is rethrown unchecked as IllegalStateException.
     */
    public JSONObject toJson(){
    	JSONObject initialIndexMetric = new JSONObject();
		try {
			if(getDeletionMetrics()!= null){
				initialIndexMetric.put("deletionmetric", getDeletionMetrics());
			}
			
			if(getBaseMetrics()!= null){
				initialIndexMetric.put("basemetric", getBaseMetrics());
			}
		}catch(JSONException e){
			throw new IllegalStateException(e);
		}
		return initialIndexMetric;
    }
   
}

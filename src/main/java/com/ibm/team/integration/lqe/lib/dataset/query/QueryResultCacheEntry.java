/*
 * Holds one cached query result along with its query text, user id, three string sets, start and
 * end times and an FTS flag, and converts it to and from JSON. The validating constructor
 * serializes any result set it is given into JSON bytes right away. The byte[] constructor
 * rebuilds an entry from JSON that uses the same keys toJSON writes. The result type decides which
 * of the three result fields gets filled on read, and which one toJSON writes.
 */
package com.ibm.team.integration.lqe.lib.dataset.query;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class QueryResultCacheEntry implements IQueryResultCacheEntry {

    
    /**
     * These keys are shared by toJSON and the byte[] constructor, so a key changed here changes
     * what both write and expect, and JSON stored under the old key can no longer be read.
     */
    private static final String JSON_KEY_CACHE_NAME = "cacheName";
    private static final String JSON_KEY_QUERY_HASH = "queryHash";
    private static final String JSON_KEY_QUERY_STRING = "queryString";
    private static final String JSON_KEY_USER_ID = "userId";
    private static final String JSON_KEY_PRG = "prg";
    private static final String JSON_KEY_URG = "urg";
    private static final String JSON_KEY_ARG = "arg";
	private static final String JSON_KEY_START_TIME = "startTime";
	private static final String JSON_KEY_END_TIME = "endTime";
	private static final String JSON_KEY_IS_FTS = "isFTS";
	private static final String JSON_KEY_RESULT_TYPE = "resultType";
	private static final String JSON_KEY_RESULT_SET = "resultSet";
    private static final String JSON_KEY_MODEL_RESULT = "modelResult";
    private static final String JSON_KEY_BOOLEAN_RESULT = "booleanResult";
	private static final String JSON_KEY_GC_SCOPE = "gcScope";
	
	private final String                    cacheName;
	private final int                       queryHash;
	private final String                    queryString;
	private final String                    userId;
	private final Set<String>               prg;
	private final Set<String>               urg;
	private final Set<String>               arg;
	private final Timestamp                 startTime;
	private final Timestamp                 endTime;
	private final Boolean                   isFTS;
	
	private final IQueryResultCacheEntry.ResultType resultType;
	/**
	 * A Jena ResultSet can be iterated only once, so the result is kept as its JSON bytes and
	 * getResultSet builds a new one from them on each call.
	 */
	private final byte[]                  resultSetBytes;
	private final Model                     modelResult;
	private final Boolean                   booleanResult;
	
	private final String gcScope;
    
	public QueryResultCacheEntry(String cacheName, int queryHash, String queryString, String userId, Set<String> prg, Set<String> urg, Set<String> arg, Timestamp startTime, Timestamp endTime, IQueryResultCacheEntry.ResultType resultType, ResultSet resultSet, Model modelResult, Boolean booleanResult, boolean isFTS, String gcScope) {
		this.cacheName = cacheName;
		this.queryHash = queryHash;
		
		if (queryString == null)
			throw new IllegalArgumentException("queryString must not be null");
		this.queryString = queryString;
		
		if (userId == null)
			throw new IllegalArgumentException("userId must not be null");
		this.userId = userId;
		
		if (prg == null)
			throw new IllegalArgumentException("prg must not be null");
		this.prg = prg;
		
		if (urg == null)
			throw new IllegalArgumentException("urg must not be null");
		this.urg = urg;
		
		if (arg == null)
			throw new IllegalArgumentException("arg must not be null");
		this.arg = arg;
		
		if (startTime == null)
			throw new IllegalArgumentException("startTime must not be null");
		this.startTime = startTime;
		
		if (endTime == null)
			throw new IllegalArgumentException("endTime must not be null");
		this.endTime = endTime;
		
		if (resultType == null)
			throw new IllegalArgumentException("resultType must not be null");
		this.resultType = resultType;
		
		// Only the result that matches resultType must be non-null. A mismatched result that is
		// supplied is still kept, and a supplied result set is still serialized.
		if (resultSet == null && resultType.equals(ResultType.RESULT_SET))
			throw new IllegalArgumentException("resultSet must not be null");
		if (resultSet == null) {
			resultSetBytes = null;
		} else {
			ByteArrayOutputStream resultSetOut = new ByteArrayOutputStream();
			// Writing the result set as JSON consumes it, so the caller's ResultSet is exhausted
			// once the constructor returns.
			ResultSetFormatter.outputAsJSON(resultSetOut, resultSet);
			resultSetBytes = resultSetOut.toByteArray();
		}
		
		if (modelResult == null && resultType.equals(ResultType.MODEL))
			throw new IllegalArgumentException("modelResult must not be null");
		this.modelResult = modelResult;
		
		if (booleanResult == null && resultType.equals(ResultType.BOOLEAN))
			throw new IllegalArgumentException("booleanResult must not be null");
		this.booleanResult = booleanResult;
		
		// The primitive is boxed into the Boolean field.
		this.isFTS = isFTS;
		
		this.gcScope = gcScope;
	}
	
	
	/**
	 * Unlike the other constructor, this one runs no null checks. Every key except gcScope is read
	 * with a required getter.
	 */
	public QueryResultCacheEntry(byte[] serialized) throws JSONException {
    
		JSONObject json = new LqeJsonObject(new ByteArrayInputStream(serialized));
		
		cacheName = json.getString(JSON_KEY_CACHE_NAME);
		queryHash = json.getInt(JSON_KEY_QUERY_HASH);
		queryString = json.getString(JSON_KEY_QUERY_STRING);
		userId = json.getString(JSON_KEY_USER_ID);
		// Each JSONArray is copied into a new HashSet, so duplicate strings in the JSON collapse
		// into one.
		prg = new HashSet<String>(json.getJSONArray(JSON_KEY_PRG));
		urg = new HashSet<String>(json.getJSONArray(JSON_KEY_URG));
		arg = new HashSet<String>(json.getJSONArray(JSON_KEY_ARG));
		// The times are epoch milliseconds, the same values toJSON writes with getTime().
		startTime = new Timestamp(json.getLong(JSON_KEY_START_TIME));
		endTime = new Timestamp(json.getLong(JSON_KEY_END_TIME));
		isFTS = json.getBoolean(JSON_KEY_IS_FTS);
		// toJSON does not write this key, so an entry rebuilt from toJSON's output has a null
		// gcScope.
		gcScope = json.containsKey(JSON_KEY_GC_SCOPE) ? json.getString(JSON_KEY_GC_SCOPE) : null;
		// The name must match a ResultType constant exactly; an unknown name makes valueOf throw
		// IllegalArgumentException.
		resultType = ResultType.valueOf(json.getString(JSON_KEY_RESULT_TYPE));
		
		switch (resultType) {
		case RESULT_SET:
		    try {
		        // The nested result-set object is rendered compactly and turned into UTF-8 bytes,
		        // the same form the other constructor stores, so getResultSet parses both the same
		        // way.
		        resultSetBytes = json.getJSONObject(JSON_KEY_RESULT_SET).toString(false).getBytes("UTF-8");
		    } catch (UnsupportedEncodingException e) {
		        // Every Java platform must support UTF-8, so this wrapper only turns the checked
		        // exception into an unchecked one.
		        throw new IllegalStateException(e);
		    }
		    modelResult = null;
		    booleanResult = null;
		    break;
		    
		case MODEL:
		    resultSetBytes = null;
            modelResult = ModelFactory.createDefaultModel();
            InputStream modelResultIn;
            try {
                modelResultIn = new ByteArrayInputStream(json.getString(JSON_KEY_MODEL_RESULT).getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            // The model text is parsed with a null base URI and Jena's default syntax, RDF/XML,
            // which is the syntax Model.write uses by default in toJSON.
            modelResult.read(modelResultIn, null);
            
            booleanResult = null;
			break;
			
		case BOOLEAN:
            resultSetBytes = null;
            modelResult = null;
		    booleanResult = json.getBoolean(JSON_KEY_BOOLEAN_RESULT);
		    break;
        // This case is reached only by a ResultType constant that none of the cases above handle.
        default:
            throw new IllegalArgumentException("missing query result");
		}

	}
	
	@Override
	public String getCacheName() {
		return cacheName;
	}

	@Override
	public int getQueryHash() {
		return queryHash;
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public Set<String> getPRG() {
		return prg;
	}

	@Override
	public Set<String> getURG() {
		return urg;
	}

	@Override
	public Set<String> getARG() {
		return arg;
	}

	@Override
	public Timestamp getStartTime() {
		return startTime;
	}

	@Override
	public Timestamp getEndTime() {
		return endTime;
	}

	@Override
	public boolean isFTS() {
		// This unboxes the Boolean field into the primitive return type.
		return isFTS;
	}

	@Override
	public IQueryResultCacheEntry.ResultType getResultType() {
		return resultType;
	}

	@Override
	public ResultSet getResultSet() {
		// The stored JSON is parsed again on every call, so each caller gets its own result set
		// that it can iterate independently.
		return ResultSetFactory.fromJSON(new ByteArrayInputStream(resultSetBytes));
	}

	@Override
	public Model getModel() {
		return modelResult;
	}

	@Override
	public boolean getBoolean() {
		return booleanResult;
	}
	
	@Override
	public String getGCScope(){
		return gcScope;
	}
	
	/**
	 * toJSON mirrors the byte[] constructor: the same keys, times as milliseconds, and only the
	 * result key for the current resultType. gcScope is not written.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
	
		JSONObject json = new JSONObject();
		
		json.put(JSON_KEY_CACHE_NAME, cacheName);
		json.put(JSON_KEY_QUERY_HASH, queryHash);
		json.put(JSON_KEY_QUERY_STRING, queryString);
		json.put(JSON_KEY_USER_ID, userId);
		json.put(JSON_KEY_PRG, new JSONArray(prg));
		json.put(JSON_KEY_URG, new JSONArray(urg));
		json.put(JSON_KEY_ARG, new JSONArray(arg));
		json.put(JSON_KEY_START_TIME, startTime.getTime());
		json.put(JSON_KEY_END_TIME, endTime.getTime());
		json.put(JSON_KEY_IS_FTS, isFTS);
		json.put(JSON_KEY_RESULT_TYPE, resultType.name());
		switch (resultType) {
		case RESULT_SET: {
			JSONObject rsObject;
			try {
				// The stored bytes are parsed back into a JSONObject so that the result set is
				// embedded as a nested object, which is how the byte[] constructor reads it back
				// with getJSONObject.
				rsObject = new JSONObject(new String(resultSetBytes, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			json.put(JSON_KEY_RESULT_SET, rsObject);
		}
			break;
		case MODEL: {
            ByteArrayOutputStream modelResultOut = new ByteArrayOutputStream();
            // The model is written as RDF/XML, Jena's default, and stored as a string value that
            // the byte[] constructor reads back with the same default syntax.
            modelResult.write(modelResultOut);
            try {
                json.put(JSON_KEY_MODEL_RESULT, new String(modelResultOut.toByteArray(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
		}
			break;
		case BOOLEAN:
			json.put(JSON_KEY_BOOLEAN_RESULT, booleanResult);
			break;
		}
		
		return json;
	}
	
}

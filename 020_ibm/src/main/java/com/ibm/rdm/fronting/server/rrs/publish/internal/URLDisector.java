/*
 * Splits a URL, given either as a string or taken from an HTTP request, into its path, its raw
 * query and a map of query parameters keyed by lowercased name. Value lookups lowercase the key,
 * but containsKey, replaceKey and add use the key exactly as given. Callers can edit the parameter
 * map and then serialize it back into a query, optionally dropping params whose single value is
 * null or "null". toString cuts any query off the URL and appends the original or rebuilt query.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.ibm.rdm.fronting.server.core.internal.RequestUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpRequest;

class URLDisector {
	Map<String, String[]> keyValuePairs;
	private final String path;
	private final String query;
	private URL url;

	@SuppressWarnings("deprecation")
	URLDisector(String urlString) throws MalformedURLException {	
		Map<String, String[]> paramMap = RequestUtils.getQueryParameterMapFromUrl(urlString);
		// LinkedHashMap keeps paramMap's iteration order, so a rebuilt query lists params in that
		// order.
		keyValuePairs = new LinkedHashMap<String, String[]>(paramMap.size());
		for(String paramName:paramMap.keySet()){
			// Names differing only in case collapse into one entry, and the later one wins.
			keyValuePairs.put(paramName.toLowerCase(), paramMap.get(paramName));
		}
		
		url = new URL(urlString);
		path = url.getPath();
		query = url.getQuery();
	}
	
	
	@SuppressWarnings("deprecation")
	URLDisector(HttpRequest request) throws MalformedURLException {	
		Map<String, String[]> paramMap = RequestUtils.getParameterMap(request);
		// HashMap gives a query rebuilt from a request no fixed param order.
		keyValuePairs = new HashMap<String, String[]>(paramMap.size());
		for(String paramName:paramMap.keySet()){
			String[]values = paramMap.get(paramName);
			// Only the first value of each param is kept, split on commas, so "ids=a,b" becomes
			// {"a","b"}.
			keyValuePairs.put(paramName.toLowerCase(), values[0].split(","));
		}
		String requestURL = RequestUtils.getRequestURI(request);
		// The path is the text before the first '?' and the query is the text after it; with no
		// '?', query is null.
		String[] uriElements = requestURL.split("\\?");
		path = uriElements[0];
		query = uriElements.length>1 ? uriElements[1] : null;
		url = new URL(path);		
	}

	
	public URL getURL(){
		return url;
	}
	
	public Set<String> getKeys(){
		return keyValuePairs.keySet();
	}
	
	public String[] getValues(String key){
		return keyValuePairs.get(key.toLowerCase());
	}
	
	public String getFirstValue(String key){
		return getFirstValue(key, null);
	}
	
	public String getFirstValue(String key, String defaultVal){
		String[] values = getValues(key);
		return (values==null || values.length==0) ? defaultVal : values[0]; 
	}
	
	public String getResourceName(){
		// For example, "/rm/views/abc" gives "abc", and a trailing slash gives "".
		return getPath().substring(getPath().lastIndexOf('/')+1);
	}
	
	public String getClassName(){
		String resourceName = getResourceName();
		// An empty resource name makes substring(0, 1) throw StringIndexOutOfBoundsException.
		return resourceName.substring(0, 1).toUpperCase().concat(resourceName.substring(1));
	}
	
	public String getPath(){
		return path;
	}
	
	
	public String getQuery(){
		return getQuery(false);
	}
	
	public boolean containsKey(String key){
		// Unlike getValues, the key is not lowercased here, so a mixed-case key misses stored
		// entries.
		return keyValuePairs.containsKey(key);
	}
	
	public void replaceKey(String key, String[] newValue){
		// In a LinkedHashMap, removing before putting moves the key to the end of the rebuilt
		// query.
		if(keyValuePairs.containsKey(key))
			keyValuePairs.remove(key);
		 keyValuePairs.put(key, newValue);

	}
	
	public void add(String key, String[] value){
		keyValuePairs.put(key, value);
	}
	
	
	public String getQuery(boolean rebuildQuery){
		return getQuery(rebuildQuery, false);
	}
	
	public String getQuery(boolean rebuildQuery, boolean removeNullParams){
		// Without a rebuild, the raw query is returned, which may be null, and edits to the map
		// are ignored.
		if(! rebuildQuery)
			return query;
		
		StringBuilder query = new StringBuilder();
		for (String key:keyValuePairs.keySet()){
			StringBuilder param = new StringBuilder(key).append('=');
			boolean removeParam=false;
			String[] values = keyValuePairs.get(key);
			for(String value:values){
				if((value == null || value.equalsIgnoreCase("null")) && removeNullParams){
					removeParam = true;
				}
				// A null value is appended as the text "null", so {"a", null} gives "k=a,null".
				param.append(value).append(',');
			}
			// An empty values array leaves "k=".
			if (param.charAt(param.length()-1)==','){
				param.deleteCharAt(param.length()-1);
			}
		
			// a null-valued param is dropped only if it has a single value
			if(!removeParam || values.length>1)
				query.append(param).append('&');
		}
		if(query.length() > 0 && query.charAt(query.length()-1)=='&'){
			query.deleteCharAt(query.length()-1);
		}
		return query.toString();
	}
	
	
	public String toString(){
		return toString(false);
	}
	
	public String toString(boolean rebuildQuery){
		return toString(rebuildQuery, false);
	}
	
	public String toString(boolean rebuildQuery, boolean removeNullParams){
		StringBuilder completeURL = new StringBuilder(url.toString());
		if(completeURL.indexOf("?") != -1){
			completeURL.delete(completeURL.indexOf("?"), completeURL.length());
		}
		completeURL.append('?').append(getQuery(rebuildQuery,removeNullParams));
		return completeURL.toString();
	}

}

/*
 * Caches a user name and password pair per repository and session in one shared static instance,
 * keyed by the concatenated repository key and session id; this class never removes entries.
 */
package com.ibm.team.git.service.internal.resource.proxy;

import com.ibm.team.git.common.internal.util.Pair;

import java.util.HashMap;

/**
 * Singleton instance that keeps track of credentials for Git Repositories during a session,
 * keyed by repository key and session id.
 */
public class GitSessionAuthCache {
	
	public static GitSessionAuthCache Instance = new GitSessionAuthCache();
	private HashMap<String, Pair<String, String>> credsCache = new HashMap<String, Pair<String, String>>();
	
	/**
	 * Replaces any pair already stored for the same repository and session; a null repoKey or
	 * sessionId makes concat throw NullPointerException.
	 */
	public synchronized void AddEntry(String repoKey, String sessionId, String userName, String password)
	{
		credsCache.put(computeSessionAuthCacheKey(repoKey, sessionId), new Pair<String, String>(userName, password));
	}
	
	/**
	 * Returns null when nothing is stored for the key.
	 */
	public synchronized Pair<String, String> GetEntry(String repoKey, String sessionId)
	{
		String sessionAuthCacheKey = computeSessionAuthCacheKey(repoKey, sessionId);
		
		if(credsCache.containsKey(sessionAuthCacheKey)) 
		{
			return credsCache.get(sessionAuthCacheKey);
		}
		return null;
	}
	
	public boolean HasEntry(String repoKey, String sessionId)
	{
		String sessionAuthCacheKey = computeSessionAuthCacheKey(repoKey, sessionId);
		return credsCache.containsKey(sessionAuthCacheKey);
	}
	
	private String computeSessionAuthCacheKey(String repoKey, String sessionId)
	{
		return repoKey.concat(sessionId);
	}
}

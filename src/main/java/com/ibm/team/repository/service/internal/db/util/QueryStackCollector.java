package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Collect stacks when a database query is issued
 * This class is thread-safe; it will attempt to acquire a lock, and if it cannot do so immediately, then it skips attempting a stack collect.
 *
 * To use:
 * 1 - Call requestStacks with an int argument indicating how many stacks to capture, and a regex pattern to match the SQL
 * 2 - Call getReport(); the report will contain the stacks caught so far and any requests still pending.
 *
 */
public class QueryStackCollector {

	/**
	 * Maps regex to stacks still wanted; an entry is removed once its count reaches zero.
	 */
	private Map<String,Integer> stacksToCollect;
	private Map<String,List<String>> collectedStacks;
	/**
	 * Patterns are compiled lazily on first match and dropped together with their request.
	 */
	private Map<String,Pattern> cachedRegex;
	
	private Lock lock;
	
	public QueryStackCollector(){
		stacksToCollect = new HashMap<String,Integer>();
		collectedStacks = new HashMap<String,List<String>>();
		cachedRegex = new HashMap<String,Pattern>();
		lock = new ReentrantLock();
	}
		
	/**
	 * Request building and saving N stacks when a SQL Query matching regex is issued
	 * To capture all SQL queries, try the following regex:
	 * 	 .*(?s).*
	 * 
	 * @param regex
	 * @param numStacks
	 * @return String indicating what went wrong, or null if OK
	 */
	public String requestStacks(String regex, String numStacks){
		
		int numStacksInt;
		
		try{
			// Zero or negative counts are accepted; the first matching query still records one
			// stack and then removes the request.
			numStacksInt = new Integer(numStacks).intValue();
		} catch (NumberFormatException e){
			return "Illegal integer " + numStacks;
		}
		
		try{
			// Compiled here only to reject bad syntax before storing; the pattern is compiled
			// again when first matched.
			Pattern.compile(regex);
		} catch (PatternSyntaxException e){
			return e.getMessage();
		}
			
		
		lock.lock();
		try
		{
		
			// A repeated regex replaces the previous remaining count rather than adding to it.
			stacksToCollect.put(regex, numStacksInt);
		}
		finally { lock.unlock(); }
		
		return null;
	}	

	/**
	 * Clears all requested stacks
	 */
	public void resetRequestedStacks(){
		
		lock.lock();
		try
		{
		
			stacksToCollect.clear();
			cachedRegex.clear();
		}
		finally { lock.unlock(); }

		
	}

	public void resetCollectedStacks(){
		
		lock.lock();
		try {
		
			collectedStacks.clear();
		}
		finally{
			lock.unlock();
		}
		
	}

	private static final String STACK_SEPARATOR = "\n======================\n"; //$NON-NLS-1$
	/**
	 * Collect the current I/O stacks so far for each request.
	 * Note: a request may not be filled
	 * @return a String containing any stacks collected, or pending stacks requested
	 */
	public String getReport(){

		StringWriter sw = new StringWriter();

		lock.lock();
		try {

			if (! stacksToCollect.isEmpty()){
				sw.append("Still waiting for stacks:\n"); //$NON-NLS-1$
				for (Map.Entry<String,Integer> toCollectEntry : stacksToCollect.entrySet()){
					sw.append(toCollectEntry.getKey()).append(" : count = ").append(toCollectEntry.getValue().toString()).append('\n'); //$NON-NLS-1$
				}
				
				sw.append(STACK_SEPARATOR);
				
			}

			for (List<String> stacks : collectedStacks.values()){
				for (String stack : stacks){
					sw.append(stack).append(STACK_SEPARATOR);
				}
			}
		}
		finally {
			lock.unlock();
		}


		return sw.toString();
	}
	
	/**
	 * If the current set of requests demands a stack collect when running this SQL query, then do so
	 * @param query
	 */
	public void collect(String query){

		// tryLock keeps query execution from waiting on the collector, so stacks from contended
		// calls are lost and counts are best effort.
		if (!lock.tryLock()) return; // another thread holds the lock; skip this collect
		
		try {
			// Matching runs on the upper-cased query, so a regex must match upper-case SQL text.
			query = query.toUpperCase();
			String regexToCollect = findRegexToCollect(query);
			if (regexToCollect == null) return;

			String stackInfo = buildStackInfo(query, regexToCollect);

			List<String> stacks = collectedStacks.get(regexToCollect);
			if (stacks == null){
				stacks = new ArrayList<String>(5);
				collectedStacks.put(regexToCollect, stacks);
			}

			stacks.add(stackInfo);

			int newCollectCount = stacksToCollect.get(regexToCollect).intValue() - 1;
			if (newCollectCount <= 0){
				stacksToCollect.remove(regexToCollect);
				cachedRegex.remove(regexToCollect);
			} else {
				stacksToCollect.put(regexToCollect,newCollectCount);
			}

		} finally{
			lock.unlock();
		}

	}

	/**
	 * Find the next regex to collect, null if none found
	 * @param query
	 */
	private String findRegexToCollect(String query){
		// Returns the first match in HashMap order, which is unspecified. A query matching several
		// regexes is counted against only one of them.
		for (String regex : stacksToCollect.keySet()) {
			Pattern pattern = getPatternForRegex(regex);
			Matcher matcher = pattern.matcher(query);
			if (matcher.matches()) return regex;
		}

		return null;
	}

	/**
	 * Get a matching pattern for the specified regex
	 * If the regex has been called before, then we will used the previously cached pattern
	 * @param regex
	 */
	private Pattern getPatternForRegex(String regex){
		Pattern pattern = cachedRegex.get(regex);
		if (pattern != null) return pattern;

		pattern = Pattern.compile(regex);
		cachedRegex.put(regex,pattern);
		return pattern;
	}


	/**
	 * Build up the error message we want store for debugging.
	 * It will contain a stack trace
	 * @param query
	 * @param regexToCollect
	 */
	private String buildStackInfo(String query, String regexToCollect) {

		StringWriter sw = new StringWriter(16384);
		PrintWriter pw = new PrintWriter(sw);
		try {
			pw.append("Regex:  ").append(regexToCollect).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			pw.append("Query:  ").append(query).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				// Throwing and catching here captures the current call stack, so the trace shows
				// which code issued the query.
				throw new TeamRepositoryException("Found matching query");  //$NON-NLS-1$
			} catch (TeamRepositoryException e){
				// Nothing to do with throwable - just record salient query info and I/O stack
				e.printStackTrace(pw);
				return sw.toString();
			}
		} finally {
			pw.close();
		}
	}

}

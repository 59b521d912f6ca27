/*
 * Collects client-side service call statistics for registered repositories and renders them as
 * tab-separated tables. addRepo and removeRepo keep the statistics model and a shared repository
 * map in step. printStats walks that map and builds one table per repository from the model's
 * per-service and per-method counters. Every entry point calls getInstance first, because the
 * private constructor is what stores the model in its static field.
 */
package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.filesystem.client.internal.MetronomeModel;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility routines for processing client metronome statistics
 */
public class MetronomeStatsUtil {

	private static MetronomeModel model = null;
	private static IStatistics statistics = null;
	private static MetronomeStatsUtil singleton = null;
	/**
	 * Maps each registered repository to the user id given when it was first added; a later
	 * addRepo for the same repository keeps the first id.
	 */
	private static ConcurrentHashMap<ITeamRepository, String> knownRepos = new ConcurrentHashMap<ITeamRepository, String>();

	/**
	 * Constructor is private since this is a singleton
	 */
	private MetronomeStatsUtil() {
		model = MetronomeModel.getInstance();
	}
	/**
	 * Returns singleton metronome stats util instance
	 */
	private static MetronomeStatsUtil getInstance() {
		// Created lazily on first use; later calls reuse the instance and leave model unchanged.
		if (singleton == null){
			singleton = new MetronomeStatsUtil();
		}
		return singleton;
	}

	public static void addRepo(ITeamRepository repo, String userid){
		getInstance();
		// The model is notified on every call, even for a repository already in the map.
		model.addedRepository(repo);
		if (! knownRepos.containsKey(repo)){
			knownRepos.put(repo, userid);
		}
	}
	public static void removeRepo(ITeamRepository repo){
		getInstance();
		model.removedRepository(repo);
		if (knownRepos.containsKey(repo)){
			knownRepos.remove(repo);
		}
	}

	/**
	 * Returns client metronome statistics data for all known repositories
	 */
	public static String printStats() {
		StringBuffer buffer = new StringBuffer();
		
		// Each repository contributes its own table with its own header line. With no repositories
		// the result is empty, and iteration follows the map's order rather than the order of
		// adding.
		Enumeration<ITeamRepository> enumeration = knownRepos.keys();
		while (enumeration.hasMoreElements()){
			ITeamRepository repo = enumeration.nextElement();
			buffer.append(printStats(repo));
		}
		
		return buffer.toString();
	}
	/**
	 * Returns client metronome statistics data as a tab separated table
	 * 
	 * @param repo
	 *            source of statistics
	 */
	public static String printStats(ITeamRepository repo) {
		StringBuffer results = new StringBuffer();

		getInstance();
		// Stored in a static field, so each call replaces the statistics left by the previous one.
		statistics = repo.statistics();

		Class[] service = model.getServices(statistics);
		results.append("Service.Method\tCount\tTime(s)\tTime(%)\tAvg(s)\tWorst(s)\n");
		for (int i = 0; i < service.length; i++) {
			Class<?> s = service[i];
			if (model.getServiceCallCount(statistics, s) > 0) {
				Method[] method = model.getMethods(statistics, s);

				for (int k = 0; k < method.length; k++) {
					Method m = method[k];
					// Methods with neither calls nor elapsed time are left out, as are whole
					// services with no calls.
					if (model.getMethodCallCount(statistics, s, m) > 0 || model.getMethodElapsedTime(statistics, s, m) > 0) {
						String[] data = model.getMethodData(statistics, s, m);
						// Each row starts with the last data element, then elements 1 through
						// length-2; element 0 is dropped. For a seven-element array the row is
						// data[6], data[1], data[2], data[3], data[4], data[5].
						StringBuffer output = new StringBuffer( data[ data.length - 1] );
						for (int d = 1; d < data.length - 1; ++d) {
							output.append( "\t" + data[d]);
						}
						output.append("\n");
						results.append(output.toString());
					}
				}
			}
		}
		return results.toString();
	}

}

package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility Class
 * <p>
 * This class prints out client service statistics, if they are available.
 */
public class ClientServiceStatsUtil {
	private static StringUtils su = StringUtils.factory();

	private static ConcurrentHashMap<ITeamRepository, String> knownRepos = new ConcurrentHashMap<ITeamRepository, String>();

	/**
	 * Keyed by "Class.method"; the TreeMap prints totals in sorted order. Nothing here clears
	 * these maps, so each printStats call adds the same repository's numbers to the totals again.
	 */
	private static TreeMap<String, Long> countMap = new TreeMap<String, Long>();
	/**
	 * Always holds the same keys as countMap, because both maps are written together.
	 */
	private static TreeMap<String, Double> timeMap = new TreeMap<String, Double>();

	private final static String header = "Service.Method\tCount\tTotalTime(s)\tAvg(s)\n";

	/**
	 * Add::Repo
	 * <p>
	 * If client statistics are turned on, this method remembers the
	 * repository and enables its statistics. The key is the repository and
	 * the userid is the value.
	 *
	 * @param repo
	 *            ITeamRepository
	 * @param userid
	 *            String
	 */
	public static void addRepo(ITeamRepository repo, String userid) {
		try {
			// When STATS_CLIENT is off, the repository is not recorded, and printStats() prints
			// only the totals header.
			boolean enabled = Configuration.getBoolean("STATS_CLIENT");
			if (enabled) {
				// Each repository is enabled only once; later calls keep the first userid.
				if (!(knownRepos.containsKey(repo))) {
					knownRepos.put(repo, userid);
					IStatistics stat = repo.statistics();
					stat.getContextTypes();
					stat.enable();
				}
			}
		} catch (Exception e) {
			// Any failure, including the configuration lookup, is rethrown unchecked.
			throw new RuntimeException(e);
		}

	}

	/**
	 * Print::Stats
	 * <p>
	 * If client statistics are turned on, this method prints out the statistics.
	 *
	 * @return Console String
	 */
	public static String printStats() {
		// Only the totals are appended here.
		StringBuffer buffer = new StringBuffer();
		Enumeration<ITeamRepository> enumeration = knownRepos.keys();
		while (enumeration.hasMoreElements()) {
			ITeamRepository repo = (ITeamRepository) enumeration.nextElement();
			// only the accumulated totals end up in the output
			printStats(repo);
		}
		String totals = "\nClient Statistics Totals\n" + printTotals();
		buffer.append(totals);
		return (buffer.toString());

	}

	/**
	 * Print Statistics
	 *
	 * @param repo
	 *            ITeamRepository
	 * @return Console String
	 */
	private static String printStats(ITeamRepository repo) {
		IStatistics stat = repo.statistics();
		return (printStats(stat));

	}

	/**
	 * PrintStats::IStatistics
	 *
	 * @param stat
	 *            IStatistics
	 * @return Console String
	 */
	public static String printStats(IStatistics stat) {
		StringBuffer results = new StringBuffer();
		results.append(header);
		Method[] methods = stat.getServiceMethods();
		for (int k = 0; k < methods.length; k++) {
			Method m = methods[k];
			long count;
			double elapsedTime;
			double avg;
			String methodName;
			String className = m.getDeclaringClass().getName();
			count = stat.getServiceMethodCallCount(m);
			// Divides by 1000 to give the seconds named in the header, so 2500 becomes 2.5.
			elapsedTime = stat.getServiceMethodElapsedTime(m) / (double) 1000;
			// Methods with no calls or no time are skipped, so avg never divides by zero and
			// totals only hold positive counts.
			if (count > 0 && elapsedTime > 0) {
				avg = elapsedTime / (double) count;
				methodName = className + "." + m.getName();
				results.append(methodName + "\t");
				results.append(count + "\t");
				results.append(su.smallFmt.format(elapsedTime) + "\t");
				results.append(su.smallFmt.format(avg) + "\n");
				// A method seen in several repositories is summed under one name.
				if (countMap.containsKey(methodName)) {
					Long totalCount = countMap.get(methodName);
					Double totalTime = timeMap.get(methodName);
					countMap.put(methodName, totalCount + count);
					timeMap.put(methodName, totalTime + elapsedTime);
				}
				else {
					countMap.put(methodName, count);
					timeMap.put(methodName, elapsedTime);
				}

			}
		}
		return (results.toString());
	}

	/**
	 * Print totals
	 *
	 * @return String
	 */
	private static String printTotals() {
		StringBuffer results = new StringBuffer();
		results.append(header);
		for (Iterator<String> keys = countMap.keySet().iterator(); keys.hasNext();) {
			String methodName = keys.next();
			Long count = countMap.get(methodName);
			Double elapsedTime = timeMap.get(methodName);
			// count is always above zero here, since only positive counts are stored; for example
			// 4 calls taking 2.0 s give 0.5.
			double avg = elapsedTime / count;
			results.append(methodName + "\t");
			results.append(count + "\t");
			results.append(su.smallFmt.format(elapsedTime) + "\t");
			results.append(su.smallFmt.format(avg) + "\n");
		}
		return (results.toString());

	}
}

/*
 * Records nothing until enable() sets a volatile flag, and no shown method clears it. It keeps
 * three stores. The first holds named long values under a context type, then a context, then a
 * statistic name. The second holds, for each service method, a call count and summed elapsed time,
 * with the set of services seen. The third is the set of fetched item types. Every mutator and
 * reader except enable() and enabled() is synchronized on the instance, readers return copies, and
 * the linked collections keep first-insertion order.
 */
package com.ibm.team.repository.client.internal;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.IItemType;

/**
 * The statistics of a {@link TeamRepository}: nothing is counted until they are enabled; from then
 * on the values given, the calls to the services of the repository and the types of the items it
 * fetches are.
 */
public class Statistics extends EventSource implements IStatistics {

	private final TeamRepository teamRepository;

	/**
	 * Volatile so that enabled() sees enable() from other threads without the lock; the mutators
	 * check it again inside their synchronized bodies.
	 */
	private volatile boolean enabled;

	/* context type -> context -> statistic name -> value */
	private final Map<String, Map<Object, Map<String, Long>>> values = new LinkedHashMap<String, Map<Object, Map<String, Long>>>();

	/**
	 * Each service class appears once, in the order it was first called.
	 */
	private final Set<Class> services = new LinkedHashSet<Class>();

	/**
	 * For each method, a two-slot array: slot 0 holds the call count and slot 1 the summed elapsed
	 * milliseconds.
	 */
	private final Map<Method, long[]> methodCalls = new LinkedHashMap<Method, long[]>();

	private final Set<IItemType> itemTypes = new LinkedHashSet<IItemType>();

	/**
	 * Counts every serviceCalled() made while enabled, across all methods.
	 */
	private long totalServiceCallCount;

	Statistics(TeamRepository teamRepository) {
		this.teamRepository = teamRepository;
	}

	public void enable() {
		enabled = true;
	}

	public boolean enabled() {
		return enabled;
	}

	public ITeamRepository teamRepository() {
		return teamRepository;
	}

	public void incStatisticValue(String contextType, Object context, String statisticName, long increment) {
		addToValue(contextType, context, statisticName, increment);
	}

	public void decStatisticValue(String contextType, Object context, String statisticName, long decrement) {
		// The decrement is negated so that both directions share addToValue(): increment 3, then
		// decrement 5, reads -2.
		addToValue(contextType, context, statisticName, -decrement);
	}

	/**
	 * Creates missing map levels one by one, and an absent value counts as zero. A first inc of 4
	 * for ("repo", ctx, "hits") stores 4; a later inc of 2 makes it 6. Values may go negative, and
	 * long sums wrap on overflow.
	 */
	private synchronized void addToValue(String contextType, Object context, String statisticName, long delta) {
		if (!enabled) {
			return;
		}
		Map<Object, Map<String, Long>> contexts = values.get(contextType);
		if (contexts == null) {
			contexts = new LinkedHashMap<Object, Map<String, Long>>();
			values.put(contextType, contexts);
		}
		Map<String, Long> statistics = contexts.get(context);
		if (statistics == null) {
			statistics = new LinkedHashMap<String, Long>();
			contexts.put(context, statistics);
		}
		Long value = statistics.get(statisticName);
		statistics.put(statisticName, Long.valueOf((value == null ? 0 : value.longValue()) + delta));
	}

	public synchronized long getStatisticValue(String contextType, Object context, String statisticName) {
		Map<Object, Map<String, Long>> contexts = values.get(contextType);
		Map<String, Long> statistics = contexts == null ? null : contexts.get(context);
		Long value = statistics == null ? null : statistics.get(statisticName);
		// An absent entry at any level reads as 0, the same as a statistic whose increments summed
		// to zero.
		return value == null ? 0 : value.longValue();
	}

	public synchronized Collection<String> getContextTypes() {
		// A copy is returned so that callers can iterate it without holding the lock.
		return new ArrayList<String>(values.keySet());
	}

	public synchronized Collection<Object> getContexts(String contextType) {
		Map<Object, Map<String, Long>> contexts = values.get(contextType);
		return contexts == null ? new ArrayList<Object>() : new ArrayList<Object>(contexts.keySet());
	}

	public synchronized Collection<String> getStatisticNames(String contextType, Object context) {
		Map<Object, Map<String, Long>> contexts = values.get(contextType);
		Map<String, Long> statistics = contexts == null ? null : contexts.get(context);
		return statistics == null ? new ArrayList<String>() : new ArrayList<String>(statistics.keySet());
	}

	/**
	 * Counts a call to a method of a service that took the given time.
	 */
	synchronized void serviceCalled(Class service, Method method, long elapsedMillis) {
		// While disabled, not even the total is counted.
		if (!enabled) {
			return;
		}
		totalServiceCallCount++;
		services.add(service);
		long[] counts = methodCalls.get(method);
		if (counts == null) {
			// The first call of a method creates a zeroed count/time pair.
			counts = new long[2];
			methodCalls.put(method, counts);
		}
		counts[0]++;
		counts[1] += elapsedMillis;
	}

	/**
	 * Notes the type of a fetched item.
	 */
	synchronized void itemFetched(IItemType itemType) {
		// A null item type is not recorded.
		if (enabled && itemType != null) {
			itemTypes.add(itemType);
		}
	}

	public synchronized long getTotalServiceCallCount() {
		return totalServiceCallCount;
	}

	public synchronized Class[] getServices() {
		// A fresh array of the services, in first-seen order.
		return services.toArray(new Class[services.size()]);
	}

	public synchronized Method[] getServiceMethods() {
		return methodCalls.keySet().toArray(new Method[methodCalls.size()]);
	}

	public synchronized long getServiceMethodCallCount(Method serviceMethod) {
		long[] counts = methodCalls.get(serviceMethod);
		return counts == null ? 0 : counts[0];
	}

	public synchronized long getServiceMethodElapsedTime(Method serviceMethod) {
		long[] counts = methodCalls.get(serviceMethod);
		return counts == null ? 0 : counts[1];
	}

	public synchronized IItemType[] getItemTypes() {
		return itemTypes.toArray(new IItemType[itemTypes.size()]);
	}
}

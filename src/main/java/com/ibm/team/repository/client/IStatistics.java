package com.ibm.team.repository.client;

import java.lang.reflect.Method;
import java.util.Collection;

import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.IItemType;

/**
 * Counts kept by the client while statistics are enabled: a value for each statistic name within a
 * context, the contexts grouped by context type.
 */
public interface IStatistics extends IEventSource {

	public void enable();

	public boolean enabled();

	public ITeamRepository teamRepository();

	/**
	 * Adds the increment to the value of the statistic in the context.
	 */
	public void incStatisticValue(String contextType, Object context, String statisticName, long increment);

	/**
	 * Takes the decrement from the value of the statistic in the context.
	 */
	public void decStatisticValue(String contextType, Object context, String statisticName, long decrement);

	public long getStatisticValue(String contextType, Object context, String statisticName);

	public Collection<String> getContextTypes();

	public Collection<Object> getContexts(String contextType);

	public Collection<String> getStatisticNames(String contextType, Object context);

	/**
	 * The number of calls to the services of the repository made so far.
	 */
	public long getTotalServiceCallCount();

	/**
	 * The service interfaces called so far.
	 */
	public Class[] getServices();

	/**
	 * The service methods called so far.
	 */
	public Method[] getServiceMethods();

	public long getServiceMethodCallCount(Method serviceMethod);

	/**
	 * The time, in milliseconds, spent in the calls to the service method.
	 */
	public long getServiceMethodElapsedTime(Method serviceMethod);

	/**
	 * The types of the items fetched so far.
	 */
	public IItemType[] getItemTypes();
}

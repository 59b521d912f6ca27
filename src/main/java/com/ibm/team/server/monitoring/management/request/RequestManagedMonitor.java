/*
 * Exposes request size statistics as an MBean by forwarding each getter to getRollup(), whose
 * rollup the constructor supplies to the ResourceManagedMonitor base as a new RequestRollup. No
 * values are cached here, so every read reflects the rollup's current figures.
 */
package com.ibm.team.server.monitoring.management.request;

import com.ibm.team.server.monitoring.management.ResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ResourceManagedMonitorConfiguration;
import com.ibm.team.server.monitoring.resources.IActiveRequest;
import com.ibm.team.server.monitoring.rollup.RequestRollup;

/**
 * Implementation of request monitoring MBean.
 * 
 *
 */
public class RequestManagedMonitor extends ResourceManagedMonitor<IActiveRequest, RequestRollup> implements RequestManagedMonitorMBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Sets monitor type
	 * @param type
	 */
	public RequestManagedMonitor(String type){
		// The configuration passes three request-monitor property keys in the order enabled,
		// threshold, rollup enabled, mirroring the cache monitor's layout.
		super(type, new RequestRollup(),
				new ResourceManagedMonitorConfiguration("com.ibm.team.server.monitoring.requestMonitor.enabled",
						"com.ibm.team.server.monitoring.requestMonitor.threshold",
						"com.ibm.team.server.monitoring.requestMonitor.rollup.enabled"));
	}

	/** {@inheritDoc} */
	public long getMinimumRequestSize() {
		return getRollup().getMinimumRequestSize();
	}

	/** {@inheritDoc} */
	public long getMaximumRequestSize() {
		return getRollup().getMaximumRequestSize();
	}

	/** {@inheritDoc} */
	public long getAverageRequestSize() {
		// The average comes back as a long, so it arrives already whole rather than fractional.
		return getRollup().getAverageRequestSize();
	}

}

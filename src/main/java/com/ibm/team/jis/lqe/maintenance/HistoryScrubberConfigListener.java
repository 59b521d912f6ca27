/*
 * Keeps a HistoryScrubber's metrics targets in step with application configuration changes. A
 * change to lqe.metrics.maxAge re-registers the target covering every metrics key, and a change to
 * it or to lqe.metrics.maxQueryMetricCount re-registers the query-metric and SPARQL-query-log
 * targets. Other keys are ignored.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.IConfigPropertyListener;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;

import org.apache.commons.configuration.Configuration;

public class HistoryScrubberConfigListener implements IConfigPropertyListener {

	private final HistoryScrubber _scrubber;
	private final Configuration _appConfig;
	private final ILQEDatabaseConfiguration _metricsConfig;

	public HistoryScrubberConfigListener(HistoryScrubber scrubber, Configuration appConfig, ILQEDatabaseConfiguration metricsConfig) {
		_scrubber = scrubber;
		_appConfig = appConfig;
		_metricsConfig = metricsConfig;
	}
	
	@Override
    public void configPropertyChanged(String key, Object value) {
		
    	// nothing to update without a scrubber and both configs
		if ( _scrubber == null || _appConfig == null || _metricsConfig == null ) {
			return;
		}
		
		
		if ("lqe.metrics.maxAge".equals(key)) {
			// The value argument is not used; the limits are read again from _appConfig, so it
			// must already hold the new value when this listener is called.
			_scrubber.addStore("lqeScrubTargetMetrics", _metricsConfig, "%" , _appConfig.getLong("lqe.metrics.maxAge"), -1);
		}
		

		if ("lqe.metrics.maxAge".equals(key) || "lqe.metrics.maxQueryMetricCount".equals(key) ) {
			_scrubber.addStore("lqeScrubTargetQueryMetrics", _metricsConfig, "metric; type=\"query\"%" , _appConfig.getLong("lqe.metrics.maxAge"), _appConfig.getInt("lqe.metrics.maxQueryMetricCount"));	
			_scrubber.addStore("lqeScrubTargetSparqlQueryLog", _metricsConfig, "metric; type=\"sparqlquery\"%" , _appConfig.getLong("lqe.metrics.maxAge"), _appConfig.getInt("lqe.metrics.maxQueryMetricCount"));			
		}	
	}
	
}

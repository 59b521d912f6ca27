/*
 * Applies live changes to the stored application config to the running components without a
 * restart. Each stored value is parsed into a new config and compared setting by setting with the
 * last applied one. Only settings that are present and different are pushed to the HTTP client
 * factory, the static HTTP client and ACP cache managers, the readers and metrics reporter held in
 * the servlet context, and the optional scrubber, ACL fetcher and load monitor. The new config
 * becomes the baseline only after every step has run.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstorereader.KVStoreBufferedReader;
import com.ibm.team.integration.lqe.lib.kvstoreutils.HistoryScrubber;
import com.ibm.team.jis.lqe.acp.AcpCacheManager;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.http.HttpClientFactory;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.load.LoadMonitor;
import com.ibm.team.jis.lqe.metrics.DatasetAndMemoryMetricsReporter;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextListFetcher;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class AppConfigListener implements IKVStoreChangeListener {

    private static Log logger = LogFactory.getLog(JtsRegistrationServlet.class);

    /**
     * Baseline for change detection. It is replaced only at the end of a successful update, so a
     * value that fails to parse leaves comparisons against the last config that was applied.
     */
    private IAppConfig previousConfig;
    private final HttpClientFactory httpClientFactory;
    private final ServletContext sc;
    private HistoryScrubber historyScrubber;
    private AccessContextListFetcher aclFetcher;

    /**
     * The initial config is the first baseline, so an update that repeats one of its values does
     * not re-apply that value.
     */
    public AppConfigListener(IAppConfig initialConfig,HttpClientFactory httpClientFactory,ServletContext sc){
        previousConfig = initialConfig;
        this.httpClientFactory=httpClientFactory;
        this.sc=sc;
    }

    /**
     * Optional. If it is never set, changes to metrics max age, scrub period and query metric
     * count are ignored.
     */
    public void setHistoryScrubber(HistoryScrubber historyScrubber){
        this.historyScrubber = historyScrubber;
    }

    /**
     * Optional. If it is never set, changes to the ACL refresh rate are ignored.
     */
    public void setAclFetcher(AccessContextListFetcher aclFetcher){
        this.aclFetcher = aclFetcher;
    }

    /**
     * A newly added config key is handled exactly like a changed one, diffed against the current
     * baseline.
     */
    @Override
    public void added(KeyValuePair added) {
        updated(added);
    }

    @Override
    public void updated(KeyValuePair updated) {
        try {
            // Parsing happens before any setting is applied. A JSONException here skips every step
            // below and leaves previousConfig unchanged.
            AppConfig updatedConfig=new AppConfig(updated.value);

            Integer pConnTimeout = previousConfig.getConnectionTimeout();
            Integer uConnTimeout = updatedConfig.getConnectionTimeout();

            Integer pSocketTimeout = previousConfig.getSocketTimeout();
            Integer uSocketTimeout = updatedConfig.getSocketTimeout();

            Integer pMaxTotal = previousConfig.getMaxTotalConnections();
            Integer uMaxTotal = updatedConfig.getMaxTotalConnections();

            Integer pMaxPerRoute = previousConfig.getMaxConnectionsPerRoute();
            Integer uMaxPerRoute = updatedConfig.getMaxConnectionsPerRoute();

            Integer pMaxUserCacheSize = previousConfig.getMaxUserCacheSize();
            Integer uMaxUserCacheSize = updatedConfig.getMaxUserCacheSize();

            Integer pKVReaderRefreshRate = previousConfig.getKVReaderRefreshRate();
            Integer uKVReaderRefreshRate = updatedConfig.getKVReaderRefreshRate();

            Integer pMemoryDatasetMetricsPushRate = previousConfig.getMemoryAndDatasetMetricsPushRate();
            Integer uMemoryDatasetMetricsPushRate = updatedConfig.getMemoryAndDatasetMetricsPushRate();

            //Don't do anything if the values aren't set (similar to AppConfigServlet, don't support
            //deleting an AppConfig)
            if(uConnTimeout!=null) {
                // equals on the new value tolerates a null previous value. For example, previous
                // null and new 30000 are unequal, so 30000 is applied.
                if(!uConnTimeout.equals(pConnTimeout)){
                    httpClientFactory.setConnectionTimeout(uConnTimeout);
                }
            }

            if(uSocketTimeout!=null) {
                if(!uSocketTimeout.equals(pSocketTimeout)){
                    httpClientFactory.setSocketTimeout(uSocketTimeout);
                }
            }

            if(uMaxTotal!=null) {
                if(!uMaxTotal.equals(pMaxTotal)){
                    httpClientFactory.setMaxTotalConnections(uMaxTotal);
                }
            }

            if(uMaxPerRoute!=null) {
                if(!uMaxPerRoute.equals(pMaxPerRoute)) {
                    httpClientFactory.setMaxConnectionsPerRoute(uMaxPerRoute);
                }
            }

            if(uMaxUserCacheSize!=null){
                if(!uMaxUserCacheSize.equals(pMaxUserCacheSize)){
                    // The user cache size goes to the static HTTP client manager here and to the
                    // ACP cache manager below. Both use the same present-and-changed test.
                    HttpClientManager.setMaxUserCache(uMaxUserCacheSize);
                }
            }

            // The four connection settings are applied a second time to the static
            // HttpClientManager. Each change therefore reaches both the factory instance and the
            // manager.
            if(uConnTimeout!=null && !uConnTimeout.equals(pConnTimeout)) {
                HttpClientManager.setConnectionTimeout(uConnTimeout);
            }
            if(uSocketTimeout!=null && !uSocketTimeout.equals(pSocketTimeout)) {
                HttpClientManager.setSocketTimeout(uSocketTimeout);
            }
            if(uMaxTotal!=null && !uMaxTotal.equals(pMaxTotal)) {
                HttpClientManager.setMaxTotalConnections(uMaxTotal);
            }
            if(uMaxPerRoute !=null && !uMaxPerRoute.equals(pMaxPerRoute)) {
                HttpClientManager.setMaxConnectionsPerRoute(uMaxPerRoute);
            }
            if(uMaxUserCacheSize!=null && !uMaxUserCacheSize.equals(pMaxUserCacheSize)) {
                //target the ACP Cache
                AcpCacheManager.setMaxUserCacheSize(uMaxUserCacheSize);
            }

            if(uKVReaderRefreshRate!=null && !uKVReaderRefreshRate.equals(pKVReaderRefreshRate)){
                // Reads the reader map from the servlet context. Only buffered readers have a
                // refresh interval, so any other reader type is left unchanged. The value is taken
                // as milliseconds.
                Map<String,IKVStoreReader<?>> readers = (Map<String,IKVStoreReader<?>>)sc.getAttribute("lqe.kv.readers");
                for (IKVStoreReader<?> reader : readers.values()){
                    if(reader instanceof KVStoreBufferedReader){
                        ((KVStoreBufferedReader)reader).setInterval(uKVReaderRefreshRate,TimeUnit.MILLISECONDS);
                    }
                }
            }

            if(uMemoryDatasetMetricsPushRate!=null && !uMemoryDatasetMetricsPushRate.equals(pMemoryDatasetMetricsPushRate)){
                // The metrics push rate is taken as seconds, unlike the millisecond reader and
                // monitor intervals.
                DatasetAndMemoryMetricsReporter dsmMetricsReporter=(DatasetAndMemoryMetricsReporter)sc.getAttribute("lqe.datasetAndMemoryMetricsReporter");
                dsmMetricsReporter.setInterval(uMemoryDatasetMetricsPushRate, TimeUnit.SECONDS);
            }

            if(historyScrubber!=null){
                Long pMaxAge = previousConfig.getMetricsMaxAge();
                Long uMaxAge = updatedConfig.getMetricsMaxAge();

                Long pScrubberPeriod = previousConfig.getMetricsScrubberPeriod();
                Long uScrubberPeriod = updatedConfig.getMetricsScrubberPeriod();

                Integer pMaxQueryMetricCount = previousConfig.getMaxQueryMetricCount();
                Integer uMaxQueryMetricCount = updatedConfig.getMaxQueryMetricCount();

                if(uMaxAge!=null && !uMaxAge.equals(pMaxAge)){
                    historyScrubber.setOlderThan("lqeScrubTargetMetrics", uMaxAge);
                }
                if(uScrubberPeriod!=null && !uScrubberPeriod.equals(pScrubberPeriod)){
                    historyScrubber.changeScrubFrequency(uScrubberPeriod);
                }
                if(uMaxQueryMetricCount!=null && !uMaxQueryMetricCount.equals(pMaxQueryMetricCount)) {
                    // One count caps two scrub targets, the query metrics and the SPARQL query
                    // log.
                    historyScrubber.setMaxItems("lqeScrubTargetQueryMetrics", uMaxQueryMetricCount);
                    historyScrubber.setMaxItems("lqeScrubTargetSparqlQueryLog", uMaxQueryMetricCount);

                }
            }

            if(aclFetcher!=null) {
                Integer pAclRefreshRateMinutes = previousConfig.getAclRefreshRateMinutes();
                Integer uAclRefreshRateMinutes = updatedConfig.getAclRefreshRateMinutes();
                if (uAclRefreshRateMinutes != null && !uAclRefreshRateMinutes.equals(pAclRefreshRateMinutes)) {
                    aclFetcher.setRefreshRate(uAclRefreshRateMinutes, TimeUnit.MINUTES);
                }
            }

            // The load monitor is looked up on every update and may be absent. In that case the
            // monitor refresh rate and health-center port are not applied.
            LoadMonitor loadMonitor=(LoadMonitor)sc.getAttribute("lqe.loadMonitor");
            if(loadMonitor!=null) {
                Integer pRefresh =previousConfig.getMonitorRefreshRate();
                Integer uRefresh = updatedConfig.getMonitorRefreshRate();

                if (uRefresh != null && !uRefresh.equals(pRefresh)){
                    loadMonitor.setInterval(uRefresh, TimeUnit.MILLISECONDS);
                }

                Integer pPort = previousConfig.getHealthCenterPort();
                Integer uPort = updatedConfig.getHealthCenterPort();

                if (uPort != null && !uPort.equals(pPort)){
                     // A port change hands the whole new config to the monitor, not just the port.
                     loadMonitor.updateAppConfig(updatedConfig);
                }
            }

            // Committed last, so the next update is diffed against everything applied here.
            previousConfig=updatedConfig;
        } catch (JSONException e) {
            // The error log holds only a localized message. The stack trace goes to debug level.
            logger.error(MessageFormat.format(Messages.getServerString("AppConfigListener.json"),AppConfigListener.class.getName()));
            logger.debug("An error occurred attempting to parse JSON into an AppConfig instance",e);
        }


    }

    /**
     * Removing the config key leaves every running setting as it is.
     */
    @Override
    public void removed(String keyRemoved) {
        //no-op - we don't really support removing an AppConfig
    }
}

/*
 * Builds the default set of history metric configurations, pairing each metric ID and localized
 * label with the text of two resources named after that ID. getDefaultMetricConfigs calls
 * newMetricConfig once per metric in a fixed order, and newMetricConfig reads "<ID>.sparql" and
 * "<ID>.ttl" from this class's package on the classpath.
 */
package com.ibm.team.jis.lqe.history.jobs;

import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class MetricConfigFactory {

  public static List<HistoryMetricConfig> getDefaultMetricConfigs() throws IOException {
    // The returned list keeps the order of the adds below, starting with HistoryStats and Date.
    // Fifteen entries are added, so the list grows past its initial capacity of 13.
    List<HistoryMetricConfig> results = new ArrayList<>(13);

    results.add(newMetricConfig("HistoryStats", Messages.getServerString("JobConfigFactory.historystats")));
    results
        .add(newMetricConfig("Date", Messages.getServerString("JobConfigFactory.date")));
    results.add(
        newMetricConfig("CrOpenCount", Messages.getServerString("JobConfigFactory.cropen")));
    results.add(
        newMetricConfig("CrCreatedCount", Messages.getServerString("JobConfigFactory.crcreated")));
    results.add(
        newMetricConfig("CrClosedCount", Messages.getServerString("JobConfigFactory.crclosed")));
    results.add(
        newMetricConfig("CrBlocksCount", Messages.getServerString("JobConfigFactory.crblocking")));
    results.add(
        newMetricConfig("ReqNoTcCount", Messages.getServerString("JobConfigFactory.reqnotc")));
    results.add(
        newMetricConfig("ReqNoTerCount", Messages.getServerString("JobConfigFactory.reqnoter")));
    results.add(
        newMetricConfig("ReqOpenCrCount", Messages.getServerString("JobConfigFactory.reqopencr")));
    results.add(
        newMetricConfig("ReqValTcCount", Messages.getServerString("JobConfigFactory.reqvaltc")));
    results.add(
        newMetricConfig("TcInTpCount", Messages.getServerString("JobConfigFactory.tcintp")));
    results.add(
        newMetricConfig("TcInTpStateCount",
            Messages.getServerString("JobConfigFactory.tcintpstate")));
    results
        .add(newMetricConfig("TcNoTpCount", Messages.getServerString("JobConfigFactory.tcnotp")));
    results
        .add(newMetricConfig("TcStateCount", Messages.getServerString("JobConfigFactory.tcstate")));
    results.add(
        newMetricConfig("TrCreatedCount", Messages.getServerString("JobConfigFactory.trcreated")));

    return results;
  }

  /**
   * Any IOException from reading either resource propagates unchanged, so one unreadable resource
   * makes getDefaultMetricConfigs fail as a whole rather than skip that metric.
   */
  public static HistoryMetricConfig newMetricConfig(String metricID, String label)
      throws IOException {
    // Resource names without a leading slash resolve relative to this class's package, so metricID
    // "Date" reads Date.sparql and then Date.ttl from the same directory.
    return new HistoryMetricConfig(metricID, label,
        IOUtils.toString(MetricConfigFactory.class.getResourceAsStream(metricID + ".sparql")),
        IOUtils.toString(MetricConfigFactory.class.getResourceAsStream(metricID + ".ttl")));
  }

}

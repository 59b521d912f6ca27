/*
 * Records which database configurations a backup should include, each with its list of key prefix
 * patterns, plus an optional metrics configuration; both are filled in through package-level
 * setters used by test setup.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicConfigBackupRestoreAdvisor implements IConfigBackupRestoreAdvisor {

  private final Map<ILQEDatabaseConfiguration, List<String>> configs = new HashMap<ILQEDatabaseConfiguration, List<String>>();
  private ILQEDatabaseConfiguration metrics;

  @Override
  public Map<ILQEDatabaseConfiguration, List<String>> getConfigsToBackup() {
    return configs;
  }

  @Override
  public ILQEDatabaseConfiguration findConfig(String name) {

    // A linear scan by name returns the first match, or null if there is none; if two configs
    // share a name, the one returned depends on HashMap iteration order.
    for (ILQEDatabaseConfiguration config : configs.keySet()) {
      if (config.getName().equals(name)) {
        return config;
      }
    }
    return null;
  }

  /**
   * Appends % to each key, so keys "a" and "b" are stored as ["a%", "b%"], and no keys give an
   * empty list; adding the same config again replaces its earlier list.
   */
  void add(ILQEDatabaseConfiguration config, String... keys) {
    List<String> lcprefixes = new ArrayList<String>();
    for (String key : keys) {
      lcprefixes.add(key + "%");
    }
    configs.put(config, lcprefixes);
  }

  @Override
  public ILQEDatabaseConfiguration getMetricConfig() {
    return metrics;
  }

  void setMetrics(ILQEDatabaseConfiguration metrics) {
    this.metrics = metrics;
  }

}

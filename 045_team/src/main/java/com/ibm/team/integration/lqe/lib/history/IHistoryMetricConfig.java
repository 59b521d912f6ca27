package com.ibm.team.integration.lqe.lib.history;

public interface IHistoryMetricConfig {
  /**
   * Execution configs whose global configuration equals this value run without a global
   * configuration scope, the same as null.
   */
  static final String GC_NONE = "http://galbenia.net/ns/lqe/metrics/gensym/no-configuration";

  /**
   * the ID of the history job
   * 
   * @return {@link String} that represents the ID of the history job
   */
  String getId();

  /**
   * a friendly name for the history job
   * 
   * @return {@link String} that represents the name of the history job
   */
  String getName();

  /**
   * the SPARQL CONSTRUCT query that will be executed.
   * 
   * @return {@link String} that represents a valid SPARQL CONSTRUCT query
   */
  String getSparql();

  /**
   * the data shape that this job represents
   * 
   * @return {@link String} that represents the data shape for history collection.
   * 
   */
  String getResourceShape();

}

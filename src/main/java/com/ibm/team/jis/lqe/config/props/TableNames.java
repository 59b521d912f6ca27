/*
 * Derives six database table names for one application from its context path. Each name is a
 * format pattern with the cleaned context inserted, and all of them are computed once in the
 * constructor, so the getters only return fixed strings.
 */
package com.ibm.team.jis.lqe.config.props;

public class TableNames {

	private static final String KV_TABLE_NAME_LQE = "kv_table_%s";
	private static final String KV_TABLE_NAME_LQE_METRICS = "kv_table_%s_metrics";
	private static final String KV_TABLE_NAME_LQE_VOCAB = "kv_table_%s_vocab";
	private static final String KV_TABLE_NAME_LQE_ERRORS = "kv_table_%s_errors";
	private static final String TABLE_NAME_CONFIG_SELECTIONS = "%s_config_selections";
	private static final String TABLE_NAME_CONFIG_SELECTS = "%s_config_selects";
	
	private final String kvConfigTable; 
	private final String kvMetricTable; 
	private final String kvVocabTable; 
	private final String kvErrorsTable; 
	private final String configSelectionsTable; 
	private final String configSelectsTable; 
	
	public TableNames(String contextPath) {
		// A null or empty path is rejected, but a path of just "/" passes, leaves an empty context
		// and gives names such as kv_table_.
		if (contextPath == null || contextPath.isEmpty())
			throw new IllegalArgumentException("context path can not be null or empty");
		// One leading slash is dropped and every hyphen becomes an underscore. For example,
		// "/lqe-rs" yields lqe_rs and the tables kv_table_lqe_rs, kv_table_lqe_rs_metrics and
		// lqe_rs_config_selections.
		String context = contextPath.startsWith("/") 
				? contextPath.substring(1)
				: contextPath;
		context = context.replaceAll("-", "_");
		
		kvConfigTable = String.format(KV_TABLE_NAME_LQE, context); 
		kvMetricTable =  String.format(KV_TABLE_NAME_LQE_METRICS, context); 
		kvVocabTable =  String.format(KV_TABLE_NAME_LQE_VOCAB, context); 
		kvErrorsTable =  String.format(KV_TABLE_NAME_LQE_ERRORS, context); 
		configSelectionsTable =  String.format(TABLE_NAME_CONFIG_SELECTIONS, context); 
		configSelectsTable =  String.format(TABLE_NAME_CONFIG_SELECTS, context); 
		
	}
	
	public String getConfigTable() {
		return kvConfigTable;
	}

	public String getMetricsTable() {
		return kvMetricTable;
	}

	public String getVocabTable() {
		return kvVocabTable;
	}
		
	public String getConfigSelectionsTable() {
		return configSelectionsTable;
	}
	
	public String getConfigSelectsTable() {
		return configSelectsTable;
	}

	public String getErrorsTable() {
		return kvErrorsTable;
	}

	
}

package com.ibm.team.jis.lqe.config.props;

/**
 * Defines the naming convention for all tables and collection based on applications context path.
 *
 */
public class TableNames {

    /**
     * For context "/my-app" the tables are "kv_table_my_app", "kv_table_my_app_metrics",
     * "kv_table_my_app_vocab" and "kv_table_my_app_selections".
     */
    private static final String TABLE_NAME_LQE = "kv_table_%s"; //$NON-NLS-1$
    private static final String TABLE_NAME_LQE_METRICS = "kv_table_%s_metrics"; //$NON-NLS-1$
    private static final String TABLE_NAME_LQE_VOCAB = "kv_table_%s_vocab"; //$NON-NLS-1$
    private static final String TABLE_NAME_LQE_SELECTIONS = "kv_table_%s_selections"; //$NON-NLS-1$

    private final String configTable;
    private final String metricTable;
    private final String vocabTable;
    private final String selectionsTable;

    /**
     * @param contextPath
     *            The application context path, this must not be null or empty.
     */
    public TableNames(String contextPath) {
        if (contextPath == null || contextPath.isEmpty()) {
            throw new IllegalArgumentException("context path can not be null or empty");
        }

        // Only one leading slash is removed. replaceAll takes a regular expression, but "-"
        // matches only a literal dash.
        String context = contextPath.startsWith("/") ? contextPath.substring(1) : contextPath;
        // make sure if the context path has dashes then they are replace with underscores
        context = context.replaceAll("-", "_");
        configTable = String.format(TABLE_NAME_LQE, context);
        metricTable = String.format(TABLE_NAME_LQE_METRICS, context);
        vocabTable = String.format(TABLE_NAME_LQE_VOCAB, context);
        selectionsTable = String.format(TABLE_NAME_LQE_SELECTIONS, context);
    }

    /**
     * @return The name of the configuration table.
     */
    public String getConfigTable() {
        return configTable;
    }

    /**
     * @return The name of the metrics table.
     */
    public String getMetricsTable() {
        return metricTable;
    }

    /**
     * @return The name of the vocabulary table.
     */
    public String getVocabTable() {
        return vocabTable;
    }

    /**
     * @return The name of the selections table.
     */
    public String getSelectionsTable() {
        return selectionsTable;
    }

}

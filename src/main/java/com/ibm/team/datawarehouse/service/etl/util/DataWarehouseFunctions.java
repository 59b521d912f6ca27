package com.ibm.team.datawarehouse.service.etl.util;

/**
 * Functions shared by the data warehouse's jobs and database providers: the names of the
 * warehouse's schemas. Without a schema prefix the schemas keep their own names (CONFIG, RIODS,
 * RIDW, RICALM, RIBA, RISCHK, RIASSET); with a prefix each name is the prefix followed by a short
 * suffix, e.g. with "P1_" the ODS schema is "P1_ODS". The reporting model maps the schemas of its
 * queries the same way (DbUtils.getSchemaMappingTable).
 */
public final class DataWarehouseFunctions {

	private DataWarehouseFunctions() {
		// static methods only
	}

	/**
	 * The schema that holds the warehouse's configuration and ETL bookkeeping.
	 */
	public static String getConfigSchema(String prefix) {
		return schema(prefix, "CONFIG", "CFG"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The operational data store: the normalized tables the ETL jobs fill first.
	 */
	public static String getOdsSchema(String prefix) {
		return schema(prefix, "RIODS", "ODS"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The star schema of dimensions and facts (D_DATE and the other D_ and F_ tables).
	 */
	public static String getDwSchema(String prefix) {
		return schema(prefix, "RIDW", "DW"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getCalmSchema(String prefix) {
		return schema(prefix, "RICALM", "CALM"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getBaSchema(String prefix) {
		return schema(prefix, "RIBA", "BA"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getSchkSchema(String prefix) {
		return schema(prefix, "RISCHK", "SCHK"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getAssetSchema(String prefix) {
		return schema(prefix, "RIASSET", "ASSET"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A null or empty prefix gives the schema's own name.
	 */
	private static String schema(String prefix, String name, String suffix) {
		if (prefix == null || prefix.length() == 0) {
			return name;
		}
		return prefix + suffix;
	}
}

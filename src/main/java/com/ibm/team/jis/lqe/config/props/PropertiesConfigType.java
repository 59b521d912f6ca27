/*
 * Lists six property configuration kinds: APP, QUERY, INDEXER, DATASET, AUTH, JDBC.
 */
package com.ibm.team.jis.lqe.config.props;

public enum PropertiesConfigType {

	APP, QUERY, INDEXER, DATASET, AUTH, JDBC
	
}

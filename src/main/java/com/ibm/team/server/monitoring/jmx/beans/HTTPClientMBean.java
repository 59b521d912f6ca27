/*
 * Management bean for an HTTP client, offering only the inherited rollup attributes.
 */
package com.ibm.team.server.monitoring.jmx.beans;

public interface HTTPClientMBean extends RollupMBean {

}

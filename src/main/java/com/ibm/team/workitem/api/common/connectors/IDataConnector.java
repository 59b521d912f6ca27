/*
 * Empty marker type shared by data connectors, including the HTTP connector.
 */
package com.ibm.team.workitem.api.common.connectors;

public interface IDataConnector {

}

/*
 * Tells ODA clients that a generic data set takes input parameters and can bind them by name;
 * every other metadata answer is inherited from ReportDataSetMetaData.
 */
package com.ibm.team.reports.common.oda.generic;

import com.ibm.team.reports.common.oda.ReportDataSetMetaData;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class GenericDataSetMetaData extends ReportDataSetMetaData {

	public GenericDataSetMetaData(IConnection connection) {
		super(connection);
	}

	@Override
	public boolean supportsInParameters() throws OdaException {
		return true;
	}

	@Override
	public boolean supportsNamedParameters() throws OdaException {
		return true;
	}

}

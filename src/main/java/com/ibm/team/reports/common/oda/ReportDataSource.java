package com.ibm.team.reports.common.oda;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.LogConfiguration;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Driver entry point. Every call returns a fresh, unopened ReportConnection, whatever data set
 * type is asked for.
 */
public class ReportDataSource implements IDriver
{
    public IConnection getConnection(String dataSetType) throws OdaException
    {
        return new ReportConnection();
    }

    public int getMaxConnections() throws OdaException
    {
        // Zero reports that there is no limit on connections.
        return 0;
    }

    public void setAppContext(Object context) throws OdaException
    {
        // This driver does not depend on the context set.
    }

    public void setLogConfiguration(LogConfiguration logConfig) throws OdaException
    {
        // This driver does not use any logging service.
    }
}

package com.ibm.team.reports.common.oda.generic;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.reports.common.oda.ReportConnection;
import com.ibm.team.reports.common.oda.ReportDataSetMetaData;
import com.ibm.team.reports.common.oda.ReportQuery;
import com.ibm.team.reports.common.oda.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * This connection depends on a snapshot to get the data set definitions and the
 * data from. The snapshot is taken from the ODA connection properties.
 */
public abstract class GenericConnection extends ReportConnection
{
    /**
     * Data set type ids accepted by newQuery(). getDataSetType() maps them to DataSetType values.
     */
    public static final String DATA_SET = "com.ibm.team.reports.generic.dataSet"; //$NON-NLS-1$
    public static final String PARAMETER_DATA_SET = "com.ibm.team.reports.generic.parameterDataSet"; //$NON-NLS-1$
    public static final String ADVANCED_DATA_SET = "com.ibm.team.reports.generic.advancedDataSet"; //$NON-NLS-1$
    public static final String SNAPSHOT_PROPERTY = "snapshot";//$NON-NLS-1$

    private String snapshot = null;
    private ISnapshotDescriptor snapshotDescriptor = null;

    @Override
    public void open(Properties connProperties) throws OdaException
    {
        super.open(connProperties);

        snapshot = connProperties.getProperty(SNAPSHOT_PROPERTY);
        // The snapshot id is required; a missing or empty value throws OdaException.
        if (snapshot == null || snapshot.length() == 0)
            throw new OdaException(Messages.getString("GenericConnection.3")); //$NON-NLS-1$
    }

    @Override
    public IQuery newQuery(String dataSetType) throws OdaException
    {
        // An empty type falls back to the base query, which has no parameters and returns no rows.
        if (dataSetType == null || dataSetType.length() == 0)
            return new ReportQuery();

        // A non-empty type must be one of the three ids. Otherwise an unchecked
        // IllegalArgumentException escapes instead of an OdaException.
        DataSetType type = getDataSetType(dataSetType);
        return createQuery(type);
    }

    @Override
    public IDataSetMetaData getMetaData(String dataSetType) throws OdaException
    {
        if (dataSetType == null || dataSetType.length() == 0)
            return new ReportDataSetMetaData(this);

        // Any non-empty type gets generic metadata, and the id itself is not checked here.
        return new GenericDataSetMetaData(this);
    }

    /**
     * Gets the snapshot descriptor for the snapshot given when the connection
     * was opened.
     * 
     * @return the snapshot descriptor, or <code>null</code> if it could not be
     *         fetched.
     */
    protected ISnapshotDescriptor getSnapshotDescriptor()
    {
        // The descriptor is cached once it is fetched. A null result or a failed fetch leaves it
        // unset, so the next call fetches again.
        if (snapshotDescriptor == null)
        {
            try
            {
                snapshotDescriptor = fetchSnapshotDescriptor(snapshot);
            }
            catch (TeamRepositoryException e)
            {
                // Leave the descriptor unset; null is returned.
            }
        }

        return snapshotDescriptor;
    }

    /**
     * Gets the snapshot descriptor for the specified unique identifier.
     * 
     * @param snapshot
     *            the snapshot identifier.
     * 
     * @return the snapshot descriptor or <code>null</code> if an invalid
     *         snapshot is specified.
     * @throws TeamRepositoryException
     */
    protected abstract ISnapshotDescriptor fetchSnapshotDescriptor(String snapshot) throws TeamRepositoryException;

    /**
     * Creates a query of the specified type.
     * 
     * @param type
     *            the query type.
     * @return the new query.
     * @throws OdaException
     */
    public abstract IQuery createQuery(DataSetType type) throws OdaException;

    /**
     * Ids are compared exactly, including case.
     */
    private DataSetType getDataSetType(String dataSetType)
    {
        if (dataSetType != null)
        {
            if (dataSetType.equals(DATA_SET))
                return DataSetType.NORMAL;

            if (dataSetType.equals(PARAMETER_DATA_SET))
                return DataSetType.PARAMETER;

            if (dataSetType.equals(ADVANCED_DATA_SET))
                return DataSetType.ADVANCED;
        }

        throw new IllegalArgumentException();
    }
}

/*
 * Reads stored item states from result rows walked by FetchRows, which this class extends.
 * Subclasses read an encoding number and a binary column, unzip that column as GZIP, then
 * demarshal it into an object. Each step turns low-level SQL, IO or marshalling errors into
 * InternalRepositoryException with a localized message. A null column flows through as a null
 * result instead of an error.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;

public abstract class AbstractObjectFetcher extends FetchRows
{
    static final String VAL_ENCODING_MSG = Messages.getServerString("AbstractObjectFetcher.unableToReadValueEncoding");

    static final String UNABLE_TO_READ_COLUMN_MSG = Messages.getServerString("AbstractObjectFetcher.unableToReadItemValueColumn"); //$NON-NLS-1$

    static final String UNABLE_TO_EXTRACT_MSG = Messages.getServerString("AbstractObjectFetcher.unableToExtractBinaryStream");

    static final String FAILED_TO_UNZIP_MSG = Messages.getServerString("AbstractObjectFetcher.failedToUnzipBlobStream");

    static final String UNABLE_TO_DEMARSHALL_MSG = Messages.getServerString("AbstractObjectFetcher.unableToDemarshallItemState");

    
    public AbstractObjectFetcher(Connection conn, String query, Object[] parameters) throws SQLException
    {
        super(conn, query, parameters);
    }

    public AbstractObjectFetcher(Connection conn, String query, int[] parmTypes, Object[] parameters) throws SQLException
    {
        super(conn, query, parmTypes, parameters);
    }

    public AbstractObjectFetcher(ResultSet rs)
    {
        super(rs);
    }

    /**
     * Reads the column as an int through FetchRows.getInt. A SQLException becomes an
     * InternalRepositoryException carrying VAL_ENCODING_MSG.
     */
    protected int getEncoding(int columnIndex) throws InternalRepositoryException
    {
        try
        {
            return getInt(columnIndex);
        }
        catch (SQLException e)
        {
            throw TeamRepositoryExceptionHelper.wrapInternalException(VAL_ENCODING_MSG, e);
        }
    }
    
    /**
     * May return null when the column is SQL NULL. Callers below rely on that to skip unzipping.
     */
    protected InputStream getRawBinaryStream(int columnIndex) throws InternalRepositoryException
    {
        InputStream s = null;
        try
        {
            s = getBinaryStream(columnIndex);
        }
        catch (SQLException e)
        {
            throw TeamRepositoryExceptionHelper.wrapInternalException(UNABLE_TO_READ_COLUMN_MSG, e);
        }
        return s;
    }
    
    protected InputStream getUnGzippedBinaryStream(int columnIndex)
    throws InternalRepositoryException
    {
        try
        {
            final InputStream fromDb = getRawBinaryStream(columnIndex);
            if(fromDb == null)
                return null;
            // GZIPInputStream reads the GZIP header in its constructor, so data that is not GZIP
            // fails here with an IOException, reported as FAILED_TO_UNZIP_MSG. An 8192-byte buffer
            // is used for inflation.
            InputStream fromDbGzipped = new GZIPInputStream(fromDb, 8192 );
            return fromDbGzipped;
        }
        catch (IOException e)
        {
            throw new InternalRepositoryException(
                    FAILED_TO_UNZIP_MSG, e);
        }
    }
    
    /**
     * A null stream, as from a NULL column, yields null without calling the marshaller. The
     * encoding is used only in the error message, not to pick a decoding.
     */
    protected Object deserializeObject(EObjectMarshaller marshaller, final InputStream inputStream, final int encoding)
    throws InternalRepositoryException
    {
        if (inputStream == null)
        {
        	return null;
        }
        Object object = null;
        try
        {
            object = marshaller.demarshalInputStreamToObject(inputStream);
        }
        catch (MarshallingException e)
        {
            String message = NLS.bind( UNABLE_TO_DEMARSHALL_MSG, encoding );
            throw new InternalRepositoryException(message, e);
        }
    
        return object;
    }
}

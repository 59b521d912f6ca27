package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.FetchRows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;

/**
 * Reads a document stored on the blackboard: each row holds the value encoding (1 plain, 2 GZIP)
 * followed by the marshalled value. The object of the first row is kept.
 */
public class BlackboardItemFetcher extends FetchRows
{
    private static final Charset UTF8 = Charset.forName("UTF-8"); //$NON-NLS-1$

    private final Marshaller marshaller;
    private Object encodedObject;

    public BlackboardItemFetcher(Marshaller marshaller, ResultSet resultSet)
    {
        super(resultSet);
        this.marshaller = marshaller;
    }

    /**
     * @return the object read, or <code>null</code> if there was no row
     */
    public Object getEncodedObject()
    {
        return encodedObject;
    }

    protected void setEncodedObject(Object encodedObject)
    {
        this.encodedObject = encodedObject;
    }

    @Override
    protected void processRow() throws InternalRepositoryException, SQLException
    {
        if (encodedObject != null)
            return;
        encodedObject = readObject(1, 2);
    }

    /**
     * Demarshals the value in column valueColumn, as the encoding in column encodingColumn says.
     * A null value gives <code>null</code>.
     */
    protected Object readObject(int encodingColumn, int valueColumn) throws InternalRepositoryException, SQLException
    {
        int encoding = getInt(encodingColumn);
        InputStream rawStream = getBinaryStream(valueColumn);
        if (rawStream == null)
            return null;
        InputStream inputStream;
        if (encoding == 1)
        {
            inputStream = rawStream;
        }
        else if (encoding == 2)
        {
            try
            {
                inputStream = new GZIPInputStream(rawStream, 8192);
            }
            catch (IOException e)
            {
                throw new InternalRepositoryException("Unable to create the decompressor stream", e); //$NON-NLS-1$
            }
        }
        else
        {
            throw new InternalRepositoryException(NLS.bind("Unknown value encoding: {0}", Integer.valueOf(encoding))); //$NON-NLS-1$
        }
        try
        {
            return marshaller.demarshalInputStreamToObject(inputStream, UTF8);
        }
        catch (MarshallingException e)
        {
            throw new InternalRepositoryException(NLS.bind("Unable to demarshal the value stored with encoding {0}", Integer.valueOf(encoding)), e); //$NON-NLS-1$
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                // the value has been read or its error is being reported
            }
        }
    }
}

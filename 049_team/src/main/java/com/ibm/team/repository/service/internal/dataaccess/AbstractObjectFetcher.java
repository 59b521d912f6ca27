/*
 * Base for row readers that turn stored columns back into objects. getEncoding reads an int
 * column, getRawBinaryStream a binary column, getUnGzippedBinaryStream wraps that column in gzip
 * decompression, and deserializeObject demarshals a stream into an object. Each helper turns the
 * SQLException or IOException it meets into an InternalRepositoryException with a localized
 * message. A null column stream is passed through as null instead of failing.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;

public abstract class AbstractObjectFetcher extends FetchRows {
	
   static final String VAL_ENCODING_MSG = Messages.getServerString("AbstractObjectFetcher.unableToReadValueEncoding"); //$NON-NLS-1$
   static final String UNABLE_TO_READ_COLUMN_MSG = Messages.getServerString("AbstractObjectFetcher.unableToReadItemValueColumn"); //$NON-NLS-1$
   static final String UNABLE_TO_EXTRACT_MSG = Messages.getServerString("AbstractObjectFetcher.unableToExtractBinaryStream"); //$NON-NLS-1$
   static final String FAILED_TO_UNZIP_MSG = Messages.getServerString("AbstractObjectFetcher.failedToUnzipBlobStream"); //$NON-NLS-1$
   static final String UNABLE_TO_DEMARSHALL_MSG = Messages.getServerString("AbstractObjectFetcher.unableToDemarshallItemState"); //$NON-NLS-1$
	
	public AbstractObjectFetcher(Connection connection, String query, Object[] parameterValues)
			throws SQLException {
		super(connection, query, parameterValues);
	}

	public AbstractObjectFetcher(Connection connection, String query, int[] parameterTypes,
			Object[] parameterValues) throws SQLException {
		super(connection, query, parameterTypes, parameterValues);
	}

	public AbstractObjectFetcher(ResultSet rs) {
		super(rs);
	}
	
	/**
	 * Any failure to read the column is reported as a value-encoding error, with the SQL cause
	 * attached.
	 */
	protected int getEncoding(int columnIndex) throws InternalRepositoryException {
		try {
			return getInt(columnIndex);
		} catch (SQLException e) {
			throw new InternalRepositoryException(VAL_ENCODING_MSG, e);
		}
	}

	/**
	 * A null result is returned as is; getUnGzippedBinaryStream and deserializeObject both check
	 * for it.
	 */
	protected InputStream getRawBinaryStream(int columnIndex) throws InternalRepositoryException {
		InputStream s = null;
		try {
		  s = getBinaryStream(columnIndex);
		  return s;
		} catch (SQLException e) {
		  throw new InternalRepositoryException(UNABLE_TO_READ_COLUMN_MSG, e);
		}
	}
	
	/** 
	 * Obtain the gzip decompressed binary stream.  This method wraps the raw
	 * binary stream with another input stream that decompresses it.
	 */ 
	protected InputStream getUnGzippedBinaryStream(int columnIndex) throws InternalRepositoryException {
	    try {
	        InputStream rawBinaryStream = getRawBinaryStream(columnIndex);
	
	        if (rawBinaryStream == null) {
	            return null;
	        }
	        // The GZIPInputStream constructor reads the gzip header at once, so a column that does
	        // not hold gzip data fails here with an IOException and is reported as an unzip
	        // failure. 8192 is the decompression buffer size in bytes.
	        return new GZIPInputStream(rawBinaryStream, 8192);
	    } catch (IOException e) {
	        throw new InternalRepositoryException(FAILED_TO_UNZIP_MSG, e);
	    }
	}

	protected Object deserializeObject(EObjectMarshaller marshaller, InputStream inputStream, int encoding) throws InternalRepositoryException {
        if (inputStream == null) {
            return null;
        }
	    Object object = null;
	    try {
	        // The stream is read but not closed here, and the encoding argument plays no part in
	        // how it is decoded.
	        object = marshaller.demarshalInputStreamToObject(inputStream);
	        return object;
	    } catch (MarshallingException e) {
	        // The encoding only appears in the message, so a failure shows which encoding the
	        // caller assumed.
	        String message = NLS.bind(UNABLE_TO_DEMARSHALL_MSG, new Object[] { encoding });
	        throw new InternalRepositoryException(message, e);
	    }
	}
}

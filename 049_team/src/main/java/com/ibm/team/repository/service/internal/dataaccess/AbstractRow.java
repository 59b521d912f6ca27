/*
 * Base for rows that write an item's data through a PreparedStatement and then check how many rows
 * changed. The handle is fixed at construction, either given directly or found by walking up an
 * EObject's containers. Typed setters turn Java values into statement parameters, choosing the
 * form per database provider where it differs. They route every SQLException through
 * throwSettingParameterException, so failures carry the parameter name, the SQL and the row. Items
 * are marshalled to UTF-8 bytes, optionally gzipped, and bound through setBlob, which enforces a
 * size limit; the result checkers accept only a count of exactly 1.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.zip.GZIPOutputStream;

import org.eclipse.emf.ecore.EObject;

public abstract class AbstractRow implements IRow, IDataAccessConstants {
	
	/**
	 * Bound with the parameter name, the actual byte length and the limit when setBlob rejects an
	 * array.
	 */
	public static String ITEM_FILE_TOO_LARGE_MSG = Messages.getServerString("AbstractRow.itemFileSize"); //$NON-NLS-1$
	static final String COULD_NOT_GET_CONNECTION_MSG = Messages.getServerString("AbstractRow.couldNotGetConnection"); //$NON-NLS-1$
	static final String EXCEPTION_WHILE_SETTING_PARM_MSG = Messages.getServerString("AbstractRow.exceptionSettingParmName"); //$NON-NLS-1$
	
	static final String SHOULD_NOT_STORE_MSG=Messages.getServerString("AbstractRow.shouldNotBeStoringWorkingCopy"); //$NON-NLS-1$
	static final String FAILED_TO_SERIALIZE_MSG = Messages.getServerString("AbstractRow.failedToSerialize"); //$NON-NLS-1$
	static final String SHOULD_NOT_STORE_ATTRIBUTE_MSG=Messages.getServerString("AbstractRow.shouldNotBeStoring"); //$NON-NLS-1$
	
    static final String SINGLE_ROW_OPERATION_FAILED_MSG = Messages.getServerString("AbstractRow.singleRowOperationFailed"); //$NON-NLS-1$
	static final String ITEM_NOT_FOUND_MSG = Messages.getServerString("AbstractRow.itemNotFound"); //$NON-NLS-1$
	static final String EXPECTED_ONE_ROW_MSG = Messages.getServerString("AbstractRow.expectedOneRow"); //$NON-NLS-1$

	static final String SQL_STMT_FAILED_MSG = Messages.getServerString("AbstractRow.sqlStatementFailed"); //$NON-NLS-1$

	/**
	 * Printed by handleToString when the row has no handle.
	 */
	static final String NULL = "<null>"; //$NON-NLS-1$
    
    public static final int ENCODING_BY_MARSHALLER = 1;
    public static final int ENCODING_BY_MARSHALLER_AND_GZIP = 2;
	
	/**
	 * May be null when built from an EObject with no ItemHandle in its container chain;
	 * handleToString allows for that.
	 */
	protected final ItemHandle handle;
	
	public AbstractRow(ItemHandle handle) {
		this.handle = handle;
	}
	
	public AbstractRow(EObject dataSource) {
		this.handle = toItemHandle(dataSource);
	}
	
	public ItemHandle toItemHandle(EObject dataSource) {
		// Starts at dataSource itself, so an ItemHandle passed in is returned unchanged. Otherwise
		// the first ItemHandle up the container chain wins, and a null dataSource or a chain
		// without one gives null.
		for (EObject tmp = dataSource; tmp != null; tmp = tmp.eContainer()) {
			if (tmp instanceof ItemHandle) {
				ItemHandle handle = (ItemHandle)tmp;
				return handle;
			}
		}
		return null;
	}

	public ItemHandle getHandle() {
		return handle;
	}
	
	/**
	 * Default hook: the row may be batched; skipRow and needsRewrite below likewise default to
	 * false.
	 */
	public boolean doNotBatch() {
		return false;
	}
	
	public boolean skipRow() {
		return false;
	}
	
	/**
	 * Never returns normally. It throws either the failure to get the statement's connection, or
	 * an exception built by BatchingRowReceiver.createIRE from the parameter name, this row's SQL,
	 * the row, the connection and the original cause. Every setter's catch block ends with this
	 * call and relies on it throwing.
	 */
	private void throwSettingParameterException(PreparedStatement ps, String parameterName,SQLException e) throws InternalRepositoryException {
		Connection connection;
		try {
			connection = ps.getConnection();
		} catch (SQLException e1) {
			throw new InternalRepositoryException(COULD_NOT_GET_CONNECTION_MSG,e1);
		}
		throw BatchingRowReceiver.createIRE(NLS.bind(EXCEPTION_WHILE_SETTING_PARM_MSG, new Object[] {parameterName} ), getSQL(), this, connection ,e);
	}
	
	protected void setInt(PreparedStatement ps,String parameterName,int parameterIndex, int v) throws InternalRepositoryException {
		try {
			ps.setInt(parameterIndex, v);
		} catch (SQLException e) {
			throwSettingParameterException(ps, parameterName, e);
		}
	}

	/**
	 * A null Integer becomes a typed SQL NULL of type INTEGER instead of failing on unboxing.
	 */
	protected void setInt(PreparedStatement ps,String parameterName,int parameterIndex, Integer v) throws InternalRepositoryException {
		try {
			if (v != null) {
			  ps.setInt(parameterIndex, v);
			} else {
			  ps.setNull(parameterIndex, Types.INTEGER);
			}
		} catch (SQLException e) {
			throwSettingParameterException(ps, parameterName, e);
		}
	}

	protected void setString(PreparedStatement ps,String parameterName,int parameterIndex, String v) throws InternalRepositoryException {
		try {
			ps.setString(parameterIndex, v);
		} catch (SQLException e) {
			throwSettingParameterException(ps, parameterName, e);
		}
	}

	protected void setUUID(PreparedStatement ps,String parameterName,int parameterIndex, UUID v) throws InternalRepositoryException {
		try {
			// A null UUID is bound as a null string; otherwise the UUID's string value is stored.
			if (v == null) {
				ps.setString(parameterIndex, null);
			} else {
			  ps.setString(parameterIndex, v.getUuidValue());
			}
		} catch (SQLException e) {
			throwSettingParameterException(ps, parameterName, e);
		}
	}
	
	protected void setTimestamp(PreparedStatement ps,String parameterName,int parameterIndex, Timestamp v) throws InternalRepositoryException {
		try {		
			// Providers that store longs get the time in milliseconds from getTime, so one second
			// past the epoch is bound as 1000. v is dereferenced on this path, so it must not be
			// null there.
			if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()) {
				ps.setLong(parameterIndex, v.getTime());
			} else {
				ps.setTimestamp(parameterIndex, v);
			}
		} catch (SQLException e) {
			throwSettingParameterException(ps, parameterName, e);
		}
	}

	protected void setBoolean(PreparedStatement ps,String parameterName,int parameterIndex, boolean v) throws InternalRepositoryException {
		try {
			// Booleans are stored as 1/0 integers
			if (v) {
				ps.setInt(parameterIndex, 1);
			} else {
				ps.setInt(parameterIndex, 0);
			}
		} catch (SQLException e) {
			throwSettingParameterException(ps, parameterName, e);
		}
	}
	
	protected void setBlob(PreparedStatement ps,String parameterName,int parameterIndex,
			byte[] v) throws InternalRepositoryException 
	{
		// The size check runs before the statement is touched, so an oversized array fails without
		// binding anything. A null array skips the check and goes on to the driver.
		long n = DbDataValidityUtil.MAX_LOB_FILE_SIZE;
		if (v != null && v.length > n) {
			throw new InternalRepositoryException(
					NLS.bind(ITEM_FILE_TOO_LARGE_MSG, new Object[] {parameterName, v.length, n}));
		}
		
		try {
			// The provider decides the call: setObject with Types.BLOB by default, or setBytes
			// when it reports that BLOB columns take bytes.
			if (!RepositoryDatabase.getCurrentDatabase().getDbProvider().usesSetBytesForBlobTypes()) {
				ps.setObject(parameterIndex, v, Types.BLOB);
			} else {
				ps.setBytes(parameterIndex, v);
			}
		} catch (SQLException e) {
			throwSettingParameterException(ps, parameterName, e);
		}
	}
	
	protected void setDocument(PreparedStatement ps,String parameterName,int parameterIndex, Item v)
			throws InternalRepositoryException 
	{
		// Working copies are refused before any marshalling, so nothing is bound for them.
		if (v.isWorkingCopy()) {
			throw new InternalRepositoryException(SHOULD_NOT_STORE_MSG);
		}
		
		// Uses the marshaller shared by the document mediator services; the bytes stay
		// uncompressed and still pass through setBlob's size limit.
		byte[] bytes = marshalObjectToBytes(DocumentMediatorService.eObjectMarshaller, (EObject) v);
		setBlob(ps, parameterName, parameterIndex, bytes);
	}
	
	protected byte[] marshalObjectToBytes(Marshaller marshaller, EObject eObject)
			throws InternalRepositoryException
	{
		// The whole serialized item is built in memory as UTF-8 before it is bound.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			marshaller.marshalObjectToOutputStream(eObject, byteArrayOutputStream,
					AbstractDocumentMediatorService.UTF8);
		} catch (MarshallingException e) {
			String message = NLS.bind(FAILED_TO_SERIALIZE_MSG, new Object[] { eObject.toString() });
			throw new InternalRepositoryException(message, e);
		}
		return byteArrayOutputStream.toByteArray();
	}
	
	protected void setDocumentGZIP(PreparedStatement ps,String parameterName,int parameterIndex, Item v)
			throws InternalRepositoryException 
	{
		if (v.isWorkingCopy()) {
			throw new InternalRepositoryException(SHOULD_NOT_STORE_ATTRIBUTE_MSG);
		}
		
		// Same path as setDocument but compressed, so the size limit applies to the gzipped
		// length; the rejection message differs.
		byte[] bytes = marshalObjectToBytesUsingGzip(DocumentMediatorService.eObjectMarshaller, (EObject) v);
		setBlob(ps, parameterName, parameterIndex, bytes);
	}
	
	protected byte[] marshalObjectToBytesUsingGzip(Marshaller marshaller, EObject eObject)
			throws InternalRepositoryException
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		GZIPOutputStream zipOutputStream = null;
		try {
			zipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
			marshaller.marshalObjectToOutputStream(eObject, zipOutputStream,
					AbstractDocumentMediatorService.UTF8);
		} catch (MarshallingException e) {
			String message = NLS.bind(FAILED_TO_SERIALIZE_MSG, new Object[] { eObject.toString() });
			throw new InternalRepositoryException(message, e);
		} catch (IOException e) {
			throw new InternalRepositoryException(e);
		}
		
		finally {
		    // Closing the gzip stream finishes compression and writes its trailer into the byte
		    // buffer. toByteArray runs only after this, so the stored bytes form a complete gzip
		    // stream. A failure to close is raised as an InternalRepositoryException.
		    closeStream(zipOutputStream);
		}
		return byteArrayOutputStream.toByteArray();
	}
	
	protected void closeStream(OutputStream outputStream) throws InternalRepositoryException {
	    try {
	        if (outputStream != null) {
	            outputStream.close();
	        }
	    } catch (IOException e) {
	        throw new InternalRepositoryException(e);
	    }
	}
	
	public void validateResult(int result) throws TeamRepositoryException {
		// Exactly one affected row is the only success; 0 or 2 both raise an
		// InternalRepositoryException carrying the handle as its data.
		if (result == 1) {
			return;
		}
		String message = NLS.bind(SINGLE_ROW_OPERATION_FAILED_MSG, new Object[] { getSQL(), handleToString() });
		InternalRepositoryException ex =  new InternalRepositoryException(message);
		ex.setData(this.getHandle());
		throw ex;
	}
	
	protected void oneOrNotFound(int result) throws TeamRepositoryException {
		if (result == 1) {
			return;
		}
		// Any count other than 1, such as 0, is reported as an ItemNotFoundException naming the
		// handle.
		String message = NLS.bind(ITEM_NOT_FOUND_MSG, new Object[] {  handleToString()});
		throw new ItemNotFoundException(message, getHandle());
	}

	protected void oneOrStaleData(int result) throws TeamRepositoryException {
		if (result == 1) {
			return;
		}
		// The count goes into the message so that 0 and 2 can be told apart, but both raise
		// StaleDataException with the handle.
		String message = NLS.bind(EXPECTED_ONE_ROW_MSG, new Object[] { result, handleToString() });
		throw new StaleDataException(message, getHandle());
	}
	public void handleExecuteException(SQLException ex,IRowReceiver reciever) throws TeamRepositoryException {
		// The receiver builds the exception from the message, this row's SQL, the row and the
		// cause; this method always throws.
		throw reciever.createIRE(SQL_STMT_FAILED_MSG, getSQL(), this, ex);
	}
	
	public String handleToString() {
		if (handle == null) {
			return NULL;
		}
		return handle.toString();
	}
	
	public boolean needsRewrite() {
		return false;
	}
}

/*
 * Provides the shared base for database rows that write one repository item, keyed by the item
 * handle held in the row. Subclasses bind their statement parameters through the typed setters,
 * which turn JDBC failures into repository exceptions naming the parameter, the SQL and the
 * connection. Items are stored as marshalled UTF-8 bytes, gzipped or not, and pass a size check
 * before being bound as a blob. After execution, the update count is checked by validateResult or
 * by the stricter item-not-found and stale-data checks, and toString renders the SQL with the
 * argument pairs a subclass supplies.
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
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.eclipse.emf.ecore.EObject;

/**
 * Base implementation for {@link IRow} implementations
 * that map a single record to a {@link ItemHandle}.
 * To ease implementation of {@link IRow} the following
 * methods are provided:
 * <ul>
 * <li>{@link #doNotBatch()}</li>
 * <li>{@link #skipRow()}</li>
 * </ul>
 */


public abstract class AbstractRow implements IRow, IDataAccessConstants 
{
     

    /**
     * Message template for an oversized blob, bound by setBlob with the parameter name, the actual
     * length and the size limit.
     */
    public static String ITEM_FILE_TOO_LARGE_MSG = Messages.getServerString("AbstractRow.itemFileSize"); //$NON-NLS-1$
    static final String   COULD_NOT_GET_CONNECTION_MSG = Messages.getServerString("AbstractRow.couldNotGetConnection"); //$NON-NLS-1$
    static final String   EXCEPTION_WHILE_SETTING_PARM_MSG = Messages.getServerString("AbstractRow.exceptionSettingParmName");
    static final String   SHOULD_NOT_STORE_MSG = Messages.getServerString("AbstractRow.shouldNotBeStoringWorkingCopy"); //$NON-NLS-1$
    static final String   FAILED_TO_SERIALIZE_MSG = Messages.getServerString("AbstractRow.failedToSerialize");

    static final String SHOULD_NOT_STORE_ATTRIBUTE_MSG = Messages.getServerString("AbstractRow.shouldNotBeStoring");
    static final String SINGLE_ROW_OPERATION_FAILED_MSG = Messages.getServerString("AbstractRow.singleRowOperationFailed");
    static final String ITEM_NOT_FOUND_MSG = Messages.getServerString("AbstractRow.itemNotFound");
    static final String EXPECTED_ONE_ROW_MSG = Messages.getServerString("AbstractRow.expectedOneRow");
    static final String SQL_STMT_FAILED_MSG = Messages.getServerString("AbstractRow.sqlStatementFailed");
    /**
     * Text shown by handleToString when the row has no handle, for example when the EObject
     * constructor found none.
     */
    static final String NULL = "<null>"; //$NON-NLS-1$
    
    /**
     * Encoding code 1 names plain marshalled bytes, as produced by marshalObjectToBytes.
     */
    public static final int ENCODING_BY_MARSHALLER = 1;
    
    /**
     * Encoding code 2 names marshalled bytes that are then gzipped, as produced by
     * marshalObjectToBytesUsingGzip.
     */
    public static final int ENCODING_BY_MARSHALLER_AND_GZIP = 2;
    
    /**
     * ItemHandle attribute of row
     */
    protected final ItemHandle handle;

    // ================================================
    // Constructors
    // ================================================

    /**
     * Provide Constructor to initialize row with a
     * specific {@link ItemHandle}
     * @param handle the {@link ItemHandle}
     */
    public AbstractRow(final ItemHandle handle) 
    {
        this.handle = handle;
    }

    /**
     * Provide constructor to initialize row with a
     * {@link EObject} and extract the {@link ItemHandle}
     * from the {@link EObject} implementation.
     * @see ItemHandle
     * @param dataSource the {@link EObject} implementation
     */
    public AbstractRow(final EObject dataSource) 
    {
        // The handle may be null here if neither the object nor any container is an ItemHandle;
        // handleToString allows for this.
        this.handle = toItemHandle(dataSource);
    }

    /**
     * This method takes a {@link EObject}
     * implementation, search for a {@link ItemHandle}
     * implementation and returns it.
     * @param dataSource the {@link EObject} implementation
     * @return the extracted {@link ItemHandle} or null if
     *          it was not found
     */
    public ItemHandle toItemHandle(final EObject dataSource) 
    {
        EObject tmp = dataSource;
        // Walks up the containment chain until a handle is found. For example, an object nested
        // two levels inside a handle returns that handle after two steps, an object that is itself
        // a handle returns at once, and a null argument returns null without looping.
        while (tmp != null)
        {
            if (tmp instanceof ItemHandle) 
            {
                ItemHandle itemHandle = (ItemHandle) tmp;
                return itemHandle;
            }
            tmp = tmp.eContainer();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public ItemHandle getHandle() 
    {
        return (handle);
    }

    /**
     * {@inheritDoc}
     */
    public boolean doNotBatch()
    {
        // Default is to allow batching; subclasses override this to force the row to execute on
        // its own.
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean skipRow()
    {
        // Default is to process every row; subclasses override this to have a row passed over.
        return false;
    }

    // ===================================================
    // Helpers for setting prepared statement parameters
    // ===================================================

    private void throwSettingParameterException(PreparedStatement ps, String parameterName, SQLException e) throws InternalRepositoryException
    {
    	// Always ends by throwing, so the setters' catch blocks never fall through. The connection
    	// is fetched first so that the final exception can include it, and a failure to get it is
    	// reported in place of the original SQL error.
    	Connection connection;
    	try {
			connection = ps.getConnection();
		} catch (SQLException e1) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(COULD_NOT_GET_CONNECTION_MSG, e1);
		}
    	
        String sql = null;     
        try {
        	// The SQL text is fetched only to describe the failure; if even that fails, the getSQL
        	// error is wrapped and the original SQLException is lost.
        	sql = getSQL();
		} catch (TeamRepositoryException e1) {
			throw new InternalRepositoryException(e1);
		}
        // Builds the exception from the bound parameter name, the statement text, this row and its
        // connection, with the JDBC cause attached.
        throw BatchingRowReceiver.createIRE(NLS.bind(EXCEPTION_WHILE_SETTING_PARM_MSG, parameterName), sql, this, connection, e);
    }
    
    protected void setInt(PreparedStatement ps, String parameterName, int parameterIndex, int v) throws InternalRepositoryException
    {
        try
        {
            ps.setInt(parameterIndex, v);
        }
        catch (SQLException e)
        {
            throwSettingParameterException(ps, parameterName, e);
        }
    }

    protected void setInt(PreparedStatement ps, String parameterName, int parameterIndex, Integer v) throws InternalRepositoryException
    {
        try
        {
            // A null Integer is bound as a typed SQL NULL, unlike the int overload, which cannot
            // express null.
            if (v != null)
            {
                ps.setInt(parameterIndex, v.intValue());
            }
            else
            {
                ps.setNull(parameterIndex, java.sql.Types.INTEGER);
            }
        }
        catch (SQLException e)
        {
            throwSettingParameterException(ps, parameterName, e);
        }
    }

    protected void setString(PreparedStatement ps, String parameterName, int parameterIndex, String v) throws InternalRepositoryException
    {
        try
        {
            ps.setString(parameterIndex, v);
        }
        catch (SQLException e)
        {
            throwSettingParameterException(ps, parameterName, e);
        }
    }

    protected void setUUID(PreparedStatement ps, String parameterName, int parameterIndex, UUID v) throws InternalRepositoryException
    {
        try
        {
            // A null UUID is bound as a null string, so the column receives NULL; otherwise the
            // UUID's string value is stored.
            if (v == null)
            {
                ps.setString(parameterIndex, null);
            }
            else
            {
                ps.setString(parameterIndex, v.getUuidValue());
            }
        }
        catch (SQLException e)
        {
            throwSettingParameterException(ps, parameterName, e);
        }
    }

    protected void setTimestamp(PreparedStatement ps, String parameterName, int parameterIndex, Timestamp v) throws InternalRepositoryException
    {
        try
        {
            // Timestamp binding is delegated to the current database provider, which decides how
            // the value is passed to the driver.
            getDbProvider().setTimestampArg(ps, parameterIndex, v);
        }
        catch (SQLException e)
        {
            throwSettingParameterException(ps, parameterName, e);
        }
    }

    protected void setBoolean(PreparedStatement ps, String parameterName, int parameterIndex, boolean v) throws InternalRepositoryException
    {
        try
        {
            // Booleans are stored as the integers 1 and 0, not through setBoolean, so the column
            // is expected to be numeric.
            if (v)
            {
                ps.setInt(parameterIndex, 1);
            }
            else
            {
                ps.setInt(parameterIndex, 0);
            }
        }
        catch (SQLException e)
        {
            throwSettingParameterException(ps, parameterName, e);
        }
    }

    protected void setBlob(PreparedStatement ps, String parameterName, int parameterIndex, byte[] v) throws InternalRepositoryException
    {
        // Make sure that we haven't attempted to exceed the max lob size
        long n = 0;
        // The limit check runs before any JDBC call. An array exactly at MAX_LOB_FILE_SIZE passes,
        // one byte more fails, and a null array skips the check and is bound as null.
        n = DbDataValidityUtil.MAX_LOB_FILE_SIZE;
        if (v != null && v.length > n)
                throw new InternalRepositoryException(NLS.bind(ITEM_FILE_TOO_LARGE_MSG, parameterName, new Object[]{Integer.valueOf(v.length), Long.valueOf(n)}));

        try
        {            
            // The provider decides whether the bytes are bound through setBytes or as a BLOB
            // object.
            if (!getDbProvider().usesSetBytesForBlobTypes() ){
                ps.setObject(parameterIndex, v, java.sql.Types.BLOB);                    
            } else {
                ps.setBytes(parameterIndex, v);
            }
        }
        catch (SQLException e)
        {
            throwSettingParameterException(ps, parameterName, e);
        }
    }

    protected void setDocument(PreparedStatement ps, String parameterName,
            int parameterIndex, Item item) throws InternalRepositoryException {

        // Working copies are rejected before marshalling, so only non-working-copy items are
        // written; the check needs a non-null item.
        if (item.isWorkingCopy()) {
            throw new InternalRepositoryException(SHOULD_NOT_STORE_MSG);
        }
        
        // The item is serialised with the shared EObject marshaller and then goes through setBlob,
        // so it is subject to the size limit.
        byte [] bytes = marshalObjectToBytes(DocumentMediatorService.eObjectMarshaller, (EObject) item);
        setBlob(ps, parameterName, parameterIndex, bytes);
    }
    /**
     * @param eObject
     * @return a byte array
     * @throws InternalRepositoryException
     */
    protected byte[] marshalObjectToBytes(Marshaller marshaller, EObject eObject)
            throws InternalRepositoryException {
        // Marshals the object as UTF-8 into memory and returns the whole byte array; a marshalling
        // failure becomes an InternalRepositoryException naming the object.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            marshaller.marshalObjectToOutputStream(eObject, byteArrayOutputStream,
                    AbstractDocumentMediatorService.UTF8);
        } catch (MarshallingException e) {
            String message = NLS
                    .bind(FAILED_TO_SERIALIZE_MSG, eObject.toString());
            throw new InternalRepositoryException(message, e);
        }
        return byteArrayOutputStream.toByteArray();
    }
    
    protected void setDocumentGZIP(PreparedStatement ps, String parameterName,
            int parameterIndex, Item item) throws InternalRepositoryException {

        if (item.isWorkingCopy()) {
            // Same working-copy guard as setDocument, reported with the attribute message.
            throw new InternalRepositoryException(SHOULD_NOT_STORE_ATTRIBUTE_MSG);
        }
        
        // The size limit in setBlob applies to the compressed length, not the marshalled size.
        byte [] bytes = marshalObjectToBytesUsingGzip(DocumentMediatorService.eObjectMarshaller, (EObject) item);
        setBlob(ps, parameterName, parameterIndex, bytes);
    }
    
    /**
     * @param eObject
     * @return a byte array
     * @throws InternalRepositoryException
     */
    protected byte[] marshalObjectToBytesUsingGzip(Marshaller marshaller, EObject eObject)
            throws InternalRepositoryException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream zipOutputStream = null;
        try 
        {
            // The marshaller writes through the gzip stream into the byte buffer, so the buffer
            // holds only compressed data.
            zipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            marshaller.marshalObjectToOutputStream(eObject, zipOutputStream,
                    AbstractDocumentMediatorService.UTF8);
        } catch (MarshallingException e) {
            String message = NLS
                    .bind(FAILED_TO_SERIALIZE_MSG, eObject.toString());
            throw new InternalRepositoryException(message, e);
        } catch (IOException e) {
            throw new InternalRepositoryException(e);
        } finally {
            // Closing the gzip stream flushes the remaining compressed data and writes the gzip
            // trailer. The buffer is read only afterwards, since reading it before close would
            // give an incomplete archive.
            closeStream(zipOutputStream);
        }
        // Returns the complete gzip bytes after the finally block has closed the stream.
        return byteArrayOutputStream.toByteArray();
    }
    
    /**
     * Does nothing for a null stream, such as when the GZIPOutputStream constructor failed, and
     * turns a close failure into an InternalRepositoryException.
     */
    protected void closeStream(OutputStream outputStream) throws InternalRepositoryException {
        try {
            if (outputStream != null) {
                outputStream.close();   
            }
        } catch (IOException e) {
            throw new InternalRepositoryException(e);
        }
    }
    
    // ============================================================
    // Handling of update counts
    // ============================================================        

    /**
     * {@inheritDoc}
     */
    public void validateResult(int result) throws TeamRepositoryException
    {
        // Only an update count of exactly 1 is accepted. A count of 0 or 2 throws an
        // InternalRepositoryException whose message holds the SQL and the handle text, with the
        // handle attached as its data.
        if (result == 1)
            return;

        String message = NLS.bind(SINGLE_ROW_OPERATION_FAILED_MSG, getSQL(), handleToString());

        InternalRepositoryException ex = new InternalRepositoryException(message);
        ex.setData(getHandle());
        throw ex;
    }

    /**
     * Simple validator for operating on a single record row.
     * Tests for 1/0 and throws exception if the count 
     * is not 1.
     * @param result the count
     * @throws TeamRepositoryException if the count is != 1
     */
    protected void oneOrNotFound(int result) throws TeamRepositoryException
    {
        // A count of 0, or any count other than 1, is reported as the item not being found, with
        // the handle attached to the exception.
        if (result != 1)
        {
            String message = NLS.bind(ITEM_NOT_FOUND_MSG, handleToString());
            throw new ItemNotFoundException(message, getHandle());
        }
    }

    /**
     * Simple validator for operating on a single record row.
     * Tests for 1/0 and throws exception if the count 
     * is not 1.
     * @param result the count
     * @throws TeamRepositoryException if the count is != 1
     */
    protected void oneOrStaleData(int result) throws TeamRepositoryException
    {
        // Here a count other than 1 is treated as stale data, which suits updates guarded by a
        // version check; the message includes the actual count, for example 0.
        if (result == 1)
            return;

        String message = NLS.bind(EXPECTED_ONE_ROW_MSG, Integer.valueOf(result), handleToString());
        throw new StaleDataException(message, getHandle());
    }

    public void handleExecuteException(SQLException ex, IRowReceiver reciever) throws TeamRepositoryException 
    {
        // The row receiver builds the exception from the SQL text and this row, so failures are
        // reported in the receiver's form.
        throw reciever.createIRE(SQL_STMT_FAILED_MSG, getSQL(), this, ex);
    }

    public String handleToString() 
    {
        // Keeps messages readable when the row has no handle.
        return handle == null ? AbstractRow.NULL : handle.toString();
    }

    /**
     * {@inheritDoc}
     */
    public boolean needsRewrite() 
    {
        // By default a row is never marked for rewrite.
        return false;
    }
    
    public IDbProvider getDbProvider() {
        // The provider is looked up from the current database on every call, so it follows
        // whichever database is current at that moment.
        return RepositoryDatabase.getCurrentDatabase().getDbProvider();
    }

    protected List<String[]> toStringSqlArgs() {
        // Default gives no argument pairs, so toString prints only the SQL.
        return null;
    }
    
    @Override
    public String toString() {
        String sql = null;
        try {
            // If the SQL cannot be obtained or is null, the plain Object form is returned, so
            // toString itself never throws.
            sql = getSQL();
        } catch (TeamRepositoryException e) {
            //ignore
            return super.toString();
        }
        if (sql == null) {
            return super.toString();
        }
        StringWriter sw = new StringWriter();
        sw.append(sql).append('\n');
        List<String[]> sqlArgs = toStringSqlArgs();
        if (sqlArgs != null && !sqlArgs.isEmpty()) {
            for (String[]sqlArg : sqlArgs) {
                // Only two-element name/value pairs are printed and any other entry is skipped.
                // For example, the pair {"id", "abc"} after the SQL gives the line "\tid=abc".
                if (sqlArg.length != 2) {
                    continue;
                }
                sw.append('\t').append(sqlArg[0]).append('=').append(sqlArg[1]);
                sw.append('\n');
            }
        }
        return sw.toString();
    }
}

package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.ContentStorageException;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.VerifyLineDelimiterInputStream;
import com.ibm.team.repository.migration.internal.impl.BlackboardSchemaProvider;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.internal.IContentLocator;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.ServerConfiguration;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.db.util.DBUUID;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Deferred content manager for the Blackboard migration.
 * Manager for storing and retrieving deferred contents associated to
 * the deferred items of the Blackboard migration.
 */
public class BlackboardContentManager {

    private static final String NLS_UNABLE_TO_READ_CONTENT_FILE = "BlackboardContentManager.UnableToReadContentFile"; //$NON-NLS-1$

    private static final String NLS_CANNOT_RETRIEVE_CONTENT = "BlackboardContentManager.CannotRetrieveContent"; //$NON-NLS-1$

    private static final String NLS_MORE_THAN_ONE_CONTENT_WITH_SAME_IDENTIFIER = "BlackboardContentManager.MoreThanOneContentWithSameIdentifier"; //$NON-NLS-1$

    /**
     * Created eagerly when the class loads, so the constructor reads the server tmpdir setting at
     * that moment.
     */
    public static final BlackboardContentManager INSTANCE = new BlackboardContentManager();

    // the exists query used when saving contents
    private static final String EXISTS_QUERY =
            "select 1 from {BLACKBOARD.DEFERRED_ITEMS_CONTENT_STORAGE} where {uuid} = ?"; //$NON-NLS-1$

    // the insert query used when saving contents
    public static final String INSERT_QUERY =
           "Insert into {BLACKBOARD.DEFERRED_ITEMS_CONTENT_STORAGE}" + //$NON-NLS-1$
           " ({uuid}, {owner_item_uuid}, {file_size}, {mime_type}, {modified}, {delta_parent}, {compression_method}, {content_bytes}, {line_delimiter}, {content_hash_code})" + //$NON-NLS-1$
           " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

    // the read content query used when reading content from the database
    private static final String READ_CONTENT_QUERY =
           "Select {mime_type}, {file_size}, {delta_parent}," + //$NON-NLS-1$
           " {owner_item_uuid}, {line_delimiter}," + //$NON-NLS-1$
           " {content_hash_code}, {character_encoding}, {content_bytes}" + //$NON-NLS-1$
           " from" + //$NON-NLS-1$
           " {BLACKBOARD.DEFERRED_ITEMS_CONTENT_STORAGE}" + //$NON-NLS-1$
           " where" + //$NON-NLS-1$
           " {uuid} = ?"; //$NON-NLS-1$

    private File contentTempDir;

    private IContentLocator contentLocator;

    private BlackboardContentManager() {
        initialize();
    }

    private void initialize() {

        String transientStorageDirName = ServerConfiguration.INSTANCE.getStringConfigProperty("com.ibm.team.repository", "tmpdir"); //$NON-NLS-1$ //$NON-NLS-2$

        File transientStorageDir = new File(transientStorageDirName);
        // Contents read back are written under the "unclaimed" subdirectory of the configured
        // tmpdir; the directory is not created here.
        contentTempDir = new File(transientStorageDir, "unclaimed"); //$NON-NLS-1$
    }

    /**
     * Sets the content locator to be used by this content manager
     * @param contentLocatorImpl the content locator to set
     */
    public void setContentLocator(IContentLocator contentLocatorImpl) {
        // Must be set before saveAllContents, because saveContent calls contentLocator without a
        // null check.
        contentLocator = contentLocatorImpl;
    }


    // saving contents
    ////////////////////////////////////////////////////////////////////////

    /**
     * Saves all the contents of the given dynamic item in the deferred content storage
     * @param item the dynamic item to save contents for
     * @param txMediator the transacted data mediator
     * @param intContentSvc the internal content service
     * @throws TeamRepositoryException
     */
    public void saveAllContents(Item item, IRdbRepositoryDataMediator txMediator, IInternalContentService intContentSvc)
            throws TeamRepositoryException {
        List<Content> contents = new ArrayList<Content>();
        // Fills the list with every Content referenced by the item; each one is stored under its
        // own content id.
        ReplicationUtil.INSTANCE.getContents(item, contents);
        for (Content content : contents) {
            saveContent(item, content, txMediator, intContentSvc);
        }
    }

    private void saveContent(IItem item,Content content,IRdbRepositoryDataMediator txMediator, IInternalContentService intContentSvc)
            throws TeamRepositoryException {
        UUID contentId = content.getContentId();

        // The transaction connection is used and never closed here; the insert takes part in the
        // caller's transaction.
        Connection conn = txMediator.getTxConnection();

        // first check if the content is already there as this may be the second time we're storing it
        if (contentExists(contentId, conn))
            return;

        try {

            // No row is written when the locator has no stream for this content id; the content is
            // left out without an error.
            InputStream inputStream = contentLocator.getInputStream(contentId.getUuidValue());

            if (inputStream == null)
                return;

            LineDelimiter actualDelimiter = content.getLineDelimiter();
            // A platform delimiter is stored as LF, so the delimiter column never holds the
            // platform value.
            if (actualDelimiter == LineDelimiter.LINE_DELIMITER_PLATFORM)
                actualDelimiter = LineDelimiter.LINE_DELIMITER_LF;
            // The check compares the original delimiter; content with no delimiter is passed
            // through as raw bytes.
            if (content.getLineDelimiter() != LineDelimiter.LINE_DELIMITER_NONE) {
                inputStream = new ReaderToInputStream(new VerifyLineDelimiterInputStream(
                    inputStream, content.getCharacterEncoding(), actualDelimiter)
                );
            }

            // create a new StoredContent to pass to the deferred content store.
            StoredContent storedContent = new StoredContent(contentId, item.getItemId(),
                    inputStream ,
                    content.getContentLength(), content.getContentType(), actualDelimiter, null,
                    content.getRawHashCode(), content.getCharacterEncoding());

            saveContent(storedContent, conn);
        } catch (IOException ioException) {
            throw new TeamRepositoryException(
                    Messages.getServerString(NLS_CANNOT_RETRIEVE_CONTENT),
                    ioException);
        } finally {
            // Runs after a store, a missing stream or an IOException, but not when contentExists
            // returned early, since that return is outside the try.
            contentLocator.cleanup();
        }

    }

    private boolean contentExists(UUID contentId, Connection connection)
            throws ContentStorageException {

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The braced table and column names are resolved by the Blackboard rewriter before the
            // statement is prepared.
            String query = BlackboardSchemaProvider.getBlackboardRewriter().rewriteQuery(EXISTS_QUERY);
            ps = prepareStatement(connection, query, contentId);

            rs = ps.executeQuery();
            // Any row with this uuid counts; how many rows match is not checked here.
            if (rs.next())
                return true; //there exists a record in the DB with the given uuid

        } catch (SQLException e) {
            throw new ContentStorageException(e);
        } finally {
            closePreparedStatement(ps);
            closeResultSet(rs);
        }

        // no record exists in the DB with the given uuid
        return false;
    }

    private void saveContent(StoredContent storedContent, Connection conn)
            throws ContentStorageException {
        PreparedStatement ps = null;
        try {
            ps = prepareInsertContentStatement(conn, storedContent);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new ContentStorageException(e);
        } finally {
            closePreparedStatement(ps);
            // The content stream is closed only after executeUpdate has consumed it, and on the
            // failure path as well.
            closeInputStream(storedContent.contentStream());
        }
    }

    private PreparedStatement prepareInsertContentStatement(Connection connection,
            StoredContent storedContent)
            throws SQLException {
        // Note: the connection used here is the transaction connection,
        // therefore we don't want to close it
        String query = BlackboardSchemaProvider.getBlackboardRewriter().rewriteQuery(INSERT_QUERY);
        // Parameter positions 1 to 10 follow the column order in INSERT_QUERY.
        PreparedStatement ps = connection.prepareStatement(query);

        ps.setString(1, storedContent.uuid().getUuidValue());
        ps.setString(2, storedContent.ownerItemId().getUuidValue());
        ps.setInt(3, (int) storedContent.size());
        if (storedContent.mimeType() == null) {
            ps.setNull(4, Types.CHAR);
        } else {
            ps.setString(4, storedContent.mimeType());
        }
        // The modified column holds epoch milliseconds on providers that store longs for
        // timestamps, and a SQL Timestamp everywhere else.
        if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()) {
            ps.setLong(5, System.currentTimeMillis());
        } else {
            ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
        }
        if (storedContent.deltaParent() == null) {
            ps.setNull(6, Types.CHAR);
        } else {
            ps.setString(6, storedContent.deltaParent().getUuidValue());
        }
        // Marked RAW because the stream is written as supplied, without compressing it.
        ps.setInt(7, CompressionMethod.RAW.columnValue());
        // The stream is read during executeUpdate, and the declared length is the content size
        // cast to int.
        ps.setBinaryStream(8, storedContent.contentStream(), (int) storedContent.size());
        ps.setInt(9, storedContent.lineDelimiter().columnValue());
        ps.setLong(10, storedContent.contentHashCode().getValue());

        return ps;
    }

    // reading contents
    ////////////////////////////////////////////////////////////////////////

    /**
     * Reads all the contents of the given dynamic item from the database
     * and stores them in the temporary directory
     * @param item the dynamic item to read contents for
     * @param conn the database connection
     * @throws TeamRepositoryException
     */
    public void readAllContents(Item item, Connection conn)
            throws TeamRepositoryException {
        List<Content> contents = new ArrayList<Content>();
        ReplicationUtil.INSTANCE.getContents(item, contents);
        for (IContent content : contents) {
            readAndStoreContentInTempDir(content.getContentId(), conn);
        }
    }

    private void readAndStoreContentInTempDir(UUID contentId, Connection conn)
            throws TeamRepositoryException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            String query = BlackboardSchemaProvider.getBlackboardRewriter().rewriteQuery(READ_CONTENT_QUERY);
            ps = prepareStatement(conn, query, contentId);

            rs = ps.executeQuery();
            // A content id with no row is skipped without creating a temp file.
            if (!rs.next())
                return; //there is no record in the DB with the given id

            // create the stored content from the result set
            StoredContent storedContent = createNewStoredContent(contentId, rs);


            File tmpFile = new File(contentTempDir, contentId.getUuidValue());

            //update the content unless it's already there
            if(!tmpFile.exists()) {
                try {
                   saveContentToFile(storedContent, tmpFile);
                } catch(IOException e) {
                   String message = NLS.bind(Messages.getServerString(NLS_UNABLE_TO_READ_CONTENT_FILE), new Object[]{tmpFile.getName()});
                   throw new TeamRepositoryException(message, e);
                }
            }

            // The duplicate check runs after the first row has been written to the temp file, so
            // that file can exist when this throws.
            if (rs.next()) {
                //there is more than one record in the DB with the given id
                String message = NLS.bind(Messages.getServerString(NLS_MORE_THAN_ONE_CONTENT_WITH_SAME_IDENTIFIER), new Object[]{contentId});
                throw new ContentStorageException(message);
            }
        } catch (SQLException e) {
            throw new ContentStorageException(e);
        } catch (ContentStorageException e){
            throw e;
        } finally {
            closePreparedStatement(ps);
            closeResultSet(rs);
        }
    }

    private StoredContent createNewStoredContent(UUID contentId, ResultSet rs) throws SQLException {
        // Column indexes 1 to 8 follow the select list order of READ_CONTENT_QUERY.
        String mimeType = rs.getString(1);
        int fileSize = rs.getInt(2);
        // delta_parent may be null in the database; the owner item id on the next line is read
        // with UUID.valueOf.
        UUID deltaParent = DBUUID.valueOfNullable(rs.getString(3));
        UUID ownerItemId = UUID.valueOf(rs.getString(4));
        LineDelimiter lineDelimiter = LineDelimiter.getLineDelimiter(rs.getInt(5));
        HashCode contentHashCode = new HashCode(rs.getLong(6));
        String encoding = rs.getString(7);
        // The binary stream is tied to the open ResultSet, so it must be consumed before the
        // result set is closed in the caller.
        InputStream inputStream = rs.getBinaryStream(8);
        return new StoredContent(contentId, ownerItemId, inputStream, fileSize, mimeType, lineDelimiter, null, deltaParent, contentHashCode, encoding);
    }

    /**
     * Saves the contents to the given file
     *
     * @param content
     *            the content to save
     * @param file
     *            the file to use for content
     * @throws IOException
     */
    private void saveContentToFile(StoredContent content, File file) throws IOException {
        FileOutputStream output = new FileOutputStream(file);
        try {
            InputStream input = content.contentStream();
            try {
                // Both streams are closed even if the copy fails; the input is closed before the
                // output.
                pump(input, output, content.size());
            } finally {
                input.close();
            }
        } finally {
            output.close();
        }
    }

    /**
     * Pumps the content of the given <code>InputStream</code> into the given <code>OutputStream</code>.
     *
     * @param in
     *            the stream to pump data from
     * @param out
     *            the stream to pump data to
     * @param inputSize
     *            the size of the data coming form the input stream
     * @throws IOException
     */
    private void pump(InputStream in, OutputStream out, long inputSize) throws IOException {
        final int BUFFSIZE = 256 * 1024; // 256k
        byte[] buffer = null;
        // Buffer sizing examples: a 100-byte input gets a 100-byte buffer, a size of 0 or less
        // gets 1024 bytes, and anything of 262144 bytes or more gets a 262144-byte buffer.
        if (inputSize < BUFFSIZE) {
            if (inputSize <= 0) {
                buffer = new byte[1024];
            } else {
                buffer = new byte[(int) inputSize];
            }
        } else {
            buffer = new byte[BUFFSIZE];
        }

        // Copies until end of stream; inputSize affects only the buffer size, not how much data is
        // copied.
        int numbytes = in.read(buffer);
        while (numbytes != -1) {
            out.write(buffer, 0, numbytes);
            numbytes = in.read(buffer);
        }
    }

    private PreparedStatement prepareStatement(Connection connection, String query,
            UUID contentId) throws SQLException {

        PreparedStatement ps = connection.prepareStatement(query);

        // Every query using this helper has exactly one parameter, the content uuid.
        ps.setString(1, contentId.getUuidValue());
        return ps;
    }

    private void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                rs = null;
            }
        }
    }

    private void closePreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                ps = null;
            }
        }
    }

    /**
     * Close failures are ignored so they cannot mask the outcome of the insert.
     */
    private void closeInputStream(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            // swallow the exception
        }
    }

}

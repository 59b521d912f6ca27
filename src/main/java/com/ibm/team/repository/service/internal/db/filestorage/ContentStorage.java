/*
 * Stores, reads and claims rows of the repository content-storage table over one JDBC connection
 * that the caller supplies. Each SQL text uses braced placeholders, and the
 * RepositoryQueryRewriter turns them into real names before a statement is prepared. saveContent
 * inserts a row. readContent and visitContentById rebuild StoredContent objects from rows and hand
 * them to an extractor or a receiver, and they treat rows whose owner item is partly deleted as
 * absent. claimOrConfirmContent fetches metadata for a content and its delta predecessor through
 * getContentMetadata, compares the caller's attributes with the stored ones, checks ownership in
 * validateContentToClaim and then marks the row claimed with a conditional update.
 */
package com.ibm.team.repository.service.internal.db.filestorage;

import com.ibm.team.repository.common.ContentStorageException;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayInputStream;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IStoredContentExtractor;
import com.ibm.team.repository.service.internal.dataaccess.FetchRows;
import com.ibm.team.repository.service.internal.dataaccess.QueryByBlocksFactory;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.dataaccess.delete.ItemCleanup;
import com.ibm.team.repository.service.internal.db.util.DBUUID;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads, stores and claims content rows in the repository content storage table.
 */
@SuppressWarnings("deprecation")
public class ContentStorage {

	/**
	 * Debug messages are built only when debug logging is enabled, so the createMsg calls cost
	 * nothing otherwise.
	 */
	private static final Log logger = LogFactory.getLog(ContentStorage.class);

    /**
     * Reads only the delta parent column of one content; getDeltaPredecessor maps a null or empty
     * value to a null UUID.
     */
    private static final String DELTA_PREDECESSOR_QUERY = "select {delta_parent} from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?";
	/**
	 * Selects a constant rather than any content column, so the existence check never reads stored
	 * bytes.
	 */
	private static final String EXISTS_QUERY = "select 1 from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?";
	/**
	 * The claimed condition makes the claim conditional: if another caller claimed the row first,
	 * zero rows are updated and claimContent throws instead of overwriting that owner.
	 */
	private static final String UPDATE_CLAIM = "update {REPOSITORY.CONTENT_STORAGE} set {claimed} = ?, {owner_item_uuid} = ?, {owner_item_type_dbid} = ? where {uuid} = ? and {claimed} = ?";
	/**
	 * The column order fixes the parameter indices that insertStmt binds: the content id is
	 * parameter 1, the stored length is 13 and the content bytes are 14.
	 */
	private static final String INSERT_QUERY =
		"insert into {REPOSITORY.CONTENT_STORAGE} " + 
		"({uuid}, {claimed}, {owner_item_uuid}, {owner_item_type_dbid}, {file_size}, {mime_type}, {modified}, {delta_parent}, " +
          "{compression_method}, {line_delimiter}, {content_hash_code}, {character_encoding}, {stored_length}, {content_bytes} ) " +
          "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	/**
	 * Decides whether the modified column is written and read as epoch milliseconds or as a SQL
	 * timestamp.
	 */
	private IDbProvider fDbProvider;

	/**
	 * Every statement this class prepares runs on this connection. The class never commits or
	 * closes it, so transaction control stays with whoever set it.
	 */
	private Connection fConnection;
    
	private RepositoryQueryRewriter rewriter;
	/**
	 * The arguments are stored without null checks, so a missing connection or rewriter only
	 * surfaces when the first query runs.
	 */
	public ContentStorage(Connection connection, RepositoryQueryRewriter rewriter, IDbProvider provider) {
		setConnection(connection);
		this.rewriter=rewriter;
		fDbProvider = provider;
	}
	
	private IDbProvider dbProvider() {
		return fDbProvider;
	}

	/**
	 * Read content from the repository content storage.
	 * 
	 * @param aContentId
	 *            {@link UUID} of the content whose bytes are desired.
	 * @param anExtractor
	 *            {@link IStoredContentExtractor} that consumes the stored content.
	 * @throws TeamRepositoryException
	 *             there's a problem with the repository content storage.
	 * @throws ContentStorageException
	 *             there's a problem reading content from the content storage.
	 */
	public void readContent(UUID aContentId, IStoredContentExtractor anExtractor)
			throws TeamRepositoryException {
		
		if (logger.isDebugEnabled()) logger.debug(createMsg("readFile -> ", aContentId));

		PreparedStatement ps = null;
		ResultSet rs = null;
		InputStream stream = null;
		try {
			// The statement binds the content id to the single placeholder of the read query.
			ps = statement(aContentId, rewriter.rewriteQuery(readQuery()));
			rs = ps.executeQuery();
			// A missing row means the id is unknown, and the else branch reports it as
			// does-not-exist.
			if (rs.next()) {
				// {mime_type}, {file_size}, {delta_parent}, {owner_item_uuid}, {compression_method}, {modified}, {line_delimiter}, {content_hash_code}, {character_encoding}, {stored_length}, {claimed}, {owner_item_type_dbid}, {content_bytes}
				String type = rs.getString(1);
				long len = rs.getLong(2);
				String deltaParent = rs.getString(3);
				// The owner column goes through UUID.valueOf, while the delta parent below goes
				// through DBUUID.valueOfNullable and may yield null.
				UUID ownerItemId = UUID.valueOf(rs.getString(4));
				int compressionMethod = rs.getInt(5);
				Timestamp lastModified;
				// When the provider stores longs, the raw milliseconds are wrapped in a Timestamp;
				// otherwise the column is read as a SQL timestamp directly.
				if (dbProvider().storesLongsForTimestamps()) {
					lastModified = new Timestamp(rs.getLong(6));
				} else {
					lastModified = rs.getTimestamp(6);
				}
				int lineDelimiter = rs.getInt(7);
				HashCode contentHashCode = new HashCode(rs.getLong(8));
				String encoding = rs.getString(9);
				long storedLength = rs.getLong(10);
				boolean claimed = rs.getBoolean(11);
				int ownerItemTypeDBId = rs.getInt(12);
				// The binary stream comes from the open result set, so the extractor must consume
				// it before the finally block closes rs, ps and the stream.
				stream = rs.getBinaryStream(13);
				
				// A missing stream is treated as empty content
				if ( stream == null )  
				{
					stream = new UnsynchronizedByteArrayInputStream(new byte[0]);
				}
				
				// The check runs after the row is read, so content whose owner is being deleted
				// produces the same message as content that does not exist.
				if(ItemCleanup.isPartiallyDeleted(ownerItemId)){
					// found content, but is in the process of being deleted
					throw new ContentStorageException(NLS.bind(DOES_NOT_EXIST_MSG, aContentId));
				}
				
				StoredContent storedContent = new StoredContent(aContentId, claimed, ownerItemId, ownerItemTypeDBId,
				        stream, len, storedLength, type, LineDelimiter.getLineDelimiter(lineDelimiter), lastModified, DBUUID.valueOfNullable(deltaParent),
				        CompressionMethod.getCompressionMethod(compressionMethod), contentHashCode, encoding);
				
				// Extraction happens before the duplicate-row check, so if two rows share an id
				// the extractor has already consumed the first one when the exception is raised.
				anExtractor.extract(storedContent);
				
				// should only be one row back from query ... if there's more than
				// there is a problem.
				if (rs.next()) {
					throw new ContentStorageException(NLS.bind(ONE_CONTENT_ROW_MSG, aContentId));
				}
			} else {
			
				throw new ContentStorageException(NLS.bind(DOES_NOT_EXIST_MSG, aContentId));

			}
		} catch (SQLException e) {
			// SQL and I/O failures are logged and then wrapped, so callers only see
			// ContentStorageException for them.
			logger.error(e);
			throw new ContentStorageException(e);
		} catch (IOException e) {
			logger.error(e);
			throw new ContentStorageException(e);
		} catch (ContentStorageException e)
		{	
			throw e;
		}
		finally {
			// always release the result set, statement and stream
			try {
				// Errors while closing are only logged, so they never replace an exception that is
				// already propagating.
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				logger.error(e);
			}
			
			// The stream is closed on its own, after the result set and statement, and a failure
			// there is also only logged.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
					logger.error(ex);
				}
			}
		}
	}
	
	/**
	 * The message templates are looked up once, when the class loads. NLS.bind fills them later;
	 * for example, this one receives the content id, the file size and the size limit.
	 */
	public static String CONTENT_FILE_TOO_LARGE_MSG = Messages.getServerString("ContentStorage.contentFileSize"); //$NON-NLS-1$;
	static final String ONE_CONTENT_ROW_MSG = Messages.getServerString("ContentStorage.moreThanOneContent"); //$NON-NLS-1$

	static final String DOES_NOT_EXIST_MSG = Messages.getServerString("ContentStorage.noSuchContent"); //$NON-NLS-1$
    
	static final String UNEXPECTED_MSG = Messages.getServerString("ContentStorage.unexpectedIdentifier"); //$NON-NLS-1$
	
	static final String EXPECTED_UNIQUE_MSG = Messages.getServerString("ContentStorage.expectedUnique"); //$NON-NLS-1$
	
	static final String EXPECTED_UPDATE_ROW_MSG = Messages.getServerString("ContentStorage.expectedOneUpdate"); //$NON-NLS-1$
	
	static final String FAILED_TO_CLAIM_MSG = Messages.getServerString("ContentStorage.failedClaim"); //$NON-NLS-1$
	
	static final String FILED_SAVED_DOES_NOT_MATCH_MSG = Messages.getServerString("ContentStorage.attributeDoesNotMatch"); //$NON-NLS-1$
	
    static final String CANNOT_CALIM_DIFF_ITEM_MSG = Messages.getServerString("ContentStorage.cannotClaimContent"); //$NON-NLS-1$

	/**
	 * These are attribute labels passed to wrongAttributeValue, so a mismatch message names the
	 * field that differs.
	 */
	static final String SIZE = "size";
	static final String MIME_TYPE = "mime type";
	static final String CHARACTER_ENCODING = "character encoding";
	static final String LINE_DELIMITER = "line delimiter";
	static final String CONTENT_HASH_CODE = "content hash code";
	static final String OWNER_ITEMID = "owner itemId";
	/**
	 * Inserts one row for the content and returns the count from executeUpdate, which is 1 for a
	 * successful insert. Any exception during binding or execution is logged and rethrown as
	 * ContentStorageException.
	 */
	public int saveContent(StoredContent aContent)
			throws ContentStorageException {
		UUID uuid = aContent.uuid();
		
		int fileLength  = (int)aContent.size();
		
		// A size above DbDataValidityUtil.MAX_LOB_FILE_SIZE is rejected before any statement is
		// prepared. The message carries the id, the size and the limit.
		long maxSize = DbDataValidityUtil.MAX_LOB_FILE_SIZE;
		if (fileLength > maxSize) {
			String key = CONTENT_FILE_TOO_LARGE_MSG;
	
			throw new ContentStorageException(NLS.bind(key, new Object[] { uuid,
					Integer.valueOf(fileLength), Long.valueOf(maxSize) }));
		}
		// A null delta parent is passed on as null, and insertStmt then binds a typed SQL NULL.
		UUID parentDelta = aContent.deltaParent();
		if (logger.isDebugEnabled()) logger.debug(createMsg("saveFile -> ", uuid, fileLength));
		PreparedStatement ps = null;
		try {
			// The modified column receives the time of saving, not a time taken from the content.
			// The line delimiter and compression method are converted to their column values here.
			ps = insertStmt(uuid.getUuidValue(), aContent.claimed(), aContent.ownerItemId().getUuidValue(), aContent.ownerItemTypeDBId(),
					aContent.contentStream(), aContent.mimeType(), aContent.characterEncoding(), 
                    aContent.lineDelimiter().columnValue(), now(), 
					(int)aContent.size(), (int)aContent.storedSize(), aContent.compressionMethod().columnValue(), parentDelta == null ? null : parentDelta.getUuidValue(), aContent.contentHashCode().getValue());
			int rows = ps.executeUpdate();
			return rows;
		} catch (Exception e) {
			logger.error(e);
			throw new ContentStorageException(e);
		} 
		finally {
			  // The statement is closed whether the insert succeeded or not, and a failure while
			  // closing is only logged.
			  if (ps != null) {
				  try {
					  ps.close();
					  ps = null;
				  } catch (SQLException e) {
					  logger.error(e);
				  }
			  }
		}
	}
	/**
	 * Looks up storage rows for a list of UUIDs or Content objects and passes each row found to
	 * the visitor as a StoredContent, with its bytes only when includeContentStream is true. Ids
	 * that have no row get no call, and calls follow result-set order rather than list order.
	 */
	public void visitContentById(List contentToVisit, final boolean includeContentStream,
			final IRepositoryDataMediator.IContentReceiver visitor) throws TeamRepositoryException {
		String[] rawContentIds = new String[contentToVisit.size()];
		int index = 0;
		
		// The index advances in the loop header so it stays aligned with the iterator. Any element
		// that is neither a UUID nor a Content aborts before a query runs.
		for (Iterator itr = contentToVisit.iterator(); itr.hasNext(); index++) {
			Object item = itr.next();
			if (item instanceof UUID) {
				UUID id = (UUID) item;
				rawContentIds[index] = id.getUuidValue();
			} else if (item instanceof Content) {
				Content content = (Content) item;
				rawContentIds[index] = content.getContentId().getUuidValue();
			} else {
				throw new InternalRepositoryException(NLS.bind(UNEXPECTED_MSG,
						item));
			}
		}
		ResultSet rs = null;
		try {
				String query = metadataQueryStart(includeContentStream);
				query = rewriter.rewriteQuery(query);
				// The raw id strings and the open connection are handed to QueryByBlocksFactory,
				// and FetchRows walks the result set it returns.
				rs = QueryByBlocksFactory.exec(getConnection(), query, null, rawContentIds, ""); //$NON-NLS-1$
				// Each processRow call maps the current row to a StoredContent, using the column
				// order built by metadataQueryStart.
				new FetchRows(rs) {
                    
                    protected void processRow() throws InternalRepositoryException, java.sql.SQLException {
                        UUID id = DBUUID.valueOfNullable(getString(1));
                        String mimeType = getString(2);
    					long fileSize = getLong(3);
    					UUID deltaParent = DBUUID.valueOfNullable(getString(4));
    					UUID ownerItemId = DBUUID.valueOfNullable(getString(5));
                        
                        // found content, but is in the process of being deleted - skip it
                        if (ItemCleanup.isPartiallyDeleted(ownerItemId)) {
                            return;
                        }
    					int rawCompressionMethod = getInt(6);
    					Timestamp modified = getTimestamp(7);
    					int rawLineDelimiter = getInt(8);
    					HashCode contentHashCode = new HashCode(getLong(9));
                        
    					InputStream contentStream = null;
    					String encoding =  getString(10);
                        long storedSize = getLong(11);
                        boolean claimed = getBoolean(12);
                        int ownerItemTypeDBId = getInt(13);

    					// Column 14 exists only when the query included content bytes.
    					if (includeContentStream) {
    						contentStream = getBinaryStream(14);
    						if (contentStream == null) {
    							// As in readContent, a null bytes column becomes an empty stream,
    							// so receivers never see a null stream when bytes were requested.
    							contentStream = new UnsynchronizedByteArrayInputStream(new byte[0]);
    						}
    					}
                        LineDelimiter lineDelimiter = LineDelimiter.getLineDelimiter(rawLineDelimiter);
                        CompressionMethod compressionMethod = CompressionMethod.getCompressionMethod(rawCompressionMethod);
    					StoredContent storedContent = new StoredContent(id, claimed, ownerItemId, ownerItemTypeDBId,
    							contentStream, fileSize, storedSize, mimeType, lineDelimiter, modified, deltaParent, compressionMethod,
    							contentHashCode, encoding);
    					// The visitor runs while the row is current, so a content stream it
    					// receives must be used before the next row is fetched.
    					visitor.receiveContent(storedContent);
                    }
    				
    			}.execute();
				// It is cleared once execute returns normally, so the finally block closes rs only
				// when an exception left it set.
				rs = null;
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
					logger.error(e);
				}
			}
		}      
	}
	/**
	 * Returns metadata-only StoredContent objects without bytes. Ids with no row, or with a partly
	 * deleted owner, are left out, so the list may be shorter than the input or empty.
	 */
	public List<StoredContent> getContentMetadata(List contentToVisit) throws TeamRepositoryException {
		final List<StoredContent> result = new ArrayList<StoredContent>();
		IRepositoryDataMediator.IContentReceiver visitor = new IRepositoryDataMediator.IContentReceiver() {
			public void receiveContent(StoredContent storedContent) {
				result.add(storedContent);
			}};
		visitContentById(contentToVisit, false, visitor);
		return result;
	}
	/**
	 * Claims unclaimed content for the given owner item (whose item type has the given database
	 * id), or confirms that the owner already holds it. Returns false when the content or its
	 * required rows are missing, and throws on attribute or owner mismatch.
	 */
	public boolean claimOrConfirmContent(Content content, UUID ownerItemId, int ownerItemTypeDBId,
			boolean allowMissingPredecessor) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) logger.debug(createMsg("claimOrConfirmContent -> ", content.toString())); //$NON-NLS-1$
		// verify that the content exists in the database with the correct attributes.  If not, fail.
		// If attributes are ok, claim if it's unclaimed, fail if it's claimed by someone else.
		List<UUID> contentList;
		// One query asks for the content alone, or for the content together with its delta
		// predecessor.
		if (content.getDeltaPredecessor() == null) {
			contentList = Collections.singletonList(content.getContentId());
		} else {
			contentList = new ArrayList<UUID>(2);
			contentList.add(content.getContentId());
			contentList.add(content.getDeltaPredecessor());
		}
		final List<StoredContent> metadataList = getContentMetadata(contentList);
		// An empty result means neither row was usable, and the caller gets false rather than an
		// exception.
		if (metadataList.isEmpty()) {
			return false;
		}
		// More rows than requested ids means an id matched more than one row.
		if (metadataList.size() > contentList.size()) {
			throw new InternalRepositoryException(NLS.bind(EXPECTED_UNIQUE_MSG, Integer.valueOf(metadataList.size())));
		}
		StoredContent storedContent;
		StoredContent deltaPredecessor = null;
		// Rows come back in result-set order, so the first row may be the predecessor. The
		// branches below decide which row is which.
		storedContent = metadataList.get(0);
		if (!storedContent.uuid().equals(content.getContentId())) {
			// If no predecessor was requested, a row with any other id is an internal error.
			if (content.getDeltaPredecessor() == null) {
				throw new InternalRepositoryException("Incorrect content id returned, asked " + content.getContentId() + " got " + storedContent.uuid());
			}
			
			// Only the predecessor came back, so the content itself is missing and the method
			// reports false.
			if (metadataList.size() == 1) {
				return false;
			}
			deltaPredecessor = storedContent;
			storedContent = metadataList.get(1);
			if (!storedContent.uuid().equals(content.getContentId())) {
				return false;
			}
		} else if (content.getDeltaPredecessor() != null) {
			if (metadataList.size() == 1) {
			    if (!allowMissingPredecessor) {
			        throw new TeamRepositoryException("Failed to find delta predecessor " + content.getDeltaPredecessor());
			    }
			} else {
				deltaPredecessor = metadataList.get(1);
				
			}
		}
		// These three checks enforce one rule: a fetched predecessor exists exactly when one was
		// requested and found, and its id matches the requested one.
		if (content.getDeltaPredecessor() != null && deltaPredecessor == null && !allowMissingPredecessor) {
			throw new InternalRepositoryException("Did not fetch a delta predecessor even though it was required");
		} 
		if (deltaPredecessor != null && content.getDeltaPredecessor() == null) {
			throw new InternalRepositoryException("Fetched a predecessor even though it doesn't exist?");
		}
        if (deltaPredecessor != null && !deltaPredecessor.uuid().equals(content.getDeltaPredecessor())) {
            throw new InternalRepositoryException("Incorrect predecessor returned, asked " + content.getDeltaPredecessor() + " got " + deltaPredecessor.uuid());            
        }
		// Each mismatch throws through wrongAttributeValue, so the first attribute that differs
		// stops the method. The order is size, MIME type, encoding, line delimiter and hash code.
		if (storedContent.size() != content.getContentLength()) {
			wrongAttributeValue(SIZE, storedContent.size(), content.getContentLength());		
		}
		if (!storedContent.mimeType().equals(content.getContentType())) {
			wrongAttributeValue(MIME_TYPE, storedContent.mimeType(), content.getContentType());	
		}
		// A null encoding compares equal to an empty one; for example, a stored null and a
		// requested empty string pass.
		String storedEncoding = storedContent.characterEncoding() == null ? "" : storedContent.characterEncoding();
		String contentEncoding = content.getCharacterEncoding() == null ? "" : content.getCharacterEncoding();
		if (!storedEncoding.equals(contentEncoding)) {
			wrongAttributeValue(CHARACTER_ENCODING, storedEncoding, contentEncoding);
		}
		// The delimiter is compared only when the caller asks for the platform delimiter. In that
		// case a stored LF or platform value passes, and any other stored value throws. Other
		// requested delimiters are not compared.
		if (content.getLineDelimiter() == LineDelimiter.LINE_DELIMITER_PLATFORM &&
		        storedContent.lineDelimiter() != LineDelimiter.LINE_DELIMITER_LF && 
		        storedContent.lineDelimiter() != content.getLineDelimiter()) { 
			wrongAttributeValue(LINE_DELIMITER, storedContent.lineDelimiter(), content.getLineDelimiter());
		}
		if (!storedContent.contentHashCode().equals(content.getRawHashCode())) {
			wrongAttributeValue(CONTENT_HASH_CODE, storedContent.contentHashCode(), content.getRawHashCode());
		}
		// Unclaimed content is validated and then claimed. Content already owned by the same item
		// is only validated, so a repeated call still returns true. Any other owner throws through
		// wrongAttributeValue.
		if (!storedContent.claimed()) {
			// claim it
			validateContentToClaim(storedContent, deltaPredecessor, content, ownerItemId);
			claimContent(content, ownerItemId, ownerItemTypeDBId);
			return true;
		} else if (ownerItemId.equals(storedContent.ownerItemId())) {
			validateContentToClaim(storedContent, deltaPredecessor, content, ownerItemId);
			return true;
		} else {
			wrongAttributeValue(OWNER_ITEMID, storedContent.ownerItemId(), ownerItemId);
			return false;
		}
	}
    /**
     * Throws when a fetched predecessor belongs to a different item than the claimer, when the
     * stored row has a delta parent but the content has no predecessor, or when the stored parent
     * and the requested predecessor disagree in a way the rules below reject.
     */
    private void validateContentToClaim(StoredContent storedContent, StoredContent deltaPredecessor, Content content, UUID ownerItemId)
        throws TeamRepositoryException {
            // a fetched delta predecessor must belong to the claiming item, and the
            // stored delta parent must be consistent with the content's predecessor
            if (deltaPredecessor != null) {
                if (!deltaPredecessor.ownerItemId().equals(ownerItemId)) {
                    throw new TeamRepositoryException(CANNOT_CALIM_DIFF_ITEM_MSG);
                }
            }
            if (storedContent.deltaParent() != null) {
                if (content.getDeltaPredecessor() == null) {
                    throw new TeamRepositoryException("The stored content has a predecessor but the IContent does not");
                }
                // both content objects have a delta predecessor...
                if (!storedContent.deltaParent().equals(content.getDeltaPredecessor())) {
                    // The IContent's predecessor and the stored delta parent differ -- the fetched predecessor must descend from the stored parent
                    if (deltaPredecessor != null &&
                            (deltaPredecessor.deltaParent() == null || !deltaPredecessor.deltaParent().equals(storedContent.deltaParent()))) {
                        throw new TeamRepositoryException("Different predecessors specified in put() and IContent");
                    }
                    if (!storedContent.claimed()) {
                        // The content is unclaimed -- its delta parent must belong to the claiming item
                        List realParent = getContentMetadata(Collections.singletonList(storedContent.deltaParent()));
                        // Exactly one row carrying P's id is required. A missing row, or a row
                        // whose owner is being deleted, leaves realParent empty and causes a
                        // throw.
                        if (realParent.size() != 1 || !((StoredContent) realParent.get(0)).uuid().equals(storedContent.deltaParent())) {
                            throw new InternalRepositoryException("Failed to fetch delta parent");
                        }
                        if (!((StoredContent) realParent.get(0)).ownerItemId().equals(ownerItemId)) {
                            throw new TeamRepositoryException("The delta parent is owned by a different item than the specified predecessor.");
                        }
                    }
                }
            }
    }
    /**
     * Marks the content claimed by the owner item, provided it is still unclaimed.
     */
    private void claimContent(Content content, UUID ownerItemId, int ownerItemTypeDBId) throws InternalRepositoryException {
		String stmt = rewriter.rewriteQuery(UPDATE_CLAIM);
		PreparedStatement ps = null;
		try {
			ps = getConnection().prepareStatement(stmt);
			// Parameters 1 to 3 set the claimed flag and the owner. Parameter 4 selects the row by
			// content id, and parameter 5 requires the row to still be unclaimed.
			ps.setBoolean(1, true);
			ps.setString(2, ownerItemId.getUuidValue());
			ps.setInt(3, ownerItemTypeDBId);
			ps.setString(4, content.getContentId().getUuidValue());
			ps.setBoolean(5, false);
			int rows = ps.executeUpdate();
			// Any count other than one means the row was claimed meanwhile or no longer exists.
			if (rows != 1) {
				throw new InternalRepositoryException(NLS.bind(EXPECTED_UPDATE_ROW_MSG, new Object[] { Integer.valueOf(rows), content }));
			}
			// On success the statement is closed here and set to null, so the finally block skips
			// it. On an exception, the finally block closes it.
			ps.close();
			ps = null;
		} catch (SQLException e) {
			// SQL failures are wrapped with the content in the message and are not logged here,
			// unlike in the read and save methods.
			throw new InternalRepositoryException(NLS.bind(FAILED_TO_CLAIM_MSG, content), e);
		} finally {
			  if (ps != null) {
				  try {
					  ps.close();
					  ps = null;
				  } catch (SQLException e) {
					  logger.error(e);
				  }
			  }
		}
	}
	/**
	 * Always throws. The message binds the attribute label, the stored value and the supplied
	 * value, in that order.
	 */
	private static void wrongAttributeValue(String attributeName, Object oldVal, Object newVal) throws TeamRepositoryException {
		throw new TeamRepositoryException(NLS.bind(FILED_SAVED_DOES_NOT_MATCH_MSG, new Object[] { attributeName, oldVal, newVal }));
	}
	/**
	 * Returns true when at least one row has the id. On the normal path the result set is closed
	 * explicitly; if a failure happens, closing the statement in finally also closes its result
	 * set, as JDBC requires.
	 */
	public boolean contentExists(UUID uuid) throws ContentStorageException {
		if (logger.isDebugEnabled()) logger.debug(createMsg("contentExists -> ", uuid));
        PreparedStatement ps = null;
		try {
			boolean result = false;
			ps = statement(uuid, rewriter.rewriteQuery(EXISTS_QUERY));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				result = true;
			} else {
				result = false;
			}
			rs.close();
			ps.close();
			ps = null;
			return result;
		} catch (SQLException e) {
			logger.error(e);
			throw new ContentStorageException(e);
		} finally {
			  if (ps != null) {
				  try {
					  ps.close();
					  ps = null;
				  } catch (SQLException e) {
					  logger.error(e);
				  }
			  }
		}
	}
	/**
	 * Returns null both when the content has no row and when its delta parent column is null or
	 * empty, so callers cannot tell these cases apart.
	 */
	public UUID getDeltaPredecessor(UUID uuid) throws ContentStorageException {
		if (logger.isDebugEnabled()) logger.debug(createMsg("getDeltaPredecessor -> ", uuid));
        PreparedStatement ps = null;
		try {
			UUID result = null;
			ps = statement(uuid,rewriter.rewriteQuery(DELTA_PREDECESSOR_QUERY));
			ResultSet rs= ps.executeQuery();
			if (rs.next()) {
				String deltaParentIdStr = rs.getString(1);
				// An empty string is treated like NULL, because UUID.valueOf would not yield a
				// usable id from it.
				if (deltaParentIdStr != null && !deltaParentIdStr.equals("")) {
					result = UUID.valueOf(deltaParentIdStr);
				}
			}
			rs.close();
			ps.close();
			ps = null;
			return result;
		} catch (SQLException e) {
			logger.error(e);
			throw new ContentStorageException(e);
		} finally {
			  if (ps != null) {
				  try {
					  ps.close();
					  ps = null;
				  } catch (SQLException e) {
					  logger.error(e);
				  }
			  }
		}
	}
	/**
	 * Prepares the query with the content id bound to its first and only placeholder; every
	 * single-id lookup in this class goes through here. The caller must close the returned
	 * statement.
	 */
	private PreparedStatement statement(UUID uid, String aQuery)
			throws SQLException {
		String query = rewriter.rewriteQuery(aQuery);
		PreparedStatement ps = getConnection().prepareStatement(query);
		ps.setString(1, uid.getUuidValue());
		return ps;
	}

	/**
	 * Binds all 14 parameters in INSERT_QUERY order and returns the statement unexecuted;
	 * saveContent runs it and closes it.
	 */
	private PreparedStatement insertStmt(String uid, boolean claimed, String ownerItemId, int ownerItemTypeDBId,
			InputStream contentStream, String mimeType,
			String characterEncoding, int columnLineDelimiter, Timestamp modified, int fileSize, 
			int compressedSize, int compressedMethod, String deltaParent, long contentHashCodeValue) throws ContentStorageException, SQLException {
		String stmt = rewriter.rewriteQuery(INSERT_QUERY);
		PreparedStatement ps = getConnection().prepareStatement(
				stmt);
		ps.setString(1, uid);
		ps.setBoolean(2, claimed);
		ps.setString(3, ownerItemId);
		ps.setInt(4, ownerItemTypeDBId);
		ps.setInt(5, fileSize);
		// A null MIME type is bound as a typed NULL instead of passing null to setString.
		if (mimeType == null) {
			ps.setNull(6, Types.CHAR);
		} else {
			ps.setString(6, mimeType);
		}
		// A null time still needs a NULL of the column's type. BIGINT or TIMESTAMP is chosen from
		// the current database's provider, matching how a non-null value is written below.
		if ( modified == null ) {
			if ( RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps() ) {
				ps.setNull(7, Types.BIGINT);
			} else {
				ps.setNull(7, Types.TIMESTAMP );
			}
		} else {
			if (dbProvider().storesLongsForTimestamps()) {
				ps.setLong(7, modified.getTime());
			} else {
				ps.setTimestamp(7, modified);
			}
		}
		if ( deltaParent == null ) {
			ps.setNull(8, Types.CHAR);
		} else {
			ps.setString(8, deltaParent);
		}
        ps.setInt(9, compressedMethod);
        ps.setInt(10, columnLineDelimiter);
        ps.setLong(11, contentHashCodeValue);
        ps.setString(12, characterEncoding);
		// The stream length is the stored (compressed) size, while the file size column gets the
		// uncompressed size.
        ps.setLong(13, compressedSize);
		// The stream is bound with the stored length, so the driver reads exactly that many bytes
		// from contentStream.
		ps.setBinaryStream(14, contentStream, compressedSize);
		return ps;
	}


	/**
	 * Returns the connection that every query and update in this class runs on.
	 */
	public Connection getConnection() {
		return fConnection;
	}

	public void setConnection(Connection connection) {
		fConnection = connection;
	}

	/**
	 * True only after a non-null connection has been set.
	 */
	protected boolean hasConnection() {
		if (fConnection != null)
			return true;
		return false;
	}

	/**
	 * Builds a debug line by appending the argument's toString to the prefix.
	 */
	private String createMsg(String aMsg, Object anArg) {
		StringBuffer msg = new StringBuffer();
		msg.append(aMsg).append(anArg);
		return msg.toString();
	}

	/**
	 * Same as the two-argument form, with the length appended; for example, "saveFile -> " with
	 * length 42 ends in " length: 42".
	 */
	private String createMsg(String aMsg, Object anArg, int length) {
		StringBuffer msg = new StringBuffer();
		msg.append(aMsg).append(anArg).append(" length: ").append(length);//$NON-NLS-1$
		return msg.toString();
	}
	
	/**
	 * Wall-clock time from the JVM, used as the modified value for new rows.
	 */
	private Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}
	
	/**
	 * The column order must match the getter indices in readContent, with the stored length at 10
	 * and the bytes last, at 13.
	 */
	private String readQuery() throws ContentStorageException
	{
		// Filtering on the content id is expected to return exactly one row, and readContent
		// throws if a second row appears.
		StringBuilder query = new StringBuilder();
		query.append("select {mime_type}, {file_size}, {delta_parent}, {owner_item_uuid}, {compression_method}, ") //$NON-NLS-1$
			 .append("{modified}, {line_delimiter}, {content_hash_code}, {character_encoding}, ") //$NON-NLS-1$
			 .append("{stored_length}, {claimed}, {owner_item_type_dbid}, ") //$NON-NLS-1$
			 .append("{content_bytes} from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?"); //$NON-NLS-1$
		return query.toString();
	}
	
	/**
	 * The column order must match the getter indices in processRow; content bytes are column 14
	 * only when includeContent is true. The text ends with "in " so that an id list completes it.
	 */
	private String metadataQueryStart(boolean includeContent) throws ContentStorageException
	{
		// The metadata columns end at index 13 with the owner item type id, so processRow can read
		// them the same way whether or not the bytes column is added.
		StringBuilder query = new StringBuilder();
		query.append("select {uuid}, {mime_type}, {file_size}, {delta_parent}, {owner_item_uuid}, {compression_method}, ") //$NON-NLS-1$
			 .append("{modified}, {line_delimiter}, {content_hash_code}, {character_encoding}, ") //$NON-NLS-1$
			 .append("{stored_length}, {claimed}, {owner_item_type_dbid}"); //$NON-NLS-1$
		if (includeContent) {
			query.append(", {content_bytes} ");
		}
		query.append("from {REPOSITORY.CONTENT_STORAGE} where {uuid} in ");
		return query.toString();
	}
}

/*
 * Tests Defect41606Repairer against the content storage table. Each test saves an item holding
 * one, two or three stored contents, and inserts extra rows into the table that name the item as
 * owner. It then runs repairTables and polls until the row count for that owner falls back to the
 * number of real contents. The extra rows are written with raw JDBC inside a repository
 * transaction, using SQL whose braced table and column names are rewritten against the repository
 * schema. All four tests return early when isDb2z() is true.
 */
package com.ibm.team.repository.service.tests.internal.repair;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.internal.tests.ContentHolder;
import com.ibm.team.repository.internal.tests.ContentListHolder;
import com.ibm.team.repository.internal.tests.SingleContentHolder;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.migration.internal.repair.Defect41606Repairer;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.repository.service.tests.api.AbstractRepositoryServiceTest;
import com.ibm.team.repository.service.tests.api.IUnlockedRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class Defect41606RepairerTests extends AbstractRepositoryServiceTest {

	/**
	 * Body of every stored content and of each inserted row. Its 25 characters are all ASCII, so
	 * the UTF-8 byte count, the length passed to storeContent3, and the file and stored lengths of
	 * the inserted rows all equal 25.
	 */
	private static final String CONTENT_TEXT = "A snippet of content text";
	/**
	 * Namespace whose schema the query rewriter uses to resolve braced names.
	 */
	private static final String PACKAGE_NS_URI = "com.ibm.team.repository";


	public Defect41606RepairerTests(String name) {
		super(name);
	}

	public void testSimpleCase() throws Exception {
		if (isDb2z()) {
			return;
		}
		SingleContentHolder contentHolder = TestsFactory.eINSTANCE.createSingleContentHolder();
		contentHolder.initNew();
		contentHolder.setContextId(IContext.PUBLIC);
		contentHolder.setContent( newContent() );
		contentHolder = (SingleContentHolder) getUnlockedItemService().saveItem(contentHolder);
		
		pause(1000);

		// Five extra rows plus the one real content give 6 rows, which is above the setup
		// threshold of 5 in addBogusRows.
		addBogusRows(5, contentHolder);

		runRepair();

		// Check up to three times with a five second wait interval in between each time.
		int numTries = 3;
		// On the third miss numTries reaches 0 and assertEquals fails, because numRows isn't 1
		// there. Before that the loop waits 5 seconds and counts again, so a slow repair gets
		// about 10 seconds in all.
		while (true) {
			int numRows = getNumRowsForOwner(contentHolder);
			if (numRows == 1) {
				break;
			}
			--numTries;
			if (numTries == 0) {
				assertEquals("should only be one row after running repair", 1, numRows);
			}
			pause(5000);
		}
	}
	
	public void testMultipleContent() throws Exception {
		if (isDb2z()) {
			return;
		}
		ContentHolder contentHolder = TestsFactory.eINSTANCE.createContentHolder();
		contentHolder.initNew();
		contentHolder.setContextId(IContext.PUBLIC);
		contentHolder.setContent( newContent() );
		// Two contents, so two rows must remain after the repair.
		contentHolder.setContent2( newContent());
		contentHolder = (ContentHolder) getUnlockedItemService().saveItem(contentHolder);
		
		pause(1000);

		addBogusRows(5, contentHolder);

		runRepair();

		// Check up to three times with a five second wait interval in between each time.
		int numTries = 3;
		while (true) {
			int numRows = getNumRowsForOwner(contentHolder);
			if (numRows == 2) {
				break;
			}
			--numTries;
			if (numTries == 0) {
				assertEquals("should only be two rows after running repair", 2, numRows);
			}
			pause(5000);
		}
	}

	public void testContentList() throws Exception {
		if (isDb2z()) {
			return;
		}
		ContentListHolder contentListHolder = TestsFactory.eINSTANCE.createContentListHolder();
		contentListHolder.initNew();
		contentListHolder.setContextId(IContext.PUBLIC);
		// Three contents in the list give three legitimate rows.
		contentListHolder.getContent().add( newContent() );
		contentListHolder.getContent().add( newContent() );
		contentListHolder.getContent().add( newContent() );
		contentListHolder = (ContentListHolder) getUnlockedItemService().saveItem(contentListHolder);
		
		pause(1000);

		addBogusRows(5, contentListHolder);
		
		runRepair();
		
		// Check up to three times with a five second wait interval in between each time.
		int numTries = 3;
		while (true) {
			int numRows = getNumRowsForOwner(contentListHolder);
			if (numRows == 3) {
				break;
			}
			--numTries;
			if (numTries == 0) {
				assertEquals("should only be three rows after running repair", 3, numRows);
			}
			pause(5000);
		}
	}
	
	public void testLotsOfContentToDelete() throws Exception {
		if (isDb2z()) {
			return;
		}
		SingleContentHolder contentHolder = TestsFactory.eINSTANCE.createSingleContentHolder();
		contentHolder.initNew();
		contentHolder.setContextId(IContext.PUBLIC);
		contentHolder.setContent( newContent() );
		contentHolder = (SingleContentHolder) getUnlockedItemService().saveItem(contentHolder);
		
		pause(1000);

		// 1024 extra rows make the repair remove many rows for a single owner before the count can
		// return to 1.
		addBogusRows(1024, contentHolder);
		
		runRepair();
		
		// Check up to three times with a five second wait interval in between each time.
		int numTries = 3;
		while (true) {
			int numRows = getNumRowsForOwner(contentHolder);
			if (numRows == 1) {
				break;
			}
			--numTries;
			if (numTries == 0) {
				assertEquals("should only be one row after running repair", 1, numRows);
			}
			pause(5000);
		}
	}
	
	
	private IContent newContent() throws TeamRepositoryException, IOException {
		InputStream in = new ByteArrayInputStream(CONTENT_TEXT.getBytes("UTF-8"));
		HashCode contentHashCode = HashCode.createHashCode(in);
		// The hash is computed from the stream first; reset rewinds the ByteArrayInputStream to
		// its start, so storeContent3 reads all 25 bytes again.
		in.reset();
		return getContentService().storeContent3("text/plain", "us-ascii", LineDelimiter.LINE_DELIMITER_NONE,  in, CONTENT_TEXT.length(), null, contentHashCode);
	}
	
	/**
	 * Inserts numRows rows, then counts every row for the owner, real ones included, and a count
	 * above 5 is enough. Each retry inserts another numRows rows, so rows pile up across tries,
	 * and after the third low count the assertTrue fails.
	 */
	private void addBogusRows(int numRows, Item contentHolder) throws TeamRepositoryException {
		int numTries = 3;
		while (true) {
			addBogusRowsToContentStorageTable(contentHolder, numRows);
			// Check up to three times with a one second wait interval in between each time.
			int rowsInDb = getNumRowsForOwner(contentHolder);
			if (rowsInDb > 5) {
				return;
			}
			--numTries;
			if (numTries <= 0) {
				assertTrue("setup of test failed - not enough bogus rows in content_storage table: "+rowsInDb, rowsInDb > 5);
			}
			pause(1000);
		}
	}
	
	
	private void addBogusRowsToContentStorageTable(IItemHandle owningItem, int numRows) throws TeamRepositoryException {
		for (int i = 0; i < numRows; ++i) {
			addBogusRowToContentStorageTable(owningItem);
		}
	}
	
	private void addBogusRowToContentStorageTable(IItemHandle owningItem) throws TeamRepositoryException {
		// Each row gets a fresh UUID but the owner's UUID and item type DBID, so the count query
		// for that owner includes it.
		final String uuid = UUID.generate().getUuidValue();
		final boolean claimed = true;
		final String ownerItemUuid = owningItem.getItemId().getUuidValue();
		final int ownerItemTypeDbid = ItemTypesToDBIDs.INSTANCE.getDBID(owningItem.getItemType());
		final int fileSize = CONTENT_TEXT.length();
		
		final String mimeType = null;
		// Back-dated by 10000 ms, so the row's modified time is ten seconds before it is inserted.
		final Timestamp modified = new Timestamp(System.currentTimeMillis() - 10000);
		final String deltaParent = null;
		final String characterEncoding = null;
		final int storedLength = CONTENT_TEXT.length();
		InputStream inTmp;
		try {
			inTmp = new ByteArrayInputStream(CONTENT_TEXT.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			fail("Could not find UTF-8 (should never happen)");
			// fail throws, but the compiler can't tell that, so this return is needed for inTmp to
			// be definitely assigned below.
			return;
		}
		final InputStream contentBytes = inTmp;			// inner class can only reference final local variables of enclosing method
		
		try {
		
			IRepositoryRunnable<Object> runnable = new IRepositoryRunnable<Object>() {
				public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
					Connection c = rdbMediator.getTxConnection();
					IDbProvider provider = rdbMediator.getProvider();
					PreparedStatement ps = null;
					try {
						// Compression method 0, line delimiter 0 and content hash 42 are fixed
						// values; the hash is not computed from CONTENT_TEXT.
						ps = getInsertIntoContentStorageSql(c, provider, uuid, claimed, ownerItemUuid, ownerItemTypeDbid, fileSize, mimeType, modified, deltaParent, 0,
								0, 42, characterEncoding, storedLength, contentBytes);
						ps.executeUpdate();
					} catch (SQLException e) {
						// SQL errors are wrapped so they fit the runnable's
						// TeamRepositoryException signature.
						throw new TeamRepositoryException(e);
					} finally {
						if (ps != null) {
							try {
								ps.close();
							} catch (SQLException e) {
								throw new TeamRepositoryException(e);
							}
						}
					}
					return null;
				}
			};
			// Runs the insert in a repository transaction; the stream is closed in the finally
			// below only after this call returns.
			getInternalTransactionService().runInTransaction(false, runnable);
		
		} finally {
			try {
				contentBytes.close();
			} catch (IOException e1) {
				fail("close of ByteArrayInputStream failed (should never happen)");
			}
		}
	}
	
	
	/**
	 * Builds the insert but doesn't execute it; the caller executes and closes it. Parameter
	 * positions 1 to 14 follow the column list order, and a null mime type, delta parent or
	 * character encoding is bound as SQL NULL of type CHAR.
	 */
	private PreparedStatement getInsertIntoContentStorageSql(Connection c, IDbProvider provider,
			String uuid,
			boolean claimed,
			String ownerItemUuid,
			int ownerItemTypeDbid,
			long fileSize,
			String mimeType,
			Timestamp modified,
			String deltaParent,
			int compressionMethod,
			int lineDelimiter,
			long contentHashCode,
			String characterEncoding,
			long storedLength,
			InputStream contentBytes) throws SQLException, TeamRepositoryException {
		String sql = "INSERT INTO {REPOSITORY.CONTENT_STORAGE} ({uuid}, {claimed}, {owner_item_uuid}, {owner_item_type_dbid}, {file_size}, {mime_type}, {modified}, {delta_parent}, {compression_method}, {line_delimiter}, {content_hash_code}, {character_encoding}, {stored_length}, {content_bytes}) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// Replaces the braced names with the schema's table and column names before the statement
		// is prepared.
		sql = getRewriter().rewriteQuery(sql);
		PreparedStatement ps = c.prepareStatement(sql);
		
		ps.setString(1, uuid);
		ps.setBoolean(2, claimed);
		ps.setString(3, ownerItemUuid);
		ps.setInt(4, ownerItemTypeDbid);
		ps.setInt(5, (int) fileSize);
		if (mimeType==null) {
			ps.setNull(6, Types.CHAR);
		} else {
			ps.setString(6, mimeType);
		}
		provider.setTimestampArg(ps, 7, modified);
		if (deltaParent==null) {
			ps.setNull(8, Types.CHAR);
		} else {
			ps.setString(8, deltaParent);
		}
		ps.setInt(9, compressionMethod);
		ps.setInt(10, lineDelimiter);
		ps.setLong(11, contentHashCode);
		if (characterEncoding==null) {
			ps.setNull(12, Types.CHAR);
		} else {
			ps.setString(12, characterEncoding);
		}
		ps.setLong(13, storedLength);
		ps.setBinaryStream(14, contentBytes);
		
		return ps;
	}

	/**
	 * Counts content storage rows whose owner UUID matches the item's, whatever their claimed
	 * state or content.
	 */
	private int getNumRowsForOwner(final Item item) throws TeamRepositoryException {
		IRepositoryRunnable<Integer> runnable = new IRepositoryRunnable<Integer>() {
			public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
				Connection c = rdbMediator.getTxConnection();
				String sql = "select count(*) from {REPOSITORY.CONTENT_STORAGE} where {OWNER_ITEM_UUID}=?";		
				sql = getRewriter().rewriteQuery(sql);
				try {
					PreparedStatement ps = c.prepareStatement(sql);
					try {	
						ps.setString(1, item.getItemId().getUuidValue());			
						ResultSet rs = ps.executeQuery();
						try {
							// count(*) yields exactly one row; no row, or a second row, fails the
							// test.
							if (!rs.next()) {
								fail("No results from num rows query");
							}
							int result = rs.getInt(1);				
							if (rs.next()) {
								fail("Too many results from num rows query");
							}
							return result;
						} finally {
							rs.close();
						}
					} finally {
						ps.close();
					}
				} catch (SQLException e) {
					throw new TeamRepositoryException(e);
				}
			}
		};

		return (Integer)getInternalTransactionService().runInTransaction(true, runnable);
	}
	
	
	
	/**
	 * Builds a new repairer from the transaction and persistent mapping services on each call and
	 * runs repairTables once.
	 */
	private void runRepair() throws TeamRepositoryException {
		IInternalTransactionService transactionService = getInternalTransactionService();
		IPersistentMappingService persistentMappingService = getPersistentMappingService();
		Defect41606Repairer repairer = new Defect41606Repairer(transactionService, persistentMappingService);
		repairer.repairTables();
	}

	/**
	 * Builds a new rewriter on each call from the single schema of PACKAGE_NS_URI; getSchema may
	 * throw MappingException.
	 */
	private RepositoryQueryRewriter getRewriter() throws MappingException {
		Schema schema = getService(IComponentMetadataProviderManagerService.class).getSchema(PACKAGE_NS_URI);
		RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(new Schema[] { schema });
		return rewriter;
	}

	/**
	 * An interrupt ends the sleep early and is swallowed, so callers may wait less than ms.
	 */
	private void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Do nothing
		}
	}
	
	private IContentService getContentService() {
		return getService(IContentService.class);
	}
	
	private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}
	
	private IPersistentMappingService getPersistentMappingService() {
		return getService(IPersistentMappingService.class);
	}
	
	/**
	 * Returns the unlocked item service under the plain IRepositoryItemService type; the tests
	 * save their holder items through it.
	 */
	private IRepositoryItemService getUnlockedItemService() {
		return getService(IUnlockedRepositoryItemService.class);
	}

}

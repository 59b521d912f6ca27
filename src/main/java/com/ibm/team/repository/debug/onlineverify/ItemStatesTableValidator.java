package com.ibm.team.repository.debug.onlineverify;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.CollectionUtils;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.DocumentMarshaller;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * {@link ItemStatesTableValidator} will examine the ITEM_STATES table. For each
 * row, the priority is to make sure that the encoding is correctly reflected on
 * the value as well as make sure that within any respective encoding, the item
 * should be demarshaled.<br>
 * <br>
 * There is an optional system property that can be set
 * ({@link #SP_allowFlexibleDemarshalling}) that will allow the use of
 * {@link Document} to validate the columns of the marshalled item, rather than
 * requiring the item to be an {@link Item}. If that system property is set, the
 * {@link Document} will be consulted and validated against the other columns in
 * the table.
 *
 */
@SuppressWarnings("nls")
public class ItemStatesTableValidator extends AbstractTableVerifier<ItemStatesTableValidator.Row> {

	private static final String SP_allowFlexibleDemarshalling = "com.ibm.team.repository.service.internal.verifiers.systemtables.ItemStateTableValidator.allowFlexibleDemarshalling"; //$NON-NLS-1$
	private final DocumentMarshaller eObjectMarshaller;
	private final Map marshallerOptions = new HashMap();
	private final boolean allowFlexibleDemarshalling;

	public ItemStatesTableValidator(IMappingService mappingService, boolean fixMode) {
		super(mappingService, fixMode);

		marshallerOptions.put("RECORD_UNKNOWN_FEATURE", true); //$NON-NLS-1$
		marshallerOptions.put("USE_DEPRECATED_METHODS", false); //$NON-NLS-1$
		marshallerOptions.put("DEFER_IDREF_RESOLUTION", true); //$NON-NLS-1$
		marshallerOptions.put("DEFER_ATTACHMENT", true); //$NON-NLS-1$

		eObjectMarshaller = new DocumentMarshaller();
		// Boolean.getBoolean is true only when the property is set to "true", ignoring case. It is
		// read once per validator.
		allowFlexibleDemarshalling = Boolean.getBoolean(SP_allowFlexibleDemarshalling);
	}

	protected String getDescription() {
		return "ITEM_STATES table"; //$NON-NLS-1$
	}

	/**
	 * The left outer join keeps rows whose ITEM_TYPE_DBID has no ALL_TYPES entry. Their ITEM_TYPE
	 * is null, and row descriptions show it as null.
	 */
	protected String getQuery() throws TeamRepositoryException {
		return "select {S.ITEM_UUID}, {S.KEY_UUID}, {T.ITEM_TYPE}, {S.ITEM_TYPE_DBID}, {S.VAL_ENCODING}, {S.ITEM_VALUE} from {REPOSITORY.ITEM_STATES S} left outer join {REPOSITORY.ALL_TYPES T} on {S.ITEM_TYPE_DBID} = {T.DBID}"; //$NON-NLS-1$
	}

	protected String getResultCountQuery() {
		return "select count(*) from {REPOSITORY.ITEM_STATES S}"; //$NON-NLS-1$
	}

	protected Row extractRow(ResultSet rs) throws SQLException {
		return new Row(rs);
	}

	/**
	 * Demarshals the item stored in the row and checks it against the row's
	 * columns, its history and its content references. Returns a warning
	 * status for the first problem found, or an OK status.
	 */
	protected IStatus processRow(Row r, IRdbRepositoryDataMediator rrdm) throws SQLException {
		ItemState item;
		// The two specific catches must stay ahead of the Throwable catch, which would otherwise
		// absorb them. The Throwable catch reports only the row, not the exception's message.
		try {
			item = demarshalItem(r.encoding, r.bytes);
		} catch (RepairableCorruptGzipTrailerException e) {
			return StatusUtils.createStatus(IStatus.WARNING, "The ITEM_STATE row with {0} failed to be demarshalled because of gzip trailer corruption, but can be repaired by setting the last two bytes to 0", getRowDescription(r)); //$NON-NLS-1$
		} catch (MismatchedCompressionException e) {
			return StatusUtils.createStatus(IStatus.WARNING, "The ITEM_STATE row with {0} failed to be demarshalled. {1}", getRowDescription(r), e.getMessage()); //$NON-NLS-1$
		} catch (Throwable e) {
			return StatusUtils.createStatus(IStatus.WARNING, "The ITEM_STATE row with {0} failed to be demarshalled.", getRowDescription(r)); //$NON-NLS-1$
		}

		String itemTypeString = ItemUtil.itemType2String(item.getItemType());
		try {
			// A type with no DBID mapping ends the checks for this row. Lookup failures are logged
			// and also returned as a warning.
			Integer marshaledItemTypeId = ItemTypesToDBIDs.INSTANCE.getDBID(item.getItemType());
			if (marshaledItemTypeId == null) {
				return StatusUtils.createStatus(IStatus.WARNING, "There was no known DBID for the ''{0}'' item type", itemTypeString); //$NON-NLS-1$
			}

			// r.itemTypeId is unboxed from getInt, so a NULL column compares as 0.
			if (!marshaledItemTypeId.equals(r.itemTypeId)) {
				ItemType type = ItemTypesToDBIDs.INSTANCE.getType(r.itemTypeId);
				String columnTypeName = type == null ? "<null>" : ItemUtil.itemType2String(type); //$NON-NLS-1$
				return StatusUtils.createStatus(IStatus.WARNING, "The ITEM_STATE row with {0} contained a marshalled item that had an item type of ''{1}'' with an id of {2} but the ITEM_STATE table contained type id of {3} which maps to ''{4}''.", getRowDescription(r), itemTypeString, marshaledItemTypeId, r.itemTypeId, columnTypeName); //$NON-NLS-1$
			}
		} catch (InternalRepositoryException e) {
			String msg = "Failed to lookup the DBID ''{0}'' on the item state row {1}"; //$NON-NLS-1$
			log.error(msg, e, new Object[] { r.itemTypeId, getRowDescription(r) });
			return StatusUtils.createStatus(IStatus.WARNING, msg, e, new Object[] { r.itemTypeId, getRowDescription(r) });
		}

		if (!r.itemId.equals(item.getItemId().getUuidValue())) {
			return StatusUtils.createStatus(IStatus.WARNING, "The ITEM_STATE row with {0} contained a marshalled item that had an ItemID of ''{1}''", getRowDescription(r), item.getItemId().getUuidValue()); //$NON-NLS-1$
		}

		/*
		 * for non-simple items, we have to validate there are no gaps between
		 * the row history and the history of the item.
		 */
		if (!item.isSimple() || item.isConfigurationAware()) {
			// Non-simple and configuration-aware rows are keyed by state id. Simple rows must be
			// keyed by their item id, as the else branch checks.
			if (!r.keyId.equals(item.getStateId().getUuidValue())) {
				return StatusUtils.createStatus(IStatus.WARNING, "The ITEM_STATE row with {0} contained a marshalled item that had an StateID of ''{1}''", getRowDescription(r), item.getStateId().getUuidValue()); //$NON-NLS-1$
			}

			// Only auditable items get the history check, because RealItemState throws
			// IllegalStateException on predecessor lookups for anything else. XmlItemState reports
			// false, so items read as XML never reach it.
			if (item.isAuditable()) {
				try {
					IStatus validHistoryStatus = verifyValidHistory(item, rrdm);
					if (validHistoryStatus != null) {
						return validHistoryStatus;
					}
				} catch (TeamRepositoryException e) {
					return StatusUtils.createStatus(IStatus.WARNING, "The ITEM_STATE row with {0} could not be completely verified, because there was an error while validating the completeness of this item history.", e, new Object[] { getRowDescription(r), item.getStateId().getUuidValue() }); //$NON-NLS-1$
				}
			}
		} else {
			if (!r.itemId.equals(r.keyId)) {
				return StatusUtils.createStatus(IStatus.WARNING, "The ITEM_STATE row with {0} contained a marshalled simple item, but the itemId and keyId were not equal.", getRowDescription(r)); //$NON-NLS-1$
			}
		}

		try {
			Set<UUID> missingContentUUIDS = findMissingContent(item.getContentReferences(), rrdm);
			// Only the first missing UUID in the set's iteration order is reported; the rest are
			// not.
			if (missingContentUUIDS.iterator().hasNext()) {
				UUID uuid = missingContentUUIDS.iterator().next();
				return StatusUtils.createStatus(IStatus.WARNING, "The Item with item Id ''{0}'', state Id ''{1}'', and type ''{2}.{3}'' references content ''{4}'' but that content does not exist.", item.getItemId().getUuidValue(), item.getStateId().getUuidValue(), item.getItemType().getNamespaceURI(), item.getItemType().getName(), uuid.getUuidValue()); //$NON-NLS-1$
			}
		} catch (TeamRepositoryException e) {
			return StatusUtils.createStatus(IStatus.WARNING, "An error occurred while checking the existnce of the content references of the item with item Id ''{0}'' and state Id ''{1}''", e, new Object[] { item.getItemId().getUuidValue(), item.getStateId().getUuidValue() }); //$NON-NLS-1$
		}

		return Status.OK_STATUS;
	}

	private String getRowDescription(Row result) {
		return NLS.bind("itemId = {0}, keyId = {1} and itemType = {2}", result.itemId, result.keyId, result.itemType); //$NON-NLS-1$
	}

	private IStatus verifyValidHistory(ItemState item, IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException {
		UUID itemId = item.getItemId();
		UUID stateId = item.getStateId();

		/*
		 * verify that the predecessor state and the merge predecessor state
		 * are present in the database. If the predecessor is missing, the most
		 * recent older state (by modified time stamp) is reported to tell a
		 * truncated history from a gap in the history.
		 */
		Set<IItemHandle> stateHandlesToCheck = new HashSet<IItemHandle>();
		IItemHandle ph = item.getPredecessorState();
		if (ph != null) {
			stateHandlesToCheck.add(ph);
		}
		IItemHandle mph = item.getMergePredecessorState();
		if (mph != null) {
			stateHandlesToCheck.add(mph);
		}

		Set<IItemHandle> realStates;
		realStates = findRealStates(stateHandlesToCheck, rrdm);

		if (ph != null && !realStates.contains(ph)) {
			UUID olderState = findMostRecentOlderState(item, rrdm);
			String msg;
			if (olderState == null) {
				msg = "There are no states older than this state, so the history seems to have been truncated."; //$NON-NLS-1$
			} else {
				msg = NLS.bind("The {0} state is the most recent state older than this state, so there appears to be a gap in history.", olderState); //$NON-NLS-1$
			}

			return StatusUtils.createStatus(IStatus.WARNING, "The ITEM_STATE row with itemId = {0}, keyId = {1}, and itemType = {2} contained an item that references the predecessor state {3}, but that state could not be found in the DB. {4}", itemId, stateId, ItemUtil.itemType2String(item.getItemType()), ph.getStateId(), msg); //$NON-NLS-1$
		}

		if (mph != null && !realStates.contains(mph)) {
			return StatusUtils.createStatus(IStatus.WARNING, "The ITEM_STATE row with itemId = {0}, keyId = {1}, and itemType = {2} contained an item that references the merge predecessor state {3}, but that state could not be found in the DB.", itemId, stateId, ItemUtil.itemType2String(item.getItemType()), mph.getStateId()); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Returns the state uuid of the most recent state the has a UUID that is
	 * not the current state. If there are multiple states with the same
	 * modified time stamp, then the order is non-deterministic as defined by
	 * "order by S.MODIFIED desc".
	 * 
	 * @param item
	 *            the item whose most recent state is being sought
	 * @param rrdm
	 *            the mediator to poll for the state information
	 * @return the state UUID of the most recent older state of the same item,
	 *         or <code>null</code> if there is none
	 * @throws TeamRepositoryException
	 */
	public UUID findMostRecentOlderState(ItemState item, IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException {
		// This is a self-join. O is this state's row and S is every other state of the same item
		// modified no later than it. The newest S comes first and only that row is read. The item
		// id is bound twice, once for O and once for S.
		String sql = "select {S.KEY_UUID} from {REPOSITORY.ITEM_STATES S}, {REPOSITORY.ITEM_STATES O} where {O.ITEM_UUID} = ? and {O.KEY_UUID} = ? and {S.MODIFIED} <= {O.MODIFIED} and {S.ITEM_UUID} = ? and {S.KEY_UUID} != {O.KEY_UUID} order by {S.MODIFIED} desc"; //$NON-NLS-1$
		sql = rrdm.getQueryRewriter().rewriteQuery(sql);
		Connection c = rrdm.getTxConnection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			try {
				ps.setString(1, item.getItemId().getUuidValue());
				ps.setString(2, item.getStateId().getUuidValue());
				ps.setString(3, item.getItemId().getUuidValue());
				ResultSet rs = ps.executeQuery();
				try {
					if (rs.next()) {
						return UUID.valueOf(rs.getString(1));
					}
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapException(NLS.bind("An error occurred while trying to find the most recent state older than the {0} state", item.getStateId()), e); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Returns the given handles whose state row exists under the same item id; a matching KEY_UUID
	 * under another item does not count. Null or empty input returns an empty set without a query.
	 * One placeholder is added per handle, so verifyValidHistory sends at most two.
	 */
	public Set<IItemHandle> findRealStates(final Set<IItemHandle> stateHandles, IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException {
		if (stateHandles == null || stateHandles.isEmpty()) {
			return Collections.emptySet();
		}
		StringBuilder sb = new StringBuilder("select {S.ITEM_UUID}, {S.KEY_UUID} from {REPOSITORY.ITEM_STATES S} where {S.KEY_UUID} in ("); //$NON-NLS-1$
		for (int i = 0; i < stateHandles.size(); i++) {
			if (i > 0) {
				sb.append(',').append(' ');
			}
			sb.append('?');
		}
		sb.append(')');

		String sql = rrdm.getQueryRewriter().rewriteQuery(sb.toString());
		Set<IItemHandle> realStates = new HashSet<IItemHandle>((stateHandles.size() * 4) / 3);
		Connection c = rrdm.getTxConnection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			try {
				int i = 1;
				for (IItemHandle stateHandle : stateHandles) {
					ps.setString(i++, stateHandle.getStateId().getUuidValue());
				}
				ResultSet rs = ps.executeQuery();
				try {
					while (rs.next()) {
						UUID itemId = UUID.valueOf(rs.getString(1));
						UUID stateId = UUID.valueOf(rs.getString(2));
						for (IItemHandle stateHandle : stateHandles) {
							// Matching is by value, so the order in which the handles were bound
							// does not matter.
							if (stateHandle.getStateId().equals(stateId) && stateHandle.getItemId().equals(itemId)) {
								realStates.add(stateHandle);
							}
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException exp) {
			throw TeamRepositoryExceptionHelper.wrapException("An error occurred while checking for the existence of some content objects", exp); //$NON-NLS-1$
		}
		return realStates;
	}

	/**
	 * Find which of the content UUIDs have no row in the content storage
	 * table.
	 * 
	 * @return The set of UUIDs not known in the database
	 */
	private Set<UUID> findMissingContent(final Set<UUID> contentUUIDs, IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException {
		// Empty input returns an empty set without a query.
		if (contentUUIDs.isEmpty()) {
			return Collections.emptySet();
		}
		// The copy leaves the caller's set untouched. Each UUID found is removed, and whatever
		// remains is missing. For example, 2500 UUIDs run as three queries of 999, 999 and 502.
		final Set<UUID> copy = new HashSet<UUID>(contentUUIDs);
		// query in batches of 999 to have a max number of IN params
		for (List<UUID> uuids : CollectionUtils.partition(contentUUIDs, 999)) {
			StringBuilder sb = new StringBuilder("select {S.UUID} from {REPOSITORY.CONTENT_STORAGE S} where {S.UUID} in ("); //$NON-NLS-1$
			for (int i = 0; i < uuids.size(); i++) {
				if (i > 0) {
					sb.append(',').append(' ');
				}
				sb.append('?');
			}
			sb.append(')');

			String sql = rrdm.getQueryRewriter().rewriteQuery(sb.toString());
			Connection c = rrdm.getTxConnection();
			try {
				PreparedStatement ps = c.prepareStatement(sql);
				try {
					Iterator<UUID> it = uuids.iterator();
					for (int i = 1; it.hasNext(); i++) {
						ps.setString(i, it.next().getUuidValue());
					}
					ResultSet rs = ps.executeQuery();
					try {
						while (rs.next()) {
							copy.remove(UUID.valueOf(rs.getString(1)));
						}
					} finally {
						rs.close();
					}
				} finally {
					ps.close();
				}
			} catch (SQLException exp) {
				throw TeamRepositoryExceptionHelper.wrapException("An error occurred while checking for the existence of some content objects", exp); //$NON-NLS-1$
			}
		}
		return copy;
	}

	/**
	 * Demarshal the item. If the item is encoded in GZIP, then this method
	 * assumes that the stateBytes are GZIP encoded. Otherwise, this method
	 * assumes the stateBytes are not compressed.
	 * 
	 * @param encoding
	 *            the encoding of the stored value
	 * @param bytes
	 *            the stored value
	 * @return The {@link ItemState} for the stored value.
	 * @throws Exception
	 *             if the value could not be demarshaled
	 */
	private ItemState demarshalItem(int encoding, byte[] bytes) throws Exception {
		return demarshalItem(encoding, bytes, true);
	}

	/**
	 * Demarshal the item. If the item is encoded in GZIP, then this method
	 * assumes that the stateBytes are GZIP encoded. Otherwise, this method
	 * assumes the stateBytes are not compressed.
	 * 
	 * @param encoding
	 *            the encoding of the stored value
	 * @param bytes
	 *            the stored value
	 * @param tryOtherEncodings
	 *            whether to retry with the other encoding to detect a
	 *            mismatched compression flag
	 * @return The {@link ItemState} for the stored value.
	 * @throws Exception
	 *             if the value could not be demarshaled
	 */
	private ItemState demarshalItem(int encoding, byte[] bytes, boolean tryOtherEncodings) throws Exception {
		final byte[] itemBytes;
		// Encoding 1 is stored as-is and 2 is GZIP. Any other value throws IllegalStateException,
		// which processRow reports through its Throwable catch.
		if (encoding == 1) {
			// uncompressed: just use the stored value
			itemBytes = bytes;

		} else if (encoding == 2) {
			// GZIP: uncompress the stored value and demarshall from the
			// uncompressed buffer
			try {
				try {
					// The GZIPInputStream constructor reads the gzip header, so a value that is
					// not gzip at all already fails here with an IOException.
					GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(bytes), 8 * 1024);
					itemBytes = toByteArray(gzipInputStream);
				} catch (IOException exp) {
					// GZIPInputStream raises exactly this message when the trailer's CRC or length
					// check fails. The last four bytes of a gzip stream hold the uncompressed
					// length modulo 2^32, little-endian, so zeroing the top two can only give a
					// match for values shorter than 65536 bytes with an intact CRC.
					if ("Corrupt GZIP trailer".equals(exp.getMessage())) { //$NON-NLS-1$
						// check whether the value can be read with a zeroed trailer
						byte[] temp = bytes.clone();
						temp[temp.length - 1] = 0;
						temp[temp.length - 2] = 0;
						GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(temp), 8 * 1024);
						toByteArray(gzipInputStream);
						// This exception is not an IOException, so it passes the outer catch and
						// no encoding retry happens. If the zeroed copy also fails, that
						// IOException reaches the outer catch instead.
						throw new RepairableCorruptGzipTrailerException();
					}
					throw exp;
				}
			} catch (IOException e) {
				boolean success = false;
				try {
					if (tryOtherEncodings) {
						// Passing false keeps the retry from retrying back to GZIP, so the two
						// encodings call each other at most once. Success means the raw bytes
						// fully demarshal, not merely that they read.
						demarshalItem(1, bytes, false);
						success = true;
					}
				} catch (Throwable thr) {
					// assume failure
				}
				if (success) {
					throw new MismatchedCompressionException("The item was incorrectly marked as GZIP compressed, when it wasn't really compressed.  The item could be de-marshaled without gunzipping."); //$NON-NLS-1$
				} else {
					byte[] encodedBytes = Base64.encode(bytes);
					StringBuilder sb = new StringBuilder(encodedBytes.length);
					sb.append("The item with the following gzipped state could not be demarshaled:\n"); //$NON-NLS-1$
					sb.append("<<<<< BEGIN BASE64 encoded item\n"); //$NON-NLS-1$
					// Base64 output is ASCII, so the UTF-8 decode is exact. The text is wrapped at
					// 80 characters with no newline after the last line; 200 encoded bytes give
					// lines of 80, 80 and 40.
					for (int i = 0; i < encodedBytes.length; i += 80) {
						sb.append(new String(encodedBytes, i, Math.min(encodedBytes.length - i, 80), "UTF-8")); //$NON-NLS-1$
						if (i + 80 < encodedBytes.length) {
							sb.append('\n');
						}
					}
					sb.append("\n<<<<< END BASE64 encoded item"); //$NON-NLS-1$
					throw new TeamRepositoryException(sb.toString(), e);
				}
			}

		} else {
			throw new IllegalStateException(NLS.bind("The encoding, {0}, is not a known encoding type.", encoding)); //$NON-NLS-1$
		}

		try {
			try {
				// The cast throws ClassCastException when the root object is not an Item. Like any
				// demarshal error, it goes to the XML fallback or to the dump.
				Item item = (Item) eObjectMarshaller.demarshalInputStreamToObject(new ByteArrayInputStream(itemBytes));
				return new RealItemState(item);
			} catch (Exception exp) {
				// optionally fall back to reading the plain XML document
				if (allowFlexibleDemarshalling) {
					final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					// Any DOCTYPE makes the parse fail and entity references stay unexpanded, so a
					// stored value cannot pull in external or expanded text.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
					factory.setExpandEntityReferences(false);
					final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
					Document document = documentBuilder.parse(new ByteArrayInputStream(itemBytes));
					return new XmlItemState(document);
				}
				throw exp;
			}
		} catch (Exception exp) {
			if (encoding == 1) {
				// check if an item was GZIP compressed, but marked as
				// uncompressed.
				boolean success = false;
				try {
					if (tryOtherEncodings) {
						demarshalItem(2, bytes, false);
						success = true;
					}
				} catch (Throwable thr) {
					// assume failure
				}
				if (success) {
					throw new MismatchedCompressionException("The item was incorrectly marked as uncompressed, but was GZIP compressed.  The item could be de-marshaled after gunzipping."); //$NON-NLS-1$
				}
			}
			// For GZIP rows this dumps the decompressed bytes, not the stored ones.
			StringBuilder sb = new StringBuilder(itemBytes.length);
			sb.append("The item with the following marshaled form could not be demarshaled:\n"); //$NON-NLS-1$
			sb.append("<<<<< BEGIN marshaled item\n"); //$NON-NLS-1$
			sb.append(new String(itemBytes, "UTF-8")); //$NON-NLS-1$
			sb.append("\n<<<<< END marshaled item"); //$NON-NLS-1$
			throw new TeamRepositoryException(sb.toString(), exp);
		}
	}

	/**
	 * Reads to end of stream in 500-byte chunks. For GZIP input, corrupt data and trailer
	 * mismatches surface as IOExceptions during these reads. Closing the ByteArrayOutputStream has
	 * no effect.
	 */
	private byte[] toByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(500);
		try {
			final byte[] bytes = new byte[500];
			int count;
			while ((count = is.read(bytes)) != -1) {
				byteStream.write(bytes, 0, count);
			}
		} finally {
			byteStream.close();
		}
		return byteStream.toByteArray();
	}

	static class Row {
		String itemId;
		String keyId;
		String itemType;
		int itemTypeId;
		int encoding;
		private final byte[] bytes;

		/**
		 * Column indexes follow the select list in getQuery; reordering one breaks the other.
		 * getInt returns 0 for SQL NULL, so a null type DBID or encoding reads as 0, and encoding
		 * 0 ends in the unknown-encoding error.
		 */
		public Row(ResultSet rs) throws SQLException {
			itemId = rs.getString(1);
			keyId = rs.getString(2);
			itemType = rs.getString(3);
			itemTypeId = rs.getInt(4);
			encoding = rs.getInt(5);
			bytes = rs.getBytes(6);
		}
	}

	/**
	 * Represents that the bytes were compressed in some respect (or not), but
	 * that the bytes indicate that something else was true.
	 */
	static class MismatchedCompressionException extends TeamRepositoryException {
		public MismatchedCompressionException(String message) {
			super(message);
		}
	}

	static class RealItemState implements ItemState {
		private final IItem item;

		public RealItemState(IItem item) {
			this.item = item;
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getItemId()
		 */
		public UUID getItemId() {
			return item.getItemId();
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#isSimple()
		 */
		public boolean isSimple() {
			return item.isSimple();
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#isAuditable()
		 */
		public boolean isAuditable() {
			return item.isAuditable();
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#isConfigurationAware()
		 */
		public boolean isConfigurationAware() {
			return item.isConfigurationAware();
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getStateId()
		 */
		public UUID getStateId() {
			return item.getStateId();
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getItemType()
		 */
		public IItemType getItemType() {
			return item.getItemType();
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getContentReferences()
		 */
		public Set<UUID> getContentReferences() {
			Set<UUID> allContent = new HashSet<UUID>();
			collectAllContent((EObject) item, allContent);
			return allContent;
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getPredecessorState()
		 */
		public IItemHandle getPredecessorState() {
			// This guard keeps the Auditable cast valid. verifyValidHistory is only reached for
			// auditable items.
			if (!item.isAuditable()) {
				throw new IllegalStateException("getPredecessorState should not be called on a non-auditable item"); //$NON-NLS-1$
			}
			return ((Auditable) item).getPredecessorState();
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getMergePredecessorState()
		 */
		public IItemHandle getMergePredecessorState() {
			if (!item.isAuditable()) {
				throw new IllegalStateException("getMergePredecessorState should not be called on a non-auditable item"); //$NON-NLS-1$
			}
			return ((Auditable) item).getMergePredecessorState();
		}

		/**
		 * Only containment references are followed; they form a tree, so the recursion ends. A
		 * reference whose target is Content contributes its content id and is not descended into.
		 * Unset references are skipped.
		 */
		private static void collectAllContent(EObject currentChild, Set<UUID> allContent) {
			// recurse down through the containment references to find
			// all contained content objects
			EList eAllReferences = currentChild.eClass().getEAllReferences();
			List<?> values = null;

			for (int i = 0; i < eAllReferences.size(); i++) {
				EReference reference = (EReference) eAllReferences.get(i);

				if (reference.isContainment() && currentChild.eIsSet(reference)) {
					Object value = currentChild.eGet(reference);
					boolean isContent = ItemUtil.getTargetClassIfFacade(reference) == RepositoryPackage.eINSTANCE.getContent();
					if (reference.isMany()) {
						values = (List<?>) value;
						for (int j = 0; j < values.size(); j++) {
							if (isContent) {
								Content content = (Content) values.get(j);
								allContent.add(content.getContentId());
							} else {
								collectAllContent((EObject) values.get(j), allContent);
							}
						}
					} else if (value != null) {
						if (isContent) {
							Content content = (Content) value;
							allContent.add(content.getContentId());
						} else {
							collectAllContent((EObject) value, allContent);
						}
					}
				}
			}
		}
	}

	/**
	 * An {@link ItemState} read directly from the XML document of the item,
	 * used when flexible demarshalling is enabled. Only the methods needed by
	 * the checks of this validator are implemented.
	 */
	static class XmlItemState implements ItemState {

		private final Document document;

		public XmlItemState(Document document) {
			this.document = document;
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getItemId()
		 */
		public UUID getItemId() {
			Element rootElement = document.getDocumentElement();
			String itemIdAttribute = rootElement.getAttribute("itemId"); //$NON-NLS-1$
			// DOM getAttribute returns an empty string when the attribute is absent, so the length
			// check is what detects absence.
			if (itemIdAttribute != null && itemIdAttribute.length() > 0) {
				return UUID.valueOf(itemIdAttribute);
			}

			throw new IllegalStateException("The itemId attribute could not be found in the document."); //$NON-NLS-1$
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#isSimple()
		 */
		public boolean isSimple() {
			// there is no attribute to denote it; an item with a
			// mergePredecessor child is treated as non-simple
			Element rootElement = document.getDocumentElement();
			// Only direct children of the root are inspected, matched on the name getNodeName
			// returns.
			NodeList nodes = rootElement.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().equals("mergePredecessor")) { //$NON-NLS-1$
					return false;
				}
			}
			return true;
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getStateId()
		 */
		public UUID getStateId() {
			Element rootElement = document.getDocumentElement();
			NodeList nodes = rootElement.getChildNodes();
			// The first direct child named stateId supplies the value.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().equals("stateId")) { //$NON-NLS-1$
					String stateId = node.getTextContent();
					return UUID.valueOf(stateId);
				}
			}

			throw new IllegalStateException("The stateId attribute could not be found in the document."); //$NON-NLS-1$
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getItemType()
		 */
		public IItemType getItemType() {
			Element rootElement = document.getDocumentElement();
			String tagName = rootElement.getLocalName();
			String namespaceURI = rootElement.getNamespaceURI();

			ItemType itemType = RepositoryFactory.eINSTANCE.createItemType();
			itemType.setName(tagName);
			itemType.setNamespaceURI(namespaceURI);
			return itemType;
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getContentReferences()
		 */
		public Set<UUID> getContentReferences() {
			// This set is always empty, so findMissingContent returns early without a query for
			// items read as XML.
			return Collections.emptySet();
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getMergePredecessorState()
		 */
		public IItemHandle getMergePredecessorState() {
			// not needed for the checks done here
			return null;
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#getPredecessorState()
		 */
		public IItemHandle getPredecessorState() {
			// not needed for the checks done here
			return null;
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#isAuditable()
		 */
		public boolean isAuditable() {
			// not needed for the checks done here
			return false;
		}

		/**
		 * @see com.ibm.team.repository.debug.onlineverify.ItemStatesTableValidator.ItemState#isConfigurationAware()
		 */
		public boolean isConfigurationAware() {
			return getItemType().isConfigurationAware();
		}

	}

	/**
	 * A {@link RepairableCorruptGzipTrailerException} is thrown when the item's
	 * demarshalling failed with a Corrupt GZIP trailer, but the value could be
	 * read after setting the last two bytes of the trailer to {0, 0}.
	 */
	@SuppressWarnings("serial")
	public static class RepairableCorruptGzipTrailerException extends Exception {
	}

	/**
	 * This is what processRow needs from a stored item, whether it was demarshalled as an Item or
	 * read as a plain XML document.
	 */
	interface ItemState {
		UUID getItemId();

		boolean isSimple();

		UUID getStateId();

		IItemType getItemType();

		Set<UUID> getContentReferences();

		IItemHandle getMergePredecessorState();

		IItemHandle getPredecessorState();

		boolean isAuditable();

		boolean isConfigurationAware();

	}
}

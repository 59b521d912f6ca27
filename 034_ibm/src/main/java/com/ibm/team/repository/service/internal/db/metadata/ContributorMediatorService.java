/*
 * Serves contributor items read-only from contributor records: each record lists identities
 * (contributor item id plus contributor state id), and a contributor state is built from the
 * record that lists it. A fetch first maps contributor ids to record item ids through the
 * identities child table. It then loads the records through the record mediator obtained from
 * repositoryProvider, picks the wanted identity pairs, and convertContributorRecordsToContributors
 * copies the record fields into new Contributor objects. For past states, fetchMultipleStates
 * walks the records' predecessor and merge-predecessor links; fetchAllStates and
 * fetchStatesModifiedSince call it once per history level. Every save, update and delete entry
 * point throws.
 */
package com.ibm.team.repository.service.internal.db.metadata;

import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.IGenericMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.QueryByBlocksFactory;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class ContributorMediatorService implements IMediatorService {

	/**
	 * EClass of contributor records, passed to repositoryProvider.getMediatorService to reach the
	 * mediator that stores the records.
	 */
	static final EClass CONTRIBUTOR_RECORD = RepositoryPackage.eINSTANCE.getContributorRecord();

	final IComponentMetadataProvider repositoryProvider;
	final IComponentMetadataProviderManagerService cmpms;
	final IMappingService ms;

	/**
	 * Both queries are built once in the constructor from mapped table and column names, so they
	 * follow the schema the mapping service reports.
	 */
	final String ITEM_EXISTS_QUERY;
	final String IDENTITY_TO_CONTRIBUTOR_RECORD_ITEM_ID_QUERY;

	/**
	 * Derives SQL from the mapping of the ContributorRecord identities feature: the child table's
	 * qualified name, the column holding ContributorIdentity.id (first column map of that
	 * feature), and the parent key column pointing back at the owning record.
	 */
	public ContributorMediatorService(IComponentMetadataProvider repositoryProvider, 
			IComponentMetadataProviderManagerService cmpms, IMappingService ms) {
		this.repositoryProvider = repositoryProvider;
		this.cmpms = cmpms;
		this.ms = ms;
		
		StringBuilder q = new StringBuilder();
		TableMap idMap = ms.getMapForPath(IContributorRecord.ITEM_TYPE, RepositoryPackage.eINSTANCE.getContributorRecord_Identities()).getTableMap();
		final String CONTRIBUTOR_RECORD_IDENTITIES_TABLE = idMap.getQualifiedName();
		final String CONTRIBUTOR_RECORD_IDENTITIES_ID_COL = ((ColumnMap)idMap.getFeatureMap(RepositoryPackage.eINSTANCE.getContributorIdentity_Id()).getColumnMaps().get(0)).getDbName();
		// Existence test: matches identity rows whose id equals the bound parameter.
		q.append("select 1 from "); //$NON-NLS-1$
		q.append(CONTRIBUTOR_RECORD_IDENTITIES_TABLE);
		q.append(" where "); //$NON-NLS-1$
		q.append(CONTRIBUTOR_RECORD_IDENTITIES_ID_COL);
		q.append("=?"); //$NON-NLS-1$
		ITEM_EXISTS_QUERY = q.toString();
		
		// Reuses the builder; the second query returns (record key, identity id) rows and ends at
		// an open in clause, with the id values passed separately to QueryByBlocksFactory.exec.
		q.setLength(0);
		// The cast requires the identities map to be a ChildTableMap; any other map type fails
		// construction with ClassCastException.
		final String CONTRIBUTOR_RECORD_IDENTITIES_PARENT_COL = ((ChildTableMap)idMap).getParentKeyColumn().getDbName();
		q.append("select "); //$NON-NLS-1$
		q.append(CONTRIBUTOR_RECORD_IDENTITIES_PARENT_COL);
		q.append(", "); //$NON-NLS-1$
		q.append(CONTRIBUTOR_RECORD_IDENTITIES_ID_COL);
		q.append(" from "); //$NON-NLS-1$
		q.append(CONTRIBUTOR_RECORD_IDENTITIES_TABLE);
		q.append(" where "); //$NON-NLS-1$
		q.append(CONTRIBUTOR_RECORD_IDENTITIES_ID_COL);
		q.append(" in "); //$NON-NLS-1$
		IDENTITY_TO_CONTRIBUTOR_RECORD_ITEM_ID_QUERY = q.toString();
	}

	@Override
	public void save(Connection aConnection, Item anItem)
			throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveNew(Connection conn, Item anItem)
			throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveItemStateOnly(Connection conn, Item anItem)
			throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveNew(Connection conn, List<Item> statesOfNewItem)
			throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void update(Connection aConnection, Item currentState,
			Item... newStates) throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateState(Connection aConnection, Item oldItem, Item newItem, boolean isInitializing) throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public IItemQueryResult fetchDeletedItems(Connection aConnection, IItemType type, Timestamp deletedAfter, Timestamp deletedBefore)
			throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void delete(Connection aConnection, ItemHandle anItemHandle, ContributorHandle contributor)
			throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteAllStates(Connection aConnection, ItemHandle anItemHandle, ContributorHandle contributor)
			throws TeamRepositoryException {
		// Delegates to delete, so it throws UnsupportedOperationException as well.
		delete(aConnection, anItemHandle, contributor);
	}

	@Override
	public void backgroundDelete(Connection aConnection, ItemHandle itemHandle)
			throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteHistory(Connection conn,
			AuditableHandle anAuditableHandle, UUID currentState)
			throws TeamRepositoryException {
			throw new UnsupportedOperationException();
	}

    /**
     * Answers whether any identity row carries the handle's item id; the state id is not
     * consulted, so a contributor listed in any record counts as existing.
     */
    @Override
    public boolean itemExists(Connection aConnection, ItemHandle handle) throws InternalRepositoryException {
        try {
        	final String query = ITEM_EXISTS_QUERY;
            PreparedStatement ps = aConnection.prepareStatement(query);
            boolean result;
            try {
                // One row is enough to prove existence.
                ps.setMaxRows(1);
                ps.setString(1, handle.getItemId().getUuidValue());
                ResultSet rs = ps.executeQuery();
                try {
                    result = rs.next();
                    // Closing explicitly and then nulling the reference means the quiet close in
                    // finally runs only when an exception escaped first.
                    rs.close(); rs = null;
                } finally {
                    if (rs != null) try { rs.close(); } catch (Exception ignore) {}
                }
                ps.close(); ps = null;
            } finally {
                if (ps != null) try { ps.close(); } catch (Exception ignore) {}
            }
            return result;
        } catch (SQLException e) {
            // SQL failures surface as InternalRepositoryException.
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }
	
	/**
	 * Maps each given contributor id to the item id of the record whose identities hold it. Ids
	 * with no identity row are absent from the map, which callers treat as not found; if an id has
	 * rows under several records, the last row read wins. Example: row (parent key R, id C) yields
	 * C -> R.
	 */
	private HashMap<UUID, UUID> fetchContributorRecordItemIds(Connection conn, UUID[] identities) throws InternalRepositoryException {
		// Capacity length*4/3 keeps the expected entries under the default 0.75 load factor
		// without rehashing.
		HashMap<UUID, UUID> result = new HashMap<UUID, UUID>(identities.length*4/3);
		String[] ids = new String[identities.length];
		for (int i = ids.length; i-- != 0; ) {
			ids[i] = identities[i].getUuidValue();
		}
		String query = IDENTITY_TO_CONTRIBUTOR_RECORD_ITEM_ID_QUERY;
		ResultSet rs = QueryByBlocksFactory.exec(conn, query, null, ids, null);
        try {
			ids = null;
            while (rs.next()) {
            	// Column 2 is the identity id and column 1 the parent record key, following the
            	// select list order.
            	result.put(UUID.valueOf(rs.getString(2)), UUID.valueOf(rs.getString(1)));
            }
			rs.close(); rs = null;
			return result;
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		} finally {
            if (rs != null) try { rs.close(); } catch (Exception ignore) {}
        }
	}
	
	/**
	 * Hash key for an (item id, state id) pair, used both for contributor identities and for
	 * record (item, state) pairs. Both fields must be non-null, since hashCode and equals
	 * dereference them.
	 */
	static class UUIDPair {
		
		final UUID itemId;
		final UUID stateId;
		
		public UUIDPair(UUID itemId, UUID stateId) {
			this.itemId = itemId;
			this.stateId = stateId;
		}

		@Override
		public int hashCode() {
			return itemId.hashCode()^stateId.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (!(obj instanceof UUIDPair))
				return false;
			UUIDPair other = (UUIDPair )obj;
			if (other.itemId.equals(itemId) && other.stateId.equals(stateId))
				return true;
			return false;
		}
		
	}
	
	/**
	 * Builds one Contributor per pair of desiredIdentities found in crs, copying the record's
	 * fields and taking item and state ids from the identity. Predecessor links are state ids
	 * resolved in a second pass: all predecessor and merge-predecessor record states are fetched
	 * in one batch, and the contributor's predecessor becomes the state id its own identity has
	 * there. Example: record R2 lists (C,S2) and its predecessor R1 lists (C,S1), so contributor
	 * C/S2 gets predecessor S1.
	 */
	private Contributor[] convertContributorRecordsToContributors(Connection conn, IItem[] crs, HashSet<UUIDPair> desiredIdentities) throws InternalRepositoryException {
		HashMap<UUIDPair, Contributor> result = new HashMap<UUIDPair, Contributor>(desiredIdentities.size()*4/3);
		// Keyed by predecessor record state id, so records sharing a predecessor queue a single
		// fetch.
		HashMap<UUID, IItemHandle> toFetch = new HashMap<UUID, IItemHandle>(crs.length*4/3);
		for (IItem item : crs) {
			ContributorRecord cr = (ContributorRecord )item;
			for (Object obj : cr.getIdentities()) {
				ContributorIdentity id = (ContributorIdentity )obj;
				final UUID identity = id.getId();
				final UUID contState = id.getStateId();
				UUIDPair up = new UUIDPair(identity, contState);
				if (!desiredIdentities.contains(up))
					continue;
				Contributor c = RepositoryFactory.eINSTANCE.createContributor();
				c.setArchived(cr.isArchived());
				c.setContextId(cr.getContextId());
				c.setDetails(cr.getDetails());
				c.setEmailAddress(cr.getEmailAddress());
				c.setItemId(identity);
				c.setModified(cr.getModified());
				c.setModifiedBy(cr.getModifiedBy());
				c.setName(cr.getName());
				c.setStateId(contState);
				// Only the record's first user id is used; a record without user ids gives an
				// empty string.
				if (!cr.getUserIds().isEmpty())
					c.setUserId(((ContributorUserId )cr.getUserIds().get(0)).getUserId());
				else
					c.setUserId(""); //$NON-NLS-1$
				
				// With a predecessor present, the contributor's field stays unset until the second
				// pass.
				if (cr.getPredecessor() == null)
					c.setPredecessor(null);
				else
					toFetch.put(cr.getPredecessor(), cr.getPredecessorState());
				if (cr.getMergePredecessor() == null)
					c.setMergePredecessor(null);
				else
					toFetch.put(cr.getMergePredecessor(), cr.getMergePredecessorState());
				// Keyed by the pair, so a pair found in two records keeps the contributor built
				// from the later one.
				result.put(up, c);
			}
		}
		if (!toFetch.isEmpty()) {
			Item[] pred = repositoryProvider.getMediatorService(CONTRIBUTOR_RECORD).fetchMultipleStates(conn, 
					toFetch.values().toArray(new IItemHandle[toFetch.size()]), COMPLETE);
			toFetch = null;
			// Indexes fetched predecessors by state id, which is what getPredecessor and
			// getMergePredecessor hold.
			HashMap<UUID, ContributorRecord> resultMap = new HashMap<UUID, ContributorRecord>(pred.length*4/3);
			for (Item predItem : pred) {
				resultMap.put(predItem.getStateId(), (ContributorRecord )predItem);
			}
			for (IItem item : crs) {
				ContributorRecord cr = (ContributorRecord )item;
				for (Object o : cr.getIdentities()) {
					ContributorIdentity id = (ContributorIdentity )o;
					final UUID identity = id.getId();
					final UUID contState = id.getStateId();
					UUIDPair up = new UUIDPair(identity, contState);
					if (!desiredIdentities.contains(up))
						continue;
					// The same filter as the first pass, so the contributor built there for this
					// pair is present.
					Contributor c = result.get(new UUIDPair(identity, contState));
					if (cr.getPredecessor() != null) {
						ContributorRecord pr = resultMap.get(cr.getPredecessor());
						// A predecessor record missing from the fetch, or one that does not list
						// this contributor, gives no predecessor.
						if (pr != null) {
							ContributorIdentity found = null;
							for (Object prObj : pr.getIdentities()) {
								ContributorIdentity crId = (ContributorIdentity )prObj;
								if (crId.getId().equals(identity)) {
									found = crId;
									break;
								}
							}
							if (found != null) {
								c.setPredecessor(found.getStateId());
							} else
								c.setPredecessor(null);
						} else
							c.setPredecessor(null);
					}
					// Same resolution for the merge predecessor, except that the last matching
					// identity in the predecessor record is kept; the continue skips nothing, as
					// this is the final step for the identity.
					if (cr.getMergePredecessor() != null) {
						ContributorRecord pr = resultMap.get(cr.getMergePredecessor());
						if (pr == null) {
							c.setMergePredecessor(null);
							continue;
						}
						ContributorIdentity found = null;
						for (Object prObj : pr.getIdentities()) {
							ContributorIdentity crId = (ContributorIdentity )prObj;
							if (crId.getId().equals(identity))
								found = crId;
						}
						if (found != null) {
							c.setMergePredecessor(found.getStateId());
						} else
							c.setMergePredecessor(null);
					}
				}
			}
		}
		// Array order follows HashMap iteration, not input order.
		return result.values().toArray(new Contributor[result.size()]);
	}
	
	/**
	 * isUpdateFetch is ignored; the plain read is used.
	 */
	@Override
	public Item fetchState(Connection aConnection, IItemHandle handle,
			String[] properties, boolean isUpdateFetch)
			throws InternalRepositoryException {
		return fetchState(aConnection, handle, properties);
	}

	@Override
	public Item fetchState(Connection aConnection, IItemHandle handle,
			String[] properties) throws InternalRepositoryException {
		// Null when the contributor is unknown or its state is not found; otherwise the single
		// converted state.
		Item[] result = fetchMultipleStates(aConnection, new IItemHandle[] {handle}, properties);
		if (result.length == 0)
			return null;
		return result[0];
	}

	@Override
	public Item fetchCurrent(Connection aConnection, UUID itemId,
			String[] properties) throws InternalRepositoryException {
		Item[] result = fetchMultipleCurrents(aConnection, new UUID[] { itemId }, properties);
		if (result.length == 0)
			return null;
		return result[0];
	}

	@Override
	public Item fetchCurrent(Connection aConnection, UUID itemId,
			String[] properties, boolean isUpdateFetch)
			throws InternalRepositoryException {
		return fetchCurrent(aConnection, itemId, properties);
	}

	@Override
	public Item[] fetchMultipleCurrents(Connection aConnection, UUID[] itemIds, String[] properties, boolean isUpdateFetch)
		throws InternalRepositoryException {
		return fetchMultipleCurrents(aConnection, itemIds, properties);
	}

	/**
	 * A contributor's current state is the state its identity carries in the current record that
	 * lists it. properties is not used; records are fetched COMPLETE. Example: ids C1 and C2 both
	 * listed by record R cause one fetch of R, and each contributor gets the state id R pairs with
	 * it.
	 */
	@Override
	public Item[] fetchMultipleCurrents(Connection aConnection, UUID[] itemIds,
			String[] properties) throws InternalRepositoryException {
		HashMap<UUID, UUID> contToRecord = fetchContributorRecordItemIds(aConnection, itemIds);
		final int size = contToRecord.size();
		if (size == 0)
			return new Item[0];
		// A set, because several contributors can share one record.
		HashSet<UUID> toFetch = new HashSet<UUID>(contToRecord.values());
		
		Item[] records = repositoryProvider.getMediatorService(CONTRIBUTOR_RECORD).fetchMultipleCurrents(aConnection, toFetch.toArray(new UUID[toFetch.size()]), COMPLETE);
		if (records.length == 0)
			return records;
		HashSet<UUIDPair> desiredIdentities = new HashSet<UUIDPair>(size*4/3);
		for (Item item : records) {
			ContributorRecord cr = (ContributorRecord )item;
			for (Object o : cr.getIdentities()) {
				ContributorIdentity ci = (ContributorIdentity )o;
				final UUID id = ci.getId();
				// A record may list other contributors as well; only requested ids are converted.
				if (!contToRecord.containsKey(id))
					continue;
				UUIDPair needed = new UUIDPair(id, ci.getStateId());
				desiredIdentities.add(needed);
			}
		}
		return convertContributorRecordsToContributors(aConnection, records, desiredIdentities);
	}

	/**
	 * Each handle asks for a specific contributor state, which may be listed only in an older
	 * record state. The search starts at current records and walks predecessor and
	 * merge-predecessor states level by level, one batch per level, until every requested state is
	 * found or nothing is left to fetch. States never found are absent from the result. Example:
	 * C/S1 requested, current record R3 lists (C,S3), so R3's predecessor R2 is fetched; R2 lists
	 * (C,S1), which is found and converted.
	 */
	@Override
	public Item[] fetchMultipleStates(Connection aConnection, IItemHandle[] stateHandles, String[] properties)
		throws InternalRepositoryException {
		UUID[] identities = new UUID[stateHandles.length];
		for (int i = identities.length; i-- != 0; ) {
			identities[i] = stateHandles[i].getItemId();
		}
		HashMap<UUID, UUID> contToRecord = fetchContributorRecordItemIds(aConnection, identities);
		final int size = contToRecord.size();
		if (size == 0)
			return new Item[0];
		HashSet<UUID> toFetch = new HashSet<UUID>(contToRecord.values());
		
		IMediatorService contributorRecordMediator = repositoryProvider.getMediatorService(CONTRIBUTOR_RECORD);
		Item[] records = contributorRecordMediator.fetchMultipleCurrents(aConnection, toFetch.toArray(new UUID[toFetch.size()]), COMPLETE);
		if (records.length == 0)
			return records;
		HashSet<UUIDPair> desiredIdentities = new HashSet<UUIDPair>(size*4/3);
		{
			// Next level to fetch, keyed by (record item id, predecessor state id) so duplicate
			// links collapse.
			HashMap<UUIDPair, IItemHandle> toFetchNext = new HashMap<UUIDPair, IItemHandle>(records.length*4/3);
			// Contributor id to the state ids still sought; an entry is removed once its set
			// empties.
			HashMap<UUID, HashSet<UUID>> stillNeeded = new HashMap<UUID, HashSet<UUID>>(size*4/3);
			for (IItemHandle h : stateHandles) {
				UUID itemId= h.getItemId();
				if (!contToRecord.containsKey(itemId))
					continue;
				HashSet<UUID> needed = stillNeeded.get(itemId);
				if (needed == null) {
					needed = new HashSet<UUID>();
					stillNeeded.put(itemId, needed);
				}
				needed.add(h.getStateId());
			}
			// Record states that listed at least one requested state; only these are converted.
			HashMap<UUIDPair, ContributorRecord> recordsMap = new HashMap<UUIDPair, ContributorRecord>(size*4/3);
			// Record state id to the contributor ids whose search led there; in an older record
			// only those identities are examined, while current records have no entry and are
			// examined in full.
			HashMap<UUID, HashSet<UUID>> itemsPresent = new HashMap<UUID, HashSet<UUID>>(size*4/3);

			// walk back through predecessor records until every requested state is found
			search:
			for (;;) {
				for (Item item : records) {
					ContributorRecord cr = (ContributorRecord )item;
					final UUID crId = cr.getItemId();
					final UUID crState = cr.getStateId();
					HashSet<UUID> foundIds = new HashSet<UUID>();
					HashSet<UUID> present = itemsPresent.get(crState);
					for (Object o : cr.getIdentities()) {
						ContributorIdentity ci = (ContributorIdentity )o;
						final UUID id = ci.getId();
						if (present != null && !present.contains(id))
							continue;
						HashSet<UUID> neededStates = stillNeeded.get(id);
						if (neededStates == null)
							continue;
						// Marks that this contributor's history continues through this record even
						// when its state here is not requested.
						foundIds.add(id);
						UUID stateId = ci.getStateId();
						// A state not requested, or already found, is skipped, but the walk still
						// continues to older records for this contributor.
						if (!neededStates.remove(stateId))
							continue;
						UUIDPair needed = new UUIDPair(id, stateId);
						desiredIdentities.add(needed);
						recordsMap.put(new UUIDPair(crId, crState), cr);
						if (neededStates.isEmpty()) {
							stillNeeded.remove(id);
							// Nothing left to look for, so remaining records and queued
							// predecessors are dropped.
							if (stillNeeded.isEmpty())
								break search;
						}
					}
					if (!foundIds.isEmpty()) {
						UUID pred = cr.getPredecessor();
						if (pred != null) {
							toFetchNext.put(new UUIDPair(crId, pred), cr.getPredecessorState());
							// Two records leading to the same predecessor state merge their
							// contributor id sets rather than the second replacing the first.
							HashSet<UUID> old = itemsPresent.put(pred, foundIds);
							if (old != null) {
								HashSet<UUID> combined = new HashSet<UUID>((old.size()+foundIds.size())*4/3);
								combined.addAll(old);
								combined.addAll(foundIds);
								itemsPresent.put(pred, combined);
							}
						}
						pred = cr.getMergePredecessor();
						if (pred != null) {
							toFetchNext.put(new UUIDPair(crId, pred), cr.getMergePredecessorState());
							HashSet<UUID> old = itemsPresent.put(pred, foundIds);
							if (old != null) {
								HashSet<UUID> combined = new HashSet<UUID>((old.size()+foundIds.size())*4/3);
								combined.addAll(old);
								combined.addAll(foundIds);
								itemsPresent.put(pred, combined);
							}
						}
					}
				}
				// Older records are fetched by state through the record mediator; an empty queue
				// ends the walk.
				if (!toFetchNext.isEmpty()) {
					records = contributorRecordMediator.fetchMultipleStates(aConnection, toFetchNext.values().toArray(new IItemHandle[toFetchNext.size()]), COMPLETE);
					toFetchNext.clear();
				} else
					break;
			}
			return convertContributorRecordsToContributors(aConnection, recordsMap.values().toArray(new IItem[recordsMap.size()]), desiredIdentities);
		}
	}

	/**
	 * Walks the contributor's history breadth first from its current state, collecting each
	 * visited state handle. processed holds state ids already queued, so converging predecessor
	 * and merge lines fetch each state once; each level is one fetchMultipleStates call. An
	 * unknown item gives an empty array.
	 */
	@Override
	public ItemHandle[] fetchAllStates(Connection aConnection, UUID itemUuid)
		throws InternalRepositoryException {
		Item current = fetchCurrent(aConnection, itemUuid, COMPLETE);
		if (current == null)
			return new ItemHandle[0];
		ArrayList<ItemHandle> result = new ArrayList<ItemHandle>();
		HashSet<UUID> processed = new HashSet<UUID>();
		processed.add(current.getStateId());
		List<Item> toProcess = Arrays.asList(current);
		List<IItemHandle> next = new ArrayList<IItemHandle>();
		for (;;) {
			for (IItem item : toProcess) {
				Contributor c = (Contributor )item;
				result.add((ItemHandle )c.getStateHandle());
				if (c.getPredecessor() != null && !processed.contains(c.getPredecessor())) {
					next.add(c.getPredecessorState());
					processed.add(c.getPredecessor());
				}
				if (c.getMergePredecessor() != null && !processed.contains(c.getMergePredecessor())) {
					next.add(c.getMergePredecessorState());
					processed.add(c.getMergePredecessor());
				}
			}
			if (next.isEmpty())
				break;
			Item[] states = fetchMultipleStates(aConnection, next.toArray(new IItemHandle[next.size()]), COMPLETE);
			toProcess = Arrays.asList(states);
			next.clear();
		}
		return result.toArray(new ItemHandle[result.size()]);
	}

	/**
	 * Always throws IllegalStateException; configuration-aware history is not served here.
	 */
	@Override
	public ItemHandle[] fetchAllStatesWithConfigurations(Connection aConnection, UUID itemUuid,
			List<IConfiguration> configurations, Timestamp modifiedSince) throws InternalRepositoryException {
 		throw new IllegalStateException("This method should not be invoked on a non-configuration-aware mediator"); //$NON-NLS-1$
	}

	/**
	 * Runs one full history walk per id and concatenates the handles in input order; a repeated id
	 * contributes its handles twice.
	 */
	@Override
	public ItemHandle[] fetchAllStates(Connection aConnection, UUID[] itemUuids)
			throws InternalRepositoryException {
		List<ItemHandle> l = new ArrayList<ItemHandle>();
		for (UUID itemUuid : itemUuids) {
			l.addAll(Arrays.asList(fetchAllStates(aConnection, itemUuid)));
		}
		return l.toArray(new ItemHandle[l.size()]);
	}

	/**
	 * Same walk as fetchAllStates, but a state modified at or before modifiedSince (millisecond
	 * comparison, equality excluded) is neither returned nor walked past. If the current state is
	 * not newer, nothing is returned.
	 */
	@Override
	public ItemHandle[] fetchStatesModifiedSince(Connection aConnection, UUID itemUuid, Timestamp modifiedSince)
			throws InternalRepositoryException {

		Item current = fetchCurrent(aConnection, itemUuid, COMPLETE);
		if (current == null)
			return new ItemHandle[0];
		if (current.modified().getTime() <= modifiedSince.getTime())
			return new ItemHandle[0];
		ArrayList<ItemHandle> result = new ArrayList<ItemHandle>();
		HashSet<UUID> processed = new HashSet<UUID>();
		processed.add(current.getStateId());
		List<Item> toProcess = Arrays.asList(current);
		List<IItemHandle> next = new ArrayList<IItemHandle>();
		for (;;) {
			for (IItem item : toProcess) {
				Contributor c = (Contributor )item;
				if (c.modified().getTime() <= modifiedSince.getTime())
					continue;
				result.add((ItemHandle )c.getStateHandle());
				if (c.getPredecessor() != null && !processed.contains(c.getPredecessor())) {
					next.add(c.getPredecessorState());
					processed.add(c.getPredecessor());
				}
				if (c.getMergePredecessor() != null && !processed.contains(c.getMergePredecessor())) {
					next.add(c.getMergePredecessorState());
					processed.add(c.getMergePredecessor());
				}
			}
			if (next.isEmpty())
				break;
			Item[] states = fetchMultipleStates(aConnection, next.toArray(new IItemHandle[next.size()]), COMPLETE);
			toProcess = Arrays.asList(states);
			next.clear();
		}
		return result.toArray(new ItemHandle[result.size()]);
	}

	@Override
	public IGenericMediatorService getGenericMediatorService() {
		// No generic mediator is offered; callers receive null.
		return null;
	}

}

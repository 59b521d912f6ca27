/*
 * Writes an item's state to the database as rows handed to an IRowReceiver. saveState inserts the
 * primary row first, then asks every collection saver and every feature saver to emit rows nested
 * under a root UUID, which is either the item id or the state id depending on itemIdIsRootUUID.
 * The same feature savers bind the primary row's parameters through setParameters. Separately,
 * demotePredecessor and demoteCurrent queue early updates that run a preconfigured update
 * statement against the predecessor state or the current item id.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ISaveItem;

import java.sql.PreparedStatement;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

public abstract class AbstractSaveItem implements ISaveItem, ISetParameters {

	final static String PREDECESSOR = "predecessor"; //$NON-NLS-1$
	final static String ITEM_ID = "ITEM_ID"; //$NON-NLS-1$
	final static String ITEM_SAME_ID_MSG = Messages.getServerString("SaveItem.itemIdAlreadySaved"); //$NON-NLS-1$
	final static String FAILED_PARM_MSG = Messages.getServerString("SaveItem.failedSettingParm"); //$NON-NLS-1$
	static final EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();

	private final String insertStmt;
	private final ISaveFeature[] saveFeatures;
	private final ISaveCollection[] saveCollections;
	/**
	 * Null means this item type has no predecessor-demotion statement. The demote methods then
	 * refuse with an exception.
	 */
	final String updatePredecessorState;
	final EAttribute predecessorState;
	final String updateCurrentState;
	final boolean itemIdIsRootUUID;

	public AbstractSaveItem(String insertStmt, List saveFeatures, List saveCollections, String updatePredecessorState, EAttribute predecessorState,
			String updateCurrentState, boolean itemIdIsRootUUID) {
		this.insertStmt = insertStmt;
		this.saveFeatures = (ISaveFeature[]) saveFeatures.toArray(new ISaveFeature[saveFeatures.size()]);
		this.saveCollections = (ISaveCollection[]) saveCollections.toArray(new ISaveCollection[saveCollections.size()]);
		this.updatePredecessorState = updatePredecessorState;
		this.predecessorState = predecessorState;
		this.updateCurrentState = updateCurrentState;
		this.itemIdIsRootUUID = itemIdIsRootUUID;
	}

	/**
	 * Update row keyed by the item's predecessor state UUID, bound as parameter 1 of
	 * updatePredecessorState.
	 */
	private static class DemotePredecessor extends AbstractRow {

		final EObject item;
		final AbstractSaveItem saver;

		public DemotePredecessor(EObject item, AbstractSaveItem saver) throws TeamRepositoryException {
			super(item);
			this.item = item;
			this.saver = saver;
			// Checked at construction, so a missing predecessor fails while the row is being
			// queued rather than when the statement executes.
			UUID pred = getPredecessor();
			if (pred == null)
				throw new TeamRepositoryException(NLS.bind("Auditable must have a predecessor state; item: {0}", item.toString())); //$NON-NLS-1$
		}

		@Override
		public String getSQL() {
			return saver.updatePredecessorState;
		}

		private UUID getPredecessor() {
			return (UUID) item.eGet(saver.predecessorState);
		}

		@Override
		public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
			UUID predecessor = getPredecessor();
			setUUID(ps, AbstractSaveItem.PREDECESSOR, 1, predecessor);
		}

		@Override
		public void validateResult(int result) throws TeamRepositoryException {
			oneOrStaleData(result);
		}

	}

	/**
	 * Update row keyed by the item's itemId, bound as parameter 1 of updateCurrentState.
	 */
	private static class DemoteCurrent extends AbstractRow {
		final EObject item;
		final AbstractSaveItem saver;

		public DemoteCurrent(EObject item, AbstractSaveItem saver) {
			super(item);
			this.item = item;
			this.saver = saver;
		}

		@Override
		public String getSQL() {
			return saver.updateCurrentState;
		}

		@Override
		public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
			UUID itemId = (UUID) item.eGet(ITEM_ID_ATTR);
			setUUID(ps, AbstractSaveItem.ITEM_ID, 1, itemId);
		}

		@Override
		public void validateResult(int result) throws TeamRepositoryException {
			oneOrStaleData(result);
		}
	}

	@Override
	public void demotePredecessor(Auditable item, IRowReceiver rr) throws TeamRepositoryException {
		if (updatePredecessorState == null)
			throw new InternalRepositoryException(NLS.bind("Cannot update predecessor state of {0}.", item)); //$NON-NLS-1$

		IRow row = new DemotePredecessor((EObject) item, this);
		// Demotions are passed as early updates rather than ordinary updates or inserts.
		rr.receiveEarlyUpdate(row);
	}

	@Override
	public void demoteCurrent(Auditable item, IRowReceiver rr) throws TeamRepositoryException {
		if (updatePredecessorState == null)
			throw new InternalRepositoryException(NLS.bind("Cannot update predecessor state of {0}.", item)); //$NON-NLS-1$

		IRow row = new DemoteCurrent((EObject) item, this);
		rr.receiveEarlyUpdate(row);
	}

	@Override
	public void saveState(Item item, IRowReceiver rr) throws TeamRepositoryException {
		// Example: with itemIdIsRootUUID true, every nested row of this state hangs off the item
		// id. When it is false they hang off the state id, which differs for each saved state.
		UUID rootUUID = itemIdIsRootUUID ? item.getItemId() : item.getStateId();
		EObject eObject = (EObject) item.getAdapter(EObject.class);
		// The primary row is queued before the nested rows.
		savePrimaryRow(eObject, rr);
		saveCollections(rr, eObject, rootUUID);
	}

	/**
	 * Inserts only the item's own row and emits no collection or nested-feature rows.
	 */
	@Override
	public void savePrimaryRow(Item item, IRowReceiver rr) throws TeamRepositoryException {
		EObject eObject = (EObject) item.getAdapter(EObject.class);
		savePrimaryRow(eObject, rr);
	}

	private void savePrimaryRow(EObject eObject, IRowReceiver rr) throws TeamRepositoryException {
		IRow row = new Row(eObject, this, insertStmt);
		rr.receiveInsert(row);
	}

	private void saveCollections(IRowReceiver rr, EObject eObject, UUID rootUUID) throws TeamRepositoryException {
		for (int i = 0; i < saveCollections.length; i++) {
			ISaveCollection element = saveCollections[i];
			// The root UUID is passed for both UUID arguments because a top-level collection's
			// owner is the root itself.
			element.generateSaveRows(eObject, rootUUID, rootUUID, rr);
		}
		for (ISaveFeature saveFeature : saveFeatures) {
			saveFeature.saveNestedRows(eObject, rootUUID, rr);
		}
	}

	/**
	 * The saver has no SQL of its own. Each Row built in savePrimaryRow carries insertStmt.
	 */
	@Override
	public String getSQL() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Each feature saver binds its own columns of the primary insert, in array order.
	 */
	@Override
	public void setParameters(EObject eObject, PreparedStatement ps) throws InternalRepositoryException {
		for (int i = 0; i < saveFeatures.length; i++) {
			ISaveFeature element = saveFeatures[i];
			element.save(ps, eObject);
		}
	}
}

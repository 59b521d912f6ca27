/*
 * Writes an item's state through a row receiver. It first writes the primary row with its insert
 * or import statement, then each collection's rows and each feature's nested rows, all keyed by
 * one root UUID. SaveItem is its own ISetParameters and binds the feature savers into the primary
 * row's statement in array order. It also queues early updates that demote the predecessor or
 * current state and that detect an item id already stored; these rows read their SQL from this
 * saver.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.StaleDataException;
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
import java.sql.SQLException;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

public class SaveItem implements ISaveItem, ISetParameters {

	/**
	 * The lists are copied into typed arrays once, so later changes to them do not reach this
	 * saver; an element of another type fails the toArray copy.
	 */
	public SaveItem(String insertStmt, String importStmt, List saveFeatures, List saveCollections, String updatePredecessorState, EAttribute predecessorState, String updateCurrentState, String detectSameItem, boolean itemIdIsRootUUID) {
		this.insertStmt = insertStmt;
		this.importStmt = importStmt;
		this.saveFeatures = (ISaveFeature[])saveFeatures.toArray(new ISaveFeature[saveFeatures.size()]);
		this.saveCollections = (ISaveCollection[])saveCollections.toArray(new ISaveCollection[saveCollections.size()]);
		this.updatePredecessorState = updatePredecessorState;
		this.predecessorState = predecessorState;
		this.updateCurrentState = updateCurrentState;
		this.detectSameItem = detectSameItem;
		this.itemIdIsRootUUID = itemIdIsRootUUID;
	}

	public void demotePredecessor(Auditable item, IRowReceiver rr) throws TeamRepositoryException {
		// Without an update statement no demotion can run, so the request fails here instead of
		// queuing a row whose SQL is null.
		if (updatePredecessorState == null) {
			throw new InternalRepositoryException(NLS.bind("Cannot update predecessor state of {0}.", new Object[]{item}));
		}
		// DemotePredecessor checks in its constructor that the item has a predecessor, so a
		// missing one fails before anything is queued.
		IRow row = new DemotePredecessor((EObject)item, this);
		rr.receiveEarlyUpdate(row);
	}
	
	public void demoteCurrent(Auditable item, IRowReceiver rr) throws TeamRepositoryException {
		if (updatePredecessorState == null) {
			throw new InternalRepositoryException(NLS.bind("Cannot update predecessor state of {0}.", new Object[]{item}));
		}
		IRow row = new DemoteCurrent((EObject)item, this);
		rr.receiveEarlyUpdate(row);
	}
	
	public void detectSameItem(Item item, IRowReceiver rr) throws TeamRepositoryException {
		// The detector is queued as an early update, and a duplicate item id is reported through
		// DetectSameItem.validateResult.
		IRow detector = new DetectSameItem((EObject)item, this);
		rr.receiveEarlyUpdate(detector);
	}
	
	public void saveNonCurrentState(Auditable item, IRowReceiver rr) throws TeamRepositoryException {
		// Rows are keyed by the item id when itemIdIsRootUUID is set and by the state id
		// otherwise; the chosen id goes to every collection saver and nested-row saver.
		UUID rootUUID = itemIdIsRootUUID ? item.getItemId() : item.getStateId();		
		EObject eObject = (EObject)item.getAdapter(EObject.class);
		// A non-current state is inserted with the import statement instead of the insert
		// statement, and its collections are then saved as for the current state.
		IRow row = new Row(eObject, this, importStmt);
		rr.receiveInsert(row);
		saveCollections(rr, eObject, rootUUID);
	}
	
	public void saveState(Item item, IRowReceiver rr) throws TeamRepositoryException {
		UUID rootUUID = itemIdIsRootUUID ? item.getItemId() : item.getStateId();		
		EObject eObject = (EObject)item.getAdapter(EObject.class);
		savePrimaryRow(eObject, rr);
		saveCollections(rr, eObject, rootUUID);
	}
	
	/**
	 * Writes only the primary row and skips collections and nested rows.
	 */
	public void savePrimaryRow(Item item, IRowReceiver rr) throws TeamRepositoryException {
		EObject eObject = (EObject)item.getAdapter(EObject.class);
		savePrimaryRow(eObject, rr);
	}
	
	////////
	// Internal implementation
	////////
	
	private void savePrimaryRow(EObject eObject, IRowReceiver rr) throws TeamRepositoryException {
		IRow row = new Row(eObject, this, insertStmt);
		rr.receiveInsert(row);
	}
	
	private void saveCollections(IRowReceiver rr, EObject eObject, UUID id) throws TeamRepositoryException {
		// Collection savers get the root UUID for both of their id arguments. Feature savers run
		// afterwards for nested rows, to which SaveAttribute's own saveNestedRows adds nothing.
		for (int i=0; i < saveCollections.length; i++) {
			ISaveCollection element = saveCollections[i];
			element.generateSaveRows(eObject, id, id, rr);
		}
		for (ISaveFeature saveFeature : saveFeatures) {
			saveFeature.saveNestedRows(eObject, id, rr);
		}
	}

	
	public String getSQL() {
		throw new UnsupportedOperationException();		// Handled by ISetParameters
	}
	
	public void setParameters(final EObject eObject, final PreparedStatement ps) throws InternalRepositoryException {
		// Each feature saver binds the parameter index it was built with; an exception from any
		// saver stops the binding of the rest.
		for (int i=0; i < saveFeatures.length; i++) {
			ISaveFeature element = saveFeatures[i];
			element.save(ps, eObject);
		}
	}
	
	////////
	// Inner classes
	////////

	private static class DemotePredecessor extends AbstractRow {

		public DemotePredecessor(final EObject item, final SaveItem saver) throws TeamRepositoryException {
			super(item);
			this.item = item;
			this.saver = saver;
			final UUID pred = getPredecessor();
			if(pred == null) {
				throw new TeamRepositoryException(NLS.bind("Auditable must have a predecessor state; item: {0}", new Object[] {item.toString()}));
			}
		}
		
		public String getSQL() {
			return saver.updatePredecessorState;
		}

		private UUID getPredecessor() {
			return (UUID)item.eGet(saver.predecessorState);
		}

		public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
			final UUID predecessor = getPredecessor();
			// The predecessor state id is the statement's only parameter, at index 1.
			setUUID(ps, PREDECESSOR, 1, predecessor);
		}

		public void validateResult(int result) throws TeamRepositoryException {
			oneOrStaleData(result);
		}
		
		final EObject item;
		final SaveItem saver;
	}
	
	private static class DemoteCurrent extends AbstractRow {

		public DemoteCurrent(final EObject item, final SaveItem saver) {
			super(item);
			this.item = item;
			this.saver = saver;
		}
		
		public String getSQL() {
			return saver.updateCurrentState;
		}

		public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
			// The current state is chosen by item id, which is bound as parameter 1.
			final UUID itemId = (UUID)item.eGet(ITEM_ID_ATTR);
			setUUID(ps, ITEM_ID, 1, itemId);
		}

		public void validateResult(int result) throws TeamRepositoryException {
			oneOrStaleData(result);
		}
		
		final EObject item;
		final SaveItem saver;
	}

	private static class DetectSameItem extends AbstractRow {

		public DetectSameItem(final EObject item, final SaveItem saver) {
			super(item);
			this.item = item;
			this.saver = saver;
		}
		
		public String getSQL() {
			return saver.detectSameItem;
		}

		public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
			final UUID newItemId = (UUID)item.eGet(ITEM_ID_ATTR);
			try {
				// The id is bound at index 1 as its string value, not through setUUID as in the
				// demotion rows.
				ps.setString(1, newItemId.getUuidValue());
			}
			catch (SQLException e) {
				// A binding failure names the class and the attribute, and carries the row's
				// handle as exception data.
				InternalRepositoryException ex = new InternalRepositoryException(NLS.bind(FAILED_PARM_MSG, new Object[] {item.eClass().getName(), ITEM_ID_ATTR.getName()}), e);
				ex.setData(getHandle());
				throw ex;
			}
		}

		public void validateResult(int result) throws TeamRepositoryException {
			// The query is expected to find nothing. A result of 0 passes; any other result, such
			// as 1, means the item id is already stored and raises a StaleDataException carrying
			// the item.
			if (result != 0) {
				StaleDataException ex = new StaleDataException(NLS.bind(ITEM_SAME_ID_MSG, new Object[]{item}));
				ex.setData(item);
				throw ex;
			}
		}
		
		final EObject item;
		final SaveItem saver;
	}
	
	////////
	// Fields
	////////
	
	static final String PREDECESSOR = "predecessor";
	static final String ITEM_ID = "ITEM_ID";
	static final String ITEM_SAME_ID_MSG = Messages.getServerString("SaveItem.itemIdAlreadySaved");
	static final String FAILED_PARM_MSG = Messages.getServerString("SaveItem.failedSettingParm");
	
	static final EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
	
	private final String insertStmt;
	private final String importStmt;
	private final ISaveFeature[] saveFeatures;
	private final ISaveCollection[] saveCollections;
	final String updatePredecessorState;
	final EAttribute predecessorState;
	final String updateCurrentState;
	final String detectSameItem;

	/**
	 * Selects the item id (true) or the state id (false) as the root UUID for collection rows and
	 * nested rows.
	 */
	final boolean itemIdIsRootUUID;

}

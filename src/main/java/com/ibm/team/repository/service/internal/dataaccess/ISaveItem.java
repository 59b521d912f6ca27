/*
 * Declares the steps for persisting an item: demoting a matched predecessor or the current state,
 * and writing the item's state and primary row. Each step emits rows into the supplied
 * IRowReceiver instead of executing SQL itself.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;

public interface ISaveItem {

	public abstract void demotePredecessor(Auditable match,
			IRowReceiver rowReceiver) throws TeamRepositoryException;

	public abstract void demoteCurrent(Auditable predecessor,
			IRowReceiver rowReceiver) throws TeamRepositoryException;

	public abstract void saveState(Item toSave, IRowReceiver rowReceiver)
			throws TeamRepositoryException;

	public abstract void savePrimaryRow(Item toSave, IRowReceiver rowReceiver)
			throws TeamRepositoryException;

}

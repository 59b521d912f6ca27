package com.ibm.team.repository.service.internal.dataaccess.write2;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;

/**
 * Save an item.
 *
 */
public class SaveItem extends AbstractSaveItem {

	/**
	 * Makes an item saver.
	 * @param insertStmt
	 * @param saveFeatures
	 * @param saveCollections
	 * @param updatePredecessorState
	 * @param predecessorState
	 * @param updateCurrentState
	 * @param itemIdIsRootUUID
	 */
	public SaveItem(String insertStmt, List saveFeatures,
			List saveCollections, String updatePredecessorState,
			EAttribute predecessorState, String updateCurrentState,
			boolean itemIdIsRootUUID) {
		// All behaviour comes from AbstractSaveItem. This class only fixes the concrete type that
		// getSaveItem returns.
		super(insertStmt, saveFeatures, saveCollections,
				updatePredecessorState, predecessorState,
				updateCurrentState, itemIdIsRootUUID);
	}
}

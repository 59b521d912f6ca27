package com.ibm.team.repository.service.internal.dataaccess.write2;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;

/**
 * This just extends the AbstractSaveItem, but ensures that it is treated as configuration
 * aware for the purposes of save parameter settings
 */
public class ConfigurationAwareSaveItem extends AbstractSaveItem {

	public ConfigurationAwareSaveItem(String insertStmt, List saveFeatures, List saveCollections,
			String updatePredecessorState, EAttribute predecessorState, String updateCurrentState) {
		// Passes false as the last constructor argument. Everything else is forwarded unchanged.
		super(insertStmt, saveFeatures, saveCollections, updatePredecessorState, predecessorState, updateCurrentState, false);
	}
	
}

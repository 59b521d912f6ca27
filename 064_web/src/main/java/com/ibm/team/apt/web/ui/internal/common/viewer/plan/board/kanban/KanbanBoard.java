/*
 * Kanban board with one table row whose cells come from a KanbanCellGadgetFactory. Each state
 * group header factory is stored under its state group id, so later property updates can reach the
 * header gadget that factory last built.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.kanban;

import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.shared.ui.internal.columns.KanbanStateGroupColumnDescriptor;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoard;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;

public class KanbanBoard extends AbstractBoard {
	/**
	 * Keyed by state group id; creating a header factory again for the same id replaces the
	 * earlier entry.
	 */
	private JSMap<KanbanStateGroupHeaderGadgetFactory> fHeaderGadgetFactoryMap = new JSMap<KanbanStateGroupHeaderGadgetFactory>();
	private final TableRow fRow;
	
	/**
	 * 
	 * @param id the board id
	 * @param model used to both control the behavior and to listen to model changes
	 */
	public KanbanBoard(String id, IPlanModel model) { 
		super(id, model);
		
		// The default cell factory is installed before the single row is added, so that row's
		// cells are Kanban cells.
		fBoard.setDefaultCellFactory(new KanbanCellGadgetFactory(fModel));
		fRow = fBoard.addRow(null, null);
	}
	
	public TableRow getRow() {
		return fRow;
	}

	@Override
	protected IHTMLGadgetFactory<?> getStateGroupHeaderFactory(StateGroupProperties stateGroupProperties) {
		KanbanStateGroupHeaderGadgetFactory factory = new KanbanStateGroupHeaderGadgetFactory(stateGroupProperties);
		fHeaderGadgetFactoryMap.put(stateGroupProperties.stateGroup.getId(), factory);
		factory.setProperties(stateGroupProperties);
		return factory;
	}

	@Override
	public void setStateGroupProperties(StateGroupProperties stateGroupProperties) {
		// Ids that have no registered factory are ignored. A known factory gets the new properties
		// for future gadgets, and its last built gadget is updated in place.
		KanbanStateGroupHeaderGadgetFactory factory = fHeaderGadgetFactoryMap.get(stateGroupProperties.stateGroup.getId());
		if (factory != null) {
			factory.setProperties(stateGroupProperties);
			if (factory.getLastCreatedGadget() != null) {
				factory.getLastCreatedGadget().setColumnDescriptor((KanbanStateGroupColumnDescriptor) stateGroupProperties.columnDescriptor);
				factory.getLastCreatedGadget().setExcludedCount(stateGroupProperties.excludedCount);
			}
		} 
	}
	
}

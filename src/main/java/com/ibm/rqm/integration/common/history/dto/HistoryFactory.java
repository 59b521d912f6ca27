/*
 * Declares the factory that creates the history model's change logs, entries, events and history
 * pages; eINSTANCE holds the one obtained from HistoryFactoryImpl.init().
 */
package com.ibm.rqm.integration.common.history.dto;

import com.ibm.rqm.integration.common.history.dto.impl.HistoryFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the history model.
 */
public interface HistoryFactory extends EFactory {

	HistoryFactory eINSTANCE = HistoryFactoryImpl.init();

	ChangeLog createChangeLog();

	ChangeEntry createChangeEntry();

	ChangeEvent createChangeEvent();

	HistoryDTO createHistoryDTO();

} // HistoryFactory

package com.ibm.team.apt.internal.common.rest.items.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.impl.ItemsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the items of the planning REST services.
 */
public interface ItemsFactory extends EFactory {
	ItemsFactory eINSTANCE = ItemsFactoryImpl.init();

	UIItemDTO createUIItemDTO();

	ResultDTO createResultDTO();

}

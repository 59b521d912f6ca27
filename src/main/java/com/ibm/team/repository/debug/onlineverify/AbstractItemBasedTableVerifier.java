/*
 * Adds an item type, fixed at construction, to the generic table verifier; subclasses read it
 * through getItemType, while the parent holds the mapping service and fix mode.
 */
package com.ibm.team.repository.debug.onlineverify;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.service.internal.IMappingService;

public abstract class AbstractItemBasedTableVerifier<T> extends AbstractTableVerifier<T> {
	
	private final IItemType type; 
	
	protected AbstractItemBasedTableVerifier(IItemType type, 
			                                 IMappingService mappingService, 
			                                 boolean fixMode) {
		super(mappingService, fixMode);	
		this.type = type;
	}
	
	protected IItemType getItemType() {
		return type;
	}

}

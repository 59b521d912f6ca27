/*
 * Pairs an item with its position in the change log.
 */
package com.ibm.team.repository.service.internal.validity;

import com.ibm.team.repository.common.IItem;

public class TRSItemChange {

	private final IItem item; 
	/**
	 * Stays -1 until setOrder assigns the global order.
	 */
	private long order = -1;

	public TRSItemChange(IItem item) 
	{
		this.item = item;
	}

	public IItem getItem() {
		return this.item;
	}
	
	public long getOrder() {
		return order;
	}

	public void setOrder(long globalOrder) {
		this.order = globalOrder;
	}

}

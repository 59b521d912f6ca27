/*
 * Keeps a stack of started ARM transactions in an ArrayList, with lastItem holding the index of
 * the top entry, so push, pop and peek all work at the end of the list.
 */
package com.ibm.team.performance.arm;

import java.util.ArrayList;
import java.util.List;

import org.opengroup.arm40.transaction.ArmTransaction;

/**
 * A stack implementation that uses an ArrayList of ArmTransactions
 *
 */
public class FastStack implements ITransactionStack {

	private List<ArmTransaction> list = new ArrayList<ArmTransaction>();
	/**
	 * Index of the top entry, equal to the list size minus one; -1 means empty.
	 */
	private int lastItem = -1;
	
	public ArmTransaction pop() {
		if (isEmpty())
		{
			throw new IllegalStateException("No more items in the stack");
		}
		return list.remove(lastItem--);
	}
	public byte[] peekCorrelatorBytes() {
		if (isEmpty())
		{
			throw new IllegalStateException("No more items in the stack");
		}
		return list.get(lastItem).getCorrelator().getBytes();
	}
	public void push(ArmTransaction newItem) {
		list.add(newItem);
		lastItem++;
	}
	public boolean isEmpty() {
		if (lastItem < 0)
		{
			return true;
		}
		return false;
	}
}

/*
 * Value object holding a done flag and a task count, with equality and hash code based on both
 * fields.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

public class Item {

	private boolean fDone;
	private int fTaskCount;

	public Item(boolean done, int taskCount){
		this.fDone = done;
		this.fTaskCount = taskCount;
	}
	
	public int getTaskCount() {
		return fTaskCount;
	}
	
	public boolean isDone() {
		return fDone;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("ITEM::").append(fDone).append("::").append(fTaskCount).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false. For example, done
		// true with count 2 gives 31 * (31 + 1231) + 2 = 39124.
		result = PRIME * result + (fDone ? 1231 : 1237);
		result = PRIME * result + fTaskCount;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Item other = (Item) obj;
		if (fDone != other.fDone)
			return false;
		if (fTaskCount != other.fTaskCount)
			return false;
		return true;
	}
}

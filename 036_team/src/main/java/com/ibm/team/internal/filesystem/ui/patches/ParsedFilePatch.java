/*
 * Collects what a parsed patch says about one target path: hunks taken from the patch body, the
 * other file and folder operations, and the before and after states. Callers fill it in through
 * the add and set methods and later read it back through the getters, which return the stored
 * lists directly.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.patch.IHunk;
import org.eclipse.core.runtime.IPath;

public class ParsedFilePatch {
	private IPath path;
	private List<PatchOp> operations;
	private List<IHunk> hunks = new ArrayList<IHunk>();
	/**
	 * A deleted file state with the null item id; both states start with this value until a setter
	 * replaces it.
	 */
	public static final StateId UNKNOWN_STATE = StateId.getDeletedState(IFileItem.ITEM_TYPE, ItemId.getNullItemUUID());
	private StateId beforeState = UNKNOWN_STATE;
	private StateId afterState = UNKNOWN_STATE;

	/**
	 * Constructor
	 */
	public ParsedFilePatch(IPath path) {
		this.path = path;
		this.operations = NewCollection.arrayList();
	}
	
	/**
	 * Constructor
	 */
	public ParsedFilePatch(IPath path, List<PatchOp> operations) {
		this.path = path;
		// The given list is stored without copying, so addOp appends to the caller's list.
		this.operations = operations;
	}

	
	public IPath getPath() {
		return path;
	}
	
	public void addHunks(List<IHunk> hunks) {
		// Appends rather than replaces, so hunks from several body file patches for one path
		// accumulate here.
		this.hunks.addAll(hunks);
	}
	
	public List<IHunk> getHunks() {
		return this.hunks;
	}
	
	public List<PatchOp> getNonHunks() {
		return this.operations;
	}
	
	public void addOp(PatchOp toAdd) {
		this.operations.add(toAdd);
	}
	
	public void setBeforeState(StateId beforeState) {
		this.beforeState = beforeState;
	}
	
	public void setAfterState(StateId afterState) {
		this.afterState = afterState;
	}
	
	public StateId getAfterState() {
		return this.afterState;
	}
	
	public StateId getBeforeState() {
		return this.beforeState;
	}
}

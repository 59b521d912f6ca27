/*
 * Implements IComponent with no repository behind it. Only the name given to the constructor is
 * kept and returned. Every other getter yields null, false or zero, and every mutator does
 * nothing, so the object never reports an identity, owner, state or history.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.model.test;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;

import java.util.Date;
import java.util.Map;

public class DummyComponent implements IComponent {

	private String name;

	public DummyComponent(String name) {
		this.name = name;

	}
	
	/**
	 * No initial baseline is available, and neither is the root folder below.
	 */
	public IBaselineHandle getInitialBaseline() {
		return null;
	}

	public String getName() {
		return name;
	}

	/**
	 * No owner handle is returned, so any code that reads the owner gets null rather than a
	 * contributor or team area.
	 */
	public IAuditableHandle getOwner() {
		return null;
	}

	public IFolderHandle getRootFolder() {
		return null;
	}

	/**
	 * Adapts to nothing, whatever class is requested.
	 */
	public Object getAdapter(Class clazz) {
		return null;
	}

	public IItem getFullState() {
		return null;
	}

	/**
	 * Every instance reports a null item ID, and sameItemId below answers false even for itself,
	 * so identity checks never match this object to any item.
	 */
	public UUID getItemId() {
		return null;
	}

	public IItemType getItemType() {
		return null;
	}

	public Object getOrigin() {
		return null;
	}

	public UUID getStateId() {
		return null;
	}

	/**
	 * Reports neither a full state nor a state ID, in line with the null returns of getFullState
	 * and getStateId.
	 */
	public boolean hasFullState() {
		return false;
	}

	public boolean hasStateId() {
		return false;
	}

	public boolean isAuditable() {
		return false;
	}

	public boolean isImmutable() {
		return false;
	}

	public boolean isSimple() {
		return false;
	}

	public boolean isUnmanaged() {
		return false;
	}

	/**
	 * Like protect and setStateExtension, this changes nothing; isImmutable still answers false
	 * after it is called.
	 */
	public void makeImmutable() {

	}

	public void protect() {

	}

	public boolean sameItemId(IItemHandle other) {
		return false;
	}

	public boolean sameStateId(IItemHandle other) {
		return false;
	}

	public long size() {
		return 0;
	}

	public IAuditableHandle getMergePredecessorState() {
		return null;
	}

	public IAuditableHandle getPredecessorState() {
		return null;
	}

	public boolean isNewItem() {
		return false;
	}

	public IItemHandle getItemHandle() {
		return null;
	}

	public IContributorHandle getModifiedBy() {
		return null;
	}

	public String getStateExtension(String key) {
		return null;
	}

	public Map getStateExtensions() {
		return null;
	}

	public IItemHandle getStateHandle() {
		return null;
	}

	public IItem getWorkingCopy() {
		return null;
	}

	public boolean hasHistory() {
		return false;
	}

	public boolean isComplete() {
		return false;
	}

	public boolean isPropertySet(String propertyName) {
		return false;
	}

	public boolean isWorkingCopy() {
		return false;
	}

	public Date modified() {
		return null;
	}

	public void setStateExtension(String key, String value) {

	}

}

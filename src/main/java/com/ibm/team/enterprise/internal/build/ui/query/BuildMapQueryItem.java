package com.ibm.team.enterprise.internal.build.ui.query;

import com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem;
import com.ibm.team.enterprise.build.ui.query.IBuildMapQueryResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation for a BuildMap query's multi-value result item.
 * This class implements both the data segments of the item as well as 
 * the item's sub items.  
 */
public class BuildMapQueryItem implements IBuildMapQueryItem {

	/**
	 * Only top-level items hold these uuids; sub items leave them null and resolve them through
	 * their parent.
	 */
	protected String fBuildDefUuid;
	protected String fBuildableFileUuid;
	protected String fIdentifierKey;
	
	protected Map<String, Object> fDataItems;
	protected List<IBuildMapQueryItem> fChildrenItems;
	protected IBuildMapQueryItem fParent;
	protected IBuildMapQueryResults fResult;
	
	/**
	 * Default Ctor
	 * @param buildableFileUuid - <code>String</code> uuid of the buildable file the item resides in
	 * @param buildDefUuid - <code>String</code> uuid of the build definition the item resides in
	 * @param identifierName - <code>String</code> The name of the identifier property
	 * @param identifier - <code>Object</code> The value of the identifier
	 * @param result - <code>IBuildMapQueryResults</code> the result set owning the item
	 */
	public BuildMapQueryItem(String buildableFileUuid, String buildDefUuid, String identifierName, Object identifier, IBuildMapQueryResults result) {
		fBuildableFileUuid = buildableFileUuid;
		fBuildDefUuid = buildDefUuid;
		fIdentifierKey = identifierName;
		fResult = result;
		setItemData(identifierName, identifier);
	}
	
	/**
	 * Ctor used for quick value parsing queries when the item
	 * uuids of the containing build definition and buildable file
	 * are not used.
	 * @param identifierName - <code>String</code> The name of the identifier property
	 * @param identifier - <code>Object</code> The value of the identifier
	 */
	private BuildMapQueryItem(String identifierName, Object identifier) {
		// Used only for sub items, so no uuids or owning result are stored here; the getters rely
		// on setParentItem being called afterwards.
		fIdentifierKey = identifierName;
		setItemData(identifierName, identifier);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#getBuildableFileUuidValue()
	 */
	public String getBuildableFileUuidValue() {
		// A sub item always reports its root item's uuid, however deep it sits.
		if (fParent != null) {
			return fParent.getBuildableFileUuidValue();
		}
		return fBuildableFileUuid;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#getBuildDefinitionUuidValue()
	 */
	public String getBuildDefinitionUuidValue() {
		if (fParent != null) {
			return fParent.getBuildDefinitionUuidValue();
		}
		return fBuildDefUuid;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#getIdentifier()
	 */
	public Object getIdentifier() {
		return getItemData(fIdentifierKey);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#getIdentifierKey()
	 */
	public String getIdentifierKey() {
		return fIdentifierKey;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#getItemData()
	 */
	public Object[] getItemData() {
		if (fDataItems == null) {
			return new Object[0];
		}
		// HashMap gives no defined order, so callers cannot rely on the position of a value in
		// this array.
		return fDataItems.values().toArray(new Object[fDataItems.size()]);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#getSubItems()
	 */
	public IBuildMapQueryItem[] getSubItems() {
		if (hasSubItems()) {
			return fChildrenItems.toArray(new IBuildMapQueryItem[fChildrenItems.size()]);
		}
		return new IBuildMapQueryItem[0];
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#getItemData(java.lang.String)
	 */
	public Object getItemData(String key) {
		// Only the two file uuid keys fall back to the parent when the local value is null; other
		// keys return null if they are unset here.
		Object data = fDataItems.get(key);
		if (key.equals("FileUUID") || key.equals("FileStateUUID")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (data == null) {
				if (fParent != null) {
					return fParent.getItemData(key);
				}
			}
		}
		return fDataItems.get(key);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#setItemData(java.lang.String, java.lang.Object)
	 */
	public void setItemData(String key, Object value) {
		if (fDataItems == null) {
			fDataItems = new HashMap<String, Object>();
		}
		// Setting an existing key replaces its value; reusing the identifier key changes what
		// getIdentifier returns.
		fDataItems.put(key, value);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#hasSubItems()
	 */
	public boolean hasSubItems() {
		// False both before any sub item is created and when the list is empty.
		if (fChildrenItems != null && fChildrenItems.size() > 0) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#newSubItem(java.lang.String, java.lang.Object)
	 */
	public IBuildMapQueryItem newSubItem(String key, Object identifier) {
		if (fChildrenItems == null) {
			fChildrenItems = new ArrayList<IBuildMapQueryItem>();
		}
		IBuildMapQueryItem newItem = new BuildMapQueryItem(key, identifier);
		fChildrenItems.add(newItem);
		// The parent link is what lets the child resolve its uuids, file uuids and owning result.
		newItem.setParentItem(this);
		return newItem;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getIdentifier() == null) ? 0 : getIdentifier().hashCode());
		result = prime * result + ((fChildrenItems == null) ? 0 : fChildrenItems.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BuildMapQueryItem other = (BuildMapQueryItem)obj;
		// Equal means same buildable file, build definition and identifier; data values and
		// children are ignored. The compared values must be non-null.
		if (other.getBuildableFileUuidValue().equals(getBuildableFileUuidValue())) {
			if (other.getBuildDefinitionUuidValue().equals(getBuildDefinitionUuidValue())) {
				if (other.getIdentifier().equals(getIdentifier())) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#addSubItem(com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem)
	 */
	public void addSubItem(IBuildMapQueryItem subItem) {
		// Requires the child list to exist already, as it does after newSubItem. An equal sub item
		// is replaced by the incoming one, which moves it to the end.
		if (fChildrenItems.contains(subItem)) {
			// first remove it, then add in the added parameter
			fChildrenItems.remove(subItem);
		}
		// The added item's parent link is left as it was.
		fChildrenItems.add(subItem);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#addSubItems(com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem[])
	 */
	public void addSubItems(IBuildMapQueryItem[] subItems) {
		for (IBuildMapQueryItem subItem : subItems) {
			addSubItem(subItem);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#getParentItem()
	 */
	public IBuildMapQueryItem getParentItem() {
		return fParent;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#setParentItem(com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem)
	 */
	public void setParentItem(IBuildMapQueryItem item) {
		fParent = item;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem#getOwningResult()
	 */
	public IBuildMapQueryResults getOwningResult() {
		// Sub items store no result, so the lookup climbs to the root.
		if (fParent != null) {
			return fParent.getOwningResult();
		}
		return fResult;
	}
	
}

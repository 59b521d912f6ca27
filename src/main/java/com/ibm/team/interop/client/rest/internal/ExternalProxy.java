package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IExternalProxy;
import com.ibm.team.interop.client.rest.IExternalState;
import com.ibm.team.interop.client.rest.ISyncRule;
import com.ibm.team.interop.client.rest.json.JSONObject;

/**
 * External proxy for synchronization
 */
public class ExternalProxy extends Item implements IExternalProxy {
	/**
	 * Constructs a <code>ExternalProxy</code>
	 */
	public ExternalProxy() {
		// A new proxy gets its type and class names here. The implicit Item constructor has
		// already marked it as a working copy.
		setItemTypeName(EXTERNALPROXY_ITEM_TYPE);
		setQualifiedClassName(QUALIFIED_CLASS_NAME);
	}
	
	/**
	 * Constructs an instance from a {@link JSONObject}
	 * 
	 * @param other
	 */
	public ExternalProxy(JSONObject other) {
		// No type or class name is set here. Whatever the source object carries is kept.
		super(other);
	}

	/**
	 * Sets the external state object
	 * 
	 * @param externalState
	 *            must not be <code>null</code>.
	 */
	public void setExternalState(IExternalState externalState) {
		if (externalState == null) {
			throw new IllegalArgumentException("The externalState argument must not be null");
		}
		// The cast means only ExternalState instances are accepted; any other IExternalState
		// implementation throws ClassCastException here.
		put(EXTERNALSTATE_PROPERTY, new JSONObject((ExternalState) externalState));
	}

	/**
	 * Returns the external state object handle that this external proxy
	 * references
	 * 
	 * @return the external state object handle; may be <code>null</code>
	 */
	JSONObject getExternalStateHandle() {
		// Returns null when no external state has been set. If the property holds something other
		// than a JSONObject, this throws ClassCastException.
		return (JSONObject) get(EXTERNALSTATE_PROPERTY);
	}

	/**
	 * Sets the sync rule
	 * 
	 * @param syncRule
	 *            must not be <code>null</code>
	 */
	public void setSyncRule(ISyncRule syncRule) {
		if (syncRule == null) {
			throw new IllegalArgumentException("The syncRule argument must not be null");
		}
		// The cast means only SyncRule instances are accepted; any other ISyncRule implementation
		// throws ClassCastException here.
		put(SYNCRULE_PROPERTY, new JSONObject((SyncRule) syncRule));
	}

	/**
	 * Returns the sync rule handle that this external proxy references
	 * 
	 * @return the sync rule handle
	 */
	JSONObject getSyncRuleHandle() {
		return (JSONObject) get(SYNCRULE_PROPERTY);
	}

	/**
	 * The external proxy item type
	 */
	static final String EXTERNALPROXY_ITEM_TYPE = "com.ibm.team.interop.ExternalProxy"; //$NON-NLS-1$

	/**
	 * The qualified class name of the ExternalProxy class
	 */
	static final String QUALIFIED_CLASS_NAME = "com.ibm.team.interop:ExternalProxy"; //$NON-NLS-1$

	/**
	 * The name of the property holding the external state object handle
	 */
	private static final String EXTERNALSTATE_PROPERTY = "externalState"; //$NON-NLS-1$

	/**
	 * The name of the property holding the sync rule handle
	 */
	private static final String SYNCRULE_PROPERTY = "syncRule"; //$NON-NLS-1$

	private static final long serialVersionUID = -4726558862764766062L;
}

/*
 * Item that ties an external resource's state to the sync rule governing it. Each is stored as a
 * nested JSON object under its own key in the inherited InteropItem data. The no-argument
 * constructor stamps the item type and qualified class name for a new proxy, while the JSON
 * constructor wraps data already received. Both setters reject null, and the package-private
 * handle getters return the stored objects for use elsewhere in this package.
 */
package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IRestExternalProxy;
import com.ibm.team.interop.client.rest.IRestExternalState;
import com.ibm.team.interop.client.rest.IRestSyncRule;
import com.ibm.team.interop.client.rest.json.JSONObject;

/**
 * The full information needed to access the "proxy data" of a specific external
 * resource. The "proxy data" is a local copy of external resource data.
 * 
 */
public class RestExternalProxy extends InteropItem implements IRestExternalProxy {

    private static final long serialVersionUID = -4726558862764766062L;

    static final String EXTERNALPROXY_ITEM_TYPE = "com.ibm.team.interop.ExternalProxy"; //$NON-NLS-1$
    static final String QUALIFIED_CLASS_NAME = "com.ibm.team.interop:ExternalProxy"; //$NON-NLS-1$

    private static final String EXTERNALSTATE_PROPERTY = "externalState"; //$NON-NLS-1$
    private static final String SYNCRULE_PROPERTY = "syncRule"; //$NON-NLS-1$

    public RestExternalProxy() {
        setItemTypeName(EXTERNALPROXY_ITEM_TYPE);
        setQualifiedClassName(QUALIFIED_CLASS_NAME);
    }

    public RestExternalProxy(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void setExternalState(IRestExternalState externalState) {
        if (externalState == null) {
            throw new IllegalArgumentException("The externalState argument must not be null"); //$NON-NLS-1$
        }
        // The cast accepts only a RestExternalState; any other IRestExternalState implementation
        // causes a ClassCastException. The state is stored as a new JSONObject built from it.
        put(EXTERNALSTATE_PROPERTY, new JSONObject((RestExternalState)externalState));
    }

    /**
     * Returns null if no state has been set and none came with the JSON.
     */
    JSONObject getExternalStateHandle() {
        return (JSONObject) get(EXTERNALSTATE_PROPERTY);
    }

    @Override
    public void setSyncRule(IRestSyncRule syncRule) {
        if (syncRule == null) {
            throw new IllegalArgumentException("The syncRule argument must not be null"); //$NON-NLS-1$
        }
        // Same pattern as setExternalState: only a RestSyncRule is accepted, and it is stored
        // wrapped in a new JSONObject.
        put(SYNCRULE_PROPERTY, new JSONObject((RestSyncRule)syncRule));
    }

    JSONObject getSyncRuleHandle() {
        return (JSONObject) get(SYNCRULE_PROPERTY);
    }

}

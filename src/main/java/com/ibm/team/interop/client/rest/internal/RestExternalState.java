/*
 * Presents a state as a plain map of names to values, while storing each entry as an item
 * extension whose key carries STATE_KEY_PREFIX. getState reads the extensions through
 * getStateExtensions, keeps only the prefixed ones and strips the prefix. The writers add the
 * prefix and store through setStateExtensions. setState passes false for replaceExisting.
 * removeState rebuilds the remaining entries and passes true.
 */
package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IRestExternalState;
import com.ibm.team.interop.client.rest.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A set of named values describing the state of an external resource.
 * <p>
 * This client implementation hides the fact that the actual data is stored as
 * extensions.
 * 
 */
public class RestExternalState extends InteropItem implements IRestExternalState {

    private static final long serialVersionUID = -8877962013216580617L;

    static final String EXTERNALSTATE_ITEM_TYPE = "com.ibm.team.interop.ExternalState"; //$NON-NLS-1$
    static final String QUALIFIED_CLASS_NAME = "com.ibm.team.interop:ExternalState"; //$NON-NLS-1$
    /**
     * For example, the state key "priority" is stored as the extension
     * "com.ibm.team.interop.xstate.priority".
     */
    private static final String STATE_KEY_PREFIX = "com.ibm.team.interop.xstate."; //$NON-NLS-1$

    public RestExternalState() {
        setItemTypeName(EXTERNALSTATE_ITEM_TYPE);
        setQualifiedClassName(QUALIFIED_CLASS_NAME);
    }

    public RestExternalState(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Builds a new map on each call, so changing the result does not alter the item until the map
     * is passed back to setState. Extensions without the prefix are left out.
     */
    public Map<String, Object> getState() {
        Map<String, Object> extensions = getStateExtensions();
        Map<String, Object> state = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : extensions.entrySet()) {
            if (entry.getKey().startsWith(STATE_KEY_PREFIX)) {
                state.put(entry.getKey().substring(STATE_KEY_PREFIX.length()), entry.getValue());
            }
        }
        return state;
    }

    public void setState(Map<String, ?> state) {
        if (state == null) {
            throw new IllegalArgumentException("The state argument cannot be null"); //$NON-NLS-1$
        }
        // Passes false for replaceExisting, whereas removeState passes true.
        setState(state, false);
    }

    /**
     * Reads the current state, drops the listed keys, and writes the rest back with
     * replaceExisting true. Keys that are not present are ignored. For example, the state {a, b,
     * c} with the keys {b, x} writes {a, c}.
     */
    public void removeState(Set<String> stateKeys) {
        Map<String, Object> state = getState();
        for (String key : stateKeys) {
            state.remove(key);
        }
        setState(state, true);
    }

    /**
     * Each key gets the prefix before the whole map is handed to setStateExtensions in one call.
     */
    private void setState(Map<String, ?> state, boolean replaceExisting) {
        Map<String, Object> extensions = new HashMap<String, Object>();
        for (Map.Entry<String, ?> entry : state.entrySet()) {
            extensions.put(STATE_KEY_PREFIX + entry.getKey(), entry.getValue());
        }
        setStateExtensions(extensions, replaceExisting);
    }

}

/*
 * Wraps another JfsUser and memoizes its string properties. Each getter names the delegate method
 * to call. get invokes that method by reflection on first use and stores the result in a map owned
 * by this instance.
 */
package com.ibm.team.vvc.server.common.services.jfs;

import com.google.common.collect.Maps;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.util.Map;

public class JfsUserImpl implements JfsUser {

    private final JfsUser delegate;

    private Map<String, String> cachedContents = Maps.newHashMap();

    public JfsUserImpl(JfsUser delegate) {
        this.delegate = delegate;
    }

    /**
     * A null result is stored but reads back as a miss, so a null property is fetched from the
     * delegate again on every call. Any reflection or delegate failure is handed to
     * ServerRuntimeException.propagate.
     */
    private String get(String property) {
        String value = cachedContents.get(property);
        try {
            if (value == null) {
                value = (String) delegate.getClass().getMethod(property).invoke(delegate);
                cachedContents.put(property, value);
            }
        } catch (Exception e) {
            ServerRuntimeException.propagate(e);
        }
        return value;
    }

    @Override
    public String getUserUri() {
        // The string must exactly match a public no-argument method of the delegate's runtime
        // class. A mismatch is only noticed when the getter is first called, as a propagated
        // NoSuchMethodException.
        return get("getUserUri");
    }

    @Override
    public String getUserId() {
        return get("getUserId");
    }

    @Override
    public String getUsername() {
        return get("getUsername");
    }

    @Override
    public String getUserImg() {
        return get("getUserImg");
    }

    @Override
    public String getUserMBox() {
        return get("getUserMBox");
    }

}

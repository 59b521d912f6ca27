/*
 * Aggregates HTTP client request resources under one name, reporting the same "HTTP Client
 * Request" type as the requests it groups; the constructor is package-private.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IActiveHTTPClient;
import com.ibm.team.server.monitoring.resources.IActiveHTTPClientRollup;

public class ActiveHTTPClientRollup extends ActiveResourceRollup<IActiveHTTPClient, IActiveHTTPClientRollup>
        implements IActiveHTTPClientRollup {

    private static final long serialVersionUID = 1L;

    ActiveHTTPClientRollup(String name) {

        super(name);
    }

    public String getType() {
        return "HTTP Client Request";
    }

}

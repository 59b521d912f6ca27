/*
 * Pairs the Properties a setup run returned with a flag saying whether errors occurred.
 */
package com.ibm.team.repository.service.internal.setup.processor;

import java.util.Properties;

public class SetupResult {

    Properties response = null;

    public SetupResult(Properties response)
    {
        // Results built this way report no errors.
        this(response, false);
    }

    public SetupResult(Properties response, boolean containedErrors)
    {
        this.response = response;
        this.hasErrors = containedErrors;
    }

    public Properties getResponse()
    {
        return response;
    }

    private boolean hasErrors;

    public boolean hasErrors()
    {
        return hasErrors;
    }
    
    @Override
    public String toString()
    {
    	return String.format("[hasErrors: %s, response properties: %s]", hasErrors(), getResponse());
    }
}

package com.ibm.team.integration.lqe.lib.httpcontext.jlip;

import java.security.Principal;

/**
 * The implementor of this interface returns a JLIP token for a {@link Principal}.
 * 
 * 
 */
public interface IJlipTokenProvider {

    /**
     * Returns a JLIP token for this {@link Principal}.
     * 
     * @param principal - Returns a JLIP token for this {@link Principal}.
     * @return the token used as the JLIP session header value in requests
     */
    public String getToken(Principal principal);
}

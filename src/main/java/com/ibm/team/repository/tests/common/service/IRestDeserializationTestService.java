/*
 * One modelled REST operation takes a single message string through a wrapper and returns nothing.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IRestDeserializationTestService extends ITeamModelledRestService {
    /**
     * Implicitly public, being an interface member.
     */
    static final class ParmsExceptionMessage implements IParameterWrapper {
        public String message;        
    }
    
    public void postThrowSomething(ParmsExceptionMessage parms);
}

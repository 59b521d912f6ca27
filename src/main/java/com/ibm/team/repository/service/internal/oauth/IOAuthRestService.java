/*
 * Declares a modelled REST interface for managing OAuth consumers: register, trust, rename,
 * delete, set secrets or several attributes at once, accept provisional registrations, and ask a
 * remote server by URL for a provisional key or its status. Each operation that takes input
 * receives it as a nested IParameterWrapper class with public fields, declared beside the methods
 * that use it.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;

public interface IOAuthRestService extends ITeamModelledRestService {
    
    public final static class ParmsConsumerRegistration implements IParameterWrapper {
        public String consumerKey;
        /**
         * A String here, while registerConsumer and setConsumerSecret on the registration service
         * take OAuthSecretType, so a conversion is needed before those calls.
         */
        public String secretType;
        public String consumerSecret;
        public String name;
        public String preAuthorizedUserId;
    }
    
    public String postRegisterNewConsumer(ParmsConsumerRegistration parms) throws TeamRepositoryException;
    
    public final static class ParmsConsumerTrust implements IParameterWrapper {
        public String consumerKey;
        /**
         * A primitive, so a request that leaves it unset yields false rather than null; the other
         * boolean fields below behave the same way.
         */
        public boolean trusted;
    }
    
    public void postSetConsumerTrusted(ParmsConsumerTrust parms) throws TeamRepositoryException;
    
    public final static class ParmsConsumerName implements IParameterWrapper {
        public String consumerKey;
        public String name;
    }
    
    public void postSetConsumerName(ParmsConsumerName parms) throws TeamRepositoryException;
    
    public OAuthConsumerRegistrationDTO[] getProvisionalRegistrations() throws TeamRepositoryException;
    public OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException;
    
    
    /**
     * Shared by postDeleteConsumer, getReasonsToDenyDeletion and getProvisionalRegistration, which
     * identify the consumer by key alone.
     */
    public final static class ParmsConsumerKey implements IParameterWrapper {
        public String consumerKey;
    }
    
    public void postDeleteConsumer(ParmsConsumerKey parms) throws TeamRepositoryException;
    
    /**
     * Returns an array, unlike the List<String> from the internal registration service's method of
     * the same name.
     */
    public String[] getReasonsToDenyDeletion(ParmsConsumerKey parms) throws TeamRepositoryException;
    
    public OAuthConsumerRegistrationDTO getProvisionalRegistration(ParmsConsumerKey parms) throws TeamRepositoryException;
    
    
    public final static class ParmsSetSecret implements IParameterWrapper {
        public String consumerKey;
        public String consumerSecret;
        public String consumerSecretType;
    }
    
    public void postSetConsumerSecret(ParmsSetSecret parms) throws TeamRepositoryException;
    
    
    /**
     * Carries in one parameter set the fields that ParmsSetSecret, ParmsConsumerTrust and
     * ParmsConsumerName hold separately, plus a userId.
     */
    public final static class ParmsSetAttributes implements IParameterWrapper {
        public String consumerKey;
        public String consumerSecret;
        public String consumerSecretType;
        public boolean trusted;
        public String name;
        public String userId;
    }
    
    public void postSetConsumerAttributes(ParmsSetAttributes parms) throws TeamRepositoryException;
    
    
    public final static class ParmsApprovalProvisional implements IParameterWrapper {
        public String consumerKey;
        public boolean trusted;
        public boolean accept;
        public String name;
    }
    
    
    public void postAcceptProvisionalRegistration(ParmsApprovalProvisional parms) throws TeamRepositoryException;
    
    
    /**
     * Has no consumerKey field; postRequestRemoteProvisionalKey returns a single registration DTO.
     * ParmsRemoteRequestProvisionalStatus adds consumerKey to the url and userId, and its query
     * returns an array.
     */
    public final static class ParmsRemoteRequestProvisional implements IParameterWrapper {
        public String url;
        public String consumerSecret;
        public boolean trusted;
        public String name;
        public String userId;
    }
    
    
    public OAuthConsumerRegistrationDTO postRequestRemoteProvisionalKey(ParmsRemoteRequestProvisional parms) throws TeamRepositoryException;
    

    public final static class ParmsRemoteRequestProvisionalStatus implements IParameterWrapper {
        public String url;
        public String consumerKey;
        public String userId;
    }
    
    
    public OAuthConsumerRegistrationDTO[] getRemoteProvisionalKeyStatus(ParmsRemoteRequestProvisionalStatus parms) throws TeamRepositoryException;

    public String getGenerateNewSecret() throws TeamRepositoryException;
}

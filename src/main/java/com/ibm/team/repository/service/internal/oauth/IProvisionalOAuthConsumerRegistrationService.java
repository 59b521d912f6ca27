/*
 * Joins the public and internal registration interfaces and adds a query for provisional
 * registrations, each held as a serializable record with public fields.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.oauth.IOAuthConsumerRegistrationService;

import java.io.Serializable;
import java.util.Collection;

public interface IProvisionalOAuthConsumerRegistrationService extends
        IOAuthConsumerRegistrationService,
        IInternalOAuthConsumerRegistrationService {
    
    Collection<ProvisionalOAuthConsumerRegistration> getProvisionalRegistrations() throws TeamRepositoryException;
    
    
    public static class ProvisionalOAuthConsumerRegistration implements Serializable {
        private static final long serialVersionUID = 1L;
        
        public String key;
        public String secret;
        public String preAuthorizedUser;
        
        /**
         * Kept as the int value rather than the enum, and turned back into an OAuthSecretType by
         * getSecretType through OAuthSecretType.get. It starts at 0 until setOauthSecretType is
         * called.
         */
        private int secretType = 0;

        public String name;

        public String componentId;
        
        public boolean trusted = false;
        
        public OAuthSecretType getSecretType() {
        	return OAuthSecretType.get(secretType);
        }
        /**
         * Passing null throws NullPointerException from type.getValue().
         */
        public void setOauthSecretType(OAuthSecretType type) {
        	secretType = type.getValue();
        }

		
    }

}

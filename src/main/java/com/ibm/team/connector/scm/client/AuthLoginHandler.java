/*
 * Login handler that answers each repository challenge with a new AuthLoginInfo carrying the
 * password and login name given at construction.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.team.repository.client.ITeamRepository;

class AuthLoginHandler implements ITeamRepository.ILoginHandler {
        
        private final String authPassword;
        private final String authLoginName;
        
        AuthLoginHandler(String password, String loginName) {
            authPassword = password;
            authLoginName = loginName;
        }

        public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repo) {
            return new AuthLoginInfo(this, authPassword, authLoginName);
        }
    }

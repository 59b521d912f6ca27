/*
 * Holds the password and user id for one login challenge, returned unchanged by the getters, and
 * keeps the AuthLoginHandler that created it in a package-visible field.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.team.repository.client.ITeamRepository;

class AuthLoginInfo implements ITeamRepository.ILoginHandler.ILoginInfo {
        
        final AuthLoginHandler loginHandler;
        private final String authPassword;
        private final String authLoginName;
        
        AuthLoginInfo(AuthLoginHandler loginHandler, String password, String loginName) {
            this.loginHandler = loginHandler;
            authPassword = password;
            authLoginName = loginName;
        }

        public String getPassword() {
            return authPassword;
        }

        public String getUserId() {
            return authLoginName;
        }
    }

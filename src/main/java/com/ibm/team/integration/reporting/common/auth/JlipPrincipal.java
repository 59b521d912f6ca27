/*
 * Holds a user's URL and name through the UserAccountBean superclass, plus a token type, bearer
 * token, expiry and group set, and serves them through IDelegatedAuthPrincipal. Token fields are
 * final and set only by the constructor; groups is kept as the reference passed in.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;

import java.io.IOException;
import java.util.Set;

/**
 * This class stores the username and an optional access token.
 */
public class JlipPrincipal extends UserAccountBean implements IDelegatedAuthPrincipal {
	private static final long serialVersionUID = 1L;
	private final String tokenType;
    private final String bearerToken;
    /**
     * Nullable Long; this class fixes no unit for it.
     */
    private final Long expires;
    private Set<String> groups;
    
    public JlipPrincipal(String userURL, String userName,
                         String tokenType, String bearerToken, Long expires, Set<String> groups) {
        super(userURL, userName);
        this.tokenType = tokenType;
        this.bearerToken = bearerToken;
        this.expires = expires;
        this.groups = groups;
    }
    
	@Override
	public Set<String> getGroups() {
		
		return this.groups;
	}
	
	@Override
	public String getUserUri() throws IOException {
		return super.getUserURL();
	}

	@Override
	public String getUserMail() throws IOException {
		// No mail address is held, so this always returns null.
		return null;
	}


    
    public String getTokenType() {
        return tokenType;
    }
    
    public String getBearerToken() {
        return bearerToken;
    }
    
    @Override
    public String getName() {
        return super.getUserName();
    }

	@Override
	public Long getExpires() {
		return expires;
	}


    
}

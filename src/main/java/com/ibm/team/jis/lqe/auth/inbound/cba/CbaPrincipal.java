/*
 * Carries a name and role array fixed at construction, stamped with the construction time in epoch
 * milliseconds; the user name mirrors the name, while URI and mail lookups always return null.
 */
package com.ibm.team.jis.lqe.auth.inbound.cba;

import com.ibm.team.jis.lqe.auth.inbound.AbstractExtendedPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;

import java.io.IOException;

public class CbaPrincipal extends AbstractExtendedPrincipal implements IExtendedPrincipal {

	private final String name;
    private final String[] roles;
    private final long creationTime;

    public CbaPrincipal(String name, String[] roles) {
        this.name = name;
        // The caller's array is stored and later returned as is, so changes to it show through
        // getRoles.
        this.roles = roles;
        this.creationTime = System.currentTimeMillis();
    }

    public long getCreationTime() {
        return this.creationTime;
    }

    @Override
    public String getName() {
        return name;
    }

	@Override
	public String[] getRoles() {
		return roles;
	}

	@Override
	public String getUserUri() throws IOException {
		return null;
	}

	@Override
	public String getUserName() throws IOException {
		return name;
	}

	@Override
	public String getUserMail() throws IOException {
		return null;
	}

}

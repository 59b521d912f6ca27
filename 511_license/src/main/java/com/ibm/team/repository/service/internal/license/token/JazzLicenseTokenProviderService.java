/*
 * Serves license token requests by forwarding them to a JazzTokenClient for the remote token
 * server named by the jazzTokenProvider.tokenServerURI config property. The client is created on
 * activate and rebuilt on each configuration change. It is shut down and cleared on deactivate.
 * These swaps take the write lock, while each token call holds the read lock for its whole remote
 * request, so a client is never shut down in the middle of a call. Before locking, each token call
 * checks that a client exists. getStatus probes the server through getFreeTokenCount and reports
 * an OK, WARNING or ERROR status.
 */
package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractLicenseTokenProviderService;
import com.ibm.team.repository.service.ITokenCheckoutResult;
import com.ibm.team.repository.service.TokenLeaseNotFoundException;
import com.ibm.team.repository.service.TokensNotGrantedException;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class JazzLicenseTokenProviderService extends AbstractLicenseTokenProviderService {

    public static final String PROVIDER_ID = "com.ibm.team.repository.service.internal.license.token.JazzLicenseTokenProviderService"; //$NON-NLS-1$

	/**
	 * Null before activation, after deactivation, or when activation found a blank URL. It is only
	 * reassigned while the write lock is held.
	 */
	JazzTokenClient m_tokenClient = null;
	
	/**
	 * The shared read lock guards each use of m_tokenClient, so several token calls can run at
	 * once. The exclusive write lock guards replacing the client or shutting it down.
	 */
	ReentrantReadWriteLock m_tokenClientLock = new ReentrantReadWriteLock();
	
	public static final String SERVER_URL_PROP = "jazzTokenProvider.tokenServerURI";
	public static final String REPO_SERVICE_PLUGIN_ID = "com.ibm.team.repository.service";

    /**
     * Guard run at the start of every token call. When no client exists it throws a
     * TeamRepositoryException, and the message includes the currently configured URL, which may be
     * null.
     */
    private void checkClient() throws TeamRepositoryException {
    	if (m_tokenClient == null) {
    		String url = getStringConfigProperty(SERVER_URL_PROP);
    		throw new TeamRepositoryException(NLS.bind(com.ibm.team.repository.service.internal.license.nls.Messages.getClientString("JazzLicenseTokenProviderService.ServiceUnreachable"), new String[] {url})); //$NON-NLS-1$
    	}
    }

	public long renewTokens(final String uuid) throws TokenLeaseNotFoundException, TeamRepositoryException {
	    checkClient();
	    // The read lock stays held across the remote call, so a restart or deactivate waits until
	    // this request returns.
	    Lock readLock = m_tokenClientLock.readLock();
	    readLock.lock();
	    try {
	    	return m_tokenClient.renewTokens(uuid);
	    }
	    finally {
	    	readLock.unlock();
	    }
	}

	/**
	 * Any TeamRepositoryException, including the missing-client error from checkClient, is
	 * rewrapped so callers see only TokensNotGrantedException.
	 */
	public ITokenCheckoutResult checkoutTokens(final int numOfTokens, final String licenseId)
			throws TokensNotGrantedException {
	    try {
	    	checkClient();
		    Lock readLock = m_tokenClientLock.readLock();
		    readLock.lock();
		    try {
		    	return m_tokenClient.checkoutTokens(numOfTokens, licenseId);
		    }
		    finally {
		    	readLock.unlock();
		    }
	    }
	    catch (TeamRepositoryException ex) {
	    	throw new TokensNotGrantedException(ex);
	    }
	}

	public int getFreeTokenCount() throws TeamRepositoryException {
		checkClient();
	    Lock readLock = m_tokenClientLock.readLock();
	    readLock.lock();
	    try {
	    	return m_tokenClient.getFreeTokenCount();
	    }
	    finally {
	    	readLock.unlock();
	    }
	}

    /**
     * Always returns 0. No maximum is requested from the remote server.
     */
    public int getMaxTokens() {
        return 0;
    }
	
	public int getUsedTokenCount() throws TeamRepositoryException {
		checkClient();
	    Lock readLock = m_tokenClientLock.readLock();
	    readLock.lock();
	    try {
	    	return m_tokenClient.getUsedTokenCount();
	    }
	    finally {
	    	readLock.unlock();
	    }
	}

	public void returnTokens(final String tokenId) throws TeamRepositoryException {
	    checkClient();
	    Lock readLock = m_tokenClientLock.readLock();
	    readLock.lock();
	    try {
	    	m_tokenClient.returnTokens(tokenId);
	    }
	    finally {
	    	readLock.unlock();
	    }
	}

	/**
	 * Builds a client from the current URL property and swaps it in, shutting down the previous
	 * one. A null or blank URL leaves the existing client unchanged. A malformed URL makes the
	 * JazzTokenClient constructor throw IllegalArgumentException before any lock is taken, so the
	 * old client also stays. The new client is built outside the lock, so readers are blocked only
	 * during the swap.
	 */
	private void restartTokenClient() {
		
		JazzTokenClient newClient = null;
		
		String url = getStringConfigProperty(SERVER_URL_PROP);

		if (url != null && url.trim().length() > 0) {
			newClient = new JazzTokenClient(url);
			ReentrantReadWriteLock.WriteLock writeLock = m_tokenClientLock.writeLock();
			writeLock.lock();
			try {
				if (m_tokenClient != null) {
					m_tokenClient.shutdown();
				}
				m_tokenClient = newClient;
			}
			finally {
				writeLock.unlock();
			}
        }
	}
	
	@Override
	protected void configurationChanged() {
		// The new client is in place before super.configurationChanged runs.
		restartTokenClient();
		super.configurationChanged();
	}
	
	@Override
	protected void activate() {
		super.activate();
		restartTokenClient();
	}
	@Override
	protected void deactivate() {
		super.deactivate();
		// Taking the write lock waits for in-flight token calls to finish. Once the client is
		// nulled, later calls fail in checkClient.
		Lock writeLock = m_tokenClientLock.writeLock();
		writeLock.lock();
		try {
			if (m_tokenClient != null) {
				m_tokenClient.shutdown();
				m_tokenClient = null;
			}
		}
		finally {
			writeLock.unlock();
		}
	}
	
	/**
	 * Return the status of the connection to the Jazz token server
	 */
	public IStatus getStatus() throws TeamRepositoryException {
		
		IStatus status = null;
		String uri = getStringConfigProperty(SERVER_URL_PROP);
		// A null or empty URI yields a WARNING without contacting the server.
		if (uri == null || "".equals(uri)) {
			status = new Status(IStatus.WARNING, "com.ibm.team.repository.service", com.ibm.team.repository.service.internal.license.nls.Messages.getClientString("JazzLicenseTokenProviderService.notConfigured"));
			return status;
		}
		
		try {
			// The count is discarded; the call only serves as a connectivity probe. Any
			// TeamRepositoryException, including the missing-client error, becomes an ERROR status
			// naming the URI.
			this.getFreeTokenCount();
			status = new Status(IStatus.OK, "com.ibm.team.repository.service", NLS.bind(com.ibm.team.repository.service.internal.license.nls.Messages.getClientString("JazzLicenseTokenProviderService.connectionStatus"), uri));
		}
		catch(TeamRepositoryException ex) {
			status = new Status(IStatus.ERROR, "com.ibm.team.repository.service", NLS.bind(com.ibm.team.repository.service.internal.license.nls.Messages.getClientString("JazzLicenseTokenProviderService.connection.error"), uri));
	    }
		
		
		return status;
	}
}

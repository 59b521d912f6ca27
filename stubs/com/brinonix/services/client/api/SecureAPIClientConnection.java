// Stand-in for com.brinonix.services.client.api.SecureAPIClientConnection of the build server's
// client API, which no registry serves.
package com.brinonix.services.client.api;

import com.brinonix.services.common.ssl.config.SSLConfigManager;

import java.io.File;
import java.io.IOException;

/**
 * A connection over SSL: it needs the client configuration of {@link SSLConfigManager}, and where
 * that names a key store (bf_keystore_location) the key store must exist.
 */
public class SecureAPIClientConnection extends APIClientConnection {

	public SecureAPIClientConnection(String host) throws IOException {
		super(host);
		checkKeyStore();
	}

	public SecureAPIClientConnection(String host, int port) throws IOException {
		super(host, port);
		checkKeyStore();
	}

	private static void checkKeyStore() throws IOException {
		String keyStore = SSLConfigManager.getInstance().getConfig().getProperty("bf_keystore_location"); //$NON-NLS-1$
		if (keyStore != null && !new File(keyStore).isFile()) {
			throw new IOException("Key store not found: " + keyStore); //$NON-NLS-1$
		}
	}
}

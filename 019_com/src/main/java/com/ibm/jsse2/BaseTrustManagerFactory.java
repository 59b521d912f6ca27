package com.ibm.jsse2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.AccessController;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertPathParameters;
import java.security.cert.PKIXBuilderParameters;
import java.util.HashMap;
import java.util.function.IntUnaryOperator;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A javax.net.ssl.TrustManagerFactory implementation that manufactures
 * {@link TrustManager} instances based on the trust stored on a
 * {@link KeyStore} instance.
 */
abstract class BaseTrustManagerFactory extends
		javax.net.ssl.TrustManagerFactorySpi {

	// --------------------------------------------------------------
	// String constants
	// --------------------------------------------------------------

	private static final String[] STRINGS;

	private static final String keyStoreTypeName;
	private static final String algorithmName;

	static {
		String[] table = new String[30];
		int next = unpack("", '\u000f', 24, BaseTrustManagerFactory::baseMask, table, 0);
		unpack("", ' ', 43, BaseTrustManagerFactory::baseMask, table, next);
		STRINGS = table;
		algorithmName = STRINGS[20];
		keyStoreTypeName = STRINGS[26];
	}

	private javax.net.ssl.X509TrustManager trustManager = null;

	private boolean initialized = false;

	/**
	 * Splits length-prefixed pieces out of the packed text and XORs every
	 * char with the key and the mask for its position. Stores the results
	 * from the given index on and returns the next free index.
	 */
	private static int unpack(String packed, int firstLength, int key,
			IntUnaryOperator mask, String[] out, int index) {
		int position = 0;
		int length = firstLength;
		while (true) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (key ^ mask.applyAsInt(i)));
			out[index++] = new String(chars).intern();
			position += length;
			if (position >= packed.length())
				return index;
			length = packed.charAt(position);
			position++;
		}
	}

	private static int baseMask(int position) {
		switch (position % 7) {
		case 0:
			return 52;
		case 1:
			return 115;
		case 2:
			return 100;
		case 3:
			return 40;
		case 4:
			return 50;
		case 5:
			return 45;
		default:
			return 69;
		}
	}

	private static int propertyMask(int position) {
		switch (position % 7) {
		case 0:
			return 62;
		case 1:
			return 56;
		case 2:
			return 65;
		case 3:
			return 105;
		case 4:
			return 8;
		case 5:
			return 74;
		default:
			return 72;
		}
	}

	@Override
	protected void engineInit(KeyStore store) throws KeyStoreException {
		if (store == null) {
			try {
				store = loadKeyStore(STRINGS[1]);
			} catch (SecurityException se) {
				if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[1]))
					SSLLogger.fine(STRINGS[7] + se);
				throw se;
			} catch (Error err) {
				if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[1]))
					SSLLogger.fine(STRINGS[18] + err);
				throw err;
			} catch (RuntimeException re) {
				if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[1]))
					SSLLogger.fine(STRINGS[3] + re);
				throw re;
			} catch (Exception ex) {
				if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[1]))
					SSLLogger.fine(STRINGS[4] + ex);
				throw new KeyStoreException(STRINGS[16] + ex);
			}
		}
		trustManager = createTrustManager(store);
		initialized = true;
	}

	@Override
	protected void engineInit(ManagerFactoryParameters params)
			throws InvalidAlgorithmParameterException {
		trustManager = createTrustManager(params);
		initialized = true;
	}

	@Override
	protected TrustManager[] engineGetTrustManagers() {
		if (!initialized)
			throw new IllegalStateException(STRINGS[6]);
		return new javax.net.ssl.TrustManager[] { trustManager };
	}

	/**
	 * Tests whether the specified file exists.
	 */
	private static boolean fileExists(final File file) {
		return ((Boolean) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						return (file.exists()) ? new Boolean(true) : new Boolean(false);
					}
				})).booleanValue();
	}

	/**
	 * Returns the URI for the specified File.
	 */
	static URI fileToUri(final File file) throws Exception {
		return (URI) AccessController
				.doPrivileged((PrivilegedExceptionAction) new PrivilegedExceptionAction() {
					public Object run() throws IOException {
						return file.toURI();
					}
				});
	}

	/**
	 * Opens a stream to the contents of the specified URL.
	 */
	static java.io.InputStream openUrlStream(final URL url)
			throws Exception {
		return (java.io.InputStream) AccessController
				.doPrivileged((PrivilegedExceptionAction) new PrivilegedExceptionAction() {
					public Object run() throws IOException {
						return url.openStream();
					}
				});
	}

	/**
	 * Loads the trust KeyStore described by the system properties. Without
	 * a configured location a default store file below the base directory
	 * is used. Returns null if no store type is set.
	 */
	static KeyStore loadKeyStore(String source) throws Exception {
		KeyStore keystore = null;
		InputStream keystream = null;
		final HashMap props = new HashMap();
		String FILE_SEP = File.separator;
		String location, type;
		AccessController.doPrivileged(new PrivilegedExceptionAction() {
			private static final String[] PROPERTY_STRINGS;

			static {
				String[] table = new String[10];
				int next = unpack("", ' ', 112, BaseTrustManagerFactory::propertyMask, table, 0);
				unpack("", '\u000e', 8, BaseTrustManagerFactory::propertyMask, table, next);
				PROPERTY_STRINGS = table;
			}

			public Object run() throws Exception {
				props.put(PROPERTY_STRINGS[6], System.getProperty(PROPERTY_STRINGS[3]));
				props.put(PROPERTY_STRINGS[2], System.getProperty(PROPERTY_STRINGS[7]));
				props.put(PROPERTY_STRINGS[8], System.getProperty(
						PROPERTY_STRINGS[5],
						KeyStore.getDefaultType()));
				props.put(PROPERTY_STRINGS[4], System.getProperty(
						PROPERTY_STRINGS[0], ""));
				props.put(PROPERTY_STRINGS[9], System.getProperty(
						PROPERTY_STRINGS[1], ""));
				return null;
			}
		});

		location = (String) props.get(STRINGS[5]);
		type = (String) props.get(STRINGS[2]);

		if (STRINGS[11].equals(type) && !STRINGS[15].equals(location))
			throw new IllegalArgumentException(STRINGS[23]);

		if (!STRINGS[26].equals(location)) {
			// No location configured: fall back to a store file below the base directory.
			if (location == null) {
				String baseDir = (String) props.get(STRINGS[27]);
				File backup = new File(baseDir + FILE_SEP + STRINGS[19] + FILE_SEP
						+ STRINGS[21] + FILE_SEP + STRINGS[29]);
				if (fileExists(backup)) {
					location = backup.getPath();
				} else {
					backup = new File(baseDir + FILE_SEP + STRINGS[22]
							+ FILE_SEP + STRINGS[9] + FILE_SEP + STRINGS[14]);
					if (!fileExists(backup))
						throw new Exception(STRINGS[13] + backup);
					location = backup.getPath();
				}
			}

			URL url = null;
			try {
				url = new URL(location);
				// The location specifier is a URL
			} catch (MalformedURLException malf) {
				// The location specifier is a plain filename
				File tmpFile = new File(location);
				if (!fileExists(tmpFile))
					throw new Exception(STRINGS[28] + tmpFile);
				url = fileToUri(tmpFile).toURL();
			}
			keystream = openUrlStream(url);
		}

		try {
			String provider = (String) props.get(STRINGS[12]);
			if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[8])) {
				SSLLogger.fine(STRINGS[10] + location);
				SSLLogger.fine(STRINGS[17] + type);
				SSLLogger.fine(STRINGS[24] + provider);
			}
			if (type.length() == 0)
				return keystore;

			// Load the KeyStore.
			if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[1]))
				SSLLogger.fine(STRINGS[0]);

			if (provider.length() == 0)
				keystore = KeyStore.getInstance(type);
			else
				keystore = KeyStore.getInstance(type, provider);

			char[] passphrase = null;
			String storepass = (String) props.get(STRINGS[25]);
			if (storepass.length() != 0)
				passphrase = storepass.toCharArray();

			keystore.load(keystream, passphrase);

			if (passphrase != null) {
				for (int ii = 0; ii < passphrase.length; ii++)
					passphrase[ii] = 0;
			}
		} finally {
			if (keystream != null) {
				keystream.close();
			}
		}
		return keystore;
	}

	// --------------------------------------------------------------
	// Implementers -- look at these.
	// --------------------------------------------------------------

	/**
	 * Backs engineInit(KeyStore). The implementation is responsible for
	 * interpreting the store.
	 */
	abstract javax.net.ssl.X509TrustManager createTrustManager(
			KeyStore trustStore) throws KeyStoreException;

	/**
	 * Backs engineInit(ManagerFactoryParameters). The implementation is
	 * responsible for interpreting the parameters.
	 */
	abstract javax.net.ssl.X509TrustManager createTrustManager(
			ManagerFactoryParameters params)
			throws InvalidAlgorithmParameterException;

	/**
	 * Factory whose trust managers can also be built from
	 * CertPathTrustManagerParameters holding PKIXBuilderParameters.
	 */
	public static final class PKIXTrustManagerFactory extends BaseTrustManagerFactory {
		private static final String[] PKIX_STRINGS;

		static {
			String[] table = new String[4];
			int next = unpack("", '5', 91, PKIXTrustManagerFactory::pkixMask, table, 0);
			unpack("", '\u0004', 32, PKIXTrustManagerFactory::pkixMask, table, next);
			PKIX_STRINGS = table;
		}

		private static int pkixMask(int position) {
			switch (position % 7) {
			case 0:
				return 63;
			case 1:
				return 2;
			case 2:
				return 96;
			case 3:
				return 52;
			case 4:
				return 37;
			case 5:
				return 51;
			default:
				return 79;
			}
		}

		@Override
		X509TrustManager createTrustManager(KeyStore store)
				throws KeyStoreException {
			return new CertificateTrustManager(PKIX_STRINGS[1], store);
		}

		@Override
		X509TrustManager createTrustManager(ManagerFactoryParameters params)
				throws InvalidAlgorithmParameterException {
			if (!(params instanceof CertPathTrustManagerParameters))
				throw new InvalidAlgorithmParameterException(PKIX_STRINGS[3]);
			CertPathTrustManagerParameters cur = (CertPathTrustManagerParameters) params;
			CertPathParameters pkcstm = cur.getParameters();
			if (!(pkcstm instanceof PKIXBuilderParameters))
				throw new InvalidAlgorithmParameterException(PKIX_STRINGS[0]);
			PKIXBuilderParameters pkbp = (PKIXBuilderParameters) pkcstm;
			return new CertificateTrustManager(PKIX_STRINGS[2], pkbp);
		}
	}

	/**
	 * Factory that only accepts a KeyStore; parameters are rejected.
	 */
	public static final class KeyStoreTrustManagerFactory extends
			BaseTrustManagerFactory {
		private static final String[] KEYSTORE_STRINGS;

		static {
			String[] table = new String[2];
			unpack("", '\u0006', 70, KeyStoreTrustManagerFactory::keyStoreMask, table, 0);
			KEYSTORE_STRINGS = table;
		}

		private static int keyStoreMask(int position) {
			switch (position % 7) {
			case 0:
				return 104;
			case 1:
				return 70;
			case 2:
				return 56;
			case 3:
				return 118;
			case 4:
				return 84;
			case 5:
				return 81;
			default:
				return 126;
			}
		}

		@Override
		X509TrustManager createTrustManager(KeyStore store)
				throws KeyStoreException {
			return new CertificateTrustManager(KEYSTORE_STRINGS[0],
					store);
		}

		@Override
		X509TrustManager createTrustManager(ManagerFactoryParameters params)
				throws InvalidAlgorithmParameterException {
			throw new InvalidAlgorithmParameterException(KEYSTORE_STRINGS[1]);
		}
	}

}

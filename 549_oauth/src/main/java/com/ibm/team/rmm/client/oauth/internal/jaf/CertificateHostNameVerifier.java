/*
 * Wraps another X509HostnameVerifier and adds a fallback to the socket overload only. When the
 * delegate rejects a host, the peer's leaf certificate is checked first against a session cache
 * keyed by "host-port", then against a file saved earlier under the user's home directory, and
 * finally offered to the ICertificateValidator. The validator's answer decides whether the
 * certificate is cached for the session, written to disk, or refused by rethrowing the delegate's
 * original error. The other three verify overloads delegate without any fallback.
 */
package com.ibm.team.rmm.client.oauth.internal.jaf;

import com.ibm.team.rmm.client.oauth.CertificateHostnameMismatchException;
import com.ibm.team.rmm.client.oauth.ICertificateValidator;
import com.ibm.team.rmm.client.oauth.JfsX509TrustManager;
import com.ibm.team.rmm.client.oauth.internal.osgi.LogHelper;
import com.ibm.team.rmm.client.oauth.internal.osgi.NlsHelper;
import com.ibm.team.rmm.client.oauth.l10n.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.X509HostnameVerifier;

public class CertificateHostNameVerifier implements X509HostnameVerifier {

	/**
	 * Static, so it is shared by every instance in the process. Keys take the form host-port, for
	 * example "server-9443" for host server on port 9443.
	 */
	private static final ConcurrentMap<String, X509Certificate> hostnameToCertificate = new ConcurrentHashMap<String, X509Certificate>();

	private X509HostnameVerifier verifier;
	private ICertificateValidator validator;

	public CertificateHostNameVerifier(X509HostnameVerifier verifier,
			ICertificateValidator validator) {
		this.verifier = verifier;
		this.validator = validator;
	}

	public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
		verifier.verify(host, cns, subjectAlts);
	}

	public boolean verify(String hostname, SSLSession session) {
		return verifier.verify(hostname, session);
	}

	/**
	 * This overload is the only one that recovers from a rejection. It passes the remote port, so
	 * the same host on different ports is treated separately.
	 */
	public void verify(String host, SSLSocket socket) throws IOException {
		try {
			verifier.verify(host, socket);
		} catch (IOException e) {
			handleCertificateHostnameMismatch(host, socket.getPort(), socket, e);
		}
	}

	public void verify(String host, X509Certificate certificate) throws SSLException {
		verifier.verify(host, certificate);
	}
	
	private void handleCertificateHostnameMismatch(String host, int port, SSLSocket sslSocket, IOException e) throws SSLPeerUnverifiedException, IOException {
		X509Certificate certificate = null;
		
		// Only the first peer certificate, the server's own, is compared. If that certificate is
		// not X.509, certificate stays null.
		Certificate[] certificates = sslSocket.getSession().getPeerCertificates();
		if (certificates != null && certificates.length > 0 && certificates[0] instanceof X509Certificate) {
			certificate = (X509Certificate) certificates[0];
		}
		String hostnameKey = host + '-' + port;
		
		X509Certificate savedCertificate = hostnameToCertificate.get(hostnameKey);

		// Accepted earlier in this session
		if (savedCertificate != null && savedCertificate.equals(certificate)) {
			return;
		}

		// Permanently Accepted earlier (by user)
		if (isPermanentlyAccepted(hostnameKey, certificate)) {
			hostnameToCertificate.put(hostnameKey, certificate);
			return;
		}

		if (validator != null) {
			CertificateException exception = null;

			// This exception only describes the mismatch to the validator. It is never thrown
			// here.
			exception = new CertificateHostnameMismatchException(
					NlsHelper.bind(Messages.OAUTH_HOSTNAME_MISMATCH, host));

			JfsX509TrustManager.Trust trust = validator.validate(certificate, exception);

			switch (trust) {
			case REJECT:
				// Rethrows the delegate's original IOException, so the caller sees the real
				// verification failure.
				throw e;
			case ACCEPT_SESSION:
				hostnameToCertificate.put(hostnameKey, certificate);
				break;
			case ACCEPT_PERMANENT:
				// Writes the certificate to disk but not to the session cache. The next mismatch
				// for this key finds the file through isPermanentlyAccepted and caches it then.
				storePermanentlyAccepted(hostnameKey, certificate);
				break;
			// When there is no validator or the answer is not one of the three cases, the method
			// returns normally and the connection proceeds.
			default:
				break;
			}
		}
	}

	private static String getHostnameCertStoreDirectory() {
		String userHome = System.getProperty("user.home");
		// String.valueOf turns a missing user.home property into the text "null" instead of
		// throwing.
		return new StringBuilder(String.valueOf(userHome)).append("/.jazzhostnamecerts").toString();
	}

	private static boolean isPermanentlyAccepted(String host,
			X509Certificate certificate) throws IOException {

		// The host-port key is used directly as the file name. Forward slashes are converted to
		// the platform separator so the path works on any OS.
		String certFilename = new StringBuilder(
				getHostnameCertStoreDirectory()).append('/').append(host)
				.toString().replace('/', File.separatorChar);
		File file = new File(certFilename);

		if (!file.exists()) {
			return false;
		}

		// The stream is closed in the finally block. A file that cannot be parsed is logged and
		// treated as not accepted, so the validator is asked again.
		FileInputStream input = new FileInputStream(file);
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate savedCertificate = (X509Certificate) cf
					.generateCertificate(input);
			return savedCertificate.equals(certificate);
		} catch (CertificateException exp) {
			LogHelper.warning(NlsHelper.bind("The certificate in file \"{0}\" could not be read.", file.getAbsolutePath()), exp); //$NON-NLS-1$
			return false;
		} finally {
			input.close();
		}
	}


	private static void storePermanentlyAccepted(String host,
			X509Certificate certificate) throws IOException {

		String dirName = getHostnameCertStoreDirectory();

		final File dir = new File(dirName);
		// mkdirs also creates any missing parent directories.
		boolean dirExists = dir.exists() || dir.mkdirs();
		if (!dirExists) {
			// attempted to create directory, but was unsuccessful, don't add certificate to storage
			LogHelper.warning(NlsHelper.bind("The directory \"{0}\" could not be created", dir.getAbsolutePath())); //$NON-NLS-1$
			return;
		}

		File file = new File(dir, host);

		// Opens with append set to false, so an earlier certificate saved for the same host-port
		// key is overwritten.
		FileOutputStream output = new FileOutputStream(file, false);
		try {
			ByteBuffer buffer;
			try {
				// Writes the raw DER encoding, which is a form that
				// CertificateFactory.generateCertificate reads back in isPermanentlyAccepted.
				buffer = ByteBuffer.wrap(certificate.getEncoded());
			} catch (CertificateEncodingException e) {
				LogHelper.warning(NlsHelper.bind("A certificate could not be saved to file \"{0}\".", file.getAbsolutePath()), e); //$NON-NLS-1$ 
				return;
			}

			// A channel write may take only part of the buffer, so the loop repeats until every
			// byte is written.
			while (buffer.hasRemaining() ) {
				output.getChannel().write(buffer);
			}
		} finally {
			output.close();
		}
	}
}

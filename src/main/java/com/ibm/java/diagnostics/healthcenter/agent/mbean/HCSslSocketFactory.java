/*
 * Builds client SSL sockets from a single keystore file whose path and passwords are held in
 * static fields; setSSLValues must be called before createSocket. The keystore is loaded again on
 * every createSocket call and serves as both key material and trust store. getDefaultSocketFactory
 * lazily returns one shared instance.
 */
package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/*
 * Creates SSL sockets for the Health Center headless agent.
 * 
 * It uses static field variables (which are set prior to getting the 
 * socket factory) to get the location of the keystore and the passwords 
 */

public class HCSslSocketFactory {
	private static HCSslSocketFactory defaultSocketFactory = null;
	
	private static String keystoreName = "";
	private static String keystorePassword = "";
	private static String certificatePassword = "";
	
	/**
	 * These are static, so they apply to every instance, including the shared default; a later
	 * call takes effect from the next socket created.
	 */
	public static void setSSLValues(String keystoreLoc, String kspassword, String certpassword){
		keystoreName = keystoreLoc;
		keystorePassword = kspassword;
		certificatePassword = certpassword;
	}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized HCSslSocketFactory getDefaultSocketFactory() {

        if (defaultSocketFactory == null) {
        	defaultSocketFactory = new HCSslSocketFactory();
        }
        
        return defaultSocketFactory;

     }
	
	/**
	 * The keystore file is opened before the try, so a missing file escapes as an IOException.
	 * Checked security exceptions are wrapped in IOException, which leaves callers one type to
	 * handle, and the stream is closed in finally.
	 */
	public Socket createSocket(String host, int port) throws IOException {
		SSLSocket sock = null;
		InputStream is = null;
		
		is = new FileInputStream ( new File ( keystoreName));

		try {
			// "IBMX509" is an IBM JSSE algorithm name; getInstance throws NoSuchAlgorithmException
			// on providers that lack it.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("IBMX509");
			
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(is, keystorePassword.toCharArray());
			kmf.init(ks, certificatePassword.toCharArray());
	
			TrustManagerFactory trustmf = TrustManagerFactory.getInstance("IBMX509");
			// Trust comes from the same keystore, so a server certificate is accepted only if it
			// chains to an entry in that keystore.
			trustmf.init(ks);
			
			SSLContext context = SSLContext.getInstance("SSL");
			context.init(kmf.getKeyManagers(), trustmf.getTrustManagers(), new SecureRandom());
			
			sock = (SSLSocket) context.getSocketFactory().createSocket(host, port);
		}
		catch (NoSuchAlgorithmException e){
			throw new IOException(e);
		}
		catch (KeyStoreException e){
			throw new IOException(e);
		}
		catch (CertificateException e){
			throw new IOException(e);
		}
		catch (UnrecoverableKeyException e){
			throw new IOException(e);
		}
		catch (KeyManagementException e){
			throw new IOException(e);
		}
		finally {
			is.close();
		}
		return sock;
	}
}

package com.ibm.team.repository.client.login;

/**
 * Logs in with the certificate of a key file and the password that opens it. The file's location
 * is a login property; the password is the secured login property kept under the location.
 */
public class SSLCertificateLoginInfo extends AbstractPasswordLoginInfo {

	/** The login property that holds the location of the certificate file. */
	public static final String CERTIFICATE_LOCATION = "certificateLocation"; //$NON-NLS-1$

	public SSLCertificateLoginInfo() {
		this(null, null);
	}

	public SSLCertificateLoginInfo(String certificateLocation, String password) {
		super(password);
		setCertificateLocation(certificateLocation);
	}

	public String getCertificateLocation() {
		return getLoginProperty(CERTIFICATE_LOCATION);
	}

	public void setCertificateLocation(String certificateLocation) {
		setLoginProperty(CERTIFICATE_LOCATION, certificateLocation);
	}

	@Override
	protected String getPasswordKey() {
		return getCertificateLocation();
	}
}

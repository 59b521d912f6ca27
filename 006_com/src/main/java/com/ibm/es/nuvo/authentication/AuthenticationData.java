/*
 * Keeps the admin user ID, its password, an API password, the authentication type and an optional
 * server name and port, and persists them as an authentication XML file. loadFrom maps each id
 * child element to a setter, but passwords arrive encrypted and are parked in temp fields;
 * loadEncryptedPasswords decrypts them on the first getPassword, getApiPassword or writeTo call.
 * writeTo encrypts both passwords again before writing, and getPersistantFileName gives the file's
 * location under the configured config directory.
 */
package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.configuration.GlobalConfiguration;
import com.ibm.es.nuvo.configuration.SettingsObject;
import com.ibm.es.nuvo.util.Encryption;
import com.ibm.es.nuvo.util.XMLTagger;
import com.ibm.es.nuvo.util.parser.ParseTree;
import com.ibm.es.nuvo.util.parser.Parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class AuthenticationData implements SettingsObject {


	private static final String 	AuthElement 		= "authentication";
	private static final String 	IdListElement		= "id_list";
	private static final String 	IdElement			= "id";
	private static final String 	NameElement			= "name";
	private static final String 	PasswordElement		= "password";
	private static final String	ApiPasswordElement	= "api_password";
	private static final String	AuthTypeElement		= "auth_type";
	private static final String 	ServerNameElement	= "server_name";
	private static final String	ServerPortElement	= "server_port";

	private static final String		VersionAttribute	= "version";

	public 	static final String		DefaultUserId		= "admin";
	public	static final String 	DefaultPassword		= "";

	protected static final int      DefaultReadLimit    = 1048576;

	/**
	 * The auth_type text in the file must equal one of these constant names exactly, because
	 * setAuthenticationType(String) uses valueOf.
	 */
	public enum AuthenticationType { PropertyFile, Ldap, LocalOS };

	protected static final AuthenticationType DefaultAuthType 		   	= AuthenticationType.PropertyFile;

	private static final String		AuthFileName		= "authentication.xml";


	private String 		 		 userId 			= DefaultUserId;
	private String				 password			= DefaultPassword;
	private String				 apiPassword		= null;
	private String 			 	 	 serverName 		= null;
	private AuthenticationType authType			= DefaultAuthType;
	private String				 serverPort		= null;

	/**
	 * Hold encrypted text read from the file until first use; null means nothing is pending and
	 * the clear field is current.
	 */
	private String 				tempEncryptedPassword		= null;
	private String				tempEncryptedApiPassword	= null;


	public AuthenticationType getAuthenticationType() {
		return authType;
	}

	protected String getPassword() throws ExtendedException {
		loadEncryptedPasswords();
		return password;
	}

	protected String getUserId() {
		return userId;
	}

	public String getApiPassword() throws ExtendedException {
		loadEncryptedPasswords();
		return apiPassword;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerPort() {
		return serverPort;
	}

	/**
	 * Clearing the pending encrypted value stops a later loadEncryptedPasswords from overwriting
	 * this new clear password with the one read from the file.
	 */
	public void setApiPassword(String password) {
		apiPassword = password;
		tempEncryptedApiPassword = null;
	}

	protected boolean doesApiPasswordExist() {
		// A still-encrypted value counts as existing, so this is true right after loadFrom, before
		// any decryption.
		return (apiPassword == null) && (tempEncryptedApiPassword == null) ? false : true;
	}


	/**
	 * Same as setApiPassword: drops any pending encrypted value so the new password wins.
	 */
	protected void setPassword(String password) {
		this.password = password;
		tempEncryptedPassword = null;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setServerName(String name) {
		serverName = name;
	}

	public void setServerPort(String port) {
		serverPort = port;
	}

	public void setAuthenticationType(AuthenticationType type) {
		authType = type;
	}

	public void setAuthenticationType(String type) {
		authType = AuthenticationType.valueOf(type);
	}

	public void writeTo(OutputStream os) throws IOException, ExtendedException {

		XMLTagger xmlTagger = new XMLTagger(true, true);

		// And ensure that the encrypted passwords are read.
		loadEncryptedPasswords();

		// Decrypting first matters: a password still pending in a temp field would otherwise be
		// skipped, and the clear field's default or null written in its place.
		xmlTagger.openStartElement(AuthElement);
		xmlTagger.writeAttr(VersionAttribute, "1.0");
		xmlTagger.closeTag();

		xmlTagger.startElement(IdListElement);
		{
			// The whole id element is omitted when userId is null; each child is written only when
			// its value is non-null, so a loaded file may lack any of them.
			if (userId != null) {
				xmlTagger.startElement(IdElement);
				{
					xmlTagger.startElement(NameElement);
					xmlTagger.writeText(userId);
					xmlTagger.endElement(NameElement);

					if (password != null) {
						xmlTagger.startElement(PasswordElement);
						// The encrypted text written here is what loadFrom later stores in the
						// temp field, completing the round trip.
						xmlTagger.writeText(Encryption.encrypt(password));
						xmlTagger.endElement(PasswordElement);
					}

					if (apiPassword != null) {
						xmlTagger.startElement(ApiPasswordElement);
						xmlTagger.writeText(Encryption.encrypt(apiPassword));
						xmlTagger.endElement(ApiPasswordElement);
					}

					if (authType != null) {
						xmlTagger.startElement(AuthTypeElement);
						xmlTagger.writeText(authType.toString());
						xmlTagger.endElement(AuthTypeElement);
					}

					if (serverName != null) {
						xmlTagger.startElement(ServerNameElement);
						xmlTagger.writeText(serverName);
						xmlTagger.endElement(ServerNameElement);
					}

					if (serverPort != null) {
						xmlTagger.startElement(ServerPortElement);
						xmlTagger.writeText(serverPort);
						xmlTagger.endElement(ServerPortElement);
					}

				}
				xmlTagger.endElement(IdElement);
			}
		}
		xmlTagger.endElement(IdListElement);
		xmlTagger.endElement(AuthElement);

		String xml = xmlTagger.getXML();

		try {
			// Every Java platform must support UTF-8, so the ignored exception is not expected
			// here.
			os.write(xml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ignore) {

		}

	}

	public void loadFrom(InputStream is) throws ExtendedException {

		Parser parser = new Parser();
		ParseTree parseTree = new ParseTree();

		// Example: baseElement becomes /authentication/id_list/id/, so the user name path is
		// /authentication/id_list/id/name.
		String baseElement = "/" + AuthElement + "/" + IdListElement + "/" + IdElement + "/";

		parseTree.addPath(baseElement + NameElement, "setUserId");
		parseTree.addPath(baseElement + PasswordElement, "setTempEncryptedPassword");
		parseTree.addPath(baseElement + ApiPasswordElement, "setTempEncryptedApiPassword");
		parseTree.addPath(baseElement + AuthTypeElement, "setAuthenticationType");
		parseTree.addPath(baseElement + ServerNameElement, "setServerName");
		parseTree.addPath(baseElement + ServerPortElement, "setServerPort");

    	parser.parse(is, parseTree, this);
	}

	private void loadEncryptedPasswords() throws ExtendedException {

		// Each value is decrypted once and its temp field cleared, so later calls return the
		// stored clear text without decrypting again.
		if (tempEncryptedPassword != null) {
			password = Encryption.decrypt(tempEncryptedPassword);
			tempEncryptedPassword = null;
		}
		if (tempEncryptedApiPassword != null) {
			apiPassword = Encryption.decrypt(tempEncryptedApiPassword);
			tempEncryptedApiPassword = null;
		}
	}

	public void setTempEncryptedPassword(String tempEncryptedPassword) {
		this.tempEncryptedPassword = tempEncryptedPassword;
	}

	public void setTempEncryptedApiPassword(String tempEncryptedApiPassword) {
		this.tempEncryptedApiPassword = tempEncryptedApiPassword;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.configuration.SettingsObject#getPersistantFileName()
	 */
	public String getPersistantFileName() {

		StringBuffer sb = new StringBuffer(200);

		// Example: with a config path of /opt/cfg on a Unix system the result is
		// /opt/cfg/authentication.xml.
		GlobalConfiguration gc = GlobalConfiguration.getConfiguration();
		sb.append(gc.getConfigPath());
		sb.append(File.separator);
		sb.append(AuthFileName);

		return sb.toString();
	}
}

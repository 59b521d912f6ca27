/*
 * Rewrites a Tomcat users XML file so that each user element's password attribute holds the
 * lowercase hex SHA-1 digest of its UTF-8 bytes. The result goes to tomcat-users.xml.converted in
 * the same directory, and the input file is not modified. execute must create the digest in the md
 * field before convertTomcatUsersFile runs, because digestPassword uses it. Conversion parses the
 * file, rewrites the passwords in memory and then serializes. Each failing stage maps to its own
 * return code from 1 to 5, with 0 meaning success.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConvertTomcatUsersCommand extends LocalRepositoryCommand {
	private static final String NLS_TOMCAT_USERS_FILE_NOT_FOUND = "ConvertTomcatUsersCommand.TomcatUsersFileNotFound";
	private static final String NLS_PASSWORD_ATTR_NOT_FOUND = "ConvertTomcatUsersCommand.PasswordAttrNotFound";
	private static final String NLS_EXCEPTION_WHILE_PARSING = "ConvertTomcatUsersCommand.ExceptionWhileParsing";
	private static final String NLS_EXCEPTION_WHILE_SERIALIZING = "ConvertTomcatUsersCommand.ExceptionWhileSerializing";
	private static final String NLS_CONVERSION_COMPLETE = "ConvertTomcatUsersCommand.ConversionComplete";
	
	private static final String CONVERTED_TOMCAT_USERS_FILE = "tomcat-users.xml.converted";
	private static final String TOMCAT_USERS_PATH_PARAM = "tomcatUsersPath";
	private static final String USER_TAG = "user";
	private static final String PASSORD_ATTR = "password";
	private static final String USERNAME_ATTR = "username";
	private static final String SHA_1 = "SHA-1";
	private static final String UTF_8 = "UTF-8";
	private static final String HEX_FORMAT = "%02x";
	private static final String YES = "yes";
	private static final String INDENT = "indent";
	private static final String XML = "xml";
	private static final String METHOD = "method";
	
	private static final int RC_FAILED_TO_CREATE_MESSAGE_DIGEST = 1;
	private static final int RC_FAILED_TO_FIND_TOMCAT_USERS_FILE = 2;
	private static final int RC_FAILED_TO_FIND_PASSWORD_ATTRIBUTE = 3;
	private static final int RC_FAILED_TO_PARSE_TOMCAT_USERS_FILE = 4;
	private static final int RC_FAILED_TO_SERIALIZE_TOMCAT_USERS_FILE = 5;
	
	/**
	 * Shared digest, set by execute and reused for every password in one run.
	 */
	private MessageDigest md = null;
	
	/**
	 * Returns 0 or the code of the first failing stage, and serialization is skipped once parsing
	 * or password lookup has failed.
	 */
	private int convertTomcatUsersFile(File tomcatUsersFilePath) {
		int result = 0;			
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs out of the parsed users file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = factory.newDocumentBuilder().parse(
					tomcatUsersFilePath);
			NodeList nl = doc.getElementsByTagName(USER_TAG);
			// getElementsByTagName matches user elements at any depth, in document order.
			for (int i=0; i < nl.getLength(); i++) {
				Element userNode = (Element)nl.item(i);
				String username = userNode.getAttribute(USERNAME_ATTR);
				String password = userNode.getAttribute(PASSORD_ATTR);
				// DOM getAttribute returns an empty string rather than null for an absent
				// attribute, so hasAttribute is the real test. The first user without a password
				// stops the loop, and since result is then nonzero, nothing is written even for
				// users already digested in memory.
				if (password == null || !userNode.hasAttribute(PASSORD_ATTR)) {
					String message = NLS.bind(Messages.getString(NLS_PASSWORD_ATTR_NOT_FOUND), username);
					logError(message);
					result = RC_FAILED_TO_FIND_PASSWORD_ATTRIBUTE;
					break;
				}
				userNode.setAttribute(PASSORD_ATTR, digestPassword(password));
			}
		} catch (Exception e) {
			String pattern = Messages.getString(NLS_EXCEPTION_WHILE_PARSING);
			String message = NLS.bind(pattern, tomcatUsersFilePath);
			logError(message, e);
			result = RC_FAILED_TO_PARSE_TOMCAT_USERS_FILE;
		}

		if (result == 0) {
			try {
				TransformerFactory tfactory = TransformerFactory.newInstance();
				Transformer serializer = tfactory.newTransformer();
				Properties oprops = new Properties();
				oprops.put(METHOD, XML);
				oprops.put(INDENT, YES);
				serializer.setOutputProperties(oprops);				
				// If the input path has no parent, getParentFile is null and the output file
				// resolves against the current directory; an existing converted file is truncated
				// by FileOutputStream.
				File file = new File(tomcatUsersFilePath.getParentFile(), CONVERTED_TOMCAT_USERS_FILE);
				OutputStream fileOutputStream = new FileOutputStream(file);
				Writer outputStreamWriter = new OutputStreamWriter(fileOutputStream, UTF_8);
				Writer writer = new BufferedWriter(outputStreamWriter);
				try {
					Result transformResult = new StreamResult(writer);
					serializer.transform(new DOMSource(doc), transformResult);
					String pattern = Messages.getString(NLS_CONVERSION_COMPLETE);
					String message = NLS.bind(pattern, tomcatUsersFilePath);
					logInfo(message);
				} finally {
				  // Closing flushes the buffered writer, so a failure during close is also
				  // reported as a serialization error (code 5).
				  writer.close();
				}
			} catch (Exception e) {
				String pattern = Messages.getString(NLS_EXCEPTION_WHILE_SERIALIZING);
				String message = NLS.bind(pattern, tomcatUsersFilePath);
				logError(message, e);		
				result = RC_FAILED_TO_SERIALIZE_TOMCAT_USERS_FILE;
			}
		}
		
		return result;
	}
	
	/**
	 * SHA-1 yields 20 bytes, giving a 40-character string. %02x pads and treats Byte values as
	 * unsigned, so 0x0a becomes "0a" and -1 becomes "ff".
	 */
	private String digestPassword(String password) {
		String digestedPassword = null;
		byte bytes[] = (byte[])null;
		try {
			// Every JVM must support UTF-8, so this exception is not expected here.
			bytes = password.getBytes(UTF_8);
		} catch (UnsupportedEncodingException e) {
		}
		// Reset clears any partial input left from an earlier use of the shared digest.
		md.reset();
		md.update(bytes);
		byte[] hashBytes = md.digest();
		StringBuilder hashString = new StringBuilder(hashBytes.length * 2);
		for (byte element : hashBytes) {
			hashString.append(String.format(HEX_FORMAT, element));
		} 
		digestedPassword = hashString.toString();
		return digestedPassword;
	}
	
	@Override
	protected int execute() throws Exception {
		int result = 0;
		try {
			// The digest is created before the parameter is read, so a missing SHA-1 provider
			// returns 1 without touching the file.
			md = MessageDigest.getInstance(SHA_1);
		} catch (NoSuchAlgorithmException e) {
			logError(e.getMessage(), e);
			return RC_FAILED_TO_CREATE_MESSAGE_DIGEST;
		}
		String path = getParameter(TOMCAT_USERS_PATH_PARAM);
		File tomcatUsersFilePath = new File(path);
		// isFile is false both for a missing path and for a directory, and either case returns 2.
		if (tomcatUsersFilePath.isFile()) {
			result = convertTomcatUsersFile(tomcatUsersFilePath);
		} else {
			String message = NLS.bind(Messages.getString(NLS_TOMCAT_USERS_FILE_NOT_FOUND), path);
			logError(message);
			result = RC_FAILED_TO_FIND_TOMCAT_USERS_FILE;
		}
		return result;
	}
}

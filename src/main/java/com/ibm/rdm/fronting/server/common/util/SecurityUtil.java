package com.ibm.rdm.fronting.server.common.util;

import com.ibm.rdm.fronting.server.common.CommonMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Contains security utility methods
 * 
 */
public class SecurityUtil {

	/**
	 * Logger
	 */
	private static Log logger = LogFactory.getLog(SecurityUtil.class);

	/**
	 * Secure random number generator
	 */
	private static SecureRandom secureRandom = null;

	/**
	 * Part of blacklist files for path traversal attack check
	 */
	private static final String[] RM_CONFIG_FILES_BLACKLIST = {
			"built-on.txt", "RM_Data_Collector_Unlocked.jar",
			"RMAPP_Internal.jar", "TRS_Consumer_Internal.jar",
			"friendsconfig.rdf", "fronting.properties",
			"teamserver.properties", "log4j.properties",
			"navigate-scr.xml", "scr.xml", "services.xml" };

	/**
	 * Empty string
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * One blank
	 */
	private static final String ONE_BLANK = " ";

	/**
	 * Blacklist characters for path traversal attack check
	 */
	private static final String PATH_BLACKLIST_CHARS = "*?|<>";

	/**
	 * Http protocol
	 */
	private static final String HTTP_PROTOCOL = "http";

	/**
	 * Https protocol
	 */
	private static final String HTTPS_PROTOCOL = "https";

	/**
	 * Part of blacklist string for path traversal attack check
	 */
	private static final String PARENT_DIR_UNIX = "../";

	/**
	 * Part of blacklist string for path traversal attack check
	 */
	private static final String PARENT_DIR_WIN = "..\\";

	/**
	 * 
	 * Validates that the child path, resolved against the parent, gives a
	 * file that may legitimately be accessed. Parent directory sequences
	 * ("../" and "..\") are removed from both paths, control characters and
	 * the characters *?|<> are rejected, as are child paths naming one of the
	 * blacklisted configuration files. If allowed directories are given, the
	 * canonical path of the resulting file must start with the canonical path
	 * of one of them.
	 * 
	 * @param parent
	 *            - Can be null or empty
	 * @param child
	 *            - Either child path or child string and cannot be null or
	 *            empty
	 * @param allowedDirectories
	 *            - Can be null, otherwise multiple acceptable directory values
	 *            in String array, one of which must contain the resulting file
	 * @return File - the checked file
	 * @throws SecurityException
	 *             if the file is deemed to be requesting illegal access to the
	 *             target directories and files
	 * @throws NullPointerException
	 *             if the child is null or empty
	 */
	public static File isPathTraversalSafe(String parent, String child,
			String[] allowedDirectories) throws SecurityException {

		// The checks run in this order: empty child, parent cleanup and characters, child cleanup
		// and characters, the configuration-file list, canonicalization, and finally containment
		// in the allowed directories.
		File path = null;
		String realparent = null;
		String realchild = EMPTY_STRING;

		
		// An empty child also fails with NullPointerException rather than SecurityException. The
		// "*0" to "*8" markers in the log text identify which check rejected the request.
		if (child == null || child.equals(EMPTY_STRING)) {

			
			logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_Request_Log,
                    new String[] { child + " *0" }));
			throw new NullPointerException(
                    ((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_EmptyFile);
		}

		// A null or empty parent leaves realparent null, so the File built below resolves from the
		// child alone.
		if (parent != null && !parent.equals(EMPTY_STRING)) {
			// Remove any parent path traversal attempts
			realparent = removeParentDirSequences(parent);
			// Ensure the parent string does not contain any control characters
			// or special filename characters like *?|<>, disallowed on Windows
			for (int i = 0; i < realparent.length(); i++) {
				char c = realparent.charAt(i);
				// Rejects control characters below 32, among them NUL, tab, CR and LF.
				if ((int) c < 32) {
					logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_Request_Log,
							new String[] { realparent + " " + i + " *1" }));
					throw new SecurityException(
	                        ((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability);
				}
				if (PATH_BLACKLIST_CHARS.indexOf(c) > -1) {
					logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_Request_Log,
							new String[] { realparent + " " + i + " *2" }));
					throw new SecurityException(
	                        ((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability);
				}
			}

		}
		// Remove any parent path traversal attempts from the child
		realchild = removeParentDirSequences(child);
		// Ensure the child string does not contain any control characters or
		// special filename characters like *?|<>, disallowed on Windows
		for (int i = 0; i < realchild.length(); i++) {
			char c = realchild.charAt(i);
			if ((int) c < 32) {
				logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_Request_Log,
						new String[] { realchild + " " + i + " *3" }));
				throw new SecurityException(
                        ((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability);
			}
			if (PATH_BLACKLIST_CHARS.indexOf(c) > -1) {
				logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_Request_Log,
						new String[] { realchild + " " + i + " *4" }));
				throw new SecurityException(
                        ((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability);
			}
		}

		// Substring match on the cleaned child, ignoring case, so "conf/Log4J.properties" and
		// "myscr.xml" are both rejected. The parent is not checked against this list.
		for (String blacklistfile : RM_CONFIG_FILES_BLACKLIST) {
			// Reject child paths naming a blacklisted configuration file;
			// the canonical path check below is still needed to ensure the
			// target file lies in one of the allowed directories.
			if (realchild.toLowerCase(Locale.US).indexOf(
					blacklistfile.toLowerCase(Locale.US)) > -1) {
				logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_Request_Log,
						new String[] { realchild + " *5" }));
				throw new SecurityException(
                        ((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability);
			}
		}

		path = new File(realparent, realchild);

		String fullpath = EMPTY_STRING;
		try {
			// Canonicalization resolves "." segments and symbolic links, so containment is checked
			// on the path the file system would actually use.
			fullpath = path.getCanonicalPath();
		} catch (IOException e) {
			// delete file if created accidently
			path.delete();
			logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_Request_Log,
					new String[] { path.getPath() + " *6" }));
			throw new SecurityException(
                    ((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability);
		}
		// A null array skips the containment check entirely. An empty array leaves found false and
		// so rejects every path.
		if (allowedDirectories != null) {

			Boolean found = Boolean.valueOf(false);
			for (String adirectory : allowedDirectories) {

				// Entries are cleaned the same way as the child and must not be null.
				File direct = new File(removeParentDirSequences(adirectory));

				String adirectoryfullpath = EMPTY_STRING;
				try {
					adirectoryfullpath = direct.getCanonicalPath();
				} catch (IOException e) {
					try {
						// delete file if created accidently
						path.delete();
					} catch (Exception ignore) {
						// ignore
					}
					logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_Request_Log,
							new String[] { direct.getPath() + " *7" }));
					throw new SecurityException(
		                    ((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability);
				}
				// The trailing separator keeps "/data/app" from accepting "/data/application/x".
				// Only the directory itself or paths below it match.
				String directoryPrefix = adirectoryfullpath.endsWith(File.separator)
						? adirectoryfullpath
						: adirectoryfullpath + File.separator;
				if (fullpath.equals(adirectoryfullpath)
						|| fullpath.startsWith(directoryPrefix)) {
					found = Boolean.valueOf(true);
				}
			}
			// When no allowed directory matches, any file at the rejected path is deleted before
			// the exception is thrown.
			if (!found) {
				try {
					// delete file if created accidently
					path.delete();
				} catch (Exception ignore) {
					// ignore
				}
				logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_Request_Log,
						new String[] { path.getPath() + " *8" }));
				throw new SecurityException(
                        ((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability);
			}
		}
		// Returns the File built from the cleaned strings, not its canonical form.
		return path;
	}

	/**
	 * Removes parent directory sequences ("../" and "..\") repeatedly until
	 * none remain.
	 * 
	 * @param value
	 * @return the value without parent directory sequences
	 */
	private static String removeParentDirSequences(String value) {
		// Repeats until nothing changes, because a single pass can create a new sequence. For
		// example, "....//x" becomes "../x" after one pass and "x" after the next.
		String previous;
		String current = value;
		do {
			previous = current;
			current = current.replace(PARENT_DIR_UNIX, EMPTY_STRING).replace(
					PARENT_DIR_WIN, EMPTY_STRING);
		} while (!current.equals(previous));
		return current;
	}

	/**
	 * 
	 * 
	 * Pre-checks path traversal attack and passes checked new File object too
	 * 
	 * @param parent
	 * @param child
	 * @param allowedDirectories
	 * @return File object
	 * @throws SecurityException
	 * 
	 */
	public static File pathTraversalSafeFile(String parent, String child,
			String[] allowedDirectories) throws SecurityException {
		File subtarget;
		// An empty child is not caught here; isPathTraversalSafe rejects it with the same
		// exception type.
		if (child == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("CRRRS4122E  pathTraversalSafeFile - child pathname is null");
			}
			// Exception message is NLSed already
			throw new NullPointerException(
                    ((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_EmptyFile);
		}
		subtarget = isPathTraversalSafe(parent, child, allowedDirectories);
		return subtarget;
	}

	/**
	 * Pre-checks path traversal attack and passes checked new File object too
	 * 
	 * @param pathname
	 * @param allowedDirectories
	 * @return File object
	 * @throws SecurityException
	 */
	public static File pathTraversalSafeFile(String pathname,
			String[] allowedDirectories) throws SecurityException {
		if (pathname == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("CRRRS4122E  pathTraversalSafeFile - pathname is null");
			}
			throw new NullPointerException(
                    ((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).PathTrasversal_Vulnerability_EmptyFile);
		}

		// Check the pathname as a child without a parent directory
		return pathTraversalSafeFile(null, pathname, allowedDirectories);
	}

	/**
	 * Removing '\r' (carriage return or CR) and '\n' (newline or LF) characters 
	 * from the input string, replacing both with a single blank, to protect against 
	 * HTTP response splitting attacks.
	 * 
	 * The characters are actually replaced separately. The input string is 
	 * scanned twice, and replaced if necessary, with a single blank. 
	 * 
	 * @param unsafeString - user input, not sanitized
	 * 
	 * @return the sanitized string with illegal characters replaced, or null if the input is null
	 */
	public static String sanitizeHeader(String unsafeString) {
		// Each character becomes its own blank, so "a\r\nb" turns into "a  b" with two blanks.
		String sanitizedString = null;
		if (unsafeString != null) {
			sanitizedString = unsafeString.replace("\r", ONE_BLANK).replace("\n", ONE_BLANK);
		}
		return sanitizedString;
	}

	/**
	 * Compares incoming URL with valid URLs to guard against open redirects 
	 * such as a scheme switch. If it does not pass the check, the message is
	 * logged and false is returned.  
	 * 
	 * Note: For http and https a missing port is treated as the standard
	 * port (80 or 443), so it matches an explicitly given standard port.
	 * User info, path, query and fragment are not compared.
	 * 
	 * @param incomingUrl
	 *            the incoming URL to be checked
	 * @param validUrls
	 *            the valid URLs to which the incoming URL is compared. If null
	 *            or empty, the incoming URL is always unsafe. If any URL is
	 *            malformed, false is returned.
	 *            
	 * @return true if one of the validUrls matches the incomingUrl in
	 *            URI scheme, URI host and URL port, false otherwise
	 */
	public static Boolean isSafeUrl(String incomingUrl, String... validUrls)
	{
		// valid URLs reduced to scheme, host and port, for logging
		String validUrlString = EMPTY_STRING;
		String altUrl = null;
		try
		{
            // A null or empty incoming URL, or no valid URLs, skips the loop and is logged and
            // reported as unsafe.
            if (incomingUrl != null && !incomingUrl.equals(EMPTY_STRING) &&
                validUrls != null && validUrls.length > 0) {
				// URI.create throws IllegalArgumentException for malformed input, which the catch
				// below turns into false.
				URI tobeCheckedUri = java.net.URI.create(incomingUrl);
				for (String oneValidUrl : validUrls)
				{
					URI oneValidUri = java.net.URI.create(oneValidUrl);
					// altUrl keeps only scheme, host and port, and is used only for the log
					// message when no match is found.
					altUrl = new URI(oneValidUri.getScheme(),
							null,
							oneValidUri.getHost(),
							oneValidUri.getPort(),
							null,
							null,
							null
							).toString();
					validUrlString += altUrl + ONE_BLANK;

	                int normaloneUrlPort = getStandardPort(oneValidUri.getPort(), oneValidUri.getScheme());
	                int standardIncomingUrlPort = getStandardPort(tobeCheckedUri.getPort(), tobeCheckedUri.getScheme());
	                if ((normaloneUrlPort == standardIncomingUrlPort) &&
						(oneValidUri.getScheme().equals(tobeCheckedUri.getScheme())) &&
	                    (oneValidUri.getHost().equals(tobeCheckedUri.getHost()))
	                   )
					{
						return true;
					}
				}
            }
			logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).SafeUrl_Vulnerability_Request_Log, new String[] {incomingUrl, validUrlString}));
		}
        catch (IllegalArgumentException iae)
        {
        	// malformed URL
			logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).SafeUrl_Vulnerability_Exception_Log, new String[] {incomingUrl, validUrlString, iae.getLocalizedMessage()}));
        }
        catch (URISyntaxException use)
        {
        	// malformed URL
			logger.error(NLS.bind(((CommonMessages) RRSNLS.getNLS(CommonMessages.class)).SafeUrl_Vulnerability_Exception_Log, new String[] {incomingUrl, validUrlString, use.getLocalizedMessage()}));
        }

		return false;
	}


	/**
	 * Port canonicalization helper function: if the port is not given in the
	 * URL, the standard port of the scheme is returned instead, allowing
	 * simpler comparison later onward.
	 * 
	 * @param thePort
	 * @param protocol
	 * @return 443 in case of "https", 80 in case of "http" and -1 for other
	 *         schemes when no port is given, otherwise the thePort parameter value.
	 */
	private static int getStandardPort(int thePort, String protocol)
	{
		// java.net.URI reports a missing port as -1. Scheme matching here ignores case.
		int thisNormalPort = thePort;  // <0 means the port is not given in the URL
		if (thisNormalPort < 0 && protocol != null)
		{
			if (protocol.toLowerCase(Locale.US).equals(HTTPS_PROTOCOL))
			{
				thisNormalPort = 443;
			}
			else if (protocol.toLowerCase(Locale.US).equals(HTTP_PROTOCOL))
			{
				thisNormalPort = 80;
			}
			// unknown schemes have no standard port
			else
			{
				thisNormalPort = -1;
			}
		}
		return thisNormalPort;
	}
	
    
    /**
	 * Creates a random string of random length below 20.
	 * 
	 * @return random string
	 */
    public static String getRandomString() {
		new RandomStringUtils();
		// Created on first use and reused by every later call.
		if (secureRandom == null) {
			secureRandom = new SecureRandom();
		}
    	// The length is between 0 and 19, so the result can be empty. Characters come only from a
    	// random UUID string, so they are hex digits and hyphens.
    	return RandomStringUtils.random(secureRandom.nextInt(20), 0, 0, false, false,
    			UUID.randomUUID().toString().toCharArray(), secureRandom);
	}

}

package com.ibm.team.repository.service.jts.internal.userregistry.liberty;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.jts.internal.userregistry.ConfigHelper;
import com.ibm.websphere.crypto.InvalidPasswordDecodingException;
import com.ibm.websphere.crypto.PasswordUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A helper for working with the basicUserRegistry.xml file.
 * 
 * This class is not a general purpose XML property file editor, but one focused on
 * internal use.
 */
public class LibertyConfigHelper extends ConfigHelper {
	/**
	 * This system property must be set or the constructor fails. The registry file is that
	 * directory plus LOCAL_USER_REGISTRY_XML.
	 */
	private static final String SERVER_CONFIG_DIR = "server.config.dir"; //$NON-NLS-1$

	private static final String BASIC_REGISTRY_FEATURE = "appSecurity-2.0"; //$NON-NLS-1$
	
	private static final String MEMBER = "member"; //$NON-NLS-1$
	/**
	 * This is the prefix of an XPath predicate; callers append a quoted name and the closing "]".
	 */
	private static final String MEMBER_NAME = MEMBER + "[@name="; //$NON-NLS-1$
	private static final String GROUP_MEMBER_NAME = "group/" + MEMBER_NAME; //$NON-NLS-1$
	
	private static final String PASSWORD = "password"; //$NON-NLS-1$
	private static final String USER = "user"; //$NON-NLS-1$
	private static final String USER_NAME = USER + "[@name="; //$NON-NLS-1$
	private static final String LOCAL_USER_REGISTRY_XML = "/conf/basicUserRegistry.xml"; //$NON-NLS-1$
	private static final String BASIC_REGISTRY = "basicRegistry"; //$NON-NLS-1$
	static final Messages MESSAGES = Messages.getMessages(LibertyConfigHelper.class);

	private static final JazzLog LOG = JazzLog.getLog(LibertyConfigHelper.class);
	
	private final File configRoot;
	private final Document xmlDocument;
	
	private final Element basicRegistry;
	
	static final String NLS_errorLibertyBasicUserRegistryUpdateFailed = "LibertyConfigHelper.errorLibertyBasicUserRegistryUpdateFailed";
	static final String NLS_errorUnableToFindLibertyServerConfigDir = "LibertyConfigHelper.errorUnableToFindLibertyServerConfigDir";
	static final String NLS_userDoesNotExist = "LibertyConfigHelper.userDoesNotExist";
	static final String NLS_failToDigestPassword = "LibertyConfigHelper.failToDigestPassword";
	static final String NLS_oldPasswordIsIncorrect = "LibertyConfigHelper.oldPasswordIsIncorrect";

	/**
	 * Waits until the user registry of the realm reports the given user.
	 * @throws TeamRepositoryException
	 */
	public static void waitForUser(final String realm, final String userId) throws TeamRepositoryException {
		Callable<Boolean> condition = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// look up the registry anew on each attempt
				if (RegistryHelperProxy.getUserRegistry(realm).getUniqueUserId(userId)!=null) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		};
		waitForCondition(condition, "user creation");
	}

	/**
	 * See: {@link #waitForUser(String, String)}
	 * @throws TeamRepositoryException
	 */
	public static void waitForGroupAdd(final String realm, final String userId, final String group) throws TeamRepositoryException {
		// first make sure that the user exists
		waitForUser(realm, userId);
		
		Callable<Boolean> condition = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// look up the registry anew on each attempt
				List<String> retList = RegistryHelperProxy.getUserRegistry(realm).getGroupsForUser(userId);
				
				if (retList!=null && retList.contains(group)) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		};
		waitForCondition(condition, "add group to user");
	}
	
	/**
	 * See: {@link #waitForUser(String, String)}
	 * @throws TeamRepositoryException
	 */
	public static void waitForGroupAdd(final String realm, final String group) throws TeamRepositoryException {
		Callable<Boolean> condition = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// look up the registry anew on each attempt
				if (RegistryHelperProxy.getUserRegistry(realm).getUniqueGroupId(group) != null) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		};
		waitForCondition(condition, "group creation");
	}
	
	/**
	 * See: {@link #waitForUser(String, String)}
	 * @throws TeamRepositoryException
	 */
	public static void waitForGroupRemove(final String realm, final String userId, final String group) throws TeamRepositoryException {
		// first make sure that the user exists
		waitForUser(realm, userId);
		
		Callable<Boolean> condition = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// look up the registry anew on each attempt
				List<String> retList = RegistryHelperProxy.getUserRegistry(realm).getGroupsForUser(userId);
					
				// A null group list counts as not yet done, not as removed.
				if (retList!=null && !retList.contains(group)) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		};
		waitForCondition(condition, "remove group from user");
	}
	
	/**
	 * See: {@link #waitForUser(String, String)}
	 * @throws TeamRepositoryException
	 */
	public static void waitForGroupsAdd(final String realm, final String userId, final String[] groups) throws TeamRepositoryException {
		// first make sure that the user exists
		waitForUser(realm, userId);
		
		// A null groups array only waits for the user to exist.
		if (groups!=null) {
			Callable<Boolean> condition = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// look up the registry anew on each attempt
					List<String> retList = RegistryHelperProxy.getUserRegistry(realm).getGroupsForUser(userId);
					
					if (retList!=null) {
						// compare the non-empty expected groups with the registry's groups
						List<String> groupList = new ArrayList<String>();
						
						for (String group : groups) {
							if (group!=null && !group.isEmpty()) {
								groupList.add(group);
							}
						}
						
						// Null and empty expected entries are ignored. The sizes must match and
						// every registry group must cancel an expected one. For example, expected
						// {a, b, ""} holds against registry [b, a] but not against [a, c].
						if (groupList.size()==retList.size()) {
							// at least the length are the same
							for (String group : retList) {
								groupList.remove(group);
							}
							
							if (groupList.size()==0) {
								return Boolean.TRUE;
							}
						}
					}
					return Boolean.FALSE;
				}
			};
			waitForCondition(condition, "add groups to user");
		}
	}
	
	/**
	 * See: {@link #waitForUser(String, String)}
	 * @throws TeamRepositoryException
	 */
	public static void waitForPasswordChange(final String realm, final String userId, final String password) throws TeamRepositoryException {
		Callable<Boolean> condition = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// look up the registry anew on each attempt
				if (RegistryHelperProxy.getUserRegistry(realm).checkPassword(userId, password)!=null) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		};
		waitForCondition(condition, "change password");
	}
	
	/**
	 * Polls the condition until it holds, giving up after a limited number of attempts.
	 * 
	 * @throws TeamRepositoryException if the condition does not hold in time or the wait is interrupted
	 */
	private static void waitForCondition(Callable<Boolean> condition, String operation) throws TeamRepositoryException {
		// Makes at most ten attempts, with a one-second sleep after each failed one, so a
		// condition that never holds fails after about ten seconds. An exception from the
		// condition counts as a failed attempt, not as an error.
		int count = 0;
		InterruptedException interrupted = null;
		
		// Try up to 10 times, sleeping one second between attempts
		while (count < 10) {
			try {
				Boolean result = condition.call();
				
				if (result!=null && result.booleanValue()) {
					return;
				}
			} catch (Exception ex) {
				
			}
			// An interrupt caught during the sleep is acted on here, after one more attempt has
			// run. A successful attempt returns before reaching this check.
			if (interrupted!=null) {
				// restore the interrupt flag and abort the wait
				Thread.currentThread().interrupt();
				throw new TeamRepositoryException(String.format("interrupted while waiting for %s", operation),interrupted);
			}
			if (count++ < 10) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					interrupted = e;
				}
			}
		}
		
		// timed out
		String message = getConfigFileUpdateErrorMessage(operation);
		// The returned message is the general update-failed text; the operation name appears only
		// in the log.
		throw new TeamRepositoryException(message);
	}

	/**
	 * Runs the task against a freshly read configuration and writes the
	 * configuration file once afterwards.
	 * @throws TeamRepositoryException 
	 */
	public static synchronized <T> T runInTransaction(ConfigHelper.ConfigTask<T> transaction) throws TeamRepositoryException {
		// This is a class-level lock, so only one transaction reads, edits and writes the file at
		// a time. If the task throws, save is skipped and nothing is written.
		LibertyConfigHelper helper = new LibertyConfigHelper();
		T retVal = transaction.run(helper);
		helper.save();
		helper = null;
		return retVal;
	}
	
	/**
	 * Unlike runInTransaction, this neither locks nor saves. Edits reach the file only through
	 * methods that call save themselves, such as addUser and addUserToRole.
	 */
	public static <T> T run(ConfigHelper.ConfigTask<T> transaction) throws TeamRepositoryException {
		LibertyConfigHelper helper = new LibertyConfigHelper();
		return transaction.run(helper);
	}

	private static String getConfigFileUpdateErrorMessage(String operation) {

		LOG.error("Liberty config file update timed out waiting for '{0}'", new Object[]{operation}); //$NON-NLS-1$

		return LibertyConfigHelper.MESSAGES.getServerString(NLS_errorLibertyBasicUserRegistryUpdateFailed);
	}

	protected void save() throws TeamRepositoryException {
		super.save(xmlDocument, configRoot);
	}
	
	protected Element getCreateChildren(String tag) {
		return super.getCreateChildren(xmlDocument, tag);
	}

	protected Element getCreateChildren(Element parent, String tag, String textContent) throws TeamRepositoryException {
		return super.getCreateChildren(xmlDocument, parent, tag, textContent);
	}

	protected Element getCreateChildren(Element parent, String tag) {
		return super.getCreateChildren(xmlDocument, parent, tag);
	}

	private Element getBasicRegistryElement() throws TeamRepositoryException {
		// Ensures that the server element, the appSecurity-2.0 feature entry and the basicRegistry
		// element exist, creating any that are missing. All user and group lookups in this class
		// are relative to the returned element.
		Element server = getCreateChildren("server");
		
		getCreateChildren(
				getCreateChildren(server,"featureManager"),"feature",BASIC_REGISTRY_FEATURE);
		
		return getCreateChildren(server,BASIC_REGISTRY);
	}

	/**
	 * Reads the registry file fresh on each construction, so every helper works on its own
	 * in-memory copy.
	 */
	LibertyConfigHelper() throws TeamRepositoryException {
		try {
			// locate the basic user registry file in the server config directory
			String serverConfDir = System.getProperty(SERVER_CONFIG_DIR);
			if (serverConfDir == null)
				throw new TeamRepositoryException(NLS_errorUnableToFindLibertyServerConfigDir);
			
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			builderFactory.setXIncludeAware(false);
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder;
			builder = builderFactory.newDocumentBuilder();
			configRoot = new File(serverConfDir + LOCAL_USER_REGISTRY_XML);
			// A missing file is created empty and backed by a new document, so the first save
			// writes the minimal server structure.
			if (configRoot.exists()) {
				xmlDocument = builder.parse(configRoot);
			} else {
				if (!configRoot.createNewFile()) {
					throw new TeamRepositoryException("Unable to create file " + configRoot.getAbsolutePath());
				}
				xmlDocument = builder.newDocument();
			}
			basicRegistry = getBasicRegistryElement();
			
		} catch (ParserConfigurationException e) {
			throw new TeamRepositoryException(e);
		} catch (SAXException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Creates the user or updates its password, then makes the user's memberships equal to groups.
	 * groups must not be null, because it is copied into a HashSet. The user element and any newly
	 * created groups are saved and confirmed in the realm's registry. Membership changes stay in
	 * memory until a later save.
	 */
	public void addUser(String realm, String userId, String password, Set<String> groups, boolean encode)
			throws TeamRepositoryException {
		try {
			// check if the user already exists
			XPathExpression userPathExpression = xPath.compile(USER_NAME + quoteStringForXpath(userId) + "]");
			Object userNode = userPathExpression.evaluate(basicRegistry, XPathConstants.NODE);
			Element user = null;
			if (userNode == null) {
				user = xmlDocument.createElement(USER);
				user.setAttribute("name",userId);
				
				// we put new children before existing
				Node firstChild = basicRegistry.getFirstChild();
				if (firstChild == null) {
					basicRegistry.appendChild(user);
				} else {
					basicRegistry.insertBefore(user, firstChild);
				}
			} else {
				user = (Element) userNode;
 			}
			try {
				// With encode false the password is stored exactly as given.
				user.setAttribute(PASSWORD, encode ? PasswordUtil.encode(password,"aes") : password);
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
			// Saving and waiting before groups are touched means the realm knows the user when
			// memberships are added. waitForUser fails after about ten seconds if the user never
			// appears.
			save();
			// make sure that the save is properly applied before proceeding to make
			// sure that the user actually exists
			waitForUser(realm, userId);
			
			Set<String> groupsToAdd = new HashSet<>(groups);
			Object currentNodes = xPath.compile(GROUP_MEMBER_NAME + quoteStringForXpath(userId) + "]").evaluate(basicRegistry,
					XPathConstants.NODESET);
			// Wanted memberships that already exist are dropped from groupsToAdd, and every other
			// membership of this user is removed. For example, with groups {a, b} and current
			// memberships a and c, c is removed and only b is added.
			if (currentNodes != null) {
				NodeList currentMembers = (NodeList) currentNodes;
				for (int i = 0; i < currentMembers.getLength(); i++) {
					Element toRemove = (Element) currentMembers.item(i);
					String groupName = ((Element)toRemove.getParentNode()).getAttribute("name");
					if (groups.contains(groupName)) {
						// already in role
						groupsToAdd.remove(groupName);
					} else {
						// should not be in role
						toRemove.getParentNode().removeChild(toRemove);
					}
				}
			}
			
			for (String group : groupsToAdd) {
				addUserToRole(realm, userId, group);
			}
		} catch (XPathExpressionException e) {
			throw new TeamRepositoryException(e);
		} catch (DOMException e) {
			throw new TeamRepositoryException(e);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Get all the users in the config file.
	 * 
	 * @return all the users in the config file.
	 * @throws TeamRepositoryException
	 */
	public Set<String> getAllUsers() throws TeamRepositoryException {
		try {
			Set<String> retVal = new HashSet<String>();
			Object userNodes = xPath.compile(USER).evaluate(basicRegistry, XPathConstants.NODESET);
			if (userNodes != null) {
				NodeList users = (NodeList) userNodes;
				for (int i = 0; i < users.getLength(); i++) {

					Element user = (Element) users.item(i);
					retVal.add(user.getAttribute("name"));
				}
				return retVal;
			} else {
				return retVal;
			}
		} catch (XPathExpressionException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Get the stored password for a user
	 * 
	 * @param userId to get the password for
	 * @return the decoded password, or the stored value if it cannot be decoded. 
	 */
	public String getPassword(String userId) throws TeamRepositoryException {
		try {
			String retVal = null;
			Object userNode = xPath.compile(USER_NAME + quoteStringForXpath(userId) + "]").evaluate(basicRegistry, XPathConstants.NODE);

			if (userNode == null) {
				throw new TeamRepositoryException(MESSAGES.getServerString(NLS_userDoesNotExist, new Object[]{userId}));
			}
			Element user = (Element) userNode;
			String password = user.getAttribute(PASSWORD);

			// getAttribute gives an empty string when the attribute is absent, so a user without a
			// password yields an empty string.
			if (password == null || password.isEmpty()) {
				retVal = password;
			} else {
				try {
					retVal = PasswordUtil.decode(password);
				} catch (InvalidPasswordDecodingException e) {
					// If the password is not encrypted, just return the password
					retVal = password;
				}
			}
			return retVal;
		} catch (XPathExpressionException e) {
			throw new TeamRepositoryException(e);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	public Set<String> getGroups(String userId) throws TeamRepositoryException {
		try {
			Set<String> groups = new HashSet<>();
			Object currentNodes = xPath.compile(GROUP_MEMBER_NAME + quoteStringForXpath(userId) + "]").evaluate(basicRegistry,
					XPathConstants.NODESET);
			if (currentNodes != null) {
				NodeList currentMembers = (NodeList) currentNodes;
				for (int i = 0; i < currentMembers.getLength(); i++) {
					Element member = (Element) currentMembers.item(i);
					groups.add(((Element)member.getParentNode()).getAttribute("name"));
				}
			}
			return groups;
		} catch (XPathExpressionException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public void changePassword(String userId, String newPassword) throws TeamRepositoryException {
		try {
			Object userNode = xPath.compile(USER_NAME + quoteStringForXpath(userId) + "]").evaluate(basicRegistry, XPathConstants.NODE);
			Element user = null;
			if (userNode == null) {
				user = xmlDocument.createElement(USER);
				user.setAttribute("name",userId);
				// Unlike addUser, a missing user is appended after existing children. The password
				// is always encoded, and nothing is saved here.
				basicRegistry.appendChild(user);
			} else {
				user = (Element) userNode;
			}
			user.setAttribute(PASSWORD, PasswordUtil.encode(newPassword,"aes"));
		} catch (DOMException e) {
			throw new TeamRepositoryException(e);
		} catch (XPathExpressionException e) {
			throw new TeamRepositoryException(e);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	public void addUserToRole(String realm, String userId, String role) throws TeamRepositoryException {
		// A null or empty role is ignored without error.
		if (role != null && !role.isEmpty()) {
			try {
				XPathExpression groupPathExp = xPath.compile("group[@name=" + quoteStringForXpath(role) + "]");
				Object groupNode = groupPathExp.evaluate(basicRegistry, XPathConstants.NODE);
				Element groupElement = null;
				// A new group is saved and confirmed in the registry before the member is added.
				// The member itself is only added in memory.
				if (groupNode == null) {
					groupElement = xmlDocument.createElement("group");
					groupElement.setAttribute("name",role);
					basicRegistry.appendChild(groupElement);
					save();
					waitForGroupAdd(realm, role);
				} else {
					groupElement = (Element) groupNode;
				}
				Object memberNode = xPath
						.compile("group[@name=" + quoteStringForXpath(role) + "]" + "/" + MEMBER_NAME + quoteStringForXpath(userId) + "]").evaluate(basicRegistry, XPathConstants.NODE);

				
				// Adding only when absent keeps repeated calls from duplicating the member.
				if (memberNode == null) {
					Element memberGroup = xmlDocument.createElement(MEMBER);
					memberGroup.setAttribute("name", userId);
					groupElement.appendChild(memberGroup);
				}
			} catch (XPathExpressionException e) {
				throw new TeamRepositoryException(e);
			}
		}
	}

	public void removeUserFromRole(String userId, String role) throws TeamRepositoryException {
		try {
			Object memberNode = xPath
					.compile("group[@name=" + quoteStringForXpath(role) + "]" + "/" + MEMBER_NAME + quoteStringForXpath(userId) + "]").evaluate(basicRegistry, XPathConstants.NODE);
			if (memberNode != null) {
				Element member = (Element) memberNode;
				member.getParentNode().removeChild(member);
			}
		} catch (XPathExpressionException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public void removeUser(String userId) throws TeamRepositoryException {
		try {
			// Memberships are removed before the user element, and neither change is saved here.
			Object currentNodes = xPath.compile(GROUP_MEMBER_NAME + quoteStringForXpath(userId) + "]").evaluate(basicRegistry,
					XPathConstants.NODESET);
			if (currentNodes != null) {
				NodeList currentMembers = (NodeList) currentNodes;
				for (int i = 0; i < currentMembers.getLength(); i++) {
					Element toRemove = (Element) currentMembers.item(i);
					toRemove.getParentNode().removeChild(toRemove);
				}
			}
			Object userNode = xPath.compile(USER_NAME + quoteStringForXpath(userId) + "]").evaluate(basicRegistry, XPathConstants.NODE);
			if (userNode != null) {
				basicRegistry.removeChild((Node)userNode);
			}
		} catch (XPathExpressionException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public String findUser(String userId) throws TeamRepositoryException {
		try {
			Object userNode = xPath.compile(USER_NAME + quoteStringForXpath(userId) + "]").evaluate(basicRegistry, XPathConstants.NODE);
			Element user = null;
			if (userNode == null) {
				return null;
			}
			user = (Element) userNode;
			// Returns the name as stored in the file, or null when the user is absent.
			return user.getAttribute("name");
		} catch (XPathExpressionException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Check if a user exists
	 * 
	 * @param userId to check for
	 * @return true if the user exists in the config file.
	 */
	public boolean userExists(String userId) throws TeamRepositoryException {
		try {
			Object userNode = xPath.compile(USER_NAME + quoteStringForXpath(userId) + "]").evaluate(basicRegistry, XPathConstants.NODE);
			if (userNode != null) {
				return true;
			} else {
				return false;
			}
		} catch (XPathExpressionException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Adds a new user to the user registry or updates the password, storing the password encoded.
	 * 
	 * @param realm The realm to apply the user setting to.
	 * @param userId The user to add or update
	 * @param password The password.
	 * @param arrayToSet The groups the user belongs to
	 * @throws TeamRepositoryException In case of a failure.
	 */
	public void addUser(String realm, String userId, String password, Set<String> arrayToSet)
			throws TeamRepositoryException {
		addUser(realm, userId, password, arrayToSet, true);
	}
}

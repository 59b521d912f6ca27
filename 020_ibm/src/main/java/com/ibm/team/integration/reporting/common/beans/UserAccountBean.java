/*
 * Describes a user as a serializable Principal whose name is the user name. It holds URL, display
 * name, mailbox, functional-user flag and a role array, which drive isGuestUser, isUserInRole and
 * toJSON. Per endpoint index it also caches the user's project list and a digest of access
 * contexts, each with a loading flag. The two setters at the end write these values, and the
 * index-keyed getters read them back.
 */
package com.ibm.team.integration.reporting.common.beans;

import com.ibm.team.integration.reporting.common.metamodel.IAccessContext;
import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class UserAccountBean implements Serializable, Principal {

	private static final long serialVersionUID = 1L;
	
	/*
	 * Marker user identifying the functional user.
	 */
	public static String FUNCTIONAL_USER = "functionalUser";
	public static String FUNCTIONAL_USER_URL = "https://sample.com/" + FUNCTIONAL_USER;
	
	public UserAccountBean(String userURL, String userName) {
		this.userURL = userURL;
		this.userName = userName;
	}
	
	/**
	 * Expects at least two elements, the name at index 0 and the mailbox at index 1; a shorter
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public UserAccountBean(String userURL, String[] userNameEmail) {
		this.userURL = userURL;
		this.userName = userNameEmail[0];
		this.userMbox = userNameEmail[1];
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getUserURL() {
		return userURL;
	}
	
	public String getUserURLDecoded() throws UnsupportedEncodingException {
		return URLDecoder.decode(userURL, "UTF-8");
	}
	
	public void setUserMbox(String email) {
		userMbox = email;
	}
	
	public String getUserMbox() {
		return userMbox;
	}
	
	@Override
	public String getName() {
		return getUserName();
	}
	
	/**
	 * Gives null for an endpoint index that was never set.
	 */
	public List<IProject> getUserProjects(int endpointIndex) {
		return userEndpointProjects.get(endpointIndex);
	}
	
	public String getUserAccessContextDigest(int endpointIndex) {
		return userEndpointAccessContextDigests.get(endpointIndex);
	}
	
	/**
	 * An index with no stored flag counts as not loading.
	 */
	public boolean isLoadingProjects(int endpointIndex) {
		Boolean isLoading = isLoadingProjects.get(endpointIndex);
		if(isLoading == null) return false;
		return isLoading;
	}
	
	public boolean isLoadingAccessContexts(int endpointIndex) {
		Boolean isLoading = isLoadingAccessContexts.get(endpointIndex);
		if(isLoading == null) return false;
		return isLoading;
	}
	
	public boolean isFunctionalUser() {
		return isFunctionalUser;
	}
	
	/**
	 * Case-insensitive comparison with FUNCTIONAL_USER_URL, so a null URL gives false.
	 */
	public static boolean checkIsFunctionalUser(String userURL) {
		if(FUNCTIONAL_USER_URL.equalsIgnoreCase(userURL)) {
			return true;
		}
		return false;
	}
	
	public void setFunctionalUser(boolean isFunctionalUser) {
		this.isFunctionalUser = isFunctionalUser;
	}
	
	/**
	 * The user is a guest only when every role is JazzGuests, so {"JazzGuests"} gives true and
	 * {"JazzGuests","JazzUsers"} gives false. An empty array also counts as guest.
	 */
	public boolean isGuestUser() {		
		if(userRoles != null) {
			for(String role : userRoles) {
				if(!"JazzGuests".equals(role)) {
					// one non-guest role is enough to return false
					return false;
				}
			}
			return true;
		}
		return true; // no roles at all are treated as a guest
	}

	/**
	 * Exact, case-sensitive lookup; a null role or a missing role array gives false.
	 */
	public boolean isUserInRole(String inputRole) {
		if((userRoles == null) || (inputRole == null)) return false;

		for(String role : userRoles) {
			if(inputRole.equals(role)) {
				return true;
			}
		}
		return false;
	}

	public void setUserRoles(String[] userRoles) {
		this.userRoles = userRoles;
	}
	
	/**
	 * The "roles" key is always present and holds an empty array when no roles are set.
	 */
	public JSONObject toJSON() {
		JSONObject result = new JSONObject();
		result.put("url", getUserURL());
		result.put("name", getUserName());
		result.put("mbox", getUserMbox());
		result.put("isFunctional", isFunctionalUser());
		result.put("isGuest", isGuestUser());
		JSONArray rolesArray = new JSONArray();
		result.put("roles", rolesArray);
		if(userRoles != null) {
			for(String role : userRoles) {
				rolesArray.add(role);
			}
		}
		return result;
	}
	
	//------------------------
	// Fields
	//------------------------
	private String userName = "";
	private String userURL;
	private String userMbox;
	private boolean isFunctionalUser;
	private String userRoles[];
	
	/**
	 * Keyed by endpoint index; each index's list or digest is written together with its loading
	 * flag by the setters below.
	 */
	private Map<Integer, List<IProject>> userEndpointProjects = new HashMap<Integer, List<IProject>>();
	private Map<Integer, String> userEndpointAccessContextDigests = new HashMap<Integer, String>();
	private Map<Integer, Boolean> isLoadingProjects = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> isLoadingAccessContexts = new HashMap<Integer, Boolean>();
	
	public void setUserEndpointProjects(int endpointIndex, List<IProject> projects, boolean isLoadingProjects) {
		userEndpointProjects.put(endpointIndex, projects);
		this.isLoadingProjects.put(endpointIndex, isLoadingProjects);
	}
	
	/**
	 * Sorting by toString before joining makes the digest independent of collection order. For
	 * example, contexts printing as "b" and "a" both build "AC_a_b", which is then MD5-hashed to
	 * hex. Null or empty input stores a null digest for the index.
	 */
	public void setUserEndpointAccessContextDigest(int endpointIndex, Collection<IAccessContext> allAccessContexts, boolean isLoadingAccessContexts) {
		String digest = null;
		if(allAccessContexts != null && allAccessContexts.size() > 0) {
			List<IAccessContext> contexts = new ArrayList<IAccessContext>(allAccessContexts);
			Collections.sort(contexts, new Comparator<IAccessContext>() {
				@Override
				public int compare(IAccessContext ac1, IAccessContext ac2) {
					return ac1.toString().compareTo(ac2.toString());
				}
			});
			StringBuilder sb = new StringBuilder();
			sb.append("AC");
			for(IAccessContext currentAC : contexts) {
				sb.append("_" + currentAC.toString());
			}
			digest = DigestUtils.md5Hex(sb.toString());
		}
		userEndpointAccessContextDigests.put(endpointIndex, digest);
		this.isLoadingAccessContexts.put(endpointIndex, isLoadingAccessContexts);
	}
}

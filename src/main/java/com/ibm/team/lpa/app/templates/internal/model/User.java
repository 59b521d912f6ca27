/*
 * Represents one user of an Application: id, uuid, name, email, password, photo, licenses and
 * permissions. getExisting keeps a static per-application cache keyed by user id, so repeated
 * lookups get the same User object. The resource URI is the application's users service URL with
 * the URL-encoded user id appended. Equality and hashing use the application and the user id.
 */
package com.ibm.team.lpa.app.templates.internal.model;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * User
 */
public class User  extends ApplicationResource {
	
	/**
	 * Static, so it spans all callers in the class loader; the outer map is keyed by Application
	 * equality, the inner map by user id.
	 */
	private static Map<Application, Map<String, User>> fgExistingUsers = new HashMap<Application, Map<String, User>>();
   
    private final Application fApplication;
    private String fUserId;
    private String fUserUuid;
    private String fName;
    private String fEmail;
    private String fPassword;
    private String fPhoto;
    private Set<String> fLicenses;
    private Set<String> fPermissions;
    
    public User(Application application) {
    	fApplication = application;
    }
    
    /**
     * Example: the first call for (app, "alice") creates the app's inner map and a new User with
     * that id and stores it; a later call with the same pair returns that same object. Users made
     * with the constructor are not put into this cache.
     */
    public static User getExisting(Application application, String userId) {
		Map<String, User> appUsers = fgExistingUsers.get(application);
		if (appUsers == null) {
			appUsers = new HashMap<String, User>();
			fgExistingUsers.put(application, appUsers);
		}

		User user = appUsers.get(userId);
		if (user == null) {
			user = new User(application);
			user.setUserId(userId);
			appUsers.put(userId, user);
		}
		return user;
	}

    @Override
    public Application getApplication() {
		return fApplication;
	}

	public void setUserId(String userId) {
        fUserId = userId;
    }
    
    public String getUserId() {
        return fUserId;
    }
    
    public void setUserUuid(String userUuid) {
        fUserUuid = userUuid;
    }
    
    public String getUserUuid() {
        return fUserUuid;
    }
    
    public void setName(String name) {
        fName = name;
    }
    
    @Override
    public String getName() {
        return fName;
    }
    
    public void setEmail(String email) {
        fEmail = email;
    }
    
    public String getEmail() {
        return fEmail;
    }
    
    public void setPassword(String password) {
        fPassword = password;
    }
    
    public String getPassword() {
        return fPassword;
    }
    
    public void setPhoto(String photo) {
        fPhoto = photo;
    }
    
    public String getPhoto() {
        return fPhoto;
    }

    public Set<String> getLicenses() {
        // An immutable empty set until the first addLicense, then the live set; add through
        // addLicense.
        return fLicenses != null ? fLicenses : Collections.EMPTY_SET;
    }

    public Set<String> getPermissions() {
        // Same pattern as getLicenses, filled through addPermission.
        return fPermissions != null ? fPermissions : Collections.EMPTY_SET;
    }

    public void addLicense(String license) {
        if(fLicenses == null) {
            fLicenses = new HashSet<String>();
        }
        fLicenses.add(license);
    }

    public void addPermission(String permission) {
        if(fPermissions == null) {
            fPermissions = new HashSet<String>();
        }
        fPermissions.add(permission);
    }
    
	@Override
	public URI getResourceUri() {
		// The slash is added so resolve appends the id instead of replacing the service URL's last
		// segment.
		URI userUri = ensureTrailingSlash(fApplication.getRootServicesUtil().getUsersService());
		try {
			// URLEncoder uses form encoding, so "a b@x" becomes "a+b%40x" and the result is
			// ".../users/a+b%40x".
			return userUri.resolve(URLEncoder.encode(fUserId, "UTF-8")); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform supports, so in practice the encoded branch
			// above is the one taken.
			return userUri.resolve(fUserId);
		}
	}

    private URI ensureTrailingSlash(String uriStr) {
	    if(!uriStr.endsWith("/")) { //$NON-NLS-1$
	        uriStr = uriStr + "/"; //$NON-NLS-1$
	    }
	    return URI.create(uriStr);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same two fields that equals compares.
		result = prime * result + ((fApplication == null) ? 0 : fApplication.hashCode());
		result = prime * result + ((fUserId == null) ? 0 : fUserId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (fApplication == null) {
			if (other.fApplication != null)
				return false;
		} else if (!fApplication.equals(other.fApplication))
			return false;
		if (fUserId == null) {
			if (other.fUserId != null)
				return false;
		} else if (!fUserId.equals(other.fUserId))
			return false;
		return true;
	}

}

/*
 * Represents a user of one application, with id, UUID, name, email, password, photo, licenses and
 * permissions. A static registry, keyed first by application and then by user id, is filled
 * whenever setUserId is called, and getExisting reads from it, so a user can be found only after
 * its id has been set. The resource URI is built from the application's TRS host plus the encoded
 * UUID. Equality and hashing use only the user id, so users of different applications with the
 * same id compare equal.
 */
package com.ibm.team.lpa.templates.internal.model;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.protocol.HTTP;

public class User extends ApplicationResource
{
	
	// maps applications and user ids to instantiated users
	private static Map<Application, Map<String, User>> fgExistingUsers;

    private Application fApplication;

    private String fUserId;

    private String fUserUuid;

    private String fName;

    private String fEmail;

    private String fPassword;

    private String fPhoto;

    private Set<String> fLicenses;

    private Set<String> fPermissions;
    
    public User(Application application)
    {
      fApplication = application;
      

      
    }

    /**
     * Returns null when nothing is registered for the application or for the id. This lookup never
     * adds users; it only creates the empty outer map on first use.
     */
    public static User getExisting(Application application, String userId )
    {
    	
    	if ( fgExistingUsers == null ) {
    		fgExistingUsers = new HashMap<Application, Map<String,User>>();
    	}
    	
    	User user = null;
    	// look up the users already known for the application
    	Map<String, User> existingUsers = fgExistingUsers.get( application );
    	if ( existingUsers != null ) {
    		user = existingUsers.get( userId );
    	}

    	return user;
    	
    }
        
    @Override
    public Application getApplication()
    {
      return fApplication;
    }

    /**
     * Registration happens here rather than in the constructor, so a user becomes findable only
     * once its id is set. A later user with the same id under the same application replaces the
     * earlier entry, and an id set earlier on this user stays mapped to it.
     */
    public void setUserId(String userId)
    {
      fUserId = userId;

      // register the user so that it can be found via getExisting()
      if ( fgExistingUsers == null ) {
        fgExistingUsers = new HashMap<Application, Map<String,User>>();
      }
      Map<String, User> existingUsers = fgExistingUsers.get( fApplication );
      if ( existingUsers == null ) {
        existingUsers = new HashMap<String, User>();
        fgExistingUsers.put( fApplication, existingUsers );
      }
      existingUsers.put( userId, this );
    }
    
    public String getUserId()
    {
      return fUserId;
    }

    public void setUserUuid( String userUuid )
    {
      fUserUuid = userUuid;
    }

    public String getUserUuid()
    {
      return fUserUuid;
    }

    public void setName(String name)
    {
      fName = name;
    }

    @Override
    public String getName()
    {
      return fName;
    }

    public void setEmail(String email)
    {
      fEmail = email;
    }

    public String getEmail()
    {
      return fEmail;
    }

    public void setPassword(String password)
    {
      fPassword = password;
    }

    public String getPassword()
    {
      return fPassword;
    }

    public void setPhoto(String photo)
    {
      fPhoto = photo;
    }

    public String getPhoto()
    {
      return fPhoto;
    }

    /**
     * Returns the live set once a license has been added, otherwise an immutable empty set that
     * rejects additions.
     */
    public Set<String> getLicenses()
    {
      return fLicenses != null ? fLicenses : Collections.<String>emptySet();
    }

    public Set<String> getPermissions()
    {
      return fPermissions != null ? fPermissions : Collections.<String>emptySet();
    }

    /**
     * The set is created lazily on the first add; adding the same license twice keeps a single
     * entry.
     */
    public void addLicense(String license)
    {
      if(fLicenses == null) {
        fLicenses = new HashSet<String>();
      }
      fLicenses.add(license);
    }

    public void addPermission(String permission)
    {
      if(fPermissions == null) {
        fPermissions = new HashSet<String>();
      }
      fPermissions.add(permission);
    }
    
    /**
     * The UUID is URL-encoded as UTF-8 so that it forms one path segment; for example, a TRS host
     * ending in .../jts and UUID U1 give .../jts/users/U1.
     */
    @Override
    public URI getResourceUri()
    {
        String postfix = null; 
        try
        {
          postfix = "users/" +URLEncoder.encode( getUserUuid(), HTTP.UTF_8 ); //$NON-NLS-1$
        }
        catch (UnsupportedEncodingException e)
        {
          // never happens
          throw new IllegalStateException( e );
        }
        // The trailing slash matters because URI.resolve would otherwise drop the host's last path
        // segment, turning .../jts/users/U1 into .../users/U1.
        return ensureTrailingSlash( fApplication.getRootServicesUtil().getTRSHost() ).resolve( postfix );
    }

    private URI ensureTrailingSlash(String uriStr)
    {
        if(!uriStr.endsWith( "/")) { //$NON-NLS-1$
        	uriStr = uriStr + "/"; //$NON-NLS-1$
        }

        return URI.create( uriStr );
    }
    
    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      // Hashes the user id alone, matching equals, which also ignores the application.
      result = prime * result + ((fUserId == null) ? 0 : fUserId.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj)
    {
      if(this == obj) {
        return true;
      }
      if(obj == null) {
        return false;
      }
      if(getClass() != obj.getClass()) {
        return false;
      }
      User other = (User) obj;
      if(fUserId == null) {
        if(other.fUserId != null) {
          return false;
        }
      }
      else if(!fUserId.equals( other.fUserId )) {
        return false;
      }
      return true;
    }

    

}

/*
 * Represents a user by a name and password, and renders them as an HTTP Basic authorization header
 * value. Equality and hashing depend on the user name alone, so two instances with the same name
 * but different passwords are equal.
 */
package com.ibm.team.jis.lqe.util;

import java.security.Principal;
import java.text.MessageFormat;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.http.util.LangUtils;

public class BasicAuthPrincipal implements Principal {
    protected static String authCredFormat = "{0}:{1}";
    protected static String authValueFormat = "Basic {0}";
    
    protected String user;
    protected String pass;
    
    public BasicAuthPrincipal(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }
    
    @Override
    public String getName() {
        return this.user;
    }

    /**
     * Joins name and password with a colon, encodes them as ISO-8859-1 bytes, then Base64-encodes
     * the result. For example, user and pw give Basic dXNlcjpwdw==.
     */
    public String getAuthHeaderValue() {
        String creds = MessageFormat.format(authCredFormat, this.user, this.pass);
        byte[] credBytes = StringUtils.getBytesIso8859_1(creds);
        String base64String = Base64.encodeBase64String(credBytes);
        return MessageFormat.format(authValueFormat, base64String);
    }

    @Override
    public int hashCode() {
        return LangUtils.hashCode(23, this.user);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // isInstance on the runtime class also accepts subclasses of this object's class. The
        // password is never compared.
        if (obj != null && getClass().isInstance(obj)) {
            return this.user.equals(((BasicAuthPrincipal)obj).user);
        } else {
            return false;
        }
    }
}

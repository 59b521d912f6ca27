/*
 * Holds the inputs for a user-creation task as named attributes inherited from AbstractTaskIO.
 * Each getter and setter pair reads or writes one key built by prefixing NS, so
 * "jfs.user.creation." plus "name" gives "jfs.user.creation.name". Values are typed per accessor:
 * plain strings, string sets for licenses and roles, an HttpContext slot, and raw objects that are
 * cast back to URI or Boolean on read. clear resets the inherited state first and then nulls every
 * value this class defines, so a reused instance carries no values from an earlier run.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Set;

import unnamed.HttpContext;

public class CreateUserTaskInput extends AbstractTaskIO {

    /**
     * Prefix shared by every key below. Changing it renames all of this class's attributes at
     * once, so values written under the old keys would no longer be found.
     */
    private static String NS = "jfs.user.creation."; //$NON-NLS-1$

    private static String HTTP_CONTEXT = NS + "context"; //$NON-NLS-1$
    private static String LICENSES = NS + "licenses"; //$NON-NLS-1$
    private static String MAIL = NS + "mail"; //$NON-NLS-1$
    private static String NAME = NS + "name"; //$NON-NLS-1$
    private static String PASSWORD = NS + "password"; //$NON-NLS-1$
    private static String POST_CONTRIBUTOR_URI = NS + "postcontributoruri"; //$NON-NLS-1$
    private static String REPO_ONLY = NS + "repo_only"; //$NON-NLS-1$
    private static String ROLES = NS + "roles"; //$NON-NLS-1$
    private static String USER_ID = NS + "user.id"; //$NON-NLS-1$
    private static String PHOTO_LOCATION = NS + "photo.location"; //$NON-NLS-1$
    private static String PHOTO_SIZE = NS + "photo.size"; //$NON-NLS-1$
    private static String PHOTO_CONTENT_TYPE = NS + "photo.content_type"; //$NON-NLS-1$
    private static String PHOTO_CHECKSUM = NS + "photo.checksum"; //$NON-NLS-1$

    public CreateUserTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        // The nulls go through the same typed setters used for normal writes, so each key is reset
        // through its own attribute kind (string, string set, object or HttpContext).
        super.clear();
        setHttpContext(null);
        setUserId(null);
        setName(null);
        setLicenses(null);
        setRoles(null);
        setMail(null);
        setPassword(null);
        setPostContributorUri(null);
        setRepoOnly(null);
        setPhotoLocation(null);
        setPhotoContentType(null);
        setPhotoSize(null);
        setPhotoChecksum(null);
    }

    public HttpContext getHttpContext() {
        // The cast is unchecked at compile time. A value of another type stored under this key
        // fails here with ClassCastException.
        return (HttpContext) getHttpContextAttribute(HTTP_CONTEXT);
    }

    public Set<String> getLicenses() {
        return getStringSetAttribute(LICENSES);
    }

    public String getMail() {
        return getStringAttribute(MAIL);
    }

    public String getName() {
        return getStringAttribute(NAME);
    }

    public String getPassword() {
        return getStringAttribute(PASSWORD);
    }

    public String getPhotoLocation() {
        return getStringAttribute(PHOTO_LOCATION);
    }

    /**
     * Photo size is kept as a String, not a number, so callers must parse it themselves.
     */
    public String getPhotoSize() {
        return getStringAttribute(PHOTO_SIZE);
    }

    public String getPhotoContentType() {
        return getStringAttribute(PHOTO_CONTENT_TYPE);
    }

    public String getPhotoChecksum() {
        return getStringAttribute(PHOTO_CHECKSUM);
    }

    public URI getPostContributorUri() {
        // Stored as a plain object and cast on read. setPostContributorUri only accepts a URI, so
        // the cast holds as long as writes go through this class.
        return (URI) getObjectAttribute(POST_CONTRIBUTOR_URI);
    }

    /**
     * This is a Boolean object, so null (unset, or after clear) is distinct from false. Unboxing
     * it without a check would throw NullPointerException.
     */
    public Boolean getRepoOnly() {
        return (Boolean) getObjectAttribute(REPO_ONLY);
    }

    public Set<String> getRoles() {
        return getStringSetAttribute(ROLES);
    }

    public String getUserId() {
        return getStringAttribute(USER_ID);
    }

    public void setHttpContext(HttpContext httpContext) {
        setHttpContextAttribute(HTTP_CONTEXT, httpContext);
    }

    /**
     * Set-valued attribute. clear passes null here rather than an empty set.
     */
    public void setLicenses(Set<String> licenses) {
        setStringSetAttribute(LICENSES, licenses);
    }

    public void setMail(String mail) {
        setStringAttribute(MAIL, mail);
    }

    public void setPhotoLocation(String photoLocation) {
        setStringAttribute(PHOTO_LOCATION, photoLocation);
    }

    public void setPhotoSize(String photoSize) {
        setStringAttribute(PHOTO_SIZE, photoSize);
    }

    public void setPhotoContentType(String photoContentType) {
        setStringAttribute(PHOTO_CONTENT_TYPE, photoContentType);
    }

    public void setPhotoChecksum(String photoChecksum) {
        setStringAttribute(PHOTO_CHECKSUM, photoChecksum);
    }

    public void setName(String name) {
        setStringAttribute(NAME, name);
    }

    public void setPassword(String password) {
        setStringAttribute(PASSWORD, password);
    }

    public void setPostContributorUri(URI postContributorUri) {
        setObjectAttribute(POST_CONTRIBUTOR_URI, postContributorUri);
    }

    public void setRepoOnly(Boolean repoOnly) {
        setObjectAttribute(REPO_ONLY, repoOnly);
    }

    public void setRoles(Set<String> roles) {
        setStringSetAttribute(ROLES, roles);
    }

    public void setUserId(String userId) {
        setStringAttribute(USER_ID, userId);
    }

}

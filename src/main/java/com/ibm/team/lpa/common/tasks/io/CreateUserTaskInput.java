/*
 * Carries the inputs for a create-user task as named attributes held through the AbstractTaskIO
 * base, which is built on the execution context given to the constructor. Each setter stores one
 * value under a key prefixed with this class's canonical name. The matching getter reads it back
 * through a typed helper or an unchecked cast. A caller fills the fields before the task reads
 * them, and clear() removes every key this class defines so earlier values do not linger.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Set;

import org.apache.http.protocol.HttpContext;

public class CreateUserTaskInput extends AbstractTaskIO {
	
	/**
	 * Prefix for every key below; for example MAIL becomes
	 * "com.ibm.team.lpa.common.tasks.io.CreateUserTaskInput.MAIL", which keeps these keys apart
	 * from same-named keys such as HTTP_CONTEXT in other task IO classes.
	 */
	private static final String NS = CreateUserTaskInput.class.getCanonicalName() + ".";
	
	private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT";
	
	private static final String LICENSES = NS + "LICENSES";
	private static final String MAIL = NS + "MAIL";
	private static final String NAME = NS + "NAME";
	private static final String PASSWORD = NS + "PASSWORD";
	private static final String POST_CONTRIBUTOR_URI = NS + "POST_CONTRIBUTOR_URI";
	private static final String REPO_ONLY = NS + "REPO_ONLY";
	private static final String ROLES = NS + "ROLES";
	private static final String USER_ID = NS + "USER_ID";

	private static final String PHOTO_LOCATION = NS + "PHOTO_LOCATION";
	private static final String PHOTO_SIZE = NS + "PHOTO_SIZE";
	private static final String PHOTO_CONTENT_TYPE = NS + "PHOTO_CONTENT_TYPE";
	private static final String PHOTO_CHECKSUM = NS + "PHOTO_CHECKSUM";
		
	public CreateUserTaskInput(IExecutionContext context) {
		super(context);
	}

	/**
	 * Removes all thirteen keys declared above; a key added to this class but not listed here
	 * would survive a clear.
	 */
	@Override
	public void clear() {
		removeAttribute(HTTP_CONTEXT);
		
		removeAttribute(LICENSES);
		removeAttribute(MAIL);
		removeAttribute(NAME);
		removeAttribute(PASSWORD);
		removeAttribute(POST_CONTRIBUTOR_URI);
		removeAttribute(REPO_ONLY);
		removeAttribute(ROLES);
		removeAttribute(USER_ID);
		
		removeAttribute(PHOTO_LOCATION);
		removeAttribute(PHOTO_SIZE);
		removeAttribute(PHOTO_CONTENT_TYPE);
		removeAttribute(PHOTO_CHECKSUM);
	}

	public HttpContext getHttpContext() {
		return getHttpContextAttribute(HTTP_CONTEXT);
	}

	/**
	 * The cast is unchecked: a stored value that is not a Set fails here with ClassCastException,
	 * while a Set holding non-String elements only fails later, when an element is used as a
	 * String.
	 */
	@SuppressWarnings("unchecked")
	public Set<String> getLicenses() {
		return (Set<String>) getAttribute(LICENSES);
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
	 * The size is held and returned as a String, so setPhotoSize accepts any text and no numeric
	 * check is made here.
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
		return getUriAttribute(POST_CONTRIBUTOR_URI);
	}

	/**
	 * Returns a boxed Boolean; if the stored value is null, unboxing it in a caller throws
	 * NullPointerException.
	 */
	public Boolean getRepoOnly() {
		return getBooleanAttribute(REPO_ONLY);
	}

	@SuppressWarnings("unchecked")
	public Set<String> getRoles() {
		return (Set<String>) getAttribute(ROLES);
	}

	public String getUserId() {
		return getStringAttribute(USER_ID);
	}

	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}

	public void setLicenses(Set<String> licenses) {
		setAttribute(LICENSES, licenses);
	}

	public void setMail(String mail) {
		setAttribute(MAIL, mail);
	}
	public void setPhotoLocation(String photoLocation) {
		setAttribute(PHOTO_LOCATION, photoLocation);
	}
	
	public void setPhotoSize(String photoSize) {
		setAttribute(PHOTO_SIZE, photoSize);
	}

	public void setPhotoContentType(String photoContentType) {
		setAttribute(PHOTO_CONTENT_TYPE, photoContentType);
	}

	public void setPhotoChecksum(String photoChecksum) {
		setAttribute(PHOTO_CHECKSUM, photoChecksum);
	}

	public void setName(String name) {
		setAttribute(NAME, name);
	}

	public void setPassword(String password) {
		setAttribute(PASSWORD, password);
	}

	public void setPostContributorUri(URI postContributorUri) {
		setAttribute(POST_CONTRIBUTOR_URI, postContributorUri);
	}

	public void setRepoOnly(Boolean repoOnly) {
		setAttribute(REPO_ONLY, repoOnly);
	}

	public void setRoles(Set<String> roles) {
		setAttribute(ROLES, roles);
	}

	public void setUserId(String userId) {
		setAttribute(USER_ID, userId);
	}

}

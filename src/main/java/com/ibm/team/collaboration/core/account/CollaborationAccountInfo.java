package com.ibm.team.collaboration.core.account;

import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * Represents a collaboration account. A collaboration account is synonymous to
 * a contributor identity and has additional information about the provider of
 * the remote contributor.
 */
public abstract class CollaborationAccountInfo implements Cloneable {

	/**
	 * The name of the default attribute.
	 */
	public static final String ATTRIBUTE_DEFAULT = "default"; //$NON-NLS-1$

	/**
	 * The name of the provider id attribute.
	 */
	public static final String ATTRIBUTE_PROVIDER_ID = "providerId"; //$NON-NLS-1$

	/**
	 * The name of the user id attribute.
	 */
	public static final String ATTRIBUTE_USER_ID = "userId"; //$NON-NLS-1$

	/**
	 * The name of the user uri attribute.
	 */
	public static final String ATTRIBUTE_USER_URI = "userUri"; //$NON-NLS-1$

	/**
	 * The name of the version attribute.
	 */
	public static final String ATTRIBUTE_VERSION = "version"; //$NON-NLS-1$

	/**
	 * The specifier of the repository protocol of a user URI.
	 */
	public static final String PROTOCOL_REPOSITORY = "repository"; //$NON-NLS-1$

	/**
	 * The specifier of the user protocol of a user URI.
	 */
	public static final String PROTOCOL_USER = "user"; //$NON-NLS-1$

	/**
	 * The specifier of the local server.
	 */
	public static final String SERVER_LOCAL = "localhost"; //$NON-NLS-1$

	/**
	 * equals, hashCode and getUUID combine fUserId, fUser, getServer() and fProviderId but not
	 * fDefault. A default and a non-default account for the same identity are therefore equal.
	 */
	private final boolean fDefault;

	private final String fProviderId;

	private final CollaborationUser fUser;

	private final String fUserId;

	/**
	 * Creates a new collaboration account wrapper for the specified data.
	 *
	 * @param providerId
	 *            The id of the provider this account will work through. Must
	 *            not be <code>null</code>.
	 * @param user
	 *            The user this account represents. Must not be
	 *            <code>null</code>.
	 * @param userId
	 *            The user id. Must not be <code>null</code>.
	 * @param isDefault
	 *            <code>true</code> for the default account,<code>false</code>
	 *            otherwise.
	 */
	protected CollaborationAccountInfo(String providerId, CollaborationUser user, String userId,
			boolean isDefault) {

		// Nulls are rejected once here so that equals, hashCode, getUUID and getAttributes can
		// dereference these fields without checks.
		Assert.isNotNull(providerId);
		Assert.isNotNull(user);
		Assert.isNotNull(userId);

		fProviderId = providerId;
		fUser = user;
		fUserId = userId;
		fDefault = isDefault;
	}

	/**
	 * Clones this account.
	 * 
	 * @return A clone of this account.
	 */
	public abstract CollaborationAccountInfo clone();

	/**
	 * Indicates whether some other object is "equal to" this one.
	 * <p>
	 * Two account info objects are equal if they have equal user ids, equal
	 * users, equal servers and equal provider ids.
	 * </p>
	 * 
	 * @param object
	 *            The reference object with which to compare.
	 * @return <code>true</code> if this object is the same as the obj argument:
	 *         <code>false</code> otherwise.
	 */
	public boolean equals(Object object) {

		CollaborationAccountInfo info;

		// instanceof also rejects null. Instances of different subclasses with equal values
		// compare equal.
		if (!(object instanceof CollaborationAccountInfo)) {
			return false;
		}

		info = (CollaborationAccountInfo) object;
		// getServer() must return non-null for both objects, since its result is dereferenced
		// directly.
		if (info.fUserId.equals(fUserId) && info.fUser.equals(fUser)
				&& info.getServer().equals(getServer()) && info.fProviderId.equals(fProviderId)) {
			return true;
		}

		return false;
	}

	/**
	 * Attempts to retrieve the auxiliary attribute identified by the specified
	 * key.
	 * <p>
	 * The default implementation will look up the attribute in the map returned
	 * by {@link #getAttributes()}.
	 * </p>
	 * 
	 * @param key
	 *            The attribute key.
	 * @return The attribute value or <code>null</code> if undefined.
	 */
	public final String getAttribute(String key) {

		// Each call rebuilds the whole attribute map, including the user URI, so repeated lookups
		// repeat that work.
		Assert.isNotNull(key);

		return getAttributes().get(key);
	}

	/**
	 * Retrieves an unmodifiable map of auxiliary attributes that give
	 * additional information about this account. The attributes returned will,
	 * among others, be used during search queries for accounts.
	 * <p>
	 * <dl>
	 * <dt>In addition to the subclass attributes, the following attributes are returned</dt>
	 * <dd>{@link #ATTRIBUTE_PROVIDER_ID}: The id of the provider the account
	 * works through.</dd>
	 * <dd>{@link #ATTRIBUTE_USER_ID}: The id of the account. This attribute is
	 * specific to each account.</dd>
	 * <dd>{@link #ATTRIBUTE_DEFAULT}: A boolean indicating whether this account
	 * is the default.</dd>
	 * <dd>{@link #ATTRIBUTE_VERSION}: The version of this account.</dd>
	 * <dd>{@link #ATTRIBUTE_USER_URI}: The URI of the user, if it can be
	 * determined.</dd>
	 * </dl>
	 * </p>
	 * 
	 * @return The unmodifiable map of auxiliary attributes.
	 */
	public final Map<String, String> getAttributes() {

		Map<String, String> attributes;
		UUID repositoryId;
		ITeamRepository repository;
		IContributorHandle handle;
		Location location;
		String publicUri, userId;
		URI uri;
		Object contributor;

		// doGetAttributeMap must return a modifiable map. The puts below run after it, so they
		// replace any subclass entry stored under the same keys.
		attributes = doGetAttributeMap();

		/*
		 * Add invariants here. Subclasses should not be able to overwrite these
		 * values. The user id of the account, combined with the server and
		 * provider id, uniquely identifies an account.
		 */
		attributes.put(ATTRIBUTE_PROVIDER_ID, fProviderId);
		attributes.put(ATTRIBUTE_USER_ID, fUserId);

		/*
		 * Default accounts need to be searchable as well so that search in
		 * default accounts can be restricted correctly.
		 */
		attributes.put(ATTRIBUTE_DEFAULT, String.valueOf(fDefault));

		/*
		 * The version is part of the attributes. The item id alone does not
		 * suffice as a unique identifier as there is no such requirement for
		 * unique item ids in different Jazz servers. The version defines the
		 * origin of an item (remote server).
		 */
		attributes.put(ATTRIBUTE_VERSION, getVersion());

		/*
		 * Determine the user URI. If this user is associated with a contributor
		 * handle, the user is expected to be a registered remote user or a user
		 * simulated by a local file system repository. If no contributor handle
		 * is available, the user needs to be represented by a local user with a
		 * UUID.
		 */
		handle = fUser.getContributor();
		// The user URI is derived from the contributor's repository when a handle exists,
		// otherwise from the user's own UUID.
		if (handle != null) {

			/*
			 * Try to create a unique user ID that can also be used for addition
			 * of the user to a favorites list
			 */
			contributor = handle.getOrigin();
			// If the origin is not an ITeamRepository, no ATTRIBUTE_USER_URI entry is added and
			// getAttribute(ATTRIBUTE_USER_URI) returns null.
			if (contributor instanceof ITeamRepository) {

				repository = (ITeamRepository) contributor;
				repositoryId = repository.getId();

				if (repositoryId != null) {

					/*
					 * Use the repository UUID and the contributor's UUID to
					 * build a user URI
					 */
					userId = handle.getItemId().getUuidValue();
					attributes.put(ATTRIBUTE_USER_URI, new StringBuilder(PROTOCOL_REPOSITORY)
							.append("://").append(repositoryId.getUuidValue()).append(PROTOCOL_USER) //$NON-NLS-1$
							.append("://").append(userId).toString()); //$NON-NLS-1$
				} else {

					// Without a repository id the URI comes from the item location, preferring the
					// public URI root and falling back to the repository URI.
					publicUri = repository.publicUriRoot();
					if (publicUri == null) {
						publicUri = repository.getRepositoryURI();
					}
					location = Location.itemLocation(handle, publicUri);

					uri = location.toAbsoluteUri();
					// If the location yields no absolute URI, the attribute is left out of the
					// map.
					if (uri != null) {
						attributes.put(ATTRIBUTE_USER_URI, uri.toString());
					}
				}
			}

		} else {

			// If the encoding did fail, the assertion in the catch throws rather than returning a
			// map without a user URI.
			try {

				/*
				 * Locally define a user URI. Note that this works only as long
				 * as the remote participant really uses the UUID to identify
				 * this user.
				 */
				attributes.put(ATTRIBUTE_USER_URI,
						new StringBuilder(PROTOCOL_USER).append("://") //$NON-NLS-1$
								.append(URLEncoder.encode(fUser.getUUID().getUuidValue(), "UTF-8")) //$NON-NLS-1$
								.toString());

			} catch (UnsupportedEncodingException exception) {

				/*
				 * Encoding exceptions can be ignored as they are essentially
				 * non-existent. UTF-8 should always be available.
				 */
				Assert.isTrue(false);
			}
		}

		// Callers get a read-only view of the map doGetAttributeMap returned, now holding the
		// invariant entries.
		return Collections.unmodifiableMap(attributes);
	}


    /**
     * Returns a modifiable map of the subclass-specific attributes. The
     * invariant attributes are added to this map afterwards.
     *
     * @return The modifiable attribute map.
     */
    protected abstract Map<String, String> doGetAttributeMap();


	/**
	 * Returns the identifier of the provider this account is created for.
	 * 
	 * @return The provider identifier.
	 */
	public final String getProviderId() {
		return fProviderId;
	}

	/**
	 * Gets the server of this collaboration account. The server is constructed
	 * by appending the account's ID to the URI of the provider. The URI is
	 * acquired depending on the type of provider.
	 * <p>
	 * The server may be a local URI with the server identified as
	 * {@link #SERVER_LOCAL}.
	 * </p>
	 * 
	 * @return The server.
	 */
	public abstract URI getServer();

	/**
	 * Retrieves the user this account is created for.
	 * 
	 * @return The user.
	 */
	public final CollaborationUser getUser() {
		return fUser;
	}

	/**
	 * Returns the account's id, unique for the provider.
	 * 
	 * @return The id of this account.
	 */
	public final String getUserId() {
		return fUserId;
	}

	/**
	 * Returns a unique identifier of this account. This unique identifier is
	 * used to identify the account across all providers and servers.
	 * <p>
	 * The unique id of an account is generated from the user id, the server and
	 * the provider id. The parts are separated by a <code>$</code>
	 * character.
	 * </p>
	 * 
	 * @return The unique identifier of this account.
	 */
	public final String getUUID() {

		StringBuilder builder;

		/*
		 * The unique id is not constructed from the attributes map as its
		 * content may be modified via subclasses.
		 */

		builder = new StringBuilder(64);
		builder.append(fUserId);
		builder.append('$');
		builder.append(getServer().toString());
		builder.append('$');
		builder.append(fProviderId);

		return builder.toString();
	}

	/**
	 * Gets the version of this collaboration account. The version is used to
	 * differentiate different items with the same id.
	 * 
	 * @return The version of this account.
	 */
	public abstract String getVersion();

	/**
	 * Returns a hash code value for the object. This method is supported for
	 * the benefit of hash tables such as those provided by <code>HashMap</code>
	 * .
	 * <p>
	 * The general contract of <code>hashCode</code> is:
	 * <ul>
	 * <li>Whenever it is invoked on the same object more than once during an
	 * execution of a Java application, the <code>hashCode</code> method must
	 * consistently return the same integer, provided no information used in
	 * <code>equals</code> comparisons on the object is modified. This integer
	 * need not remain consistent from one execution of an application to another
	 * execution of the same application.
	 * <li>If two objects are equal according to the <code>equals(Object)</code>
	 * method, then calling the <code>hashCode</code> method on each of the two
	 * objects must produce the same integer result.
	 * <li>It is <em>not</em> required that if two objects are unequal according
	 * to the {@link Object#equals(Object)} method, then calling the
	 * <code>hashCode</code> method on each of the two objects must produce
	 * distinct integer results. However, the programmer should be aware that
	 * producing distinct integer results for unequal objects may improve the
	 * performance of hash tables.
	 * </ul>
	 * </p>
	 * 
	 * @return A hash code value for this account object
	 */
	public int hashCode() {
		// The weights 1, 13, 17 and 31 combine the same four values equals compares, so equal
		// accounts hash equally. Overflow simply wraps.
		return fUserId.hashCode() + 13 * fUser.hashCode() + 17 * getServer().hashCode() + 31 * fProviderId.hashCode();
	}

	/**
	 * Checks whether this is the default account.
	 * 
	 * @return <code>true</code> if this is the default account,<code>false</code>
	 *         otherwise.
	 */
	public final boolean isDefault() {
		return fDefault;
	}

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return A string representation of this object.
	 */
	public String toString() {

		StringBuilder builder;

		builder = new StringBuilder(64);

		builder.append("AccountInfo[user="); //$NON-NLS-1$
		builder.append(fUser);
		builder.append(",server="); //$NON-NLS-1$
		builder.append(getServer().toString());
		builder.append(",provider="); //$NON-NLS-1$
		builder.append(fProviderId);
		builder.append(",default="); //$NON-NLS-1$
		builder.append(fDefault);
		builder.append("]"); //$NON-NLS-1$

		return builder.toString();
	}
}

package com.ibm.team.collaboration.core.account;

import com.ibm.team.collaboration.core.session.CollaborationUser;

import java.util.Collection;

/**
 * Provides access to accounts. This interface provides accessor methods for all
 * known and online users. A local account is considered a user.
 */
public interface ICollaborationAccountManager {

	/**
	 * Adds a new account to this contributor.
	 *
	 * @param info
	 *            The account info to add. Must not be <code>null</code>. The
	 *            {@link CollaborationAccountInfo} implementation needs to implement
	 *            the {@link Object#equals(Object)} method.
	 * @return <code>true</code> if the account was added,<code>false</code>
	 *         otherwise (e.g. the user specified in the account info is
	 *         offline).
	 */
	boolean addAccount(CollaborationAccountInfo info);

	/**
	 * Adds a new account listener which will be notified of every
	 * addition/removal of an account. Adding an already added listener
	 * results in undefined behavior.
	 *
	 * @param listener
	 *            The listener to add. Must not be <code>null</code>.
	 */
	void addAccountListener(ICollaborationAccountListener listener);

	/**
	 * Retrieves a collaboration account by uuid.
	 *
	 * @param uuid
	 *            The uuid of the account. Must not be <code>null</code>.
	 * @return The account or <code>null</code> if no such exists.
	 */
	CollaborationAccountInfo getAccount(String uuid);

	/**
	 * Retrieves all {@link CollaborationAccountInfo collaboration accounts}
	 * registered through all known providers.
	 * <p>
	 * The collection of accounts is an unmodifiable copy of the actual
	 * accounts.
	 * </p>
	 *
	 * @return All accounts.
	 *
	 */
	Collection<CollaborationAccountInfo> getAccounts();

	/**
	 * Retrieves the default account of this contributor.
	 *
	 * @return The default account or <code>null</code> if multiple accounts
	 *         exist but no default account was defined.
	 */
	CollaborationAccountInfo getDefaultAccount();

	/**
	 * Retrieves the default identity of this contributor.
	 * <p>
	 * The identity of the default account is the default identity.
	 * </p>
	 *
	 * @return The default identity. Returns <code>null</code> if multiple
	 *         accounts exist but no default account was defined.
	 */
	CollaborationUser getDefaultIdentity();

	/**
	 * Retrieves all identities registered through all known providers.
	 * <p>
	 * The collection of identities is an unmodifiable copy of the actual
	 * identities.
	 * </p>
	 *
	 * @return All identities.
	 */
	Collection<CollaborationUser> getIdentities();

	/**
	 * Checks if the the account was added to the manager.
	 *
	 * @param info
	 *            The account info to check for. Must not be <code>null</code>.
	 * @return <code>true</code> if the account exists,<code>false</code>
	 *         otherwise.
	 */
	boolean hasAccount(CollaborationAccountInfo info);

	/**
	 * Removes an account from this account manager.
	 *
	 * @param info
	 *            The account info to remove. Must not be <code>null</code>.
	 * @return <code>true</code> if the account was removed,<code>false</code>
	 *         otherwise.
	 */
	boolean removeAccount(CollaborationAccountInfo info);

	/**
	 * Removes an account listener. The listener will no longer be notified of
	 * account changes.
	 *
	 * @param listener
	 *            The listener to remove. May be <code>null</code>. If
	 *            <code>null</code>, this method has no effect.
	 * @see #addAccountListener(ICollaborationAccountListener)
	 */
	void removeAccountListener(ICollaborationAccountListener listener);

	/**
	 * Changes the default account. If multiple accounts exist, a default
	 * account is required to identify a default identity.
     *
     * @param info
     *            The default account. The contributor needs to have an account
     *            for the specified account info.
     * @return <code>true</code> if the default account was changed, <code>false</code> otherwise.
     */
	boolean setDefault(CollaborationAccountInfo info);
}

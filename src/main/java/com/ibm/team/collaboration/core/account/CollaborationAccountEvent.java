package com.ibm.team.collaboration.core.account;

import java.util.EventObject;

import org.eclipse.core.runtime.Assert;

/**
 * Represents an event delivered to an {@link ICollaborationAccountListener}.
 */
public final class CollaborationAccountEvent extends EventObject {

	/**
	 * The type of event representing the addition of an account.
	 * 
	 */
	public static final int ACCOUNT_ADDED = 0;

	/**
	 * The type of event representing the removal of an account.
	 * 
	 */
	public static final int ACCOUNT_REMOVED = 1;

	/**
	 * The type of event representing the change of the default account.
	 * 
	 */
	public static final int DEFAULT_CHANGED = 2;

	private static final long serialVersionUID = 1L;

	private final CollaborationAccountInfo fInfo;

	private final int fType;

	/**
	 * Creates a new collaboration account event.
	 * 
	 * @param source
	 *            The source. Must not be <code>null</code>.
	 * @param info
	 *            The modified account info. Must not be <code>null</code>.
	 * @param type
	 *            The type specifier. Must be one of the declared constants.
	 */
	public CollaborationAccountEvent(ICollaborationAccountManager source, CollaborationAccountInfo info,
			int type) {
		// A null source makes EventObject throw IllegalArgumentException here, before the Assert
		// below is reached.
		super(source);
		Assert.isNotNull(source);
		Assert.isNotNull(info);
		fInfo = info;
		// The type is stored as given; the constructor does not check it against the three
		// declared constants.
		fType = type;
	}

	/**
	 * Returns the modified account.
	 * 
	 * @return The modified account.
	 */
	public CollaborationAccountInfo getAccount() {
		return fInfo;
	}

	/**
	 * Gets the {@link ICollaborationAccountManager account manager} of this account event.
	 * 
	 * @return The account manager.
	 */
	public ICollaborationAccountManager getAccountManager() {
		// The cast holds because only an ICollaborationAccountManager is accepted as source.
		// EventObject keeps source transient, so after deserialization this returns null.
		return (ICollaborationAccountManager) source;
	}

	/**
	 * Returns a specifier indicating the type of event.
	 * 
	 * @return The type of event as a specifier. One of the defined constants.
	 */
	public int getType() {
		return fType;
	}

	public String toString() {

		StringBuilder builder;

		builder = new StringBuilder(64);

		builder.append("AccountEvent[info="); //$NON-NLS-1$
		// fInfo is asserted non-null in the constructor, so this call cannot dereference null.
		builder.append(fInfo.toString());
		builder.append(",type="); //$NON-NLS-1$
		builder.append(fType);
		builder.append("]"); //$NON-NLS-1$

		return builder.toString();
	}
}

package com.ibm.team.collaboration.core.meeting;

import org.eclipse.core.runtime.Assert;

/**
 * Represents a collaboration data object. Collaboration data is received from a
 * provider through {@link IDataClient} and represents the base interface for
 * receiving data via {@link IDataListener}.
 * <p>
 * Data contains a timestamp when this data object was created.
 * </p>
 * 
 */
public class CollaborationData {

	/**
	 * Shared by all instances and touched only in the synchronized generateId, so concurrent
	 * callers never receive the same number before the counter wraps.
	 */
	private static int fCurrentId = 0;

	/**
	 * The simple content type of plain text for a text message.
	 */
	public static final String TEXT_PLAIN = "text/plain"; //$NON-NLS-1$

	/**
	 * The simple content type marking the text as HTML.
	 */
	public static final String TEXT_HTML = "text/html"; //$NON-NLS-1$

	/**
	 * Generates a new and unique data id.
	 * 
	 * @return The new data id.
	 */
	public static final synchronized String generateId() {
		// Example: successive calls return "data-0", "data-1", and so on. The counter restarts at
		// 0 with each class load, and after Integer.MAX_VALUE it wraps to "data--2147483648".
		return new StringBuilder("data-").append(fCurrentId++).toString(); //$NON-NLS-1$
	}

	private final Object fData;

	private String fDataId;

	private final String fMessage;

	private final String fMessageType;

	private final long fTimeStamp;

	/**
	 * Creates a new collaboration data object.
	 * 
	 * @param id
	 *            The data identifier. Must not be <code>null</code> or empty.
	 *            Equal data objects must have equal ids.
	 * @param message
	 *            The message of this data. Can be <code>null</code> (if this is
	 *            a pure data object). In contrast, if a message is specified,
	 *            the type must be non-<code>null</code> as well.
	 * @param messageType
	 *            The type of message. Specifies how to read the contents of the
	 *            message. May be <code>null</code> if no message has been
	 *            specified. Must be one of the declared constants.
	 * @param data
	 *            The data object. May be <code>null</code> if no data object was
	 *            specified, but then a non-<code>null</code> message is
	 *            mandatory.
	 */
	public CollaborationData(String id, String message, String messageType, Object data) {
		// The timestamp is taken at construction, so two objects created in the same millisecond
		// with equal messages compare equal.
		this(id, message, messageType, data, System.currentTimeMillis());
	}

	/**
	 * Creates a new collaboration data object.
	 * <p>
	 * This method allows it to create data with a specific configured timestamp
	 * which then reflects the creation time. This allows it to create new
	 * instances of data objects, e.g. when this data is sent to another user.
	 * </p>
	 * 
	 * @param id
	 *            The data identifier. Must not be <code>null</code> or empty.
	 *            Equal data objects must have equal ids.
	 * @param message
	 *            The message of this data. Can be <code>null</code> (if this is
	 *            a pure data object). In contrast, if a message is specified,
	 *            the type must be non-<code>null</code> as well.
	 * @param messageType
	 *            The type of message. Specifies how to read the contents of the
	 *            message. May be <code>null</code> if no message has been
	 *            specified. Must be one of the declared constants.
	 * @param data
	 *            The data object. May be <code>null</code> if no data object was
	 *            specified, but then a non-<code>null</code> message is
	 *            mandatory.
	 * @param timeStamp
	 *            The timestamp of the creation of this data object.
	 */
	public CollaborationData(String id, String message, String messageType, Object data,
			long timeStamp) {

		// Each failed check throws IllegalArgumentException from Assert.isLegal, so no object with
		// an empty id or an unknown message type is ever built.
		Assert.isLegal(id != null && !"".equals(id), "Data id must not be null or empty"); //$NON-NLS-1$ //$NON-NLS-2$
		Assert.isLegal(message == null || messageType != null,
				"Message type must be non-null if message is non-null"); //$NON-NLS-1$
		// A message type without a message passes these checks; only the reverse combination is
		// rejected.
		Assert
				.isLegal(messageType == null || TEXT_HTML.equals(messageType)
						|| TEXT_PLAIN.equals(messageType),
						"Message type must be null or one of the declared constants"); //$NON-NLS-1$

		/*
		 * Set the attributes. The id is not checked against its previous value.
		 * The setId(String) method may be used to assign a new id to data
		 * object. Be aware that the original id then gets lost.
		 */
		fDataId = id;
		fMessage = message;
		fMessageType = messageType;
		fData = data;
		fTimeStamp = timeStamp;
	}

	/**
	 * Determines if two data objects describe the same data. They describe the
	 * same data only if their timestamps match and their messages are equal as
	 * well.
	 * 
	 * @param data
	 *            The reference object with which to compare.
	 * @return <code>true</code> if this object is the same as the obj argument,
	 *         <code>false</code> otherwise.
	 */
	public boolean equals(Object data) {

		CollaborationData entry;

		if (!(data instanceof CollaborationData)) {
			return false;
		}

		// Only the timestamp and message count; id, message type and data object are ignored. Two
		// objects with different ids, the same message and the same timestamp are equal.
		entry = (CollaborationData) data;
		if (entry.fTimeStamp != fTimeStamp) {
			return false;
		}

		// Two data-only objects with null messages and the same timestamp are equal whatever their
		// data holds.
		if (fMessage == null) {
			return entry.fMessage == null;
		}

		return fMessage.equals(entry.fMessage);
	}

	/**
	 * Gets the data object. The data field is an object, but its type is
	 * specific to the provider. Particular types will be defined by the
	 * providers. In contrast, {@link #getMessage()} returns more basic content
	 * that is not proprietary to the provider but may be interpreted
	 * differently in terms of context and presentation. Provider-specific data
	 * is always stored in an auxiliary object (e.g. an array).
	 * <p>
	 * If this data object only contains a message, this data may be
	 * <code>null</code>.
	 * </p>
	 * 
	 * @return The data object. May be <code>null</code>.
	 */
	public final Object getData() {
		return fData;
	}

	/**
	 * Gets the data id. An id identifies a data object uniquely.
	 * 
	 * @return The data id.
	 */
	public final String getId() {
		return fDataId;
	}

	/**
	 * Gets the data message. The message is any kind of data that is transmitted
	 * over an existing connection between a sender and a receiver. It should
	 * not be used, however, to manage data and session states. Specialized com-
	 * puter-supported cooperative work system may use other data channels for
	 * this.
	 * <p>
	 * The message should be distinguishable from provider-specific data. Such
	 * provider-specific data is stored in the generic {@link #getData() data
	 * field}. In contrast, the message field represents only data that can be
	 * displayed as a text. {@link com.ibm.team.collaboration.core.meeting.providers.IDataClient} implementations are supposed to provide an
	 * auxiliary layer for both data and messages.
	 * </p>
	 * <p>
	 * This data object may also contain no message, which can be checked via
	 * {@link #getMessageType()}.
	 * </p>
	 * 
	 * @return The message attached to this data object. May be <code>null</code>.
	 */
	public final String getMessage() {
		return fMessage;
	}

	/**
	 * Gets the type of data of this object. The type reflects the type of the
	 * message since the data object may contain an object that cannot be
	 * interpreted using the message type. This method only checks if a message
	 * object was provided for this data and interprets the nature of the
	 * message.
	 * <p>
	 * If the data object only contains a data object, this method returns
	 * <code>null</code> since the type of the {@link #getData() data} is
	 * specific to the provider.
	 * </p>
	 * 
	 * @return The type of data. May be <code>null</code> if no message is
	 *         present. Otherwise, one of the defined constants is returned.
	 */
	public final String getMessageType() {
		return fMessageType;
	}

	/**
	 * Returns the time stamp when this data object was initially created. The
	 * timestamp allows it to determine whether data objects represent the same
	 * data.
	 * 
	 * @return The number of milliseconds since January 1, 1970, 00:00:00 GMT.
	 */
	public final long getTimeStamp() {
		return fTimeStamp;
	}

	/**
	 * Returns a hash code value for the object.
	 * <p>
	 * Equal data will produce equal hash values. Inequality of hash values
	 * implies inequality of data, but the inverse implication does not hold.
	 * </p>
	 * <p>
	 * The hash code calculation is based on the message and the timestamp.
	 * </p>
	 * 
	 * @return A hash code for this data object.
	 */
	public int hashCode() {

		final int prime = 31;

		int result = 1;

		// Uses exactly the two fields equals compares, so equal objects hash equally. Example: a
		// null message and timestamp 0 give 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((fMessage == null) ? 0 : fMessage.hashCode());
		// Folds the 64-bit timestamp into an int by XOR of its high and low halves.
		result = prime * result + (int) (fTimeStamp ^ (fTimeStamp >>> 32));

		return result;
	}

	/**
	 * Checks whether this data is a compose message data object. This is
	 * equivalent to {@link ReceiveMessageData#isCompose()}.
	 * 
	 * @return <code>true</code> if this object is a compose message,<code>false</code>
	 *         otherwise.
	 */
	public boolean isCompose() {
		// The base class answers false to every type query below.
		return false;
	}

	/**
	 * Checks whether this data is an history data object. This is equivalent to
	 * {@link HistoryData#isHistory()}.
	 * 
	 * @return <code>true</code> if this object is an history data object,<code>false</code>
	 *         otherwise.
	 */
	public boolean isHistory() {
		return false;
	}

	/**
	 * Checks whether this data is an invitation data object. This is equivalent
	 * to {@link InvitationData#isInvitation()}.
	 * 
	 * @return <code>true</code> if this object is an invitation data object,<code>false</code>
	 *         otherwise.
	 */
	public boolean isInvitation() {
		return false;
	}

	/**
	 * Checks whether this data is a receive message data object. This is
	 * equivalent to {@link ReceiveMessageData#isReceive()}.
	 * 
	 * @return <code>true</code> if this object is a receive message,<code>false</code>
	 *         otherwise.
	 */
	public boolean isReceive() {
		return false;
	}

	/**
	 * Checks whether this data is an invitation rejection data object. This is
	 * equivalent to {@link RejectInvitationData#isRejection()}.
	 * 
	 * @return <code>true</code> if this object is an invitation rejection data
	 *         object,<code>false</code>otherwise.
	 */
	public boolean isRejection() {
		return false;
	}

	/**
	 * Checks whether this data is a send message data object. This is
	 * equivalent to {@link SendMessageData#isSend()}.
	 * 
	 * @return <code>true</code> if this object is a send message,<code>false</code>
	 *         otherwise.
	 */
	public boolean isSend() {
		return false;
	}

	/**
	 * Checks whether this data is a file transfer data object. This is
	 * equivalent to {@link FileTransferData#isTransfer()}.
	 * 
	 * @return <code>true</code> if this object is a file transfer data,<code>false</code>
	 *         otherwise.
	 */
	public boolean isTransfer() {
		return false;
	}

	/**
	 * Sets the data id.
	 * <p>
	 * The data id is automatically set during creation. This method can be used
	 * to assign a different id to this data object.
	 * </p>
	 * 
	 * @param id
	 *            The new data id. Must not be <code>null</code> or empty.
	 */
	public final void setId(String id) {

		/*
		 * Data objects should have an id property as this uniquely identifies a
		 * data object. On the other hand, the ids should not be equal if the
		 * data objects are not equal.
		 */
		Assert.isLegal(id != null && !"".equals(id), "Data id must not be null or empty"); //$NON-NLS-1$ //$NON-NLS-2$

		// The id takes no part in equals or hashCode, so re-identifying an object already stored
		// in a hash set does not move its bucket.
		fDataId = id;
	}

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return A string representation of this object.
	 */
	public String toString() {

		StringBuilder builder;

		builder = new StringBuilder(256);

		builder.append("Data[data="); //$NON-NLS-1$
		builder.append(fData);
		builder.append(",message="); //$NON-NLS-1$
		builder.append(fMessage);
		builder.append("]"); //$NON-NLS-1$

		return builder.toString();
	}
}

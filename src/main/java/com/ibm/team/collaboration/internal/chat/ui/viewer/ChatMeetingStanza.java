package com.ibm.team.collaboration.internal.chat.ui.viewer;

import com.ibm.team.collaboration.core.session.CollaborationUser;

import org.eclipse.core.runtime.Assert;

/**
 * A stanza represents a text message that is broadcast to the meeting; it also
 * tracks the text message, the user the message came from, and the time stamp
 * when the message was sent.
 * 
 * @see ChatMeetingViewer
 */
class ChatMeetingStanza {

    /** The current ID to use for the next stanza that is created. */
    private static int fCurrentId = 0;

    /** The value of the history state of this stanza. */
    private boolean fHistory;

    /** The corresponding stanza identifier. */
    private final String fStanzaId;

    /** The text that is included in the stanza. */
    private final String fText;

    /** The MIME type of the provided text */
    private final String fTextType;

    /** The time stamp associated with this stanza. */
    private final long fTimeStamp;

    /** The user that is associated with this stanza. */
    private final CollaborationUser fUser;

    /**
     * Produces a stanza ID from a synchronized static counter that is
     * incremented for each ID.
     * 
     * @return a new stanza ID
     */
    static final synchronized String generateId() {
        // The method is synchronized so that concurrent constructors never get the same number.
        // The counter starts at 0 each time the class is loaded, and after Integer.MAX_VALUE it
        // wraps to negative values.
        return new StringBuilder("stanza-").append(fCurrentId++).toString(); //$NON-NLS-1$
    }

    /**
     * Constructs a new stanza that is sent by the local user to the
     * participants of the meeting. The constructed stanza is assigned a
     * generated identifier and the current time stamp.
     * 
     * @param text
     *            textual data included in this stanza
     * @param textType
     *            MIME type of the text that was passed in to this stanza
     * @throws AssertionFailedException
     *             if the text given is null
     * @throws IllegalArgumentException
     *             if the provided text type is not one of the declared MIME
     *             types
     */
    ChatMeetingStanza(String text, String textType) {
        // A null user marks the stanza as sent by the local user.
        this(generateId(), null, text, textType, System.currentTimeMillis(), false);
    }

    /**
     * Constructs a new local stanza with a generated identifier and the given
     * time stamp.
     * 
     * @param text
     *            textual data included in this stanza
     * @param textType
     *            MIME type of the text that was passed in to this stanza
     * @param stamp
     *            time stamp to associate with this stanza, in milliseconds
     *            since midnight GMT of January 1, 1970
     * @throws AssertionFailedException
     *             if the text given is null
     * @throws IllegalArgumentException
     *             if the provided text type is not one of the declared MIME
     *             types
     */
    ChatMeetingStanza(String text, String textType, long stamp) {
        this(generateId(), null, text, textType, stamp, false);
    }

    /**
     * Creates a new stanza with the following associated metadata. This
     * constructor is the primary constructor that is used internally, and can
     * be used by components to import stanzas using identifiers from a third
     * party.
     * 
     * @param stanzaId
     *            unique identifier associated with this stanza
     * @param user
     *            user associated with this stanza, or {@code null} if this
     *            stanza was produced by the local user
     * @param text
     *            textual data included in this stanza
     * @param textType
     *            MIME type of the text that was passed in to this stanza
     * @param stamp
     *            time stamp to associate with this stanza, in milliseconds
     *            since midnight GMT of January 1, 1970
     * @param history
     *            history state to associate with this stanza; this is true if,
     *            and only if, this stanza was restored from a history by the
     *            meeting.
     * @throws AssertionFailedException
     *             if the text given is null
     * @throws IllegalArgumentException
     *             if the provided text type is not one of the declared MIME
     *             types, or if the stanza identifier is null or the empty
     *             string
     */
    ChatMeetingStanza(String stanzaId, CollaborationUser user, String text, String textType, long stamp, boolean history) {
        // Text is checked first, so a null text fails with AssertionFailedException even if the
        // type or id is also invalid. The later checks throw IllegalArgumentException.
        Assert.isNotNull(text);
        Assert.isLegal("text/html".equals(textType) || "text/plain".equals(textType), //$NON-NLS-1$ //$NON-NLS-2$
            "Message type must be one of the declared constants"); //$NON-NLS-1$
        // A non-null id is what lets equals and hashCode use it without null checks.
        Assert.isLegal(stanzaId != null && !"".equals(stanzaId), "Stanza id must not be null or empty"); //$NON-NLS-1$ //$NON-NLS-2$
        fUser = user;
        fText = text;
        fTextType = textType;
        fTimeStamp = stamp;
        fStanzaId = stanzaId;
        fHistory = history;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        if (object instanceof ChatMeetingStanza) {
            ChatMeetingStanza stanza = (ChatMeetingStanza) object;
            // Identity is the id alone, so stanzas with different text, user or time stamp but the
            // same id are equal, and the history flag plays no part.
            return stanza.fStanzaId.equals(fStanzaId);
        }

        return false;
    }

    /**
     * Returns the identifier of this stanza.
     * 
     * @return string-based stanza identifier
     */
    public String getId() {
        return fStanzaId;
    }

    /**
     * The ordinal position of this stanza, used to determine the order of two
     * stanzas with respect to one another.
     * 
     * @return ordinal of the position
     */
    public long getOrdinal() {
        /* History stanzas are shifted back by a fixed offset */
        if (fHistory) {
            // A history stanza orders before any live stanza stamped less than this many
            // milliseconds after it. For example, a stamp of 2,000,000,000,000 gives an ordinal of
            // 1,998,812,805,120.
            return fTimeStamp - 1187194880L;
        }

        return fTimeStamp;
    }

    /**
     * Returns the text that protected by this stanza. This text is in the
     * format indicated by {@link #getTextType()}.
     * 
     * @return the text that was passed in to this stanza
     * @see #getTextType()
     */
    public String getText() {
        return fText;
    }

    /**
     * Returns the MIME type of the text that is included in this stanza, either
     * plain or HTML text.
     * 
     * @return type of the user's text
     */
    public String getTextType() {
        return fTextType;
    }

    /**
     * Returns the time stamp associated with this stanza, in milliseconds since
     * midnight GMT of January 1, 1970.
     * 
     * @return the stanza's time stamp
     */
    public long getTimeStamp() {
        return fTimeStamp;
    }

    /**
     * Returns the user associated with this stanza. This is {@code null} if the
     * stanza originated from the current user.
     * 
     * @return the user associated with this stanza, or {@code null} if the
     *         stanza is local
     */
    public CollaborationUser getUser() {
        return fUser;
    }

    @Override
    public int hashCode() {
        return fStanzaId.hashCode();
    }

    public boolean isHistory() {
        return fHistory;
    }

    /**
     * Changing the flag shifts the value returned by getOrdinal, but equals and hashCode are
     * unaffected.
     */
    public void setHistory(boolean history) {
        fHistory = history;
    }

    @Override
    public String toString() {
        // The capacity is only an initial hint; long text makes the builder grow.
        StringBuilder builder = new StringBuilder(128);
        builder.append("Stanza[text="); //$NON-NLS-1$
        builder.append(fText);
        builder.append(",type="); //$NON-NLS-1$
        builder.append(fTextType);
        builder.append(",user="); //$NON-NLS-1$
        builder.append(fUser);
        builder.append(",stamp="); //$NON-NLS-1$
        builder.append(fTimeStamp);
        builder.append(",history="); //$NON-NLS-1$
        builder.append(fHistory);
        builder.append(']');
        return builder.toString();
    }
}

/*
 * Callbacks from ResolvedWikiPage when its dirty flag changes or it gains or loses an attachment.
 */
package com.ibm.team.apt.internal.client.wiki;

public interface IResolvedWikiPageListener {
    public void dirtyStateChanged(boolean oldValue, boolean newValue);
    public void attachmentAdded(ResolvedWikiPageAttachment attachment);
    public void attachmentRemoved(ResolvedWikiPageAttachment attachment);
}

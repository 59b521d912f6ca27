/*
 * Gives empty bodies for all three listener callbacks, so a subclass overrides only the events it
 * cares about.
 */
package com.ibm.team.apt.internal.client.wiki;

public abstract class ResolvedWikiPageAdapter implements IResolvedWikiPageListener {
    @Override
    public void attachmentAdded(ResolvedWikiPageAttachment attachment) {}
    @Override
    public void attachmentRemoved(ResolvedWikiPageAttachment attachment) {}
    @Override
    public void dirtyStateChanged(boolean oldValue, boolean newValue) {}
}

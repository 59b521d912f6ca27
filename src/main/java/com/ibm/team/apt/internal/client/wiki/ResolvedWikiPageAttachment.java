/*
 * Immutable holder pairing a wiki page attachment with its creator and a predefined flag supplied
 * by the caller.
 */
package com.ibm.team.apt.internal.client.wiki;

import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.core.runtime.Assert;

public class ResolvedWikiPageAttachment {
    private final IWikiPageAttachment fAttachment;
    private final IContributor fCreator;
    private final boolean fPredefined;
    /**
     * Rejects a null attachment or creator via Assert; without an equals override, lists match
     * these holders by identity.
     */
    public ResolvedWikiPageAttachment(IWikiPageAttachment attachment, IContributor creator, boolean predefined) {
        Assert.isNotNull(attachment);
        Assert.isNotNull(creator);
        this.fAttachment = attachment;
        this.fCreator = creator;
        this.fPredefined = predefined;
    }
    public IWikiPageAttachment getAttachment() {
        return fAttachment;
    }
    public IContributor getCreator() {
        return fCreator;
    }
    public boolean isPredefined() {
        return fPredefined;
    }
}

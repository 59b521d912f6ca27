/*
 * Holds a wiki page as edited on the client: the page item, its XML content, owner, path, project
 * area and a separate attachment list, plus a dirty flag and listeners. Setting content or calling
 * markAsDirty sets the flag. save hands the content to the repository's WikiManager and, on an OK
 * status, postSave swaps in the returned page and clears the flag. Listeners hear about dirty
 * changes and attachment additions and removals, each event sent directly on the calling thread.
 */
package com.ibm.team.apt.internal.client.wiki;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.WikiPath;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;

@SuppressWarnings("nls")
public class ResolvedWikiPage {

    private IWikiPage fWikiPage;
    private IContributor fModifiedBy;
    private IItem fOwner;
    private WikiPath fWikiPath;
    private XMLString fContent;
    private List<ResolvedWikiPageAttachment> fAttachments;
    private boolean fAllowsEmbeddedHtml;
    private IProjectAreaHandle fProjectArea;

    private boolean fIsDirty;

    /**
     * IDENTITY mode compares listeners with ==, so adding the same instance twice keeps one entry.
     */
    private ListenerList fListeners;

    public ResolvedWikiPage(IWikiPage page, IItem owner,
            XMLString content, IContributor modifiedBy, WikiPath wikiPath, List<ResolvedWikiPageAttachment> attachments, boolean allowsEmbeddedXhtml, IProjectAreaHandle projectArea) {
        this.fWikiPage = page;
        this.fOwner = owner;
        this.fContent = content;
        this.fModifiedBy = modifiedBy;
        this.fWikiPath = wikiPath;
        this.fProjectArea = projectArea;
        // Copied so the caller's list is neither sorted nor changed later; then sorted once by
        // name with a locale-aware collator.
        this.fAttachments = new ArrayList<ResolvedWikiPageAttachment>(attachments);
        Collections.sort(this.fAttachments, new Comparator<ResolvedWikiPageAttachment>(){
            private Collator fCollator = CollatorCache.getInstance();

            public int compare(ResolvedWikiPageAttachment o1,
                    ResolvedWikiPageAttachment o2) {
                return fCollator.compare(o1.getAttachment().getName(), o2.getAttachment().getName());
            }});
        this.fAllowsEmbeddedHtml = allowsEmbeddedXhtml;
        this.fListeners = new ListenerList(ListenerList.IDENTITY);
    }

    public IWikiPage getWikiPage() {
        return fWikiPage;
    }

    public WikiPath getWikiPath() {
        return fWikiPath;
    }

    public IContributor lastModifiedBy() {
        return fModifiedBy;
    }

    public Date lastModified() {
        // Read from the current page item, so it changes once postSave replaces that item.
        return fWikiPage.modified();
    }

    public IItem getOwner() {
        return fOwner;
    }

    @Deprecated // use getContent2
    public XMLString getContent() {
        return fContent;
    }

    public String getContent2() {
        return fContent.getXMLText();
    }

    /**
     * Update the XML content for the page and mark the page as dirty.
     * @param content the updated XML content.
     */
    @Deprecated // use setContent2
    public void setContent(XMLString content) {
        this.fContent = content;
        boolean oldValue = fIsDirty;
        fIsDirty = true;
        fireDirtyStateChanged(oldValue);
    }

    /**
     * Like setContent, the flag is set before notifying, and listeners hear nothing if the page
     * was already dirty.
     */
    public void setContent2(String content) {
        this.fContent = XMLString.createFromXMLText(content);
        boolean oldValue = fIsDirty;
        fIsDirty = true;
        fireDirtyStateChanged(oldValue);
    }

    public IProjectAreaHandle getProjectArea() {
        return fProjectArea;
    }

    public String getWikiName() {
        return fWikiPage.getWikiID();
    }

    public List<ResolvedWikiPageAttachment> getAttachments() {
        // Returns the internal list itself; changes made through it fire no events and are not
        // re-sorted.
        return fAttachments;
    }

    public void addAttachment(ResolvedWikiPageAttachment attachment) {
        // contains uses equals, which ResolvedWikiPageAttachment does not override, so only the
        // same instance counts as a duplicate; new entries go at the end, not into name order.
        if (fAttachments.contains(attachment))
            return;
        fAttachments.add(attachment);
        fireAttachmentAdded(attachment);
    }

    public void removeAttachment(ResolvedWikiPageAttachment attachment) {
        if (fAttachments.remove(attachment))
            fireAttachmentRemoved(attachment);
    }

    public boolean isAllowsEmbeddedHtml() {
        return fAllowsEmbeddedHtml;
    }

    public void addListener(IResolvedWikiPageListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(IResolvedWikiPageListener listener) {
        fListeners.remove(listener);
    }

    public void markAsDirty() {
        boolean oldValue = fIsDirty;
        fIsDirty = true;
        fireDirtyStateChanged(oldValue);
    }

    public boolean isDirty() {
        return fIsDirty;
    }

    public WikiPageSaveResult save(IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        WikiManager wikiManager = WikiClient.getWikiManager(fWikiPage);
        // Only the content is sent. On a non-OK status the page item stays as it was, the page
        // stays dirty, and the caller must read the result's status.
        WikiPageSaveResult result = wikiManager.savePage(fWikiPage, fContent, monitor);
        if (result.getStatus().getSeverity() == IStatus.OK) {
            postSave(result.getWikiPage(), true);
        }
        return result;
    }

    public void postSave(IWikiPage page, boolean contentSaved) {
        // The returned page must be the same item as the one held, compared by item id.
        Assert.isTrue(fWikiPage.getItemId().equals(page.getItemId()));
        this.fWikiPage = page;
        if (contentSaved) {
            // Listeners get a true-to-false notice here even when the page was already clean,
            // because oldValue is passed as true rather than read.
            fIsDirty = false;
            fireDirtyStateChanged(true);
        }
    }

    private void fireDirtyStateChanged(boolean oldValue) {
        // Skips notification when the value did not change, so repeated markAsDirty calls notify
        // once.
        if (oldValue == fIsDirty)
            return;
        // Iterates over the array returned at call time, so listeners added or removed during the
        // loop do not affect this round.
        for (Object listener : fListeners.getListeners()) {
            ((IResolvedWikiPageListener)listener).dirtyStateChanged(oldValue, fIsDirty);
        }
    }

    private void fireAttachmentAdded(ResolvedWikiPageAttachment attachment) {
        for (Object listener : fListeners.getListeners()) {
            ((IResolvedWikiPageListener)listener).attachmentAdded(attachment);
        }
    }

    private void fireAttachmentRemoved(ResolvedWikiPageAttachment attachment) {
        for (Object listener : fListeners.getListeners()) {
            ((IResolvedWikiPageListener)listener).attachmentRemoved(attachment);
        }
    }
}

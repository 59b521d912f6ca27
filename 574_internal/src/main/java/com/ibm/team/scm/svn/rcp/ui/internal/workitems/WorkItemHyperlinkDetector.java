/*
 * Finds hyperlinks in the single document line that holds the caret of an Eclipse text viewer.
 * Links found by a shared text detector are kept only if their span covers the caret offset. A
 * subclass-supplied adapter adds one more link that spans the whole line and carries any work item
 * URIs it finds in that line's text for the editor resource's project.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.foundation.common.TextLinkDetectorManager;
import com.ibm.team.workitem.ide.ui.internal.integration.WorkItemHyperLink;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

@SuppressWarnings("restriction")
public abstract class WorkItemHyperlinkDetector extends AbstractHyperlinkDetector {
    /**
     * Wraps a URI list that is already computed, so createURIs hands back that list and does no
     * matching of its own.
     */
    private static class SVNWorkItemDetectedTextLink extends DetectedTextLink {
        private final List<URI> uris;

        public SVNWorkItemDetectedTextLink(int offset, int length, List<URI> uris) {
            super(offset, length);
            this.uris = uris;
        }

        @SuppressWarnings("rawtypes")
        public List createURIs() {
            return uris;
        }
    }

    /**
     * One detector, built once when the class loads, shared by every instance and every call.
     */
    private static final LinkDetector fgDetector= TextLinkDetectorManager.getDefault().createLinkDetector(false);

    @Override
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
        List<WorkItemHyperLink> matches = new ArrayList<WorkItemHyperLink>();
        try {
            SVNWorkItemAdapter workItemAdapter = getWorkItemAdapter();
            IDocument document= textViewer.getDocument();
            // The whole line containing the region's start offset is scanned, not just the region,
            // so links that begin before the caret are still found.
            int line= document.getLineOfOffset(region.getOffset());
            int start= document.getLineOffset(line);
            int length= document.getLineLength(line);
            String text= document.get(start, length);

            List<DetectedTextLink> results= fgDetector.match(text);
            for (DetectedTextLink link : results) {
                // Link offsets are relative to the line, so start is added to compare them with
                // the document offset; e.g. start 100, link offset 5 and length 4 cover 105 to
                // 108, so caret 108 matches but 109 does not.
                if (start + link.getOffset() <= region.getOffset() && start + link.getOffset() + link.getLength() > region.getOffset()) {
                    matches.add(new WorkItemHyperLink(link, start));
                }
            }

            // check for work items
            IResource resource= (IResource) getAdapter(IResource.class);
            if (resource != null) {
                List<URI> uris = workItemAdapter.getWorkItemUris(resource.getProject(), text);
                if (! uris.isEmpty()) {
                    // This link spans the whole line, so it is offered wherever the caret sits on
                    // that line.
                    matches.add(new WorkItemHyperLink(new SVNWorkItemDetectedTextLink(start, length, uris), start));
                }
            }
        } catch (BadLocationException e) {
            // ignore
        } catch (NoClassDefFoundError e) {
            // ignore
        }
        // Null is returned instead of an empty array when nothing matched, which includes the
        // caught-error cases once they leave matches empty.
        return matches.size() > 0 ? matches.toArray(new WorkItemHyperLink[0]) : null;
    }

    protected abstract SVNWorkItemAdapter getWorkItemAdapter();
}

/*
 * Groups file links under one relationship type for display in a tree. A node holds the type's
 * label, its resource URI and its icon URI, plus a list of child link nodes that can be replaced.
 * create builds a node from a single link, and getLinkTypeImage loads the icon through the
 * plugin's image loader.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.gc.OslcFileLink;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;

public class FileLinkTypeNode {
    private final URI linkTypeResourceUri;
	private final String linkTypeLabel;
	private final URI linkTypeIconUri;
	private final Collection<FileLinkNode> children;
	
    
    /**
     * The link's related artifact URL becomes the node's resource URI, and its relationship
     * display name and icon become the label and the icon.
     */
    public static FileLinkTypeNode create(final OslcFileLink link) {
        return new FileLinkTypeNode(link.getRelatedArtifactUrl(), link.getRelationshipDisplayName(), link.getRelationshipIcon());
    }
    
    public FileLinkTypeNode(URI linkTypeResourceUri, String linkTypeLabel, URI linkTypeIconUri) {
        // A null label fails the assertion, but either URI may be null.
        Assert.isNotNull(linkTypeLabel);
        this.linkTypeResourceUri = linkTypeResourceUri;
        this.linkTypeLabel = linkTypeLabel;
        this.linkTypeIconUri = linkTypeIconUri;
        this.children = NewCollection.arrayList();
    }
    
    public String getLinkTypeResourceUri() {
        if (this.linkTypeResourceUri == null) {
            return null;
        }
        return this.linkTypeResourceUri.toString();
    }
    
    public String getLinkTypeLabel() {
        return this.linkTypeLabel;
    }
	/**
	 * Read-only view over the live list, so children set later through setChildren show through
	 * views returned earlier.
	 */
	public Collection<FileLinkNode> getChildren() {
		return Collections.unmodifiableCollection(this.children);
	}
	
	public void setChildren(Collection<FileLinkNode> children) {
	    // Replaces the children rather than appending to them; the elements are copied in, so
	    // later changes to the passed collection are not seen.
	    this.children.clear();
	    this.children.addAll(children);
	}
	
	public ImageDescriptor getLinkTypeImage(Display display, IOperationRunner runner) {
	    
        // Returns null when no icon URI is set or the URI cannot be turned into a URL; the
        // malformed case is only printed.
        if (this.linkTypeIconUri != null) {
            try {
                return UiPlugin.getImageDescriptor(display, runner, this.linkTypeIconUri.toURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
		
		return null;
	}
}

/*
 * Wraps one OslcFileLink as a row in the link tree and serves as an IOslcURIReference for it. The
 * label and icon URI start null and are filled once the related artifact is resolved. Until then,
 * the display name and image fall back to the unresolved-link message and a bundled broken-link
 * icon.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs;

import com.ibm.team.filesystem.ui.actions.gcartifacts.FileLinkTypeUtil;
import com.ibm.team.filesystem.ui.tooltips.IOslcURIReference;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.scm.common.internal.gc.OslcFileLink;

import java.net.MalformedURLException;
import java.net.URI;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;

public class FileLinkNode implements IOslcURIReference {
	
	private static final String BROKEN_LINK_IMAGE = "/icons/obj16/link_broken_obj.gif"; //$NON-NLS-1$
	private static final String PLUGIN_ID = "com.ibm.team.scm.common"; //$NON-NLS-1$
	
	private OslcFileLink linkInfo;
	private String linkLabel;
	private URI linkIconURI;

	public FileLinkNode(OslcFileLink linkInfo) {
		Assert.isNotNull(linkInfo!=null);
		this.linkInfo = linkInfo;
	}

	public OslcFileLink getOslcFileLinkInfo() {
		return linkInfo;
	}	

	public void setOslcFileLinkInfo(OslcFileLink linkInfo) {
		this.linkInfo = linkInfo;
	}
	
	public String getLinkTypeResourceUri() {
		return linkInfo.getOslcRelationshipUri().toString();
	}
	
	public String getLinkLabel() {
		return linkLabel;
	}

	public void setLinkLabel(String label) {
		this.linkLabel = label;
	}
	
	public URI getOslcFileLink() {
		return linkInfo.getRelatedArtifactUrl();
	}
	
	/**
	 * A null label and an empty label both give the unresolved-link message.
	 */
	public String getDisplayName() {
		if(linkLabel == null || linkLabel.isEmpty())
			return Messages.FileExternalLink_Unresolved_link;
		return linkLabel;
	}

	/**
	 * A null icon URI loads the broken-link image from the named plug-in. A bad icon URI throws
	 * MalformedURLException to the caller.
	 */
	public ImageDescriptor getLinkImageDescriptor() throws MalformedURLException {
		if(linkIconURI == null)
			return FileLinkTypeUtil.getImageFromLocalFile(BROKEN_LINK_IMAGE, PLUGIN_ID);
		return FileLinkTypeUtil.getImageFromLocalUri(linkIconURI);
	}

	public URI getIconURI() {
		return linkIconURI;
	}

	public void setIconURI(URI iconUri) {
		this.linkIconURI = iconUri;
	}

	/**
	 * Returns the raw label, which may be null, unlike getDisplayName.
	 */
	public String getTitle() {
		return linkLabel;
	}

}

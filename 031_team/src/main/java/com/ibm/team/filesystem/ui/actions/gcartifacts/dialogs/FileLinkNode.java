/*
 * Wraps an OslcFileLink with a mutable display label and icon URI, so dialogs can show and return
 * links. When the label is null or empty, the display name falls back to an "unresolved" message.
 * When there is no icon URI, the image falls back to a broken-link icon loaded from a plugin-local
 * path.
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

public class FileLinkNode implements IOslcURIReference
{

    public FileLinkNode( OslcFileLink linkInfo )
    {
        Assert.isNotNull( (linkInfo != null) );
        this.linkInfo = linkInfo;
    }
    
    
    public OslcFileLink getOslcFileLinkInfo()
    {
        return this.linkInfo;
    }
    
    
    public void setOslcFileLinkInfo( OslcFileLink linkInfo )
    {
        this.linkInfo = linkInfo;
    }
    
    public String getLinkLabel()
    {
        return this.linkLabel;
    }
    
    
    public void setLinkLabel( String label )
    {
        this.linkLabel = label;
    }
    
    public URI getOslcFileLink()
    {
       // This reads through the wrapped link, so it depends on linkInfo being non-null.
       return linkInfo.getRelatedArtifactUrl();
    }
    
    public String getDisplayName()
    {
        if( linkLabel == null || linkLabel.isEmpty() ) {
            return Messages.FileExternalLink_Unresolved_link;
        }
        else {
            return linkLabel;
        }
    }
    
    public ImageDescriptor getLinkImageDescriptor() throws MalformedURLException
    {
        // An icon URI that was never set, or was set to null, selects the bundled broken-link
        // image instead of the remote icon.
        if( linkIconURI == null ) {
            //return broken link icon
            return FileLinkTypeUtil.getImageFromLocalFile( BROKEN_LINK_IMAGE, PLUGIN_ID );
        }
        return FileLinkTypeUtil.getImageFromLocalUri( linkIconURI );
    }
    
    public URI getIconURI()
    {
        return this.linkIconURI;
    }
    
    
    public void setIconURI( URI iconUri )
    {
        this.linkIconURI = iconUri;
    }
    
    /**
     * Unlike getDisplayName, this returns the raw label, which may be null or empty.
     */
    public String getTitle()
    {
        return linkLabel;
    }    

    private OslcFileLink linkInfo;
    
    private String linkLabel;
    
    private URI linkIconURI;
    
    /**
     * The broken-link image is resolved against this path inside the bundle named by PLUGIN_ID.
     */
    private static final String BROKEN_LINK_IMAGE = "/icons/obj16/link_broken_obj.gif"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "com.ibm.team.scm.common"; //$NON-NLS-1$

}

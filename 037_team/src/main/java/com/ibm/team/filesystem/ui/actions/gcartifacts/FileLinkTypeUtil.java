/*
 * Static helpers for showing and building file links. QuickPreview is a plain holder that
 * resolveExternalURI fills with a link's title, icon URI and URI, using the repository's resource
 * preview client library. Other helpers load image descriptors from a plugin path or a URI, escape
 * text for HTML transfer on Windows, and append a global configuration context to a link as a
 * query parameter. The methods share no state and can be called in any order.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts;

import com.ibm.team.calm.foundation.client.preview.ResourcePreviewManager;
import com.ibm.team.calm.foundation.common.preview.IResourcePreviewManager;
import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.gc.ExternalLink;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FileLinkTypeUtil {
	
	/**
	 * Mutable result holder with public fields; the private constructor means instances come only
	 * from createQuickPreview, and nothing here sets image.
	 */
	public static class QuickPreview {
		public String uri;
	    public String comment;
	    public URI iconURI;
	    public Image image;
	    
	    private QuickPreview() {}
	}
	
	public static QuickPreview createQuickPreview() {
        return new QuickPreview();
    }

    /**
     * A null or empty path returns null without asking the plugin for a descriptor.
     */
    public static ImageDescriptor getImageFromLocalFile(String relPath, String pluginId) {
        // if relpath is valid path, fetch the appropriate imagefromFile.
        if ( relPath != null && !relPath.isEmpty() ) 
                return AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, relPath);
         
        return null;
    }
      
    /**
     * Conversion errors from toURL are passed to the caller; a null URI simply yields null.
     */
    public static ImageDescriptor getImageFromLocalUri(URI uri) throws MalformedURLException {
        if (uri != null) {
                return ImageDescriptor.createFromURL(uri.toURL());
        }
        return null;
    }
    
    public static QuickPreview resolveExternalURI(ITeamRepository fRepo, ExternalLink linkInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        return resolveExternalURI(fRepo, linkInfo.getUri(), monitor);
    }

    /**
     * Returns null, not an exception, whenever the URI cannot be parsed, no reference or preview
     * manager is available, the fetch fails, or the fetch result is not a ResourcePreview.
     */
    public static QuickPreview resolveExternalURI(ITeamRepository fRepo, URI linkURL, IProgressMonitor monitor) throws TeamRepositoryException {
        String url = linkURL.toString();
        QuickPreview quickView = null;
        URI qualifiedLinkURI = null;
        try {
            // Re-parsing the string form turns a syntax error into a null result instead of an
            // exception.
            qualifiedLinkURI = new URI(url);
        } catch (URISyntaxException e) {
                return quickView;
        }
        if (qualifiedLinkURI == null ) return quickView;
        IURIReference fReference = IReferenceFactory.INSTANCE.createReferenceFromURI(qualifiedLinkURI, "");
        if ( fReference == null ) return quickView;
        ResourcePreviewManager mgr= (ResourcePreviewManager)fRepo.getClientLibrary(IResourcePreviewManager.class);
        if ( mgr == null ) return quickView;
        Object obj = null;
        try {
            obj = mgr.fetchPreviewFromReference(fReference, 0, true, monitor);
        } catch (TeamRepositoryException e) {
            // Fetch failures are logged and swallowed, so callers see null rather than the
            // declared TeamRepositoryException.
            StatusUtil.log(StatusUtil.newStatus(FileLinkTypeUtil.class,e) );
        }
        if ( obj == null ) return quickView;
        ResourcePreview details = null;
        // Any other preview type is treated as having no preview.
        if ( obj instanceof ResourcePreview )
            details = (ResourcePreview)obj;
        if ( details == null ) return quickView;
        quickView = createQuickPreview();
        quickView.comment = details.getTitle().getPlainText();
        quickView.iconURI= details.getIconURI();
        // The original link string is kept as the preview URI.
        quickView.uri = linkURL.toString();
        return quickView;


    }

    public static String escapeForHTMLTransfer( String string) {
        // on Windows, characters the default charset can't encode become numeric HTML entities
        if( string == null || string.length() == 0 || (! SWT.getPlatform().equals("win32")) )
            return string;
        // A charset that cannot encode at all leaves the string unchanged.
        final Charset defaultCharset = Charset.defaultCharset();
        if( ! defaultCharset.canEncode() )
            return string;
        final CharsetEncoder encoder = defaultCharset.newEncoder();
        // Checking the whole string first avoids rebuilding it in the common case where every
        // character encodes.
        if( encoder.canEncode( string ) )
            return string;
        final StringBuilder builder = new StringBuilder();
        // Works per UTF-16 char: an unencodable '€' becomes "&#8364;", and each half of a
        // surrogate pair becomes its own entity.
        for( char ch : string.toCharArray() ){
            if( encoder.canEncode( ch ) )
                builder.append( ch );
            else{
                builder.append( "&#" );
                // The cast writes the decimal value of the UTF-16 unit, not of the full code
                // point.
                builder.append( (int)ch );
                builder.append( ";" );
            }
        }
        return builder.toString();
    }

        public static String createURIWithGCContext(String url, String gcContext) {
                String link = url;
                if (gcContext != null && !gcContext.isEmpty()) {
                        link = new StringBuilder(String.valueOf(url)).append("?").append("oslc_config.context").append("=").append(gcContext).toString();
                }

                return link;
        }

        /**
         * Same as the string form, using the link's URI text as the base.
         */
        public static String createURIWithGCContext(ExternalLink link,
                String gcContext) {
                String str = link.getUri().toString();
                return createURIWithGCContext(str, gcContext);

        }

}

/*
 * Serves the WVCM properties of one version of a symbolic link and compares link versions. The
 * static getTarget and getCreationDate are shared with JzRepoSymbolicLink. Both fetch the full
 * versionable state from a handle and branch on whether it is an ISymbolicLink or a file item
 * standing in for one. For a file item, the content is read into memory and decoded by
 * readSymbolicLinkTarget. Content comparison checks link targets when the provider supports
 * symbolic links and otherwise uses the file item comparison.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.ri.impl.SymbolicLinkVersionImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.ControllableSymbolicLink;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

/** A version of a symbolic link. The link target comes from an ISymbolicLink item,
 *  or from the content of a file item when symbolic links are stored as files.
 */
public class JzRepoSymbolicLinkVersion extends JzRepoFileItem
{
    public JzRepoSymbolicLinkVersion(final JzProvider provider, final Location loc)
    {
        super(provider, loc);
    }
    // ==========================================================================
    
    @Override
    public Class<?> get_proxyClass()
    {
        return SymbolicLinkVersionImpl.class;
    }
    // ==========================================================================
    
    /** Returns the symbolic link specific properties, the rest come from the superclass. */
    @SuppressWarnings("unchecked")
    @Override
    public Object getThisProperty(
                final PropertyNameList.PropertyName<?> propertyName, final SrvcResource configuration, 
                final SrvcFeedback feedback)
        throws 
            WvcmException 
    {
        if (propertyName.equals(ControllableSymbolicLink.LINK_TARGET))
        {
            // A version resource takes its handle from itself rather than from a path lookup, as
            // the controllable link does.
            final IVersionableHandle myHandle = (IVersionableHandle)getItemHandle(feedback);
            return getTarget(provider(), location(), myHandle, feedback);
        }
        else if (propertyName.equals(InteropUtilities.PN_SYMLINK_TARGET_IS_DIR))
        {
            final IVersionable ver = fetchCompleteState(feedback);
            final Boolean result = ver instanceof ISymbolicLink ?
                Boolean.valueOf(((ISymbolicLink)ver).isDirectoryLink()) : null;
            return result;
        }
        else if (propertyName.equals(ControllableSymbolicLink.CHILD_MAP))
        {
            // Versions of links have no children, so both child properties are empty.
            final Map<String, SrvcResource> result = new HashMap<String, SrvcResource>();
            return result;
        } 
        else if (propertyName.equals(ControllableSymbolicLink.CHILD_LIST))
        {
            final List<SrvcResource> result = new ArrayList<SrvcResource>();
            return result;
        } 
        else if (propertyName.equals(Resource.CREATION_DATE))
        {
            final IVersionableHandle myHandle = (IVersionableHandle)getItemHandle(feedback);
            return getCreationDate(provider(), myHandle, feedback);
        }
        // Remaining properties are answered as for a file item version.
        return super.getThisProperty(propertyName, configuration, feedback);
    } // getThisProperty()
    // ==========================================================================
    
    /** Returns the link target, read from the ISymbolicLink item or from the
     *  content of the file item that stands in for it.
     */
    static Object getTarget(
            final JzProvider provider, final JzLocation location, final IVersionableHandle myHandle, 
            final SrvcFeedback feedback)
        throws 
            WvcmException 
    {
        // The item type decides the source of the target: the link's own field, or the decoded
        // file content.
        final IVersionable ver = fetchCompleteState(provider, myHandle, feedback);
        final String linkTargetPath;
        if (ver instanceof ISymbolicLink) {
        	linkTargetPath = (((ISymbolicLink)ver).getTarget());
        } else {
        	// The whole content is buffered in memory before the prefix is checked.
        	final OutputStream out = new ByteArrayOutputStream();
	        JzRepoFileItem.doReadContent(out, provider, myHandle, null, feedback);
	        // Malformed content yields a warning and a placeholder string, not an exception.
	        linkTargetPath = JzRepoSymbolicLink.readSymbolicLinkTarget(
	        	provider, location, out, feedback);
        }
        return linkTargetPath;
    }
    // ==========================================================================
    
    /** 
     * Returns the link timestamp, or null if the item isn't an ISymbolicLink.
     */
    static Object getCreationDate(
            final JzProvider provider, final IVersionableHandle myHandle, final SrvcFeedback feedback)
        throws 
            WvcmException 
    {
        final IVersionable ver = fetchCompleteState(provider, myHandle, feedback);
        final Date creationDate;
        if (ver instanceof ISymbolicLink) {
            creationDate = ((ISymbolicLink)ver).getLinkTimestamp();
        } else {
            creationDate = null;
        }
        return creationDate;
    }
    // ==========================================================================
    
    private ISymbolicLink getSymbolicLink(final SrvcFeedback feedback)
        throws
            WvcmException
    {
        // Deferred content commits are applied before fetching, so the fetched state includes
        // them.
        provider().applyDeferredContentCommits(feedback);
        // The cast requires this version to be a native ISymbolicLink item.
        return (ISymbolicLink) fetchCompleteState(feedback);
    }
    // ==========================================================================
    
    /** @return the symbolic link's target.
     */
    private String getTarget(final SrvcFeedback feedback)
        throws
            WvcmException
    {
        return getSymbolicLink(feedback).getTarget();
    }
    // ==========================================================================
    
    /** Return true if the two SrvcResources have the same content.
     *  
     *  When symbolic links are supported, the link targets are compared.
     */
    @Override
    protected boolean hasSameContent(
    		final SrvcResource otherVersion, final SrvcFeedback feedback)
    	throws 
    		WvcmException
    {
    	final boolean symbolicLinksSupported = "true".equalsIgnoreCase(provider().getSymlinksSupported());
    	// Uses the same case-insensitive "true" test as link creation to pick the comparison.
    	if (symbolicLinksSupported) {
    	    final JzRepoFileItem otherFileItem = (JzRepoFileItem) otherVersion;
    	    final String myTarget = getTarget(feedback);
    	    final String otherTarget = ((ISymbolicLink)otherFileItem.fetchCompleteState(feedback)).getTarget();
            // Targets are compared as exact strings, so "../lib" and "..\lib" count as different
            // content.
            return myTarget.equals(otherTarget);
    	} else {
    		// When links are stored as files, comparing the file content compares the prefixed
    		// target text.
    		return super.hasSameContent(otherVersion, feedback);
    	}
    }
    // ==========================================================================
}

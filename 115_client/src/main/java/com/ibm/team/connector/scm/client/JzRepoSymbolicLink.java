/*
 * Serves the WVCM properties of a symbolic link under version control and creates new links in the
 * repository. Property lookups resolve the item handle from the location's path, then hand off to
 * the static helpers of JzRepoSymbolicLinkVersion for the target and creation date. Child queries
 * get empty collections, and all other properties fall back to the folder superclass. Creation
 * stores a native ISymbolicLink item when the provider reports symbolic link support. Otherwise it
 * stores a file item whose content is SymbolicLinkPrefix followed by the target, and
 * readSymbolicLinkTarget reverses that encoding when the target is read back.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.ri.impl.ControllableSymbolicLinkImpl;
import com.ibm.rational.wvcm.ri.impl.PropValue;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.content.util.VersionedContentManagerByteArrayInputStreamPovider;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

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
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * Repo SymbolicLink.
 */
public class JzRepoSymbolicLink extends JzRepoControllableFolder 
{
    private static final String SLASH = String.valueOf('/');
    /**
     * Matches a single forward slash or backslash: the Java literal reduces to the regular
     * expression [/\\].
     */
    private static final String SLASH_OR_BACKSLASH_REGEXP = "[/\\\\]";
    
    /**
     * PN_ELEMENT_TARGET_ELEMENT_UNIVERSAL_SELECTOR namespace is com.ibm.team.interop.
     */
    public static final PropertyNameList.PropertyName<String> PN_ELEMENT_TARGET_ELEMENT_UNIVERSAL_SELECTOR = new PropertyNameList.PropertyName<String> 
            ("com.ibm.team.interop", "Element.TargetElementUniversalSelector"); //NON-NLS-1
    
    /**
     * Prefix of the file content that holds the link target when symbolic links
     * are stored as file items.
     */
    public static final String SymbolicLinkPrefix = "<Symbolic Link>";
    
    /**
     * Content type given to the file item that stands in for a link when the provider does not
     * support symbolic links.
     */
    public static final String CONTENT_TYPE_SYMLINK = "text/symblink";
    
    // ==========================================================================
    
    public JzRepoSymbolicLink(JzProvider provider, Location loc) 
    {
        super(provider, loc);
    }
    // ==========================================================================
    
    @Override
    public Class<?> get_proxyClass() 
    {
        return ControllableSymbolicLinkImpl.class;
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
        // Each branch that needs repository state looks up the handle again from the location's
        // path; nothing is cached between property requests.
        if (propertyName.equals(ControllableSymbolicLink.LINK_TARGET)) {
            final IVersionableHandle vh = lookupVersionableHandle(location().getPath(), feedback);
            return JzRepoSymbolicLinkVersion.getTarget(provider(), location(), vh, feedback);
        }
        else if (propertyName.equals(InteropUtilities.PN_SYMLINK_TARGET_IS_DIR)) {
            final IVersionableHandle vh = lookupVersionableHandle(location().getPath(), feedback);
            final IVersionable ver = JzRepoVersion.fetchCompleteState(provider(), vh, feedback);
            final Boolean result = ver instanceof ISymbolicLink ?
                Boolean.valueOf(((ISymbolicLink)ver).isDirectoryLink()) : null;
            return result;
        }
        else if (propertyName.equals(PN_ELEMENT_TARGET_ELEMENT_UNIVERSAL_SELECTOR)) {
            final IVersionableHandle vh = lookupVersionableHandle(location().getPath(), feedback);
            final IVersionable ver = JzRepoVersion.fetchCompleteState(provider(), vh, feedback);
            
            // The user property key is the property name's string form, so the value is found only
            // if it was stored under exactly that key; otherwise the map lookup yields null.
            final String index = propertyName.toString();
            Map<String, String> userProperties = ver.getUserProperties();
            final String result = userProperties.get(index);
            return result;
        }
        else if (propertyName.equals(ControllableSymbolicLink.CHILD_MAP)) {
            // A link has no children, so the child map and list are new empty collections instead
            // of the folder superclass's answer.
            final Map<String, SrvcResource> result = new HashMap<String, SrvcResource>();
            return result;
        } 
        else if (propertyName.equals(ControllableSymbolicLink.CHILD_LIST)) {
            final List<SrvcResource> result = new ArrayList<SrvcResource>();
            return result;
        } 
        else if (propertyName.equals(Resource.CREATION_DATE)) {
            // Null when the link is stored as a file item, since only ISymbolicLink carries a link
            // timestamp.
            final IVersionableHandle vh = lookupVersionableHandle(location().getPath(), feedback);
            return JzRepoSymbolicLinkVersion.getCreationDate(provider(), vh, feedback);
        }
        // Every property not handled above is answered as for a controllable folder.
        return super.getThisProperty(propertyName, configuration, feedback);
    }
    // ==========================================================================
    
    /** Read the target of a symbolic link from its stored content. Content without
     *  the symbolic link prefix is reported as a warning and yields a placeholder target.
     */
    public static String readSymbolicLinkTarget(
                final WorkspaceProvider provider, final JzLocation loc, final OutputStream out, 
                final SrvcFeedback feedback)
        throws
            WvcmException 
    {
        // Relies on the stream's toString returning the written text, as the ByteArrayOutputStream
        // passed by getTarget does.
        String content = out.toString();
        String path = null;
        if (!content.startsWith(SymbolicLinkPrefix)) {
            final int end = content.length();
            // Shortens long content for the warning only: 250 characters become the first 100 plus
            // "...", 103 in all.
            if (end > 100) {
                content = content.substring(0, 100) + "...";
            }
            feedback.notifyWarning(NLS.bind("Bad symlink at location: {0}, content: {1}", 
                loc.string(), new Object[] {content}));
            // Bad content does not throw; callers get this fixed placeholder string after the
            // warning.
            path = "bad_symlink_target_value";
        } else {
            // Strips the 15-character prefix, so "<Symbolic Link>../lib" yields "../lib"; content
            // that is only the prefix yields an empty target.
            path = content.substring(SymbolicLinkPrefix.length());
        }
        return path;
    }
    // ==========================================================================
    
    /** Create a new JzRepoSymbolicLink at the given Location. The passed in 
     *  Map needs to at least contain the LINK_TARGET property.
     * 
     * @param provider
     * @param location
     * @param updates
     * @param updated
     * @param feedback
     * @return the created symbolic link
     * @throws WvcmException
     */
    public static JzRepoResource doCreateSymbolicLink(
                final JzProvider provider, final JzLocation location, 
                final Map<PropertyNameList.PropertyName<?>, PropValue> updates, 
                final List<PropertyNameList.PropertyName<?>> updated, 
                final SrvcFeedback feedback) 
        throws 
            WvcmException 
    {
        // Precondition: without LINK_TARGET nothing is created and the call fails with FORBIDDEN.
        PropValue propVal = updates.get(ControllableSymbolicLink.LINK_TARGET);
        if (propVal == null) {
            throw new WvcmException(
                "LINK_TARGET must be set when creating a symbolic link", 
                WvcmException.ReasonCode.FORBIDDEN);
        }
        String target = (String) propVal.get_value();
        
        // Stays null when the flag is absent, leaving the new item's directory setting at its
        // default.
        Boolean isDirectory = null;
        propVal = updates.get(InteropUtilities.PN_SYMLINK_TARGET_IS_DIR);
        if (propVal != null) {
            isDirectory = (Boolean) propVal.get_value();
        }
        // The provider setting is a string; only a case-insensitive "true" selects native links,
        // and null or any other value selects the file-item form.
        final boolean symbolicLinksSupported = "true".equalsIgnoreCase(provider.getSymlinksSupported());
        JzLocation actualAddedItemLocation;
        if (symbolicLinksSupported) {
            final ISymbolicLink addMe = (ISymbolicLink) ISymbolicLink.ITEM_TYPE.createItem();
            addMe.setTarget(target);
            if (isDirectory != null) {
                addMe.setIsDirectoryLink(isDirectory);
            }
            // This timestamp is what getCreationDate later reports as the link's creation date.
            addMe.setLinkTimestamp(new Date(System.currentTimeMillis()));
            // The location returned here, not the requested one, is used to build the result.
            actualAddedItemLocation = JzRepoControllableResource.doAddItemToParent(
                provider, location, addMe, feedback);
        } else {
            final IFileItem addMe = (IFileItem) IFileItem.ITEM_TYPE.createItem();
            // A target of "../lib" is stored as "<Symbolic Link>../lib", the form
            // readSymbolicLinkTarget strips back.
            final String contentString = SymbolicLinkPrefix + target;
            final byte[] contentByteArray = contentString.getBytes();
            try {
                // The content is stored in the repository first, as us-ascii with no line
                // delimiter conversion, and only then attached to the file item.
                final IFileContent content = FileSystemCore
                    .getContentManager(provider.getRepo())
                    .storeContent("us-ascii", 
                        FileLineDelimiter.LINE_DELIMITER_NONE, 
                        new VersionedContentManagerByteArrayInputStreamPovider(contentByteArray), 
                        null,
                        JzProvider.getMonitor(feedback, 50));
                
                addMe.setContentType(CONTENT_TYPE_SYMLINK);
                addMe.setContent(content);
                addMe.setFileTimestamp(new Date(System.currentTimeMillis()));
                actualAddedItemLocation = JzRepoControllableResource.doAddItemToParent(
                    provider, location, addMe, feedback);
            } catch (TeamRepositoryException e) {
                // Repository failures while storing content surface as WvcmException.
                throw JzProvider.wrapException(e);
            }
        }
        
        final JzRepoSymbolicLink result = new JzRepoSymbolicLink(provider, actualAddedItemLocation);
        // Only LINK_TARGET is reported as updated, even when the directory flag was applied as
        // well.
        updated.add(ControllableSymbolicLink.LINK_TARGET);
        return result;
    }
    // ==========================================================================
}

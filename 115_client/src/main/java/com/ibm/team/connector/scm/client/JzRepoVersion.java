/*
 * Wraps one versionable item (a file, folder or symbolic link) as a WVCM version resource and
 * answers property queries about it. Most answers come from the item's full state, fetched from
 * the workspace manager through fetchCompleteState; importer-supplied values are read from its
 * user-properties map under their property-name strings. The predecessor list and the change set
 * are not fetched here: other code must prime them through setPredecessorListValue,
 * addPredecessorValue and setActivityValue before PREDECESSOR_LIST, ACTIVITY, COMMENT or
 * CREATION_DATE are read. createAppropriateProxy picks the concrete subclass for a bare item
 * handle.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.internal.repository.rcp.util.StringCoder;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Location;
import javax.wvcm.PropertyNameList.PropertyName;
import javax.wvcm.Resource;
import javax.wvcm.Version;
import javax.wvcm.WvcmException;

/*
 * A JzRepoVersion object represents a specific 'version' of certain items, such as files or folders.
 */
public abstract class JzRepoVersion extends JzRepoResource {
    /**
     * Local part of property names for user-defined version attributes; such names are matched by
     * prefix in getThisProperty and getAttributes.
     */
    public static final String PNPREFIX_VERSION_ATTRIBUTE = "Version.Attribute.";

    public JzRepoVersion(JzProvider provider, Location loc) {
        super(provider, loc);
    }
    
    /**
     * Importer custom properties in the interop namespace; each name's string form is also the key
     * of its value in the versionable's user properties.
     */
    public static final PropertyName<String> PN_ELEMENT_UNIVERSAL_SELECTOR = 
            new PropertyName<String>("com.ibm.team.interop",
                                     "Element.UniversalSelector");
    public static final PropertyName<String> PN_BRTYPE_DISPLAYNAME = 
            new PropertyName<String>("com.ibm.team.interop",
                                     "BranchType.DisplayName");
    public static final PropertyName<String> PN_VERSION_NAME = 
            new PropertyName<String>("com.ibm.team.interop",
                                     "Version.Name");
    public static final PropertyName<String> PN_VERSION_UNIVERSAL_SELECTOR = 
            new PropertyName<String>("com.ibm.team.interop",
                                     "Version.UniversalSelector");
    public static final PropertyName<String> PN_PRED_VER_UNIVERSAL_SELECTOR = 
            new PropertyName<String>("com.ibm.team.interop",
                                     "Predecessor.Version.UniversalSelector");
    public static final PropertyName<String> PN_VERSION_ORIGINAL_CREATOR = 
            new PropertyName<String>("com.ibm.team.interop",
                                     "Version.OriginalCreator");
    public static final PropertyName<String> PN_CHANGESET_COMMENT = 
            new PropertyName<String>("com.ibm.team.interop",
                                     "ChangesetComment");
    public static final PropertyName<String> PN_ACTIVITY_NAME =
            new PropertyName<String>("com.ibm.team.interop",
                                     "Activity.Name");
    
    /**
     * These two are not in ImporterCustomPropertyNames, so only the prefix checks in
     * getThisProperty reach them.
     */
    public static final PropertyName<String> PN_ORIGINAL_PREDECESSOR =
            new PropertyName<String>("com.ibm.team.interop",
                                     "originalPredecessor");
    public static final PropertyName<String> PN_ORIGINAL_MERGE_PREDECESSORS =
            new PropertyName<String>("com.ibm.team.interop",
                                     "originalMergePredecessors");

    /**
     * Exact matches against this list are looked up directly; names that only start with one of
     * these still reach the prefix branches further down.
     */
    public static final List<PropertyName<String>> ImporterCustomPropertyNames = Arrays.<PropertyName<String>> asList(
            PN_ELEMENT_UNIVERSAL_SELECTOR,
            PN_BRTYPE_DISPLAYNAME,
            PN_VERSION_NAME,
            PN_VERSION_UNIVERSAL_SELECTOR,
            PN_PRED_VER_UNIVERSAL_SELECTOR,
            PN_VERSION_ORIGINAL_CREATOR,
            PN_ACTIVITY_NAME
            );
    
    /** 
     * Look up the property value from this version object, falling back to the superclass
     * for properties not handled here.
     *
     * @param propertyName
     * @throws WvcmException 
     */
    @Override
    public Object getThisProperty(final PropertyName<?> propertyName, SrvcResource configuration, SrvcFeedback feedback) throws WvcmException
    {
        /* ---- property of this object ---- */

        if (propertyName.equals(Resource.RESOURCE_IDENTIFIER)) {
            return location().string(); // this version's identifying URI
        }
        
        if (propertyName.equals(Version.VERSION_HISTORY)) {
            // Builds a version history in the same component from this version's item handle.
            JzRepoResource vh = JzRepoVersionHistory.create(provider(), location().getComponentLocation(), (IVersionableHandle) getItemHandle(feedback));
            return vh;
        }

        if (propertyName.equals(Resource.PATHNAME_LOCATION)) {
            // We happen to have an easy way of getting the pathname of a Jz resource: the binding name.
            return new JzLocation(getBindingName(feedback));
        }
        
        // SHA-256 digest of a file's content.
        if (propertyName.equals(InteropUtilities.PN_SHA_256)) {
            // Fetches the full state to learn whether the item is a file; only file items have
            // content to digest.
            IVersionable me = fetchCompleteState(feedback.nest(10));
            if (me instanceof IFileItem) {
                return computeSha256Digest((IFileItem) me, feedback);
            } else {
                super.getThisProperty(propertyName, configuration, feedback);
            }
        }

        if (propertyName.equals(Version.PREDECESSOR_LIST)) {
            return getPredecessorList(feedback);
        }
        
        if (propertyName.equals(Version.ACTIVITY)) {
            return getActivity();
        }
        
        // COMMENT and CREATION_DATE come from the primed change set, so getActivity must not be
        // null here.
        if (propertyName.equals(Version.COMMENT)) {
            // defer to the activity
            return getActivity().getThisProperty(propertyName, configuration, feedback);
        }
        if (propertyName.equals(Resource.CREATION_DATE)) {
            // defer to the activity
            // use the change set creation date rather than the version creation date:
            return getActivity().getThisProperty(propertyName, configuration, feedback);
        }

        if (propertyName.equals(InteropUtilities.PN_ATTRIBUTES)) {
            return getAttributes(feedback);
        }
        
        // Exact matches of the seven listed names return the stored value, which is null when the
        // importer never set it.
        if (ImporterCustomPropertyNames.contains(propertyName)) {
            // Look up the single value in the versionable's user properties
            return lookupImporterCustomProperty(propertyName, feedback);
        } 
        
        // This section will handle user-defined attributes on:
        //    Version.Attribute.<name>
        //    Version.Name.<attr name>
        //    ChangesetComment.<attr name>
        //    
        // For Version.Attribute.<name>, a found value is returned, otherwise fall-through to the superclass methods
        if (propertyName.toString().startsWith(new PropertyName<String>("com.ibm.team.interop", 
                PNPREFIX_VERSION_ATTRIBUTE).toString())) 
        {
            // Unlike the branches below, a missing Version.Attribute value does not return null
            // but falls through to the superclass lookup.
            String value = lookupImporterCustomProperty(propertyName, feedback);
            if (value!=null) return value;
            
        }
        else if (propertyName.toString().startsWith(PN_VERSION_NAME.toString())) {
            String value = lookupImporterCustomProperty(propertyName, feedback);
            return value;
        }
        else if (propertyName.toString().startsWith(PN_CHANGESET_COMMENT.toString())) {
            String value = lookupImporterCustomProperty(propertyName, feedback);
            return value;
        }
        else if (propertyName.toString().startsWith(PN_BRTYPE_DISPLAYNAME.toString())) {
            String value = lookupImporterCustomProperty(propertyName, feedback);
            return value;
        }
        else if (propertyName.toString().startsWith(PN_ACTIVITY_NAME.toString())) {
            String value = lookupImporterCustomProperty(propertyName, feedback);
            return value;
        }
        else if (propertyName.toString().startsWith(PN_VERSION_ORIGINAL_CREATOR.toString())) {
            String value = lookupImporterCustomProperty(propertyName, feedback);
            return value;
        }
        else if (propertyName.toString().startsWith(PN_ORIGINAL_PREDECESSOR.toString())) {
            String value = lookupImporterCustomProperty(propertyName, feedback);
            return value;
        }
        else if (propertyName.toString().startsWith(PN_ORIGINAL_MERGE_PREDECESSORS.toString())) {
            String value = lookupImporterCustomProperty(propertyName, feedback);
            return value;
        }

        // Anything not claimed above is resolved by the superclass.
        return super.getThisProperty(propertyName, configuration, feedback);
    }

    /**
     * Keys the user-properties map by the property name's string form, so a name must be built
     * with the same namespace and local name the importer used when storing it.
     */
    private String lookupImporterCustomProperty(final PropertyName<?> propertyName,
            SrvcFeedback feedback) throws WvcmException 
    {
        IVersionable me = fetchCompleteState(feedback.nest(10));

        String index = propertyName.toString();
        Map<String, String> userProperties = me.getUserProperties();
        String result = userProperties.get(index);
        return result;
    }
    
    /**
     * Returns only the user properties whose keys carry the Version.Attribute prefix, keyed by the
     * full name; a null user-properties map yields an empty map rather than null.
     */
    private Map<String, String> getAttributes(SrvcFeedback feedback) throws WvcmException {
        IVersionable me = fetchCompleteState(feedback.nest(10));
        
        Map<String, String> userProperties = me.getUserProperties();
        
        Map<String, String> result = new HashMap<String, String>();
        if (userProperties != null) {
            // Built the same way as the prefix test in getThisProperty so both agree on which keys
            // count as attributes.
            String attrPrefix = new PropertyName<String>("com.ibm.team.interop", PNPREFIX_VERSION_ATTRIBUTE).toString();
            for (String key : userProperties.keySet()) {
                if (key.startsWith(attrPrefix)) {
                    result.put(key, userProperties.get(key));
                }
            }
            return result;
        }
        else {
            return result;
        }
    }


    /**
     * Stays null until another operation primes it; package-private so collaborators in this
     * package can set it directly.
     */
    List<JzRepoVersion> predecessorList = null;

    private List<JzRepoVersion> getPredecessorList(SrvcFeedback feedback) throws WvcmException {
        // Throws instead of fetching, because predecessors are computed by other operations, not
        // derived from this object.
        if (predecessorList == null) throw new IllegalStateException("cannot return predecessor list.  It must be computed by other operations first");
        return predecessorList;
    }
    
    /**
     * Lets callers check whether the list has been primed before asking for PREDECESSOR_LIST,
     * which would otherwise throw.
     */
    boolean hasPredecessorListValue() {
        if (predecessorList != null) return true;
        return false;
    }
    /**
     * Replaces any list built so far; passing null makes the list unprimed again.
     */
    void setPredecessorListValue(List<JzRepoVersion> preds) {
        this.predecessorList = preds;
    }
    
    /**
     * Builds the list lazily. Merge parents are appended, while a non-merge parent goes to the
     * front once the list has entries. For example, adding merge M, then parent P, then merge M2
     * gives [P, M, M2].
     */
    void addPredecessorValue(JzRepoVersion pred, boolean isMergeParent) {
        if (predecessorList == null) predecessorList = new ArrayList<JzRepoVersion>();
        
        // Do not add a merge parent at position [0] if there are other valid parents
        if (isMergeParent || predecessorList.isEmpty()) {
            predecessorList.add(pred);
        } else {
            // Keeps a non-merge parent ahead of earlier merge parents so position 0 holds it.
            predecessorList.add(0, pred);
        }
    }

    /**
     * Change set that stands as this version's activity; null until setActivityValue is called.
     */
    JzRepoChangeSet csProxy = null;
    
    public JzRepoChangeSet getActivity() {
        return csProxy;
    }

    /**
     * Primes the change set returned by getActivity().
     * @param csProxy
     */
    public void setActivityValue(JzRepoChangeSet csProxy) {
        this.csProxy = csProxy;
    }

    /**
     * Takes the digest from the content hash the repository already holds, so no file content is
     * read.
     */
    private Object computeSha256Digest(IFileItem me, SrvcFeedback f) {
        IFileItem fileItem = me;
        ContentHash hash = fileItem.getContent().getHash();
        // Decodes the hash's string form into raw bytes.
        byte[] digestBytes = StringCoder.decode(hash.toString());
        int length = digestBytes.length;
        // Copies into boxed Byte values, so the property value is a Byte array rather than a
        // primitive byte array.
        Byte[] result = new Byte[length];
        for (int i = 0; i < length; i++)
            result[i] = digestBytes[i];
        return result;
    }



    /**
     * Returns the version history of this version's parent folder.
     * 
     * @throws WvcmException 
     */
    @Override
    protected JzRepoVersionHistory getParentVersionHistory(SrvcFeedback feedback) throws WvcmException {
        // Reads the parent from the full state and names the parent's version history after that
        // parent's current state display name inside this component.
        IFolderHandle parentHandle = fetchCompleteState(feedback).getParent();
        JzLocation compLoc = location().getComponentLocation();
        JzLocation resultLoc = compLoc.createVersionHistoryLocation(getCurrentStateDisplayName(parentHandle));
        JzRepoVersionHistory result = new JzRepoVersionHistory(provider(), resultLoc);
        // Gives the new history the parent handle, so it does not need to resolve it again.
        result.setItemHandle(parentHandle);
        return result;
    }



    /**
     * This is the IVersionable instance, which has the details about this version,
     * such as its name, parent and custom properties.
     * @param feedback
     * @return
     * @throws WvcmException
     */
    public IVersionable fetchCompleteState(SrvcFeedback feedback) throws WvcmException {
        // Delegates to the static single-item fetch using this resource's own item handle.
        return fetchCompleteState(provider(), (IVersionableHandle)getItemHandle(feedback), feedback);
    }
    
    public static IVersionable fetchCompleteState(JzProvider p, IVersionableHandle versionableHandle, SrvcFeedback feedback) throws WvcmException {
        // A one-element batch; the batch path's null retry and error wrapping apply here as well.
        return fetchCompleteStates(p, Collections.singletonList(versionableHandle), feedback).get(0);
    }

    /**
     * Fetches many states in one call, keeping input order in the result, and retries any entry
     * that came back null one at a time.
     */
    public static List<IVersionable> fetchCompleteStates(JzProvider p, List<IVersionableHandle> versionableHandles, SrvcFeedback feedback) throws WvcmException {
        int inputCount = versionableHandles.size();
        try {
            // A monitor weighted 100 in the feedback's progress reporting.
            List<IVersionable> results = p.getWorkspaceManager().versionableManager().fetchCompleteStates(versionableHandles, JzProvider.getMonitor(feedback, 100));
            for (int i = 0; i < inputCount; i++) {
                IVersionable result = results.get(i);
                // A null entry triggers a single fetch whose own failure is reported for that item
                // alone, with permission-denied text when that is the cause.
                if (result == null) { // if one or more of the versionables in the list were NOT returned...
                    // Fetch that element on its own, so that a failure is reported for it specifically
                    result = fetchCompleteStateInternal(p, versionableHandles.get(i), feedback);
                    results.set(i, result);
                }
            }
            return results;
        } catch (TeamRepositoryException e) {
            // The message names the item only for a single-handle request; batch failures show
            // "{various}" because the failing item is not known.
            String itemLocString = 
                    inputCount==1 ? com.ibm.team.repository.common.Location.stateLocation(versionableHandles.get(0), null).toString() : "{various}";
            String msg = NLS.bind(Messages.JzRepoVersion_ERROR_CANT_FETCH_VERSIONABLE_STATE, itemLocString, 
                    e.getMessage());
            WvcmException wrapped = 
                new WvcmException(msg, null, JzRepoResource.exceptionToReasonCode(e), e);
            throw wrapped;
        }
    }

    /**
     * Fetches one state and turns repository failures into WvcmException, keeping the repository
     * exception as the cause and deriving the reason code from it.
     */
    private static IVersionable fetchCompleteStateInternal(JzProvider p, IVersionableHandle vh, SrvcFeedback feedback) throws WvcmException {
        try {
            IVersionable result = p.getWorkspaceManager().versionableManager().fetchCompleteState(vh, JzProvider.getMonitor(feedback, 100));
            return result;
        } catch (PermissionDeniedException e) {
            String itemLocString = com.ibm.team.repository.common.Location.stateLocation(vh, null).toString();
            String msg = NLS.bind(Messages.JzRepoVersion_ERROR_PERMISSION_DENIED, itemLocString);
            // Permission failures get a fuller message: the basic text plus its explanation and
            // user action, combined through the provider's message template.
            String msgWithExplanationAndUserAction = NLS.bind(Messages.JzProvider_msgAndExplanationAndUserAction, 
                    msg,
                    new Object[] { Messages.JzRepoVersion_ERROR_PERMISSION_DENIED$explanation, Messages.JzRepoVersion_ERROR_PERMISSION_DENIED$useraction });
            WvcmException wrapped = 
                new WvcmException(msgWithExplanationAndUserAction, null, JzRepoResource.exceptionToReasonCode(e), e);
            throw wrapped;
        } catch (TeamRepositoryException e) {
            String itemLocString = com.ibm.team.repository.common.Location.stateLocation(vh, null).toString();
            String msg = NLS.bind(Messages.JzRepoVersion_ERROR_CANT_FETCH_VERSIONABLE_STATE, itemLocString, 
                    e.getMessage());
            WvcmException wrapped = 
                new WvcmException(msg, null, JzRepoResource.exceptionToReasonCode(e), e);
            throw wrapped;
        }
    }
    
    @Override
    protected String getBindingName(SrvcFeedback feedback) throws WvcmException {
        // The binding name is the item's own name, not a full path, yet getThisProperty uses it as
        // the PATHNAME_LOCATION.
        IVersionable me = fetchCompleteState(feedback);
        String result = me.getName();
        return result;
    }

    /**
     * Fetches the full state and casts it to a file item, so the handle must refer to a file; a
     * link is recognised by its content type.
     */
    public static boolean isSymbolicLink(JzProvider provider, IVersionableHandle versionableHandle, SrvcFeedback feedback) throws WvcmException {
        IFileItem versionable = (IFileItem)fetchCompleteState(provider, versionableHandle, feedback);
        String contentType = versionable.getContentType();
        return contentType.equals("text/symblink");
    }
    
    /**
     * An IItemHandle is non-committal about whether it's a file, a symbolic link or a folder.
     * Create JzRepoFileItem, JzRepoSymbolicLinkVersion or JzRepoFolderItem appropriately.
     * @param provider
     * @param resultLoc
     * @param myItemHandle
     * @param feedback
     * @return
     * @throws WvcmException 
     */
    public static JzRepoVersion createAppropriateProxy(JzProvider provider, JzLocation resultLoc, IItemHandle myItemHandle, SrvcFeedback feedback) throws WvcmException {
        // Stays null only if no branch assigns it, and every branch either assigns or throws.
        JzRepoVersion result = null;
        // The provider reports symlink support as a string; only "true", ignoring case, enables
        // it.
        boolean symbolicLinksSupported = "true".equalsIgnoreCase(provider.getSymlinksSupported());
        if (symbolicLinksSupported) {
            if (myItemHandle.getItemType().equals(IFileItem.ITEM_TYPE)) {
                if (isSymbolicLink(provider, (IVersionableHandle)myItemHandle, feedback)) {
                    result = new JzRepoSymbolicLinkVersion(provider, resultLoc);
                } else {
                    result = new JzRepoFileItem(provider, resultLoc);
                }
            } else if (myItemHandle.getItemType().equals(ISymbolicLink.ITEM_TYPE)) {
                result = new JzRepoSymbolicLinkVersion(provider, resultLoc);
            } else {
                result = new JzRepoFolderItem(provider, resultLoc);
            }
        } else {
            // Without symlink support, a file item whose content type marks it as a link still
            // becomes a symbolic-link proxy; only repository symbolic-link items are refused.
            if (myItemHandle.getItemType().equals(IFileItem.ITEM_TYPE)) {
                if (isSymbolicLink(provider, (IVersionableHandle)myItemHandle, feedback)) {
                    result = new JzRepoSymbolicLinkVersion(provider, resultLoc);
                } else {
                    result = new JzRepoFileItem(provider, resultLoc);
                }
            } else if (myItemHandle.getItemType().equals(ISymbolicLink.ITEM_TYPE)) {
                // Repository symbolic links cannot be represented when support is off, so the
                // request fails as FORBIDDEN.
                throw new WvcmException(Messages.JzRepoVersion_ERROR_UNSUPPORTED_JAZZ_SYMLINK_ENCOUNTERED,
                    null, WvcmException.ReasonCode.FORBIDDEN
                );
            } else {
                result = new JzRepoFolderItem(provider, resultLoc);
            }
        }
        // Every proxy leaves with the original handle set, so later calls do not need to look it
        // up.
        result.setItemHandle(myItemHandle);
        return result;
    }

    /**
     * Each call fetches the full state again; nothing is cached here.
     */
    public IFolderHandle getParentFolderHandle(SrvcFeedback feedback) throws WvcmException {
        return fetchCompleteState(feedback).getParent();
    }

    public JzRepoComponent getJzRepoComponent(SrvcFeedback feedback) throws WvcmException {
        // Resolves the component through the provider from this version's component location and
        // casts the result to JzRepoComponent.
        JzRepoComponent result = (JzRepoComponent)provider().get(location().getComponentLocation(), feedback);
        return result;
    }
    
    /**
     * Casts the working copy of the full state to IVersionable.
     */
    public IVersionable getWorkingCopy(SrvcFeedback feedback) throws WvcmException {
        return (IVersionable) fetchCompleteState(feedback).getWorkingCopy();
    }
}

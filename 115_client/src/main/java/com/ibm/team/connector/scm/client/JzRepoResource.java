/*
 * Serves one Jazz SCM repository item as a WVCM resource: the JzLocation built in the constructor
 * is resolved through the Jazz Location API to an item handle, which is cached per instance and
 * reused by the property code. Property reads and writes are routed by name. Standard WVCM names
 * are answered from the location; names registered in LinkTypeInfo are kept as links from the item
 * to a URI through the link manager. Any other namespaced name is a key in the item's interop
 * proxy state map, split into numbered segments when its value is longer than SEGMENT_LENGTH_MAX.
 * Links are described by LinkInfo entries, checked for uniqueness where the link type asks for it,
 * then created and saved in batches sized by the provider. The class also builds compare reports
 * through a generated helper workspace that is unbound in a finally block, lists the versions of a
 * configuration depth-first, and pages through every link of a type for a visitor.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.UcmImporter;
import com.ibm.rational.wvcm.ri.impl.PropValue;
import com.ibm.rational.wvcm.ri.impl.ResourceImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.connector.scm.common.CcConnectorUtils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.interop.client.IInteropManager;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel.AuditableLinkQueryModel;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IFlowNodeConnection.IComponentAdditionOp;
import com.ibm.team.scm.client.IFlowNodeConnection.IComponentReplacementOp;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.wvcm.Location;
import javax.wvcm.PropertyNameList.PropertyName;
import javax.wvcm.Resource;
import javax.wvcm.VersionSet.CompareFlag;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Base WVCM resource tied to a JzProvider and a JzLocation; subclasses can replace
 * computeItemHandle and createReferenceToItem, and the property, link and compare code below goes
 * through those methods rather than through the location directly.
 */
public class JzRepoResource extends SrvcResource
{
    /**
     * Parsed form of the location passed to the constructor; the item URI, the workspace context
     * and the component context that the lookups below need are all read from it.
     */
    protected JzLocation _location;

    /**
     * Registry of the properties whose values are stored as links from this item to a URI instead
     * of as interop proxy state; any property name found here bypasses the state map in both reads
     * and writes.
     */
    public enum LinkTypeInfo
    {
        /**
         * Clone link: single-valued, and the only entry with ensureUnique set, so
         * storeLinkedValues checks it against existing clone links at both the source item and the
         * target URI.
         */
        CLONE(InteropCore.PN_CLONE, CcConnectorUtils.CLONE_LINK_TYPE, /* boolean ensureUnique */ true, /* boolean hasListValue */ false),
        /**
         * Tracks link: single-valued with no uniqueness check, so a value is read back as the
         * first link found from the item.
         */
        TRACKS(UcmImporter.PN_TRACKS_UCM_METADATUM, CcConnectorUtils.TRACKS_UCM_METADATA_OBJECT, /* boolean ensureUnique */ false, 
                /* boolean hasListValue */ false),
        /**
         * Requires link: the only list-valued entry, so getThisProperty returns it as a List and
         * storeCustomProperty accepts a List for it.
         */
        REQUIRES(UcmImporter.PN_REQUIRES_UCM_METADATA, CcConnectorUtils.UCM_IMP_WORK_ITEM_DEPENDS_UPON_LINK_TYPE, 
                /* boolean ensureUnique */ false, /* boolean hasListValue */ true);

        final PropertyName<?> propertyName;
        final String linkType;
        final boolean ensureUnique;
        final boolean hasListValue;

        /**
         * Static fields of an enum are initialised after its constants, so this set and the map
         * filled in the static block below already see all three constants.
         */
        final static EnumSet<LinkTypeInfo> LinkTypeInfoEnumSet = EnumSet.allOf(LinkTypeInfo.class);
        /**
         * Keyed by PropertyName, so a lookup matches only through PropertyName's equals and
         * hashCode; the map is filled once and only read afterwards.
         */
        final static Map<PropertyName<?>, LinkTypeInfo> LinkTypeInfoMap = new HashMap<PropertyName<?>, LinkTypeInfo>( LinkTypeInfoEnumSet.size() );
        static
        {
            for (LinkTypeInfo info : LinkTypeInfoEnumSet)
                LinkTypeInfoMap.put(info.propertyName, info);
        }

        /** 
         * @param propertyName
         * @param name
         * @param ensureUnique Should we ensure no other link exists with the same origin or destination
         * @param hasListValue Can this property have multiple values?
         */
        LinkTypeInfo(PropertyName<?> propertyName, String name, boolean ensureUnique, boolean hasListValue)
        {
            this.propertyName = propertyName;
            this.linkType = name;
            this.ensureUnique = ensureUnique;
            this.hasListValue = hasListValue;
        }

        boolean ensureUnique()
        {
            return ensureUnique;
        }

        /**
         * True only for the three registered property names; every other name, namespaced or not,
         * gives false.
         */
        static boolean isLinkPropertyName(PropertyName<?> propertyName)
        {
            if (LinkTypeInfo.lookup(propertyName) != null)
                return true;

            return false;
        }

        /**
         * Only REQUIRES has hasListValue set, so this is true for that single property name.
         */
        static boolean isListProperty(PropertyName<?> propertyName)
        {
            final LinkTypeInfo info = LinkTypeInfo.lookup(propertyName);
            if (info != null && info.hasListValue)
                return true;

            return false;
        }

        /**
         * Returns null for any name that is not registered; callers use that null to send the
         * property to the interop state or to the superclass instead.
         */
        static LinkTypeInfo lookup(PropertyName<?> propertyName)
        {
            return LinkTypeInfoMap.get(propertyName);
        }
    }

    /**
     * Orders URI references by their URI alone, so two separate reference objects for the same URI
     * compare as equal; list2MapKeyedByUriReference relies on this so that a freshly created
     * reference finds the entry in its TreeMap.
     */
    public static class URIRefComparator implements Comparator<IURIReference>
    {
        @Override
        public int compare(IURIReference o1, IURIReference o2)
        {
            return o1.getURI().compareTo(o2.getURI());
        }
    }

    /**
     * The provider is stored in the inherited field, which provider() later casts back to
     * JzProvider; the location is normalised into a JzLocation at once.
     */
    public JzRepoResource(JzProvider provider, Location loc)
    {
        _provider = provider;
        _location = JzLocation.create(loc);
    }

    public Class<?> get_proxyClass()
    {
        return ResourceImpl.class;
    }

    @Override
    public JzLocation location()
    {
        return _location;
    }

    @Override
    public JzProvider provider()
    {
        // The cast holds for instances built through this constructor, because it only ever stores
        // a JzProvider.
        return (JzProvider)_provider;
    }

    /**
     * Static form so that static helpers with no resource instance can reach the item manager of
     * the provider's repository.
     */
    public static IItemManager itemManager(JzProvider provider)
    {
        return provider.getRepo().itemManager();
    }

    public IItemManager getItemManager()
    {
        return itemManager(provider());
    }


    public IWorkspaceManager getWorkspaceManager()
    {
        return provider().getWorkspaceManager();
    }

    /**
     * Resolution order matters: the three standard names first, then link-backed names, then other
     * namespaced names, and only then the superclass. Link names must be caught before the
     * namespace test, because getCustomProperty(PropertyName, ...) rejects them with an exception.
     */
    @Override
    protected Object getThisProperty(PropertyName<?> propertyName, SrvcResource configuration, SrvcFeedback feedback) throws WvcmException
    {
        if (propertyName.equals(Resource.RESOURCE_IDENTIFIER))
            return location().string();
        else if (propertyName.equals(Resource.PATHNAME_LOCATION))
            return getPathnameLocation(feedback);
        else if (propertyName.equals(Resource.DISPLAY_NAME))
            return getDisplayName(feedback);

        final LinkTypeInfo linkTypeInfo = LinkTypeInfo.lookup(propertyName);
        if (linkTypeInfo != null)
        {
            // A list-valued link property returns every linked value (possibly an empty list); a
            // single-valued one returns the first value or null when no link exists.
            if (linkTypeInfo.hasListValue)
            {
                List<String> results = lookupLinkedValues(provider(), linkTypeInfo, getItemHandle(feedback), feedback);
                return results;
            }
            else
            {
                String result = lookupLinkedValue(provider(), linkTypeInfo, getItemHandle(feedback), feedback);
                return result;
            }
        }
        else
        {
            // Any name with a namespace that is not a link property is treated as a custom
            // property held in interop state; names with a null namespace fall through to the
            // superclass.
            if (propertyName.getNamespace() != null)
                return getCustomProperty(propertyName, feedback);
        }

        return super.getThisProperty(propertyName, configuration, feedback);
    }

    /**
     * Allow setting custom properties
     */
    @Override
    public void setPropertyFromClient(PropertyName<?> propertyName, Object value, boolean initialize, SrvcFeedback feedback)
    throws WvcmException
    {
        // The value is cast to String on this path, so a list value for a namespaced property is
        // only accepted when it arrives through doCreateResourceHelper; a null value here clears
        // the property.
        if (propertyName.getNamespace() != null)
            storeCustomProperty(propertyName, (String)value, initialize, feedback);
        else
            super.setPropertyFromClient(propertyName, value, initialize, feedback);
    }

    /**
     * Resource identifier and display name are both the location string in this class.
     */
    public String getDisplayName(SrvcFeedback feedback) throws WvcmException
    {
        return location().string();
    }

    public Location getPathnameLocation(SrvcFeedback feedback) throws WvcmException
    {
        return location();
    }

    public static String getVHInitialComponentPropertyName()
    {
        return "InitialComponent";
    }

    public static String getFolderVersionBindingListPropertyName()
    {
        return "FolderVersionBindingList";
    }

    /**
     * The child segment is the "URI:" display name of the handle's current state, so the child
     * location is tied to the item id and not to its state.
     */
    public static JzLocation createChildJzLocationFromHandle(JzLocation parent, IItemHandle handle) throws WvcmException
    {
        return parent.child(getCurrentStateDisplayName(handle));
    }

    /**
     * Names the workspace by the current state of the item the connection resolves to, using the
     * same "URI:" form as for other handles.
     */
    public static String getCurrentStateDisplayName(IWorkspaceConnection connection)
    {
        IWorkspace resolvedWorkspace = connection.getResolvedWorkspace();
        String result = getCurrentStateDisplayName( resolvedWorkspace );
        return result;
    }


    /**
     * Looks up the item handle for the current state of the item named by the given URI.
     * If no item with the given item URI is found, null is returned.
     * 
     * @param provider
     * @param uri
     * @return
     * @throws WvcmException
     */
    public static IItemHandle lookupItemHandle(JzProvider provider, URI uri) throws WvcmException
    {
        // Stays null when the repository reports NOT_FOUND; that case is logged as a
        // not-always-visible ignored exception, and any other reason code is rethrown unchanged.
        IItemHandle result = null;

        try 
        {
            ITeamRepository repo = provider.getRepo();
            result = lookupItemHandle(repo, uri);
        }
        catch (WvcmException e)
        {
            if (!ReasonCode.NOT_FOUND.equals(e.getReasonCode()))
                throw e;

            provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoResource.lookupItemHandle", e);
        }

        return result;
    }

    /**
     * Looks up the item handle for the current state of the item named by the given URI.
     * If no item with the given item URI is found, null is returned.
     * If the URI has no real itemId, null is returned.
     * 
     * @param repo
     * @param uri
     * @return Return an IItemHandle or null.
     * @throws WvcmException
     */
    public static IItemHandle lookupItemHandle(ITeamRepository repo, URI uri) throws WvcmException
    {
        // The item URI is resolved against the repository URI first; the Location yields a null
        // handle for URIs that carry no item id, and that null is passed back to the caller.
        com.ibm.team.repository.common.Location usableLoc = createJazzLocation(repo, uri);
        IItemHandle result = usableLoc.getItemHandle();

        // a handle without an origin is replaced by one bound to the repository
        if (result != null && result.getOrigin() == null)
            result = result.getItemType().createItemHandle(repo, result.getItemId(), result.getStateId());

        return result;
    }

    /**
     * Looks up the item handle for the current state of the item at the given location.
     * If no item with such a location is found, null is returned.
     * 
     * @param provider
     * @param wvcmLocation
     * @return Return an IItemHandle or null.
     * @throws WvcmException
     */
    public static IItemHandle lookupItemHandle(JzProvider provider, JzLocation wvcmLocation) throws WvcmException
    {
        // Same as lookupItemHandle with a URI, but without the NOT_FOUND handling of the provider
        // overload, so a NOT_FOUND WvcmException propagates.
        IItemHandle result = null;

        ITeamRepository repo = provider.getRepo();
        result = lookupItemHandle(repo, wvcmLocation);

        return result;
    }
    /**
     * Uses only the URI form of the location; the location kind is not checked on this path.
     */
    private static IItemHandle lookupItemHandle(ITeamRepository repo, JzLocation wvcmLocation)
    throws WvcmException
    {
        IItemHandle result = null;

        URI uri = wvcmLocation.getURI();
        result = lookupItemHandle(repo, uri);

        return result;
    }

    public static IItemHandle getItemHandle(JzProvider provider, JzLocation wvcmLocation) throws WvcmException
    {
        return getItemHandle(provider.getRepo(), wvcmLocation);
    }

    /**
     * Unlike the lookup methods this never returns null: a missing handle becomes a WvcmException
     * with reason FORBIDDEN carrying the URI in its message.
     */
    public static IItemHandle getItemHandle(ITeamRepository repo, JzLocation wvcmLocation) throws WvcmException
    {
        // Baseline-controlled folder locations are rejected before any lookup; such locations have
        // to go through a subclass's own handle computation.
        if (wvcmLocation.kind().equals(JzLocation.Kind.BaselineControlledFolder) )
            throw new IllegalArgumentException( "JRR.getMyItemHandle should never be called with a BCF " + wvcmLocation.string() );

        IItemHandle result = null;
        URI uri = wvcmLocation.getURI();

        result = lookupItemHandle(repo, uri);
        if (result == null)
            throw new WvcmException(NLS.bind(Messages.JzRepoResource_ERROR_GET_ITEM_HANDLE_FAILED_WITH_URI, uri.toString()),
                    null, ReasonCode.FORBIDDEN);

        return result;
    }

    private static com.ibm.team.repository.common.Location createJazzLocation(ITeamRepository repo, URI itemURI) throws WvcmException
    {
        // Parsing problems surface as IllegalArgumentException and are rethrown as a WvcmException
        // whose message names the URI; repository failures go through JzProvider.wrapException.
        try
        {
            //
            // CAUTION: The ordering of these parameters is not as you might think.
            // 
            com.ibm.team.repository.common.Location usableLoc = com.ibm.team.repository.common.Location.location(
                    com.ibm.team.repository.common.Location.location(itemURI), repo.getRepositoryURI(), null);

            return usableLoc;
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException(e);
        }
        catch (IllegalArgumentException e)
        {
            throw JzProvider.wrapExceptionGivenExternalizedMsg(
                    NLS.bind(Messages.JzRepoResource_ERROR_COULD_NOT_CREATE_JAZZ_LOCATION_FROM_URI_WITH_URISTRING, itemURI
                            .toString()), e);
        }
    }

    /**
     * Always prefixes "URI:" to the relative URI of the item location, which contains the item id
     * but no state id, so every state of one item gets the same name.
     */
    public static String getCurrentStateDisplayName(IItemHandle handle)
    {
        String uriString = getCurrentItemLocationUriString(handle);
        String displayName = "URI:" + uriString;

        return displayName;
    }

    public static String getCurrentItemLocationUriString(IItemHandle handle)
    {
        final com.ibm.team.repository.common.Location wsLoc = com.ibm.team.repository.common.Location.itemLocation(handle, null);
        return wsLoc.toRelativeUri().toString();
    }

    /**
     * Built from the state location, so unlike getCurrentStateDisplayName two states of the same
     * versionable get different names; versionableToVersion uses this to name version locations.
     */
    public static String getItemStateDisplayName(IVersionableHandle handle)
    {
        com.ibm.team.repository.common.Location wsLoc = com.ibm.team.repository.common.Location.stateLocation(handle, null); 
        String displayName = "URI:" + wsLoc.toRelativeUri().toString();

        return displayName;
    }


    /**
     * Removal is storing a null value: for link properties that deletes the links, for state
     * properties it nulls the stored entries.
     */
    public void removePropertyFromClient(PropertyName<?> propertyName, SrvcFeedback feedback) throws WvcmException
    {
        removeCustomProperty(propertyName, feedback);
    }

    public JzRepoWorkspace getWvcmWorkspace(SrvcFeedback feedback) throws WvcmException
    {
        return JzRepoResource.getWvcmWorkspace(provider(), location(), feedback);
    }

    public IWorkspaceConnection getWorkspaceConnection(SrvcFeedback feedback) throws WvcmException
    {
        // Resolves the workspace proxy from the workspace context of this resource's location and
        // then asks it for its connection.
        return getWvcmWorkspace(feedback.nest(50)).getConnection(feedback);
    }

    public static JzRepoWorkspace getWvcmWorkspace(JzProvider provider, JzLocation loc, SrvcFeedback feedback) throws WvcmException
    {
        // A missing workspace proxy is turned into a NOT_FOUND WvcmException naming the original
        // location, not the workspace location.
        JzRepoWorkspace ws = (JzRepoWorkspace)provider.lookup(loc.getWorkspaceLocation(), feedback.nest(10));
        if (ws == null)
        {
            throw new WvcmException(NLS.bind(Messages.JzRepoResource_ERROR_GET_WS_FROM_LOC_FAILED_WITH_LOC_STRING, loc.string()),
                    ReasonCode.NOT_FOUND);
        }

        return ws;
    }

    public IConfiguration getConfiguration(SrvcFeedback feedback)
    throws WvcmException
    {
        return getConfiguration(provider(), location(), feedback);
    }

    public static IConfiguration getConfiguration(JzProvider provider, JzLocation myLoc, SrvcFeedback feedback)
    throws WvcmException
    {
        // Converts the null result of lookupConfiguration into a NOT_FOUND WvcmException.
        IConfiguration config = lookupConfiguration(provider, myLoc, feedback);
        if (config == null)
            throw new WvcmException(NLS.bind(Messages.JzRepoResource_ERROR_GET_CONFIG_FAILED_WITH_LOCSTRING, myLoc.string()),
                    null, ReasonCode.NOT_FOUND);

        return config;
    }

    public static IConfiguration lookupConfiguration(JzProvider provider, JzLocation myLoc, SrvcFeedback feedback)
    throws WvcmException
    {
        IConfiguration config = null;
        // A configuration exists only when the location carries both a workspace context and a
        // component context; if either is missing the result stays null.
        JzLocation wsLoc = myLoc.lookupContextLocation(JzLocation.Kind.Workspace);
        JzLocation compLoc = myLoc.lookupContextLocation(JzLocation.Kind.Component);
        if (wsLoc != null && compLoc != null)
        {
            // The workspace proxy is fetched with a null feedback; the component location then
            // picks the configuration inside that workspace.
            JzRepoWorkspace ws = (JzRepoWorkspace)provider.get(wsLoc, null);
            config = ws.lookupConfiguration(compLoc, feedback);
        }
        return config;
    }


    /**
     * Lets a creator seed the cache with a handle already in hand, as createFromVersionable does,
     * so later calls skip the repository lookup.
     */
    protected synchronized void setItemHandle(IItemHandle h)
    {
        this._myItemHandleCache = h;
    }

    /**
     * Uses the null-returning lookup; a null result is stored too, so the next call repeats the
     * lookup until an item is found.
     */
    public synchronized IItemHandle lookupItemHandle() throws WvcmException
    {
        if (_myItemHandleCache == null)
            this._myItemHandleCache = lookupItemHandle(provider(), location());

        return _myItemHandleCache;
    }

    /**
     * Fills the cache through computeItemHandle, which subclasses may replace; in this class that
     * path throws instead of returning null, so once it returns the cache holds a handle.
     */
    public synchronized IItemHandle getItemHandle(SrvcFeedback feedback) throws WvcmException
    {
        if (_myItemHandleCache == null)
            this._myItemHandleCache  = computeItemHandle(feedback);

        return _myItemHandleCache;
    }

    /**
     * The feedback is not used here; it is part of the signature for subclasses that replace this
     * method.
     */
    public IItemHandle computeItemHandle(SrvcFeedback feedbackIgnored) throws WvcmException
    {
        return getItemHandle(provider(), location());
    }

    /**
     * Shared by lookupItemHandle(), getItemHandle and setItemHandle, which are synchronized on
     * this instance; whichever method fills it first decides the handle later calls see.
     */
    IItemHandle _myItemHandleCache;

    /**
     * Client libraries are obtained per repository connection on each call; nothing is cached
     * here.
     */
    public static IInteropManager getInteropManager(JzProvider provider)
    throws WvcmException
    {
        final ITeamRepository repo = provider.getRepo();

        IInteropManager interopManager = (IInteropManager) repo.getClientLibrary(IInteropManager.class);
        return interopManager;
    }

    public static ILinkManager getLinkManager(JzProvider provider)
    {
        ITeamRepository repo = provider.getRepo();

        ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
        return linkManager;
    }

    /**
     * Produces one reference per handle in input order, so the result array lines up index by
     * index with the handles.
     */
    public static IItemReference[] createReferencesToItems(ILinkManager linkManager, IItemHandle[] itemHandles)
    {
        List<IItemReference> refs = new ArrayList<IItemReference>( itemHandles.length );
        for (IItemHandle itemHandle : itemHandles)
            refs.add( linkManager.referenceFactory().createReferenceToItem( itemHandle ) );

        return refs.toArray(new IItemReference[0]);
    }

    public static IItemReference createReferenceToItem(ILinkManager linkManager, IItemHandle itemHandle)
    {
        return linkManager.referenceFactory().createReferenceToItem( itemHandle );
    }

    public static IURIReference createReferenceToUri(ILinkManager linkManager, URI uri)
    {
        return linkManager.referenceFactory().createReferenceFromURI( uri );
    }

    public String getCustomProperty(PropertyName<?> propertyName, SrvcFeedback feedback)
    throws WvcmException
    {
        // Link-backed names are answered by getThisProperty through the link lookups, so they are
        // refused on this path.
        if (LinkTypeInfo.isLinkPropertyName( propertyName ))
            throw new IllegalArgumentException("NYI");

        // Values in interop state are stored as strings, so the cast matches what
        // storeCustomProperty writes.
        String result = (String)getCustomProperty(propertyName.getName(), feedback);
        return result;
    }

    public Object getCustomProperty(String name, SrvcFeedback feedback)
    throws WvcmException
    {
        return getCustomProperty(provider(), getItemHandle(feedback), name, feedback);
    }

    /**
     * Reads a value from the item's interop proxy: no proxy means the property was never set and
     * null is returned; otherwise the latest state map is read, joining segments when the value
     * was stored in several.
     */
    public static Object getCustomProperty(JzProvider provider, IItemHandle h, String name, SrvcFeedback feedback)
    throws WvcmException
    {
        IInteropManager interopManager = getInteropManager(provider);
        try
        {
            IExternalProxy proxy = interopManager.findProxybyTargetItem(h, JzProvider.getMonitor( feedback, 50 ));
            if (proxy == null)
            {
                return null;
            }
            @SuppressWarnings("unchecked")
            final Map<String, Object> latestState = (Map<String, Object>)interopManager.getLatestState(proxy, JzProvider.getMonitor( feedback, 100 ));
            // A proxy with no state yet also gives null, the same as a missing key.
            final String value = latestState == null ? null : getStringValue( latestState, name );
            traceProxyWithState(provider, "got", name, value == null ? null : value, h.getItemId().toString());
            return value;
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException( e );
        }
    }

    /**
     * Batch form: one query for all handles, returning a map from each source item to its decoded
     * URI value. Only the last link seen per source survives, since map puts replace earlier ones.
     */
    public static TreeMap<IItemHandle, String> lookupLinkedValues(JzProvider provider, LinkTypeInfo linkTypeInfo, final IItemHandle[] handles, SrvcFeedback feedback)
    throws WvcmException
    {
        ILinkManager linkManager = getLinkManager(provider);
        IItemReference[] itemReferences = createReferencesToItems( linkManager, handles );
        Map<IItemReference, IURIReference> refs = lookupTargetUriReferences( provider, linkTypeInfo.linkType, itemReferences, feedback );

        // Keyed by item id through ItemUtil.itemIdComparator, so callers can look values up with
        // any handle for the same item, whatever its state id.
        TreeMap<IItemHandle, String> results = new TreeMap<IItemHandle, String>( ItemUtil.itemIdComparator );
        for (final IItemReference itemReference : refs.keySet())
        {
            IURIReference uriReference = refs.get( itemReference );
            results.put( itemReference.getReferencedItem(), createValueFromUri( uriReference.getURI() ) );
        }

        return results;
    }
    /**
     * Decodes every URI target of the given link type from this item in the order the link manager
     * returns them; no links gives an empty list, never null.
     */
    public static List<String> lookupLinkedValues(JzProvider provider, LinkTypeInfo linkTypeInfo, IItemHandle h, SrvcFeedback feedback) throws WvcmException
    {
        ILinkManager linkManager = getLinkManager(provider);
        IItemReference itemReference = createReferenceToItem( linkManager, h );
        List<IURIReference> uriReferences = lookupTargetUriReferences( provider, linkTypeInfo.linkType, itemReference, feedback );

        List<String> results = new ArrayList<String>( uriReferences.size() );
        for (final IURIReference uriReference : uriReferences)
            results.add( createValueFromUri( uriReference.getURI() ) );

        return results;
    }

    /**
     * Returns the value, or null if no link is found.
     */
    public static String lookupLinkedValue(JzProvider provider, LinkTypeInfo linkTypeInfo, IItemHandle h, SrvcFeedback feedback) throws WvcmException
    {
        List<String> results = lookupLinkedValues( provider, linkTypeInfo, h, feedback );
        final int count = results.size();

        // With several links the first one in the link manager's order is taken; the other values
        // are not examined.
        String result = count == 0 ? null : results.get( 0 );
        return result;
    }

    /**
     * Used for the clone check of a source: any URI target at all counts, and null means the item
     * has no link of that type.
     */
    private static IURIReference lookupTargetUriReference(JzProvider provider, String linkType, IItemReference itemReference, SrvcFeedback feedback)
    throws WvcmException
    {
        List<IURIReference> results = lookupTargetUriReferences( provider, linkType, itemReference, feedback );
        final int count = results.size();
        IURIReference result = count == 0 ? null : results.get( 0 ); // first
        return result;
    }

    private static Map<IItemReference, IURIReference> lookupTargetUriReferences(JzProvider provider, String linkType, IItemReference[] itemReferences, SrvcFeedback feedback)
    throws WvcmException
    {
        ILinkManager linkManager = getLinkManager(provider);

        try
        {
            // Queries outgoing links of the single link type for all sources at once and keeps
            // only those links whose id matches the type.
            Collection<ILink> links = linkManager.findLinksBySource(new String[] { linkType }, itemReferences, JzProvider.getMonitor( feedback, 100 ))
            .getAllLinksFromHereOn()
            .getLinksById(linkType);

            // Links whose source is not an item or whose target is not a URI are dropped silently
            // rather than reported.
            Map<IItemReference, IURIReference> results = new HashMap<IItemReference, IURIReference>( links.size() );
            Iterator<ILink> linksIterator = links.iterator();
            IReference sourceRef = null;
            IReference targetRef = null;
            ILink link = null;

            while (linksIterator.hasNext())
            {
                link = (ILink)linksIterator.next();
                sourceRef = link.getSourceRef();
                targetRef = link.getTargetRef();

                if (sourceRef.isItemReference() && targetRef.isURIReference())
                    results.put( (IItemReference)sourceRef, (IURIReference)targetRef );
            }

            return results;
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException( e );
        }
    }

    private static List<IURIReference> lookupTargetUriReferences(JzProvider provider, String linkType, IItemReference itemReference, SrvcFeedback feedback)
    throws WvcmException
    {
        ILinkManager linkManager = getLinkManager(provider);

        try
        {
            // Same query as the batch form but for a single source, so source references need not
            // be matched back to items.
            Collection<ILink> links = linkManager.findLinksBySource(linkType, itemReference, JzProvider.getMonitor( feedback, 100 ))
            .getAllLinksFromHereOn()
            .getLinksById(linkType);

            List<IURIReference> results = new ArrayList<IURIReference>( links.size() );
            Iterator<ILink> linksIterator = links.iterator();
            IReference targetRef = null;
            ILink link = null;

            while (linksIterator.hasNext())
            {
                link = (ILink)linksIterator.next();
                targetRef = link.getTargetRef();

                // Only URI targets are kept; links to items are skipped.
                if (targetRef.isURIReference())
                    results.add( (IURIReference)targetRef );
            }

            return results;
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException( e );
        }
    }

    /**
     * Delegates to the String overload with null, which chooses between deleting links and nulling
     * state entries.
     */
    private void removeCustomProperty(PropertyName<?> propertyName, SrvcFeedback feedback)
    throws WvcmException
    {
        storeCustomProperty(propertyName, (String)null, false, feedback);
    }

    /**
     * Only list-valued link properties can take a list; any other property with a list value
     * throws IllegalArgumentException naming namespace and name.
     */
    void storeCustomProperty(PropertyName<?> propertyName, List<?> values, boolean initialize, SrvcFeedback feedback)
    throws WvcmException
    {
        final LinkTypeInfo linkTypeInfo = LinkTypeInfo.lookup( propertyName );

        if (linkTypeInfo != null && linkTypeInfo.hasListValue)
            linkToValues( linkTypeInfo, values, feedback );
        else
        {
            final String pn = feedback.format("{0}.{1}", propertyName.getNamespace(), propertyName.getName());
            throw new IllegalArgumentException("Cannot store custom property whose value is a list but is not implemented with links: " + pn);
        }
    }

    void storeCustomProperty(PropertyName<?> propertyName, String value, boolean initialize, SrvcFeedback feedback)
    throws WvcmException
    {
        // Link properties never touch interop state: a non-null value adds a link through the
        // uniqueness checks of storeLinkedValues, and null deletes every link of that type from
        // this item.
        final LinkTypeInfo linkTypeInfo = LinkTypeInfo.lookup( propertyName );
        if (linkTypeInfo != null)
        {
            if (value != null)
                storeLinkedValue( value, linkTypeInfo, feedback );
            else
                removeLinkedValue( linkTypeInfo.linkType, feedback );
        }
        else
        {
            JzProvider provider = this.provider();
            // Resolving the handle here means a resource whose item cannot be found fails before
            // anything is written to the interop state.
            final IItemHandle h = getItemHandle( feedback.nest( 5 ) );
            final String name = propertyName.getName();

            storeCustomProperty(provider, h, name, value, initialize, feedback);
        }
    }
    /**
     * Writes one key in the item's interop proxy state. If the item has no proxy yet, one is
     * created in the provider's project area context and saved with the item as its target before
     * the state is built; otherwise the existing state is fetched and updated.
     */
    static void storeCustomProperty(JzProvider provider, IItemHandle h, String name, String value, boolean initialize, SrvcFeedback feedback)
    throws WvcmException
    {
        IInteropManager interopManager = getInteropManager(provider);
        traceProxyWithState(provider, "saving", name, value == null ? null : value, h.getItemId().toString());

        try
        {
            IExternalProxy proxy = interopManager.findProxybyTargetItem(h, JzProvider.getMonitor( feedback, 10 ));
            IExternalState xstate = null;
            Map<String, Object> state = null;

            if (proxy == null)
            {
                proxy = InteropFactory.INSTANCE.createExternalProxy();
                IProjectArea area = provider.getProjectArea(feedback);
                // The project area context id is set on the new proxy before it is saved, so that
                // saveProxyWithTargetItem receives it together with the target.
                proxy.setContextId( area.getContextId() );

                proxy = interopManager.saveProxyWithTargetItem(proxy, h, JzProvider.getMonitor( feedback, 60 ));
            }
            else
                xstate = interopManager.getExternalState(proxy, JzProvider.getMonitor( feedback, 60 ));

            // Changes go to working copies of the proxy and of the state, and both are saved
            // together by saveProxyWithState at the end.
            proxy = (IExternalProxy)proxy.getWorkingCopy();
            // A new proxy, or an existing one with no state, starts from an empty map; otherwise
            // the stored map is edited in place.
            if (xstate == null)
            {
                xstate = InteropFactory.INSTANCE.createExternalState();
                xstate = (IExternalState)xstate.getWorkingCopy();
                state = new HashMap<String, Object>( 1 );
            }
            else
            {
                xstate = (IExternalState)xstate.getWorkingCopy();
                @SuppressWarnings("unchecked")
                final Map<String, Object> xstateMap = (Map<String, Object>)xstate.getState();
                state = xstateMap;
            }

            // putValue enforces the initialize rule and may throw CANNOT_OVERWRITE before anything
            // is saved, leaving the stored state unchanged.
            putValue( state, name, value, initialize );

            xstate.setState( state );
            interopManager.saveProxyWithState(proxy, xstate, JzProvider.getMonitor( feedback, 90 ));
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException( e );
        }
    }

    /**
     * Reads a value stored whole under its base name, or rebuilds one that putMultiSegmentValue
     * split up. Example: a 70000-character value stored under "name" has no entry under "name", a
     * descriptor under "expanderMapPrefix.name" saying 3 segments of at most 32760, and segments
     * at ".segment.0.name", ".segment.1.name" and ".segment.2.name" that are appended in index
     * order.
     */
    private static String getStringValue(final Map<String, Object> latestState, final String baseName)
    {
        // An entry present under the base name is returned as is, even when its value is null; the
        // descriptor is consulted only when the base name is absent.
        if (latestState.containsKey( baseName ))
            return (String)latestState.get( baseName ); // single-segment

        // Is it multi-segment?  If not, nothing to do.  No value has been stored under
        // the given base name.
        final String descriptorKey = baseNameToDescriptorKey(baseName);
        if (! latestState.containsKey( descriptorKey ))
            return null; // not there

        // Multi-segment: join the segments named by the descriptor.
        @SuppressWarnings("deprecation")
        final
        SegmentFoldingDescriptor descriptor = new SegmentFoldingDescriptor( (String) latestState.get( descriptorKey ) );

        // The capacity is an upper bound, numSegments times the maximum segment length, so the
        // builder does not grow while appending.
        StringBuilder builder = new StringBuilder(descriptor._numSegments * descriptor._maxSegmentLength);

        for (int i = 0; i < descriptor._numSegments; i++)
        {
            final String key = computeKey(baseName, i);

            builder.append( (String) latestState.get( key ) );
        }

        final String result = builder.toString();

        // Checked only when Java assertions are enabled; otherwise a length mismatch goes
        // unnoticed.
        assert result.length() == descriptor._totalLength;

        return result;
    }

    /**
     * Entries are set to null instead of being removed, so the state saved afterwards still
     * carries these keys with null values.
     */
    private static void deleteAnySegments(Map<String, Object> state, String baseName)
    {
        state.put( baseName, null );

        final String expanderMapNameKey = baseNameToDescriptorKey(baseName);

        // When a descriptor key is present, its stored string is split on JzProvider.COMMA and
        // each piece followed by the base name is nulled as a key.
        if (state.containsKey( expanderMapNameKey ))
        {
            final String expanderMap = (String) state.get( expanderMapNameKey );
            final String[] prefixes = expanderMap.split( JzProvider.COMMA );

            for (final String prefix : prefixes)
                state.put( prefix + baseName, null );
        }
    }

    /**
     * Example: base name "owner" gives "expanderMapPrefix.owner", the key under which the segment
     * descriptor is kept.
     */
    private static String baseNameToDescriptorKey(final String baseName)
    {
        return "expanderMapPrefix" + "." + baseName;
    }

    /**
     * Records how a long value was split: format version, total length, maximum segment length and
     * segment count; encode and the string constructor convert to and from the text stored in
     * state.
     */
    public static class SegmentFoldingDescriptor
    {
        int _formatVersion;
        int _totalLength;
        int _maxSegmentLength;
        int _numSegments;

        public SegmentFoldingDescriptor(int version, int length, int segmentLength, int segments)
        {
            _formatVersion = version;
            _totalLength = length;
            _maxSegmentLength = segmentLength;
            _numSegments = segments;
        }

        /**
         * Matches one "name=digits;" pair and captures the digits; the name part is not checked,
         * so the four numbers are taken purely by position.
         */
        private static String nameEqualNumberSemi = "\\w+=(\\d+);";
        private static Pattern decodePattern = Pattern.compile( nameEqualNumberSemi + nameEqualNumberSemi + nameEqualNumberSemi + nameEqualNumberSemi );

        public SegmentFoldingDescriptor(String encodedDescriptor)
        {
            Matcher m = decodePattern.matcher( encodedDescriptor );

            // find, not matches, so leading or trailing text around the four pairs is accepted.
            // Example: "formatVersion=1;totalLength=70000;maxSegmentLength=32760;numSegments=3;"
            // gives 1, 70000, 32760 and 3.
            if (m.find())
            {
                _formatVersion = Integer.parseInt( m.group( 1 ) );
                _totalLength = Integer.parseInt( m.group( 2 ) );
                _maxSegmentLength = Integer.parseInt( m.group( 3 ) );
                _numSegments = Integer.parseInt( m.group( 4 ) );
            }
            else
            {
                throw new IllegalStateException("Could not parse segment folding descriptor: " + encodedDescriptor);
            }
        }

        public String encode()
        {
            // Writes the fields in the same order the decode pattern reads them back.
            return String.format( "formatVersion=%d;totalLength=%d;maxSegmentLength=%d;numSegments=%d;",
                    _formatVersion, _totalLength, _maxSegmentLength, _numSegments );
        }
    }

    /**
     * Largest value length stored in a single entry; a value of exactly this length still goes
     * under the base name, and one character more makes it multi-segment.
     */
    public static int SEGMENT_LENGTH_MAX = 32760;

    public static String SEGMENT_PREFIX = ".segment."; // IMPORTANT: should start with '.' so we don't collide with actual property names

    /**
     * Written into every descriptor by putMultiSegmentValue; the decoder reads it but nothing here
     * branches on it.
     */
    public static int SEGMENT_FORMAT_VERSION = 1;

    /**
     * Applies one value to a state map. With initialize set, an existing non-null value throws
     * CANNOT_OVERWRITE before the map is touched. Otherwise old entries are cleared first, so null
     * leaves the property cleared, and a new value is stored whole or in segments.
     */
    private static void putValue(final Map<String, Object> state, String baseName, String value, final boolean initialize)
    throws WvcmException
    {
        if (initialize && JzRepoResource.getStringValue( state, baseName )!= null)
            throw new WvcmException("Property already set: " + baseName, ReasonCode.CANNOT_OVERWRITE);

        // Clearing first means switching a value between single and multi-segment form starts from
        // a cleared base-name entry.
        JzRepoResource.deleteAnySegments( state, baseName );

        if (value == null)
            return;

        if (value.length() <= SEGMENT_LENGTH_MAX)
            state.put( baseName, value );
        else
            JzRepoResource.putMultiSegmentValue( state, baseName, value );
    }

    /**
     * Cuts the value into consecutive chunks of at most SEGMENT_LENGTH_MAX characters under keys
     * numbered from 0, then stores a descriptor holding the count. Example: 70000 characters give
     * chunks of 32760, 32760 and 4480, so segmentNum ends at 3.
     */
    private static void putMultiSegmentValue(Map<String, Object> state, String baseName, String value)
    throws WvcmException
    {
        final StringReader valueStream = new StringReader( value );
        char[] buffer = new char[SEGMENT_LENGTH_MAX];
        int segmentNum = 0;
        int numCharsRead = 0;
        try
        {
            do
            {
                // read returns -1 once the reader is exhausted, which ends the loop; since the
                // value is longer than the buffer here, the first read always fills it.
                numCharsRead = valueStream.read( buffer, 0, SEGMENT_LENGTH_MAX );
                if (numCharsRead > 0)
                    state.put( JzRepoResource.computeKey(baseName, segmentNum++), new String(buffer, 0, numCharsRead));
            } while (numCharsRead > 0);

            // The descriptor is written after the segments, so numSegments equals the number of
            // keys actually stored.
            final SegmentFoldingDescriptor descriptor = new SegmentFoldingDescriptor( SEGMENT_FORMAT_VERSION, value.length(),
                    SEGMENT_LENGTH_MAX, segmentNum );
            state.put( baseNameToDescriptorKey(baseName), descriptor.encode() );
        }
        catch (IOException e)
        {
            throw new WvcmException("Could not store property value", null, ReasonCode.FORBIDDEN, e);
        }
    }

    /**
     * Example: segment 2 of base name "owner" gives ".segment.2.owner"; the number precedes the
     * base name, so one name's segment keys all share the prefix.
     */
    private static String computeKey(String baseName, int segmentNum)
    {
        return String.format("%s%d.%s", SEGMENT_PREFIX, segmentNum, baseName);
    }

    /**
     * Deletes every clone link from this item, whatever URI it points to.
     */
    public void removeInteropCloneValue(SrvcFeedback feedback) throws WvcmException
    {
        removeLinkedValue(CcConnectorUtils.CLONE_LINK_TYPE, feedback);
    }

    private void removeLinkedValue(String linkType, SrvcFeedback feedback) throws WvcmException
    {
        final JzProvider provider = provider();
        final ILinkManager linkManager = getLinkManager(provider);

        IItemReference reference = createReferenceToItem( linkManager, getItemHandle( feedback.nest( 10 ) ) );

        try 
        {
            // Every link of the type from this item is deleted in one call; the delete is skipped
            // when none exist.
            Collection<ILink> itemsLinks = linkManager.findLinksBySource( linkType, reference, JzProvider.getMonitor( feedback, 20 ) ).getAllLinksFromHereOn().getLinksById( linkType );
            if (itemsLinks.size() > 0)
                linkManager.deleteLinks( itemsLinks, JzProvider.getMonitor( feedback, 30 ) );

            feedback.notifyPercentComplete( 100 );
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException( e );
        }
    }

    /**
     * One planned link from a source item to a target URI. The value string is kept for messages,
     * and a non-null _result marks the entry as failed before a link was created.
     */
    static class LinkInfo
    {
        public JzRepoResource jrrForMessages;
        public IItemReference _sourceRef;
        public String _targetCloneValue;
        public IURIReference _targetRef;
        public Object _result; // if set, don't make a link
    }

    /**
     * Entry point for setting clone values on many resources at once; each resource gets one clone
     * link, checked for uniqueness within the batch and against the repository.
     */
    public static void storeInteropCloneValues(JzProvider provider, Map<JzRepoResource, String> sources2Values, SrvcFeedback feedback)
    throws WvcmException
    {
        storeLinkedValues(provider, sources2Values, LinkTypeInfo.CLONE, feedback);
    }

    /**
     * References are built first; then, for types with ensureUnique set, any conflict throws
     * before a single link is created, so a failed check writes nothing.
     */
    private static void storeLinkedValues(JzProvider provider, Map<JzRepoResource, String> sources2Values, LinkTypeInfo linkTypeInfo, SrvcFeedback feedback)
    throws WvcmException
    {
        final ILinkManager linkManager = getLinkManager(provider);

        final List<LinkInfo> linkages = computeReferences(linkManager, sources2Values, feedback);
        if (linkTypeInfo.ensureUnique)
            ensureNoExistingClones(provider, linkages, feedback);

        storeLinkedValues(provider, linkManager, linkTypeInfo, linkages, feedback);
    }

    /**
     * Creates links one by one and saves them in batches of provider.getMaxNumQueryEntries().
     * Example: with a batch size of 100 and 250 usable entries, saves happen after the 100th and
     * 200th links and the final call saves the remaining 50.
     */
    private static void storeLinkedValues(JzProvider provider, ILinkManager linkManager, LinkTypeInfo linkTypeInfo, List<LinkInfo> linkages, SrvcFeedback feedback) throws WvcmException
    {
        int batchSize = provider.getMaxNumQueryEntries();

        Collection<ILink> links = new ArrayList<ILink>( linkages.size() );

        for (LinkInfo entry : linkages)
        {
            // Entries that already failed while their references were built are skipped.
            if (entry._result != null)
                continue;

            try
            {
                // The handle lookup for the message runs only when debug logging is on.
                if (provider.isDebugLogEnabled())
                    provider.logDebug(String.format("linking VH %s to clone %s", getCurrentStateDisplayName(entry.jrrForMessages.getItemHandle(feedback.nest(40))), entry._targetCloneValue));

                ILink link = linkManager.createLink(linkTypeInfo.linkType, entry._sourceRef, entry._targetRef);
                links.add(link);
            }
            catch (TeamRepositoryException e)
            {
                // A failure to create one link is recorded on its entry and the loop goes on with
                // the rest; this method does not throw those recorded errors.
                Object value = JzProvider.wrapExceptionGivenExternalizedMsg(
                        NLS.bind(Messages.JzRepoResource_ERROR_CREATE_LINK_FAILED_WITH_LOC_STRING, entry.jrrForMessages.location()), e);
                entry._result = value;
            }

            // Saving at the batch size keeps each save call to at most getMaxNumQueryEntries
            // links.
            if (links.size() >= batchSize)
                saveAndClearLinks(links, linkManager, feedback);
        } // for loop

        // Flushes the last partial batch; saveAndClearLinks does nothing when the collection is
        // empty.
        saveAndClearLinks(links, linkManager, feedback);
    }

    /**
     * Saves the collected links in one call, reports "a link" or "N links" through the feedback,
     * and then empties the collection so the caller can keep filling it for the next batch.
     */
    private static void saveAndClearLinks(Collection<ILink> links, final ILinkManager linkManager, SrvcFeedback feedback)
    throws WvcmException
    {
        final int currentCount = links.size();
        if (currentCount > 0)
        {
            try
            {
                linkManager.saveLinks(links, JzProvider.getMonitor(feedback, 100));

                String msg = currentCount == 1 ? Messages.JzRepoResource_MSG_CREATED_A_LINK : NLS.bind(Messages.JzRepoResource_MSG_CREATED_N_LINKS, String.valueOf(currentCount));
                feedback.notifyCompleted(msg);
            }
            catch (TeamRepositoryException e)
            {
                throw JzProvider.wrapException(e);
            }

            links.clear();
        }
    }

    /**
     * Rejects a batch in which two entries share a source item id or a target URI, or in which any
     * source already has a clone link or any target URI already is the target of one; each case
     * throws CONFLICT.
     */
    private static void ensureNoExistingClones(JzProvider provider, List<LinkInfo> entries, SrvcFeedback feedback) throws WvcmException
    {
        final int count = entries.size();
        final Set<String> sourceUuids = new HashSet<String>( count );
        final Set<URI> targetURIs = new HashSet<URI>( count );

        for (LinkInfo entry : entries)
        {
            // Sources are compared by item UUID string, so two resources for different states of
            // one item still count as duplicates.
            final String sourceUuid = entry._sourceRef.getReferencedItem().getItemId().getUuidValue();
            if (sourceUuids.contains(sourceUuid))
            {
                throw new WvcmException(NLS.bind(Messages.JzRepoResource_ERROR_ITEM_ALREADY_HAS_CLONE_WITH_ITEM_ID,
                        JzRepoResource.getCurrentStateDisplayName(entry.jrrForMessages.getItemHandle(feedback))),
                        null, ReasonCode.CONFLICT);
            }
            sourceUuids.add(sourceUuid);

            // Looks for an existing clone link from this source in the repository, in addition to
            // the in-batch duplicate check above.
            JzRepoResource.ensureNoClonesOfSource(provider, entry._sourceRef, entry.jrrForMessages, feedback.nest(50));

            final URI targetURI = entry._targetRef.getURI();
            // Targets are compared by java.net.URI equality, so values that encode to the same URI
            // collide.
            if (targetURIs.contains(targetURI))
            {
                throw new WvcmException( NLS.bind( Messages.JzRepoResource_URI_ALREADY_HAS_CLONE_WITH_URI, entry._targetCloneValue ), null, ReasonCode.CONFLICT );
            }
            targetURIs.add(targetURI);

            JzRepoResource.ensureNoCloneOfTarget(provider, entry._targetRef, entry._targetCloneValue, feedback);
        }
    }

    private void linkToValues(LinkTypeInfo linkTypeInfo, List<?> values, SrvcFeedback feedback)
    throws WvcmException
    {

        // An empty list creates no links and makes no repository calls.
        if (values.size() == 0)
            return;

        final JzProvider provider = provider();
        List<LinkInfo> linkages = computeLinkages(values, feedback);
        // No uniqueness check is made on this path; the list-valued links are simply added next to
        // any existing ones.
        storeLinkedValues(provider, getLinkManager( provider ), linkTypeInfo, linkages, feedback);
    }

    private List<LinkInfo> computeLinkages(List<?> values, SrvcFeedback feedback) throws WvcmException
    {
        final JzProvider provider = provider();
        final ILinkManager linkManager = getLinkManager(provider);
        // Resolved once, so every value becomes a link from the same source reference.
        final IItemReference sourceRef = createReferenceToItem( linkManager, feedback );

        List<LinkInfo> linkages = new ArrayList<LinkInfo>( values.size() );

        for (final Object valueObject : values)
        {
            // A non-String element aborts the whole call, since this check sits outside the
            // per-value try block.
            if ( !(valueObject instanceof String) )
                throw new IllegalArgumentException( "cannot link to a value whose class is not String: " + valueObject.getClass().getName() );

            final String value = (String)valueObject;
            LinkInfo info = new LinkInfo();
            // The entry joins the list before anything can fail, so a value whose URI cannot be
            // built still appears, marked through _result.
            linkages.add(info);
            try
            {
                info.jrrForMessages = this;
                info._sourceRef = sourceRef;

                info._targetCloneValue = value;

                final URI uri = createUriFromValue(value);
                info._targetRef = createReferenceToUri( linkManager, uri );
            }
            catch (Exception e)
            {
                final Object result = new WvcmException("Could not create link from resource with location" + location(), null, ReasonCode.FORBIDDEN, e);
                info._result = result;
            }
        } // for

        return linkages;
    }

    /**
     * Builds one LinkInfo per resource in the map's key order; an entry whose item reference or
     * URI cannot be created keeps a FORBIDDEN WvcmException in _result instead of stopping the
     * loop.
     */
    private static List<LinkInfo> computeReferences(final ILinkManager linkManager, Map<JzRepoResource, String> sources2Values, SrvcFeedback feedback) throws WvcmException
    {
        final List<LinkInfo> results = new ArrayList<LinkInfo>( sources2Values.size() );

        for (final JzRepoResource source : sources2Values.keySet())
        {
            LinkInfo result = new LinkInfo();
            results.add( result );

            try
            {
                result.jrrForMessages = source;
                // Uses the instance method so that a subclass's own way of referencing its item
                // applies.
                result._sourceRef = source.createReferenceToItem(linkManager, feedback);

                result._targetCloneValue = sources2Values.get( source );
                final URI uri = JzRepoResource.createUriFromValue( result._targetCloneValue );
                result._targetRef = createReferenceToUri( linkManager, uri );
            }
            catch (Exception e)
            {
                Object value = new WvcmException("Could not create link to resource with location" + source.location(), null, ReasonCode.FORBIDDEN, e);
                result._result = value;
            }
        }

        feedback.notifyPercentComplete(100);
        return results;
    }

    /**
     * Resolves this resource's item handle and wraps it as a link source reference; subclasses
     * supply their own version.
     */
    protected IItemReference createReferenceToItem(ILinkManager linkManager, SrvcFeedback feedback) throws WvcmException
    {
        IItemReference result = null;

        // JzRepoVersionHistory instances are expected to run their own override, so reaching this
        // body for one is treated as an error.
        if (this instanceof JzRepoVersionHistory)
            throw new IllegalStateException("Expected JzRepoVersionHistory's override to run instead of this one");

        result = JzRepoResource.createReferenceToItem(linkManager, getItemHandle(feedback));

        return result;
    }

    public void storeInteropCloneValue(String cloneValue, SrvcFeedback feedback) throws WvcmException
    {
        storeLinkedValue(cloneValue, LinkTypeInfo.CLONE, feedback.nest(90));
    }

    /**
     * Wraps the single value in a one-entry map so that a single store goes through the same
     * reference building, uniqueness checks and batched save as bulk stores.
     */
    private void storeLinkedValue(String targetURI, LinkTypeInfo linkTypeInfo, SrvcFeedback feedback) throws WvcmException
    {
        // Trace output is produced only when the provider's debug log is enabled.
        traceProxyWithState("saving", "target URI", targetURI);
        Map<JzRepoResource, String> sources2Values = new HashMap<JzRepoResource, String>( 1 );
        sources2Values.put( this, targetURI );

        storeLinkedValues( provider(), sources2Values, linkTypeInfo, feedback );
    }

    private static void ensureNoClonesOfSource(JzProvider provider, IItemReference reference, JzRepoResource source, SrvcFeedback feedback)
    throws WvcmException
    {
        // Any existing URI target of a clone link from the source counts as a conflict, whatever
        // the URI is.
        final IURIReference i = lookupTargetUriReference( provider, CcConnectorUtils.CLONE_LINK_TYPE, reference, feedback );

        if (i != null)
            throw new WvcmException(NLS.bind(Messages.JzRepoResource_ERROR_ITEM_ALREADY_HAS_CLONE_WITH_ITEM_ID,
                    JzRepoResource.getCurrentStateDisplayName(source.getItemHandle(feedback))), null, ReasonCode.CONFLICT);
    }

    private static void ensureNoCloneOfTarget(JzProvider provider, IURIReference uriReference, String cloneValue, SrvcFeedback feedback)
    throws WvcmException
    {
        if (hasClone(provider, uriReference, feedback))
            throw new WvcmException(NLS.bind(Messages.JzRepoResource_URI_ALREADY_HAS_CLONE_WITH_URI, cloneValue), null, ReasonCode.CONFLICT);
    }

    /**
     * Looks up clone links pointing at the URI; a link whose source is not an item maps to null
     * and so does not count.
     */
    public static boolean hasClone(JzProvider provider, IURIReference reference, SrvcFeedback feedback) throws WvcmException
    {
        // The map is a TreeMap ordered by URI, so the given reference finds an entry created from
        // a different reference object with the same URI.
        Map<IURIReference, IItemReference> clones = JzRepoResource.getClonesOfTargets( provider, feedback, Collections.singletonList( reference ) );
        if (clones.get( reference ) != null)
            return true;

        return false;
    }

    /**
     * Checked encoding errors from CcConnectorUtils are rethrown as unchecked
     * IllegalArgumentException carrying the value, so callers only see WvcmException or runtime
     * errors.
     */
    public static URI createUriFromValue(String value)
    throws WvcmException
    {
        try
        {
            URI result = CcConnectorUtils.createUriFromValue( value );
            return result;
        }
        catch (URISyntaxException e)
        {
            throw new IllegalArgumentException("Could not create URI from value: " + value, e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException("Could not create URI from value: " + value, e);
        }
    }

    /**
     * Inverse of createUriFromValue; an encoding failure becomes an IllegalArgumentException that
     * names the URI.
     */
    public static String createValueFromUri(URI uri) throws WvcmException
    {
        try
        {
            String result = CcConnectorUtils.createValueFromUri( uri );
            return result;
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException("Could not create value from URI: " + uri, e);
        }
    }

    /**
     * Finds the item whose link of the property's type points at the value's URI. Values with the
     * prefix tested below go through an interop proxy lookup instead; the result is null when
     * nothing matches.
     */
    public static IItemHandle lookupByValue(JzProvider provider, PropertyName<?> propertyName, final String value, SrvcFeedback feedback)
    throws WvcmException
    {
        // This test runs before the property name is checked, so such values are accepted for any
        // property name.
        if (value.startsWith( "CQ%3A" ))
            return lookupWorkItemByCqInteropUri(provider, value, feedback);

        final LinkTypeInfo linkTypeInfo = LinkTypeInfo.lookup( propertyName );
        // Only link-backed properties can be searched by value; interop state values are not
        // searched here.
        if (linkTypeInfo == null)
            throw new IllegalArgumentException(feedback.format("unsupported property name for linked value lookup {0}.{1}", propertyName.getNamespace(), propertyName.getName()));

        URI uri = createUriFromValue( value );
        final IURIReference reference = createReferenceToUri( getLinkManager(provider), uri );

        // Queries links by target; if several items link to the same URI the map keeps whichever
        // link was put last.
        Map<IURIReference, IItemReference> items = JzRepoResource.getObjectsLinkedToTargets( provider, linkTypeInfo.linkType, Collections.<IURIReference>singletonList( reference ), feedback );
        final IItemReference itemReference = items.get( reference );
        final IItemHandle result = itemReference == null ? null : itemReference.getReferencedItem();

        return result;
    }

    protected static Map<IURIReference, IItemReference> getClonesOfTargets(JzProvider provider, SrvcFeedback feedback, List<IURIReference> uriReferences) throws WvcmException
    {
        return getObjectsLinkedToTargets( provider, CcConnectorUtils.CLONE_LINK_TYPE, uriReferences, feedback );
    }

    /**
     * Finds links of one type that end at any of the given URIs, querying in chunks of
     * provider.getMaxNumQueryEntries(). Example: 250 references with a chunk size of 100 are
     * queried as 100, 100 and 50. A chunk size of zero makes the integer division below throw
     * ArithmeticException.
     */
    private static Map<IURIReference, IItemReference> getObjectsLinkedToTargets(JzProvider provider, final String linkType, List<IURIReference> uriReferences, SrvcFeedback feedback) throws WvcmException
    {
        final String[] linkTypeIds = new String[]{ linkType };
        ILinkManager linkManager = getLinkManager(provider);

        try
        {
            final int inputCount = uriReferences.size();
            final Collection<ILink> links = new ArrayList<ILink>( inputCount ); // there will be more than this many if there is more than one link per resource

            final int queryBatchSize = provider.getMaxNumQueryEntries();
            final int numberOfBatches = inputCount / queryBatchSize;
            final int remainder = inputCount % queryBatchSize;

            for (int fromIndex = 0; fromIndex < inputCount; )
            {
                final int thisChunkSize = Math.min( inputCount - fromIndex, queryBatchSize );
                // subList is a view over the caller's list, copied into an array right away for
                // the query.
                final List<IURIReference> chunkList = uriReferences.subList( fromIndex, fromIndex + thisChunkSize );

                final IURIReference[] chunk = chunkList.toArray( new IURIReference[thisChunkSize] );

                IProgressMonitor submonitor = JzProvider.getMonitor(feedback, 100);
                final Collection<ILink> theseLinks = linkManager.findLinksByTarget(linkTypeIds, chunk, submonitor)
                .getAllLinksFromHereOn()
                .getLinksById(linkType);

                links.addAll( theseLinks );

                fromIndex += thisChunkSize;
            } // for each batch

            // Results of all chunks are merged before the map is built, so a URI matched in
            // several chunks is handled the same as within one.
            return list2MapKeyedByUriReference(links);
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException(e);
        }
    }

    /**
     * Keys the links by target URI reference and stores the source item reference, or null when
     * the source is not an item; for a repeated URI the later link replaces the earlier one.
     */
    private static Map<IURIReference, IItemReference> list2MapKeyedByUriReference(final Collection<ILink> links)
    {
        Map<IURIReference, IItemReference> results = new TreeMap<IURIReference, IItemReference>( new URIRefComparator() );

        for (ILink link : links)
        {
            final IReference targetRef = link.getTargetRef();

            // Every link fetched by the target query is expected to end at a URI; any other target
            // stops the whole conversion with IllegalStateException.
            if (!targetRef.isURIReference())
                throw new IllegalStateException("internal error: Clone link target reference is not a URI reference");

            final IURIReference key = (IURIReference)targetRef;
            final IReference sourceRef = link.getSourceRef();

            final IItemReference result = sourceRef.isItemReference() ? (IItemReference)sourceRef : null;

            results.put( key, result );
        }
        return results;
    }

    private static IItemHandle lookupWorkItemByCqInteropUri(JzProvider provider, final String value, SrvcFeedback feedback)
    throws WvcmException
    {
        IItemHandle result = null;

        IInteropManager interopManager = JzRepoResource.getInteropManager(provider);
        try
        {
            // The value is used as the URI exactly as given; URI.create throws
            // IllegalArgumentException on a malformed value. No proxy means null is returned.
            final IExternalProxy proxy = interopManager.findProxybyUri(java.net.URI.create( value ), JzProvider.getMonitor( feedback, 50 ));
            if (proxy == null)
                return null;

            result = interopManager.getTargetItem(proxy, JzProvider.getMonitor( feedback, 100 ));
            return result;
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException( e );
        }
    }

    /**
     * The debug check comes first so that the item handle behind the id string is resolved only
     * when tracing is on.
     */
    void traceProxyWithState(String verb, String name, String value) throws WvcmException
    {
        final JzProvider provider = provider();

        if (provider.isDebugLogEnabled())
            traceProxyWithState(provider, verb, name, value, getItemIdString());
    }

    /**
     * Passes a null feedback, so it relies on getItemHandle's cache or on a computeItemHandle that
     * ignores the feedback, as the one in this class does.
     */
    protected String getItemIdString() throws WvcmException
    {
        return getItemHandle((SrvcFeedback)null).getItemId().getUuidValue();
    }

    public static void traceProxyWithState(JzProvider provider, String verb, String name, String value, final String id)
    {
        if (provider.isDebugLogEnabled())
        {
            int len = value == null ? 0 : value.length();
            // Long values are shortened to their first 200 characters. Example: a 70000-character
            // value logs length 70000 and a 200-character prefix; a null value logs length 0 and
            // "{null}".
            int display = len <= 200 ? len : 200;
            final String valueString = value == null ? "{null}" : value.substring( 0, display );
            provider.logDebug(String.format("%s property: %s value length: %d, prefix: %s on %s\n", verb, name, len, valueString, id));
        }
    }

    public String getItemStateDisplayName(IVersionableHandle itemHandle, IConfiguration config, SrvcFeedback feedback) throws WvcmException
    {
        String result = lookupItemStateDisplayName(itemHandle, config, feedback);
        // Turns the null of lookupItemStateDisplayName into a NOT_FOUND WvcmException.
        if (result == null)
            throw new WvcmException("Could not get Item State Display Name", null, ReasonCode.NOT_FOUND);

        return result;
    }

    public String lookupItemStateDisplayName(IVersionableHandle itemHandle, IConfiguration config, SrvcFeedback feedback) throws WvcmException
    {
        // Fetches the versionable in this configuration to learn its state id, since a bare handle
        // may carry none; the name is then built from that state.
        IVersionable meWithStateId = lookupItemState(itemHandle, config, feedback);
        if (meWithStateId == null)
            return null;

        final String myURIString = JzRepoResource.getItemStateDisplayName( meWithStateId );
        return myURIString;
    }

    public IVersionable lookupItemState(IVersionableHandle itemHandle, IConfiguration config, SrvcFeedback feedback)
    throws WvcmException
    {
        try
        {
            // Fetches a partial item with no property list, enough to carry the item and state
            // ids.
            IVersionable meWithStateId = config.fetchPartialItem(itemHandle, null, JzProvider.getMonitor( feedback, 100 ));
            return meWithStateId;
        }
        catch (ItemNotFoundException e)
        {
            // An item absent from the configuration is reported as null rather than as an
            // exception; any other repository failure is wrapped.
            return null;
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException( e );
        }
    }

    /**
     * The version history location under a component is named by the item's current-state name, so
     * it is the same for every state of the item.
     */
    public static JzLocation getVersionHistoryLocation(JzLocation compLoc, IVersionableHandle vH) throws WvcmException
    {
        return compLoc.createVersionHistoryLocation( getCurrentStateDisplayName(vH) );
    }

    /**
     * Chooses the proxy class from the item type: files, folders and symbolic links each get their
     * own class, and any other type throws IllegalStateException.
     */
    public static JzRepoControllableResource createFromVersionable(JzProvider provider, JzLocation loc, IVersionableHandle vH)
    {
        JzRepoControllableResource result = null;
        IItemType t = vH.getItemType();

        if (t.equals( IFileItem.ITEM_TYPE ))
            result = new JzRepoControllableResource( provider, loc);
        else if (t.equals( IFolder.ITEM_TYPE ))
            result = new JzRepoControllableFolder( provider, loc);
        else if (t.equals( ISymbolicLink.ITEM_TYPE ))
            result = new JzRepoSymbolicLink( provider, loc);
        else
            throw new IllegalStateException("did not recognize item type" + t.toString());

        // The handle is seeded into the cache, so the new proxy does not resolve its location
        // again.
        result.setItemHandle( vH );
        return result;
    }

    public boolean isDebugLogEnabled()
    {
        return provider().isDebugLogEnabled();
    }

    /**
     * The logging helpers here only forward to the provider, so log output from resources and from
     * the provider goes to the same place.
     */
    public void logCreation(String objectKind, JzLocation requestedLocation, String resourceIdentifer, String otherInfo)
    {
        provider().logCreation( objectKind, requestedLocation, resourceIdentifer, otherInfo );
    }

    public void logCreation(String objectName, JzLocation objectLocation)
    {
        provider().logCreation( objectName, objectLocation );
    }

    public void logInfo(String msg)
    {
        provider().logInfo( msg );
    }

    public void logDebug(String msg)
    {
        provider().logDebug( msg );
    }

    public void logIgnoredExceptionAsAlwaysVisible(String methodName, Exception e, String extraDescription)
    {
        provider().logIgnoredExceptionAsAlwaysVisible( methodName, e, extraDescription );
    }

    public void logIgnoredExceptionAsNotAlwaysVisible(String methodName, Exception e, String extraDescription)
    {
        provider().logIgnoredExceptionAsNotAlwaysVisible( methodName, e, extraDescription );
    }

    /**
     * Returns a map of this folder's children keyed by child name.
     * @param childrenAreVersionHistories
     * @param config
     * @param feedback
     * @return
     * @throws WvcmException
     */
    public Map<String, JzRepoResource> childMap(final boolean childrenAreVersionHistories,
            final IConfiguration config, final SrvcFeedback feedback) 
    throws WvcmException
    {
        // Builds proxies for the children of this folder in the given configuration, keyed by
        // entry name, so getItemHandle must yield a folder handle.
        final JzLocation loc = location();
        final JzProvider provider = provider();

        final IFolderHandle folder = (IFolderHandle)getItemHandle( feedback.nest( 10 ) );

        // Version history children are placed under the component of the configuration, not under
        // this folder's location.
        final JzLocation compLoc = JzRepoComponent.createComponentLocation(config.component());

        try
        {
            // One call returns all child entries by name; names are unique within the folder, so
            // each map key is set once.
            final Map<String, IVersionableHandle> kids = config.childEntries( folder, JzProvider.getMonitor( feedback, 100 ) );
            final Map<String, JzRepoResource> result = new HashMap<String, JzRepoResource>( kids.size() );

            for (final String childName : kids.keySet())
            {
                final IVersionableHandle vH = (IVersionableHandle)kids.get( childName );
                // Version history children are addressed by item id through their display name,
                // while other children become controllable resources under this folder's location
                // with their entry name.
                final JzRepoResource value = childrenAreVersionHistories
                ? new JzRepoVersionHistory(provider, compLoc.createVersionHistoryLocation( getCurrentStateDisplayName(vH) ))
                : createFromVersionable(provider, loc.child(childName), vH);

                    result.put( childName, value );
            }

            return result;
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException( e );
        }
    }

    public static final String SINGLE_QUOTE = String.valueOf( '\'' );

    /**
     * Maps a repository exception to a WVCM reason code.
     * @param e
     * @return
     */
    public static ReasonCode exceptionToReasonCode( final Throwable e )
    {
        // Permission denial maps to UNAUTHORIZED and a missing item to NOT_FOUND; every other
        // throwable, null included, maps to FORBIDDEN.
        ReasonCode result = ReasonCode.FORBIDDEN;

        if (e instanceof PermissionDeniedException)
            result = ReasonCode.UNAUTHORIZED;
        else if (e instanceof ItemNotFoundException)
            result = ReasonCode.NOT_FOUND;

        return result;
    }

    // Compares through a generated helper workspace seeded from this connection.
    protected List<SrvcCompareReport> computeWvcmCompareReport(final IConnection thisConn, final IConnection otherConn,
            final List<IComponentHandle> includedComponents, final List<IComponentHandle> excludedComponents,
            final CompareFlag[] flags, SrvcFeedback feedback)
    throws WvcmException
    {
        // Activities are compared only when the flags include ACTIVITIES; a null flag array skips
        // them.
        final boolean computeActivityReport = flags != null && Arrays.asList( flags ).contains( CompareFlag.ACTIVITIES );

        final boolean thisIsBaselineConnection = thisConn instanceof IBaselineConnection;
        final boolean otherIsBaselineConnection = otherConn instanceof IBaselineConnection;

        // Fixed hint location and name for the generated helper workspace.
        final JzLocation helperWsHintLocation = new JzLocation( "doCompareHelper" );
        List<SrvcCompareReport> results = new ArrayList<SrvcCompareReport>();

        final boolean debugLogEnabled = isDebugLogEnabled();
        // Component names are resolved only for the debug log, since each name costs a component
        // lookup.
        if (debugLogEnabled) {
            String includedNames = commaSeparatedComponentNames(includedComponents, feedback.nest( 3 ));
            this.logDebug("included components: " + includedNames);
            String excludedNames = commaSeparatedComponentNames(excludedComponents, feedback.nest( 8 ));
            this.logDebug("excluded components: " + excludedNames);
        }

        IWorkspaceConnection helperWsConn = null;
        JzRepoWorkspace helperWs = null;
        try
        {
            // A baseline cannot be compared directly, so an empty helper workspace is created and
            // the first included component is added, seeded from this baseline; the list must
            // therefore hold at least one component.
            if (thisIsBaselineConnection) // this must be an BaselineConnection
            {
                helperWs = JzRepoWorkspace.doCreateGeneratedWorkspace( provider(), helperWsHintLocation, null, null, "doCompareHelper", null, null, feedback.nest( 10 ) );
                helperWsConn = helperWs.getConnection( feedback );
                helperWsConn.applyComponentOperations( Collections.singletonList( new IComponentAdditionOp()
                {
                    public IConnection getSeedConnection()
                    {
                        return thisConn;
                    }

                    public IComponentHandle getComponent()
                    {
                        return includedComponents.get( 0 );
                    }

                    public boolean requiresDetails()
                    {
                        return false;
                    }
                } ), JzProvider.getMonitor( feedback, 20 ) );
            }
            else
            {
                // For a workspace connection the helper workspace is generated from the resolved
                // workspace itself, so it starts with the same components and configuration.
                helperWs = JzRepoWorkspace.doCreateGeneratedWorkspace( provider(), helperWsHintLocation, null, null, "doCompareHelper", ((IWorkspaceConnection)thisConn).getResolvedWorkspace(), null, feedback.nest( 10 ) );
                helperWsConn = helperWs.getConnection( feedback.nest( 20 ) );


                if (debugLogEnabled)
                {
                    String helperNames = commaSeparatedComponentNames(helperWsConn.getComponents(), feedback.nest(21));
                    this.logDebug("components in helper workspace: " + helperNames);
                }
            }

            IChangeHistorySyncReport activityReport = null;
            if (computeActivityReport) {

                // The other side is compared as a baseline or as a flow node, depending on its
                // connection type.
                if (otherIsBaselineConnection)
                    activityReport = helperWsConn.compareToBaseline( ((IBaselineConnection)otherConn).getBaseline(), JzProvider.getMonitor( feedback, 25 ) );
                else
                    activityReport = helperWsConn.compareTo( (IFlowNodeConnection)otherConn, 0, Collections.EMPTY_LIST, JzProvider.getMonitor( feedback, 25 ) );

                // Activity entries are added before the version entries, so they come first in the
                // result list.
                addActivitiesToReport(activityReport, results);
            }

            IUpdateReport comparisonReport = null;



            final IProgressMonitor monitor50 = JzProvider.getMonitor( feedback, 50 );
            if (thisIsBaselineConnection)
            {
                // Replacing the component with the other side's seed makes the returned update
                // report describe the differences; requiresDetails is true here so the report
                // carries per-item updates.
                comparisonReport = helperWsConn.applyComponentOperations(Collections.singletonList(new IComponentReplacementOp()
                {
                    public IComponentHandle getComponent()
                    {
                        return includedComponents.get(0);
                    }

                    public boolean requiresDetails()
                    {
                        return true;
                    }

                    public IConnection getSeedConnection()
                    {
                        return otherConn;
                    }
                }), monitor50);
            }
            else // comparing workspace to workspace
                comparisonReport = helperWsConn.compareConfigurations((IFlowNodeConnection)otherConn, null, monitor50);

            // Any conflict in the update report raises FORBIDDEN; otherwise each item update
            // becomes added, deleted or changed versions.
            computeWvcmCompareReport(comparisonReport, results, feedback.nest( 90 ));

        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException( e );
        }
        finally
        {
            // The helper workspace is unbound on success and on failure alike, once it has been
            // created.
            if (helperWs != null)
                helperWs.doUnbindAll( feedback );
        }

        return results;
    }
    /**
     * Joins component names with JzProvider.COMMA_SPACE; an empty collection gives an empty
     * string, and each name requires a component lookup.
     */
    public String commaSeparatedComponentNames(Collection<IComponentHandle> componentHandles, SrvcFeedback feedback) throws WvcmException {
        StringBuffer names = new StringBuffer();
        boolean insertComma = false;
        for (IComponentHandle componentHandle : componentHandles) {
            if (insertComma)
                names.append( JzProvider.COMMA_SPACE );
            else
                insertComma = true;
            names.append(JzRepoComponent.create(componentHandle, provider()).getName(feedback));
        }
        return names.toString();
    }

    protected void computeWvcmCompareReport(IUpdateReport comparisonReport, List<SrvcCompareReport> results, SrvcFeedback feedback)
    throws WvcmException
    {

        final JzProvider provider = provider();

        // A comparison that produced conflicts is rejected as a whole before any entry is added.
        int conflictCount = comparisonReport.conflicts().size();
        if (conflictCount > 0)
            throw new WvcmException("computeWvcmCompareReport: " + "expected zero conflicts.  found: " + Integer.toString(conflictCount),
                    ReasonCode.FORBIDDEN);

        Collection<IItemUpdateReport> updates = comparisonReport.updates();

        logDebug("computing Wvcm Compare Report with item updates: " + Integer.toString(updates.size()));

        for (final IItemUpdateReport u : updates) {
            IVersionableHandle previousState = u.getPreviousState();
            IVersionableHandle newCurrentState = u.getNewCurrentState();
            final JzRepoComponent priorJzRepoComponent = JzRepoComponent.create(u.getPriorComponent(), provider);
            final JzRepoComponent newJzRepoComponent = JzRepoComponent.create(u.getComponent(), provider);
            // A missing previous state is an addition and a missing new state a deletion. With
            // both present, the same component gives one changed version; otherwise the move is
            // reported as a deletion from the prior component followed by an addition to the new
            // one.
            if (previousState == null)
                results.add(new SrvcAddedVersion(versionableToVersion(provider, newJzRepoComponent, newCurrentState, feedback)));
            else if (newCurrentState == null)
                results.add(new SrvcDeletedVersion(versionableToVersion(provider, newJzRepoComponent, previousState, feedback)));
            else if (priorJzRepoComponent.getComponentItemHandle(feedback.nest(10)).sameItemId(newJzRepoComponent.getComponentItemHandle(feedback.nest(20)))) // same component
                results.add(new SrvcChangedVersion(versionableToVersion(provider, newJzRepoComponent, previousState, feedback.nest(50)), versionableToVersion(provider, newJzRepoComponent, newCurrentState, feedback)));
            else
            {
                results.add(new SrvcDeletedVersion(versionableToVersion(provider, priorJzRepoComponent, previousState, feedback.nest(50))));
                results.add(new SrvcAddedVersion(versionableToVersion(provider, newJzRepoComponent, newCurrentState, feedback)));
            }
        }
    }

    protected void addActivitiesToReport(IChangeHistorySyncReport activityReport, List<SrvcCompareReport> results)
            throws WvcmException
    {
        // incoming change sets are reported as added activities, outgoing ones as deleted activities
        if (activityReport != null)
        {
            final JzProvider provider = provider();

            List<JzRepoChangeSet> changeSets = createWvcmChangeSetsForJazzChangeSets(provider, activityReport.incomingChangeSets());
            for (JzRepoChangeSet cs : changeSets)
                results.add(new SrvcAddedActivity(cs));

            changeSets.clear();
            changeSets = createWvcmChangeSetsForJazzChangeSets(provider, activityReport.outgoingChangeSets());
            for (JzRepoChangeSet cs : changeSets)
                results.add(new SrvcDeletedActivity(cs));
        }
    }

    protected ArrayList<JzRepoChangeSet> createWvcmChangeSetsForJazzChangeSets( final JzProvider provider, List<IChangeSetHandle> incomingCS )
    throws WvcmException
    {
        // Each change set proxy is fetched from the provider by the location built from the change
        // set's "URI:" display name, keeping input order.
        ArrayList<JzRepoChangeSet> changeSets = new ArrayList<JzRepoChangeSet>( incomingCS.size() );
        for (final IChangeSetHandle cSH : incomingCS)
        {
            final String displayName = getCurrentStateDisplayName( cSH );
            final JzRepoChangeSet serverProxy = (JzRepoChangeSet)provider.get( JzLocation.createChangeSetLocation( displayName ), null );
            changeSets.add( serverProxy );
        }
        return changeSets;
    }

    /**
     * Builds the version proxy at the component's version location named by the exact state of the
     * versionable, so two states of one item get different proxies.
     */
    static JzRepoVersion versionableToVersion(final JzProvider provider, final JzRepoComponent newJzRepoComponent,
            final IVersionableHandle versionableHandle, SrvcFeedback feedback) throws WvcmException
    {
        final String displayName = JzRepoResource.getItemStateDisplayName(versionableHandle);
        final JzRepoVersion result = JzRepoVersion.createAppropriateProxy(provider, newJzRepoComponent.location().createVersionLocation( displayName ), versionableHandle, feedback);
        return result;
    }

    public static List<IWorkspaceHandle> findAllStreamsOrWorkspacesByName(final JzProvider provider, final String name,
            final boolean findStreams, final IProgressMonitor monitor) throws WvcmException
    {
        final ITeamRepository repo = provider.getRepo();
        final IWorkspaceManager wm = SCMPlatform.getWorkspaceManager( repo );
        final IWorkspaceSearchCriteria crit = IWorkspaceSearchCriteria.FACTORY.newInstance();

        crit.setExactName( name );
        // The search asks for an exact name, with the kind code picked by findStreams.
        crit.setKind( findStreams ? 1 : 2 );

        try
        {
            return wm.findWorkspaces(crit, 100, monitor);
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException(e);
        }
    }

    /**
     * Adds the versions of the root folder of the given configuration and of everything below it to result.
     * @param provider
     * @param comp
     * @param config
     * @param result
     * @param feedback
     * @throws WvcmException
     */
    public static void getVersionList(JzProvider provider, JzRepoComponent comp, final IConfiguration config, List<JzRepoVersion> result, SrvcFeedback feedback) throws WvcmException
    {
        try
        {
            // The root folder comes first in the list, and its subtree is then added depth-first.
            IFolderHandle root = config.partialRootFolder(null, JzProvider.getMonitor(feedback, 30));

            result.add(versionableToVersion(provider, comp, root, feedback.nest(60)));

            computeVersionList(provider, comp, config, root, result, feedback);
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException(e);
        }
    }

    /**
     * Appends each child of the folder and, for a child folder, its whole subtree before moving on
     * to the next sibling, so the recursion depth equals the folder nesting depth.
     */
    private static void computeVersionList(JzProvider provider, JzRepoComponent comp, final IConfiguration config, IFolderHandle folderHandle, List<JzRepoVersion> versionList, SrvcFeedback feedback) throws WvcmException
    {
        try
        {
            Map<String, IVersionableHandle> kids = config.childEntries(folderHandle, JzProvider.getMonitor(feedback, 30));
            int size = kids.size();
            int count = 0;

            for (IVersionableHandle childHandle : kids.values())
            {
                int done = JzProvider.FB_BASE(31, 95, count++, size);
                versionList.add(versionableToVersion(provider, comp, childHandle, feedback.nest(done)));
                // Only folders are descended into; files and symbolic links are leaves.
                if (childHandle.getItemType().equals(IFolder.ITEM_TYPE))
                    computeVersionList(provider, comp, config, (IFolderHandle)childHandle, versionList, feedback.nest(done + 5));
            }

        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException(e);
        }
    }

    /**
     * Stores, as custom properties, the property updates that the creation step did not already
     * apply. Strings go through the scalar path and lists through the link path, both with
     * initialize set, so an already existing scalar value raises CANNOT_OVERWRITE.
     */
    protected void doCreateResourceHelper(Map<PropertyName<?>, PropValue> updates, List<PropertyName<?>> updated, SrvcFeedback f) throws WvcmException
    {
        // The caller's map is copied, so removing the names that are already handled leaves the
        // caller's map unchanged.
        final Map<PropertyName<?>, PropValue> remainingUpdates = new HashMap<PropertyName<?>, PropValue>(updates);
        for (PropertyName<?> propertyName : updated)
            remainingUpdates.remove(propertyName);

        Set<Map.Entry<PropertyName<?>, PropValue>> s = remainingUpdates.entrySet();

        for (Map.Entry<PropertyName<?>, PropValue> entry : s)
        {
            PropertyName<?> propertyName = entry.getKey();
            PropValue propValue = entry.getValue();
            Object valueObject = propValue.get_value();

            if (valueObject instanceof String)
                storeCustomProperty(propertyName, (String)valueObject, true, f);
            else if (valueObject instanceof List<?>)
                storeCustomProperty( propertyName, (List<?>)valueObject, true, f );
            else
                throw new IllegalArgumentException("Cannot set properties of with value class: " + valueObject.getClass().getName());

            // assure we never touch this again
            updated.add(propertyName);
        }
    }

    /**
     * Callback for forEachLink, called once for each link fetched.
     */
    public interface IVisitCloneLink
    {
        /**
         * 
         * @param link
         * @return whether the link was visited
         * @throws WvcmException 
         */
        boolean visit(ILink link) throws WvcmException;
    }

    /**
     * Visitor that counts every link it sees and, separately, the links from an item to a URI,
     * printing each of the latter to standard output.
     */
    public static class CountingVisitor implements IVisitCloneLink
    {
        private int _visits = 0;
        private int _matches = 0;
        private boolean _verbose = false;

        public CountingVisitor(boolean verbose)
        {
            this._verbose = verbose;
        }

        @Override
        public boolean visit(ILink cloneLink) throws WvcmException
        {
            ++_visits;
            final IReference sourceRef = cloneLink.getSourceRef();
            final IItemHandle referencedItem = sourceRef.isItemReference() ? ((IItemReference)sourceRef).getReferencedItem() : null;

            final IReference targetRef = cloneLink.getTargetRef();
            final String targetString = targetRef.isURIReference() ? JzRepoResource.createValueFromUri((((IURIReference)targetRef)).getURI()) : null;

            // Only links from an item to a URI count as matches; other links are counted as visits
            // only.
            if (referencedItem != null && targetString != null)
            {
                ++_matches;
                printCloneLinkInfo( referencedItem, targetString, _verbose );
            }

            return true;
        }

        public int getVisits()
        {
            return _visits;
        }

        public int getMatches()
        {
            return _matches;
        }

        public static void printCloneLinkInfo(final IItemHandle thisItem, String uriString, boolean verbose)
        throws WvcmException
        {
            // Verbose mode prints the item's "URI:" name, otherwise only its item type name.
            final String thisString = verbose ? JzRepoResource.getCurrentStateDisplayName( thisItem ) : thisItem.getItemType().getName();
            System.out.printf("thisInfo: %s, otherUri: %s\n", thisString, uriString);
        }

        /**
         * Zeroes both counters so the visitor can be reused; the verbose setting is kept.
         */
        public void reset()
        {
            _visits = 0;
            _matches = 0;
        }
    }

    public static void forEachCloneLink(JzProvider provider, IVisitCloneLink visitor)
    throws WvcmException
    {
        forEachLink( provider, CcConnectorUtils.CLONE_LINK_TYPE, visitor );
    }

    @SuppressWarnings("unchecked")
    public static void forEachLink(JzProvider provider, String linkType, IVisitCloneLink visitor)
    throws WvcmException
    {
        // Queries link items directly through the repository query service, filtering on the link
        // name equal to the given type.
        final IQueryService querySvc = 
            (IQueryService) ((IClientLibraryContext) provider.getRepo()).getServiceInterface(IQueryService.class);

        final AuditableLinkQueryModel model = AuditableLinkQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

        final List<Object> queryParams = new ArrayList<Object>();
        // The placeholder is filled by position from queryParams, which holds the link type as its
        // only entry.
        final IStringInputArg placeholder = query.newStringArg();
        final IPredicate eqPred = model.name()._eq( placeholder );
        queryParams.add( linkType );
        query.filter( eqPred );
        query.distinct();

        IItemQueryPage page = null;
        // Each page holds at most provider.getMaxQuerySize() handles; later pages are requested
        // with the token and start position of the previous page until hasNext is false.
        final int pageSize = provider.getMaxQuerySize();

        try 
        {
            page = querySvc.queryItems( query, queryParams.toArray(), pageSize );
            visit( provider, page.getItemHandles(), visitor);

            while (page.hasNext()) {
                page = (IItemQueryPage) querySvc.fetchPage( page.getToken(),
                        page.getNextStartPosition(), pageSize);
                visit(provider, page.getItemHandles(), visitor);
            }
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException( e );
        }
    }

    private static void visit(JzProvider provider, List<?> handles, IVisitCloneLink visitor)
    throws WvcmException
    {
        final IProgressMonitor fakeMonitor = new NullProgressMonitor();
        try
        {
            // Each page's handles are fetched as complete items before visiting; a null entry is
            // skipped.
            final List<?> items = provider.getRepo().itemManager().fetchCompleteItems( handles, 0, fakeMonitor );

            for (final Object item : items)
            {
                if (item == null) continue; // skip items that could not be fetched
                final ILink link = (ILink)item;

                visitor.visit( link );
            }
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException( e );
        }
    }

    /**
     * Turns a wildcard pattern into a SQL LIKE pattern: '*' becomes '%', '?' becomes '_', and
     * literal '_', '%' and backslash are escaped. Example: "a*b_c" with both flags gives
     * "%a%b\_c%". Empty text gives an empty result even with both flags, since the loop never
     * runs.
     */
    public static String convertToQueryPattern(final String text,
            final boolean matchAnyAtBeginning, final boolean matchAnyAtEnd) 
    {
        final StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < text.length(); i++) 
        {
            char ch = text.charAt(i);

            // A leading '*' already becomes '%', so the extra '%' is added only when the first
            // character is something else.
            if (matchAnyAtBeginning && i == 0 && ch != '*')
                buffer.append("%");

            // remap * and ? to SQL wildcards, escape the SQL wildcard and escape characters
            switch (ch) 
            {
                case '*':
                    buffer.append("%");
                    break;
                case '?':
                    buffer.append("_");
                    break;
                case '_': // escaped
                    buffer.append("\\_");
                    break;
                case '%': // escaped
                    buffer.append("\\%");
                    break;
                case '\\':
                    buffer.append("\\\\");
                    break;

                default:
                    buffer.append(ch);
            }

            // Likewise a trailing '*' already matches anything to the end, so no second '%' is
            // appended after it.
            if (matchAnyAtEnd && i == text.length() - 1 && ch != '*')
                buffer.append("%");
        }

        return buffer.toString();
    }
}

/*
 * Maps one versionable item in a Jazz SCM repository onto a WVCM version history resource, located
 * under the component that owns the item. The owning component comes from the resource's location,
 * else from a custom property on the item, else from the provider's default component, and it
 * determines version locations and workspace configurations. From the item handle the class
 * derives the item's versions, the controllable resources in a workspace, and clone lookups
 * through the link manager. It builds its version list by paging through every change set that
 * touched the item and linking each after-state to its predecessors and merge states in a forest.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.ri.impl.VersionHistoryImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wvcm.ControllableResource;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;

/**
 * A version history resource keyed by an IVersionableHandle; most methods fetch that handle
 * through getItemHandle(feedback) and combine it with the owning component's location.
 */
public class JzRepoVersionHistory extends JzRepoResource {

  public JzRepoVersionHistory(JzProvider provider, Location loc) {
    super(provider, loc);
  }

  @Override
  public Class<?> get_proxyClass() {
    return VersionHistoryImpl.class;
  }

  // PRE: feedback not null
  public JzRepoControllableResource createControllableResource(final JzRepoWorkspace jzWS, final SrvcFeedback feedback)
    throws WvcmException {
    JzProvider provider = provider();
    JzRepoComponent comp = getJzRepoComponent(feedback);
    IConfiguration config = jzWS.lookupConfiguration(comp.location(), feedback);
    if (config == null) return null;
    try {
      IVersionableHandle me = (IVersionableHandle)getItemHandle(feedback);
      // locateAncestors gets a one-element list, so the single report at index 0 belongs to this
      // item.
      IAncestorReport ancestorReport = (IAncestorReport)config.locateAncestors(Collections.singletonList(me),
                                                              JzProvider.getMonitor(feedback, 100)).get(0);
      List<INameItemPair> heritage = ancestorReport.getNameItemPairs();
      if (heritage.size() == 0) return null;
      // The resource location is the workspace's base location for the component, extended by the
      // names along the item's ancestor path.
      JzLocation bcfLoc = jzWS.computeBcfLoc(config.component());
      JzLocation crLoc = createCompoundLocation(bcfLoc, heritage);
      final JzRepoControllableResource result =
        JzRepoControllableResource.createFromVersionable(provider, crLoc, me);
      return result;
    }
    catch (TeamRepositoryException e) {
      throw JzProvider.wrapException(e);
    }
  }
  
  /**
   * Appends each non-null binding name in order as a child segment; pairs without a name add
   * nothing. Names [null, "src", "A.java"] yield parent.child("src").child("A.java"), and an empty
   * list returns parent itself.
   */
  public static JzLocation createCompoundLocation(JzLocation parent, List<INameItemPair> heritage)
    throws WvcmException {
    JzLocation result = parent;
    for (INameItemPair nameItemPair : heritage) {
      final String bindingName = nameItemPair.getName(); 
      if (bindingName != null) {
        result = result.child(bindingName);
      }
    }
    return result;
  }

  /** 
   *  resolves resource identifier, root version and child list here; everything else goes to the superclass
   */
  public Object getThisProperty(PropertyNameList.PropertyName<?> propertyName, SrvcResource configuration, SrvcFeedback feedback)
    throws WvcmException {
    if (propertyName.equals(Resource.RESOURCE_IDENTIFIER)) {
      return getVersionHistoryResourceIdentifier(feedback);
    }
    if (propertyName.equals(VersionHistory.ROOT_VERSION)) {
      return getRootVersion();
    }
    if (propertyName.equals(Folder.CHILD_LIST)) {
        // The child list is every version of the item, built from its change-set history, so this
        // property costs repository queries.
        return getAllVersions(feedback);
    }
    return super.getThisProperty(propertyName, configuration, feedback);
  }
  public String getVersionHistoryResourceIdentifier(SrvcFeedback feedback)
    throws WvcmException {
    // The identifier is derived from the owning component's location and the item handle, not from
    // this resource's own location string.
    JzLocation verLoc = getVersionHistoryLocation(this.getJzRepoComponent(feedback).location(),
                                                  (IVersionableHandle)getItemHandle(feedback));
    return verLoc.string();
  }

  public JzRepoVersion getRootVersion() throws WvcmException {
    // The root version's location is derived from this history's location and does not depend on
    // the item handle.
    JzLocation verLoc = this.location().createRootVersionLocation();
    final JzRepoVersion result = new JzRepoRootVersion(provider(), verLoc);
    return result;
  }

  public void setPropertyFromClient(PropertyNameList.PropertyName<?> propertyName, Object value, boolean initialize,
      SrvcFeedback feedback) throws WvcmException {
    // The interop clone value is handled here; every other property is handled by the superclass.
    if (propertyName.equals(InteropCore.PN_CLONE)) {
      storeInteropCloneValue((String)value, feedback);
    } else {
      super.setPropertyFromClient(propertyName, value, initialize, feedback);
    }
  }

  public void removePropertyFromClient(PropertyNameList.PropertyName<?> propertyName, SrvcFeedback feedback) throws WvcmException {
    if (propertyName.equals(InteropCore.PN_CLONE)) {
      removeInteropCloneValue(feedback);
    } else {
      super.removePropertyFromClient(propertyName, feedback);
    }
  }

  
  /**
   * A component named in this location's context wins. Only when the location has none is the
   * item's custom property or the provider default consulted, which may yield null.
   */
  private static JzRepoComponent lookupJzRepoComponent(JzProvider provider,
                                                       JzLocation myLoc, IVersionableHandle vH,
                                                       SrvcFeedback feedback)
    throws WvcmException {
    JzLocation compLoc = myLoc.lookupContextLocation(JzLocation.Kind.Component);
    if (compLoc != null) {
      return JzRepoComponent.lookup(provider, compLoc, feedback);
    }
    return lookupJzRepoComponent(provider, vH, feedback);
  }
  
  /** 
   *  uses the component that vH has recorded as custom property;
   *  if there is none, falls back to the provider's default component
   */
  public static
    JzRepoComponent lookupJzRepoComponent(JzProvider provider,
                                          IVersionableHandle vH,
                                          SrvcFeedback feedback)
    throws WvcmException {
    IComponentHandle cH = null;
    
    // The custom property holds a component location string that is parsed directly into a
    // JzLocation.
    final String componentCurrentStateDisplayName =
      (String)getCustomProperty(provider, vH, getVHInitialComponentPropertyName(), feedback);
    if (componentCurrentStateDisplayName == null) {
      // With no recorded component the provider's default component RI is used; if that is also
      // null, or its lookup fails, cH stays null and the method returns null.
      final String defaultComponentRI = provider.getDefaultComponentRI();
      if (defaultComponentRI != null) {
        JzLocation compLoc = new JzLocation(defaultComponentRI);
        JzRepoComponent comp = JzRepoComponent.lookup(provider, compLoc, feedback);
        if (comp != null) cH = comp.getComponentItemHandle(feedback);
      }
    }
    else {
      JzLocation compLoc = new JzLocation(componentCurrentStateDisplayName);
      cH = (IComponentHandle)lookupItemHandle(provider, compLoc);
    }
    
    // Returns a component wrapper built from the handle alone, or null when no component could be
    // found.
    return cH == null ? null : JzRepoComponent.create(cH, provider);
  }

  /** 
   *  owned component
   */
  public JzRepoComponent getJzRepoComponent(SrvcFeedback feedback) throws WvcmException {
    // Unlike the lookup methods, this never returns null and throws FORBIDDEN when no owning
    // component can be found.
    return getJzRepoComponent(provider(), location(), (IVersionableHandle)getItemHandle(feedback), feedback);
  }
  /** 
   *  owned component
   */
  private static
    JzRepoComponent getJzRepoComponent(JzProvider provider, JzLocation location, IVersionableHandle vH, SrvcFeedback feedback)
    throws WvcmException {
    JzRepoComponent result = lookupJzRepoComponent(provider, location, vH, feedback);
    if (result == null) {
      throw new WvcmException(Messages.JzRepoVersionHistory_ERROR_COULDNT_LOOKUP_DEFAULT_COMPONENT, WvcmException.ReasonCode.FORBIDDEN);
    }
    return result;
  }
  
  //  not supported: always returns null
  public static JzLocation getPathnameLocation(JzProvider provider, JzLocation location) {
    return null;
  }

  public static JzRepoVersionHistory create(JzProvider provider, JzLocation compLoc, IVersionableHandle h)
    throws WvcmException {
    // Location is the component location plus the display name of the handle's current state; the
    // handle is set on the new object so later calls need no lookup by location.
    JzLocation resultLoc = compLoc.createVersionHistoryLocation(getCurrentStateDisplayName(h));
    JzRepoVersionHistory result = new JzRepoVersionHistory(provider, resultLoc);
    result.setItemHandle(h);
    return result;
  }
  
  // PRE: config.component() == getJzRepoComponent
  //      feedback not null
  public JzRepoVersion getVersion(IConfiguration config, SrvcFeedback feedback) throws WvcmException {
    // Converts the null result of lookupVersion into a NOT_FOUND exception that names the item's
    // current state.
    final JzRepoVersion result = lookupVersion(config, feedback);
    if (result == null) {
      throw new WvcmException(NLS.bind(Messages.JzRepoVersionHistory_ERROR_VERSION_NOT_FOUND_IN_CONFIG,
          getCurrentStateDisplayName(getItemHandle(feedback))),
                              WvcmException.ReasonCode.NOT_FOUND);
    }
    return result;
  }
  // PRE: config.component() == getJzRepoComponent
  //      feedback not null
  public JzRepoVersion lookupVersion(IConfiguration config, SrvcFeedback feedback) throws WvcmException {
    JzRepoVersion result = null;
    JzProvider provider = provider();
    IVersionableHandle vH = (IVersionableHandle) getItemHandle(feedback);
    // Uses the nullable lookup, so a missing component yields a null version instead of an
    // exception.
    JzRepoComponent comp = lookupJzRepoComponent(provider, this.location(), vH, feedback);
    // A null item state means the configuration does not contain this item.
    IVersionable itemState = lookupItemState(vH, config, feedback);
    if (comp != null && itemState != null) {
      JzLocation compLoc = comp.location();
      // The version location is the component location plus the display name of the
      // configuration's item state, so different configurations can give different versions of one
      // history.
      result = JzRepoVersion.createAppropriateProxy(provider, compLoc.createVersionLocation(getItemStateDisplayName(itemState)),
                                    itemState, feedback);
    }
    return result;    
  }
  // PRE: loc refers to a versionhistory in B&F space
  //      feedback not null
  public static JzRepoVersionHistory lookup(JzProvider provider, JzLocation loc, JzRepoComponent owningComp,
      SrvcFeedback feedback) throws WvcmException {
    JzRepoVersionHistory result = null;
    try {
      IVersionableHandle vh = (IVersionableHandle)getItemHandle(provider, loc);
      // A caller-supplied owning component skips the component lookup entirely.
      JzRepoComponent comp = owningComp != null ? owningComp : lookupJzRepoComponent(provider, loc, vh, feedback);
      if (comp != null) result = JzRepoVersionHistory.create(provider, comp.location(), vh);
    }
    catch(WvcmException e) {
      // Only NOT_FOUND is absorbed: it is logged and the method returns null. Any other
      // WvcmException reaches the caller.
      if (! WvcmException.ReasonCode.NOT_FOUND.equals(e.getReasonCode())) throw e;
      provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoVersionHistory.lookup", e);
      result = null;
    }
    return result;
  }
  
  // ASSUMPTION: all controllable resources from queries are in the same workspace
  // PRE:  queries not empty
  //       queries.get(i).getVersionHistory() non null and remote
  //       queries.get(i).getWorkspace() non null and remote
  /** order of results corresponds to order of queries */
  public static
  List<JzRepoControllableResource> computeControllableResources(final JzProvider provider,
                                                                final List<ControllableResource> queries,
                                                                final SrvcFeedback feedback)
    throws WvcmException {
      
    /** first fetch all versionhistories to compute their items */
    /* JzRepoVersionHistory is our implementation of WvcmVersionHistory */
    String lastWsLocString = null;
    // Stays null until the first query is seen, so an empty query list leaves jzWS null.
    JzRepoWorkspace jzWS = null;
    List<JzRepoVersionHistory> us = new ArrayList<JzRepoVersionHistory>(queries.size());
    Map<Location, JzRepoVersionHistory> vhloc2Jzvh = new HashMap<Location, JzRepoVersionHistory>(queries.size());
    // Phase one resolves each query's version history once, indexed by pathname location so
    // results can be reassembled later, and checks that all queries name one workspace.
    for (final ControllableResource query : queries) {
      VersionHistory vh = query.getVersionHistory();
      Location vhLoc = vh.getPathnameLocation();
      JzRepoVersionHistory jzRepoVersionHistory = (JzRepoVersionHistory)provider.get(vhLoc, feedback);
      us.add(jzRepoVersionHistory);
      vhloc2Jzvh.put(vhLoc, jzRepoVersionHistory);
      Workspace ws = query.getWorkspace();
      Location wsLoc = ws.getPathnameLocation();
      String wsLocString = wsLoc.string();
      if (lastWsLocString == null) {
        lastWsLocString = wsLocString;
        // The workspace is fetched once, from the first query; later queries are only compared by
        // location string.
        jzWS = (JzRepoWorkspace) provider.get(wsLoc, feedback);
      } else if (! lastWsLocString.equals(wsLocString)) {
        // A second, different workspace location string aborts the whole batch before any
        // repository lookups for ancestors.
        throw new IllegalArgumentException
          (String.format("only one workspace location string is allowed for all queries, but we've seen %s and %s",
                         lastWsLocString, wsLocString));
      }
    }
    /** more fetches: components and itemhandles */
    /* components groups corresponding to jz repo vh's
       itemhandles ditto
    */
    final Map<JzRepoComponent,List<IVersionableHandle>> components2VHList =
      new HashMap<JzRepoComponent,List<IVersionableHandle>>(queries.size());
    final Map<JzRepoVersionHistory, IVersionableHandle> jzvh2ivh =
      new HashMap<JzRepoVersionHistory, IVersionableHandle>(queries.size());
    // Phase two groups item handles by owning component, so each component needs one configuration
    // lookup and one batched ancestor query. Grouping relies on the HashMap equality of
    // JzRepoComponent keys.
    for (final JzRepoVersionHistory vH : us) {
      // Throws FORBIDDEN for any history whose owning component cannot be found, failing the whole
      // batch.
      final JzRepoComponent key = vH.getJzRepoComponent(feedback);
      if (! components2VHList.containsKey(key)) {
        components2VHList.put(key, new ArrayList<IVersionableHandle>());
      }
      final IVersionableHandle versionableHandle = (IVersionableHandle)vH.getItemHandle(feedback);
      components2VHList.get(key).add(versionableHandle);
      jzvh2ivh.put(vH, versionableHandle);
    }

    /** computing controllables */
    /* jz config */
    /* jz repo cr's but then the ordering gets lost ... */
    final Map<IVersionableHandle, JzRepoControllableResource> ivh2cr =
      new HashMap<IVersionableHandle, JzRepoControllableResource>(queries.size());
    for (final JzRepoComponent jzRepoComponent : components2VHList.keySet()) {
      final IConfiguration config = jzWS.lookupConfiguration(jzRepoComponent.location(), feedback);
      // Components with no configuration in the workspace are skipped, so their handles never
      // enter ivh2cr and their queries get null in phase four.
      if (config != null) {
        final List<IVersionableHandle> versionableHandles = components2VHList.get(jzRepoComponent);
        // The iterator walks the handles in the same order as they were passed to locateAncestors,
        // pairing the n-th ancestor report with the n-th handle.
        final Iterator<IVersionableHandle> versionableHandlesIterator = versionableHandles.listIterator();
        try {
          List<IAncestorReport> ancestorReports =
            config.locateAncestors(versionableHandles, JzProvider.getMonitor(feedback, 100));
          final JzLocation bcfLoc = jzWS.computeBcfLoc(config.component());
          for (IAncestorReport ancestorReport : ancestorReports) {
            final List<INameItemPair> heritage = ancestorReport.getNameItemPairs();
            final IVersionableHandle versionableHandle = versionableHandlesIterator.next();
            if (heritage.size() > 0) {
              JzRepoControllableResource result =
                JzRepoControllableResource.createFromVersionable(provider, createCompoundLocation(bcfLoc, heritage),
                                                                 versionableHandle);
              ivh2cr.put(versionableHandle, result);
            } else {
              // An item not located in the configuration still gets an explicit null entry.
              ivh2cr.put(versionableHandle, null);
            }
          }
        }
        catch (TeamRepositoryException e) {
          throw JzProvider.wrapException(e);
        }
      }
    }
    /** result set */
    /* multiple loops but the required conversion of information is
       obviously multiple times; in some cases it might pay off to try
       to walk the list only once - but that can grow unreadable quite soon ...
       A monitored loop would be nice. */
    final List<JzRepoControllableResource> results = new ArrayList<JzRepoControllableResource>(queries.size());
    // Phase four rebuilds the results in query order by following vhLoc to the history, to its
    // handle, to its resource. Queries that resolve to the same location share one entry and so
    // get the same result.
    for (final ControllableResource query : queries) {
      VersionHistory vh = query.getVersionHistory();
      Location vhLoc = vh.getPathnameLocation();
      JzRepoVersionHistory jzvh = vhloc2Jzvh.get(vhLoc);
      IVersionableHandle ivh = jzvh2ivh.get(jzvh);
      JzRepoControllableResource jzcr = ivh2cr.get(ivh);
      results.add(jzcr);
    }
    return results;
  }
  
  //  item reference to this version history, with its component location as extra info
  protected IItemReference createReferenceToItem(ILinkManager lm, SrvcFeedback feedback)
    throws WvcmException
  {
    // The owning component's location string travels as the reference's extra info;
    // getClonesOfTargets reads it back to place the clone.
    JzRepoComponent comp = this.getJzRepoComponent(feedback);
    final String compLocString = comp.location().string();
    return lm.referenceFactory().createReferenceToItem(getItemHandle(feedback),
                                                       null,
                                                       compLocString);
  }
  
  public static List<JzRepoVersionHistory> getClonesOfTargets(final JzProvider provider, final List<String> cloneStrings,
      final SrvcFeedback feedback) throws WvcmException {
    final int count = cloneStrings.size();
    // An empty input returns an empty list without touching the link manager.
    if (count == 0) return Collections.emptyList();
        
    final List<JzRepoVersionHistory> results = new ArrayList<JzRepoVersionHistory>(count);

    final ILinkManager linkManager = getLinkManager(provider);

    // Each distinct clone string becomes one URI reference, so duplicates are queried once yet
    // still yield one result each below.
    Map<String, IURIReference> s2u = new HashMap<String, IURIReference>();
    for (final String value : cloneStrings) {
      s2u.put(value, createReferenceToUri(linkManager, createUriFromValue(value)));
    }
    final List<IURIReference>refs = new ArrayList<IURIReference>(s2u.values());
    final Map<IURIReference, IItemReference> clonesByRef = getClonesOfTargets(provider, feedback, refs);
    // Results follow the order of cloneStrings; a string with no clone, or whose clone references
    // no item, yields null at its position.
    for (final String value : cloneStrings) {
      final IURIReference uriRef = s2u.get(value);
      final IItemReference cloneItemRef = clonesByRef.get(uriRef);
      IVersionableHandle vH = (null == cloneItemRef) ? null : (IVersionableHandle)cloneItemRef.getReferencedItem();
      JzLocation compLoc = null;
      if (vH != null) {
        String compLocString = cloneItemRef.getExtraInfo();
        JzRepoComponent comp = null;
        // A component location stored as extra info is used directly; otherwise the component
        // comes from the item's custom property or the provider default.
        if (compLocString != null) {
          compLoc = new JzLocation(compLocString);
          comp = JzRepoComponent.lookup(provider, compLoc, feedback);
        }
        else {
          comp = lookupJzRepoComponent(provider, vH, feedback);
          if (comp != null) compLoc = comp.location();
        }
        // A clone whose component cannot be found, by either route, stops the whole call with
        // IllegalStateException.
        if (comp == null) {
          throw new IllegalStateException(NLS.bind(Messages.JzRepoVersionHistory_ERROR_VH_HAS_NO_COMPONENT,
                                                   getCurrentStateDisplayName(vH)));
        }
      }
      final JzRepoVersionHistory result = vH == null ? null :
                                          JzRepoVersionHistory.create(provider, compLoc, vH);
      results.add(result);
    }
    return results;
  }
  
  
  private Forest<JzRepoVersion> getVersionForest(SrvcFeedback f) throws WvcmException {
    JzProvider p = provider();
    IChangeSetSearchCriteria criteria = IChangeSetSearchCriteria.FACTORY.newInstance();
    IVersionableHandle myHandle = (IVersionableHandle)getItemHandle(f);
    criteria.setItem(myHandle);
    // Only change sets that touch this item directly are requested, without intermediate states.
    criteria.setSearchIntermediatesForItem(false);
    
    ITeamRepository repo = p.getRepo();
    
    try {
      IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
      List<IChangeSet> allItems = new ArrayList<IChangeSet>();
      int resultCount;
      // Pages backwards through the change sets 512 at a time; after each page the search is
      // limited to entries modified before the last change date of the page's final item. A page
      // of fewer than 512 entries, or none, ends the loop.
      do {
        final List<IChangeSetHandle> queryResults = manager.findChangeSets(criteria, 512, JzProvider.getMonitor(f, 10));
        final List<IChangeSet> items = repo.itemManager().fetchCompleteItems(queryResults, 0, JzProvider.getMonitor(f, 20));
        allItems.addAll(items);
        resultCount = queryResults.size();
        if (resultCount == 0) break;
        // Indexes the fetched items with the count of handles, so the last fetched change set sets
        // the next page's cut-off.
        IChangeSet oldestItemRetrieved = items.get(resultCount-1);
        criteria.setModifiedBefore(new Timestamp(oldestItemRetrieved.getLastChangeDate().getTime()));
      } while (resultCount >= 512);
      Forest<JzRepoVersion> forest = new Forest<JzRepoVersion>(allItems.size());
      for (IChangeSet cs : allItems) {
        final List<IChange> changes = cs.changes();
        for (IChange change : changes) {
          IVersionableHandle changedItem = change.item();
          // A change set may change several items; only changes to this item that leave an
          // after-state are recorded.
          if (! ItemUtil.equivItemRef(myHandle, changedItem)) continue;
          IVersionableHandle version = change.afterState();
          if (version == null) continue;
          recordVersion(forest, cs, change, f);
        }
      }
      return forest;
    }
    catch (TeamRepositoryException e) {
      throw JzProvider.wrapException(e);
    }
  }

  /**
   * Records one change's after-state in the forest, sets its activity to the change set, and links
   * it to its predecessor and merge states, each link carrying the change set comment.
   */
  void recordVersion(Forest<JzRepoVersion>forest, IChangeSet cs, IChange change, SrvcFeedback f) throws WvcmException {
    IVersionableHandle version = change.afterState();
    IVersionableHandle predVersion = change.beforeState();
    JzRepoVersion versionProxy = getProxy(version, forest, f);
    JzRepoChangeSet csProxy = JzRepoChangeSet.create(provider(), cs, f);
    versionProxy.setActivityValue(csProxy);
    Iterator<IVersionableHandle> mergesIter = change.mergeStates().iterator();
    // if the new version equals the old - no predecessor recording!
    if (predVersion == null || ! version.getStateId().equals(predVersion.getStateId())) {
      JzRepoVersion predVersionProxy = getProxy(predVersion, forest, f);
      forest.addLinkage(predVersionProxy, versionProxy, cs.getComment(), false);
      if (predVersion == null) {
        versionProxy.setPredecessorListValue(new ArrayList<>());
      } else {
        versionProxy.addPredecessorValue(predVersionProxy, false);                
      }
    }
    // Merge states are linked with the merge flag set true, unlike the direct predecessor link
    // above, and are added as merge predecessors.
    while (mergesIter.hasNext()) {
      IVersionableHandle pred = mergesIter.next();
      JzRepoVersion predVersionProxy = getProxy(pred, forest, f);
      forest.addLinkage(predVersionProxy, versionProxy, cs.getComment(), true);
      if (pred == null) {
        versionProxy.setPredecessorListValue(new ArrayList<>());
      } else {
        versionProxy.addPredecessorValue(predVersionProxy, true);      
      }
    }
  }
  
  /**
   * Returns null for a null handle. Otherwise a fresh proxy is built and, when the forest already
   * holds an equal one, that stored instance is returned, so predecessor values accumulate on a
   * single object per version.
   */
  public JzRepoVersion getProxy(IVersionableHandle versionHandle, Forest<JzRepoVersion> forest, SrvcFeedback f)
  throws WvcmException {
    if (versionHandle == null) {
      return null;
    }
    JzRepoComponent comp = getJzRepoComponent(f);
    JzRepoVersion result = createAppropriateVersionProxy(comp.location(), versionHandle, f);
    TreeNode<JzRepoVersion> node = forest.get(result);
    if (node != null) result = node.item;
    return result;
  }
  
  protected JzRepoVersion createAppropriateVersionProxy(JzLocation compLoc, IVersionableHandle version, SrvcFeedback f)
    throws WvcmException {    
    // A version's location is the component location plus the display name of its state.
    JzLocation versionLoc = compLoc.createVersionLocation(getItemStateDisplayName(version));
    JzRepoVersion result = JzRepoVersion.createAppropriateProxy(provider(), versionLoc, version, f);
    return result;
  }

  /**
   * Each call rebuilds the forest from the repository, so nothing is cached between calls.
   */
  private List<JzRepoVersion> getAllVersions(SrvcFeedback f) throws WvcmException {
    Forest<JzRepoVersion> forest = getVersionForest(f);
    List<JzRepoVersion> results = forest.items();
    return results;
  }
  
}

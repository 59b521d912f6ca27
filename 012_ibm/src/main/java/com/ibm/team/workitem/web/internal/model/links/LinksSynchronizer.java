/*
 * Keeps a work item proxy's linkTypes value and a WorkItemReferences model in step, in both
 * directions. Proxy events drive model updates. When the work item is fetched with its links, the
 * model is rebuilt from the proxy's link types; when linkTypes changes, the model is either
 * rebuilt or patched with added and removed references. resolveLinks goes the other way, loading
 * given end points and references into the model and writing them back into the proxy as link type
 * DTOs. Event handlers do their work only after the project links promise resolves, and every
 * model write is bracketed by unbinding and rebinding the owned WorkItemReferencesListener.
 */
package com.ibm.team.workitem.web.internal.model.links;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.internal.AttributeListenerHandle;
import com.ibm.team.workitem.web.client.internal.IAttributeListener;
import com.ibm.team.workitem.web.model.links.EndPointDescriptor;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.LinksClient;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

public class LinksSynchronizer extends Destroyable {

  private final WorkItemProxy _proxy;
  private final WorkItemReferences _workItemReferences;
  /**
   * Created over the same proxy and model and owned, so it is destroyed with this object; it is
   * unbound around each model write made here.
   */
  private WorkItemReferencesListener _workItemReferencesListener;

  /**
   * Registers two owned handlers. Each defers its work through projectLinks.then until that
   * promise resolves, and passes the resolved list through unchanged.
   */
  public LinksSynchronizer(final WorkItemProxy proxy, WorkItemReferences workItemReferences, Promise<IList<IEndPointDescriptor>> projectLinks) {
    this._proxy = proxy;
    this._workItemReferences = workItemReferences;
    this._workItemReferencesListener = (WorkItemReferencesListener) own(new WorkItemReferencesListener(this._proxy, this._workItemReferences));
    own(this._proxy.onWorkItemFetched.addListener(new CallBacks.ICallback<WorkItemProxy.ChangeEvent>() {

      @Override
      public void invokeCallback(final WorkItemProxy.ChangeEvent changeEvent) {
        projectLinks.then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
          @Override
          public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> object) {
            // Fetches without links are ignored. A REFRESH change rebuilds the model without
            // deltas; any other change type rebuilds it while keeping pending additions and
            // deletions.
            if (changeEvent.linksFetched) {
              switch (changeEvent.changeType) {
              case REFRESH:
                _resolveWorkItemReferences(true);
                break;
              default:
                _resolveWorkItemReferences(false);
              }
            }
            return object;
          }
        });
      }
    }));
    own(new AttributeListenerHandle(this._proxy, new String[] { "linkTypes" }, "onchange", new IAttributeListener() {
      @Override
      public void handleAttributeChanged(final IAttributeListener.AttributeChangeEvent event) {
        projectLinks.then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
          @Override
          public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> object) {
            // An ignored change rebuilds the model from the proxy. Otherwise the new value is
            // deep-cloned with dojo.clone before diffing, so the diff works on its own copy of the
            // DTOs.
            if (event.ignoreChange) {
              _resolveWorkItemReferences(false);
            } else {
              _updateWorkItemReferences((LinkTypeDTO[]) dojo.clone((LinkTypeDTO[]) event.attributeValue));
            }
            return object;
          }
        });

      }
    }));
  }

  /**
   * Passes an empty delta list to the model, then writes the same end points and references into
   * the proxy. With isPartial, link types of end points not in endPoints stay in the proxy.
   */
  public void resolveLinks(IList<IEndPointDescriptor> endPoints, TypedJSMap<IEndPointDescriptor, IList<IReference>> references, boolean isPartial) {
    this._workItemReferencesListener.unBind();
    this._workItemReferences.resolve(endPoints, references, (IList<EndPointDelta>) new ArrayList<EndPointDelta>(), isPartial);
    this._resolveProxy(endPoints, references, isPartial);
    this._workItemReferencesListener.bind();
  }

  /**
   * Rebuilds the model from the proxy's link types. Each link type is converted to a descriptor
   * and registered when no resolved end point exists for its identifier; time sheet entry end
   * points are skipped. With isRefresh, every link becomes a reference and no deltas are built.
   */
  private void _resolveWorkItemReferences(boolean isRefresh) {
    IList<IEndPointDescriptor> endpoints = (IList<IEndPointDescriptor>) new ArrayList<IEndPointDescriptor>();
    TypedJSMap<IEndPointDescriptor, IList<IReference>> allReferences = new TypedJSMap<IEndPointDescriptor, IList<IReference>>();
    IList<EndPointDelta> endPointsDelta = (IList<EndPointDelta>) new ArrayList<EndPointDelta>();
    LinkTypeDTO[] linkTypeArray = this._getLinksFromProxy();
    LinkTypeDTO[] linkTypes = linkTypeArray;
    int linkTypeCount = linkTypeArray.length;
    for (int typeIndex = 0; typeIndex < linkTypeCount; typeIndex++) {
      LinkTypeDTO linkType = linkTypes[typeIndex];
      IEndPointDescriptor descriptor = LinksClient.convert(linkType);
      IEndPointDescriptor endpoint = WorkItemEndpoints.getInstance().getEndpoint(descriptor.getIdentifier());
      // A registered but unresolved end point is logged as an error and registered again before
      // the lookup below.
      if ((endpoint == null) || (!endpoint.isResolved())) {
        if (endpoint != null) {
          Console.error("Descriptor found in server but not resolved. Should not happen.");
          Console.error(descriptor);
        }
        WorkItemEndpoints.getInstance().register(descriptor);
      }
      IEndPointDescriptor registeredEnpoint = WorkItemEndpoints.getInstance().getEndpoint(descriptor.getIdentifier());
      if (registeredEnpoint.getReferencedItemType() != IReferenceFactory.IReferenceType.TimeSheetEntry) {
        IList<IReference> references = (IList<IReference>) new ArrayList<IReference>();
        // Copy of the deletions already pending in the model for this end point. Links that match
        // one of them, ignoring comments, are left out, so the proxy data does not bring back a
        // reference pending removal.
        final IList<IReference> removedReferences = (IList<IReference>) new ArrayList<IReference>(this._workItemReferences.getEndPointDelta(registeredEnpoint).getDeletedReferences());
        final IList<IReference> addedReferences = (IList<IReference>) new ArrayList<IReference>();
        LinkDTO[] linkDTOs;
        int linkDtoCount = (linkDTOs = linkType.linkDTOs).length;
        for (int referenceIndex = 0; referenceIndex < linkDtoCount; referenceIndex++) {
          LinkDTO linkDto = linkDTOs[referenceIndex];
          IReference reference = IReferenceFactory.getInstance().createReference(registeredEnpoint.getReferencedItemType(), linkDto, linkType.iconUrl);
          if (isRefresh) {
            references.add(reference);
          }
          else if (IReferenceFactory.indexOfExcludingComment(removedReferences, reference) == -1) {
            references.add(reference);
            // A link counts as added when its DTO is flagged new, or, on a new work item, for
            // every link, with duplicates skipped by contains.
            if (linkDto._isNew || ((this._proxy.isNewWorkItem()) && !addedReferences.contains(reference))) {
              addedReferences.add(reference);
            }
          }
        }
        endpoints.add(registeredEnpoint);
        allReferences.put(registeredEnpoint, references);
        if (!isRefresh) {
          // The delta pairs this end point's added references with its carried-over pending
          // deletions.
          endPointsDelta.add(EndPointDelta.createDelta(registeredEnpoint, (IReference[]) addedReferences.toArray(), (IReference[]) removedReferences.toArray()));
        }
      }
    }

    // Pending deletions on end points that no longer appear among the proxy's link types are kept
    // here. For example, if the model holds a deleted reference on end point E and the proxy lists
    // no E, every returns true and a delta with no additions and that deletion is appended.
    if (!isRefresh) {
      EndPointDelta[] deltas;
      int deltaCount = (deltas = this._workItemReferences.getDeltas()).length;
      for (int deltaIndex = 0; deltaIndex < deltaCount; deltaIndex++) {
        final EndPointDelta delta = deltas[deltaIndex];
        if (delta.getDeletedReferences().length > 0) {
          boolean notFound = dojo.every((EndPointDelta[]) endPointsDelta.toArray(), new dojo.Selector<EndPointDelta>() {
            @Override
            public boolean select(EndPointDelta element, int index, EndPointDelta[] array) {
              return ( JDojoX.isEqual(delta.getEndPoint(), element.getEndPoint()) == false);
            }
          });
          if (notFound) {
            endPointsDelta.add(EndPointDelta.createDelta(delta.getEndPoint(), new IReference[0], delta.getDeletedReferences()));
          }
        }
      }
    }
    this._workItemReferencesListener.unBind();
    this._workItemReferences.resolve(endpoints, allReferences, endPointsDelta);
    this._workItemReferencesListener.bind();
  }

  /**
   * Patches the model for a changed linkTypes value by comparing reference counts per end point,
   * skipping time sheet entry end points. Equal counts change nothing. When the new list is
   * longer, a reference is added for each DTO in it. When it is shorter, each old reference that
   * no new DTO matches, ignoring comments, is removed.
   */
  private void _updateWorkItemReferences(LinkTypeDTO[] newTypes) {
    this._workItemReferencesListener.unBind();
    final IReferenceFactory referenceFactory = IReferenceFactory.getInstance();
    LinkTypeDTO[] newTypeArray = newTypes;
    int newTypeCount = newTypes.length;
    for (int typeIndex = 0; typeIndex < newTypeCount; typeIndex++) {
      LinkTypeDTO newType = newTypeArray[typeIndex];
      // Looks up the end point without registering it, so its identifier must already be
      // registered, for example by an earlier rebuild.
      IEndPointDescriptor descriptor = WorkItemEndpoints.getInstance().getEndpoint(LinksClient.convert(newType).getIdentifier());
      if (descriptor.getReferencedItemType() != IReferenceFactory.IReferenceType.TimeSheetEntry) {
        final IEndPointDescriptor finalDescriptor = descriptor;
        IReference[] oldReferences = (IReference[]) this._workItemReferences.getReferences(descriptor).toArray();
        final LinkDTO[] newReferences = newType.linkDTOs;
        LinkDTO[] newRefArray = newReferences;
        int newRefCount = newReferences.length;
        // Each incoming DTO is expected to carry no _isDeleted flag, checked by assert.
        for (int refIndex = 0; refIndex < newRefCount; refIndex++) {
          LinkDTO newReferenceDto = newRefArray[refIndex];
          assert isUndefined(newReferenceDto._isDeleted);
        }
        // Difference in counts, which the removal branch counts back up. For example, 3 old and 2
        // new references give -1, and removing the one unmatched old reference brings it to 0,
        // which the assert below expects.
        int hasNew = newReferences.length - oldReferences.length;
        if (hasNew != 0) {
          if (hasNew > 0) {
            LinkDTO[] newRefs = newReferences;
            int newRefsCount = newReferences.length;
            for (int newRefIndex = 0; newRefIndex < newRefsCount; newRefIndex++) {
              final LinkDTO newReferenceDto = newRefs[newRefIndex];
              this._workItemReferences.add(finalDescriptor, new IReference[] { referenceFactory.createReference(finalDescriptor.getReferencedItemType(), newReferenceDto, finalDescriptor.getIcon().toUri()) });
            }
            hasNew = 0;
          }
          else {
            IReference[] references = oldReferences;
            int oldRefCount = oldReferences.length;
            for (int oldRefIndex = 0; oldRefIndex < oldRefCount; oldRefIndex++) {
              final IReference oldReference = references[oldRefIndex];
              boolean notContained = dojo.every(newReferences, new dojo.Selector<LinkDTO>() {
                @Override
                public boolean select(LinkDTO newReferenceDto, int index, LinkDTO[] array) {
                  IReference newReference = referenceFactory.createReference(finalDescriptor.getReferencedItemType(), newReferenceDto, finalDescriptor.getIcon().toUri());
                  return oldReference.sameDetailsExcludingCommentAs(newReference) == false;
                }
              });
              if (notContained) {
                this._workItemReferences.remove(finalDescriptor, oldReference);
                ++hasNew;
              }
            }
          }
          assert hasNew == 0;
        }
      }
    }
    this._workItemReferencesListener.bind();
  }

  /**
   * Builds the proxy's link types from the given references. Each end point with at least one
   * reference takes its DTO from LinksClient.linkTypeDtos, with linkDTOs given the converted
   * references. An end point with none is left out of the array but is still recorded as resolved.
   */
  private void _resolveProxy(IList<IEndPointDescriptor> endPoints, TypedJSMap<IEndPointDescriptor, IList<IReference>> references, boolean isPartial) {
    LinkTypeDTO[] links = (LinkTypeDTO[]) JSArrays.create();
    IList<String> resolvedEndPointIds = (IList<String>) new ArrayList<String>();
    for (IEndPointDescriptor endPoint : endPoints) {
      IReference[] referencesForEndPoint = (IReference[]) ((IList<IReference>) references.get(endPoint)).toArray();
      if (referencesForEndPoint.length > 0) {
        LinkTypeDTO resolvedLinkType = (LinkTypeDTO) LinksClient.linkTypeDtos.get(endPoint);
        resolvedLinkType.linkDTOs((LinkDTO[]) dojo.map(referencesForEndPoint, new dojo.Mapper<IReference, LinkDTO>() {
          @Override
          public LinkDTO map(IReference element, int index, IReference[] array) {
            return WorkItemReferencesListener.toLinkDto(element);
          }
        }));
        JSArrays.push(links, resolvedLinkType, new LinkTypeDTO[0]);
      }
      resolvedEndPointIds.add(endPoint.getIdentifier());
    }
    // keep link types from the proxy whose end points were not part of this resolution
    if (isPartial) {
      LinkTypeDTO[] linkTypes;
      int linkTypeCount = (linkTypes = this._getLinksFromProxy()).length;
      for (int linkIndex = 0; linkIndex < linkTypeCount; linkIndex++) {
        LinkTypeDTO linkType = linkTypes[linkIndex];
        if (!resolvedEndPointIds.contains(EndPointDescriptor.getEndPointIdentifier(linkType.id, linkType.isSource))) {
          JSArrays.push(links, linkType, new LinkTypeDTO[0]);
        }
      }
    }
    // Replaces the whole linkTypes value in the proxy with the assembled array.
    this._setLinksInProxy(links);
  }

  /**
   * Reads linkTypes with an empty array as the default, so callers can loop over the result even
   * when the proxy has no links.
   */
  private LinkTypeDTO[] _getLinksFromProxy() {
    String[] linksPath = new String[] { "linkTypes" };
    ItemProxy.GetLinkValueArgs getLinkValueArgs = new ItemProxy.GetLinkValueArgs();
    getLinkValueArgs.path = linksPath;
    getLinkValueArgs.defaultValue = JSArrays.create();
    return (LinkTypeDTO[]) this._proxy.getValue(getLinkValueArgs);
  }

  private void _setLinksInProxy(LinkTypeDTO[] links) {
    WorkItemProxy.SetValueArgs linkArgs = new WorkItemProxy.SetValueArgs();
    linkArgs.path = new String[] { "linkTypes" };
    linkArgs.value = links;
    this._proxy.setValue(linkArgs);
  }

  /**
   * Its body is the inline expression given in the annotation, a strict undefined check, which the
   * assert on _isDeleted uses for a field that may be absent on the DTO.
   */
  @Inline("${value} === undefined")
  private native boolean isUndefined(boolean value);

}

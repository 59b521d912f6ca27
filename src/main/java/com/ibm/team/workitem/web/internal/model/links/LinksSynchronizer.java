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

/**
 * Synchronizes between the workitem links changes (managed in WorkItemReferences) and links changes in the item proxy and vice versa.
 */
public class LinksSynchronizer extends Destroyable {

	//Provides access to workitem values
	private final WorkItemProxy _proxy;
	
	//Manages the references for this workitem. Also fires delta change events.
	private final WorkItemReferences _workItemReferences;
	
	//Listens to changes made using the UI
	private WorkItemReferencesListener _workItemReferencesListener;
	
	/**
	 * @param proxy
	 *            : The workitem proxy to get values
	 * @param workItemReferences
	 *            : The references manager for the the workitem
	 * @param projectLinks
	 *            : Resolved project links
	 */
	public LinksSynchronizer(final WorkItemProxy proxy, WorkItemReferences workItemReferences, final Promise<IList<IEndPointDescriptor>> projectLinks) {
		_proxy = proxy;
		_workItemReferences = workItemReferences;

		// Owned, so it is destroyed with this object. It is kept in a field so it can be unbound
		// while references are written from here.
		_workItemReferencesListener = (WorkItemReferencesListener) own(new WorkItemReferencesListener(_proxy, _workItemReferences));

		// Handling waits until projectLinks resolves. The resolved list itself is passed through
		// unchanged.
		own(_proxy.onWorkItemFetched.addListener(new CallBacks.ICallback<WorkItemProxy.ChangeEvent>() {
			@Override
			public void invokeCallback(final WorkItemProxy.ChangeEvent changeEvent) {
				projectLinks.then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
					@Override
					public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> object) {
						// Fetches that did not include links are ignored.
						if (changeEvent.linksFetched) {
							switch (changeEvent.changeType) {
								// Refresh rebuilds all references from the proxy and records no
								// deltas. Initialize and any other type keep pending deletions.
								case REFRESH:
									// On refresh should add all
									_resolveWorkItemReferences(true);
									break;
	
								case INITIALIZE:
								default:
									_resolveWorkItemReferences(false);
									break;
							}
						}
						return object;
					}
				});
			}
		}));

		own(new AttributeListenerHandle(_proxy, new String[] { "linkTypes" }, "onchange", new IAttributeListener() {
			@Override
			public void handleAttributeChanged(final IAttributeListener.AttributeChangeEvent event) {
				projectLinks.then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
					@Override
					public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> object) {
						// An ignored change is rebuilt from the proxy as on initialize. Otherwise
						// the new value is cloned and applied as adds or removes.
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
	 * Sets the given links in the work item references and in the proxy.
	 * 
	 * @param endPoints
	 *            The new workitem endpoints
	 * @param references
	 *            The new references per endpoint
	 * @param isPartial
	 *            If true then {@code endPoints} contains a partial list of the linktypes
	 */
	public void resolveLinks(IList<IEndPointDescriptor> endPoints, TypedJSMap<IEndPointDescriptor, IList<IReference>> references, boolean isPartial) {
		// The listener is unbound so changes made by resolve are not fed back into the proxy.
		// References are resolved before the proxy is written.
		_workItemReferencesListener.unBind();
		_workItemReferences.resolve(endPoints, references, (IList<EndPointDelta>) new ArrayList<EndPointDelta>(), isPartial);
		_resolveProxy(endPoints, references, isPartial);
		_workItemReferencesListener.bind();
	}

	private void _resolveWorkItemReferences(boolean isRefresh) {
		IList<IEndPointDescriptor> endpoints = (IList<IEndPointDescriptor>) new ArrayList<IEndPointDescriptor>();
		TypedJSMap<IEndPointDescriptor, IList<IReference>> allReferences = new TypedJSMap<IEndPointDescriptor, IList<IReference>>();
		IList<EndPointDelta> endPointsDelta = (IList<EndPointDelta>) new ArrayList<EndPointDelta>();

		for (LinkTypeDTO linkType : _getLinksFromProxy()) {
			IEndPointDescriptor descriptor = LinksClient.convert(linkType);

			//Get the registered endpoint
			IEndPointDescriptor endpoint = WorkItemEndpoints.getInstance().getEndpoint(descriptor.getIdentifier());
			// Descriptors that are missing or not yet resolved are registered from the server
			// data.
			if (endpoint == null || !endpoint.isResolved()) {
				if (endpoint != null) {
					Console.error("Descriptor found in server but not resolved. Should not happen.");
					Console.error(descriptor);
				}

				WorkItemEndpoints.getInstance().register(descriptor);
			}
			
			//Now that there is an endpoint for sure, pick up the endpoint from the workitemendpoints in order to get all its properties
			IEndPointDescriptor registeredEnpoint = WorkItemEndpoints.getInstance().getEndpoint(descriptor.getIdentifier());
			// Time sheet entries appear neither in the endpoints nor in the deltas.
			if (registeredEnpoint.getReferencedItemType() == IReferenceFactory.IReferenceType.TimeSheetEntry) {
				// Time sheet entry links are not synchronized
				continue;
			}

			//Get the references
			IList<IReference> references = (IList<IReference>) new ArrayList<IReference>();
			
			//In case of a delta, old references should not be generated from the links again. Their deleted references are recalculated.
			//A list is created to be modified and added to the work item proxy in response to various cases.
			IList<IReference> removedReferences = (IList<IReference>) new ArrayList<IReference>(_workItemReferences.getEndPointDelta(registeredEnpoint).getDeletedReferences());
			IList<IReference> addedReferences = (IList<IReference>) new ArrayList<IReference>();
			
			for (LinkDTO linkDto : linkType.linkDTOs) {
				IReference reference = IReferenceFactory.getInstance().createReference(registeredEnpoint.getReferencedItemType(), linkDto, linkType.iconUrl);

				if (isRefresh) {
					//In case of a refresh, add all refrences
					references.add(reference);
				} else {
					if (IReferenceFactory.indexOfExcludingComment(removedReferences, reference) == -1) {
						//Is not found in deleted references so it is OK to add it to references
						references.add(reference);

						// Links flagged _isNew are reported again as added so the pending addition
						// is kept.
						if (linkDto._isNew) {
							//Bring it back as an added reference.
							addedReferences.add(reference);
						}
					}
				}
			}

			//Store the endpoint
			endpoints.add(registeredEnpoint);
			
			//Store the link type
			allReferences.put(registeredEnpoint, references);

			// Every endpoint in a non-refresh pass gets a delta, even an empty one.
			if (!isRefresh) {
				//Indicate a delta in the endpoint
				endPointsDelta.add(EndPointDelta.createDelta(registeredEnpoint, (IReference[]) addedReferences.toArray(), (IReference[]) removedReferences.toArray()));
			}
		}

		if (!isRefresh) {
			//Check for endpoints whose deleted references are not pushed as a delta but need to be (for example a deleted reference but a different comment)
			for (final EndPointDelta delta : _workItemReferences.getDeltas()) {
				if (delta.getDeletedReferences().length > 0) {
					// This is true when no delta was built above for that endpoint. Without this
					// step its pending deletions would be lost.
					boolean notFound = dojo.every((EndPointDelta[]) endPointsDelta.toArray(), new dojo.Selector<EndPointDelta>() {
						@Override
						public boolean select(EndPointDelta element, int index, EndPointDelta[] array) {
							return !JDojoX.isEqual(delta.getEndPoint(), element.getEndPoint());
						}
					});

					if (notFound) {
						endPointsDelta.add(EndPointDelta.createDelta(delta.getEndPoint(), new IReference[0], delta.getDeletedReferences()));
					}
				}
			}
		}
		
		// The listener is unbound around resolve for the same reason as in resolveLinks.
		_workItemReferencesListener.unBind();
		
		_workItemReferences.resolve(endpoints, allReferences, endPointsDelta);
		
		_workItemReferencesListener.bind();
	}

	private void _updateWorkItemReferences(LinkTypeDTO[] newTypes) {
		// We need to have the list of references that are currently in WorkItemReferences. For this, we have to reset those references from the new types.
		_workItemReferencesListener.unBind();

		IReferenceFactory referenceFactory = IReferenceFactory.getInstance();
		for (LinkTypeDTO newType : newTypes) {
			IEndPointDescriptor descriptor = WorkItemEndpoints.getInstance().getEndpoint(LinksClient.convert(newType).getIdentifier());
			if (descriptor.getReferencedItemType() == IReferenceFactory.IReferenceType.TimeSheetEntry) {
				// Time sheet entry links are not synchronized
				continue;
			}

			// Lengths are compared, so each change is expected to hold only additions or only
			// removals.
			IReference[] oldReferences = (IReference[]) _workItemReferences.getReferences(descriptor).toArray();
			LinkDTO[] newReferences = newType.linkDTOs;

			for (LinkDTO newReferenceDto : newReferences) {
				// Incoming DTOs must not carry _isDeleted.
				assert isUndefined(newReferenceDto._isDeleted);
			}

			// For example, 5 new against 3 old gives 2 and takes the add path. 3 new against 5 old
			// gives -2, and each removal adds 1 back.
			int hasNew = newReferences.length - oldReferences.length;
			if (hasNew == 0) {
				continue;
			}
			
			if (hasNew > 0) {
				for (LinkDTO newReferenceDto : newReferences) {
					_workItemReferences.add(descriptor, referenceFactory.createReference(descriptor.getReferencedItemType(), newReferenceDto, descriptor.getIcon().toUri()));
				}

				// Reset so the final assertion holds after adding.
				hasNew = 0;
			} else {
				for (final IReference oldReference : oldReferences) {
					// An old reference is removed only if no new DTO matches it with the comment
					// ignored.
					boolean notContained = dojo.every(newReferences, new dojo.Selector<LinkDTO>() {
						@Override
						public boolean select(LinkDTO newReferenceDto, int index, LinkDTO[] array) {
							IReference newReference = referenceFactory.createReference(descriptor.getReferencedItemType(), newReferenceDto, descriptor.getIcon().toUri());
							return !oldReference.sameDetailsExcludingCommentAs(newReference);
						}
					});

					if (notContained) {
						_workItemReferences.remove(descriptor, oldReference);
						hasNew++;
					}
				}
			}

			// The number of removals must equal the shortfall in length.
			assert hasNew == 0;
		}

		_workItemReferencesListener.bind();
	}

	private void _resolveProxy(IList<IEndPointDescriptor> endPoints, TypedJSMap<IEndPointDescriptor, IList<IReference>> references, boolean isPartial) {
		LinkTypeDTO[] links = (LinkTypeDTO[]) JSArrays.create();
		IList<String> resolvedEndPointIds = (IList<String>) new ArrayList<String>();

		for (IEndPointDescriptor endPoint : endPoints) {
			// Endpoints with no references add no link type but are still marked resolved. In
			// partial mode their old proxy entry is therefore not restored.
			IReference[] referencesForEndPoint = (IReference[]) references.get(endPoint).toArray();

			if (referencesForEndPoint.length > 0) {
				// The link type DTO registered for this endpoint gets its linkDTOs set from the
				// references.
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

		// Link types not covered by this partial list are kept as they are in the proxy.
		if (isPartial) {
			//The list of endpoints used only envelopes some endpoints. The rest are existing already in the proxy. Add them back.
			for (LinkTypeDTO linkType : _getLinksFromProxy()) {
				//Not in the resolved list: add it in the proxy
				if (!resolvedEndPointIds.contains(EndPointDescriptor.getEndPointIdentifier(linkType.id, linkType.isSource))) {
					JSArrays.push(links, linkType, new LinkTypeDTO[0]);
				}
			}
		}

		_setLinksInProxy(links);
	}

	private LinkTypeDTO[] _getLinksFromProxy() {
		String[] linksPath = { "linkTypes" };
		ItemProxy.GetLinkValueArgs getLinkValueArgs = new ItemProxy.GetLinkValueArgs();
		getLinkValueArgs.path = linksPath;
		// An empty array by default, so callers can iterate without a null check.
		getLinkValueArgs.defaultValue = JSArrays.create();
		return (LinkTypeDTO[]) _proxy.getValue(getLinkValueArgs);
	}
	
	private void _setLinksInProxy(LinkTypeDTO[] links) {
		WorkItemProxy.SetValueArgs linkArgs = new WorkItemProxy.SetValueArgs();
		linkArgs.path = new String[] { "linkTypes" };
		linkArgs.value = links;
		_proxy.setValue(linkArgs);
	}
	
	/**
	 * Declared as boolean but inlined to an undefined check. It is used on _isDeleted, which
	 * should be absent.
	 */
	@Inline("${value} === undefined")
	private native boolean isUndefined(boolean value);
}

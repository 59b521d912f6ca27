/*
 * Keeps a WorkItemReferences model in step with the linkTypes attribute of a WorkItemProxy. Two
 * owned handlers drive it, and both wait for the projectLinks promise first: a fetched work item
 * triggers a full rebuild, while a linkTypes change triggers either a full rebuild or an
 * incremental add-and-remove pass. A full rebuild turns each link DTO into an IReference per
 * endpoint and records per-endpoint deltas of added and pending deleted references. Every change
 * to the model happens between unBind and bind of the owned WorkItemReferencesListener.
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
import com.ibm.team.workitem.web.client.dtos.AttachmentDTO;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.internal.AttributeListenerHandle;
import com.ibm.team.workitem.web.client.internal.IAttributeListener;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.LinksClient;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

public class LinksProxyListener extends Destroyable {

	private final WorkItemProxy _proxy;

	private final WorkItemReferences _workItemReferences;

	private WorkItemReferencesListener _workItemReferencesListener;

	public LinksProxyListener(WorkItemProxy proxy,
			WorkItemReferences workItemReferences,
			final Promise<IList<IEndPointDescriptor>> projectLinks) {
		_proxy = proxy;
		_workItemReferences = workItemReferences;
		_workItemReferencesListener = (WorkItemReferencesListener) own(new WorkItemReferencesListener(
				_proxy, _workItemReferences));

		own(_proxy.onWorkItemFetched
				.addListener(new CallBacks.ICallback<WorkItemProxy.ChangeEvent>() {
					public void invokeCallback(final WorkItemProxy.ChangeEvent changeEvent) {
						projectLinks
								.then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
									public IList<IEndPointDescriptor> handle(
											IList<IEndPointDescriptor> object) {

										// A REFRESH rebuild takes every link as it is and builds
										// no deltas; any other change type keeps pending deletions
										// and records added links.
										switch (changeEvent.changeType) {
										case REFRESH:
											_resolveWorkItemReferences(true);
											break;
										default:
											_resolveWorkItemReferences(false);
										}

										return object;
									}
								});
					}
				}));

		own(new AttributeListenerHandle(_proxy, new String[] { "linkTypes" },
				"onchange", new IAttributeListener() {
					public void handleAttributeChanged(
							final IAttributeListener.AttributeChangeEvent attributeChangeEvent) {
						projectLinks
								.then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
									public IList<IEndPointDescriptor> handle(
											IList<IEndPointDescriptor> object) {

										// Before the first resolve there is no old state to
										// compare against, and ignoreChange also forces a full
										// rebuild instead of the incremental update.
										if (!_workItemReferences.isResolved()
												|| attributeChangeEvent.ignoreChange) {
											_resolveWorkItemReferences(false);
										} else {
											// dojo.clone hands the update a copy, so it does not
											// work on the array carried in the change event.
											_updateWorkItemReferences((LinkTypeDTO[]) dojo.clone((LinkTypeDTO[]) attributeChangeEvent.attributeValue));
										}

										return object;
									}
								});
					}
				}));
	}

	/**
	 * With takeAllValuesAsAdded, every link becomes a reference and no deltas are built; otherwise
	 * links that match a pending deletion are left out, links flagged _isNew are recorded as
	 * added, and one delta is built per endpoint. The three collections are handed to resolve
	 * together.
	 */
	private void _resolveWorkItemReferences(boolean takeAllValuesAsAdded) {
		IList<IEndPointDescriptor> endpoints = new ArrayList<IEndPointDescriptor>();
		TypedJSMap<IEndPointDescriptor, IList<IReference>> allReferences = new TypedJSMap<IEndPointDescriptor, IList<IReference>>();
		IList<EndPointDelta> endPointsDelta = new ArrayList<EndPointDelta>();

		String[] path = new String[] { "linkTypes" };
		ItemProxy.GetLinkValueArgs getLinkValueArgs = new ItemProxy.GetLinkValueArgs();
		getLinkValueArgs.path = path;
		// An absent linkTypes value yields an empty array, so the loop is skipped and resolve
		// receives empty collections.
		getLinkValueArgs.defaultValue = JSArrays.create();
		LinkTypeDTO[] linkTypes = (LinkTypeDTO[]) _proxy
				.getValue(getLinkValueArgs);
		for (final LinkTypeDTO linkType : linkTypes) {
			IEndPointDescriptor descriptor = LinksClient.convert(linkType);
			// An endpoint unknown to the registry is registered from the link data, so the lookup
			// below returns a descriptor.
			if (WorkItemEndpoints.getInstance().getEndpoint(
					descriptor.getIdentifier()) == null) {
				Console
						.debug("Descriptor not registered from server but found in links. Should not happen.");
				Console.debug(descriptor);
				WorkItemEndpoints.getInstance().register(descriptor);
			}

			IEndPointDescriptor registeredEnpoint = WorkItemEndpoints
					.getInstance().getEndpoint(descriptor.getIdentifier());

			// XXX: fix TimeSheetEntry here
			if (registeredEnpoint.getReferencedItemType() == IReferenceFactory.IReferenceType.TimeSheetEntry)
				continue;

			IList<IReference> references = new ArrayList<IReference>();

			// Copies the deletions already recorded for this endpoint, so a re-resolve keeps them
			// pending instead of restoring those links.
			IList<IReference> removedReferences = new ArrayList<IReference>(
					_workItemReferences.getEndPointDelta(registeredEnpoint)
							.getDeletedReferences());
			IList<IReference> addedReferences = new ArrayList<IReference>();

			for (final LinkDTO linkDto : linkType.linkDTOs) {
				IReferenceFactory.IReferenceType referenceType = registeredEnpoint
						.getReferencedItemType();

				// Mentions carry no item type, so it is taken from the target: a target with
				// attributes counts as a work item and one with a contentType as an attachment,
				// with the later check winning if both are present. Without a target the mention
				// stays a URI reference.
				if (registeredEnpoint == WorkItemEndpoints.MENTIONS) {
					// XXX: hack. As the mentions are not descripted in the
					// links method itself, we must guess its type from the
					// target data

					// default type
					referenceType = IReferenceFactory.IReferenceType.UriReference;

					// special case when the mention points to something
					if (linkDto.target != null) {
						if (linkDto.target.attributes != null)
							 // this is a workitem mentionned
							referenceType = IReferenceFactory.IReferenceType.WorkItem;

						if (((AttachmentDTO) ((Object) linkDto.target)).contentType != null) // this
																			// is
																			// an
																			// attachement
																			// mentionned
							referenceType = IReferenceFactory.IReferenceType.Attachment;
					}

				}

				// A link whose reference cannot be created is skipped with a warning; the endpoint
				// is still kept with its other references.
				try {
					IReference reference = IReferenceFactory.getInstance()
							.createReference(referenceType, linkDto,
									linkType.iconUrl);
					if (takeAllValuesAsAdded)
						references.add(reference);
					else {
						// The match ignores the comment, so a link with the same details as a
						// pending deletion stays out of the references.
						if (IReferenceFactory.indexOfExcludingComment(removedReferences,
								reference) == -1) {
							references.add(reference);
							if (linkDto._isNew)
								addedReferences.add(reference);
						}
					}
				} catch (Exception e) {
					Console.warn(new StringBuilder(
							"User does not have permission to see: ").append(
							linkDto.comment).toString());
				}

			}

			endpoints.add(registeredEnpoint);
			allReferences.put(registeredEnpoint, references);

			// A delta is recorded for each kept endpoint even when both of its arrays are empty.
			if (!takeAllValuesAsAdded)
				endPointsDelta.add(EndPointDelta.createDelta(registeredEnpoint,
						(IReference[]) addedReferences.toArray(), (IReference[]) removedReferences.toArray()));
		}

		// Endpoints that had deletions but no longer appear in linkTypes get a deletions-only
		// delta. dojo.every is true for an empty array, so when no new deltas exist every such
		// earlier delta is carried over.
		if(!takeAllValuesAsAdded) {
			// we scann over the deletions only case
			for (final EndPointDelta delta : _workItemReferences.getDeltas()) {
				if (delta.getDeletedReferences().length > 0) {
					boolean notFound = dojo.every((EndPointDelta[]) endPointsDelta.toArray(),
							new dojo.Selector<EndPointDelta>() {
								public boolean select(
										EndPointDelta element,
										int index, EndPointDelta[] array) {
									return !JDojoX.isEqual(
											delta.getEndPoint(),
											element.getEndPoint());
								}
							});

					if (notFound) {
						endPointsDelta.add(EndPointDelta.createDelta(delta
								.getEndPoint(), new IReference[] {},
								delta.getDeletedReferences()));
					}

				}
			}
		}
		
		// resolve runs with the listener unbound, and the listener is bound again afterwards.
		_workItemReferencesListener.unBind();
		_workItemReferences.resolve(endpoints, allReferences, endPointsDelta);
		_workItemReferencesListener.bind();
	}

	/**
	 * Works from the number of links per endpoint. An equal count leaves the endpoint alone, a
	 * larger count adds a reference for each new DTO, and a smaller count removes each old
	 * reference that no new DTO matches apart from its comment. Each endpoint is expected to be
	 * registered already.
	 */
	private void _updateWorkItemReferences(LinkTypeDTO[] newTypes) {
		_workItemReferencesListener.unBind();
		final IReferenceFactory referenceFactory = IReferenceFactory
				.getInstance();

		for (LinkTypeDTO newType : newTypes) {
			final IEndPointDescriptor descriptor = WorkItemEndpoints
					.getInstance().getEndpoint(
							LinksClient.convert(newType).getIdentifier());

			// XXX: fix TimeSheetEntry here
			if (descriptor.getReferencedItemType() == IReferenceFactory.IReferenceType.TimeSheetEntry)
				continue;

			IReference[] oldReferences = (IReference[]) _workItemReferences.getReferences(
					descriptor).toArray();
			final LinkDTO[] newReferences = newType.linkDTOs;
			// Incoming DTOs are expected to have no _isDeleted flag set.
			assert dojo.every(newReferences, new dojo.Selector<LinkDTO>() {
				public boolean select(LinkDTO element, int index,
						LinkDTO[] array) {
					return isUndefined(element._isDeleted);
				}
			});

			int deltaLength = newReferences.length - oldReferences.length;
			if (deltaLength == 0)
				continue; // same length; no added or removed elements
			if (deltaLength > 0) {
				// new added element
				for (final LinkDTO newReferenceDto : newReferences) {
					_workItemReferences.add(descriptor, referenceFactory
							.createReference(descriptor.getReferencedItemType(),
									newReferenceDto, descriptor.getIcon()
											.toUri()));
				}
				// Reset so that the closing assertion holds after the add branch.
				deltaLength = 0;
			}
			else {
			for (final IReference oldReference : oldReferences) {
				boolean notContained = dojo.every(newReferences,
						new dojo.Selector<LinkDTO>() {
							public boolean select(LinkDTO element, int index,
									LinkDTO[] array) {
								IReference newReference = referenceFactory
										.createReference(descriptor
												.getReferencedItemType(),
												element, descriptor.getIcon()
														.toUri());
								return !oldReference
										.sameDetailsExcludingCommentAs(newReference);
							}
						});

				// deleted
				if (notContained) {
					_workItemReferences.remove(descriptor, oldReference);
					// Each removal moves the count back toward zero: with 3 old and 2 new
					// references it starts at -1, and one removal brings it to 0.
					deltaLength++;
				}
			}
			
			}
			assert deltaLength == 0;

		}

		_workItemReferencesListener.bind();
	}

	/**
	 * Compiled inline to a strict undefined check, so an absent flag reads as true and a flag set
	 * to false does not.
	 */
	@Inline("${value} === undefined")
	private native boolean isUndefined(boolean value);
}

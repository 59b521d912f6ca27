/*
 * Keeps a work item's links as one bindable list of references per endpoint, plus the list of
 * endpoints that currently have references, and records what changed since the last resolve.
 * Endpoints with no references keep their list in a pending map, so the list behind a view from
 * getReferences stays the same object when references are later added or all removed. An inner
 * listener, built on this object, turns reference and endpoint events into one EndPointDelta per
 * endpoint. resolve unbinds that listener while it loads the given state, then merges in the given
 * deltas and binds it again.
 */
package com.ibm.team.workitem.web.internal.model.links;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.Collections;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.workitem.web.model.links.AbstractWorkItemReferencesListener;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.IWorkItemReferences;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;

/**
 * @ibm-api
 */
public class WorkItemReferences extends Destroyable implements IWorkItemReferences {

	// uses bindable list to enable binding support on types
	private IBindableList<IEndPointDescriptor> _endpoints;
	
	/**
	 * Active reference list for each endpoint in _endpoints; when a list empties, its entry moves
	 * to _pendingEndpoints.
	 */
	private TypedJSMap<IEndPointDescriptor, IBindableList<IReference>> _references;
	
	/**
	 * Endpoints that have not reference attached to them yet, but are required to show up in the list of endpoints
	 */
	private TypedJSMap<IEndPointDescriptor, IBindableList<IReference>> _pendingEndpoints;
	
	/**
	 * Flag indicating whether the reference have been resolved or not.
	 */
	private boolean _resolved;
	
	/**
	 * Passed to own in the constructor; its _endPointDeltas map is read directly by
	 * getEndPointDelta and getDeltas.
	 */
	private final WorkItemReferencesDelta _workItemReferencesDelta;
	
	/**
	 * @ibm-api
	 */
	public WorkItemReferences() {
		_endpoints = new BindableList<IEndPointDescriptor>();
		_references = new TypedJSMap<IEndPointDescriptor, IBindableList<IReference>>();
		_pendingEndpoints = new TypedJSMap<IEndPointDescriptor, IBindableList<IReference>>();
		_resolved = false;
		_workItemReferencesDelta = own(new WorkItemReferencesDelta(this));
	}
	
	public boolean isResolved() {
		return _resolved;
	}
	
	@Overload
	public void resolve(IList<IEndPointDescriptor> endpoints, TypedJSMap<IEndPointDescriptor, IList<IReference>> endPointReferences) {
		resolve(endpoints, endPointReferences, (IList<EndPointDelta>) JSConstants.VOID, (Boolean) JSConstants.VOID);
	}
	
	@Overload
	public void resolve(IList<IEndPointDescriptor> endpoints, TypedJSMap<IEndPointDescriptor, IList<IReference>> endPointReferences, IList<EndPointDelta> endPointsDelta) {
		resolve(endpoints, endPointReferences, endPointsDelta, (Boolean) JSConstants.VOID);
	}
	
	/**
	 * A partial resolve clears only the deltas of the given endpoints, leaves other endpoints
	 * alone and leaves the object unresolved; a full resolve clears every delta and drops
	 * endpoints missing from the list. The shorter overloads leave partial unset, which takes the
	 * full path. endPointReferences needs an entry for every listed endpoint, because
	 * _replaceEndPoints calls contains on it.
	 */
	public void resolve(IList<IEndPointDescriptor> endpoints, TypedJSMap<IEndPointDescriptor, IList<IReference>> endPointReferences, IList<EndPointDelta> endPointsDelta, boolean partial) {
		// Unbound while the lists are replaced and bound again only after the given deltas are
		// merged in, so the deltas come from endPointsDelta rather than from the edits made here.
		_workItemReferencesDelta.unBind();
		if (partial) {
			for (IEndPointDescriptor endPoint : endpoints) {
				getEndPointDelta(endPoint).clear();
			}
		} else {
			_workItemReferencesDelta._clear();
			_removeNonExistingEndPoints(endpoints);
		}
		_replaceEndPoints(endpoints, endPointReferences);
		// An absent delta list is treated as empty.
		_replaceDelta(endPointsDelta == null ? new ArrayList<EndPointDelta>() : endPointsDelta);
		_workItemReferencesDelta.bind();
		_resolved = !partial;
	}
	
	private void _removeNonExistingEndPoints(IList<IEndPointDescriptor> endpoints) {
		// Iterates over a snapshot array because removeAll changes _endpoints during the loop.
		for (IEndPointDescriptor endPoint : getTypes().<IEndPointDescriptor>toArray()) {
			if (!endpoints.contains(endPoint)) {
				removeAll(endPoint);
			}
		}
	}

	/**
	 * Per endpoint, references not in the new list are removed by equality, then the whole new
	 * list goes through _add, which skips those already present apart from the comment; e.g.
	 * current [A, B] and new [B, C] ends as [B, C].
	 */
	private void _replaceEndPoints(IList<IEndPointDescriptor> endpoints, TypedJSMap<IEndPointDescriptor, IList<IReference>> endPointReferences) {
		for (IEndPointDescriptor endPoint : endpoints) {
			IList<IReference> newReferences = endPointReferences.get(endPoint);
			// Delete non-incoming references
			for (IReference reference : getReferences(endPoint).<IReference>toArray()) {
				if (!newReferences.contains(reference)) {
					remove(endPoint, reference);
				}
			}
			// Add new references that do not exist yet
			if (!newReferences.isEmpty()) {
				_add(endPoint, newReferences.<IReference>toArray());
			}
		}
	}

	/**
	 * Merges each given delta into the tracked one for its endpoint, creating that one if needed.
	 */
	private void _replaceDelta(IList<EndPointDelta> endPointsDelta) {
		for (EndPointDelta source : endPointsDelta) {
			EndPointDelta sink = getEndPointDelta(source.getEndPoint());
			sink.referencesAdded(source.getAddedReferences());
			sink.referencesRemoved(source.getDeletedReferences());
		}
	}
	
	/**
	 * Creates the delta lazily through the listener's endPointAdded, so any endpoint asked about
	 * gets an entry, empty at first.
	 */
	public EndPointDelta getEndPointDelta(IEndPointDescriptor endPointDescriptor) {
		if (!_workItemReferencesDelta._endPointDeltas.contains(endPointDescriptor)) {
			_workItemReferencesDelta.endPointAdded(endPointDescriptor);
		}
		return _workItemReferencesDelta._endPointDeltas.get(endPointDescriptor);
	}
	
	/**
	 * Only deltas with changes are returned, so endpoints that were merely looked up do not
	 * appear.
	 */
	public EndPointDelta[] getDeltas() {
		return dojo.filter(_workItemReferencesDelta._endPointDeltas.values(), new dojo.Selector<EndPointDelta>() {
			@Override
			public boolean select(EndPointDelta element, int index, EndPointDelta[] array) {
				return element.hasChanges();
			}
		});
	}
	
	@Override
	public IBindableList<IEndPointDescriptor> getTypes() {
		return _endpoints.unmodifiable();
	}
	
	@Override
	public IBindableList<IReference> getReferences(IEndPointDescriptor endPointDescriptor) {
		// An endpoint without references gets a pending list, created on first request and reused
		// afterwards; _add later promotes that same list, so a binding on the returned view sees
		// the additions.
		IBindableList<IReference> references = _references.get(endPointDescriptor);
		if (references == null) {
		
			// look in pending end-points
			references = _pendingEndpoints.get(endPointDescriptor);
			if (references == null) {
				references = new BindableList<IReference>();
			}
			_pendingEndpoints.put(endPointDescriptor, references);
		}
		return references.unmodifiable();
	}

	@Override
	public boolean hasReferences(IEndPointDescriptor endPointDescriptor) {
		// Only active lists count, so a pending endpoint reports false.
		IList<IReference> references = _references.get(endPointDescriptor);
		if (references != null && references.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void add(IEndPointDescriptor endPointDescriptor, IReference... reference) {
		_add(endPointDescriptor, reference);
	}
	
	@Override
	public void remove(IEndPointDescriptor endPointDescriptor, IReference reference) {
		_remove(endPointDescriptor, reference);
	}
	
	@Override
	public void removeAll(IEndPointDescriptor endPointDescriptor) {
		_removeAll(endPointDescriptor);
	}
	
	/**
	 * Reverts the added or removed references for the specified end-points.
	 */
	@Override
	public void revert(IEndPointDescriptor endPointDescriptor) {
		// Nothing is undone when the delta has no changes, though this call still creates an empty
		// delta entry.
		EndPointDelta endPointDelta = getEndPointDelta(endPointDescriptor);
		if (endPointDelta.hasChanges()) {
			for (IReference added :  endPointDelta.getAddedReferences()) {
				_remove(endPointDescriptor, added);
			}
			_add(endPointDescriptor, endPointDelta.getDeletedReferences());
		}
	}
	
	@Override
	public IList<IReference> getAddedReferences(IEndPointDescriptor endPointDescriptor) {
		EndPointDelta delta = getEndPointDelta(endPointDescriptor);
		return Collections.unmodifiableList(new ArrayList<IReference>(delta.getAddedReferences()));
	}
	
	//
	// private
	//
	
	private void _add(IEndPointDescriptor endPointDescriptor, IReference... addedReferences) {
		// With no active list, the pending list or a new one becomes the active list and the
		// endpoint is appended to _endpoints. A passed reference is kept only if nothing equal to
		// it apart from the comment is already stored; the check runs against the stored list, not
		// the batch, so a reference repeated within one call is added twice.
		IBindableList<IReference> references = _references.get(endPointDescriptor);
		if (references == null) {
			IBindableList<IReference> pendingReference = _pendingEndpoints.get(endPointDescriptor);
			references = pendingReference != null ? pendingReference : new BindableList<IReference>();
			_pendingEndpoints.put(endPointDescriptor, references);
			_endpoints.add(endPointDescriptor);
			_references.put(endPointDescriptor, references);
			_pendingEndpoints.remove(endPointDescriptor);
		}
		IList<IReference> filtered = new ArrayList<IReference>();
		for(IReference addedReference : addedReferences) {
			if (IReferenceFactory.indexOfExcludingComment(references, addedReference) == -1) {
				filtered.add(addedReference);
			}
		}
		
		if (!filtered.isEmpty()) {
			// For a single-valued endpoint the assertion expects one passed reference or an empty
			// list.
			assert !endPointDescriptor.isSingleValued() || addedReferences.length == 1 || references == null || references.isEmpty();
			references.addAll(filtered);
		}
	}
	
	/**
	 * Removes the first reference matching apart from the comment and returns its index, or -1
	 * when the endpoint has no active list or no match. When the list empties, the endpoint leaves
	 * _endpoints and its list goes back to pending, keeping the same object for bound views.
	 */
	private int _remove(IEndPointDescriptor endPointDescriptor, IReference reference) {
		IList<IReference> references = _references.get(endPointDescriptor);
		int index = -1;
		if (references != null) {
			index = IReferenceFactory.indexOfExcludingComment(references, reference);
			if (index != -1) {
				references.removeAt(index);
				if (references.size() == 0) {
					_endpoints.remove(endPointDescriptor);
					_pendingEndpoints.put(endPointDescriptor, _references.get(endPointDescriptor));
					_references.remove(endPointDescriptor);
				}
			}
		}
		return index;
	}
	
	/**
	 * Clears the list and parks it as pending; the endpoint is removed from _endpoints even when
	 * it had no active list.
	 */
	private void _removeAll(IEndPointDescriptor endPointDescriptor) {
		IList<IReference> references = _references.get(endPointDescriptor);
		if (references != null && !references.isEmpty()) {
			references.clear();
			_pendingEndpoints.put(endPointDescriptor, _references.get(endPointDescriptor));
			_references.remove(endPointDescriptor);
		}
		_endpoints.remove(endPointDescriptor);
	}
	
	/**
	 * @ibm-private
	 */
	@Override
	public void destroy() {
		super.destroy();
		_endpoints.clear();
		_pendingEndpoints.clear();
		_references.clear();
	}
	
	//
	// Inner types
	//
	
	private static class WorkItemReferencesDelta extends AbstractWorkItemReferencesListener {

		/**
		 * One delta per endpoint, keyed by descriptor.
		 */
		private final TypedJSMap<IEndPointDescriptor, EndPointDelta> _endPointDeltas;

		private WorkItemReferencesDelta(IWorkItemReferences workItemReferences) {
			super(workItemReferences);
			_endPointDeltas = new TypedJSMap<IEndPointDescriptor, EndPointDelta>();
		}
		
		/**
		 * Clears each delta before dropping the map, so deltas still held by callers end up empty.
		 */
		private void _clear() {
			for (EndPointDelta delta : _endPointDeltas.values()) {
				delta.clear();
			}
			_endPointDeltas.clear();
		}
		
		@Override
		protected void endPointAdded(IEndPointDescriptor endPoint) {
			if (!_endPointDeltas.contains(endPoint)) {
				_endPointDeltas.put(endPoint, new EndPointDelta(endPoint));
			}
		}

		@Override
		protected void endPointRemoved(IEndPointDescriptor endPoint) {
			// Keeps the delta while it has changes, so a removal that emptied the endpoint still
			// shows in getDeltas.
			EndPointDelta endPointDelta = _endPointDeltas.get(endPoint);
			if (!endPointDelta.hasChanges()) {
				_endPointDeltas.remove(endPoint);
			}
		}
		
		@Override
		protected void referencesAdded(IEndPointDescriptor endPoint, IReference... addedReferences) {
			// Expects endPointAdded to have created the entry for this endpoint first.
			_endPointDeltas.get(endPoint).referencesAdded(addedReferences);
		}
		
		@Override
		protected void referencesRemoved(IEndPointDescriptor endPoint, IReference... removedReferences) {
			_endPointDeltas.get(endPoint).referencesRemoved(removedReferences);
		}
	}

}

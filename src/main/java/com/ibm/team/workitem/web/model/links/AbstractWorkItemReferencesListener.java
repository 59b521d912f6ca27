/*
 * Turns list change events from a work item's references into four protected hooks that subclasses
 * override. The constructor binds to the end-point list from getTypes(). Each inserted end point
 * gets one ReferencesListener, kept in a map keyed by descriptor. That listener binds to the end
 * point's reference list and forwards inserts and removes together with the end point. Removing an
 * end point unbinds its listener but keeps the map entry, and unBind destroys this object and
 * empties the map.
 */
package com.ibm.team.workitem.web.model.links;

import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.workitem.web.model.links.reference.IReference;

public abstract class AbstractWorkItemReferencesListener extends Destroyable {

    /**
     * Entries survive an end-point REMOVE, so a later INSERT of the same descriptor reuses and
     * rebinds the existing listener.
     */
    private final TypedJSMap<IEndPointDescriptor, ReferencesListener> _referencesListeners;
    protected final IWorkItemReferences _workItemReferences;

    protected AbstractWorkItemReferencesListener(IWorkItemReferences workItemReferences) {
        _referencesListeners = new TypedJSMap<IEndPointDescriptor, ReferencesListener>();
        _workItemReferences = workItemReferences;
        // bind() is public and overridable, so a subclass override runs here, before the subclass
        // constructor body.
        bind();
    }

    public void bind() {
        // The binding handle is passed to own(), which ties it to this object so that destroy() in
        // unBind can release it.
        own(ListBindings.bindWithHandler(_workItemReferences.getTypes(),
                new Bindings.IHandler<IBindableList.ChangeEvent<IEndPointDescriptor>>() {

                    @Override
                    public void handle(
                            IBindableList.ChangeEvent<IEndPointDescriptor> changeEvent) {
                        switch (changeEvent.type) {
                        case INSERT:
                            _endPointsAdded(_workItemReferences, changeEvent.elements);
                            break;
                        case REMOVE:
                            _endPointsRemoved(changeEvent.elements);
                            break;

                        default:
                            // Only INSERT and REMOVE are handled; any other change type is thrown
                            // as an error.
                            throw new JavaScriptException("Should not happen");
                        }
                    }
                }));
    }

    private void _endPointsAdded(IWorkItemReferences workItemReferences,
            IEndPointDescriptor... addedEndPoints) {
        for (IEndPointDescriptor addedEndPoint : addedEndPoints) {
            // The lookup comes first so that a descriptor that was removed and inserted again gets
            // its old listener back instead of a second one.
            ReferencesListener referencesListener = _referencesListeners.get(addedEndPoint);
            if (referencesListener == null) {
                referencesListener = own(new ReferencesListener(addedEndPoint, this));
                _referencesListeners.put(addedEndPoint, referencesListener);
            }
            // Binding happens on every insert, whether the listener is fresh or reused. It comes
            // before endPointAdded, so the hook runs with the references listener already
            // attached.
            referencesListener.bind(workItemReferences.getReferences(addedEndPoint));
            endPointAdded(addedEndPoint);
        }
    }

    private void _endPointsRemoved(IEndPointDescriptor... removedEndPoints) {
        for (IEndPointDescriptor removedEndPoint : removedEndPoints) {
            ReferencesListener referencesListener = _referencesListeners.get(removedEndPoint);
            // Only the per-end-point binding is dropped here; the map entry stays for reuse.
            referencesListener.unBind();
            endPointRemoved(removedEndPoint);
        }
    }

    public void unBind() {
        // After destroy() the map is cleared, so any end point inserted after a later bind() gets
        // a new ReferencesListener.
        destroy();
        _referencesListeners.clear();
    }

    protected void endPointAdded(IEndPointDescriptor addedEndPoint) {
        // clients can implement
    }

    protected void endPointRemoved(IEndPointDescriptor removedEndPoint) {
        // clients can implement
    }

    protected void referencesAdded(IEndPointDescriptor endPoint, IReference... addedReferences) {
        // clients can implement
    }

    protected void referencesRemoved(IEndPointDescriptor endPoint, IReference... removedReferences) {
        // clients can implement
    }

    /**
     * Forwards one end point's reference-list changes to the outer object's referencesAdded and
     * referencesRemoved, passing the end point along so one subclass hook can serve every end
     * point.
     */
    private static class ReferencesListener extends Destroyable {

        final IEndPointDescriptor _endPoint;
        final AbstractWorkItemReferencesListener _workItemReferencesListener;

        private ReferencesListener(IEndPointDescriptor endPoint,
                AbstractWorkItemReferencesListener workItemReferencesListener) {
            _endPoint = endPoint;
            _workItemReferencesListener = workItemReferencesListener;
        }

        private void bind(IBindableList<IReference> source) {
            own(source.onListChanged().addListener(
                    new CallBacks.ICallback<IBindableList.ChangeEvent<IReference>>() {

                        @Override
                        public void invokeCallback(IBindableList.ChangeEvent<IReference> changeEvent) {
                            switch (changeEvent.type) {
                            case INSERT:
                                _workItemReferencesListener.referencesAdded(_endPoint,
                                        changeEvent.elements);
                                break;
                            case REMOVE:
                                _workItemReferencesListener.referencesRemoved(_endPoint,
                                        changeEvent.elements);
                                break;

                            default:
                                throw new JavaScriptException("Should not happen");
                            }
                        }
                    }));
        }

        private void unBind() {
            destroy();
        }
    }
}

package com.ibm.team.workitem.web.model.links;

import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.workitem.web.model.links.reference.IReference;

/**
 * Holds a work item's references grouped by end point. getTypes lists the end points and
 * getReferences gives one bindable list per end point; AbstractWorkItemReferencesListener reacts
 * to INSERT and REMOVE on both. add, remove, removeAll and revert work on pending edits, and
 * getAddedReferences returns the additions made so far for one end point.
 */
public interface IWorkItemReferences {

    /**
     * Returns a list that reflects the end points. The user should listen to
     * changes on this list for the bindings of type
     * {@link IBindableList.ChangeEvent#type} {@link IBindableList.ChangeType#INSERT}
     * and {@link IBindableList.ChangeType#REMOVE}.
     *
     * @return The list define on EndPointDescription in the workItem (that represents an opposite link).
     */
    public IBindableList<IEndPointDescriptor> getTypes();

    /**
     * Return a list that reflects the references for a end point.
     *
     * @param endPoint
     *            must defined by the list obtaibable by the {@link IWorkItemReferences#getTypes()} call.
     * @return The list define on EndPointDescription in the workItem (that represents an opposite link).
     */
    public IBindableList<IReference> getReferences(IEndPointDescriptor endPoint);

    /**
     * Returns whether there are existing links at the specified end point.
     *
     * @param endPoint
     *            the endpoint to check for links
     * @return whether there are existing links at the specified end point.
     */
    public boolean hasReferences(IEndPointDescriptor endPoint);

    /**
     * Add new references at to the specified end point.
     *
     * @param endPoint
     * @param references
     */
    public void add(IEndPointDescriptor endPoint, IReference... references);

    /**
     * Remove the specified reference for this endpoint.
     *
     * @param endPoint
     * @param reference
     */
    public void remove(IEndPointDescriptor endPoint, IReference reference);

    /**
     * Remove all references for the specified end point.
     *
     * @param endPoint
     */
    public void removeAll(IEndPointDescriptor endPoint);

    /**
     * Revert any pending changes for this end point.
     *
     * @param endPoint
     */
    public void revert(IEndPointDescriptor endPoint);

    /**
     * Return a list of added references for this end-point.
     *
     * @param endPoint
     *            the end-point the used by an call to {@link #getReferences(IEndPointDescriptor)} or {@link #getTypes()}.
     * @return The newly added references.
     */
    public IList<IReference> getAddedReferences(IEndPointDescriptor endPoint);
}

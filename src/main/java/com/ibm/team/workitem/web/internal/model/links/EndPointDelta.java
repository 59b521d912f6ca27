package com.ibm.team.workitem.web.internal.model.links;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;

/**
 * Net reference changes to one end point. An add cancels a pending removal of the same reference,
 * and a removal cancels a pending add.
 */
public class EndPointDelta extends DojoObject {
	
	// Public API
    /** Retrieves the associated end point
     * @return The end point
     */
    public IEndPointDescriptor getEndPoint() {
        return _endPoint;
    }
    
    /** Returns an array of all referenced added
     * @return The added references
     */
    public IReference[] getAddedReferences() {
        return _addedReferences.toArray();
    }
    
    /** Returns an array of all references removed
     * @return The deleted references
     */
    public IReference[] getDeletedReferences() {
        return _removedReferences.toArray();
    }

    /** Tells whether this delta contains one or more changes on references
     * @return Whether this delta has changes
     */
    public boolean hasChanges() {
    	// False only when both lists are empty. A cancelled add and removal leave no change.
    	if (_addedReferences.isEmpty() && _removedReferences.isEmpty())
    		return false;
    	return true;
    }
    
    // Internal API
    
    /** Removes all changes from this delta instance */
    void clear() {
    	clearAddedReferences();
    	clearRemovedReferences();
    }
    
    /** Removes all added references from this delta instance */
    void clearAddedReferences() {
    	_addedReferences.clear();
    }
    
    /** Removes all removed references from this delta instance */
    void clearRemovedReferences() {
    	_removedReferences.clear();
    }

    /** Updates this delta from references that have been added to the associated end point
     * @param addedReferences The added references
     */
    void referencesAdded(final IReference... addedReferences) {
    	for (final IReference addedReference : addedReferences) {
    		// Matching ignores the reference comment. Re-adding a removed reference with a
    		// different comment cancels the removal and records no add.
    		final int removedIndex = IReferenceFactory.indexOfExcludingComment(_removedReferences, addedReference);
    		if (removedIndex != -1)
    			_removedReferences.removeAt(removedIndex);
    		else
    			_addedReferences.add(addedReference);
    	}
    }

    /** Updates this delta from references that have been removed from the associated end point
     * @param removedReferences The removed references
     */
    void referencesRemoved(final IReference... removedReferences) {
    	for (final IReference removedReference : removedReferences) {
    		// Same comment-insensitive match as referencesAdded. Removing a pending add drops it,
    		// so adding then removing leaves no change.
    		final int addedIndex = IReferenceFactory.indexOfExcludingComment(_addedReferences, removedReference);
    		if (addedIndex != -1)
    			_addedReferences.removeAt(addedIndex);
    		else
    			_removedReferences.add(removedReference);
    	}
    }
    
    // Implementation
    
    public static EndPointDelta createDelta(final IEndPointDescriptor endPoint, final IReference[] addedReferences, final IReference[] removedReferences) {
        final EndPointDelta delta = new EndPointDelta(endPoint);
        // Copies both arrays as given, with no cancellation. A reference in both arrays stays in
        // both lists.
        delta._addedReferences.addAll(new ArrayList<IReference>(addedReferences));
        delta._removedReferences.addAll(new ArrayList<IReference>(removedReferences));
        
        return delta;
    }
    
    private final IList<IReference> _addedReferences = new ArrayList<IReference>();
    private final IList<IReference> _removedReferences = new ArrayList<IReference>();
    private final IEndPointDescriptor _endPoint;

    /**
     * Package-private. Code outside the package builds deltas through createDelta.
     */
    EndPointDelta(final IEndPointDescriptor endPoint) {
        _endPoint = endPoint;
    }
}

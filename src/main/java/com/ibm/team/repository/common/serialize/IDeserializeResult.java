package com.ibm.team.repository.common.serialize;

import org.eclipse.emf.ecore.EObject;

/**
 * Provides information about the result of a deserialization operation.
 *
 */
public interface IDeserializeResult {

    /**
     * Gets the value of the version attribute on the root element.
     * 
     * @return the version attribute on the root element, may be <code>null</code>
     */
    String getSerializeVersion();

    /**
     * Gets the reconstituted <code>EObject</code> from the deserialization operation
     * 
     * @return the reconstituted <code>EObject</code> from the deserialization operation
     */
    EObject getEObject();

}

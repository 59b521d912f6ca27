package com.ibm.team.repository.common.model;

import org.eclipse.emf.ecore.EObject;

import com.ibm.team.repository.common.IVirtual;

/**
 * An object of a model that is not stored as an item (such as a message between client and
 * server).
 */
public interface Virtual extends EObject, IVirtual {
}

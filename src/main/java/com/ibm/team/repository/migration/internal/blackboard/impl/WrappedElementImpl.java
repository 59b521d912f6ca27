/*
 * Implements an EMF object that wraps one referenced element together with an optional contained
 * set of unknown properties. Feature 0 is the unknown-properties containment and feature 1 the
 * element reference; the reflective eGet, eSet, eUnset and eIsSet switches route to the typed
 * accessors by these ids. Item handles and helpers share the single element slot, so whichever was
 * set last is what the typed getters see, and each getter throws when the slot holds the other
 * kind. Setters emit notifications only when listeners require them.
 */
package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.WrappedElement;
import com.ibm.team.repository.migration.internal.nls.Messages;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class WrappedElementImpl extends EObjectImpl
	implements WrappedElement
{
	/**
	 * Message key passed to Messages.getServerString when a typed getter finds the wrong kind of
	 * element.
	 */
	private static final String NLS_ITEM_NOT_PRESENT_IN_WRAPPED_ELEMENT = "WrappedElementImpl.ItemNotPresentInWrappedElement"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getUnknownProperties() <em>Unknown Properties</em>}' containment reference.
	 * @see #getUnknownProperties()
	 */
	protected UnknownProperties unknownProperties;

	/**
	 * The cached value of the '{@link #getElement() <em>Element</em>}' reference.
	 * @see #getElement()
	 */
	protected EObject element;

	protected WrappedElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BlackboardPackage.Literals.WRAPPED_ELEMENT;
	}

	public UnknownProperties getUnknownProperties() {
		return unknownProperties;
	}

	/**
	 * Only swaps the field and queues a notification, leaving container bookkeeping to the caller;
	 * setUnknownProperties and eInverseRemove call it after handling the inverse side.
	 */
	public NotificationChain basicSetUnknownProperties(UnknownProperties newUnknownProperties, NotificationChain msgs) {
		UnknownProperties oldUnknownProperties = unknownProperties;
		unknownProperties = newUnknownProperties;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldUnknownProperties, newUnknownProperties);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setUnknownProperties(UnknownProperties newUnknownProperties) {
		// When the value changes, the old child is detached and the new one attached using
		// EOPPOSITE_FEATURE_BASE - 0, EMF's id for a containment with no opposite, and all
		// notifications are gathered in one chain and dispatched together; setting the same value
		// still fires a SET with equal old and new values.
		if (newUnknownProperties != unknownProperties) {
			NotificationChain msgs = null;
			if (unknownProperties != null)
				msgs = ((InternalEObject)unknownProperties).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
			if (newUnknownProperties != null)
				msgs = ((InternalEObject)newUnknownProperties).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
			msgs = basicSetUnknownProperties(newUnknownProperties, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, newUnknownProperties, newUnknownProperties));
	}

	public void setUnknownProperties(IUnknownProperties unknownProperties2) {
		// Casts the interface to the implementation type, so an IUnknownProperties that is not an
		// UnknownProperties throws ClassCastException.
		setUnknownProperties((UnknownProperties) unknownProperties2);
	}

	public EObject getElement() {
		// A proxy element is resolved on access and the resolved object replaces it in the field;
		// a RESOLVE notification fires only if resolution produced a different object.
		if (element != null && element.eIsProxy()) {
			InternalEObject oldElement = (InternalEObject)element;
			element = eResolveProxy(oldElement);
			if (element != oldElement) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1, oldElement, element));
			}
		}
		return element;
	}

	/**
	 * Returns the stored value without resolving, so it may still be a proxy.
	 */
	public EObject basicGetElement() {
		return element;
	}

	public void setElement(EObject newElement) {
		EObject oldElement = element;
		element = newElement;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldElement, element));
	}

	public void setReferencedItem(IItemHandle item) {
		// This and setHelper write the same element slot, replacing whatever was stored there.
		setElement((EObject)item);
	}

	public void setHelper(IHelper helper) {
		setElement((EObject)helper);
	}

	public IItemHandle getReferencedItem() {
		EObject element = getElement();
		if (element instanceof IItemHandle) {
			return (IItemHandle)element;
		} else {
			// Also thrown when the element is null, since instanceof is false for null.
			throw new RuntimeException(Messages.getServerString(NLS_ITEM_NOT_PRESENT_IN_WRAPPED_ELEMENT));
		}
	}

	public IHelper getHelper() {
		EObject element = getElement();
		if (element instanceof IHelper) {
			return (IHelper)element;
		} else {
			throw new RuntimeException(Messages.getServerString(NLS_ITEM_NOT_PRESENT_IN_WRAPPED_ELEMENT));
		}
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				// Called when the contained unknown properties are detached from this container by
				// their new owner; clears the field without making another inverse call.
				return basicSetUnknownProperties(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getUnknownProperties();
			case 1:
				// The resolve flag decides whether a proxy element is resolved or returned as is.
				if (resolve) return getElement();
				return basicGetElement();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setUnknownProperties((UnknownProperties)newValue);
				return;
			case 1:
				setElement((EObject)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				setUnknownProperties((UnknownProperties)null);
				return;
			case 1:
				setElement((EObject)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				// A null value counts as unset for both features.
				return unknownProperties != null;
			case 1:
				return element != null;
		}
		return super.eIsSet(featureID);
	}

}

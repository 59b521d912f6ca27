package org.miberel.schemas.soap.envelope.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.FeatureMapUtil;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Base of the envelope model's objects: setting a single-valued containment (the envelope's
 * header and body, the body's fault, request and response, the fault's detail) takes the new
 * value out of its former container, releases the old value, and notifies once for all of it.
 */
public abstract class EnvelopeObjectImpl extends EObjectImpl {

	protected EnvelopeObjectImpl() {
		super();
	}

	/**
	 * Stores the value of a single-valued containment feature of this class.
	 * 
	 * @return the value the feature had before
	 */
	protected abstract EObject store(int featureID, EObject newValue);

	/**
	 * Notifies the listeners, if any, that an attribute changed from <code>oldValue</code> to
	 * <code>newValue</code>.
	 */
	protected void notifySet(int featureID, Object oldValue, Object newValue) {
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, featureID, oldValue, newValue));
		}
	}

	/**
	 * Stores the value and adds the notification of the change to <code>msgs</code>, without
	 * touching the containers of the old and new values.
	 */
	protected NotificationChain basicSetContained(int featureID, EObject newValue, NotificationChain msgs) {
		EObject oldValue = store(featureID, newValue);
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, featureID, oldValue, newValue);
			if (msgs == null) {
				msgs = notification;
			} else {
				msgs.add(notification);
			}
		}
		return msgs;
	}

	/**
	 * Sets a single-valued containment feature: the old value loses this object as container,
	 * the new one leaves its former container and is contained here.
	 */
	protected void setContained(int featureID, EObject oldValue, EObject newValue) {
		if (newValue == oldValue) {
			notifySet(featureID, newValue, newValue);
			return;
		}
		NotificationChain msgs = null;
		if (oldValue != null) {
			msgs = ((InternalEObject) oldValue).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - featureID, null, msgs);
		}
		if (newValue != null) {
			msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - featureID, null, msgs);
		}
		msgs = basicSetContained(featureID, newValue, msgs);
		if (msgs != null) {
			msgs.dispatch();
		}
	}

	/**
	 * A contained object that moves to another container is taken out of the feature holding it
	 * here: a single-valued containment becomes null, a list or feature map drops it.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
		if (feature instanceof EReference && ((EReference) feature).isContainment() && !feature.isMany()) {
			return basicSetContained(featureID, null, msgs);
		}
		if (feature != null && (feature.isMany() || FeatureMapUtil.isFeatureMap(feature))) {
			return ((InternalEList<?>) eGet(featureID, false, true)).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}
}

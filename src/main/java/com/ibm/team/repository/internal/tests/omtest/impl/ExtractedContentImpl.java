/*
 * Holds a contained content object and a UUID back pointer on an auditable EMF object, recording
 * in ALL_FLAGS whether each has been explicitly set. The content is a containment reference, so
 * replacing or clearing it also updates the content object's container link. For that, the
 * outgoing removal from the old child and the addition to the new child, plus this object's own
 * change event, are gathered in one NotificationChain and dispatched once at the end. When the
 * content leaves this container some other way, eInverseRemove clears the field here. Reflective
 * access shifts feature IDs by EOFFSET_CORRECTION into local cases 20 and 21 and sends other IDs
 * to AuditableImpl.
 */
package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContent;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Extracted Content</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.omtest.impl.ExtractedContentImpl#getTheContent <em>The Content</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.omtest.impl.ExtractedContentImpl#getBackPointer <em>Back Pointer</em>}</li>
 * </ul>
 *
 */
public class ExtractedContentImpl extends AuditableImpl implements ExtractedContent {
	/**
	 * A set of flags indicating if certain attributes have been set.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The cached value of the '{@link #getTheContent() <em>The Content</em>}' containment reference.
	 * @see #getTheContent()
	 */
	protected IContent theContent;

	/**
	 * Flag in ALL_FLAGS that is set if the The Content containment reference has been set.
	 */
	protected static final int THE_CONTENT_ESETFLAG = 1<<14;

	/**
	 * The default value of the '{@link #getBackPointer() <em>Back Pointer</em>}' attribute.
	 * @see #getBackPointer()
	 */
	protected static final UUID BACK_POINTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getBackPointer() <em>Back Pointer</em>}' attribute.
	 * @see #getBackPointer()
	 */
	protected UUID backPointer = BACK_POINTER_EDEFAULT;

	/**
	 * Flag in ALL_FLAGS that is set if the Back Pointer attribute has been set.
	 */
	protected static final int BACK_POINTER_ESETFLAG = 1<<15;

	/* Shift between the generated feature IDs used below and this class's actual feature IDs. */
	private static final int EOFFSET_CORRECTION = OmtestPackage.Literals.EXTRACTED_CONTENT.getFeatureID(OmtestPackage.Literals.EXTRACTED_CONTENT__THE_CONTENT) - 20;

	protected ExtractedContentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return OmtestPackage.Literals.EXTRACTED_CONTENT;
	}

	public IContent getTheContent() {
		return theContent;
	}

	/**
	 * Only changes the field and flag and appends its event to msgs instead of sending it; the
	 * caller must update the child's container link and dispatch the chain.
	 */
	public NotificationChain basicSetTheContent(IContent newTheContent, NotificationChain msgs) {
		IContent oldTheContent = theContent;
		theContent = newTheContent;
		boolean oldTheContentESet = (ALL_FLAGS & THE_CONTENT_ESETFLAG) != 0;
		ALL_FLAGS |= THE_CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldTheContent, newTheContent, !oldTheContentESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setTheContent(IContent newTheContent) {
		// A different object, or a change to or from null, goes through the full containment path.
		if (newTheContent != theContent) {
			NotificationChain msgs = null;
			// The ID -21 - EOFFSET_CORRECTION is EMF's -1 - featureID encoding for a containment
			// without an opposite, telling the child it is held by feature 20 + correction, e.g.
			// -21 when the correction is 0.
			if (theContent != null)
				msgs = ((InternalEObject)theContent).eInverseRemove(this, -21 - EOFFSET_CORRECTION, null, msgs);
			if (newTheContent != null)
				msgs = ((InternalEObject)newTheContent).eInverseAdd(this, -21 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetTheContent(newTheContent, msgs);
			// A single dispatch after every step means listeners see events only once the old
			// child is detached, the new one attached and the field updated.
			if (msgs != null) msgs.dispatch();
		}
		else {
			// Same object, including null to null: only the set bit changes, and a SET event with
			// equal old and new values reports whether the set state flipped.
			boolean oldTheContentESet = (ALL_FLAGS & THE_CONTENT_ESETFLAG) != 0;
			ALL_FLAGS |= THE_CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, newTheContent, newTheContent, !oldTheContentESet));
		}
	}

	/**
	 * Like basicSetTheContent it only updates state and collects its event; it is shared by
	 * unsetTheContent and eInverseRemove.
	 */
	public NotificationChain basicUnsetTheContent(NotificationChain msgs) {
		IContent oldTheContent = theContent;
		theContent = null;
		boolean oldTheContentESet = (ALL_FLAGS & THE_CONTENT_ESETFLAG) != 0;
		ALL_FLAGS &= ~THE_CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldTheContent, null, oldTheContentESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetTheContent() {
		// The child is detached first so its removal event joins the same chain as this object's
		// UNSET event.
		if (theContent != null) {
			NotificationChain msgs = ((InternalEObject)theContent).eInverseRemove(this, -21 - EOFFSET_CORRECTION, null, null);
			msgs = basicUnsetTheContent(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// No child to detach; clearing the bit still reports a set-state change if
			// setTheContent(null) had set it.
			boolean oldTheContentESet = (ALL_FLAGS & THE_CONTENT_ESETFLAG) != 0;
			ALL_FLAGS &= ~THE_CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, null, null, oldTheContentESet));
		}
	}

	public boolean isSetTheContent() {
		return (ALL_FLAGS & THE_CONTENT_ESETFLAG) != 0;
	}

	public UUID getBackPointer() {
		return backPointer;
	}

	/**
	 * The set bit is raised even for null, so isSetBackPointer stays true after
	 * setBackPointer(null).
	 */
	public void setBackPointer(UUID newBackPointer) {
		UUID oldBackPointer = backPointer;
		backPointer = newBackPointer;
		boolean oldBackPointerESet = (ALL_FLAGS & BACK_POINTER_ESETFLAG) != 0;
		ALL_FLAGS |= BACK_POINTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldBackPointer, backPointer, !oldBackPointerESet));
	}

	/**
	 * Restores the null default; the event flags a set-state change only if the bit was set.
	 */
	public void unsetBackPointer() {
		UUID oldBackPointer = backPointer;
		boolean oldBackPointerESet = (ALL_FLAGS & BACK_POINTER_ESETFLAG) != 0;
		backPointer = BACK_POINTER_EDEFAULT;
		ALL_FLAGS &= ~BACK_POINTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldBackPointer, BACK_POINTER_EDEFAULT, oldBackPointerESet));
	}

	public boolean isSetBackPointer() {
		return (ALL_FLAGS & BACK_POINTER_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return basicUnsetTheContent(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Containment values are returned as stored, with no proxy resolution, so resolve is
		// ignored for both features.
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getTheContent();
			case 21:
				return getBackPointer();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setTheContent((IContent)newValue);
				return;
			case 21:
				setBackPointer((UUID)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetTheContent();
				return;
			case 21:
				unsetBackPointer();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetTheContent();
			case 21:
				return isSetBackPointer();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int featureID, Class baseClass) {
		// The handle interface contributes no features here, so every ID maps to -1.
		if (baseClass == ExtractedContentHandle.class) {
			switch (featureID) {
				default: return -1;
			}
		}
		if (baseClass == ExtractedContent.class) {
			// Own-interface features keep their IDs, so cases 20 and 21 return the ID passed in.
			switch (featureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(featureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (backPointer: ");
		// Only the back pointer is printed, and "<unset>" comes from the bit, not from a null
		// value.
		if ((ALL_FLAGS & BACK_POINTER_ESETFLAG) != 0) result.append(backPointer); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ExtractedContentImpl

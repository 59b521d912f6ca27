/*
 * Holds a single content object as a containment reference and keeps both ends of that containment
 * consistent. setContent and unsetContent first notify the old and new content objects through
 * eInverseRemove and eInverseAdd. They then change the field with basicSetContent or
 * basicUnsetContent, which add their notification to the same NotificationChain, so listeners hear
 * everything in one dispatch after all state has changed. Set state is a bit in ALL_FLAGS,
 * separate from null, and the reflective methods shift the package feature ID by
 * EOFFSET_CORRECTION to local ID 1.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.ContentHelper;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Content Helper</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.repository.internal.tests.impl.ContentHelperImpl#getContent <em>Content</em>}</li>
 * </ul>
 * </p>
 */
public class ContentHelperImpl extends HelperImpl implements ContentHelper {
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link com.ibm.team.repository.internal.tests.impl.ContentHelperImpl#getContent() <em>Content</em>}' containment reference.
	 *
	 * @see com.ibm.team.repository.internal.tests.impl.ContentHelperImpl#getContent()
	 */
	protected IContent content;

	/**
	 * Bit in ALL_FLAGS that marks the content reference as set.
	 */
	protected static final int CONTENT_ESETFLAG = 1 << 1;

	/**
	 * Shift between the local feature IDs used below and the IDs in the package.
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.CONTENT_HELPER.getFeatureID(TestsPackage.Literals.CONTENT_HELPER__CONTENT) - 1;

	protected ContentHelperImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TestsPackage.Literals.CONTENT_HELPER;
	}

	public IContent getContent() {
		return content;
	}

	/**
	 * Changes only this side of the containment and never dispatches. It appends a SET notice to
	 * msgs, or returns the notice itself as the chain when msgs is null, leaving dispatch to the
	 * caller.
	 */
	public NotificationChain basicSetContent(IContent newContent, NotificationChain msgs) {
		NotificationChain result = msgs;
		IContent oldContent = content;
		content = newContent;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldContent, newContent, !oldContentESet);
			if (result == null) {
				result = notification;
			} else {
				result.add(notification);
			}
		}
		return result;
	}

	public void setContent(IContent newContent) {
		if (newContent != content) {
			NotificationChain msgs = null;
			if (content != null) {
				// The negative ID, -1 minus the content feature ID, is EMF's form for a container
				// feature with no declared opposite, so the old content drops its link to this
				// helper as container.
				msgs = ((InternalEObject) content).eInverseRemove(this, -2 - EOFFSET_CORRECTION, null, msgs);
			}
			if (newContent != null) {
				msgs = ((InternalEObject) newContent).eInverseAdd(this, -2 - EOFFSET_CORRECTION, null, msgs);
			}
			// Runs after the inverse calls so their notices and this one go out together in the
			// single dispatch below.
			msgs = basicSetContent(newContent, msgs);
			if (msgs != null) {
				msgs.dispatch();
			}
		} else {
			// Same object again, so there is no containment work. The bit is still set and a touch
			// notification with equal old and new values is sent, flagged as an is-set change if
			// the bit was clear.
			boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
			ALL_FLAGS |= CONTENT_ESETFLAG;
			if (eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, newContent, newContent, !oldContentESet));
			}
		}
	}

	/**
	 * Like basicSetContent, but it nulls the field, clears the bit and queues an UNSET notice
	 * carrying the prior set state; the caller dispatches.
	 */
	public NotificationChain basicUnsetContent(NotificationChain msgs) {
		NotificationChain result = msgs;
		IContent oldContent = content;
		content = null;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS &= ~CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldContent, null, oldContentESet);
			if (result == null) {
				result = notification;
			} else {
				result.add(notification);
			}
		}
		return result;
	}

	public void unsetContent() {
		if (content != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) content).eInverseRemove(this, -2 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetContent(msgs);
			if (msgs != null) {
				msgs.dispatch();
			}
		} else {
			// Nothing to detach when content is null, so only the bit is cleared and an UNSET
			// notice with null values is sent.
			boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
			ALL_FLAGS &= ~CONTENT_ESETFLAG;
			if (eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, null, null, oldContentESet));
			}
		}
	}

	public boolean isSetContent() {
		if ((ALL_FLAGS & CONTENT_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * For the content feature, clears the reference through basicUnsetContent, so isSetContent
	 * turns false as well as the field becoming null; other features go to the superclass.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return basicUnsetContent(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getContent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setContent((IContent)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetContent();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetContent();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ContentHelper.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1:
					return 1 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} // ContentHelperImpl

/*
 * Holds one optional content reference plus a separate "is set" bit, so "never set" and
 * "explicitly set to null" can be told apart. setContent and unsetContent first tell the old or
 * new content object about the link through eInverseRemove/eInverseAdd. They then call
 * basicSetContent or basicUnsetContent to update the field and flag. All resulting notifications
 * are gathered into one chain and dispatched last. The reflective
 * eGet/eSet/eUnset/eIsSet/eInverseRemove methods send the content feature to these accessors and
 * pass every other feature ID to SimpleItemImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.SingleContentHolder;
import com.ibm.team.repository.internal.tests.SingleContentHolderHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class SingleContentHolderImpl extends SimpleItemImpl implements
		SingleContentHolder {
	protected IContent content;
	/**
	 * Per-instance bit field for set-state flags; in this class only CONTENT_ESETFLAG is read or
	 * written.
	 */
	protected int ALL_FLAGS = 0;
	protected static final int CONTENT_ESETFLAG = 1 << 11;

	/**
	 * Shift between the content feature's real ID and the fixed number 17 used in the switches
	 * below. For example, if the model gives content ID 19, the correction is 2, so 19 - 2 still
	 * hits case 17 and notifications use 17 + 2 = 19.
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.SINGLE_CONTENT_HOLDER.getFeatureID(TestsPackage.Literals.SINGLE_CONTENT_HOLDER__CONTENT) - 17;
	
	protected SingleContentHolderImpl()
	{
		super();
	}
	
	protected EClass eStaticClass()
	{
		return TestsPackage.Literals.SINGLE_CONTENT_HOLDER;
	}
	
	public IContent getContent() {
		return content;
	}

	public NotificationChain basicSetContent(IContent newContent,
			NotificationChain msgs) {
		IContent oldContent = content;
		content = newContent;
		// The previous flag is read before it is overwritten; the last notification argument is
		// true only when this call turns the feature from unset to set.
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENT_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldContent, newContent, !oldContentESet);
			// With no chain passed in, the notification itself becomes the chain the caller later
			// dispatches.
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setContent(IContent newContent) {
		// Identity comparison; a different object with equal contents still takes the relinking
		// path.
		if (newContent != content)
		{
			NotificationChain msgs = null;
			// -18 is the opposite-end feature ID of the content reference
			if (content != null)
				msgs = ((InternalEObject)content).eInverseRemove(this, -18 - EOFFSET_CORRECTION, null, msgs);
			if (newContent != null)
				msgs = ((InternalEObject)newContent).eInverseAdd(this, -18 - EOFFSET_CORRECTION, null, msgs);
			// The field is updated only after the inverse calls, so every notification is queued
			// in one chain and dispatched together.
			msgs = basicSetContent(newContent, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else
		{
			// Setting the same value (including null over null) still marks the feature set and
			// notifies, with old and new equal.
			boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
			ALL_FLAGS |= CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, newContent, newContent, !oldContentESet));
		}		
	}

	/**
	 * Clears both the reference and the flag; the UNSET notification's set-change argument is true
	 * only if the feature was set before.
	 */
	public NotificationChain basicUnsetContent(NotificationChain msgs) {
		IContent oldContent = content;
		content = null;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS &= ~CONTENT_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldContent, null, oldContentESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetContent() {
		// With no current content there is no other end to detach, but the flag is still cleared
		// and listeners told.
		if (content != null)
		{
			NotificationChain msgs = null;
			msgs = ((InternalEObject)content).eInverseRemove(this, -18 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetContent(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else
		{
			boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
			ALL_FLAGS &= ~CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, null, null, oldContentESet));
		}
	}

	/**
	 * Reports the flag, not null-ness: after setContent(null) this returns true, after
	 * unsetContent it returns false.
	 */
	public boolean isSetContent() {
		if ((ALL_FLAGS & CONTENT_ESETFLAG) != 0)
			return true;
		return false;
	}
	
	/**
	 * When the content side drops this holder, the feature is unset rather than set to null, so
	 * isSetContent also turns false.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				return basicUnsetContent(msgs);
			default:
				return super.eInverseRemove(otherEnd, featureID, msgs);
		}
	}
	
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				return getContent();
			default:
				return super.eGet(featureID, resolve, coreType);
		}
	}
	
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				setContent((IContent)newValue);
				return;
			default:
				super.eSet(featureID, newValue);
		}
	}
	
	public void eUnset(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				unsetContent();
				return;
			default:
				super.eUnset(featureID);
		}
	}
	
	public boolean eIsSet(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				return isSetContent();
			default:
				return super.eIsSet(featureID);
		}
	}
	
	/**
	 * Maps a feature ID as numbered in an interface view to this class's numbering; the handle
	 * interface contributes no features, hence -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
	{
		if (baseClass == SingleContentHolderHandle.class)
		{
			return -1;
		}
		if (baseClass == SingleContentHolder.class)
		{
			switch (baseFeatureID - EOFFSET_CORRECTION)
			{
				case 17:
					return 17 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
}

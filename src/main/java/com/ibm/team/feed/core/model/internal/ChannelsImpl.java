package com.ibm.team.feed.core.model.internal;

import com.ibm.team.feed.core.internal.AdaptableDataObject;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.Channels;
import com.ibm.team.feed.core.model.FeedPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Channels</b></em>'.
 */
public class ChannelsImpl extends AdaptableDataObject implements Channels {
	
	private static final long serialVersionUID = 1;

	/**
	 * The cached value of the '{@link #getInternalContents() <em>Internal Contents</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInternalContents()
	 * @generated
	 * @ordered
	 */
	protected EList internalContents = null;

	protected ChannelsImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return FeedPackage.Literals.CHANNELS;
	}

	public List getInternalContents() {
		if (internalContents == null) {
			internalContents = new EObjectContainmentEList(Channel.class, this, 0);
		}
		return internalContents;
	}

	public boolean contains(Channel channel) {
		for (int i = 0; i < getInternalContents().size(); i++) {
			if (getInternalContents().get(i).equals(channel))
				return true;
		}
		return false;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return ((InternalEList) getInternalContents()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getInternalContents();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getInternalContents().clear();
				getInternalContents().addAll((Collection) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getInternalContents().clear();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return internalContents != null && !internalContents.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //ChannelsImpl

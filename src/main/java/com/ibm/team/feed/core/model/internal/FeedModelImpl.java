/*
 * Holds a feed model's single containment link to a Channels object and keeps both ends of it
 * consistent under EMF notification. setChannels detaches the old Channels through eInverseRemove
 * and attaches the new one through eInverseAdd. It then records the change with basicSetChannels
 * and dispatches all collected notifications together. The reflective eGet, eSet, eUnset and
 * eIsSet route the CHANNELS feature ID to these accessors and pass any other ID to the superclass.
 */
package com.ibm.team.feed.core.model.internal;

import com.ibm.team.feed.core.internal.AdaptableDataObject;
import com.ibm.team.feed.core.model.Channels;
import com.ibm.team.feed.core.model.FeedModel;
import com.ibm.team.feed.core.model.FeedPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class FeedModelImpl extends AdaptableDataObject implements FeedModel {
	
	private static final long serialVersionUID = 1L;

	protected Channels channels = null;

	protected FeedModelImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return FeedPackage.Literals.FEED_MODEL;
	}

	public Channels getChannels() {
		return channels;
	}

	/**
	 * Changes only this side of the containment and never calls the other end, so it is meant for
	 * use inside the inverse handshake. The first notification becomes the chain itself when msgs
	 * is null; later ones are appended.
	 */
	public NotificationChain basicSetChannels(Channels newChannels, NotificationChain msgs) {
		Channels oldChannels = channels;
		channels = newChannels;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, FeedPackage.FEED_MODEL__CHANNELS, oldChannels, newChannels);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setChannels(Channels newChannels) {
		// Compares by identity. Setting the same object again skips the handshake and, if anyone
		// listens, sends a touch notification whose old and new values are equal.
		if (newChannels != channels) {
			NotificationChain msgs = null;
			// The old Channels must be released before the new one is attached. Both calls thread
			// the same chain, so listeners see one batch on dispatch.
			if (channels != null)
				msgs = ((InternalEObject)channels).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - FeedPackage.FEED_MODEL__CHANNELS, null, msgs);
			if (newChannels != null)
				msgs = ((InternalEObject)newChannels).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - FeedPackage.FEED_MODEL__CHANNELS, null, msgs);
			msgs = basicSetChannels(newChannels, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, FeedPackage.FEED_MODEL__CHANNELS, newChannels, newChannels));
	}

	/**
	 * Reached when the contained Channels is removed or moved away. It clears the field without
	 * calling back into the other end, which would loop.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case FeedPackage.FEED_MODEL__CHANNELS:
				return basicSetChannels(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case FeedPackage.FEED_MODEL__CHANNELS:
				return getChannels();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case FeedPackage.FEED_MODEL__CHANNELS:
				setChannels((Channels)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case FeedPackage.FEED_MODEL__CHANNELS:
				// Unsetting goes through the full setter, so the old Channels is detached from
				// this container.
				setChannels((Channels)null);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case FeedPackage.FEED_MODEL__CHANNELS:
				// Null stands for "unset", so eIsSet is true only while a Channels object is held.
				return channels != null;
		}
		return super.eIsSet(featureID);
	}

} //FeedModelImpl

/*
 * A model object, built on the Eclipse Modeling Framework (EMF), with three attributes that can be
 * unset: a node ID string (feature 0), a URL string (feature 1) and an int node status (feature
 * 2). Each has a default value and a distinct bit in ALL_FLAGS that records whether it was set, so
 * an explicitly stored default still counts as set. Typed setters and unsetters update the value
 * and its bit, then fire an EMF notification when listeners exist. The reflective methods eGet,
 * eSet, eUnset and eIsSet route each feature ID to the matching typed method, and any other ID
 * goes to the superclass.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ClusterMemberDTOImpl extends EObjectImpl implements ClusterMemberDTO {
	/**
	 * Holds three independent bits: 1 for humanReadableNodeId, 2 for url and 4 for nodeStatus;
	 * with url and nodeStatus set the value is 6.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getHumanReadableNodeId() <em>Human Readable Node Id</em>}' attribute.
	 * @see #getHumanReadableNodeId()
	 */
	protected static final String HUMAN_READABLE_NODE_ID_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getHumanReadableNodeId() <em>Human Readable Node Id</em>}' attribute.
	 * @see #getHumanReadableNodeId()
	 */
	protected String humanReadableNodeId = HUMAN_READABLE_NODE_ID_EDEFAULT;

	/**
	 * The flag representing whether the humanReadableNodeId attribute has been set.
	 */
	protected static final int HUMAN_READABLE_NODE_ID_ESETFLAG = 1;

	/**
	 * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * @see #getUrl()
	 */
	protected static final String URL_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * @see #getUrl()
	 */
	protected String url = URL_EDEFAULT;

	/**
	 * The flag representing whether the url attribute has been set.
	 */
	protected static final int URL_ESETFLAG = 2;

	/**
	 * The default value of the '{@link #getNodeStatus() <em>Node Status</em>}' attribute.
	 * @see #getNodeStatus()
	 */
	protected static final int NODE_STATUS_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getNodeStatus() <em>Node Status</em>}' attribute.
	 * @see #getNodeStatus()
	 */
	protected int nodeStatus = NODE_STATUS_EDEFAULT;

	/**
	 * The flag representing whether the nodeStatus attribute has been set.
	 */
	protected static final int NODE_STATUS_ESETFLAG = 4;

	protected ClusterMemberDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.CLUSTER_MEMBER_DTO;
	}

	public String getHumanReadableNodeId() {
		return humanReadableNodeId;
	}

	public void setHumanReadableNodeId(String newHumanReadableNodeId) {
		String oldHumanReadableNodeId = humanReadableNodeId;
		humanReadableNodeId = newHumanReadableNodeId;
		// Captured before the bit is raised so the notification says whether this call moved the
		// attribute from unset to set.
		boolean oldHumanReadableNodeIdESet = (ALL_FLAGS & HUMAN_READABLE_NODE_ID_ESETFLAG) != 0;
		// A null argument is stored as given and still marks the attribute as set.
		ALL_FLAGS |= HUMAN_READABLE_NODE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldHumanReadableNodeId, humanReadableNodeId, !oldHumanReadableNodeIdESet));
	}

	public void unsetHumanReadableNodeId() {
		String oldHumanReadableNodeId = humanReadableNodeId;
		boolean oldHumanReadableNodeIdESet = (ALL_FLAGS & HUMAN_READABLE_NODE_ID_ESETFLAG) != 0;
		humanReadableNodeId = HUMAN_READABLE_NODE_ID_EDEFAULT;
		// Clears only bit 1; from ALL_FLAGS 7 the value becomes 6 and the other attributes keep
		// their state.
		ALL_FLAGS &= ~HUMAN_READABLE_NODE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldHumanReadableNodeId, HUMAN_READABLE_NODE_ID_EDEFAULT, oldHumanReadableNodeIdESet));
	}

	public boolean isSetHumanReadableNodeId() {
		return (ALL_FLAGS & HUMAN_READABLE_NODE_ID_ESETFLAG) != 0;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String newUrl) {
		String oldUrl = url;
		url = newUrl;
		// Same ordering as the node ID setter: the old flag is read first, then bit 2 is raised.
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		ALL_FLAGS |= URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldUrl, url, !oldUrlESet));
	}

	public void unsetUrl() {
		String oldUrl = url;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		// Masks with ~2, leaving bits 1 and 4 untouched.
		ALL_FLAGS &= ~URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldUrl, URL_EDEFAULT, oldUrlESet));
	}

	public boolean isSetUrl() {
		return (ALL_FLAGS & URL_ESETFLAG) != 0;
	}

	public int getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(int newNodeStatus) {
		int oldNodeStatus = nodeStatus;
		nodeStatus = newNodeStatus;
		boolean oldNodeStatusESet = (ALL_FLAGS & NODE_STATUS_ESETFLAG) != 0;
		// Setting 0 explicitly raises bit 4, so isSetNodeStatus tells it apart from the 0 default.
		ALL_FLAGS |= NODE_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldNodeStatus, nodeStatus, !oldNodeStatusESet));
	}

	public void unsetNodeStatus() {
		int oldNodeStatus = nodeStatus;
		boolean oldNodeStatusESet = (ALL_FLAGS & NODE_STATUS_ESETFLAG) != 0;
		// Restores 0 and clears bit 4; the notification reports a set-state change only if the bit
		// had been raised.
		nodeStatus = NODE_STATUS_EDEFAULT;
		ALL_FLAGS &= ~NODE_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldNodeStatus, NODE_STATUS_EDEFAULT, oldNodeStatusESet));
	}

	public boolean isSetNodeStatus() {
		return (ALL_FLAGS & NODE_STATUS_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getHumanReadableNodeId();
			case 1:
				return getUrl();
			case 2:
				// Boxes the int for the reflective API.
				return new Integer(getNodeStatus());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// A non-String value throws ClassCastException; null passes the cast and is
				// stored.
				setHumanReadableNodeId((String)newValue);
				return;
			case 1:
				setUrl((String)newValue);
				return;
			case 2:
				// newValue must be a non-null Integer or unboxing fails.
				setNodeStatus(((Integer)newValue).intValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				// Each unset restores the default and clears that attribute's bit.
				unsetHumanReadableNodeId();
				return;
			case 1:
				unsetUrl();
				return;
			case 2:
				unsetNodeStatus();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetHumanReadableNodeId();
			case 1:
				return isSetUrl();
			case 2:
				return isSetNodeStatus();
		}
		// IDs other than 0 to 2 fall through to the superclass.
		return super.eIsSet(featureID);
	}

	public String toString() {
		// Proxies print only the superclass form, without the attribute values.
		if (eIsProxy()) return super.toString();

		// With only url set to "x", the appended text is " (humanReadableNodeId: <unset>, url: x,
		// nodeStatus: <unset>)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (humanReadableNodeId: ");
		if ((ALL_FLAGS & HUMAN_READABLE_NODE_ID_ESETFLAG) != 0) result.append(humanReadableNodeId); else result.append("<unset>");
		result.append(", url: ");
		if ((ALL_FLAGS & URL_ESETFLAG) != 0) result.append(url); else result.append("<unset>");
		result.append(", nodeStatus: ");
		if ((ALL_FLAGS & NODE_STATUS_ESETFLAG) != 0) result.append(nodeStatus); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}

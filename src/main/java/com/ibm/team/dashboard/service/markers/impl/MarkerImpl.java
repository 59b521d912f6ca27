/*
 * Implements the marker item as an EMF object that holds nine attributes on top of the inherited
 * item features; eight are Strings and one is a Timestamp. Each attribute keeps a value field plus
 * one bit in ALL_FLAGS recording whether it was explicitly set, so setting null and unsetting are
 * different states. The typed setters and unsetters update the field and the bit, then send an EMF
 * change notification only when a listener needs it. The reflective eGet, eSet, eUnset and eIsSet
 * methods remove EOFFSET_CORRECTION from a feature ID, route it to the matching typed method, and
 * pass every other ID to the superclass.
 */
package com.ibm.team.dashboard.service.markers.impl;

import com.ibm.team.dashboard.service.markers.Marker;
import com.ibm.team.dashboard.service.markers.MarkerHandle;
import com.ibm.team.dashboard.service.markers.MarkersPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class MarkerImpl extends SimpleItemImpl implements Marker {
	/**
	 * Explicit-set bits for this class's attributes, bits 11 to 19, one per attribute; it starts
	 * at zero, so a new marker reports every attribute as unset.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Default for label is null; unsetLabel restores it, so getLabel returns null after unsetLabel
	 * just as after setLabel(null), and only isSetLabel tells the two apart.
	 */
	protected static final String LABEL_EDEFAULT = null;

	protected String label = MarkerImpl.LABEL_EDEFAULT;

	/**
	 * Bit 11, value 2048; each later attribute takes the next bit up to timestamp's bit 19, value
	 * 524288.
	 */
	protected static final int LABEL_ESETFLAG = 1 << 11;

	protected static final String ICON_URI_EDEFAULT = null;

	protected String iconUri = MarkerImpl.ICON_URI_EDEFAULT;

	/**
	 * Bit 12, value 4096.
	 */
	protected static final int ICON_URI_ESETFLAG = 1 << 12;

	protected static final String URI_EDEFAULT = null;

	protected String uri = MarkerImpl.URI_EDEFAULT;

	/**
	 * Bit 13, value 8192.
	 */
	protected static final int URI_ESETFLAG = 1 << 13;

	protected static final String APPLICATION_EDEFAULT = null;

	protected String application = MarkerImpl.APPLICATION_EDEFAULT;

	/**
	 * Bit 14, value 16384.
	 */
	protected static final int APPLICATION_ESETFLAG = 1 << 14;

	protected static final String DATA_EDEFAULT = null;

	protected String data = MarkerImpl.DATA_EDEFAULT;

	/**
	 * Bit 15, value 32768.
	 */
	protected static final int DATA_ESETFLAG = 1 << 15;

	protected static final String TYPE_EDEFAULT = null;

	protected String type = MarkerImpl.TYPE_EDEFAULT;

	/**
	 * Bit 16, value 65536.
	 */
	protected static final int TYPE_ESETFLAG = 1 << 16;

	protected static final String USER_EDEFAULT = null;

	protected String user = MarkerImpl.USER_EDEFAULT;

	/**
	 * Bit 17, value 131072.
	 */
	protected static final int USER_ESETFLAG = 1 << 17;

	protected static final String PROJECT_EDEFAULT = null;

	protected String project = MarkerImpl.PROJECT_EDEFAULT;

	/**
	 * Bit 18, value 262144.
	 */
	protected static final int PROJECT_ESETFLAG = 1 << 18;

	protected static final Timestamp TIMESTAMP_EDEFAULT = null;

	protected Timestamp timestamp = MarkerImpl.TIMESTAMP_EDEFAULT;

	/**
	 * Bit 19, value 524288, the highest bit this class uses.
	 */
	protected static final int TIMESTAMP_ESETFLAG = 1 << 19;

	/**
	 * Protected, so only the package and subclasses can construct markers directly.
	 */
	protected MarkerImpl() {
		super();
	}

	/**
	 * Ties this object to the Marker EClass, through which EMF finds its features and their IDs.
	 */
	protected EClass eStaticClass() {
		return MarkersPackage.Literals.MARKER;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Accepts null and still marks label as set.
	 */
	public void setLabel(String newLabel) {
		String oldLabel = label;
		label = newLabel;
		// The old flag is read before it is raised, so the notification can report whether this
		// call moved label from unset to set.
		boolean oldLabelESet = (ALL_FLAGS & MarkerImpl.LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= MarkerImpl.LABEL_ESETFLAG;
		// The notification is built only when a listener needs it; the field and the flag change
		// either way.
		if (eNotificationRequired()) {
			// The feature ID is the package constant plus EOFFSET_CORRECTION, matching the ID the
			// EClass uses at run time; the last argument is true only on the first set after
			// creation or after an unset.
			eNotify(new ENotificationImpl(this, Notification.SET, MarkersPackage.MARKER__LABEL+ EOFFSET_CORRECTION, oldLabel, label, !oldLabelESet));
		}
	}

	/**
	 * Resets label to its null default and clears its flag even when it was already unset; the
	 * notification's last argument is true only when label had been set.
	 */
	public void unsetLabel() {
		String oldLabel = label;
		boolean oldLabelESet = (ALL_FLAGS & MarkerImpl.LABEL_ESETFLAG) != 0;
		label = MarkerImpl.LABEL_EDEFAULT;
		ALL_FLAGS &= ~MarkerImpl.LABEL_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, MarkersPackage.MARKER__LABEL+ EOFFSET_CORRECTION, oldLabel, MarkerImpl.LABEL_EDEFAULT, oldLabelESet));
		}
	}

	/**
	 * True after any setLabel call, including setLabel(null), until unsetLabel runs.
	 */
	public boolean isSetLabel() {
		if ((ALL_FLAGS & MarkerImpl.LABEL_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}


	/**
	 * iconUri and each attribute after it repeat label's get, set, unset and isSet steps,
	 * differing only in the field, the flag bit and the feature constant.
	 */
	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String newIconUri) {
		String oldIconUri = iconUri;
		iconUri = newIconUri;
		boolean oldIconUriESet = (ALL_FLAGS & MarkerImpl.ICON_URI_ESETFLAG) != 0;
		ALL_FLAGS |= MarkerImpl.ICON_URI_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, MarkersPackage.MARKER__ICON_URI+ EOFFSET_CORRECTION, oldIconUri, iconUri, !oldIconUriESet));
		}
	}

	public void unsetIconUri() {
		String oldIconUri = iconUri;
		boolean oldIconUriESet = (ALL_FLAGS & MarkerImpl.ICON_URI_ESETFLAG) != 0;
		iconUri = MarkerImpl.ICON_URI_EDEFAULT;
		ALL_FLAGS &= ~MarkerImpl.ICON_URI_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, MarkersPackage.MARKER__ICON_URI+ EOFFSET_CORRECTION, oldIconUri, MarkerImpl.ICON_URI_EDEFAULT, oldIconUriESet));
		}
	}

	public boolean isSetIconUri() {
		if ((ALL_FLAGS & MarkerImpl.ICON_URI_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}


	public String getUri() {
		return uri;
	}

	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		boolean oldUriESet = (ALL_FLAGS & MarkerImpl.URI_ESETFLAG) != 0;
		ALL_FLAGS |= MarkerImpl.URI_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, MarkersPackage.MARKER__URI+ EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
		}
	}

	public void unsetUri() {
		String oldUri = uri;
		boolean oldUriESet = (ALL_FLAGS & MarkerImpl.URI_ESETFLAG) != 0;
		uri = MarkerImpl.URI_EDEFAULT;
		ALL_FLAGS &= ~MarkerImpl.URI_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, MarkersPackage.MARKER__URI+ EOFFSET_CORRECTION, oldUri, MarkerImpl.URI_EDEFAULT, oldUriESet));
		}
	}

	public boolean isSetUri() {
		if ((ALL_FLAGS & MarkerImpl.URI_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}


	public String getApplication() {
		return application;
	}

	public void setApplication(String newApplication) {
		String oldApplication = application;
		application = newApplication;
		boolean oldApplicationESet = (ALL_FLAGS & MarkerImpl.APPLICATION_ESETFLAG) != 0;
		ALL_FLAGS |= MarkerImpl.APPLICATION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, MarkersPackage.MARKER__APPLICATION+ EOFFSET_CORRECTION, oldApplication, application, !oldApplicationESet));
		}
	}

	public void unsetApplication() {
		String oldApplication = application;
		boolean oldApplicationESet = (ALL_FLAGS & MarkerImpl.APPLICATION_ESETFLAG) != 0;
		application = MarkerImpl.APPLICATION_EDEFAULT;
		ALL_FLAGS &= ~MarkerImpl.APPLICATION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, MarkersPackage.MARKER__APPLICATION+ EOFFSET_CORRECTION, oldApplication, MarkerImpl.APPLICATION_EDEFAULT, oldApplicationESet));
		}
	}

	public boolean isSetApplication() {
		if ((ALL_FLAGS & MarkerImpl.APPLICATION_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}


	public String getData() {
		return data;
	}

	public void setData(String newData) {
		String oldData = data;
		data = newData;
		boolean oldDataESet = (ALL_FLAGS & MarkerImpl.DATA_ESETFLAG) != 0;
		ALL_FLAGS |= MarkerImpl.DATA_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, MarkersPackage.MARKER__DATA+ EOFFSET_CORRECTION, oldData, data, !oldDataESet));
		}
	}

	public void unsetData() {
		String oldData = data;
		boolean oldDataESet = (ALL_FLAGS & MarkerImpl.DATA_ESETFLAG) != 0;
		data = MarkerImpl.DATA_EDEFAULT;
		ALL_FLAGS &= ~MarkerImpl.DATA_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, MarkersPackage.MARKER__DATA+ EOFFSET_CORRECTION, oldData, MarkerImpl.DATA_EDEFAULT, oldDataESet));
		}
	}

	public boolean isSetData() {
		if ((ALL_FLAGS & MarkerImpl.DATA_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}


	public String getType() {
		return type;
	}

	public void setType(String newType) {
		String oldType = type;
		type = newType;
		boolean oldTypeESet = (ALL_FLAGS & MarkerImpl.TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= MarkerImpl.TYPE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, MarkersPackage.MARKER__TYPE+ EOFFSET_CORRECTION, oldType, type, !oldTypeESet));
		}
	}

	public void unsetType() {
		String oldType = type;
		boolean oldTypeESet = (ALL_FLAGS & MarkerImpl.TYPE_ESETFLAG) != 0;
		type = MarkerImpl.TYPE_EDEFAULT;
		ALL_FLAGS &= ~MarkerImpl.TYPE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, MarkersPackage.MARKER__TYPE+ EOFFSET_CORRECTION, oldType, MarkerImpl.TYPE_EDEFAULT, oldTypeESet));
		}
	}

	public boolean isSetType() {
		if ((ALL_FLAGS & MarkerImpl.TYPE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}


	public String getUser() {
		return user;
	}

	public void setUser(String newUser) {
		String oldUser = user;
		user = newUser;
		boolean oldUserESet = (ALL_FLAGS & MarkerImpl.USER_ESETFLAG) != 0;
		ALL_FLAGS |= MarkerImpl.USER_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, MarkersPackage.MARKER__USER+ EOFFSET_CORRECTION, oldUser, user, !oldUserESet));
		}
	}

	public void unsetUser() {
		String oldUser = user;
		boolean oldUserESet = (ALL_FLAGS & MarkerImpl.USER_ESETFLAG) != 0;
		user = MarkerImpl.USER_EDEFAULT;
		ALL_FLAGS &= ~MarkerImpl.USER_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, MarkersPackage.MARKER__USER+ EOFFSET_CORRECTION, oldUser, MarkerImpl.USER_EDEFAULT, oldUserESet));
		}
	}

	public boolean isSetUser() {
		if ((ALL_FLAGS & MarkerImpl.USER_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}


	public String getProject() {
		return project;
	}

	public void setProject(String newProject) {
		String oldProject = project;
		project = newProject;
		boolean oldProjectESet = (ALL_FLAGS & MarkerImpl.PROJECT_ESETFLAG) != 0;
		ALL_FLAGS |= MarkerImpl.PROJECT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, MarkersPackage.MARKER__PROJECT+ EOFFSET_CORRECTION, oldProject, project, !oldProjectESet));
		}
	}

	public void unsetProject() {
		String oldProject = project;
		boolean oldProjectESet = (ALL_FLAGS & MarkerImpl.PROJECT_ESETFLAG) != 0;
		project = MarkerImpl.PROJECT_EDEFAULT;
		ALL_FLAGS &= ~MarkerImpl.PROJECT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, MarkersPackage.MARKER__PROJECT+ EOFFSET_CORRECTION, oldProject, MarkerImpl.PROJECT_EDEFAULT, oldProjectESet));
		}
	}

	public boolean isSetProject() {
		if ((ALL_FLAGS & MarkerImpl.PROJECT_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}


	public Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 * Stores the given Timestamp reference without copying it, so later changes to that object
	 * show through getTimestamp.
	 */
	public void setTimestamp(Timestamp newTimestamp) {
		Timestamp oldTimestamp = timestamp;
		timestamp = newTimestamp;
		boolean oldTimestampESet = (ALL_FLAGS & MarkerImpl.TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= MarkerImpl.TIMESTAMP_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, MarkersPackage.MARKER__TIMESTAMP+ EOFFSET_CORRECTION, oldTimestamp, timestamp, !oldTimestampESet));
		}
	}

	public void unsetTimestamp() {
		Timestamp oldTimestamp = timestamp;
		boolean oldTimestampESet = (ALL_FLAGS & MarkerImpl.TIMESTAMP_ESETFLAG) != 0;
		timestamp = MarkerImpl.TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~MarkerImpl.TIMESTAMP_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, MarkersPackage.MARKER__TIMESTAMP+ EOFFSET_CORRECTION, oldTimestamp, MarkerImpl.TIMESTAMP_EDEFAULT, oldTimestampESet));
		}
	}

	public boolean isSetTimestamp() {
		if ((ALL_FLAGS & MarkerImpl.TIMESTAMP_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}


	/**
	 * Subtracts EOFFSET_CORRECTION to turn the run-time ID back into a package constant; with a
	 * correction of 0, ID 17 returns getLabel(), while IDs 0 to 16 fall through to the superclass.
	 * resolve and coreType matter only to the superclass.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case MarkersPackage.MARKER__LABEL:
				return getLabel();
			case MarkersPackage.MARKER__ICON_URI:
				return getIconUri();
			case MarkersPackage.MARKER__URI:
				return getUri();
			case MarkersPackage.MARKER__APPLICATION:
				return getApplication();
			case MarkersPackage.MARKER__DATA:
				return getData();
			case MarkersPackage.MARKER__TYPE:
				return getType();
			case MarkersPackage.MARKER__USER:
				return getUser();
			case MarkersPackage.MARKER__PROJECT:
				return getProject();
			case MarkersPackage.MARKER__TIMESTAMP:
				return getTimestamp();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Casts newValue to the attribute's type, so a value of the wrong type throws
	 * ClassCastException before anything changes; each case returns, so the superclass sees only
	 * IDs not handled here.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case MarkersPackage.MARKER__LABEL:
				setLabel((String)newValue);
				return;
			case MarkersPackage.MARKER__ICON_URI:
				setIconUri((String)newValue);
				return;
			case MarkersPackage.MARKER__URI:
				setUri((String)newValue);
				return;
			case MarkersPackage.MARKER__APPLICATION:
				setApplication((String)newValue);
				return;
			case MarkersPackage.MARKER__DATA:
				setData((String)newValue);
				return;
			case MarkersPackage.MARKER__TYPE:
				setType((String)newValue);
				return;
			case MarkersPackage.MARKER__USER:
				setUser((String)newValue);
				return;
			case MarkersPackage.MARKER__PROJECT:
				setProject((String)newValue);
				return;
			case MarkersPackage.MARKER__TIMESTAMP:
				setTimestamp((Timestamp)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Routes to the typed unset methods, which reset the value to null, clear its flag and notify.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case MarkersPackage.MARKER__LABEL:
				unsetLabel();
				return;
			case MarkersPackage.MARKER__ICON_URI:
				unsetIconUri();
				return;
			case MarkersPackage.MARKER__URI:
				unsetUri();
				return;
			case MarkersPackage.MARKER__APPLICATION:
				unsetApplication();
				return;
			case MarkersPackage.MARKER__DATA:
				unsetData();
				return;
			case MarkersPackage.MARKER__TYPE:
				unsetType();
				return;
			case MarkersPackage.MARKER__USER:
				unsetUser();
				return;
			case MarkersPackage.MARKER__PROJECT:
				unsetProject();
				return;
			case MarkersPackage.MARKER__TIMESTAMP:
				unsetTimestamp();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the explicit-set flag rather than comparing the value with the null default, so an
	 * attribute set to null still counts as set.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case MarkersPackage.MARKER__LABEL:
				return isSetLabel();
			case MarkersPackage.MARKER__ICON_URI:
				return isSetIconUri();
			case MarkersPackage.MARKER__URI:
				return isSetUri();
			case MarkersPackage.MARKER__APPLICATION:
				return isSetApplication();
			case MarkersPackage.MARKER__DATA:
				return isSetData();
			case MarkersPackage.MARKER__TYPE:
				return isSetType();
			case MarkersPackage.MARKER__USER:
				return isSetUser();
			case MarkersPackage.MARKER__PROJECT:
				return isSetProject();
			case MarkersPackage.MARKER__TIMESTAMP:
				return isSetTimestamp();
		}
		return super.eIsSet(featureID);
	}


	/**
	 * Maps a feature ID declared on one of this class's interfaces to this class's own ID.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// MarkerHandle has no mapped features here, so every ID given with it yields -1.
		if (baseClass == MarkerHandle.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		// The nine marker attributes map to themselves; for example, label's run-time ID comes
		// back unchanged, and any other ID given with Marker yields -1.
		if (baseClass == Marker.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case MarkersPackage.MARKER__LABEL:
					return MarkersPackage.MARKER__LABEL + EOFFSET_CORRECTION;
				case MarkersPackage.MARKER__ICON_URI:
					return MarkersPackage.MARKER__ICON_URI + EOFFSET_CORRECTION;
				case MarkersPackage.MARKER__URI:
					return MarkersPackage.MARKER__URI + EOFFSET_CORRECTION;
				case MarkersPackage.MARKER__APPLICATION:
					return MarkersPackage.MARKER__APPLICATION + EOFFSET_CORRECTION;
				case MarkersPackage.MARKER__DATA:
					return MarkersPackage.MARKER__DATA + EOFFSET_CORRECTION;
				case MarkersPackage.MARKER__TYPE:
					return MarkersPackage.MARKER__TYPE + EOFFSET_CORRECTION;
				case MarkersPackage.MARKER__USER:
					return MarkersPackage.MARKER__USER + EOFFSET_CORRECTION;
				case MarkersPackage.MARKER__PROJECT:
					return MarkersPackage.MARKER__PROJECT + EOFFSET_CORRECTION;
				case MarkersPackage.MARKER__TIMESTAMP:
					return MarkersPackage.MARKER__TIMESTAMP + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		// Base classes other than the two marker interfaces are resolved by the superclass.
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}


	/**
	 * A proxy prints only the superclass text. Otherwise each attribute is appended in declaration
	 * order, with <unset> when its flag is clear; a label set to null prints as null, while an
	 * unset label prints as <unset>.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: ");
		if ((ALL_FLAGS & MarkerImpl.LABEL_ESETFLAG) != 0) {
			result.append(label);
		} else {
			result.append("<unset>");
		}
		result.append(", iconUri: ");
		if ((ALL_FLAGS & MarkerImpl.ICON_URI_ESETFLAG) != 0) {
			result.append(iconUri);
		} else {
			result.append("<unset>");
		}
		result.append(", uri: ");
		if ((ALL_FLAGS & MarkerImpl.URI_ESETFLAG) != 0) {
			result.append(uri);
		} else {
			result.append("<unset>");
		}
		result.append(", application: ");
		if ((ALL_FLAGS & MarkerImpl.APPLICATION_ESETFLAG) != 0) {
			result.append(application);
		} else {
			result.append("<unset>");
		}
		result.append(", data: ");
		if ((ALL_FLAGS & MarkerImpl.DATA_ESETFLAG) != 0) {
			result.append(data);
		} else {
			result.append("<unset>");
		}
		result.append(", type: ");
		if ((ALL_FLAGS & MarkerImpl.TYPE_ESETFLAG) != 0) {
			result.append(type);
		} else {
			result.append("<unset>");
		}
		result.append(", user: ");
		if ((ALL_FLAGS & MarkerImpl.USER_ESETFLAG) != 0) {
			result.append(user);
		} else {
			result.append("<unset>");
		}
		result.append(", project: ");
		if ((ALL_FLAGS & MarkerImpl.PROJECT_ESETFLAG) != 0) {
			result.append(project);
		} else {
			result.append("<unset>");
		}
		result.append(", timestamp: ");
		if ((ALL_FLAGS & MarkerImpl.TIMESTAMP_ESETFLAG) != 0) {
			result.append(timestamp);
		} else {
			result.append("<unset>");
		}
		result.append(')');
		return result.toString();
	}

	/**
	 * Difference between the ID the Marker EClass gives label and the constant MARKER__LABEL, 17:
	 * if the class reports 17 the correction is 0, and if it reported 19 every constant used here
	 * would shift by 2. Being static, it is computed once when MarkerImpl initializes, which reads
	 * MarkersPackage.Literals and so creates the package if needed.
	 */
	private static final int EOFFSET_CORRECTION = MarkersPackage.Literals.MARKER.getFeatureID(MarkersPackage.Literals.MARKER__LABEL)-MarkersPackage.MARKER__LABEL;
}

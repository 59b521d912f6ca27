/*
 * Holds the eight feature values of a deliverable in plain fields and records, in one bit mask,
 * which of them were explicitly set, so a value equal to its default can still be told apart from
 * an unset one. Each typed setter and unsetter updates its field and its bit together, then sends
 * an EMF notification when listeners need one. The reflective eGet, eSet, eUnset and eIsSet switch
 * on the feature ID, route to those typed methods and pass any other ID to the auditable base. The
 * description is stored as raw XML text and wrapped on demand by the HTML accessors.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.workitem.common.internal.model.Deliverable;
import com.ibm.team.workitem.common.internal.model.ModelPackage;

/**
 * A deliverable, with its features kept in fields; its description is kept as XML text.
 */
public class DeliverableImpl extends AuditableImpl implements Deliverable {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Defaults that each unset method restores and that a fresh instance starts with: null for the
	 * handle, string and timestamp features, false for the two flags and 0 for the sequence value.
	 */
	protected static final IProjectAreaHandle PROJECT_AREA_EDEFAULT = null;

	protected IProjectAreaHandle projectArea = PROJECT_AREA_EDEFAULT;

	/**
	 * Each feature owns a distinct bit of eSetFlags, from 1 << 0 here to 1 << 7 for the sequence
	 * value, so setting or clearing one never disturbs another; a further feature would need the
	 * next free bit.
	 */
	private static final int PROJECT_AREA_ESETFLAG = 1 << 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	private static final int NAME_ESETFLAG = 1 << 1;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	private static final int DESCRIPTION_ESETFLAG = 1 << 2;

	protected static final IItemHandle ARTIFACT_EDEFAULT = null;

	protected IItemHandle artifact = ARTIFACT_EDEFAULT;

	private static final int ARTIFACT_ESETFLAG = 1 << 3;

	protected static final Timestamp CREATION_DATE_EDEFAULT = null;

	protected Timestamp creationDate = CREATION_DATE_EDEFAULT;

	private static final int CREATION_DATE_ESETFLAG = 1 << 4;

	protected static final boolean ARCHIVED_EDEFAULT = false;

	protected boolean archived = ARCHIVED_EDEFAULT;

	private static final int ARCHIVED_ESETFLAG = 1 << 5;

	protected static final boolean FILTERED_EDEFAULT = false;

	protected boolean filtered = FILTERED_EDEFAULT;

	private static final int FILTERED_ESETFLAG = 1 << 6;

	protected static final int SEQUENCE_VALUE_EDEFAULT = 0;

	protected int sequenceValue = SEQUENCE_VALUE_EDEFAULT;

	private static final int SEQUENCE_VALUE_ESETFLAG = 1 << 7;

	/**
	 * Protected: outside this package and its subclasses, instances come from
	 * ModelFactoryImpl.createDeliverable.
	 */
	protected DeliverableImpl() {
		super();
	}

	/**
	 * Reflective lookups of features and feature IDs go through the metaclass returned here, the
	 * DELIVERABLE class that ModelPackageImpl builds.
	 */
	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.DELIVERABLE;
	}

	public IProjectAreaHandle getProjectArea() {
		return projectArea;
	}

	/**
	 * The old value is captured before assignment so the notification can carry both values; there
	 * is no equality check, so assigning the same value again still marks the feature set and
	 * still notifies.
	 */
	public void setProjectArea(IProjectAreaHandle newValue) {
		IProjectAreaHandle old = projectArea;
		projectArea = newValue;
		// The bit is read before it is set: the notification's last argument is true only when
		// this call moves the feature from unset to set, e.g. the first setProjectArea on a fresh
		// object.
		boolean oldESet = (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
		eSetFlags |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.DELIVERABLE__PROJECT_AREA, old, projectArea, !oldESet));
	}

	/**
	 * Resets the value to null and drops the bit, so isSetProjectArea turns false; the UNSET
	 * notification's last argument reports whether the feature had been set before this call.
	 */
	public void unsetProjectArea() {
		IProjectAreaHandle old = projectArea;
		boolean oldESet = (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = PROJECT_AREA_EDEFAULT;
		eSetFlags &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.DELIVERABLE__PROJECT_AREA, old, PROJECT_AREA_EDEFAULT, oldESet));
	}

	/**
	 * Reads only the bit, not the value: after setProjectArea(null) this returns true even though
	 * the field is still null.
	 */
	public boolean isSetProjectArea() {
		return (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	/**
	 * Passing null marks the name as set with a null value, which isSetName and toString
	 * distinguish from an unset name.
	 */
	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.DELIVERABLE__NAME, old, name, !oldESet));
	}

	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.DELIVERABLE__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Stores the raw XML text; setHTMLDescription funnels through here, so both paths update the
	 * same bit and send the same notification.
	 */
	public void setDescription(String newValue) {
		String old = description;
		description = newValue;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		eSetFlags |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.DELIVERABLE__DESCRIPTION, old, description, !oldESet));
	}

	public void unsetDescription() {
		String old = description;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		eSetFlags &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.DELIVERABLE__DESCRIPTION, old, DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetDescription() {
		return (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
	}

	public IItemHandle getArtifact() {
		return artifact;
	}

	public void setArtifact(IItemHandle newValue) {
		IItemHandle old = artifact;
		artifact = newValue;
		boolean oldESet = (eSetFlags & ARTIFACT_ESETFLAG) != 0;
		eSetFlags |= ARTIFACT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.DELIVERABLE__ARTIFACT, old, artifact, !oldESet));
	}

	public void unsetArtifact() {
		IItemHandle old = artifact;
		boolean oldESet = (eSetFlags & ARTIFACT_ESETFLAG) != 0;
		artifact = ARTIFACT_EDEFAULT;
		eSetFlags &= ~ARTIFACT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.DELIVERABLE__ARTIFACT, old, ARTIFACT_EDEFAULT, oldESet));
	}

	public boolean isSetArtifact() {
		return (eSetFlags & ARTIFACT_ESETFLAG) != 0;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp newValue) {
		Timestamp old = creationDate;
		creationDate = newValue;
		boolean oldESet = (eSetFlags & CREATION_DATE_ESETFLAG) != 0;
		eSetFlags |= CREATION_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.DELIVERABLE__CREATION_DATE, old, creationDate, !oldESet));
	}

	public void unsetCreationDate() {
		Timestamp old = creationDate;
		boolean oldESet = (eSetFlags & CREATION_DATE_ESETFLAG) != 0;
		creationDate = CREATION_DATE_EDEFAULT;
		eSetFlags &= ~CREATION_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.DELIVERABLE__CREATION_DATE, old, CREATION_DATE_EDEFAULT, oldESet));
	}

	public boolean isSetCreationDate() {
		return (eSetFlags & CREATION_DATE_ESETFLAG) != 0;
	}

	public boolean isArchived() {
		return archived;
	}

	/**
	 * Example on a fresh object: setArchived(false) leaves the value false but turns isSetArchived
	 * true, and listeners receive a SET with old false, new false and a true set-change flag.
	 */
	public void setArchived(boolean newValue) {
		boolean old = archived;
		archived = newValue;
		boolean oldESet = (eSetFlags & ARCHIVED_ESETFLAG) != 0;
		eSetFlags |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.DELIVERABLE__ARCHIVED, old, archived, !oldESet));
	}

	/**
	 * After this call isArchived returns false whether or not the feature had been set to true.
	 */
	public void unsetArchived() {
		boolean old = archived;
		boolean oldESet = (eSetFlags & ARCHIVED_ESETFLAG) != 0;
		archived = ARCHIVED_EDEFAULT;
		eSetFlags &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.DELIVERABLE__ARCHIVED, old, ARCHIVED_EDEFAULT, oldESet));
	}

	public boolean isSetArchived() {
		return (eSetFlags & ARCHIVED_ESETFLAG) != 0;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public void setFiltered(boolean newValue) {
		boolean old = filtered;
		filtered = newValue;
		boolean oldESet = (eSetFlags & FILTERED_ESETFLAG) != 0;
		eSetFlags |= FILTERED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.DELIVERABLE__FILTERED, old, filtered, !oldESet));
	}

	public void unsetFiltered() {
		boolean old = filtered;
		boolean oldESet = (eSetFlags & FILTERED_ESETFLAG) != 0;
		filtered = FILTERED_EDEFAULT;
		eSetFlags &= ~FILTERED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.DELIVERABLE__FILTERED, old, FILTERED_EDEFAULT, oldESet));
	}

	public boolean isSetFiltered() {
		return (eSetFlags & FILTERED_ESETFLAG) != 0;
	}

	public int getSequenceValue() {
		return sequenceValue;
	}

	/**
	 * Any int is accepted, including negatives; setting 0 differs from unsetting only in the set
	 * bit.
	 */
	public void setSequenceValue(int newValue) {
		int old = sequenceValue;
		sequenceValue = newValue;
		boolean oldESet = (eSetFlags & SEQUENCE_VALUE_ESETFLAG) != 0;
		eSetFlags |= SEQUENCE_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.DELIVERABLE__SEQUENCE_VALUE, old, sequenceValue, !oldESet));
	}

	public void unsetSequenceValue() {
		int old = sequenceValue;
		boolean oldESet = (eSetFlags & SEQUENCE_VALUE_ESETFLAG) != 0;
		sequenceValue = SEQUENCE_VALUE_EDEFAULT;
		eSetFlags &= ~SEQUENCE_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.DELIVERABLE__SEQUENCE_VALUE, old, SEQUENCE_VALUE_EDEFAULT, oldESet));
	}

	public boolean isSetSequenceValue() {
		return (eSetFlags & SEQUENCE_VALUE_ESETFLAG) != 0;
	}

	/**
	 * @return the description as XML text; empty when the deliverable has none
	 */
	public XMLString getHTMLDescription() {
		// A null description, whether never set, unset or set to null, yields XMLString.EMPTY; any
		// other text, even an empty string, is wrapped through XMLString.createFromXMLText.
		return description == null ? XMLString.EMPTY : XMLString.createFromXMLText(description);
	}

	public void setHTMLDescription(XMLString newDescription) {
		// A null argument stores a null description but still marks it set, so isSetDescription is
		// true afterwards and getHTMLDescription returns XMLString.EMPTY; only unsetDescription
		// clears the bit.
		setDescription(newDescription == null ? null : newDescription.getXMLText());
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The boolean and int features come back boxed as Boolean and Integer; the resolve and
		// coreType flags do not affect these eight features, since each case just calls its
		// getter.
		switch (featureID) {
		case ModelPackage.DELIVERABLE__PROJECT_AREA:
			return getProjectArea();
		case ModelPackage.DELIVERABLE__NAME:
			return getName();
		case ModelPackage.DELIVERABLE__DESCRIPTION:
			return getDescription();
		case ModelPackage.DELIVERABLE__ARTIFACT:
			return getArtifact();
		case ModelPackage.DELIVERABLE__CREATION_DATE:
			return getCreationDate();
		case ModelPackage.DELIVERABLE__ARCHIVED:
			return isArchived();
		case ModelPackage.DELIVERABLE__FILTERED:
			return isFiltered();
		case ModelPackage.DELIVERABLE__SEQUENCE_VALUE:
			return getSequenceValue();
		}
		// Any feature ID not listed above is answered by AuditableImpl.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Each case casts newValue to the feature's type, so a value of the wrong type throws
		// ClassCastException before any field changes.
		switch (featureID) {
		case ModelPackage.DELIVERABLE__PROJECT_AREA:
			setProjectArea((IProjectAreaHandle) newValue);
			return;
		case ModelPackage.DELIVERABLE__NAME:
			setName((String) newValue);
			return;
		case ModelPackage.DELIVERABLE__DESCRIPTION:
			setDescription((String) newValue);
			return;
		case ModelPackage.DELIVERABLE__ARTIFACT:
			setArtifact((IItemHandle) newValue);
			return;
		case ModelPackage.DELIVERABLE__CREATION_DATE:
			setCreationDate((Timestamp) newValue);
			return;
		case ModelPackage.DELIVERABLE__ARCHIVED:
			// The Boolean is unboxed for setArchived, so a null newValue throws
			// NullPointerException; the same holds for the filtered and sequence value cases.
			setArchived((Boolean) newValue);
			return;
		case ModelPackage.DELIVERABLE__FILTERED:
			setFiltered((Boolean) newValue);
			return;
		case ModelPackage.DELIVERABLE__SEQUENCE_VALUE:
			setSequenceValue((Integer) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Routes to the typed unset methods, which restore the EDEFAULT value and clear the
		// feature's bit.
		switch (featureID) {
		case ModelPackage.DELIVERABLE__PROJECT_AREA:
			unsetProjectArea();
			return;
		case ModelPackage.DELIVERABLE__NAME:
			unsetName();
			return;
		case ModelPackage.DELIVERABLE__DESCRIPTION:
			unsetDescription();
			return;
		case ModelPackage.DELIVERABLE__ARTIFACT:
			unsetArtifact();
			return;
		case ModelPackage.DELIVERABLE__CREATION_DATE:
			unsetCreationDate();
			return;
		case ModelPackage.DELIVERABLE__ARCHIVED:
			unsetArchived();
			return;
		case ModelPackage.DELIVERABLE__FILTERED:
			unsetFiltered();
			return;
		case ModelPackage.DELIVERABLE__SEQUENCE_VALUE:
			unsetSequenceValue();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Answers from the set bits rather than by comparing with defaults, so a feature
		// explicitly set to its default value, like archived set to false, reports true here.
		switch (featureID) {
		case ModelPackage.DELIVERABLE__PROJECT_AREA:
			return isSetProjectArea();
		case ModelPackage.DELIVERABLE__NAME:
			return isSetName();
		case ModelPackage.DELIVERABLE__DESCRIPTION:
			return isSetDescription();
		case ModelPackage.DELIVERABLE__ARTIFACT:
			return isSetArtifact();
		case ModelPackage.DELIVERABLE__CREATION_DATE:
			return isSetCreationDate();
		case ModelPackage.DELIVERABLE__ARCHIVED:
			return isSetArchived();
		case ModelPackage.DELIVERABLE__FILTERED:
			return isSetFiltered();
		case ModelPackage.DELIVERABLE__SEQUENCE_VALUE:
			return isSetSequenceValue();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// For a proxy only the base class text is returned and none of the fields below are read.
		if (eIsProxy()) return super.toString();
		// Only the six attribute features are appended; the project area and artifact handles do
		// not appear in the text.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		// A feature whose bit is clear prints as <unset>, while one set to null prints null.
		// Example: with only name set to Beta the base text is followed by (name: Beta,
		// description: <unset>, creationDate: <unset>, archived: <unset>, filtered: <unset>,
		// sequenceValue: <unset>).
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((eSetFlags & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", creationDate: "); //$NON-NLS-1$
		if ((eSetFlags & CREATION_DATE_ESETFLAG) != 0) result.append(creationDate); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", archived: "); //$NON-NLS-1$
		if ((eSetFlags & ARCHIVED_ESETFLAG) != 0) result.append(archived); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", filtered: "); //$NON-NLS-1$
		if ((eSetFlags & FILTERED_ESETFLAG) != 0) result.append(filtered); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", sequenceValue: "); //$NON-NLS-1$
		if ((eSetFlags & SEQUENCE_VALUE_ESETFLAG) != 0) result.append(sequenceValue); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}

/*
 * Holds a subset criterion with two string features and a list of references to other criteria.
 * Callers reach them through typed accessors or through the reflective eGet/eSet/eUnset/eIsSet,
 * which map feature IDs 4, 5 and 6 onto those accessors and pass any other ID to the superclass.
 * Whether each string is set is kept as a bit in the inherited ALL_FLAGS word, while the list
 * tracks its own set-state. When a listener needs it, each change sends an EMF notification
 * carrying the same feature ID.
 */
package com.ibm.team.enterprise.buildablesubset.common.dto.impl;

import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.SubsetSubsetCriteria2;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class SubsetSubsetCriteria2Impl extends BuildableSubsetCriteria2Impl
		implements SubsetSubsetCriteria2 {
	/**
	 * The default is the text "false", and unsetLabel restores it, so getLabel after an unset
	 * returns that text, not null.
	 */
	protected static final String LABEL_EDEFAULT = "false"; //$NON-NLS-1$
	protected String label = LABEL_EDEFAULT;
	/**
	 * Bits 4 and 5 of the inherited ALL_FLAGS word mark label and slug as explicitly set; they
	 * must stay clear of bits the superclass keeps in the same word.
	 */
	protected static final int LABEL_ESETFLAG = 1 << 4;
	protected static final String SLUG_EDEFAULT = "false"; //$NON-NLS-1$
	protected String slug = SLUG_EDEFAULT;
	protected static final int SLUG_ESETFLAG = 1 << 5;
	/**
	 * Created lazily by getChildCriteria, so null means the list was never touched and
	 * isSetChildCriteria reports false.
	 */
	protected EList childCriteria;

	protected SubsetSubsetCriteria2Impl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildablesubsetPackage.Literals.SUBSET_SUBSET_CRITERIA2;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String newLabel) {
		String oldLabel = label;
		label = newLabel;
		// The prior set-state is read before the bit is raised, so the notification's last
		// argument is true only on the first set since construction or unset; setting the same
		// value again still counts as set.
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					4,
					oldLabel, label, !oldLabelESet));
	}

	@Override
	public void unsetLabel() {
		String oldLabel = label;
		// Value and flag both revert; the set-change argument is true only if the label had been
		// set, so a second unset reports no change of set-state.
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					4,
					oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}

	@Override
	public boolean isSetLabel() {
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}

	@Override
	public String getSlug() {
		return slug;
	}

	@Override
	public void setSlug(String newSlug) {
		String oldSlug = slug;
		slug = newSlug;
		boolean oldSlugESet = (ALL_FLAGS & SLUG_ESETFLAG) != 0;
		ALL_FLAGS |= SLUG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					5,
					oldSlug, slug, !oldSlugESet));
	}

	@Override
	public void unsetSlug() {
		String oldSlug = slug;
		boolean oldSlugESet = (ALL_FLAGS & SLUG_ESETFLAG) != 0;
		slug = SLUG_EDEFAULT;
		ALL_FLAGS &= ~SLUG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					5,
					oldSlug, SLUG_EDEFAULT, oldSlugESet));
	}

	@Override
	public boolean isSetSlug() {
		return (ALL_FLAGS & SLUG_ESETFLAG) != 0;
	}

	@Override
	public List getChildCriteria() {
		if (childCriteria == null) {
			// Non-containment list of IBuildableSubsetCriteria2 references that resolves proxies
			// on access; its own set flag replaces an ALL_FLAGS bit, and 6 is the feature ID its
			// notifications carry.
			childCriteria = new EObjectResolvingEList.Unsettable(
					IBuildableSubsetCriteria2.class, this,
					6);
		}
		return childCriteria;
	}

	@Override
	public void unsetChildCriteria() {
		if (childCriteria != null) {
			((InternalEList.Unsettable) childCriteria).unset();
		}
	}

	@Override
	public boolean isSetChildCriteria() {
		return childCriteria != null
				&& ((InternalEList.Unsettable) childCriteria).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 4:
			return getLabel();
		case 5:
			return getSlug();
		case 6:
			return getChildCriteria();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 4:
			setLabel((String) newValue);
			return;
		case 5:
			setSlug((String) newValue);
			return;
		case 6:
			// Clear then addAll replaces the contents; newValue must be a Collection or the cast
			// fails.
			getChildCriteria().clear();
			getChildCriteria().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 4:
			unsetLabel();
			return;
		case 5:
			unsetSlug();
			return;
		case 6:
			unsetChildCriteria();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 4:
			return isSetLabel();
		case 5:
			return isSetSlug();
		case 6:
			return isSetChildCriteria();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: "); //$NON-NLS-1$
		// The flag, not the field, decides the output, so a label never set prints <unset>
		// although the field holds the default text.
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0)
			result.append(label);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", slug: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SLUG_ESETFLAG) != 0)
			result.append(slug);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //SubsetSubsetCriteria2Impl

/*
 * An EMF data object for a counter that holds an unsettable name string and an unsettable list of
 * CounterFacetDTO references. The name's set state is kept as a bit in ALL_FLAGS, while the facets
 * list records its own set state. The reflective eGet, eSet, eUnset and eIsSet methods route
 * feature 0 to the name accessors and feature 1 to the facets accessors, and pass any other ID to
 * the superclass.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.CounterDTO;
import com.ibm.team.repository.service.internal.dto.CounterFacetDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class CounterDTOImpl extends EDataObjectImpl implements CounterDTO {
	// Bit flags recording which attributes have been set
	protected int ALL_FLAGS = 0;
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getName()
     * @ordered
     */
    protected String name = NAME_EDEFAULT;

	/**
	 * Uses bit 0 of ALL_FLAGS; setName turns it on even for a null value, so a null name can still
	 * count as set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;

    /**
     * The cached value of the '{@link #getFacets() <em>Facets</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getFacets()
     * @ordered
     */
    protected EList facets;

    protected CounterDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.COUNTER_DTO;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        String oldName = name;
        name = newName;
		// Read before the flag is turned on, so the notification's set-state argument is true only
		// on the first set after an unset.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
    }

    public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		// The old set state is captured first, so the UNSET notification reports a set-state
		// change only if the name had been set.
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) return true;
		return false;
	}

    public List getFacets() {
        if (facets == null) {
            // Created lazily with feature ID 1, which ties the list's notifications to the facets
            // feature; the Unsettable variant tracks whether the list has been set.
            facets = new EObjectResolvingEList.Unsettable(CounterFacetDTO.class, this, 1);
        }
        return facets;
    }

    public void unsetFacets() {
		// A list that was never created is already unset, so there is nothing to do.
		if (facets != null) ((InternalEList.Unsettable)facets).unset();
	}

	public boolean isSetFacets() {
		if (facets != null && ((InternalEList.Unsettable)facets).isSet()) return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0: // name
				return getName();
			case 1: // facets
				return getFacets();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				// Replaces the contents rather than the list object; newValue must be a Collection
				// or the cast throws.
				getFacets().clear();
				getFacets().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetName();
				return;
			case 1:
				unsetFacets();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetName();
			case 1:
				return isSetFacets();
		}
		return super.eIsSet(featureID);
	}

    @Override
    public String toString() {
        // A proxy prints only the base description, without the name.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        // A name set to null prints as "(name: null)", while a name never set prints "(name:
        // <unset>)".
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //CounterDTOImpl

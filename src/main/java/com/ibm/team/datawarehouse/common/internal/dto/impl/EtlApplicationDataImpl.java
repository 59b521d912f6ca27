/*
 * Holds one ETL application's type and location, plus a map from string keys to job data, as an
 * EMF object. The two string attributes keep an is-set bit each in ALL_FLAGS and send SET or UNSET
 * events. The job map is created on first access and contains its entry objects. The reflective
 * methods map feature IDs 0, 1 and 2 onto these accessors. getJob, putJob, isAppType and setType
 * work through the same map view and setter, so events and set state stay consistent.
 */
package com.ibm.team.datawarehouse.common.internal.dto.impl;

import com.ibm.team.datawarehouse.common.IEtlJobData;
import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplicationData;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

public class EtlApplicationDataImpl extends EObjectImpl implements EtlApplicationData {

    /**
     * Bit 0 marks applicationType as set and bit 1 marks location as set.
     */
    protected int ALL_FLAGS = 0;

    protected EtlApplicationDataImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.ETL_APPLICATION_DATA;
    }

    protected static final String APPLICATION_TYPE_EDEFAULT = null;

    protected String applicationType = APPLICATION_TYPE_EDEFAULT;

    protected static final int APPLICATION_TYPE_ESETFLAG = 1 << 0;

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String newApplicationType) {
        String oldApplicationType = applicationType;
        applicationType = newApplicationType;
        // This is read before the bit is raised, so the SET event's last flag is true only when
        // the attribute goes from unset to set.
        boolean oldApplicationTypeESet = (ALL_FLAGS & APPLICATION_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= APPLICATION_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldApplicationType, applicationType, !oldApplicationTypeESet));
    }

    public void unsetApplicationType() {
        String oldApplicationType = applicationType;
        boolean oldApplicationTypeESet = (ALL_FLAGS & APPLICATION_TYPE_ESETFLAG) != 0;
        applicationType = APPLICATION_TYPE_EDEFAULT;
        ALL_FLAGS &= ~APPLICATION_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldApplicationType, APPLICATION_TYPE_EDEFAULT, oldApplicationTypeESet));
    }

    public boolean isSetApplicationType() {
        return (ALL_FLAGS & APPLICATION_TYPE_ESETFLAG) != 0;
    }

    protected static final String LOCATION_EDEFAULT = null;

    protected String location = LOCATION_EDEFAULT;

    protected static final int LOCATION_ESETFLAG = 1 << 1;

    public String getLocation() {
        return location;
    }

    public void setLocation(String newLocation) {
        String oldLocation = location;
        location = newLocation;
        boolean oldLocationESet = (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
        ALL_FLAGS |= LOCATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldLocation, location, !oldLocationESet));
    }

    public void unsetLocation() {
        String oldLocation = location;
        boolean oldLocationESet = (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
        location = LOCATION_EDEFAULT;
        ALL_FLAGS &= ~LOCATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldLocation, LOCATION_EDEFAULT, oldLocationESet));
    }

    public boolean isSetLocation() {
        return (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
    }

    /**
     * Backing EMap whose elements are StringToEtlJobDataMapImpl entry objects; it stays null until
     * the map is first accessed.
     */
    protected EMap etlJobDataMap;

    public Map getEtlJobDataMap() {
        if (etlJobDataMap == null) {
            // The unsettable map is bound to this object as feature 2, so the entries are
            // contained here and the map tracks its own set state.
            etlJobDataMap = new EcoreEMap.Unsettable(DtoPackage.Literals.STRING_TO_ETL_JOB_DATA_ENTRY, StringToEtlJobDataMapImpl.class, this, 2);
        }
        // Callers get the java.util.Map view, whose get and put work on the underlying entry list.
        return etlJobDataMap.map();
    }

    public void unsetEtlJobDataMap() {
        // A map that was never created has nothing to unset, so this does nothing and
        // isSetEtlJobDataMap stays false.
        if (etlJobDataMap != null) ((InternalEList.Unsettable)etlJobDataMap).unset();
    }

    public boolean isSetEtlJobDataMap() {
        return etlJobDataMap != null && ((InternalEList.Unsettable)etlJobDataMap).isSet();
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 2:
                // When a contained entry moves elsewhere, basicRemove takes it out of the entry
                // list and adds its event to msgs without triggering the inverse side again.
                return ((InternalEList)((EMap.InternalMapView)getEtlJobDataMap()).eMap()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getApplicationType();
            case 1:
                return getLocation();
            case 2:
                // With coreType set, the raw EMap of entry objects is returned; otherwise the Map
                // view is returned.
                if (coreType) return ((EMap.InternalMapView)getEtlJobDataMap()).eMap(); else return getEtlJobDataMap();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setApplicationType((String)newValue);
                return;
            case 1:
                setLocation((String)newValue);
                return;
            case 2:
                ((EStructuralFeature.Setting)((EMap.InternalMapView)getEtlJobDataMap()).eMap()).set(newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetApplicationType();
                return;
            case 1:
                unsetLocation();
                return;
            case 2:
                unsetEtlJobDataMap();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetApplicationType();
            case 1:
                return isSetLocation();
            case 2:
                return isSetEtlJobDataMap();
        }
        return super.eIsSet(featureID);
    }

	@Override
	public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (applicationType: ");
        // The set bit separates a never-set "<unset>" from a set-to-null "null"; the job map is
        // not printed.
        if ((ALL_FLAGS & APPLICATION_TYPE_ESETFLAG) != 0) result.append(applicationType); else result.append("<unset>");
        result.append(", location: ");
        if ((ALL_FLAGS & LOCATION_ESETFLAG) != 0) result.append(location); else result.append("<unset>");
        result.append(')');
        return result.toString();
	}

	@Override
	public IEtlJobData getJob(String key) {
		// An absent key and a key mapped to null both yield null; any other stored value is cast
		// to IEtlJobData.
		Object data = getEtlJobDataMap().get(key);
		if (data != null)
			return (IEtlJobData) data;
		else
			return null;
	}

	@Override
	public void putJob(String key, IEtlJobData data) {
        // Adds or replaces the entry for key through the map view, creating the map on first use.
        getEtlJobDataMap().put(key, data);
    }

	@Override
	public boolean isAppType(String type) {
		// The comparison ignores case, so a stored "Java" matches "JAVA". applicationType must
		// already hold a non-null value, because the comparison is called on it.
		if (this.getApplicationType().compareToIgnoreCase(type) == 0)
			return true;
		else
			return false;
	}


	@Override
	public void setType(String type) {
		// Delegates to the setter, so the change notifies listeners and marks the attribute set.
		this.setApplicationType(type);
	}

}

package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.IDataSet;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportDescriptor;
import com.ibm.team.reports.common.internal.ReportDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Report Descriptor</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.ReportDescriptorImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.ReportDescriptorImpl#getContents <em>Contents</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.ReportDescriptorImpl#getParentProjectArea <em>Parent Project Area</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.ReportDescriptorImpl#isDataCachable <em>Data Cachable</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.ReportDescriptorImpl#getDataSets <em>Data Sets</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ReportDescriptorImpl extends SharableDescriptorImpl implements ReportDescriptor {



	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * This is true if the Id attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ID_ESETFLAG = 1 << 18;

	/**
	 * The cached value of the '{@link #getContents() <em>Contents</em>}' map.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getContents()
	 * @generated
	 * @ordered
	 */
	protected EMap contents;

	/**
	 * The cached value of the '{@link #getParentProjectArea() <em>Parent Project Area</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getParentProjectArea()
	 * @generated
	 * @ordered
	 */
	protected IProjectAreaHandle parentProjectArea;

	/**
	 * This is true if the Parent Project Area reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PARENT_PROJECT_AREA_ESETFLAG = 1 << 19;

	/**
	 * The default value of the '{@link #isDataCachable() <em>Data Cachable</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isDataCachable()
	 * @generated
	 * @ordered
	 */
	protected static final boolean DATA_CACHABLE_EDEFAULT = true;

	/**
	 * The flag representing the value of the '{@link #isDataCachable() <em>Data Cachable</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isDataCachable()
	 * @generated
	 * @ordered
	 */
	protected static final int DATA_CACHABLE_EFLAG = 1 << 20;

	/**
	 * This is true if the Data Cachable attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DATA_CACHABLE_ESETFLAG = 1 << 21;

	/**
	 * The cached value of the '{@link #getDataSets() <em>Data Sets</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDataSets()
	 * @generated
	 * @ordered
	 */
	protected EList dataSets;

	/**
	 * Offset between the package's feature IDs for this class and the local feature numbers 23 to 27.
	 */
	private static final int EOFFSET_CORRECTION = ReportsPackage.Literals.REPORT_DESCRIPTOR.getFeatureID(ReportsPackage.Literals.REPORT_DESCRIPTOR__ID) - 23;

	protected ReportDescriptorImpl() {
		super();
		ALL_FLAGS |= DATA_CACHABLE_EFLAG;
	}

	@Override
    protected EClass eStaticClass() {
		return ReportsPackage.Literals.REPORT_DESCRIPTOR;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public Map getContents() {
		if (contents == null) {
			contents = new EcoreEMap.Unsettable(ReportsPackage.Literals.CONTENT_ENTRY, ContentEntryImpl.class, this, 24 + EOFFSET_CORRECTION);
		}
		return contents.map();
	}

	public void unsetContents() {
		if (contents != null) ((InternalEList.Unsettable)contents).unset();
	}

	public boolean isSetContents() {
		if (contents != null) return ((InternalEList.Unsettable)contents).isSet();
		return false;
	}

	public IProjectAreaHandle getParentProjectArea() {
		if (parentProjectArea != null && ((EObject)parentProjectArea).eIsProxy()) {
			InternalEObject oldParentProjectArea = (InternalEObject)parentProjectArea;
			parentProjectArea = (IProjectAreaHandle)eResolveProxy(oldParentProjectArea);
			if (parentProjectArea != oldParentProjectArea) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 25 + EOFFSET_CORRECTION, oldParentProjectArea, parentProjectArea));
			}
		}
		return parentProjectArea;
	}

	public IProjectAreaHandle basicGetParentProjectArea() {
		return parentProjectArea;
	}

	public void setParentProjectArea(IProjectAreaHandle newParentProjectArea) {
		IProjectAreaHandle oldParentProjectArea = parentProjectArea;
		parentProjectArea = newParentProjectArea;
		boolean oldParentProjectAreaESet = (ALL_FLAGS & PARENT_PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= PARENT_PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldParentProjectArea, parentProjectArea, !oldParentProjectAreaESet));
	}

	public void unsetParentProjectArea() {
		IProjectAreaHandle oldParentProjectArea = parentProjectArea;
		boolean oldParentProjectAreaESet = (ALL_FLAGS & PARENT_PROJECT_AREA_ESETFLAG) != 0;
		parentProjectArea = null;
		ALL_FLAGS &= ~PARENT_PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldParentProjectArea, null, oldParentProjectAreaESet));
	}

	public boolean isSetParentProjectArea() {
		if ((ALL_FLAGS & PARENT_PROJECT_AREA_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public boolean isDataCachable() {
		if ((ALL_FLAGS & DATA_CACHABLE_EFLAG) != 0) {
			return true;
		}
		return false;
	}

	public void setDataCachable(boolean newDataCachable) {
		boolean oldDataCachable = (ALL_FLAGS & DATA_CACHABLE_EFLAG) != 0;
		if (newDataCachable) ALL_FLAGS |= DATA_CACHABLE_EFLAG; else ALL_FLAGS &= ~DATA_CACHABLE_EFLAG;
		boolean oldDataCachableESet = (ALL_FLAGS & DATA_CACHABLE_ESETFLAG) != 0;
		ALL_FLAGS |= DATA_CACHABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldDataCachable, newDataCachable, !oldDataCachableESet));
	}

	public void unsetDataCachable() {
		boolean oldDataCachable = (ALL_FLAGS & DATA_CACHABLE_EFLAG) != 0;
		boolean oldDataCachableESet = (ALL_FLAGS & DATA_CACHABLE_ESETFLAG) != 0;
		ALL_FLAGS |= DATA_CACHABLE_EFLAG;
		ALL_FLAGS &= ~DATA_CACHABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldDataCachable, DATA_CACHABLE_EDEFAULT, oldDataCachableESet));
	}

	public boolean isSetDataCachable() {
		if ((ALL_FLAGS & DATA_CACHABLE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public List getDataSets() {
		if (dataSets == null) {
			dataSets = new EObjectContainmentEList.Unsettable(IDataSet.class, this, 27 + EOFFSET_CORRECTION);
		}
		return dataSets;
	}

	public void unsetDataSets() {
		if (dataSets != null) ((InternalEList.Unsettable)dataSets).unset();
	}

	public boolean isSetDataSets() {
		if (dataSets != null) return ((InternalEList.Unsettable)dataSets).isSet();
		return false;
	}

	@Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 24:
				return ((InternalEList)((EMap.InternalMapView)getContents()).eMap()).basicRemove(otherEnd, msgs);
			case 27:
				return ((InternalEList)getDataSets()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 23:
				return getId();
			case 24:
				if (coreType) return ((EMap.InternalMapView)getContents()).eMap();
				else return getContents();
			case 25:
				if (resolve) return getParentProjectArea();
				return basicGetParentProjectArea();
			case 26:
				return isDataCachable() ? Boolean.TRUE : Boolean.FALSE;
			case 27:
				return getDataSets();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 23:
				setId((String)newValue);
				return;
			case 24:
				((EStructuralFeature.Setting)((EMap.InternalMapView)getContents()).eMap()).set(newValue);
				return;
			case 25:
				setParentProjectArea((IProjectAreaHandle)newValue);
				return;
			case 26:
				setDataCachable(((Boolean)newValue).booleanValue());
				return;
			case 27:
				getDataSets().clear();
				getDataSets().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
    public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 23:
				unsetId();
				return;
			case 24:
				unsetContents();
				return;
			case 25:
				unsetParentProjectArea();
				return;
			case 26:
				unsetDataCachable();
				return;
			case 27:
				unsetDataSets();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
    public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 23:
				return isSetId();
			case 24:
				return isSetContents();
			case 25:
				return isSetParentProjectArea();
			case 26:
				return isSetDataCachable();
			case 27:
				return isSetDataSets();
		}
		return super.eIsSet(featureID);
	}

	@Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IReportDescriptorHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ReportDescriptorHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IReportDescriptor.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ReportDescriptor.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
    public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", dataCachable: ");
		if ((ALL_FLAGS & DATA_CACHABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & DATA_CACHABLE_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	public boolean supportsDataCaching() {
		return isDataCachable();
	}

	public boolean isMicro() {
		String id = getId();
	      if (id == null) {
	         return false;
	      }

	      id = id.toLowerCase();

	      if (id.indexOf("micro") != -1) { //$NON-NLS-1$
	  			return true;
	  		  }
	  		  return false;
	}

	public void setDataCachingSupport(boolean support) {
		setDataCachable(support);
	}

	public IContent getDesignContent() {
		for (Object o : getContents().entrySet()) {
			@SuppressWarnings("unchecked")
			Entry<String, IContent> entry = (Entry<String, IContent>)o;
			if (entry.getKey().startsWith("com.ibm.team.reports.design")) {
				return entry.getValue();
			}
		}
		return null;
	}

	public void setDesignContent(String fileExtension, IContent content) {
		List<String> toRemove = new LinkedList<String>();
		Map<String,IContent> contents = getContents();
		for (Entry<String,IContent> entry : contents.entrySet()) {
			String key = entry.getKey();
			if (key.startsWith("com.ibm.team.reports.design")) {
				toRemove.add(key);
			}
		}
		for (String key : toRemove ) {
			contents.remove(key);
		}
		contents.put("com.ibm.team.reports.design."+fileExtension, content);
	}

	public void setup(IProjectAreaHandle projectArea, IProcessAreaHandle processArea, IContributorHandle owner) {
		setup(projectArea, processArea, owner, isShared());
	}

	public void setup(IProjectAreaHandle projectArea, IProcessAreaHandle processArea, IContributorHandle owner, boolean shared) {
		if (projectArea != null) {
			setProjectArea(projectArea);
		}
		if (processArea != null) {
			setProcessArea(processArea);
		}
		IContributorHandle oldOwner = getOwner();
		if (oldOwner == null && owner != null) {
			setOwner(owner);
		}
		if (shared != isShared()) {
			setShared(shared);
		}
		if (shared) {
			setContextId(IContext.PUBLIC);
		} else {
			owner = getOwner();
			if (owner == null) {
				setContextId(IContext.PUBLIC);
			} else {
				setContextId(owner.getItemId());
			}
		}
	}
}

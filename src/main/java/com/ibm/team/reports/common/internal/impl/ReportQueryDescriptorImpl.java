package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportQueryDescriptor;
import com.ibm.team.reports.common.internal.ReportQueryDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Report Query Descriptor</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.ReportQueryDescriptorImpl#getParameters <em>Parameters</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.ReportQueryDescriptorImpl#getReport <em>Report</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.ReportQueryDescriptorImpl#getFolder <em>Folder</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ReportQueryDescriptorImpl extends CoreDescriptorImpl implements ReportQueryDescriptor {

	/**
	 * The cached value of the '{@link #getParameters() <em>Parameters</em>}' map.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getParameters()
	 * @generated
	 * @ordered
	 */
	protected EMap parameters;

	/**
	 * The cached value of the '{@link #getReport() <em>Report</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getReport()
	 * @generated
	 * @ordered
	 */
	protected IReportDescriptorHandle report;

	/**
	 * This is true if the Report reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REPORT_ESETFLAG = 1 << 13;

	/**
	 * The cached value of the '{@link #getFolder() <em>Folder</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFolder()
	 * @generated
	 * @ordered
	 */
	protected IFolderDescriptorHandle folder;

	/**
	 * This is true if the Folder reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int FOLDER_ESETFLAG = 1 << 14;

	/**
	 * Offset between the package's feature IDs for this class and the local feature numbers 19 to 21.
	 */
	private static final int EOFFSET_CORRECTION = ReportsPackage.Literals.REPORT_QUERY_DESCRIPTOR.getFeatureID(ReportsPackage.Literals.REPORT_QUERY_DESCRIPTOR__REPORT) - 19;

	protected ReportQueryDescriptorImpl() {
		super();
	}

	@Override
    protected EClass eStaticClass() {
		return ReportsPackage.Literals.REPORT_QUERY_DESCRIPTOR;
	}

	public Map getParameters() {
		if (parameters == null) {
			parameters = new EcoreEMap.Unsettable(ReportsPackage.Literals.PARAMETER_ENTRY, ParameterEntryImpl.class, this, 21 + EOFFSET_CORRECTION);
		}
		return parameters.map();
	}

	public void unsetParameters() {
		if (parameters != null) ((InternalEList.Unsettable)parameters).unset();
	}

	public boolean isSetParameters() {
		if (parameters != null) return ((InternalEList.Unsettable)parameters).isSet();
		return false;
	}

	public IReportDescriptorHandle getReport() {
		if (report != null && ((EObject)report).eIsProxy()) {
			InternalEObject oldReport = (InternalEObject)report;
			report = (IReportDescriptorHandle)eResolveProxy(oldReport);
			if (report != oldReport) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 19 + EOFFSET_CORRECTION, oldReport, report));
			}
		}
		return report;
	}

	public IReportDescriptorHandle basicGetReport() {
		return report;
	}

	public void setReport(IReportDescriptorHandle newReport) {
		IReportDescriptorHandle oldReport = report;
		report = newReport;
		boolean oldReportESet = (ALL_FLAGS & REPORT_ESETFLAG) != 0;
		ALL_FLAGS |= REPORT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldReport, report, !oldReportESet));
	}

	public void unsetReport() {
		IReportDescriptorHandle oldReport = report;
		boolean oldReportESet = (ALL_FLAGS & REPORT_ESETFLAG) != 0;
		report = null;
		ALL_FLAGS &= ~REPORT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldReport, null, oldReportESet));
	}

	public boolean isSetReport() {
		if ((ALL_FLAGS & REPORT_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public IFolderDescriptorHandle getFolder() {
		if (folder != null && ((EObject)folder).eIsProxy()) {
			InternalEObject oldFolder = (InternalEObject)folder;
			folder = (IFolderDescriptorHandle)eResolveProxy(oldFolder);
			if (folder != oldFolder) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldFolder, folder));
			}
		}
		return folder;
	}

	public IFolderDescriptorHandle basicGetFolder() {
		return folder;
	}

	public void setFolder(IFolderDescriptorHandle newFolder) {
		IFolderDescriptorHandle oldFolder = folder;
		folder = newFolder;
		boolean oldFolderESet = (ALL_FLAGS & FOLDER_ESETFLAG) != 0;
		ALL_FLAGS |= FOLDER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldFolder, folder, !oldFolderESet));
	}

	public void unsetFolder() {
		IFolderDescriptorHandle oldFolder = folder;
		boolean oldFolderESet = (ALL_FLAGS & FOLDER_ESETFLAG) != 0;
		folder = null;
		ALL_FLAGS &= ~FOLDER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldFolder, null, oldFolderESet));
	}

	public boolean isSetFolder() {
		if ((ALL_FLAGS & FOLDER_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	@Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return ((InternalEList)((EMap.InternalMapView)getParameters()).eMap()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				if (coreType) return ((EMap.InternalMapView)getParameters()).eMap();
				else return getParameters();
			case 19:
				if (resolve) return getReport();
				return basicGetReport();
			case 20:
				if (resolve) return getFolder();
				return basicGetFolder();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				((EStructuralFeature.Setting)((EMap.InternalMapView)getParameters()).eMap()).set(newValue);
				return;
			case 19:
				setReport((IReportDescriptorHandle)newValue);
				return;
			case 20:
				setFolder((IFolderDescriptorHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
    public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				unsetParameters();
				return;
			case 19:
				unsetReport();
				return;
			case 20:
				unsetFolder();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
    public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return isSetParameters();
			case 19:
				return isSetReport();
			case 20:
				return isSetFolder();
		}
		return super.eIsSet(featureID);
	}

	@Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IReportQueryDescriptorHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ReportQueryDescriptorHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IReportQueryDescriptor.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ReportQueryDescriptor.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 21: return 21 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} //ReportQueryDescriptorImpl

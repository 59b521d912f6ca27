package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.IDataSet;
import com.ibm.team.reports.common.internal.DataSet;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Data Set</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.DataSetImpl#getSnapshot <em>Snapshot</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.DataSetImpl#getTable <em>Table</em>}</li>
 * </ul>
 * </p>
 */
public class DataSetImpl extends HelperImpl implements DataSet {
	/**
	 * Bit flags recording which features have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getSnapshot() <em>Snapshot</em>}' attribute.
	 * @see #getSnapshot()
	 */
	protected static final String SNAPSHOT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSnapshot() <em>Snapshot</em>}' attribute.
	 * @see #getSnapshot()
	 */
	protected String snapshot = SNAPSHOT_EDEFAULT;

	/**
	 * This is true if the Snapshot attribute has been set.
	 */
	protected static final int SNAPSHOT_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getTable() <em>Table</em>}' attribute.
	 * @see #getTable()
	 */
	protected static final String TABLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTable() <em>Table</em>}' attribute.
	 * @see #getTable()
	 */
	protected String table = TABLE_EDEFAULT;

	/**
	 * This is true if the Table attribute has been set.
	 */
	protected static final int TABLE_ESETFLAG = 1 << 2;

	/**
	 * Offset between the package feature ids and the local feature numbers used below.
	 */
	private static final int EOFFSET_CORRECTION = ReportsPackage.Literals.DATA_SET
			.getFeatureID(ReportsPackage.Literals.DATA_SET__SNAPSHOT) - 1;

	protected DataSetImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ReportsPackage.Literals.DATA_SET;
	}

	/**
	 * Snapshot and table are independent strings. Each has its own set flag, so null and never-set
	 * remain distinguishable.
	 */
	public String getSnapshot() {
		return snapshot;
	}

	/**
	 * The notification's last argument is true only when the snapshot goes from unset to set.
	 */
	public void setSnapshot(String newSnapshot) {
		String oldSnapshot = snapshot;
		snapshot = newSnapshot;
		boolean oldSnapshotESet = (ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0;
		ALL_FLAGS |= SNAPSHOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldSnapshot, snapshot, !oldSnapshotESet));
	}

	/**
	 * The snapshot is reset to null and its flag cleared; the notification reports whether it had
	 * been set.
	 */
	public void unsetSnapshot() {
		String oldSnapshot = snapshot;
		boolean oldSnapshotESet = (ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0;
		snapshot = SNAPSHOT_EDEFAULT;
		ALL_FLAGS &= ~SNAPSHOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldSnapshot, SNAPSHOT_EDEFAULT, oldSnapshotESet));
	}

	public boolean isSetSnapshot() {
		if ((ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public String getTable() {
		return table;
	}

	/**
	 * The notification's last argument is true only when the table goes from unset to set.
	 */
	public void setTable(String newTable) {
		String oldTable = table;
		table = newTable;
		boolean oldTableESet = (ALL_FLAGS & TABLE_ESETFLAG) != 0;
		ALL_FLAGS |= TABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldTable, table, !oldTableESet));
	}

	/**
	 * The table is reset to null and its flag cleared; the notification reports whether it had
	 * been set.
	 */
	public void unsetTable() {
		String oldTable = table;
		boolean oldTableESet = (ALL_FLAGS & TABLE_ESETFLAG) != 0;
		table = TABLE_EDEFAULT;
		ALL_FLAGS &= ~TABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldTable, TABLE_EDEFAULT, oldTableESet));
	}

	public boolean isSetTable() {
		if ((ALL_FLAGS & TABLE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// If the package gives the snapshot id s, the offset is s - 1, so case 1 matches s and
		// case 2 (table) matches s + 1. Any other id goes to the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getSnapshot();
			case 2:
				return getTable();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setSnapshot((String)newValue);
				return;
			case 2:
				setTable((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetSnapshot();
				return;
			case 2:
				unsetTable();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetSnapshot();
			case 2:
				return isSetTable();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// IDataSet contributes no features here, so its ids map to -1. DataSet maps its two
		// features onto this class's ids.
		if (baseClass == IDataSet.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == DataSet.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (snapshot: ");
		// The unset check uses the flags, so a field explicitly set to null prints "null", not
		// "<unset>".
		if ((ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0) result.append(snapshot); else result.append("<unset>");
		result.append(", table: ");
		if ((ALL_FLAGS & TABLE_ESETFLAG) != 0) result.append(table); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //DataSetImpl

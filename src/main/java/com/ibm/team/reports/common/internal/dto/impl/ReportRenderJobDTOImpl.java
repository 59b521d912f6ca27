/*
 * Holds the state of one report render job as an EMF object, with each attribute's "is set" state
 * kept apart from its value in the ALL_FLAGS bit field. Typed setters and unsetters change a
 * field, update its bit and, when listeners are attached, send one EMF notification with the old
 * value, the new value and whether the is-set state changed. The reflective eGet, eSet, eUnset and
 * eIsSet methods map feature IDs 0 to 6 onto those typed methods, so both paths share the same
 * state and notifications. The report descriptor is a containment reference, so changing it also
 * updates the descriptor's container, and all resulting notifications are batched into one chain
 * that is dispatched once.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.ReportDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportRenderJobDTO;
import com.ibm.team.repository.common.UUID;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Report Render Job DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportRenderJobDTOImpl#getJobUUID <em>Job UUID</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportRenderJobDTOImpl#getRequestingUserId <em>Requesting User Id</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportRenderJobDTOImpl#isCancelled <em>Cancelled</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportRenderJobDTOImpl#getProjectAreaName <em>Project Area Name</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportRenderJobDTOImpl#getReport <em>Report</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportRenderJobDTOImpl#getTask <em>Task</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportRenderJobDTOImpl#getRunningTime <em>Running Time</em>}</li>
 * </ul>
 * </p>
 */
public class ReportRenderJobDTOImpl extends EObjectImpl implements ReportRenderJobDTO {
	/**
	 * Bit field holding the boolean values and the "is set" flags of the features.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getJobUUID() <em>Job UUID</em>}' attribute.
	 * @see #getJobUUID()
	 */
	protected static final UUID JOB_UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getJobUUID() <em>Job UUID</em>}' attribute.
	 * @see #getJobUUID()
	 */
	protected UUID jobUUID = JOB_UUID_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS marking the jobUUID field as set.
	 */
	protected static final int JOB_UUID_ESETFLAG = 1;

	/**
	 * The default value of the '{@link #getRequestingUserId() <em>Requesting User Id</em>}' attribute.
	 * @see #getRequestingUserId()
	 */
	protected static final String REQUESTING_USER_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRequestingUserId() <em>Requesting User Id</em>}' attribute.
	 * @see #getRequestingUserId()
	 */
	protected String requestingUserId = REQUESTING_USER_ID_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS marking the requestingUserId field as set.
	 */
	protected static final int REQUESTING_USER_ID_ESETFLAG = 2;

	/**
	 * The default value of the '{@link #isCancelled() <em>Cancelled</em>}' attribute.
	 * @see #isCancelled()
	 */
	protected static final boolean CANCELLED_EDEFAULT = false;

	/**
	 * Bit in ALL_FLAGS holding the value of the cancelled field.
	 */
	protected static final int CANCELLED_EFLAG = 1 << 2;

	/**
	 * Bit in ALL_FLAGS marking the cancelled field as set.
	 */
	protected static final int CANCELLED_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getProjectAreaName() <em>Project Area Name</em>}' attribute.
	 * @see #getProjectAreaName()
	 */
	protected static final String PROJECT_AREA_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProjectAreaName() <em>Project Area Name</em>}' attribute.
	 * @see #getProjectAreaName()
	 */
	protected String projectAreaName = PROJECT_AREA_NAME_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS marking the projectAreaName field as set.
	 */
	protected static final int PROJECT_AREA_NAME_ESETFLAG = 1 << 4;

	/**
	 * The cached value of the '{@link #getReport() <em>Report</em>}' containment reference.
	 * @see #getReport()
	 */
	protected ReportDescriptorDTO report;

	/**
	 * Bit in ALL_FLAGS marking the report field as set.
	 */
	protected static final int REPORT_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getTask() <em>Task</em>}' attribute.
	 * @see #getTask()
	 */
	protected static final String TASK_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTask() <em>Task</em>}' attribute.
	 * @see #getTask()
	 */
	protected String task = TASK_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS marking the task field as set.
	 */
	protected static final int TASK_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getRunningTime() <em>Running Time</em>}' attribute.
	 * @see #getRunningTime()
	 */
	protected static final long RUNNING_TIME_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getRunningTime() <em>Running Time</em>}' attribute.
	 * @see #getRunningTime()
	 */
	protected long runningTime = RUNNING_TIME_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS marking the runningTime field as set.
	 */
	protected static final int RUNNING_TIME_ESETFLAG = 1 << 7;

	/**
	 * constructor
	 */
	protected ReportRenderJobDTOImpl() {
		// No setup is needed here: every field starts at its EDEFAULT and ALL_FLAGS at 0, so every
		// feature reports unset until a setter runs.
		super();
	}

	/**
	 * returns static EClass object for this class
	 */
	protected EClass eStaticClass() {
		// The feature IDs 0 to 6 passed in notifications and used in the reflective switches are
		// read against this EClass, so they must stay in step with its feature order.
		return DtoPackage.Literals.REPORT_RENDER_JOB_DTO;
	}

	/**
	 * Returns null both before any set and after setJobUUID(null); only isSetJobUUID tells these
	 * apart.
	 */
	public UUID getJobUUID() {
		return jobUUID;
	}

	/**
	 * Marks the feature set even when the new value is null or equal to the old one, and fires a
	 * SET notification on every call while listeners exist. The last notification argument is true
	 * only on the first set: on a fresh object oldJobUUIDESet is false, so listeners see an is-set
	 * change, while a second call passes false.
	 */
	public void setJobUUID(UUID newJobUUID) {
		UUID oldJobUUID = jobUUID;
		jobUUID = newJobUUID;
		// The previous set state has to be read before the bit is ORed in, or the notification
		// could never report the is-set change.
		boolean oldJobUUIDESet = (ALL_FLAGS & JOB_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= JOB_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldJobUUID, jobUUID, !oldJobUUIDESet));
	}

	/**
	 * Restores the null default and clears the bit. The is-set-change argument is the old flag, so
	 * unsetting an already unset feature still fires UNSET but reports no is-set change.
	 */
	public void unsetJobUUID() {
		UUID oldJobUUID = jobUUID;
		boolean oldJobUUIDESet = (ALL_FLAGS & JOB_UUID_ESETFLAG) != 0;
		jobUUID = JOB_UUID_EDEFAULT;
		ALL_FLAGS &= ~JOB_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldJobUUID, JOB_UUID_EDEFAULT, oldJobUUIDESet));
	}

	public boolean isSetJobUUID() {
		if ((ALL_FLAGS & JOB_UUID_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public String getRequestingUserId() {
		return requestingUserId;
	}

	/**
	 * Follows the setJobUUID pattern with feature ID 1 and set bit 2; there is no equality check,
	 * so repeated calls each notify.
	 */
	public void setRequestingUserId(String newRequestingUserId) {
		String oldRequestingUserId = requestingUserId;
		requestingUserId = newRequestingUserId;
		boolean oldRequestingUserIdESet = (ALL_FLAGS & REQUESTING_USER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= REQUESTING_USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldRequestingUserId, requestingUserId, !oldRequestingUserIdESet));
	}

	public void unsetRequestingUserId() {
		String oldRequestingUserId = requestingUserId;
		boolean oldRequestingUserIdESet = (ALL_FLAGS & REQUESTING_USER_ID_ESETFLAG) != 0;
		requestingUserId = REQUESTING_USER_ID_EDEFAULT;
		ALL_FLAGS &= ~REQUESTING_USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldRequestingUserId, REQUESTING_USER_ID_EDEFAULT, oldRequestingUserIdESet));
	}

	public boolean isSetRequestingUserId() {
		if ((ALL_FLAGS & REQUESTING_USER_ID_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * The value lives only in bit 1 << 2 of ALL_FLAGS, not in a field. The result is false both
	 * when the feature is unset and when it was set to false.
	 */
	public boolean isCancelled() {
		if ((ALL_FLAGS & CANCELLED_EFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * The old value is taken from the bit before it is changed. Example: with ALL_FLAGS at 0,
	 * setCancelled(true) sets bits 4 and 8, leaving 12, and notifies old false, new true, is-set
	 * change true.
	 */
	public void setCancelled(boolean newCancelled) {
		boolean oldCancelled = (ALL_FLAGS & CANCELLED_EFLAG) != 0;
		if (newCancelled) ALL_FLAGS |= CANCELLED_EFLAG;
		else ALL_FLAGS &= ~CANCELLED_EFLAG;
		boolean oldCancelledESet = (ALL_FLAGS & CANCELLED_ESETFLAG) != 0;
		ALL_FLAGS |= CANCELLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldCancelled, newCancelled, !oldCancelledESet));
	}

	/**
	 * Clears both the value bit and the set bit. Continuing the example, ALL_FLAGS goes from 12 to
	 * 0 and the UNSET notification carries old true, new false and is-set change true.
	 */
	public void unsetCancelled() {
		boolean oldCancelled = (ALL_FLAGS & CANCELLED_EFLAG) != 0;
		boolean oldCancelledESet = (ALL_FLAGS & CANCELLED_ESETFLAG) != 0;
		ALL_FLAGS &= ~CANCELLED_EFLAG;
		ALL_FLAGS &= ~CANCELLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldCancelled, CANCELLED_EDEFAULT, oldCancelledESet));
	}

	public boolean isSetCancelled() {
		if ((ALL_FLAGS & CANCELLED_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public String getProjectAreaName() {
		return projectAreaName;
	}

	/**
	 * Same pattern as the other string attributes, with feature ID 3 and set bit 1 << 4.
	 */
	public void setProjectAreaName(String newProjectAreaName) {
		String oldProjectAreaName = projectAreaName;
		projectAreaName = newProjectAreaName;
		boolean oldProjectAreaNameESet = (ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldProjectAreaName, projectAreaName, !oldProjectAreaNameESet));
	}

	public void unsetProjectAreaName() {
		String oldProjectAreaName = projectAreaName;
		boolean oldProjectAreaNameESet = (ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0;
		projectAreaName = PROJECT_AREA_NAME_EDEFAULT;
		ALL_FLAGS &= ~PROJECT_AREA_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldProjectAreaName, PROJECT_AREA_NAME_EDEFAULT, oldProjectAreaNameESet));
	}

	public boolean isSetProjectAreaName() {
		if ((ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the contained descriptor as stored, or null; no proxy resolution takes place here.
	 */
	public ReportDescriptorDTO getReport() {
		return report;
	}

	/**
	 * Swaps only the field and the set bit and appends a SET notification; it does not touch the
	 * descriptor's container. When msgs is null the new notification itself becomes the chain that
	 * is returned, so callers must use the returned value and dispatch it.
	 */
	public NotificationChain basicSetReport(ReportDescriptorDTO newReport, NotificationChain msgs) {
		ReportDescriptorDTO oldReport = report;
		report = newReport;
		boolean oldReportESet = (ALL_FLAGS & REPORT_ESETFLAG) != 0;
		ALL_FLAGS |= REPORT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4, oldReport, newReport, !oldReportESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setReport(ReportDescriptorDTO newReport) {
		// Identity comparison: passing the current instance skips all container work and goes to
		// the branch that only marks the feature set.
		if (newReport != report) {
			// Old descriptor removal, new descriptor addition and the local field change all
			// collect into one chain, so listeners are notified only after every step is done.
			NotificationChain msgs = null;
			// the containment end is addressed as EOPPOSITE_FEATURE_BASE minus the feature ID
			if (report != null)
				msgs = ((InternalEObject)report).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
			// In EMF the inverse add records this object as the descriptor's container, detaching
			// it from any former container first.
			if (newReport != null)
				msgs = ((InternalEObject)newReport).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
			msgs = basicSetReport(newReport, msgs);
			// The chain stays null when no step produced a notification, for instance when nobody
			// listens.
			if (msgs != null) msgs.dispatch();
		}
		else {
			// Same instance, including null to null: the field is unchanged, but the feature still
			// becomes set and a SET notification with equal old and new values is fired.
			boolean oldReportESet = (ALL_FLAGS & REPORT_ESETFLAG) != 0;
			ALL_FLAGS |= REPORT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 4, newReport, newReport, !oldReportESet));
		}
	}

	/**
	 * Nulls the field and clears the set bit without calling back into the descriptor. This is the
	 * form used when the descriptor is already leaving this container, and it is also the last
	 * step of unsetReport.
	 */
	public NotificationChain basicUnsetReport(NotificationChain msgs) {
		ReportDescriptorDTO oldReport = report;
		report = null;
		boolean oldReportESet = (ALL_FLAGS & REPORT_ESETFLAG) != 0;
		ALL_FLAGS &= ~REPORT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 4, oldReport, null, oldReportESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * With a descriptor present, it is first detached as contained child and then the field is
	 * cleared, with both notifications dispatched together.
	 */
	public void unsetReport() {
		if (report != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)report).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
			msgs = basicUnsetReport(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// The report can be null while its set bit is on, after setReport(null), so the bit
			// still has to be cleared and an UNSET sent.
			boolean oldReportESet = (ALL_FLAGS & REPORT_ESETFLAG) != 0;
			ALL_FLAGS &= ~REPORT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 4, null, null, oldReportESet));
		}
	}

	public boolean isSetReport() {
		if ((ALL_FLAGS & REPORT_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String newTask) {
		String oldTask = task;
		task = newTask;
		boolean oldTaskESet = (ALL_FLAGS & TASK_ESETFLAG) != 0;
		ALL_FLAGS |= TASK_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldTask, task, !oldTaskESet));
	}

	public void unsetTask() {
		String oldTask = task;
		boolean oldTaskESet = (ALL_FLAGS & TASK_ESETFLAG) != 0;
		task = TASK_EDEFAULT;
		ALL_FLAGS &= ~TASK_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldTask, TASK_EDEFAULT, oldTaskESet));
	}

	public boolean isSetTask() {
		if ((ALL_FLAGS & TASK_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public long getRunningTime() {
		return runningTime;
	}

	public void setRunningTime(long newRunningTime) {
		long oldRunningTime = runningTime;
		runningTime = newRunningTime;
		boolean oldRunningTimeESet = (ALL_FLAGS & RUNNING_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= RUNNING_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldRunningTime, runningTime, !oldRunningTimeESet));
	}

	public void unsetRunningTime() {
		long oldRunningTime = runningTime;
		boolean oldRunningTimeESet = (ALL_FLAGS & RUNNING_TIME_ESETFLAG) != 0;
		runningTime = RUNNING_TIME_EDEFAULT;
		ALL_FLAGS &= ~RUNNING_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldRunningTime, RUNNING_TIME_EDEFAULT, oldRunningTimeESet));
	}

	public boolean isSetRunningTime() {
		if ((ALL_FLAGS & RUNNING_TIME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Reached when the contained descriptor is detached from this object. Feature 4 only clears
	 * local state; calling unsetReport here would ask the descriptor to detach again.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 4:
				return basicUnsetReport(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * The resolve and coreType flags make no difference for these features. Primitive values are
	 * boxed, and any unknown ID goes to the superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getJobUUID();
			case 1:
				return getRequestingUserId();
			case 2:
				return isCancelled() ? Boolean.TRUE : Boolean.FALSE;
			case 3:
				return getProjectAreaName();
			case 4:
				return getReport();
			case 5:
				return getTask();
			case 6:
				// A new Long object is allocated on every reflective read.
				return new Long(getRunningTime());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Values are cast to the feature's type, so a wrong type throws ClassCastException. A null for
	 * feature 2 or 6 throws NullPointerException on unboxing, so callers must pass a Boolean or
	 * Long there.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setJobUUID((UUID)newValue);
				return;
			case 1:
				setRequestingUserId((String)newValue);
				return;
			case 2:
				setCancelled(((Boolean)newValue).booleanValue());
				return;
			case 3:
				setProjectAreaName((String)newValue);
				return;
			case 4:
				setReport((ReportDescriptorDTO)newValue);
				return;
			case 5:
				setTask((String)newValue);
				return;
			case 6:
				setRunningTime(((Long)newValue).longValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case restores the feature's default and clears its set bit through the matching unset
	 * method, including detaching a contained report.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetJobUUID();
				return;
			case 1:
				unsetRequestingUserId();
				return;
			case 2:
				unsetCancelled();
				return;
			case 3:
				unsetProjectAreaName();
				return;
			case 4:
				unsetReport();
				return;
			case 5:
				unsetTask();
				return;
			case 6:
				unsetRunningTime();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits, not by comparing with defaults: after setRunningTime(0) this
	 * returns true for feature 6 even though the value equals its default.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetJobUUID();
			case 1:
				return isSetRequestingUserId();
			case 2:
				return isSetCancelled();
			case 3:
				return isSetProjectAreaName();
			case 4:
				return isSetReport();
			case 5:
				return isSetTask();
			case 6:
				return isSetRunningTime();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the superclass text. Otherwise each attribute prints its value or
	 * "<unset>" according to its set bit, and the report reference is left out. For example, an
	 * object with only task set to "x" ends with "task: x, runningTime: <unset>)".
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (jobUUID: ");
		if ((ALL_FLAGS & JOB_UUID_ESETFLAG) != 0) result.append(jobUUID); else result.append("<unset>");
		result.append(", requestingUserId: ");
		if ((ALL_FLAGS & REQUESTING_USER_ID_ESETFLAG) != 0) result.append(requestingUserId); else result.append("<unset>");
		result.append(", cancelled: ");
		// The cancelled value is printed straight from its bit, so this shows true or false only
		// once the set bit is on.
		if ((ALL_FLAGS & CANCELLED_ESETFLAG) != 0) result.append((ALL_FLAGS & CANCELLED_EFLAG) != 0); else result.append("<unset>");
		result.append(", projectAreaName: ");
		if ((ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0) result.append(projectAreaName); else result.append("<unset>");
		result.append(", task: ");
		if ((ALL_FLAGS & TASK_ESETFLAG) != 0) result.append(task); else result.append("<unset>");
		result.append(", runningTime: ");
		if ((ALL_FLAGS & RUNNING_TIME_ESETFLAG) != 0) result.append(runningTime); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ReportRenderJobDTOImpl

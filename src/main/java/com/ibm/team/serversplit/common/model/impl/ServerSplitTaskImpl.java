package com.ibm.team.serversplit.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.serversplit.common.IRoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.IServerSplitActivityHandle;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.IServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.model.ServerSplitPhase;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.model.ServerSplitTask;
import com.ibm.team.serversplit.common.model.ServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Server Split Task</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitTaskImpl#getOperation <em>Operation</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitTaskImpl#getPhase <em>Phase</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitTaskImpl#getState <em>State</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitTaskImpl#getSourceServerURL <em>Source Server URL</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitTaskImpl#getTargetServerURL <em>Target Server URL</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitTaskImpl#getProjectArea <em>Project Area</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitTaskImpl#getActivities <em>Activities</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitTaskImpl#getCreationTime <em>Creation Time</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitTaskImpl#getCompletionTime <em>Completion Time</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ServerSplitTaskImpl extends SimpleItemImpl implements ServerSplitTask {
	/**
	 * The default value of the '{@link #getOperation() <em>Operation</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOperation()
	 * @generated
	 * @ordered
	 */
	protected static final ServerSplitOperation OPERATION_EDEFAULT = ServerSplitOperation.COPY_LITERAL;

	/**
	 * The default value of the '{@link #getPhase() <em>Phase</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPhase()
	 * @generated
	 * @ordered
	 */
	protected static final ServerSplitPhase PHASE_EDEFAULT = ServerSplitPhase.PREREQUISITE_CHECK_LITERAL;

	/**
	 * The default value of the '{@link #getState() <em>State</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getState()
	 * @generated
	 * @ordered
	 */
	protected static final ServerSplitState STATE_EDEFAULT = ServerSplitState.NOT_STARTED_LITERAL;

	/**
	 * The default value of the '{@link #getSourceServerURL() <em>Source Server URL</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceServerURL()
	 * @generated
	 * @ordered
	 */
	protected static final String SOURCE_SERVER_URL_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getTargetServerURL() <em>Target Server URL</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetServerURL()
	 * @generated
	 * @ordered
	 */
	protected static final String TARGET_SERVER_URL_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreationTime()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp CREATION_TIME_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getCompletionTime() <em>Completion Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCompletionTime()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp COMPLETION_TIME_EDEFAULT = null;

	/**
	 * The flag representing the value of the '{@link #getOperation() <em>Operation</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOperation()
	 * @generated
	 * @ordered
	 */
	protected static final int OPERATION_ESETFLAG = 1 << 11;

	/**
	 * The flag representing the value of the '{@link #getPhase() <em>Phase</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPhase()
	 * @generated
	 * @ordered
	 */
	protected static final int PHASE_ESETFLAG = 1 << 12;

	/**
	 * The flag representing the value of the '{@link #getState() <em>State</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getState()
	 * @generated
	 * @ordered
	 */
	protected static final int STATE_ESETFLAG = 1 << 13;

	/**
	 * The flag representing the value of the '{@link #getSourceServerURL() <em>Source Server URL</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceServerURL()
	 * @generated
	 * @ordered
	 */
	protected static final int SOURCE_SERVER_URL_ESETFLAG = 1 << 14;

	/**
	 * The flag representing the value of the '{@link #getTargetServerURL() <em>Target Server URL</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetServerURL()
	 * @generated
	 * @ordered
	 */
	protected static final int TARGET_SERVER_URL_ESETFLAG = 1 << 15;

	/**
	 * The flag representing the value of the '{@link #getProjectArea() <em>Project Area</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProjectArea()
	 * @generated
	 * @ordered
	 */
	protected static final int PROJECT_AREA_ESETFLAG = 1 << 16;

	/**
	 * The flag representing the value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreationTime()
	 * @generated
	 * @ordered
	 */
	protected static final int CREATION_TIME_ESETFLAG = 1 << 17;

	/**
	 * The flag representing the value of the '{@link #getCompletionTime() <em>Completion Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCompletionTime()
	 * @generated
	 * @ordered
	 */
	protected static final int COMPLETION_TIME_ESETFLAG = 1 << 18;

	/**
	 * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getOperation() <em>Operation</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOperation()
	 * @generated
	 * @ordered
	 */
	protected ServerSplitOperation operation = OPERATION_EDEFAULT;

	/**
	 * The cached value of the '{@link #getPhase() <em>Phase</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPhase()
	 * @generated
	 * @ordered
	 */
	protected ServerSplitPhase phase = PHASE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getState() <em>State</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getState()
	 * @generated
	 * @ordered
	 */
	protected ServerSplitState state = STATE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getSourceServerURL() <em>Source Server URL</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceServerURL()
	 * @generated
	 * @ordered
	 */
	protected String sourceServerURL = SOURCE_SERVER_URL_EDEFAULT;

	/**
	 * The cached value of the '{@link #getTargetServerURL() <em>Target Server URL</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetServerURL()
	 * @generated
	 * @ordered
	 */
	protected String targetServerURL = TARGET_SERVER_URL_EDEFAULT;

	/**
	 * The cached value of the '{@link #getProjectArea() <em>Project Area</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProjectArea()
	 * @generated
	 * @ordered
	 */
	protected IRoutedProjectAreaHandle projectArea;

	/**
	 * The cached value of the '{@link #getActivities() <em>Activities</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getActivities()
	 * @generated
	 * @ordered
	 */
	protected EList activities;

	/**
	 * The cached value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreationTime()
	 * @generated
	 * @ordered
	 */
	protected Timestamp creationTime = CREATION_TIME_EDEFAULT;

	/**
	 * The cached value of the '{@link #getCompletionTime() <em>Completion Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCompletionTime()
	 * @generated
	 * @ordered
	 */
	protected Timestamp completionTime = COMPLETION_TIME_EDEFAULT;

	/**
	 * Offset between the local feature numbers (17 to 25) used below and the feature IDs of this class in the package.
	 */
	private static final int EOFFSET_CORRECTION = ServersplitPackage.Literals.SERVER_SPLIT_TASK.getFeatureID(ServersplitPackage.Literals.SERVER_SPLIT_TASK__OPERATION) - 17;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ServerSplitTaskImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ServersplitPackage.Literals.SERVER_SPLIT_TASK;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ServerSplitOperation getOperation() {
		return operation;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setOperation(ServerSplitOperation newOperation) {
		ServerSplitOperation oldOperation = operation;
		operation = newOperation == null ? OPERATION_EDEFAULT : newOperation;
		boolean oldOperationESet = (ALL_FLAGS & OPERATION_ESETFLAG) != 0;
		ALL_FLAGS |= OPERATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldOperation, operation, !oldOperationESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetOperation() {
		ServerSplitOperation oldOperation = operation;
		boolean oldOperationESet = (ALL_FLAGS & OPERATION_ESETFLAG) != 0;
		operation = OPERATION_EDEFAULT;
		ALL_FLAGS &= ~OPERATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldOperation, OPERATION_EDEFAULT, oldOperationESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetOperation() {
		if ((ALL_FLAGS & OPERATION_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ServerSplitPhase getPhase() {
		return phase;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setPhase(ServerSplitPhase newPhase) {
		ServerSplitPhase oldPhase = phase;
		phase = newPhase == null ? PHASE_EDEFAULT : newPhase;
		boolean oldPhaseESet = (ALL_FLAGS & PHASE_ESETFLAG) != 0;
		ALL_FLAGS |= PHASE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldPhase, phase, !oldPhaseESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetPhase() {
		ServerSplitPhase oldPhase = phase;
		boolean oldPhaseESet = (ALL_FLAGS & PHASE_ESETFLAG) != 0;
		phase = PHASE_EDEFAULT;
		ALL_FLAGS &= ~PHASE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldPhase, PHASE_EDEFAULT, oldPhaseESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetPhase() {
		if ((ALL_FLAGS & PHASE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ServerSplitState getState() {
		return state;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setState(ServerSplitState newState) {
		ServerSplitState oldState = state;
		state = newState == null ? STATE_EDEFAULT : newState;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldState, state, !oldStateESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetState() {
		ServerSplitState oldState = state;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		state = STATE_EDEFAULT;
		ALL_FLAGS &= ~STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldState, STATE_EDEFAULT, oldStateESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetState() {
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getSourceServerURL() {
		return sourceServerURL;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setSourceServerURL(String newSourceServerURL) {
		String oldSourceServerURL = sourceServerURL;
		sourceServerURL = newSourceServerURL;
		boolean oldSourceServerURLESet = (ALL_FLAGS & SOURCE_SERVER_URL_ESETFLAG) != 0;
		ALL_FLAGS |= SOURCE_SERVER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldSourceServerURL, sourceServerURL, !oldSourceServerURLESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetSourceServerURL() {
		String oldSourceServerURL = sourceServerURL;
		boolean oldSourceServerURLESet = (ALL_FLAGS & SOURCE_SERVER_URL_ESETFLAG) != 0;
		sourceServerURL = SOURCE_SERVER_URL_EDEFAULT;
		ALL_FLAGS &= ~SOURCE_SERVER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldSourceServerURL, SOURCE_SERVER_URL_EDEFAULT, oldSourceServerURLESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetSourceServerURL() {
		if ((ALL_FLAGS & SOURCE_SERVER_URL_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getTargetServerURL() {
		return targetServerURL;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setTargetServerURL(String newTargetServerURL) {
		String oldTargetServerURL = targetServerURL;
		targetServerURL = newTargetServerURL;
		boolean oldTargetServerURLESet = (ALL_FLAGS & TARGET_SERVER_URL_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_SERVER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldTargetServerURL, targetServerURL, !oldTargetServerURLESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetTargetServerURL() {
		String oldTargetServerURL = targetServerURL;
		boolean oldTargetServerURLESet = (ALL_FLAGS & TARGET_SERVER_URL_ESETFLAG) != 0;
		targetServerURL = TARGET_SERVER_URL_EDEFAULT;
		ALL_FLAGS &= ~TARGET_SERVER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldTargetServerURL, TARGET_SERVER_URL_EDEFAULT, oldTargetServerURLESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetTargetServerURL() {
		if ((ALL_FLAGS & TARGET_SERVER_URL_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IRoutedProjectAreaHandle getProjectArea() {
		if (projectArea != null && ((EObject)projectArea).eIsProxy()) {
			InternalEObject oldProjectArea = (InternalEObject)projectArea;
			projectArea = (IRoutedProjectAreaHandle)eResolveProxy(oldProjectArea);
			if (projectArea != oldProjectArea) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldProjectArea, projectArea));
			}
		}
		return projectArea;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IRoutedProjectAreaHandle basicGetProjectArea() {
		return projectArea;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setProjectArea(IRoutedProjectAreaHandle newProjectArea) {
		IRoutedProjectAreaHandle oldProjectArea = projectArea;
		projectArea = newProjectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldProjectArea, projectArea, !oldProjectAreaESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetProjectArea() {
		IRoutedProjectAreaHandle oldProjectArea = projectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = null;
		ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldProjectArea, null, oldProjectAreaESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetProjectArea() {
		if ((ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getActivities() {
		if (activities == null) {
			activities = new EObjectResolvingEList.Unsettable(IServerSplitActivityHandle.class, this, 23 + EOFFSET_CORRECTION);
		}
		return activities;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetActivities() {
		if (activities != null) ((InternalEList.Unsettable)activities).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetActivities() {
		if (activities != null) return ((InternalEList.Unsettable)activities).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Timestamp getCreationTime() {
		return creationTime;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setCreationTime(Timestamp newCreationTime) {
		Timestamp oldCreationTime = creationTime;
		creationTime = newCreationTime;
		boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= CREATION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldCreationTime, creationTime, !oldCreationTimeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCreationTime() {
		Timestamp oldCreationTime = creationTime;
		boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
		creationTime = CREATION_TIME_EDEFAULT;
		ALL_FLAGS &= ~CREATION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldCreationTime, CREATION_TIME_EDEFAULT, oldCreationTimeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCreationTime() {
		if ((ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Timestamp getCompletionTime() {
		return completionTime;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setCompletionTime(Timestamp newCompletionTime) {
		Timestamp oldCompletionTime = completionTime;
		completionTime = newCompletionTime;
		boolean oldCompletionTimeESet = (ALL_FLAGS & COMPLETION_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= COMPLETION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldCompletionTime, completionTime, !oldCompletionTimeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCompletionTime() {
		Timestamp oldCompletionTime = completionTime;
		boolean oldCompletionTimeESet = (ALL_FLAGS & COMPLETION_TIME_ESETFLAG) != 0;
		completionTime = COMPLETION_TIME_EDEFAULT;
		ALL_FLAGS &= ~COMPLETION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldCompletionTime, COMPLETION_TIME_EDEFAULT, oldCompletionTimeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCompletionTime() {
		if ((ALL_FLAGS & COMPLETION_TIME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch(featureID - EOFFSET_CORRECTION) {
			case 17:
				return getOperation();
			case 18:
				return getPhase();
			case 19:
				return getState();
			case 20:
				return getSourceServerURL();
			case 21:
				return getTargetServerURL();
			case 22:
				if(resolve) {
					return getProjectArea();
				}
				return basicGetProjectArea();
			case 23:
				return getActivities();
			case 24:
				return getCreationTime();
			case 25:
				return getCompletionTime();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch(featureID - EOFFSET_CORRECTION) {
			case 17:
				setOperation((ServerSplitOperation)newValue);
				return;
			case 18:
				setPhase((ServerSplitPhase)newValue);
				return;
			case 19:
				setState((ServerSplitState)newValue);
				return;
			case 20:
				setSourceServerURL((String)newValue);
				return;
			case 21:
				setTargetServerURL((String)newValue);
				return;
			case 22:
				setProjectArea((IRoutedProjectAreaHandle)newValue);
				return;
			case 23:
				getActivities().clear();
				getActivities().addAll((Collection)newValue);
				return;
			case 24:
				setCreationTime((Timestamp)newValue);
				return;
			case 25:
				setCompletionTime((Timestamp)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch(featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetOperation();
				return;
			case 18:
				unsetPhase();
				return;
			case 19:
				unsetState();
				return;
			case 20:
				unsetSourceServerURL();
				return;
			case 21:
				unsetTargetServerURL();
				return;
			case 22:
				unsetProjectArea();
				return;
			case 23:
				unsetActivities();
				return;
			case 24:
				unsetCreationTime();
				return;
			case 25:
				unsetCompletionTime();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch(featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetOperation();
			case 18:
				return isSetPhase();
			case 19:
				return isSetState();
			case 20:
				return isSetSourceServerURL();
			case 21:
				return isSetTargetServerURL();
			case 22:
				return isSetProjectArea();
			case 23:
				return isSetActivities();
			case 24:
				return isSetCreationTime();
			case 25:
				return isSetCompletionTime();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IServerSplitTaskHandle.class) {
			return -1;
		}
		if (baseClass == ServerSplitTaskHandle.class) {
			return -1;
		}
		if (baseClass == IServerSplitTask.class) {
			return -1;
		}
		if (baseClass == ServerSplitTask.class) {
			switch(baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (operation: ");
		if ((ALL_FLAGS & OPERATION_ESETFLAG) != 0) result.append(operation); else result.append("<unset>");
		result.append(", phase: ");
		if ((ALL_FLAGS & PHASE_ESETFLAG) != 0) result.append(phase); else result.append("<unset>");
		result.append(", state: ");
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0) result.append(state); else result.append("<unset>");
		result.append(", sourceServerURL: ");
		if ((ALL_FLAGS & SOURCE_SERVER_URL_ESETFLAG) != 0) result.append(sourceServerURL); else result.append("<unset>");
		result.append(", targetServerURL: ");
		if ((ALL_FLAGS & TARGET_SERVER_URL_ESETFLAG) != 0) result.append(targetServerURL); else result.append("<unset>");
		result.append(", creationTime: ");
		if ((ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0) result.append(creationTime); else result.append("<unset>");
		result.append(", completionTime: ");
		if ((ALL_FLAGS & COMPLETION_TIME_ESETFLAG) != 0) result.append(completionTime); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ServerSplitTaskImpl

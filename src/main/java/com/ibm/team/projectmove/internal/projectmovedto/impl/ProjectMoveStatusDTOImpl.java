/*
 * Holds the status of a project move as an EMF data object. It stores an id, a status item UUID, a
 * state, source and target repository names, an end point, a phase, a stack trace, a move type,
 * and a lazily created list of project area handles. Each scalar feature keeps its value in a
 * field and its explicitly-set status as one bit in the shared ALL_FLAGS mask, so a feature set to
 * its default still differs from one never set. The typed setters, unsetters and isSet methods
 * update that pair and fire change notifications. The reflective eGet, eSet, eUnset and eIsSet map
 * package feature IDs to local numbers 1 to 10 through EOFFSET_CORRECTION, call those typed
 * methods, and pass any other number to HelperImpl.
 */
package com.ibm.team.projectmove.internal.projectmovedto.impl;

import com.ibm.team.projectmove.internal.projectmove.ProjectMoveEndPoint;
import com.ibm.team.projectmove.internal.projectmove.ProjectMovePhase;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveState;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveType;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectMoveStatusDTO;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectmovedtoPackage;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ProjectMoveStatusDTOImpl extends HelperImpl implements ProjectMoveStatusDTO {
	/**
	 * Per-instance bit mask recording which scalar features have been set, with one bit per
	 * ESETFLAG constant below (bits 1 through 9). The list feature has no bit here because its own
	 * list tracks whether it is set.
	 */
	protected int ALL_FLAGS = 0;
	protected static final int ID_EDEFAULT = 0;

	/**
	 * Each scalar feature uses the same three pieces: a default constant, a value field
	 * initialised to that default, and a set-flag bit in ALL_FLAGS.
	 */
	protected int id = ID_EDEFAULT;
	protected static final int ID_ESETFLAG = 1 << 1;
	protected static final UUID STATUS_ITEM_ID_EDEFAULT = null;

	protected UUID statusItemId = STATUS_ITEM_ID_EDEFAULT;
	protected static final int STATUS_ITEM_ID_ESETFLAG = 1 << 2;
	protected static final ProjectMoveState STATE_EDEFAULT = ProjectMoveState.NOT_STARTED_LITERAL;
	protected ProjectMoveState state = STATE_EDEFAULT;
	protected static final int STATE_ESETFLAG = 1 << 3;

	protected static final String SOURCE_REPOSITORY_EDEFAULT = null;
	protected String sourceRepository = SOURCE_REPOSITORY_EDEFAULT;
	protected static final int SOURCE_REPOSITORY_ESETFLAG = 1 << 4;
	protected static final String TARGET_REPOSITORY_EDEFAULT = null;
	protected String targetRepository = TARGET_REPOSITORY_EDEFAULT;
	protected static final int TARGET_REPOSITORY_ESETFLAG = 1 << 5;
	protected static final ProjectMoveEndPoint END_POINT_EDEFAULT = ProjectMoveEndPoint.SOURCE_REPO_LITERAL;
	protected ProjectMoveEndPoint endPoint = END_POINT_EDEFAULT;
	protected static final int END_POINT_ESETFLAG = 1 << 6;
	/**
	 * Stays null until getProjectAreasMoved first runs. While it is null, the feature counts as
	 * unset and unsetProjectAreasMoved has nothing to do.
	 */
	protected EList projectAreasMoved;
	protected static final ProjectMovePhase PHASE_EDEFAULT = ProjectMovePhase.INIITALIZE_MOVE_IN_SOURCE_LITERAL;
	protected ProjectMovePhase phase = PHASE_EDEFAULT;
	protected static final int PHASE_ESETFLAG = 1 << 7;
	protected static final String STACK_TRACE_EDEFAULT = null;
	protected String stackTrace = STACK_TRACE_EDEFAULT;
	protected static final int STACK_TRACE_ESETFLAG = 1 << 8;
	protected static final ProjectMoveType TYPE_EDEFAULT = ProjectMoveType.ANALYZE_ONLY_LITERAL;
	protected ProjectMoveType type = TYPE_EDEFAULT;
	protected static final int TYPE_ESETFLAG = 1 << 9;
	/**
	 * Protected, so only subclasses and classes in this package can call it.
	 */
	protected ProjectMoveStatusDTOImpl() {
		super();
	}

	/**
	 * Supplies the EClass that reflective EMF code consults for this object's feature metadata.
	 */
	protected EClass eStaticClass() {
		return ProjectmovedtoPackage.Literals.PROJECT_MOVE_STATUS_DTO;
	}

	public int getId() {
		return id;
	}

	/**
	 * Captures the old value and the old flag before setting the bit. The notification can then
	 * report the previous value and, through its last argument, whether this call moved the
	 * feature from unset to set. Listeners are notified even when the new value equals the old
	 * one.
	 */
	public void setId(int newId) {
		int oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		// The notification is built only when adapters are listening, so an unobserved object
		// allocates nothing here.
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
		}
	}

	/**
	 * Restores 0 and clears the bit. The last notification argument is the previous set status, so
	 * unsetting an id that was already unset still notifies but reports no change of set state.
	 */
	public void unsetId() {
		int oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
		}
	}

	/**
	 * Reads only the bit, not the value. After setId(0) this returns true even though getId
	 * returns the same 0 as the default.
	 */
	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	public UUID getStatusItemId() {
		return statusItemId;
	}

	/**
	 * Stores a null UUID as is and still marks the feature set, so isSetStatusItemId can be true
	 * while getStatusItemId returns null.
	 */
	public void setStatusItemId(UUID newStatusItemId) {
		UUID oldStatusItemId = statusItemId;
		statusItemId = newStatusItemId;
		boolean oldStatusItemIdESet = (ALL_FLAGS & STATUS_ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= STATUS_ITEM_ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldStatusItemId, statusItemId, !oldStatusItemIdESet));
		}
	}

	public void unsetStatusItemId() {
		UUID oldStatusItemId = statusItemId;
		boolean oldStatusItemIdESet = (ALL_FLAGS & STATUS_ITEM_ID_ESETFLAG) != 0;
		statusItemId = STATUS_ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~STATUS_ITEM_ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldStatusItemId, STATUS_ITEM_ID_EDEFAULT, oldStatusItemIdESet));
		}
	}

	public boolean isSetStatusItemId() {
		if ((ALL_FLAGS & STATUS_ITEM_ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	/**
	 * Null is stored as given, unlike the enum setters. The flag is still raised, so a null stack
	 * trace can count as set.
	 */
	public void setStackTrace(String newStackTrace) {
		String oldStackTrace = stackTrace;
		stackTrace = newStackTrace;
		boolean oldStackTraceESet = (ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0;
		ALL_FLAGS |= STACK_TRACE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldStackTrace, stackTrace, !oldStackTraceESet));
		}
	}

	/**
	 * Feature number 9 must match case 9 in the reflective switches below; a mismatch would report
	 * changes against the wrong feature.
	 */
	public void unsetStackTrace() {
		String oldStackTrace = stackTrace;
		boolean oldStackTraceESet = (ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0;
		stackTrace = STACK_TRACE_EDEFAULT;
		ALL_FLAGS &= ~STACK_TRACE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldStackTrace, STACK_TRACE_EDEFAULT, oldStackTraceESet));
		}
	}

	public boolean isSetStackTrace() {
		if ((ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0)
			return true;
		return false;
	}

	public ProjectMoveType getType() {
		return type;
	}

	/**
	 * A null argument is replaced by ANALYZE_ONLY_LITERAL, so getType never returns null, yet the
	 * feature still counts as set. Example: on a fresh object, setType(null) stores the default
	 * and notifies old=default and new=default with set-change true.
	 */
	public void setType(ProjectMoveType newType) {
		ProjectMoveType oldType = type;
		type = newType == null ? TYPE_EDEFAULT : newType;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, oldType, type, !oldTypeESet));
		}
	}

	public void unsetType() {
		ProjectMoveType oldType = type;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
		}
	}

	public boolean isSetType() {
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0)
			return true;
		return false;
	}

	public ProjectMoveState getState() {
		return state;
	}

	/**
	 * A null argument falls back to NOT_STARTED_LITERAL, so getState never returns null, and the
	 * state bit is raised either way.
	 */
	public void setState(ProjectMoveState newState) {
		ProjectMoveState oldState = state;
		state = newState == null ? STATE_EDEFAULT : newState;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldState, state, !oldStateESet));
		}
	}

	/**
	 * Resets to NOT_STARTED_LITERAL, the same value a fresh object starts with, so after this call
	 * the object matches a new one for this feature.
	 */
	public void unsetState() {
		ProjectMoveState oldState = state;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		state = STATE_EDEFAULT;
		ALL_FLAGS &= ~STATE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldState, STATE_EDEFAULT, oldStateESet));
		}
	}

	public boolean isSetState() {
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getSourceRepository() {
		return sourceRepository;
	}

	/**
	 * Null is accepted and stored; only the flag distinguishes a null set on purpose from a
	 * never-set value, which toString shows as null versus <unset>.
	 */
	public void setSourceRepository(String newSourceRepository) {
		String oldSourceRepository = sourceRepository;
		sourceRepository = newSourceRepository;
		boolean oldSourceRepositoryESet = (ALL_FLAGS & SOURCE_REPOSITORY_ESETFLAG) != 0;
		ALL_FLAGS |= SOURCE_REPOSITORY_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldSourceRepository, sourceRepository, !oldSourceRepositoryESet));
		}
	}

	public void unsetSourceRepository() {
		String oldSourceRepository = sourceRepository;
		boolean oldSourceRepositoryESet = (ALL_FLAGS & SOURCE_REPOSITORY_ESETFLAG) != 0;
		sourceRepository = SOURCE_REPOSITORY_EDEFAULT;
		ALL_FLAGS &= ~SOURCE_REPOSITORY_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldSourceRepository, SOURCE_REPOSITORY_EDEFAULT, oldSourceRepositoryESet));
		}
	}

	public boolean isSetSourceRepository() {
		if ((ALL_FLAGS & SOURCE_REPOSITORY_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getTargetRepository() {
		return targetRepository;
	}

	/**
	 * Same pattern as the source repository, under feature number 5.
	 */
	public void setTargetRepository(String newTargetRepository) {
		String oldTargetRepository = targetRepository;
		targetRepository = newTargetRepository;
		boolean oldTargetRepositoryESet = (ALL_FLAGS & TARGET_REPOSITORY_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_REPOSITORY_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldTargetRepository, targetRepository, !oldTargetRepositoryESet));
		}
	}

	public void unsetTargetRepository() {
		String oldTargetRepository = targetRepository;
		boolean oldTargetRepositoryESet = (ALL_FLAGS & TARGET_REPOSITORY_ESETFLAG) != 0;
		targetRepository = TARGET_REPOSITORY_EDEFAULT;
		ALL_FLAGS &= ~TARGET_REPOSITORY_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldTargetRepository, TARGET_REPOSITORY_EDEFAULT, oldTargetRepositoryESet));
		}
	}

	public boolean isSetTargetRepository() {
		if ((ALL_FLAGS & TARGET_REPOSITORY_ESETFLAG) != 0)
			return true;
		return false;
	}

	public ProjectMoveEndPoint getEndPoint() {
		return endPoint;
	}

	/**
	 * A null argument falls back to SOURCE_REPO_LITERAL before storing, so getEndPoint never
	 * returns null.
	 */
	public void setEndPoint(ProjectMoveEndPoint newEndPoint) {
		ProjectMoveEndPoint oldEndPoint = endPoint;
		endPoint = newEndPoint == null ? END_POINT_EDEFAULT : newEndPoint;
		boolean oldEndPointESet = (ALL_FLAGS & END_POINT_ESETFLAG) != 0;
		ALL_FLAGS |= END_POINT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldEndPoint, endPoint, !oldEndPointESet));
		}
	}

	public void unsetEndPoint() {
		ProjectMoveEndPoint oldEndPoint = endPoint;
		boolean oldEndPointESet = (ALL_FLAGS & END_POINT_ESETFLAG) != 0;
		endPoint = END_POINT_EDEFAULT;
		ALL_FLAGS &= ~END_POINT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldEndPoint, END_POINT_EDEFAULT, oldEndPointESet));
		}
	}

	public boolean isSetEndPoint() {
		if ((ALL_FLAGS & END_POINT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Creates the list on first access, typed to IItemHandle and bound to feature number 7 plus
	 * the correction, so edits to the list notify as changes to this feature. The unsettable list
	 * records whether it has been changed, which isSetProjectAreasMoved depends on. Calling this
	 * getter creates the list but does not mark it set.
	 */
	public List getProjectAreasMoved() {
		if (projectAreasMoved == null) {
			projectAreasMoved = new EObjectResolvingEList.Unsettable(IItemHandle.class, this, 7 + EOFFSET_CORRECTION);
		}
		return projectAreasMoved;
	}

	public void unsetProjectAreasMoved() {
		// Does nothing when the list was never created. Otherwise the list empties itself and
		// clears its own set marker.
		if (projectAreasMoved != null) ((InternalEList.Unsettable)projectAreasMoved).unset();
	}

	public boolean isSetProjectAreasMoved() {
		// Both checks are needed: a null list means never touched, and an existing list may have
		// been read without being changed.
		if (projectAreasMoved != null && ((InternalEList.Unsettable)projectAreasMoved).isSet()) return true;
		return false;
	}

	public ProjectMovePhase getPhase() {
		return phase;
	}

	/**
	 * A null argument falls back to INIITALIZE_MOVE_IN_SOURCE_LITERAL, so getPhase never returns
	 * null.
	 */
	public void setPhase(ProjectMovePhase newPhase) {
		ProjectMovePhase oldPhase = phase;
		phase = newPhase == null ? PHASE_EDEFAULT : newPhase;
		boolean oldPhaseESet = (ALL_FLAGS & PHASE_ESETFLAG) != 0;
		ALL_FLAGS |= PHASE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldPhase, phase, !oldPhaseESet));
		}
	}

	public void unsetPhase() {
		ProjectMovePhase oldPhase = phase;
		boolean oldPhaseESet = (ALL_FLAGS & PHASE_ESETFLAG) != 0;
		phase = PHASE_EDEFAULT;
		ALL_FLAGS &= ~PHASE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(
				new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldPhase, PHASE_EDEFAULT, oldPhaseESet));
		}
	}

	public boolean isSetPhase() {
		if ((ALL_FLAGS & PHASE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Subtracts the offset to turn a package feature ID into a local number from 1 to 10, and
	 * passes unknown numbers to HelperImpl. resolve and coreType are not consulted for these
	 * features. The int id is boxed because the reflective API returns Object.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				return new Integer(getId());
			case 2 :
				return getStatusItemId();
			case 3 :
				return getState();
			case 4 :
				return getSourceRepository();
			case 5 :
				return getTargetRepository();
			case 6 :
				return getEndPoint();
			case 7 :
				return getProjectAreasMoved();
			case 8 :
				return getPhase();
			case 9 :
				return getStackTrace();
			case 10 :
				return getType();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Casts newValue to the feature's type. A value of the wrong type throws ClassCastException,
	 * and a null for the id throws NullPointerException on unboxing.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				setId(((Integer)newValue).intValue());
				return;
			case 2 :
				setStatusItemId((UUID)newValue);
				return;
			case 3 :
				setState((ProjectMoveState)newValue);
				return;
			case 4 :
				setSourceRepository((String)newValue);
				return;
			case 5 :
				setTargetRepository((String)newValue);
				return;
			case 6 :
				setEndPoint((ProjectMoveEndPoint)newValue);
				return;
			case 7 :
				// Replaces the list's contents rather than the list itself. Clearing and then
				// adding keeps the same instance, so code already holding the list sees the new
				// elements.
				getProjectAreasMoved().clear();
				getProjectAreasMoved().addAll((Collection)newValue);
				return;
			case 8 :
				setPhase((ProjectMovePhase)newValue);
				return;
			case 9 :
				setStackTrace((String)newValue);
				return;
			case 10 :
				setType((ProjectMoveType)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case calls the matching unset method, so reflective and typed unsetting clear the same
	 * bit and send the same notification.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				unsetId();
				return;
			case 2 :
				unsetStatusItemId();
				return;
			case 3 :
				unsetState();
				return;
			case 4 :
				unsetSourceRepository();
				return;
			case 5 :
				unsetTargetRepository();
				return;
			case 6 :
				unsetEndPoint();
				return;
			case 7 :
				unsetProjectAreasMoved();
				return;
			case 8 :
				unsetPhase();
				return;
			case 9 :
				unsetStackTrace();
				return;
			case 10 :
				unsetType();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the same bits and list marker as the typed isSet methods, so serialisers that
	 * skip unset features also skip fields that were only defaulted.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				return isSetId();
			case 2 :
				return isSetStatusItemId();
			case 3 :
				return isSetState();
			case 4 :
				return isSetSourceRepository();
			case 5 :
				return isSetTargetRepository();
			case 6 :
				return isSetEndPoint();
			case 7 :
				return isSetProjectAreasMoved();
			case 8 :
				return isSetPhase();
			case 9 :
				return isSetStackTrace();
			case 10 :
				return isSetType();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a feature ID given relative to ProjectMoveStatusDTO into this class's numbering. Both
	 * use the same offset, so features 1 to 10 map to themselves and any other number yields -1.
	 * IDs relative to other base classes go to HelperImpl.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ProjectMoveStatusDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1 : return 1 + EOFFSET_CORRECTION;
				case 2 : return 2 + EOFFSET_CORRECTION;
				case 3 : return 3 + EOFFSET_CORRECTION;
				case 4 : return 4 + EOFFSET_CORRECTION;
				case 5 : return 5 + EOFFSET_CORRECTION;
				case 6 : return 6 + EOFFSET_CORRECTION;
				case 7 : return 7 + EOFFSET_CORRECTION;
				case 8 : return 8 + EOFFSET_CORRECTION;
				case 9 : return 9 + EOFFSET_CORRECTION;
				case 10 : return 10 + EOFFSET_CORRECTION;
				default : return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the inherited form.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		// Each scalar feature prints its value when its bit is set and <unset> otherwise, so a
		// feature set to null prints as null. The project area list is left out.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", statusItemId: ");
		if ((ALL_FLAGS & STATUS_ITEM_ID_ESETFLAG) != 0)
			result.append(statusItemId);
		else
			result.append("<unset>");
		result.append(", state: ");
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
			result.append(state);
		else
			result.append("<unset>");
		result.append(", sourceRepository: ");
		if ((ALL_FLAGS & SOURCE_REPOSITORY_ESETFLAG) != 0)
			result.append(sourceRepository);
		else
			result.append("<unset>");
		result.append(", targetRepository: ");
		if ((ALL_FLAGS & TARGET_REPOSITORY_ESETFLAG) != 0)
			result.append(targetRepository);
		else
			result.append("<unset>");
		result.append(", endPoint: ");
		if ((ALL_FLAGS & END_POINT_ESETFLAG) != 0)
			result.append(endPoint);
		else
			result.append("<unset>");
		result.append(", phase: ");
		if ((ALL_FLAGS & PHASE_ESETFLAG) != 0)
			result.append(phase);
		else
			result.append("<unset>");
		result.append(", stackTrace: ");
		if ((ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0)
			result.append(stackTrace);
		else
			result.append("<unset>");
		result.append(", type: ");
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0)
			result.append(type);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

    
    /**
     * Equals the package's feature ID for id minus 1, which lines up local number 1 with id and
     * each later local number with the next feature in order. Example: if inherited features give
     * id the package ID 6, the correction is 5, so package ID 8 maps to local case 3, the state.
     */
    private static final int EOFFSET_CORRECTION = ProjectmovedtoPackage.Literals.PROJECT_MOVE_STATUS_DTO.getFeatureID(ProjectmovedtoPackage.Literals.PROJECT_MOVE_STATUS_DTO__ID) - 1;

} //ProjectMoveStatusDTOImpl

/*
 * Holds one diagnostic test result as an EMF object: thirteen single-valued features kept in
 * fields, plus a list of contained per-node results. Each setter stores the value, sets that
 * feature's bit in eSetFlags and, when eNotificationRequired() is true, sends a SET notification.
 * Each unset method restores the default, clears the bit and sends UNSET. The reflective eGet,
 * eSet, eUnset and eIsSet switch on the feature IDs from RepositoryPackage, call those typed
 * methods, and hand any other ID to the superclass. The list is created on first access and tracks
 * its own set state instead of a bit, and toString reads the bits to print "<unset>" for features
 * never set.
 */
package com.ibm.team.repository.common.model.impl;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.model.DiagnosticTestResultDTO;
import com.ibm.team.repository.common.model.NodeDiagnosticTestResultDTO;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The DiagnosticTestResultDTO of the repository metamodel, with its features kept in fields.
 */
public class DiagnosticTestResultDTOImpl extends HelperImpl implements DiagnosticTestResultDTO {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Each feature has a default (the value its unset method restores), a field that starts at
	 * that default, and a bit in eSetFlags. String and Timestamp defaults are null, booleans are
	 * false and ints are 0.
	 */
	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	/**
	 * Bit 0 has the value 1, and the bits run up to 1 << 12 = 4096 for nextInvocation, so thirteen
	 * of the int's 32 bits are used. For example, after setId and setError, eSetFlags is 1 | 8 =
	 * 9, and a later unsetId leaves 9 & ~1 = 8.
	 */
	private static final int ID_ESETFLAG = 1 << 0;

	protected static final String TITLE_EDEFAULT = null;

	protected String title = TITLE_EDEFAULT;

	private static final int TITLE_ESETFLAG = 1 << 1;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	private static final int DESCRIPTION_ESETFLAG = 1 << 2;

	/**
	 * The default false is also a valid result, so an explicit false and a never-set flag differ
	 * only in the ERROR_ESETFLAG bit.
	 */
	protected static final boolean ERROR_EDEFAULT = false;

	protected boolean error = ERROR_EDEFAULT;

	private static final int ERROR_ESETFLAG = 1 << 3;

	protected static final boolean WARNING_EDEFAULT = false;

	protected boolean warning = WARNING_EDEFAULT;

	private static final int WARNING_ESETFLAG = 1 << 4;

	protected static final Timestamp EXECUTION_TIME_EDEFAULT = null;

	protected Timestamp executionTime = EXECUTION_TIME_EDEFAULT;

	private static final int EXECUTION_TIME_ESETFLAG = 1 << 5;

	/**
	 * Zero is both the default and a possible duration, so a duration set to 0 can be told apart
	 * from an unset one only through isSetExecutionDuration.
	 */
	protected static final int EXECUTION_DURATION_EDEFAULT = 0;

	protected int executionDuration = EXECUTION_DURATION_EDEFAULT;

	private static final int EXECUTION_DURATION_ESETFLAG = 1 << 6;

	protected static final String STATUS_EDEFAULT = null;

	protected String status = STATUS_EDEFAULT;

	private static final int STATUS_ESETFLAG = 1 << 7;

	protected static final int CURRENT_PROGRESS_EDEFAULT = 0;

	protected int currentProgress = CURRENT_PROGRESS_EDEFAULT;

	private static final int CURRENT_PROGRESS_ESETFLAG = 1 << 8;

	protected static final boolean DISABLED_EDEFAULT = false;

	protected boolean disabled = DISABLED_EDEFAULT;

	private static final int DISABLED_ESETFLAG = 1 << 9;

	/**
	 * Null until getNodesResults first runs. It has no bit in eSetFlags because the Unsettable
	 * list records its own set state.
	 */
	protected EList<NodeDiagnosticTestResultDTO> nodesResults;

	protected static final boolean NODE_SCOPED_TEST_EDEFAULT = false;

	protected boolean nodeScopedTest = NODE_SCOPED_TEST_EDEFAULT;

	private static final int NODE_SCOPED_TEST_ESETFLAG = 1 << 10;

	/**
	 * Like the other int features, the default 0 is what getInvocationPeriod returns before any
	 * set or after an unset.
	 */
	protected static final int INVOCATION_PERIOD_EDEFAULT = 0;

	protected int invocationPeriod = INVOCATION_PERIOD_EDEFAULT;

	private static final int INVOCATION_PERIOD_ESETFLAG = 1 << 11;

	protected static final Timestamp NEXT_INVOCATION_EDEFAULT = null;

	protected Timestamp nextInvocation = NEXT_INVOCATION_EDEFAULT;

	private static final int NEXT_INVOCATION_ESETFLAG = 1 << 12;

	/**
	 * Protected, so only code in this package or a subclass can create instances; every feature
	 * starts at its default with no bits set.
	 */
	protected DiagnosticTestResultDTOImpl() {
		super();
	}

	/**
	 * Names the metamodel class this object reports from eClass() unless another class has been
	 * set on the instance.
	 */
	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.DIAGNOSTIC_TEST_RESULT_DTO;
	}

	public String getId() {
		return id;
	}

	/**
	 * Stores the value and always marks the feature set, even when the value is null or equal to
	 * the old one; isSetId then returns true until unsetId runs.
	 */
	public void setId(String newValue) {
		String old = id;
		id = newValue;
		// The old bit must be read before the bit is set. The notification's last argument,
		// !oldESet, is true only on the first set, which tells listeners the feature moved from
		// unset to set.
		boolean oldESet = (eSetFlags & ID_ESETFLAG) != 0;
		eSetFlags |= ID_ESETFLAG;
		// The notification is built only when eNotificationRequired() is true, so nothing is
		// allocated per call when no listener is attached.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ID, old, id, !oldESet));
	}

	/**
	 * Restores null and clears bit 0. A call on a feature that was never set still sends UNSET,
	 * with oldESet false marking that the set state did not change.
	 */
	public void unsetId() {
		String old = id;
		boolean oldESet = (eSetFlags & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		eSetFlags &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ID, old, ID_EDEFAULT, oldESet));
	}

	/**
	 * Reports the bit, not the value: after setId(null) this returns true even though getId()
	 * returns null.
	 */
	public boolean isSetId() {
		return (eSetFlags & ID_ESETFLAG) != 0;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Marks bit 1, value 2, following the same read-old-bit, set-bit, notify order as setId.
	 */
	public void setTitle(String newValue) {
		String old = title;
		title = newValue;
		boolean oldESet = (eSetFlags & TITLE_ESETFLAG) != 0;
		eSetFlags |= TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__TITLE, old, title, !oldESet));
	}

	public void unsetTitle() {
		String old = title;
		boolean oldESet = (eSetFlags & TITLE_ESETFLAG) != 0;
		title = TITLE_EDEFAULT;
		eSetFlags &= ~TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__TITLE, old, TITLE_EDEFAULT, oldESet));
	}

	public boolean isSetTitle() {
		return (eSetFlags & TITLE_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newValue) {
		String old = description;
		description = newValue;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		eSetFlags |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DESCRIPTION, old, description, !oldESet));
	}

	public void unsetDescription() {
		String old = description;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		eSetFlags &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DESCRIPTION, old, DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetDescription() {
		return (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
	}

	public boolean isError() {
		return error;
	}

	/**
	 * Sets the field and bit 3. setError(false) still counts as set, so isSetError can distinguish
	 * an explicit false from the default false.
	 */
	public void setError(boolean newValue) {
		boolean old = error;
		error = newValue;
		boolean oldESet = (eSetFlags & ERROR_ESETFLAG) != 0;
		eSetFlags |= ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ERROR, old, error, !oldESet));
	}

	public void unsetError() {
		boolean old = error;
		boolean oldESet = (eSetFlags & ERROR_ESETFLAG) != 0;
		error = ERROR_EDEFAULT;
		eSetFlags &= ~ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ERROR, old, ERROR_EDEFAULT, oldESet));
	}

	public boolean isSetError() {
		return (eSetFlags & ERROR_ESETFLAG) != 0;
	}

	public boolean isWarning() {
		return warning;
	}

	public void setWarning(boolean newValue) {
		boolean old = warning;
		warning = newValue;
		boolean oldESet = (eSetFlags & WARNING_ESETFLAG) != 0;
		eSetFlags |= WARNING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__WARNING, old, warning, !oldESet));
	}

	public void unsetWarning() {
		boolean old = warning;
		boolean oldESet = (eSetFlags & WARNING_ESETFLAG) != 0;
		warning = WARNING_EDEFAULT;
		eSetFlags &= ~WARNING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__WARNING, old, WARNING_EDEFAULT, oldESet));
	}

	public boolean isSetWarning() {
		return (eSetFlags & WARNING_ESETFLAG) != 0;
	}

	public Timestamp getExecutionTime() {
		return executionTime;
	}

	/**
	 * Stores the given Timestamp reference itself, so later changes made to that object through
	 * another reference also show here.
	 */
	public void setExecutionTime(Timestamp newValue) {
		Timestamp old = executionTime;
		executionTime = newValue;
		boolean oldESet = (eSetFlags & EXECUTION_TIME_ESETFLAG) != 0;
		eSetFlags |= EXECUTION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME, old, executionTime, !oldESet));
	}

	public void unsetExecutionTime() {
		Timestamp old = executionTime;
		boolean oldESet = (eSetFlags & EXECUTION_TIME_ESETFLAG) != 0;
		executionTime = EXECUTION_TIME_EDEFAULT;
		eSetFlags &= ~EXECUTION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME, old, EXECUTION_TIME_EDEFAULT, oldESet));
	}

	public boolean isSetExecutionTime() {
		return (eSetFlags & EXECUTION_TIME_ESETFLAG) != 0;
	}

	public int getExecutionDuration() {
		return executionDuration;
	}

	/**
	 * Accepts any int, including negative values; no range is checked.
	 */
	public void setExecutionDuration(int newValue) {
		int old = executionDuration;
		executionDuration = newValue;
		boolean oldESet = (eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0;
		eSetFlags |= EXECUTION_DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION, old, executionDuration, !oldESet));
	}

	public void unsetExecutionDuration() {
		int old = executionDuration;
		boolean oldESet = (eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0;
		executionDuration = EXECUTION_DURATION_EDEFAULT;
		eSetFlags &= ~EXECUTION_DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION, old, EXECUTION_DURATION_EDEFAULT, oldESet));
	}

	public boolean isSetExecutionDuration() {
		return (eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String newValue) {
		String old = status;
		status = newValue;
		boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
		eSetFlags |= STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__STATUS, old, status, !oldESet));
	}

	public void unsetStatus() {
		String old = status;
		boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
		status = STATUS_EDEFAULT;
		eSetFlags &= ~STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__STATUS, old, STATUS_EDEFAULT, oldESet));
	}

	public boolean isSetStatus() {
		return (eSetFlags & STATUS_ESETFLAG) != 0;
	}

	public int getCurrentProgress() {
		return currentProgress;
	}

	/**
	 * Stores any int unchecked; an unset progress and a progress set to 0 both read back as 0.
	 */
	public void setCurrentProgress(int newValue) {
		int old = currentProgress;
		currentProgress = newValue;
		boolean oldESet = (eSetFlags & CURRENT_PROGRESS_ESETFLAG) != 0;
		eSetFlags |= CURRENT_PROGRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__CURRENT_PROGRESS, old, currentProgress, !oldESet));
	}

	public void unsetCurrentProgress() {
		int old = currentProgress;
		boolean oldESet = (eSetFlags & CURRENT_PROGRESS_ESETFLAG) != 0;
		currentProgress = CURRENT_PROGRESS_EDEFAULT;
		eSetFlags &= ~CURRENT_PROGRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__CURRENT_PROGRESS, old, CURRENT_PROGRESS_EDEFAULT, oldESet));
	}

	public boolean isSetCurrentProgress() {
		return (eSetFlags & CURRENT_PROGRESS_ESETFLAG) != 0;
	}

	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Bit 9 records that the flag was set explicitly; after unsetDisabled, isDisabled returns the
	 * default false.
	 */
	public void setDisabled(boolean newValue) {
		boolean old = disabled;
		disabled = newValue;
		boolean oldESet = (eSetFlags & DISABLED_ESETFLAG) != 0;
		eSetFlags |= DISABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DISABLED, old, disabled, !oldESet));
	}

	public void unsetDisabled() {
		boolean old = disabled;
		boolean oldESet = (eSetFlags & DISABLED_ESETFLAG) != 0;
		disabled = DISABLED_EDEFAULT;
		eSetFlags &= ~DISABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DISABLED, old, DISABLED_EDEFAULT, oldESet));
	}

	public boolean isSetDisabled() {
		return (eSetFlags & DISABLED_ESETFLAG) != 0;
	}

	/**
	 * Creates the list lazily on the first call, so even a read through eGet allocates it. It is a
	 * containment list: an added result becomes contained by this object and leaves any previous
	 * container, and the feature ID names which feature holds it.
	 */
	public List<NodeDiagnosticTestResultDTO> getNodesResults() {
		if (nodesResults == null) {
			nodesResults = new EObjectContainmentEList.Unsettable<NodeDiagnosticTestResultDTO>(NodeDiagnosticTestResultDTO.class, this, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODES_RESULTS);
		}
		return nodesResults;
	}

	/**
	 * Does nothing if the list was never created. Otherwise unset() empties the list and clears
	 * its set state, so isSetNodesResults turns false.
	 */
	public void unsetNodesResults() {
		if (nodesResults != null) ((InternalEList.Unsettable<?>) nodesResults).unset();
	}

	/**
	 * Checks for null first so the query does not create the list; a list that was created but
	 * never changed still counts as unset.
	 */
	public boolean isSetNodesResults() {
		return nodesResults != null && ((InternalEList.Unsettable<?>) nodesResults).isSet();
	}

	public boolean isNodeScopedTest() {
		return nodeScopedTest;
	}

	/**
	 * Bit 10. As with the other setters, the bit stays set until unsetNodeScopedTest clears it,
	 * whatever value is stored.
	 */
	public void setNodeScopedTest(boolean newValue) {
		boolean old = nodeScopedTest;
		nodeScopedTest = newValue;
		boolean oldESet = (eSetFlags & NODE_SCOPED_TEST_ESETFLAG) != 0;
		eSetFlags |= NODE_SCOPED_TEST_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODE_SCOPED_TEST, old, nodeScopedTest, !oldESet));
	}

	public void unsetNodeScopedTest() {
		boolean old = nodeScopedTest;
		boolean oldESet = (eSetFlags & NODE_SCOPED_TEST_ESETFLAG) != 0;
		nodeScopedTest = NODE_SCOPED_TEST_EDEFAULT;
		eSetFlags &= ~NODE_SCOPED_TEST_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODE_SCOPED_TEST, old, NODE_SCOPED_TEST_EDEFAULT, oldESet));
	}

	public boolean isSetNodeScopedTest() {
		return (eSetFlags & NODE_SCOPED_TEST_ESETFLAG) != 0;
	}

	public int getInvocationPeriod() {
		return invocationPeriod;
	}

	/**
	 * Bit 11; any int is stored as given, including 0 and negative values.
	 */
	public void setInvocationPeriod(int newValue) {
		int old = invocationPeriod;
		invocationPeriod = newValue;
		boolean oldESet = (eSetFlags & INVOCATION_PERIOD_ESETFLAG) != 0;
		eSetFlags |= INVOCATION_PERIOD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__INVOCATION_PERIOD, old, invocationPeriod, !oldESet));
	}

	public void unsetInvocationPeriod() {
		int old = invocationPeriod;
		boolean oldESet = (eSetFlags & INVOCATION_PERIOD_ESETFLAG) != 0;
		invocationPeriod = INVOCATION_PERIOD_EDEFAULT;
		eSetFlags &= ~INVOCATION_PERIOD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__INVOCATION_PERIOD, old, INVOCATION_PERIOD_EDEFAULT, oldESet));
	}

	public boolean isSetInvocationPeriod() {
		return (eSetFlags & INVOCATION_PERIOD_ESETFLAG) != 0;
	}

	public Timestamp getNextInvocation() {
		return nextInvocation;
	}

	/**
	 * Bit 12, the highest one in use. The reference is stored as given, and null is accepted and
	 * still marks the feature set.
	 */
	public void setNextInvocation(Timestamp newValue) {
		Timestamp old = nextInvocation;
		nextInvocation = newValue;
		boolean oldESet = (eSetFlags & NEXT_INVOCATION_ESETFLAG) != 0;
		eSetFlags |= NEXT_INVOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NEXT_INVOCATION, old, nextInvocation, !oldESet));
	}

	public void unsetNextInvocation() {
		Timestamp old = nextInvocation;
		boolean oldESet = (eSetFlags & NEXT_INVOCATION_ESETFLAG) != 0;
		nextInvocation = NEXT_INVOCATION_EDEFAULT;
		eSetFlags &= ~NEXT_INVOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NEXT_INVOCATION, old, NEXT_INVOCATION_EDEFAULT, oldESet));
	}

	public boolean isSetNextInvocation() {
		return (eSetFlags & NEXT_INVOCATION_ESETFLAG) != 0;
	}

	/**
	 * EMF calls this when a contained node result is removed by, or moved to, another owner.
	 * basicRemove drops it from nodesResults without calling back into the other end, which is
	 * already handling the change. Other feature IDs go to the superclass.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODES_RESULTS:
			// Goes through getNodesResults() rather than the field, so a null list is created
			// before the removal.
			return ((InternalEList<?>) getNodesResults()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * Reflective read by feature ID. Primitive features come back boxed: isError() as a Boolean
	 * and getExecutionDuration() as an Integer. resolve and coreType are passed on only for IDs
	 * this class does not handle.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ID:
			return getId();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__TITLE:
			return getTitle();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DESCRIPTION:
			return getDescription();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ERROR:
			return isError();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__WARNING:
			return isWarning();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME:
			return getExecutionTime();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION:
			return getExecutionDuration();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__STATUS:
			return getStatus();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__CURRENT_PROGRESS:
			return getCurrentProgress();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DISABLED:
			return isDisabled();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODES_RESULTS:
			// Returns the live list, creating it if needed, so callers can edit it in place.
			return getNodesResults();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODE_SCOPED_TEST:
			return isNodeScopedTest();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__INVOCATION_PERIOD:
			return getInvocationPeriod();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NEXT_INVOCATION:
			return getNextInvocation();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Reflective write. Each case casts newValue to the feature's type and calls its setter, so a
	 * value of the wrong type throws ClassCastException, and a null passed for a Boolean or
	 * Integer feature throws NullPointerException when unboxed.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ID:
			setId((String) newValue);
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__TITLE:
			setTitle((String) newValue);
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DESCRIPTION:
			setDescription((String) newValue);
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ERROR:
			setError(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__WARNING:
			setWarning(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME:
			setExecutionTime((Timestamp) newValue);
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION:
			setExecutionDuration(((Integer) newValue).intValue());
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__STATUS:
			setStatus((String) newValue);
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__CURRENT_PROGRESS:
			setCurrentProgress(((Integer) newValue).intValue());
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DISABLED:
			setDisabled(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODES_RESULTS:
			// Replaces the whole content. clear() removes the old results from this container,
			// then addAll inserts the given collection in its iteration order and takes
			// containment of each element.
			getNodesResults().clear();
			getNodesResults().addAll((Collection<? extends NodeDiagnosticTestResultDTO>) newValue);
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODE_SCOPED_TEST:
			setNodeScopedTest(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__INVOCATION_PERIOD:
			setInvocationPeriod(((Integer) newValue).intValue());
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NEXT_INVOCATION:
			setNextInvocation((Timestamp) newValue);
			return;
		}
		// IDs not listed here belong to features of the superclass.
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case calls the matching unset method, so reflective and typed unsets send the same
	 * notifications.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ID:
			unsetId();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__TITLE:
			unsetTitle();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DESCRIPTION:
			unsetDescription();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ERROR:
			unsetError();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__WARNING:
			unsetWarning();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME:
			unsetExecutionTime();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION:
			unsetExecutionDuration();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__STATUS:
			unsetStatus();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__CURRENT_PROGRESS:
			unsetCurrentProgress();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DISABLED:
			unsetDisabled();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODES_RESULTS:
			// For the list, this empties it and clears its set state; it does not set the field
			// back to null.
			unsetNodesResults();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODE_SCOPED_TEST:
			unsetNodeScopedTest();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__INVOCATION_PERIOD:
			unsetInvocationPeriod();
			return;
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NEXT_INVOCATION:
			unsetNextInvocation();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the eSetFlags bits, or from the list's own state for nodesResults, so a feature
	 * set to its default value still reports true.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ID:
			return isSetId();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__TITLE:
			return isSetTitle();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DESCRIPTION:
			return isSetDescription();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__ERROR:
			return isSetError();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__WARNING:
			return isSetWarning();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME:
			return isSetExecutionTime();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION:
			return isSetExecutionDuration();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__STATUS:
			return isSetStatus();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__CURRENT_PROGRESS:
			return isSetCurrentProgress();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__DISABLED:
			return isSetDisabled();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODES_RESULTS:
			return isSetNodesResults();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NODE_SCOPED_TEST:
			return isSetNodeScopedTest();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__INVOCATION_PERIOD:
			return isSetInvocationPeriod();
		case RepositoryPackage.DIAGNOSTIC_TEST_RESULT_DTO__NEXT_INVOCATION:
			return isSetNextInvocation();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the superclass text. Otherwise each flagged feature follows in
	 * declaration order; for example, after setId("a") and setError(true) the tail reads " (id: a,
	 * title: <unset>, description: <unset>, error: true, ..." through nextInvocation.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: "); //$NON-NLS-1$
		// A feature set to null prints "null" while a never-set one prints "<unset>", because
		// StringBuffer.append writes a null String as "null".
		if ((eSetFlags & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", title: "); //$NON-NLS-1$
		if ((eSetFlags & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((eSetFlags & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", error: "); //$NON-NLS-1$
		if ((eSetFlags & ERROR_ESETFLAG) != 0) result.append(error); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", warning: "); //$NON-NLS-1$
		if ((eSetFlags & WARNING_ESETFLAG) != 0) result.append(warning); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", executionTime: "); //$NON-NLS-1$
		if ((eSetFlags & EXECUTION_TIME_ESETFLAG) != 0) result.append(executionTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", executionDuration: "); //$NON-NLS-1$
		if ((eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0) result.append(executionDuration); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", status: "); //$NON-NLS-1$
		if ((eSetFlags & STATUS_ESETFLAG) != 0) result.append(status); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", currentProgress: "); //$NON-NLS-1$
		if ((eSetFlags & CURRENT_PROGRESS_ESETFLAG) != 0) result.append(currentProgress); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", disabled: "); //$NON-NLS-1$
		if ((eSetFlags & DISABLED_ESETFLAG) != 0) result.append(disabled); else result.append("<unset>"); //$NON-NLS-1$
		// nodesResults is not printed; only the thirteen flagged features appear.
		result.append(", nodeScopedTest: "); //$NON-NLS-1$
		if ((eSetFlags & NODE_SCOPED_TEST_ESETFLAG) != 0) result.append(nodeScopedTest); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", invocationPeriod: "); //$NON-NLS-1$
		if ((eSetFlags & INVOCATION_PERIOD_ESETFLAG) != 0) result.append(invocationPeriod); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", nextInvocation: "); //$NON-NLS-1$
		if ((eSetFlags & NEXT_INVOCATION_ESETFLAG) != 0) result.append(nextInvocation); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}

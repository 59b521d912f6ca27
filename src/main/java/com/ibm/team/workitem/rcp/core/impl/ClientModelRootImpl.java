/*
 * EMF model root holding three contained features, the work item editor history, the queries and
 * the query views, with feature IDs 0, 1 and 2. Each feature has a set and unset pair. The pair
 * updates the inverse reference on the old and new child, stores the value, records in ALL_FLAGS
 * whether the feature was explicitly set, and sends the resulting notifications as one chain. The
 * reflective eGet, eSet, eUnset, eIsSet and eInverseRemove switch on the same IDs and delegate to
 * these accessors, so the typed and reflective paths behave alike.
 */
package com.ibm.team.workitem.rcp.core.impl;

import com.ibm.team.workitem.rcp.core.ClientModelRoot;
import com.ibm.team.workitem.rcp.core.CorePackage;
import com.ibm.team.workitem.rcp.core.Queries;
import com.ibm.team.workitem.rcp.core.QueryViews;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistory;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ClientModelRootImpl extends AdaptableImpl implements ClientModelRoot {

	// feature IDs: 0 = work item editor history, 1 = queries, 2 = query views
	protected WorkItemEditorHistory workItemEditorHistory;
	/**
	 * Bit 0 of ALL_FLAGS, marking the history feature as explicitly set; it stays on even when the
	 * value set is null, until an unset clears it.
	 */
	protected static final int WORK_ITEM_EDITOR_HISTORY_ESETFLAG= 1 << 0;
	protected Queries queries;
	/**
	 * Bit 1 of ALL_FLAGS, value 2, for the queries feature.
	 */
	protected static final int QUERIES_ESETFLAG= 1 << 1;
	protected QueryViews queryViews;
	/**
	 * Bit 2 of ALL_FLAGS, value 4; together with the other two flags, the low three bits track the
	 * three features independently.
	 */
	protected static final int QUERY_VIEWS_ESETFLAG= 1 << 2;
	
	protected ClientModelRootImpl() {
		super();
	}
	
	@Override
	protected EClass eStaticClass() {
		return CorePackage.Literals.CLIENT_MODEL_ROOT;
	}

	public WorkItemEditorHistory getWorkItemEditorHistory() {
		return workItemEditorHistory;
	}
	
	/**
	 * Assigns the field without touching the other end's inverse reference;
	 * setWorkItemEditorHistory updates that end first. The notification's isSetChange argument is
	 * true only when the flag was clear before. The notification is appended to msgs, or becomes
	 * msgs when null was passed.
	 */
	public NotificationChain basicSetWorkItemEditorHistory(WorkItemEditorHistory newWorkItemEditorHistory, NotificationChain msgs) {
		WorkItemEditorHistory oldWorkItemEditorHistory= workItemEditorHistory;
		workItemEditorHistory= newWorkItemEditorHistory;
		boolean oldWorkItemEditorHistoryESet= (ALL_FLAGS & WORK_ITEM_EDITOR_HISTORY_ESETFLAG) != 0;
		ALL_FLAGS|= WORK_ITEM_EDITOR_HISTORY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification= new ENotificationImpl(this, Notification.SET, 0, oldWorkItemEditorHistory, newWorkItemEditorHistory, !oldWorkItemEditorHistoryESet);
			if (msgs == null) msgs= notification; else msgs.add(notification);
		}
		return msgs;
	}
	
	public void setWorkItemEditorHistory(WorkItemEditorHistory newWorkItemEditorHistory) {
		// For a different value, the old child is detached and the new one attached with
		// EOPPOSITE_FEATURE_BASE minus feature ID 0. All notifications gathered on the way are
		// dispatched together, after the field has changed.
		if (newWorkItemEditorHistory != workItemEditorHistory) {
			NotificationChain msgs= null;
			if (workItemEditorHistory != null)
				msgs= ((InternalEObject)workItemEditorHistory).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
			if (newWorkItemEditorHistory != null)
				msgs= ((InternalEObject)newWorkItemEditorHistory).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
			msgs= basicSetWorkItemEditorHistory(newWorkItemEditorHistory, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldWorkItemEditorHistoryESet= (ALL_FLAGS & WORK_ITEM_EDITOR_HISTORY_ESETFLAG) != 0;
			ALL_FLAGS|= WORK_ITEM_EDITOR_HISTORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 0, newWorkItemEditorHistory, newWorkItemEditorHistory, !oldWorkItemEditorHistoryESet));
		}
	}
	
	/**
	 * Clears both the field and the flag; isSetChange in the UNSET notification is true when the
	 * feature had been set before.
	 */
	public NotificationChain basicUnsetWorkItemEditorHistory(NotificationChain msgs) {
		WorkItemEditorHistory oldWorkItemEditorHistory= workItemEditorHistory;
		workItemEditorHistory= null;
		boolean oldWorkItemEditorHistoryESet= (ALL_FLAGS & WORK_ITEM_EDITOR_HISTORY_ESETFLAG) != 0;
		ALL_FLAGS&= ~WORK_ITEM_EDITOR_HISTORY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification= new ENotificationImpl(this, Notification.UNSET, 0, oldWorkItemEditorHistory, null, oldWorkItemEditorHistoryESet);
			if (msgs == null) msgs= notification; else msgs.add(notification);
		}
		return msgs;
	}
	
	/**
	 * With a current child, it detaches that child and then clears the field. With none, it only
	 * clears the flag and sends an UNSET notification with null values.
	 */
	public void unsetWorkItemEditorHistory() {
		if (workItemEditorHistory != null) {
			NotificationChain msgs= null;
			msgs= ((InternalEObject)workItemEditorHistory).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
			msgs= basicUnsetWorkItemEditorHistory(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldWorkItemEditorHistoryESet= (ALL_FLAGS & WORK_ITEM_EDITOR_HISTORY_ESETFLAG) != 0;
			ALL_FLAGS&= ~WORK_ITEM_EDITOR_HISTORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 0, null, null, oldWorkItemEditorHistoryESet));
		}		
	}
	
	/**
	 * Reports the explicit-set flag, not whether the value is non-null, so after
	 * setWorkItemEditorHistory(null) this still returns true.
	 */
	public boolean isSetWorkItemEditorHistory() {
		if ((ALL_FLAGS & WORK_ITEM_EDITOR_HISTORY_ESETFLAG) != 0) {
			return true;
		}

		return false;
	}

	public Queries getQueries() {
		return queries;
	}
	
	/**
	 * Same steps as basicSetWorkItemEditorHistory, using feature ID 1 and QUERIES_ESETFLAG.
	 */
	public NotificationChain basicSetQueries(Queries newQueries, NotificationChain msgs) {
		Queries oldQueries= queries;
		queries= newQueries;
		boolean oldQueriesESet= (ALL_FLAGS & QUERIES_ESETFLAG) != 0;
		ALL_FLAGS|= QUERIES_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification= new ENotificationImpl(this, Notification.SET, 1, oldQueries, newQueries, !oldQueriesESet);
			if (msgs == null) msgs= notification; else msgs.add(notification);
		}
		return msgs;
	}
	
	/**
	 * Inverse references use EOPPOSITE_FEATURE_BASE minus 1; setting the same value only marks the
	 * feature as set and notifies.
	 */
	public void setQueries(Queries newQueries) {
		if (newQueries != queries) {
			NotificationChain msgs= null;
			if (queries != null)
				msgs= ((InternalEObject)queries).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			if (newQueries != null)
				msgs= ((InternalEObject)newQueries).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs= basicSetQueries(newQueries, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldQueriesESet= (ALL_FLAGS & QUERIES_ESETFLAG) != 0;
			ALL_FLAGS|= QUERIES_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 1, newQueries, newQueries, !oldQueriesESet));
		}
	}
	
	/**
	 * Clears the queries field and bit 1, and reports whether the feature had been set.
	 */
	public NotificationChain basicUnsetQueries(NotificationChain msgs) {
		Queries oldQueries= queries;
		queries= null;
		boolean oldQueriesESet= (ALL_FLAGS & QUERIES_ESETFLAG) != 0;
		ALL_FLAGS&= ~QUERIES_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification= new ENotificationImpl(this, Notification.UNSET, 1, oldQueries, null, oldQueriesESet);
			if (msgs == null) msgs= notification; else msgs.add(notification);
		}
		return msgs;
	}
	
	/**
	 * Detaches an existing queries child first; with none, only bit 1 is cleared.
	 */
	public void unsetQueries() {
		if (queries != null) {
			NotificationChain msgs= null;
			msgs= ((InternalEObject)queries).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs= basicUnsetQueries(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldQueriesESet= (ALL_FLAGS & QUERIES_ESETFLAG) != 0;
			ALL_FLAGS&= ~QUERIES_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 1, null, null, oldQueriesESet));
		}		
	}
	
	/**
	 * True after any setQueries call, including one with null, until the feature is unset.
	 */
	public boolean isSetQueries() {
		if ((ALL_FLAGS & QUERIES_ESETFLAG) != 0) {
			return true;
		}

		return false;
	}

	public QueryViews getQueryViews() {
		return queryViews;
	}
	
	/**
	 * Same steps as the other basicSet methods, using feature ID 2 and QUERY_VIEWS_ESETFLAG.
	 */
	public NotificationChain basicSetQueryViews(QueryViews newQueryViews, NotificationChain msgs) {
		QueryViews oldQueryViews= queryViews;
		queryViews= newQueryViews;
		boolean oldQueryViewsESet= (ALL_FLAGS & QUERY_VIEWS_ESETFLAG) != 0;
		ALL_FLAGS|= QUERY_VIEWS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification= new ENotificationImpl(this, Notification.SET, 2, oldQueryViews, newQueryViews, !oldQueryViewsESet);
			if (msgs == null) msgs= notification; else msgs.add(notification);
		}
		return msgs;
	}
	
	/**
	 * Inverse references use EOPPOSITE_FEATURE_BASE minus 2; the same-value branch still sets bit
	 * 2 and fires a SET notification.
	 */
	public void setQueryViews(QueryViews newQueryViews) {
		if (newQueryViews != queryViews) {
			NotificationChain msgs= null;
			if (queryViews != null)
				msgs= ((InternalEObject)queryViews).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
			if (newQueryViews != null)
				msgs= ((InternalEObject)newQueryViews).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
			msgs= basicSetQueryViews(newQueryViews, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldQueryViewsESet= (ALL_FLAGS & QUERY_VIEWS_ESETFLAG) != 0;
			ALL_FLAGS|= QUERY_VIEWS_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 2, newQueryViews, newQueryViews, !oldQueryViewsESet));
		}
	}
	
	/**
	 * Clears the queryViews field and bit 2, reporting the previous set state.
	 */
	public NotificationChain basicUnsetQueryViews(NotificationChain msgs) {
		QueryViews oldQueryViews= queryViews;
		queryViews= null;
		boolean oldQueryViewsESet= (ALL_FLAGS & QUERY_VIEWS_ESETFLAG) != 0;
		ALL_FLAGS&= ~QUERY_VIEWS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification= new ENotificationImpl(this, Notification.UNSET, 2, oldQueryViews, null, oldQueryViewsESet);
			if (msgs == null) msgs= notification; else msgs.add(notification);
		}
		return msgs;
	}
	
	/**
	 * Detaches an existing query views child before clearing; otherwise only bit 2 changes.
	 */
	public void unsetQueryViews() {
		if (queryViews != null) {
			NotificationChain msgs= null;
			msgs= ((InternalEObject)queryViews).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
			msgs= basicUnsetQueryViews(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldQueryViewsESet= (ALL_FLAGS & QUERY_VIEWS_ESETFLAG) != 0;
			ALL_FLAGS&= ~QUERY_VIEWS_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 2, null, null, oldQueryViewsESet));
		}		
	}
	
	/**
	 * Reads bit 2 only, so a query views feature set to null still counts as set.
	 */
	public boolean isSetQueryViews() {
		if ((ALL_FLAGS & QUERY_VIEWS_ESETFLAG) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Runs when the other end detaches itself. For feature IDs 0 to 2 it clears only this end
	 * through the basicUnset method and does not call back to otherEnd; this also clears the set
	 * flag, so isSet turns false. Other IDs go to EObjectImpl.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return basicUnsetWorkItemEditorHistory(msgs);
			case 1:
				return basicUnsetQueries(msgs);
			case 2:
				return basicUnsetQueryViews(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * For the three features, resolve and coreType do not change the result; any other feature ID
	 * is handled by the superclass.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getWorkItemEditorHistory();
			case 1:
				return getQueries();
			case 2:
				return getQueryViews();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// newValue is cast to the feature's type, so a value of the wrong class throws
		// ClassCastException; other IDs go to the superclass.
		switch (featureID) {
			case 0:
				setWorkItemEditorHistory((WorkItemEditorHistory)newValue);
				return;
			case 1:
				setQueries((Queries)newValue);
				return;
			case 2:
				setQueryViews((QueryViews)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Routes to the typed unset methods, which detach the contained child and clear its flag.
		switch (featureID) {
			case 0:
				unsetWorkItemEditorHistory();
				return;
			case 1:
				unsetQueries();
				return;
			case 2:
				unsetQueryViews();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Answers from the ESET flags rather than the field values, so a feature explicitly set to
		// null counts as set.
		switch (featureID) {
			case 0:
				return isSetWorkItemEditorHistory();
			case 1:
				return isSetQueries();
			case 2:
				return isSetQueryViews();
		}
		return super.eIsSet(featureID);
	}

}

package com.ibm.team.workitem.rcp.core.impl;

import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.CorePackage;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;

import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Work Item Editor History Entry</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 *   <ul>
 *     <li>{@link com.ibm.team.workitem.rcp.core.impl.WorkItemEditorHistoryEntryImpl#getDate <em>Date</em>}</li>
 *     <li>{@link com.ibm.team.workitem.rcp.core.impl.WorkItemEditorHistoryEntryImpl#getWorkItem <em>Work Item</em>}</li>
 *     <li>{@link com.ibm.team.workitem.rcp.core.impl.WorkItemEditorHistoryEntryImpl#getDescription <em>Description</em>}</li>
 *     <li>{@link com.ibm.team.workitem.rcp.core.impl.WorkItemEditorHistoryEntryImpl#getRepository <em>Repository</em>}</li>
 *   </ul>
 * </p>
 *
 * @generated
 */
public class WorkItemEditorHistoryEntryImpl extends AdaptableImpl implements WorkItemEditorHistoryEntry {
	/**
	 * The default value of the '{@link #getDate() <em>Date</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDate()
	 * @generated
	 * @ordered
	 */
	protected static final Date DATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDate() <em>Date</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDate()
	 * @generated
	 * @ordered
	 */
	protected Date date = DATE_EDEFAULT;

	/**
	 * This is true if the Date attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DATE_ESETFLAG = 1;

	/**
	 * The cached value of the '{@link #getWorkItem() <em>Work Item</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkItem()
	 * @generated
	 * @ordered
	 */
	protected IWorkItemHandle workItem;

	/**
	 * This is true if the Work Item reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int WORK_ITEM_ESETFLAG = 2;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * This is true if the Description attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DESCRIPTION_ESETFLAG = 4;

	/**
	 * The default value of the '{@link #getRepository() <em>Repository</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRepository()
	 * @generated
	 * @ordered
	 */
	protected static final String REPOSITORY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRepository() <em>Repository</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRepository()
	 * @generated
	 * @ordered
	 */
	protected String repository = REPOSITORY_EDEFAULT;

	/**
	 * This is true if the Repository attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REPOSITORY_ESETFLAG = 8;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected WorkItemEditorHistoryEntryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return CorePackage.Literals.WORK_ITEM_EDITOR_HISTORY_ENTRY;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setDate(Date newDate) {
		Date oldDate = date;
		date = newDate;
		boolean oldDateESet = (ALL_FLAGS & DATE_ESETFLAG) != 0;
		ALL_FLAGS |= DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldDate, date, !oldDateESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetDate() {
		Date oldDate = date;
		boolean oldDateESet = (ALL_FLAGS & DATE_ESETFLAG) != 0;
		date = DATE_EDEFAULT;
		ALL_FLAGS &= ~DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldDate, DATE_EDEFAULT, oldDateESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetDate() {
		if ((ALL_FLAGS & DATE_ESETFLAG) != 0)
			return true;return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IWorkItemHandle getWorkItem() {
		return workItem;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetWorkItem(IWorkItemHandle newWorkItem, NotificationChain msgs) {
		IWorkItemHandle oldWorkItem = workItem;
		workItem = newWorkItem;
		boolean oldWorkItemESet = (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= WORK_ITEM_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldWorkItem, newWorkItem, !oldWorkItemESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setWorkItem(IWorkItemHandle newWorkItem) {
		if (newWorkItem != workItem) {
			NotificationChain msgs = null;
			if (workItem != null)
				msgs = ((InternalEObject)workItem).eInverseRemove(this, InternalEObject.EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			if (newWorkItem != null)
				msgs = ((InternalEObject)newWorkItem).eInverseAdd(this, InternalEObject.EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs = basicSetWorkItem(newWorkItem, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldWorkItemESet = (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
			ALL_FLAGS |= WORK_ITEM_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 1, newWorkItem, newWorkItem, !oldWorkItemESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicUnsetWorkItem(NotificationChain msgs) {
		IWorkItemHandle oldWorkItem = workItem;
		workItem = null;
		boolean oldWorkItemESet = (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
		ALL_FLAGS &= ~WORK_ITEM_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 1, oldWorkItem, null, oldWorkItemESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetWorkItem() {
		if (workItem != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)workItem).eInverseRemove(this, InternalEObject.EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs = basicUnsetWorkItem(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldWorkItemESet = (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
			ALL_FLAGS &= ~WORK_ITEM_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 1, null, null, oldWorkItemESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetWorkItem() {
		if ((ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0)
			return true;return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDescription, description, !oldDescriptionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetDescription() {
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			return true;return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getRepository() {
		return repository;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setRepository(String newRepository) {
		String oldRepository = repository;
		repository = newRepository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		ALL_FLAGS |= REPOSITORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldRepository, repository, !oldRepositoryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetRepository() {
		String oldRepository = repository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		repository = REPOSITORY_EDEFAULT;
		ALL_FLAGS &= ~REPOSITORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldRepository, REPOSITORY_EDEFAULT, oldRepositoryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetRepository() {
		if ((ALL_FLAGS & REPOSITORY_ESETFLAG) != 0)
			return true;return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 1:
				return basicUnsetWorkItem(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getDate();
			case 1:
				return getWorkItem();
			case 2:
				return getDescription();
			case 3:
				return getRepository();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setDate((Date)newValue);
				return;
			case 1:
				setWorkItem((IWorkItemHandle)newValue);
				return;
			case 2:
				setDescription((String)newValue);
				return;
			case 3:
				setRepository((String)newValue);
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
		switch (featureID) {
			case 0:
				unsetDate();
				return;
			case 1:
				unsetWorkItem();
				return;
			case 2:
				unsetDescription();
				return;
			case 3:
				unsetRepository();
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
		switch (featureID) {
			case 0:
				return isSetDate();
			case 1:
				return isSetWorkItem();
			case 2:
				return isSetDescription();
			case 3:
				return isSetRepository();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (date: ");
		if ((ALL_FLAGS & DATE_ESETFLAG) != 0) result.append(date); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", repository: ");
		if ((ALL_FLAGS & REPOSITORY_ESETFLAG) != 0) result.append(repository); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	public Object getAdapter(Class adapter) {
		if (adapter.equals(IModelAccessor.class)) {
			return fModelAccessor;
		}
		return super.getAdapter(adapter);
	}

	// Resolves the work item from the cache of the repository this entry belongs to.
	private IModelAccessor fModelAccessor = new IModelAccessor() {
		public Object getModelInstance() {
			ITeamRepository[] allRepos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			ITeamRepository teamRepository = null;
			for (int i = 0; i < allRepos.length; i++) {
				if (allRepos[i].getRepositoryURI().equals(WorkItemEditorHistoryEntryImpl.this.getRepository())) {
					teamRepository = allRepos[i];
					break;
				}
			}
			if (teamRepository == null) {
				return null;
			}
			
			IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
			IWorkItem resolved = null;
			if (auditableClient != null) {
				resolved = (IWorkItem) auditableClient.findCachedAuditable(WorkItemEditorHistoryEntryImpl.this.getWorkItem(), IWorkItem.SMALL_PROFILE);
			}
			
			return resolved;
		}
	};
}

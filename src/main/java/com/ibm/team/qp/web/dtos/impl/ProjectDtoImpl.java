/*
 * Holds a project summary of four string attributes (itemId, label, url, id) and a boolean
 * myProject, all unsettable EMF features. Each string has its own field plus a "set" bit in the
 * shared ALL_FLAGS int, while myProject keeps both its value and its set-state as bits there. As a
 * result, a feature set to null or false stays distinct from one never set. Typed setters and
 * unsetters update field and bits and fire SET or UNSET notifications. The reflective methods map
 * DtosPackage feature IDs onto them and pass unknown IDs to EObjectImpl.
 */
package com.ibm.team.qp.web.dtos.impl;

import com.ibm.team.qp.web.dtos.DtosPackage;
import com.ibm.team.qp.web.dtos.ProjectDto;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Project Dto</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.qp.web.dtos.impl.ProjectDtoImpl#getItemId <em>Item Id</em>}</li>
 *   <li>{@link com.ibm.team.qp.web.dtos.impl.ProjectDtoImpl#getLabel <em>Label</em>}</li>
 *   <li>{@link com.ibm.team.qp.web.dtos.impl.ProjectDtoImpl#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.qp.web.dtos.impl.ProjectDtoImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.qp.web.dtos.impl.ProjectDtoImpl#isMyProject <em>My Project</em>}</li>
 * </ul>
 * </p>
 */
public class ProjectDtoImpl extends EObjectImpl implements ProjectDto
{
	protected ProjectDtoImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		// Binds instances to the PROJECT_DTO EClass, whose features the reflective methods address
		// by ID.
		return DtosPackage.Literals.PROJECT_DTO;
	}

	/**
	 * Bit layout: 0 itemId set (1), 1 label set (2), 2 url set (4), 3 id set (8), 4 myProject
	 * value (16), 5 myProject set (32). For example, setItemId("x") followed by setMyProject(true)
	 * on a new object gives 1 | 16 | 32 = 49.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The null default is both the initial value and the value restored by unsetItemId. getItemId
	 * therefore returns null whether the feature was never set or set to null; only isSetItemId
	 * tells the two apart.
	 */
	protected static final String ITEM_ID_EDEFAULT = null;

	/**
	 * <!-- begin-user-doc --> The cached value of the '{@link #getItemId() <em>Item Id</em>}' attribute. <!--
	 * end-user-doc -->
	 * 
	 * @see #getItemId()
	 */
	protected String itemId = ProjectDtoImpl.ITEM_ID_EDEFAULT;

	protected static final int ITEM_ID_ESETFLAG = 1 << 0;

	@Override
	public String getItemId()
	{
		return this.itemId;
	}

	@Override
	public void setItemId(String newItemId)
	{
		String oldItemId = this.itemId;
		this.itemId = newItemId;
		// The set bit is read before it is raised, so isSetChange is true only on the first set.
		// Later calls notify again even when the value is the same.
		boolean oldItemIdESet = (this.ALL_FLAGS & ProjectDtoImpl.ITEM_ID_ESETFLAG) != 0;
		this.ALL_FLAGS |= ProjectDtoImpl.ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtosPackage.PROJECT_DTO__ITEM_ID, oldItemId, this.itemId, !oldItemIdESet));
	}

	@Override
	public void unsetItemId()
	{
		String oldItemId = this.itemId;
		boolean oldItemIdESet = (this.ALL_FLAGS & ProjectDtoImpl.ITEM_ID_ESETFLAG) != 0;
		// Restores the default and clears the bit. The notification's last argument is true only
		// if the feature had been set.
		this.itemId = ITEM_ID_EDEFAULT;
		this.ALL_FLAGS &= ~ProjectDtoImpl.ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtosPackage.PROJECT_DTO__ITEM_ID, oldItemId, ITEM_ID_EDEFAULT, oldItemIdESet));
	}

	@Override
	public boolean isSetItemId()
	{
		if ((this.ALL_FLAGS & ProjectDtoImpl.ITEM_ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	protected static final String LABEL_EDEFAULT = null;

	/**
	 * <!-- begin-user-doc --> The cached value of the '{@link #getLabel() <em>Label</em>}' attribute. <!--
	 * end-user-doc -->
	 * 
	 * @see #getLabel()
	 */
	protected String label = ProjectDtoImpl.LABEL_EDEFAULT;

	/**
	 * Bit 1 (value 2); the label's set-state is tracked the same way as itemId's.
	 */
	protected static final int LABEL_ESETFLAG = 1 << 1;

	@Override
	public String getLabel()
	{
		return this.label;
	}

	@Override
	public void setLabel(String newLabel)
	{
		String oldLabel = this.label;
		this.label = newLabel;
		boolean oldLabelESet = (this.ALL_FLAGS & ProjectDtoImpl.LABEL_ESETFLAG) != 0;
		this.ALL_FLAGS |= ProjectDtoImpl.LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtosPackage.PROJECT_DTO__LABEL, oldLabel, this.label, !oldLabelESet));
	}

	@Override
	public void unsetLabel()
	{
		String oldLabel = this.label;
		boolean oldLabelESet = (this.ALL_FLAGS & ProjectDtoImpl.LABEL_ESETFLAG) != 0;
		this.label = LABEL_EDEFAULT;
		this.ALL_FLAGS &= ~ProjectDtoImpl.LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtosPackage.PROJECT_DTO__LABEL, oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}

	@Override
	public boolean isSetLabel()
	{
		if ((this.ALL_FLAGS & ProjectDtoImpl.LABEL_ESETFLAG) != 0)
			return true;
		return false;
	}

	protected static final String URL_EDEFAULT = null;

	/**
	 * <!-- begin-user-doc --> The cached value of the '{@link #getUrl() <em>Url</em>}' attribute. <!-- end-user-doc -->
	 * 
	 * @see #getUrl()
	 */
	protected String url = ProjectDtoImpl.URL_EDEFAULT;

	/**
	 * Bit 2 (value 4). After setUrl(null) this bit is raised, so isSetUrl returns true although
	 * getUrl returns null.
	 */
	protected static final int URL_ESETFLAG = 1 << 2;

	@Override
	public String getUrl()
	{
		return this.url;
	}

	@Override
	public void setUrl(String newUrl)
	{
		String oldUrl = this.url;
		this.url = newUrl;
		boolean oldUrlESet = (this.ALL_FLAGS & ProjectDtoImpl.URL_ESETFLAG) != 0;
		this.ALL_FLAGS |= ProjectDtoImpl.URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtosPackage.PROJECT_DTO__URL, oldUrl, this.url, !oldUrlESet));
	}

	@Override
	public void unsetUrl()
	{
		String oldUrl = this.url;
		boolean oldUrlESet = (this.ALL_FLAGS & ProjectDtoImpl.URL_ESETFLAG) != 0;
		this.url = URL_EDEFAULT;
		this.ALL_FLAGS &= ~ProjectDtoImpl.URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtosPackage.PROJECT_DTO__URL, oldUrl, URL_EDEFAULT, oldUrlESet));
	}

	@Override
	public boolean isSetUrl()
	{
		if ((this.ALL_FLAGS & ProjectDtoImpl.URL_ESETFLAG) != 0)
			return true;
		return false;
	}

	protected static final String ID_EDEFAULT = null;

	/**
	 * <!-- begin-user-doc --> The cached value of the '{@link #getId() <em>Id</em>}' attribute. <!-- end-user-doc -->
	 * 
	 * @see #getId()
	 */
	protected String id = ProjectDtoImpl.ID_EDEFAULT;

	/**
	 * Bit 3 (value 8), the last per-string set bit; bits 4 and 5 belong to myProject.
	 */
	protected static final int ID_ESETFLAG = 1 << 3;

	@Override
	public String getId()
	{
		return this.id;
	}

	@Override
	public void setId(String newId)
	{
		String oldId = this.id;
		this.id = newId;
		boolean oldIdESet = (this.ALL_FLAGS & ProjectDtoImpl.ID_ESETFLAG) != 0;
		this.ALL_FLAGS |= ProjectDtoImpl.ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtosPackage.PROJECT_DTO__ID, oldId, this.id, !oldIdESet));
	}

	@Override
	public void unsetId()
	{
		String oldId = this.id;
		boolean oldIdESet = (this.ALL_FLAGS & ProjectDtoImpl.ID_ESETFLAG) != 0;
		this.id = ID_EDEFAULT;
		this.ALL_FLAGS &= ~ProjectDtoImpl.ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtosPackage.PROJECT_DTO__ID, oldId, ID_EDEFAULT, oldIdESet));
	}

	@Override
	public boolean isSetId()
	{
		if ((this.ALL_FLAGS & ProjectDtoImpl.ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	protected static final boolean MY_PROJECT_EDEFAULT = false;

	/**
	 * Stores myProject's value as bit 4 (16), separate from its set bit 5 (32). isMyProject reads
	 * only this bit, so an object never set returns false, the default.
	 */
	protected static final int MY_PROJECT_EFLAG = 1 << 4;

	protected static final int MY_PROJECT_ESETFLAG = 1 << 5;

	@Override
	public boolean isMyProject()
	{
		return (this.ALL_FLAGS & ProjectDtoImpl.MY_PROJECT_EFLAG) != 0;
	}

	@Override
	public void setMyProject(boolean newMyProject)
	{
		// Trace: with ALL_FLAGS 0, setMyProject(false) leaves bit 16 clear and raises bit 32,
		// giving 32. The notification carries old false and new false, flagged as a change of
		// set-state.
		boolean oldMyProject = (this.ALL_FLAGS & ProjectDtoImpl.MY_PROJECT_EFLAG) != 0;
		if (newMyProject)
			this.ALL_FLAGS |= ProjectDtoImpl.MY_PROJECT_EFLAG;
		else
			this.ALL_FLAGS &= ~ProjectDtoImpl.MY_PROJECT_EFLAG;
		boolean oldMyProjectESet = (this.ALL_FLAGS & ProjectDtoImpl.MY_PROJECT_ESETFLAG) != 0;
		this.ALL_FLAGS |= ProjectDtoImpl.MY_PROJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtosPackage.PROJECT_DTO__MY_PROJECT, oldMyProject, newMyProject, !oldMyProjectESet));
	}

	@Override
	public void unsetMyProject()
	{
		// Both bits are read before being cleared, so the UNSET notification reports the prior
		// value and set-state, with MY_PROJECT_EDEFAULT as the new value.
		boolean oldMyProject = (this.ALL_FLAGS & ProjectDtoImpl.MY_PROJECT_EFLAG) != 0;
		boolean oldMyProjectESet = (this.ALL_FLAGS & ProjectDtoImpl.MY_PROJECT_ESETFLAG) != 0;
		this.ALL_FLAGS &= ~ProjectDtoImpl.MY_PROJECT_EFLAG;
		this.ALL_FLAGS &= ~ProjectDtoImpl.MY_PROJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtosPackage.PROJECT_DTO__MY_PROJECT, oldMyProject, ProjectDtoImpl.MY_PROJECT_EDEFAULT,
					oldMyProjectESet));
	}

	@Override
	public boolean isSetMyProject()
	{
		if ((this.ALL_FLAGS & ProjectDtoImpl.MY_PROJECT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * All five features are attributes, so resolve and coreType have no effect on them and matter
	 * only for IDs passed to the superclass.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case DtosPackage.PROJECT_DTO__ITEM_ID:
				return getItemId();
			case DtosPackage.PROJECT_DTO__LABEL:
				return getLabel();
			case DtosPackage.PROJECT_DTO__URL:
				return getUrl();
			case DtosPackage.PROJECT_DTO__ID:
				return getId();
			case DtosPackage.PROJECT_DTO__MY_PROJECT:
				// The boolean bit is boxed to the shared Boolean constants.
				return isMyProject() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * String features accept a null newValue through the cast, which yields the set-but-null
	 * state. myProject's value is cast to Boolean and unboxed before the typed setter is called.
	 */
	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case DtosPackage.PROJECT_DTO__ITEM_ID:
				setItemId((String) newValue);
				return;
			case DtosPackage.PROJECT_DTO__LABEL:
				setLabel((String) newValue);
				return;
			case DtosPackage.PROJECT_DTO__URL:
				setUrl((String) newValue);
				return;
			case DtosPackage.PROJECT_DTO__ID:
				setId((String) newValue);
				return;
			case DtosPackage.PROJECT_DTO__MY_PROJECT:
				setMyProject(((Boolean) newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case delegates to the typed unsetter, so reflective unsets clear the same bits and send
	 * the same notifications as direct calls.
	 */
	@Override
	public void eUnset(int featureID)
	{
		switch (featureID)
		{
			case DtosPackage.PROJECT_DTO__ITEM_ID:
				unsetItemId();
				return;
			case DtosPackage.PROJECT_DTO__LABEL:
				unsetLabel();
				return;
			case DtosPackage.PROJECT_DTO__URL:
				unsetUrl();
				return;
			case DtosPackage.PROJECT_DTO__ID:
				unsetId();
				return;
			case DtosPackage.PROJECT_DTO__MY_PROJECT:
				unsetMyProject();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits rather than the values, so a label explicitly set to null reports
	 * true here.
	 */
	@Override
	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			case DtosPackage.PROJECT_DTO__ITEM_ID:
				return isSetItemId();
			case DtosPackage.PROJECT_DTO__LABEL:
				return isSetLabel();
			case DtosPackage.PROJECT_DTO__URL:
				return isSetUrl();
			case DtosPackage.PROJECT_DTO__ID:
				return isSetId();
			case DtosPackage.PROJECT_DTO__MY_PROJECT:
				return isSetMyProject();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString()
	{
		// A proxy prints only the inherited form. Otherwise each feature prints its value, or
		// "<unset>" when its bit is clear. With only label set to "A", the suffix reads "(itemId:
		// <unset>, label: A, url: <unset>, id: <unset>, myProject: <unset>)", and a string set to
		// null prints as "null".
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (itemId: ");
		if ((this.ALL_FLAGS & ProjectDtoImpl.ITEM_ID_ESETFLAG) != 0)
			result.append(this.itemId);
		else
			result.append("<unset>");
		result.append(", label: ");
		if ((this.ALL_FLAGS & ProjectDtoImpl.LABEL_ESETFLAG) != 0)
			result.append(this.label);
		else
			result.append("<unset>");
		result.append(", url: ");
		if ((this.ALL_FLAGS & ProjectDtoImpl.URL_ESETFLAG) != 0)
			result.append(this.url);
		else
			result.append("<unset>");
		result.append(", id: ");
		if ((this.ALL_FLAGS & ProjectDtoImpl.ID_ESETFLAG) != 0)
			result.append(this.id);
		else
			result.append("<unset>");
		result.append(", myProject: ");
		if ((this.ALL_FLAGS & ProjectDtoImpl.MY_PROJECT_ESETFLAG) != 0)
			result.append((this.ALL_FLAGS & ProjectDtoImpl.MY_PROJECT_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // ProjectDtoImpl

package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationProperty;
import com.ibm.team.workitem.service.process.internal.dto.model.TabReference;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Tab Reference</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.TabReferenceImpl#getTabId <em>Tab Id</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.TabReferenceImpl#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.TabReferenceImpl#getProperties <em>Properties</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class TabReferenceImpl extends EObjectImpl implements TabReference {
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getTabId() <em>Tab Id</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getTabId()
	 * @generated
	 * @ordered
	 */
	protected static final String TAB_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTabId() <em>Tab Id</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getTabId()
	 * @generated
	 * @ordered
	 */
	protected String tabId = TAB_ID_EDEFAULT;

	/**
	 * This is true if the Tab Id attribute has been set. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int TAB_ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getTitle() <em>Title</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getTitle()
	 * @generated
	 * @ordered
	 */
	protected static final String TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getTitle()
	 * @generated
	 * @ordered
	 */
	protected String title = TITLE_EDEFAULT;

	/**
	 * This is true if the Title attribute has been set. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int TITLE_ESETFLAG = 1 << 1;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getProperties()
	 * @generated
	 * @ordered
	 */
	protected EList properties;

	protected TabReferenceImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.TAB_REFERENCE;
	}

	public String getTabId() {
		return tabId;
	}

	public void setTabId(String newTabId) {
		String oldTabId = tabId;
		tabId = newTabId;
		boolean oldTabIdESet = (ALL_FLAGS & TAB_ID_ESETFLAG) != 0;
		ALL_FLAGS |= TAB_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					0, oldTabId, tabId, !oldTabIdESet));
	}

	public void unsetTabId() {
		String oldTabId = tabId;
		boolean oldTabIdESet = (ALL_FLAGS & TAB_ID_ESETFLAG) != 0;
		tabId = TAB_ID_EDEFAULT;
		ALL_FLAGS &= ~TAB_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					0, oldTabId, TAB_ID_EDEFAULT, oldTabIdESet));
	}

	public boolean isSetTabId() {
		return (ALL_FLAGS & TAB_ID_ESETFLAG) != 0;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		ALL_FLAGS |= TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1, oldTitle, title, !oldTitleESet));
	}

	public void unsetTitle() {
		String oldTitle = title;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		title = TITLE_EDEFAULT;
		ALL_FLAGS &= ~TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1, oldTitle, TITLE_EDEFAULT, oldTitleESet));
	}

	public boolean isSetTitle() {
		return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
	}

	public List getProperties() {
		if (properties == null) {
			properties = new EObjectResolvingEList.Unsettable(PresentationProperty.class, this,
					2);
		}
		return properties;
	}

	public void unsetProperties() {
		if (properties != null)
			((InternalEList.Unsettable) properties).unset();
	}

	public boolean isSetProperties() {
		return properties != null && ((InternalEList.Unsettable) properties).isSet();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getTabId();
		case 1:
			return getTitle();
		case 2:
			return getProperties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setTabId((String) newValue);
			return;
		case 1:
			setTitle((String) newValue);
			return;
		case 2:
			getProperties().clear();
			getProperties().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetTabId();
			return;
		case 1:
			unsetTitle();
			return;
		case 2:
			unsetProperties();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetTabId();
		case 1:
			return isSetTitle();
		case 2:
			return isSetProperties();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (tabId: ");
		if ((ALL_FLAGS & TAB_ID_ESETFLAG) != 0)
			result.append(tabId);
		else
			result.append("<unset>");
		result.append(", title: ");
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0)
			result.append(title);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //TabReferenceImpl

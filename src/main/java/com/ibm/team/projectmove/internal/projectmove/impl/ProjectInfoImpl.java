package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.internal.projectmove.ProjectInfo;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Project Info</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmove.impl.ProjectInfoImpl#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmove.impl.ProjectInfoImpl#getItem <em>Item</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ProjectInfoImpl extends HelperImpl implements ProjectInfo 
{
	// Bit set recording which features have been explicitly set.
	protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUrl()
     * @generated
     * @ordered
     */
	protected static final String URL_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUrl()
     * @generated
     * @ordered
     */
	protected String url = URL_EDEFAULT;

	protected static final int URL_ESETFLAG = 1 << 1;

	/**
     * The cached value of the '{@link #getItem() <em>Item</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getItem()
     * @generated
     * @ordered
     */
	protected IItemHandle item = null;

	protected static final int ITEM_ESETFLAG = 1 << 2;

	private static final int EOFFSET_CORRECTION = ProjectmovePackage.Literals.PROJECT_INFO.getFeatureID(ProjectmovePackage.Literals.PROJECT_INFO__URL) - 1;

	protected ProjectInfoImpl ()
	{
		super()
		;
	}

	@Override
	protected EClass eStaticClass ()
	{
		return ProjectmovePackage.Literals.PROJECT_INFO;
	}

	public String getUrl ()
	{
		return url;
	}

	public void setUrl (String newUrl)
	{
		String oldUrl = url;
		url = newUrl;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		ALL_FLAGS |= URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldUrl, url, !oldUrlESet));
	}

	public void unsetUrl ()
	{
		String oldUrl = url;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		ALL_FLAGS &= ~URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldUrl, URL_EDEFAULT, oldUrlESet));
	}

	public boolean isSetUrl ()
	{
		return (ALL_FLAGS & URL_ESETFLAG) != 0;
	}

	public IItemHandle getItem ()
	{
		if (item != null && ((EObject)item).eIsProxy())
		{
			InternalEObject oldItem = (InternalEObject)item;
			item = (IItemHandle)eResolveProxy(oldItem);
			if (item != oldItem)
			{
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION, oldItem, item));
			}
		}
		return item;
	}

	public IItemHandle basicGetItem ()
	{
		return item;
	}

	public void setItem (IItemHandle newItem)
	{
		IItemHandle oldItem = item;
		item = newItem;
		boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldItem, item, !oldItemESet));
	}

	public void unsetItem ()
	{
		IItemHandle oldItem = item;
		boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
		item = null;
		ALL_FLAGS &= ~ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldItem, null, oldItemESet));
	}

	public boolean isSetItem ()
	{
		return (ALL_FLAGS & ITEM_ESETFLAG) != 0;
	}

	@Override
	public Object eGet (int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				return getUrl();
			case 2:
				if (resolve) return getItem();
				return basicGetItem();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet (int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				setUrl((String)newValue);
				return;
			case 2:
				setItem((IItemHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset (int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				unsetUrl();
				return;
			case 2:
				unsetItem();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet (int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				return isSetUrl();
			case 2:
				return isSetItem();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID (int baseFeatureID, Class baseClass)
	{
		if (baseClass == ProjectInfo.class)
		{
			switch (baseFeatureID - EOFFSET_CORRECTION)
			{
				case 1:
					return 1 + EOFFSET_CORRECTION;
				case 2:
					return 2 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString ()
	{
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (url: ");
		if ((ALL_FLAGS & URL_ESETFLAG) != 0)
			result.append(url);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ProjectInfoImpl

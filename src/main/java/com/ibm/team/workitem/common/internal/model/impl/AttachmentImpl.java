package com.ibm.team.workitem.common.internal.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.workitem.common.internal.model.Attachment;
import com.ibm.team.workitem.common.internal.model.ModelPackage;

/**
 * An attachment, with its features kept in fields; it contains its content.
 */
public class AttachmentImpl extends AuditableImpl implements Attachment {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final int ID_EDEFAULT = 0;

	protected int id = ID_EDEFAULT;

	private static final int ID_ESETFLAG = 1 << 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	private static final int NAME_ESETFLAG = 1 << 1;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	private static final int DESCRIPTION_ESETFLAG = 1 << 2;

	protected static final IContent CONTENT_EDEFAULT = null;

	protected IContent content = CONTENT_EDEFAULT;

	private static final int CONTENT_ESETFLAG = 1 << 3;

	protected static final IProjectAreaHandle PROJECT_AREA_EDEFAULT = null;

	protected IProjectAreaHandle projectArea = PROJECT_AREA_EDEFAULT;

	private static final int PROJECT_AREA_ESETFLAG = 1 << 4;

	protected AttachmentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.ATTACHMENT;
	}

	public int getId() {
		return id;
	}

	public void setId(int newValue) {
		int old = id;
		id = newValue;
		boolean oldESet = (eSetFlags & ID_ESETFLAG) != 0;
		eSetFlags |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTACHMENT__ID, old, id, !oldESet));
	}

	public void unsetId() {
		int old = id;
		boolean oldESet = (eSetFlags & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		eSetFlags &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTACHMENT__ID, old, ID_EDEFAULT, oldESet));
	}

	public boolean isSetId() {
		return (eSetFlags & ID_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTACHMENT__NAME, old, name, !oldESet));
	}

	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTACHMENT__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTACHMENT__DESCRIPTION, old, description, !oldESet));
	}

	public void unsetDescription() {
		String old = description;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		eSetFlags &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTACHMENT__DESCRIPTION, old, DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetDescription() {
		return (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
	}

	public IContent getContent() {
		return content;
	}

	/**
	 * Sets the content without changing the content's container; the notification is added to the
	 * chain.
	 */
	public NotificationChain basicSetContent(IContent newValue, NotificationChain msgs) {
		IContent old = content;
		content = newValue;
		boolean oldESet = (eSetFlags & CONTENT_ESETFLAG) != 0;
		eSetFlags |= CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ModelPackage.ATTACHMENT__CONTENT, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Contains the new content in this attachment, in place of the old one.
	 */
	public void setContent(IContent newValue) {
		if (newValue != content) {
			NotificationChain msgs = null;
			if (content != null)
				msgs = ((InternalEObject) content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ModelPackage.ATTACHMENT__CONTENT, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ModelPackage.ATTACHMENT__CONTENT, null, msgs);
			msgs = basicSetContent(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & CONTENT_ESETFLAG) != 0;
			eSetFlags |= CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTACHMENT__CONTENT, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Clears the content without changing the content's container; the notification is added to
	 * the chain.
	 */
	public NotificationChain basicUnsetContent(NotificationChain msgs) {
		IContent old = content;
		content = CONTENT_EDEFAULT;
		boolean oldESet = (eSetFlags & CONTENT_ESETFLAG) != 0;
		eSetFlags &= ~CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTACHMENT__CONTENT, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetContent() {
		if (content != null) {
			NotificationChain msgs = ((InternalEObject) content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ModelPackage.ATTACHMENT__CONTENT, null, null);
			msgs = basicUnsetContent(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & CONTENT_ESETFLAG) != 0;
			eSetFlags &= ~CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTACHMENT__CONTENT, null, null, oldESet));
		}
	}

	public boolean isSetContent() {
		return (eSetFlags & CONTENT_ESETFLAG) != 0;
	}

	public IProjectAreaHandle getProjectArea() {
		return projectArea;
	}

	public void setProjectArea(IProjectAreaHandle newValue) {
		IProjectAreaHandle old = projectArea;
		projectArea = newValue;
		boolean oldESet = (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
		eSetFlags |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTACHMENT__PROJECT_AREA, old, projectArea, !oldESet));
	}

	public void patchProjectArea(IProjectAreaHandle projectArea) {
		setProjectArea(projectArea);
	}

	public void unsetProjectArea() {
		IProjectAreaHandle old = projectArea;
		boolean oldESet = (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = PROJECT_AREA_EDEFAULT;
		eSetFlags &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTACHMENT__PROJECT_AREA, old, PROJECT_AREA_EDEFAULT, oldESet));
	}

	public boolean isSetProjectArea() {
		return (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case ModelPackage.ATTACHMENT__CONTENT:
			return basicUnsetContent(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ModelPackage.ATTACHMENT__ID:
			return getId();
		case ModelPackage.ATTACHMENT__NAME:
			return getName();
		case ModelPackage.ATTACHMENT__DESCRIPTION:
			return getDescription();
		case ModelPackage.ATTACHMENT__CONTENT:
			return getContent();
		case ModelPackage.ATTACHMENT__PROJECT_AREA:
			return getProjectArea();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ModelPackage.ATTACHMENT__ID:
			setId((Integer) newValue);
			return;
		case ModelPackage.ATTACHMENT__NAME:
			setName((String) newValue);
			return;
		case ModelPackage.ATTACHMENT__DESCRIPTION:
			setDescription((String) newValue);
			return;
		case ModelPackage.ATTACHMENT__CONTENT:
			setContent((IContent) newValue);
			return;
		case ModelPackage.ATTACHMENT__PROJECT_AREA:
			setProjectArea((IProjectAreaHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ModelPackage.ATTACHMENT__ID:
			unsetId();
			return;
		case ModelPackage.ATTACHMENT__NAME:
			unsetName();
			return;
		case ModelPackage.ATTACHMENT__DESCRIPTION:
			unsetDescription();
			return;
		case ModelPackage.ATTACHMENT__CONTENT:
			unsetContent();
			return;
		case ModelPackage.ATTACHMENT__PROJECT_AREA:
			unsetProjectArea();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ModelPackage.ATTACHMENT__ID:
			return isSetId();
		case ModelPackage.ATTACHMENT__NAME:
			return isSetName();
		case ModelPackage.ATTACHMENT__DESCRIPTION:
			return isSetDescription();
		case ModelPackage.ATTACHMENT__CONTENT:
			return isSetContent();
		case ModelPackage.ATTACHMENT__PROJECT_AREA:
			return isSetProjectArea();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: "); //$NON-NLS-1$
		if ((eSetFlags & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", name: "); //$NON-NLS-1$
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((eSetFlags & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}

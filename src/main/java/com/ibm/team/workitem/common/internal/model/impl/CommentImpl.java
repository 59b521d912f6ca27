/*
 * Holds one comment's content text, creation timestamp and creator handle as EMF features, each
 * paired with its own bit in eSetFlags, so a value set to null can be told apart from one never
 * set. Typed setters and unsetters update the field and the bit together and fire an EMF
 * notification when listeners are attached. The reflective eGet, eSet, eUnset and eIsSet switch on
 * ModelPackage comment feature ids and hand any other id to the superclass. getHTMLContent reads
 * the stored text as XML.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.internal.model.ModelPackage;

/**
 * A comment, with its features kept in fields; its content is kept as XML text.
 */
public class CommentImpl extends HelperImpl implements Comment {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String CONTENT_EDEFAULT = null;

	protected String content = CONTENT_EDEFAULT;

	/**
	 * Bits 0 to 2 of eSetFlags belong to content, creation date and creator, one each; they must
	 * stay distinct.
	 */
	private static final int CONTENT_ESETFLAG = 1 << 0;

	protected static final Timestamp CREATION_DATE_EDEFAULT = null;

	protected Timestamp creationDate = CREATION_DATE_EDEFAULT;

	private static final int CREATION_DATE_ESETFLAG = 1 << 1;

	protected static final IContributorHandle CREATOR_EDEFAULT = null;

	protected IContributorHandle creator = CREATOR_EDEFAULT;

	private static final int CREATOR_ESETFLAG = 1 << 2;

	protected CommentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.COMMENT;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Raises the bit even for null, so setContent(null) makes isSetContent true. The old set state
	 * is read first so the notification can report whether this call moved the feature from unset
	 * to set, and the notification is sent with no check that the value changed.
	 */
	public void setContent(String newValue) {
		String old = content;
		content = newValue;
		boolean oldESet = (eSetFlags & CONTENT_ESETFLAG) != 0;
		eSetFlags |= CONTENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.COMMENT__CONTENT, old, content, !oldESet));
	}

	/**
	 * Takes the old value and set state first, then restores CONTENT_EDEFAULT and clears the bit;
	 * the UNSET notification reports a set-state change only when the content had been set.
	 */
	public void unsetContent() {
		String old = content;
		boolean oldESet = (eSetFlags & CONTENT_ESETFLAG) != 0;
		content = CONTENT_EDEFAULT;
		eSetFlags &= ~CONTENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.COMMENT__CONTENT, old, CONTENT_EDEFAULT, oldESet));
	}

	public boolean isSetContent() {
		return (eSetFlags & CONTENT_ESETFLAG) != 0;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	/**
	 * The Timestamp object is stored as passed, not copied, so a caller that later changes that
	 * object changes this comment's date as well.
	 */
	public void setCreationDate(Timestamp newValue) {
		Timestamp old = creationDate;
		creationDate = newValue;
		boolean oldESet = (eSetFlags & CREATION_DATE_ESETFLAG) != 0;
		eSetFlags |= CREATION_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.COMMENT__CREATION_DATE, old, creationDate, !oldESet));
	}

	public void unsetCreationDate() {
		Timestamp old = creationDate;
		boolean oldESet = (eSetFlags & CREATION_DATE_ESETFLAG) != 0;
		creationDate = CREATION_DATE_EDEFAULT;
		eSetFlags &= ~CREATION_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.COMMENT__CREATION_DATE, old, CREATION_DATE_EDEFAULT, oldESet));
	}

	public boolean isSetCreationDate() {
		return (eSetFlags & CREATION_DATE_ESETFLAG) != 0;
	}

	public IContributorHandle getCreator() {
		return creator;
	}

	public void setCreator(IContributorHandle newValue) {
		IContributorHandle old = creator;
		creator = newValue;
		boolean oldESet = (eSetFlags & CREATOR_ESETFLAG) != 0;
		eSetFlags |= CREATOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.COMMENT__CREATOR, old, creator, !oldESet));
	}

	public void unsetCreator() {
		IContributorHandle old = creator;
		boolean oldESet = (eSetFlags & CREATOR_ESETFLAG) != 0;
		creator = CREATOR_EDEFAULT;
		eSetFlags &= ~CREATOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.COMMENT__CREATOR, old, CREATOR_EDEFAULT, oldESet));
	}

	public boolean isSetCreator() {
		return (eSetFlags & CREATOR_ESETFLAG) != 0;
	}

	/**
	 * @return the content as XML text; empty when the comment has no content
	 */
	public XMLString getHTMLContent() {
		// Only null content maps to XMLString.EMPTY; any other text is wrapped with
		// createFromXMLText on each call and left unchanged in the field.
		return content == null ? XMLString.EMPTY : XMLString.createFromXMLText(content);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ModelPackage.COMMENT__CONTENT:
			return getContent();
		case ModelPackage.COMMENT__CREATION_DATE:
			return getCreationDate();
		case ModelPackage.COMMENT__CREATOR:
			return getCreator();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ModelPackage.COMMENT__CONTENT:
			setContent((String) newValue);
			return;
		case ModelPackage.COMMENT__CREATION_DATE:
			setCreationDate((Timestamp) newValue);
			return;
		case ModelPackage.COMMENT__CREATOR:
			setCreator((IContributorHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ModelPackage.COMMENT__CONTENT:
			unsetContent();
			return;
		case ModelPackage.COMMENT__CREATION_DATE:
			unsetCreationDate();
			return;
		case ModelPackage.COMMENT__CREATOR:
			unsetCreator();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ModelPackage.COMMENT__CONTENT:
			return isSetContent();
		case ModelPackage.COMMENT__CREATION_DATE:
			return isSetCreationDate();
		case ModelPackage.COMMENT__CREATOR:
			return isSetCreator();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// For a proxy only the superclass text is returned. Otherwise content and creation date
		// print their value when set and <unset> when not; the creator is not printed.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (content: "); //$NON-NLS-1$
		if ((eSetFlags & CONTENT_ESETFLAG) != 0) result.append(content); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", creationDate: "); //$NON-NLS-1$
		if ((eSetFlags & CREATION_DATE_ESETFLAG) != 0) result.append(creationDate); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}

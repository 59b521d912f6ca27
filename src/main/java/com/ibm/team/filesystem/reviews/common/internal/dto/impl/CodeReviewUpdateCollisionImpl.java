/*
 * An EMF data object with one optional String feature, fieldName. Whether that feature has been
 * set is tracked by a bit in ALL_FLAGS rather than by its value, since null is both the default
 * and a value that can be set. setFieldName and unsetFieldName update the value and the bit
 * together, then notify listeners. The reflective methods send feature ID 0 to these accessors.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewUpdateCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class CodeReviewUpdateCollisionImpl extends EObjectImpl implements
		CodeReviewUpdateCollision {
	
		protected int ALL_FLAGS = 0;


		protected static final String FIELD_NAME_EDEFAULT = null;

		protected String fieldName = FIELD_NAME_EDEFAULT;

		/**
		 * Bit 0 of ALL_FLAGS. It is set by setFieldName and cleared by unsetFieldName.
		 */
		protected static final int FIELD_NAME_ESETFLAG = 1 << 0;

		protected CodeReviewUpdateCollisionImpl() {
			super();
		}

		protected EClass eStaticClass() {
			return DtoPackage.Literals.CODE_REVIEW_UPDATE_COLLISION;
		}

		public String getFieldName() {
			return fieldName;
		}

		/**
		 * Any call marks the feature as set, even with null or the current value. On a fresh
		 * object ALL_FLAGS is 0, so oldFieldNameESet is false and the notification reports a
		 * change in set state. A second call finds the bit already 1 and reports no such change.
		 */
		public void setFieldName(String newFieldName) {
			String oldFieldName = fieldName;
			fieldName = newFieldName;
			// The old set state must be read before the bit is ORed in, or every notification
			// would report the feature as already set.
			boolean oldFieldNameESet = (ALL_FLAGS & FIELD_NAME_ESETFLAG) != 0;
			ALL_FLAGS |= FIELD_NAME_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 0, oldFieldName, fieldName, !oldFieldNameESet));
		}

		/**
		 * Restores the null default and clears the bit. The notification reports a change in set
		 * state only if the feature was set beforehand.
		 */
		public void unsetFieldName() {
			String oldFieldName = fieldName;
			boolean oldFieldNameESet = (ALL_FLAGS & FIELD_NAME_ESETFLAG) != 0;
			fieldName = FIELD_NAME_EDEFAULT;
			ALL_FLAGS &= ~FIELD_NAME_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldFieldName, FIELD_NAME_EDEFAULT, oldFieldNameESet));
		}

		public boolean isSetFieldName() {
			if ((ALL_FLAGS & FIELD_NAME_ESETFLAG) != 0)
				return true;
			return false;
		}

		public Object eGet(int featureID, boolean resolve, boolean coreType) {
			switch (featureID) {
				case 0:
					return getFieldName();
			}
			return super.eGet(featureID, resolve, coreType);
		}

		public void eSet(int featureID, Object newValue) {
			switch (featureID) {
				case 0:
					setFieldName((String)newValue);
					return;
			}
			super.eSet(featureID, newValue);
		}

		public void eUnset(int featureID) {
			switch (featureID) {
				case 0:
					unsetFieldName();
					return;
			}
			super.eUnset(featureID);
		}

		public boolean eIsSet(int featureID) {
			switch (featureID) {
				case 0:
					return isSetFieldName();
			}
			return super.eIsSet(featureID);
		}

		public String toString() {
			if (eIsProxy())
				return super.toString();

			StringBuffer result = new StringBuffer(super.toString());
			result.append(" (fieldName: ");
			// Prints "<unset>" when the bit is clear, so an unset feature can be told apart from
			// one explicitly set to null, which prints "null".
			if ((ALL_FLAGS & FIELD_NAME_ESETFLAG) != 0)
				result.append(fieldName);
			else
				result.append("<unset>");
			result.append(')');
			return result.toString();
		}

	} //CodeReviewUpdateCollisionImpl

/*
 * Abstract EMF object that serves as the base for marshallers. It holds two attributes, the
 * marshaller type and the supported Java class, and raises change notifications when either is
 * set. It also exposes both attributes through the EMF reflective feature IDs 0 and 1. Several
 * operations throw UnsupportedOperationException, so each subclass overrides only the conversions
 * it supports. canMarshal(Class) defers to the name-based check, and the four-argument stream
 * marshal falls back to the three-argument form.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshalPackage;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public abstract class MarshallerImpl extends EObjectImpl implements Marshaller {
    /**
     * Default type used when null is passed to setMarshallerType. eIsSet reports the feature as
     * set only when the current value differs from this.
     */
    protected static final MarshallerType MARSHALLER_TYPE_EDEFAULT = MarshallerType.PRIMITIVE_LITERAL;

    protected MarshallerType marshallerType = MARSHALLER_TYPE_EDEFAULT;

    /**
     * With a null default, a new marshaller has no supported type, and eIsSet reports false until
     * a subclass sets one.
     */
    protected static final Class SUPPORTED_TYPE_EDEFAULT = null;

    protected Class supportedType = SUPPORTED_TYPE_EDEFAULT;

    protected MarshallerImpl() {
        super();
    }

    /**
     * Links the reflective features to the MARSHALLER EClass in the package literals.
     */
    protected EClass eStaticClass() {
        return MarshalPackage.Literals.MARSHALLER;
    }

    public Class getSupportedType() {
        return supportedType;
    }

    /**
     * Null is stored as given. Listeners get a SET notification with the old and new values only
     * when eNotificationRequired is true.
     */
    public void setSupportedType(Class newSupportedType) {
        Class oldSupportedType = supportedType;
        supportedType = newSupportedType;
        // feature 1 is supportedType
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 1, oldSupportedType, supportedType));
    }

    public MarshallerType getMarshallerType() {
        return marshallerType;
    }

    public void setMarshallerType(MarshallerType newMarshallerType) {
        MarshallerType oldMarshallerType = marshallerType;
        // Null is replaced by the default, so the getter never returns null. For example, after
        // OBJECT_ARRAY_LITERAL, setMarshallerType(null) stores PRIMITIVE_LITERAL and reports that
        // change.
        marshallerType = newMarshallerType == null ? MARSHALLER_TYPE_EDEFAULT : newMarshallerType;
        // feature 0 is marshallerType
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 0, oldMarshallerType, marshallerType));
    }

    /**
     * Throws unless a subclass overrides it, as getRegistrationName, marshalObjectToDataArg and
     * marshalAttributeValue also do.
     */
    public DataArgType getSupportedDataArgType() {
        throw new UnsupportedOperationException();
    }

    public String getRegistrationName() {
        throw new UnsupportedOperationException();
    }

    /**
     * Matches on the fully qualified class name. A null type throws NullPointerException at
     * getName.
     */
    public boolean canMarshal(Class type) {
        return canMarshal(type.getName());
    }

    /**
     * The attributes (the client's component configuration versions) matter only to the
     * marshallers of model objects, which override this. Every other marshaller writes the object
     * as its three-argument form does.
     */
    public void marshalObjectToOutputStream(Object object, OutputStream stream, Charset encoding,
            Map<String, String> attributes) throws MarshallingException {
        marshalObjectToOutputStream(object, stream, encoding);
    }

    public DataArg marshalObjectToDataArg(Object object) {
        throw new UnsupportedOperationException();
    }
    
    public Object marshalAttributeValue(Object value) throws MarshallingException {
        throw new UnsupportedOperationException();
    }

    /**
     * IDs 0 and 1 are the same numbers used in the notifications. Any other ID is handled by
     * EObjectImpl.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0: // marshallerType
                return getMarshallerType();
            case 1: // supportedType
                return getSupportedType();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0: // marshallerType
                setMarshallerType((MarshallerType) newValue);
                return;
            case 1: // supportedType
                setSupportedType((Class) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Restores the defaults through the setters, so listeners are still notified.
     */
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0: // marshallerType
                setMarshallerType(MARSHALLER_TYPE_EDEFAULT);
                return;
            case 1: // supportedType
                setSupportedType(SUPPORTED_TYPE_EDEFAULT);
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0: // marshallerType
                // Compares by reference with the default literal.
                return marshallerType != MARSHALLER_TYPE_EDEFAULT;
            case 1: // supportedType
                // Because the default is null, this reduces to supportedType != null.
                return SUPPORTED_TYPE_EDEFAULT == null ? supportedType != null : !SUPPORTED_TYPE_EDEFAULT.equals(supportedType);
        }
        return super.eIsSet(featureID);
    }

    /**
     * The base accepts no object, so a subclass must override this to accept one.
     */
    public boolean canMarshal(Object object) {
        return false;
    }

    public String toString() {
        // Proxies print only the EObjectImpl form. Otherwise the two attribute values are appended
        // in parentheses.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (marshallerType: ");
        result.append(marshallerType);
        result.append(", supportedType: ");
        result.append(supportedType);
        result.append(')');
        return result.toString();
    }

}

package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.DbElement;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The base of the elements of the database schema model. The features of the model are kept
 * reflectively (every feature is a dynamic one of the EObject), so containment and the opposite
 * ends of references are maintained by EMF.
 */
public abstract class DbElementImpl extends EObjectImpl implements DbElement {

    protected DbElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.DB_ELEMENT;
    }

    @Override
    protected int eStaticFeatureCount() {
        return 0;
    }

    public String getDbName() {
        return (String) eGet(RdbPackage.Literals.DB_ELEMENT__DB_NAME, true);
    }

    public void setDbName(String newDbName) {
        eSet(RdbPackage.Literals.DB_ELEMENT__DB_NAME, newDbName);
    }

    public String getLogicalName() {
        return (String) eGet(RdbPackage.Literals.DB_ELEMENT__LOGICAL_NAME, true);
    }

    public void setLogicalName(String newLogicalName) {
        eSet(RdbPackage.Literals.DB_ELEMENT__LOGICAL_NAME, newLogicalName);
    }

    /**
     * The name in the database, which is what the database provider works with.
     */
    public String getName() {
        return getDbName();
    }

    public String getDbPath() {
        EObject container = eContainer();
        if (container instanceof DbElement) {
            return ((DbElement) container).getDbPath() + "." + getDbName(); //$NON-NLS-1$
        }
        return getDbName();
    }

    /**
     * The element of the list whose logical name is the given name, else the one whose database
     * name is (ignoring case); null if there is none.
     */
    protected static <T extends DbElement> T findByName(List<T> elements, String name) {
        if (name == null) {
            return null;
        }
        for (T element : elements) {
            if (name.equals(element.getLogicalName())) {
                return element;
            }
        }
        for (T element : elements) {
            if (name.equalsIgnoreCase(element.getDbName())) {
                return element;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        if (eIsProxy()) {
            return super.toString();
        }
        return getDbPath();
    }

} // DbElementImpl

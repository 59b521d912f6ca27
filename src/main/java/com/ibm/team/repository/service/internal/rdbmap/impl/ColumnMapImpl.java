/*
 * Binds one database Column to a ColumnKind inside a parent AbstractORMap, which holds it in its
 * column-map list through container feature 2. The same ID 2 is used for that list on the parent.
 * The column is a non-containment reference that may be a proxy; getColumn resolves it on first
 * read and sends a RESOLVE notification when resolution replaces it. Setters send SET
 * notifications when listeners are attached. The feature path is built by asking the parent for
 * its full path and appending a segment for the kind, while name, nullability and inlining come
 * from the column or the parent.
 */
package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnKind;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Column;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ColumnMapImpl extends MapElementImpl
        implements
            ColumnMap
{

    /**
     * May hold an unresolved proxy; getColumn resolves and replaces it, while basicGetColumn
     * returns it as is.
     */
    protected Column column;

    /**
     * Used when the kind is unset or set to null, and eIsSet compares against it.
     */
    protected static final ColumnKind KIND_EDEFAULT = ColumnKind.ATTRIBUTE_LITERAL;

    protected ColumnKind kind = KIND_EDEFAULT;

    protected ColumnMapImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return RdbmapPackage.Literals.COLUMN_MAP;
    }

    /**
     * When the stored column is a proxy it is resolved; only if resolution yields a different
     * object is the field overwritten and a RESOLVE notification sent, so later calls skip the
     * work, and a proxy that cannot be resolved stays as it was.
     */
    public Column getColumn()
    {
        if (column != null && column.eIsProxy())
        {
            InternalEObject oldColumn = (InternalEObject)column;
            column = (Column)eResolveProxy(oldColumn);
            if (column != oldColumn)
            {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this,
                            Notification.RESOLVE,
                            0, oldColumn,
                            column));
            }
        }
        return column;
    }

    public Column basicGetColumn()
    {
        return column;
    }

    public void setColumn(Column newColumn)
    {
        Column oldColumn = column;
        column = newColumn;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    0, oldColumn, column));
    }

    public ColumnKind getKind()
    {
        return kind;
    }

    /**
     * A null kind is stored as the default, so this setter never stores null.
     */
    public void setKind(ColumnKind newKind)
    {
        ColumnKind oldKind = kind;
        kind = newKind == null ? KIND_EDEFAULT : newKind;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    1, oldKind, kind));
    }

    public AbstractORMap getParent()
    {
        // 2 is the parent container feature
        if (eContainerFeatureID != 2)
        {
            return null;
        }
        return (AbstractORMap)eContainer();
    }

    public NotificationChain basicSetParent(AbstractORMap newParent,
            NotificationChain msgs)
    {
        msgs = eBasicSetContainer((InternalEObject)newParent,
                2, msgs);
        return msgs;
    }

    /**
     * Acts only when the parent or the holding feature changes: it rejects a parent that lies
     * inside this map, leaves the old parent, has the new one add this map to its column-map list,
     * then records the container and dispatches the notifications together. An unchanged parent
     * only gets a SET notification.
     */
    public void setParent(AbstractORMap newParent)
    {
        if (newParent != eInternalContainer()
                || (eContainerFeatureID != 2 && null != newParent))
        {
            if (EcoreUtil.isAncestor(this, newParent))
            {
                throw new IllegalArgumentException(
                        "Recursive containment not allowed for "
                                + toString());
            }
            NotificationChain msgs = null;
            if (eInternalContainer() != null)
            {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            if (newParent != null)
            {
                // 2 is the columnMaps feature of the parent map
                msgs = ((InternalEObject)newParent)
                        .eInverseAdd(
                                this,
                                2,
                                AbstractORMap.class, msgs);
            }
            msgs = basicSetParent(newParent, msgs);
            if (msgs != null)
            {
                msgs.dispatch();
            }
        }
        else if (eNotificationRequired())
        {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    2, newParent,
                    newParent));
        }
    }

    public NotificationChain eInverseAdd(InternalEObject otherEnd,
            int featureID, NotificationChain msgs)
    {
        switch (featureID)
        {
            // Runs when the parent adds this map from its side; the map is first taken out of any
            // earlier container.
            case 2: // parent
                if (eInternalContainer() != null)
                {
                    msgs = eBasicRemoveFromContainer(msgs);
                }
                return basicSetParent((AbstractORMap)otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd,
            int featureID, NotificationChain msgs)
    {
        switch (featureID)
        {
            case 2: // parent
                return basicSetParent(null, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public NotificationChain eBasicRemoveFromContainerFeature(
            NotificationChain msgs)
    {
        switch (eContainerFeatureID)
        {
            case 2: // parent
                return eInternalContainer()
                        .eInverseRemove(
                                this,
                                2,
                                AbstractORMap.class, msgs);
        }
        return super.eBasicRemoveFromContainerFeature(msgs);
    }

    /**
     * The resolve flag chooses between resolving the column proxy and returning the stored
     * reference untouched.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch (featureID)
        {
            case 0: // column
                if (resolve)
                    return getColumn();
                return basicGetColumn();
            case 1: // kind
                return getKind();
            case 2: // parent
                return getParent();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue)
    {
        switch (featureID)
        {
            case 0: // column
                setColumn((Column)newValue);
                return;
            case 1: // kind
                setKind((ColumnKind)newValue);
                return;
            case 2: // parent
                setParent((AbstractORMap)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID)
    {
        switch (featureID)
        {
            case 0: // column
                setColumn((Column)null);
                return;
            case 1: // kind
                setKind(KIND_EDEFAULT);
                return;
            case 2: // parent
                setParent((AbstractORMap)null);
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * kind counts as set only when it differs from the default, so explicitly setting the default
     * kind reads as unset; parent is tested through getParent, so being held by another feature
     * also reads as unset.
     */
    public boolean eIsSet(int featureID)
    {
        switch (featureID)
        {
            case 0: // column
                return column != null;
            case 1: // kind
                return kind != KIND_EDEFAULT;
            case 2: // parent
                return getParent() != null;
        }
        return super.eIsSet(featureID);
    }

    /**
     * Proxies print through the superclass so the unresolved state is not touched; otherwise the
     * text is "ColumnMapImpl(" plus the full feature path, "<-->", the column's database path and
     * the nullable flag, which needs both a parent and a column.
     */
    public String toString()
    {
        if (eIsProxy())
        {
            return super.toString();
        }
        StringBuffer result = new StringBuffer("ColumnMapImpl(");
        appendFeaturePathFull(result);
        result.append("<-->");
        result.append(getColumn().getDbPath());
        result.append(") nullable=");
        result.append(isNullable());
        return result.toString();
    }

    public String getDbName()
    {
        return getColumn().getDbName();
    }

    /**
     * Reads the field without going through getColumn, so a column still held as a proxy is not
     * resolved here, unlike in getDbName and isNullable.
     */
    @Override
    public int getJdbcType()
    {
        return column.getJdbcType();
    }

    public String computeFeaturePath()
    {
        StringBuffer sb = new StringBuffer(128);
        appendFeaturePathFull(sb);
        return sb.toString();
    }

    /**
     * Parent first, then this column's own segment, so the path reads from the root down; a map
     * without a parent cannot build a path.
     */
    public void appendFeaturePathFull(StringBuffer sb)
    {
        AbstractORMap parent = getParent();
        parent.appendFeaturePathFull(sb);
        appendFeaturePathSegment(sb);
    }

    /**
     * For a kind whose value is not 0, appends ".[" then the kind's literal then "]", so a parent
     * path P and literal L give "P.[L]".
     */
    public void appendFeaturePathSegment(StringBuffer sb)
    {
        // kind value 0 adds no path segment
        if (getKind().getValue() == 0)
        {
            return;
        }
        sb.append(".[");
        sb.append(getKind().getLiteral());
        sb.append("]");
    }

    public boolean isNullable()
    {
        return getColumn().isNullable();
    }

    /**
     * Inlining is decided by the parent map, not by the column.
     */
    public boolean isInlined()
    {
        return getParent().isInlined();
    }
}

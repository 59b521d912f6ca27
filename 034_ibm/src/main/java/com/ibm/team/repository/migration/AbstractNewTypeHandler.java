/*
 * Base for migration handlers of a new item type T: subclasses implement handle, while this class
 * finds the old item class and remembers which version migration starts from. The version sits in
 * one field, written by setMigratingFromVersion and read by getMigratingFromVersion, so it reads
 * as 0 until the setter is called.
 */
package com.ibm.team.repository.migration;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.INewTypeHandler;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.util.ReflectionUtils;

/**
 * Abstract implementation of {@link INewTypeHandler}
 *
 */
public abstract class AbstractNewTypeHandler<T extends IItem> extends AbstractService implements INewTypeHandler<T> {

    /**
     * Separate from the aPreviousVersion argument passed to handle; nothing here links the two
     * values.
     */
    private int migratingFromVersion;

    /**
     * @see com.ibm.team.repository.migration.internal.impl.INewTypeHandler#handle(com.ibm.team.repository.common.IItem,
     *      int, boolean)
     */
    @Override
    public abstract void handle(T aNewTypeInstance, int aPreviousVersion, boolean isFreshInstall)
    throws TeamRepositoryException;

    /**
     * @see com.ibm.team.repository.migration.internal.impl.INewTypeHandler#getOldItemClass()
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends IItem> getOldItemClass() throws TeamRepositoryException {
        // The lookup runs on getClass(), the concrete subclass, so its result depends on how that
        // subclass is declared rather than on this abstract type.
        Class<? extends IItem> oldItemClass = (Class<? extends IItem>)ReflectionUtils.findGenericTypeClass(IItem.class, getClass());
        // A failed lookup becomes a TeamRepositoryException naming the handler class, so callers
        // never receive null.
        if (oldItemClass == null) {
            throw new TeamRepositoryException("Unable to determine old class type for " + INewTypeHandler.class.getSimpleName() + //$NON-NLS-1$
                    " " + getClass().getName()); //$NON-NLS-1$
        }
        return oldItemClass;
    }

    /**
     * @see com.ibm.team.repository.migration.internal.impl.INewTypeHandler#
     *      setMigratingFromVersion(int)
     */
    @Override
    public void setMigratingFromVersion(int migratingFromVersion) {
        this.migratingFromVersion = migratingFromVersion;
    }

    /**
     * @see com.ibm.team.repository.migration.internal.impl.INewTypeHandler#
     *      getMigratingFromVersion()
     */
    @Override
    public int getMigratingFromVersion() {
        return this.migratingFromVersion;
    }

    /**
     * @see com.ibm.team.repository.migration.internal.impl.INewTypeHandler#getRealClass()
     */
    @Override
    public Class<? extends INewTypeHandler> getRealClass() {
        // Returns the runtime subclass, not AbstractNewTypeHandler itself.
        return getClass();
    }

}

package com.ibm.team.repository.service.internal.crud;

import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.internal.nls.Messages;

public class CrudUtils {
    /**
     * Attempt to determine which CrudService can access the repository item at a specified location.
     * 
     * This helper method will inspect the location, look up a registered CrudService based on the 
     * location's virtual path, relative URI or type, and return that CrudService
     * 
     * @param loc the repository item's location
     * @param defaultService the service to use when no registered CrudService can be found, may be null
     * @return A registered CrudService that manages items of the type specified in the location, or
     * defaultService if no registered CrudService can be found
     * @throws IllegalArgumentException if a null location is provided
     * @throws UnsupportedOperationException if no service can be found and defaultService is null
     */
    public static ICrudService getCrudService(Location loc, ICrudService defaultService)
            throws UnsupportedOperationException {
        // Checked here because every lookup below dereferences the location.
        if (loc == null) {
            throw new IllegalArgumentException("location must not be null"); //$NON-NLS-1$
        }

        // Lookup order is virtual path, then relative URI, then the type's namespace URI;
        // defaultService is used only when all of these miss.
        ICrudService crudService;
        if (loc.isVirtualPath()) {
            crudService = CrudServiceRegistry.INSTANCE.getCrudServiceByUri(loc.getVirtualPath());
            if (crudService != null) {
                return crudService;
            }
        }
        // A location may be both; when the virtual path finds nothing, the relative URI is tried
        // next.
        if (loc.isVirtual()) {
            crudService = CrudServiceRegistry.INSTANCE.getCrudServiceByUri(loc.toRelativeUri().toString());
            if (crudService != null) {
                return crudService;
            }
        }

        final String SERVICE_NAME = "CRUD service";

        IType type = loc.getType();
        // Without a type only defaultService can serve; the error message then names the location
        // rather than a type.
        if (type == null) {
            if (defaultService == null) {
                String msg = NLS.bind(Messages.getServerString( "CrudUtils.ErrorMissingServiceForLocation" ), SERVICE_NAME, new Object[] { loc.toString() }); //$NON-NLS-1$
                throw new UnsupportedOperationException(msg);
            }

            return defaultService;
        }

        // Keyed by namespace URI, so every item type in one namespace resolves to the same
        // service.
        crudService = CrudServiceRegistry.INSTANCE.getCrudServiceByComponent(type.getNamespaceURI());
        // A registered service always wins over defaultService.
        if (crudService == null && defaultService == null) {
            String msg = NLS.bind(Messages.getServerString( "CrudUtils.ErrorMissingServiceForType" ), SERVICE_NAME, new Object[] { ItemUtil.typeToName(type) }); //$NON-NLS-1$
            throw new UnsupportedOperationException(msg);
        }

        // this will return crudService if it is not null, or default service otherwise
        return (crudService == null ? defaultService : crudService);
    }
}

package com.ibm.team.repository.service.internal.crud;

import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.internal.nls.Messages;

/**
 * Utility class for various CRUD service related issues.
 */
public class CrudUtils {

    /**
     * Obtains the CRUD service to handle a given location.  If there
     * is no appropriate CRUD service and the parametrized default
     * (preferredService) was not <code>null</code>, it returns the
     * default.
     */
    public static ICrudService getCrudService(Location loc,
            ICrudService      preferredService) throws UnsupportedOperationException {

        // A null location is rejected with IllegalArgumentException before any registry lookup,
        // not with the declared UnsupportedOperationException.
        if (loc == null) {
            throw new IllegalArgumentException("location must not be null");
        }

        // Use the virtual path if the location is one.
        if (loc.isVirtualPath()) {
            // Lookup order is virtual path, then relative URI, then the type's namespace. The
            // first registry hit wins, and preferredService is only a fallback.
            ICrudService srv = null;
            srv = CrudServiceRegistry.INSTANCE.getCrudServiceByUri(loc.getVirtualPath());
            if (srv != null) {
                return srv;
            }
        }
        // Used the relative URI for virtual resources.
        if (loc.isVirtual()) {
            // This is reached for a virtual location only when the virtual-path lookup found
            // nothing or the location has no virtual path.
            ICrudService srv = CrudServiceRegistry.INSTANCE.getCrudServiceByUri(
                    loc.toRelativeUri().toString());
            if (srv != null) {
                return srv;
            }
        }

        // Use the namespace associated with the location's item's type.

        // Get the type from the location.
        IType type = loc.getType();

        // Without a type there is no namespace to look up, so only the preferred service can still
        // answer.
        if (type == null && preferredService != null) {
            return preferredService;
        }
        if (type == null) {
            String errMsg = NLS.bind(Messages.getServerString("CrudUtils.ErrorMissingServiceForLocation"), //$NON-NLS-1$
                    new Object[] { "CRUD service", loc.toString() }); //$NON-NLS-1$
            throw new UnsupportedOperationException(errMsg);
        }

        // Use the namespace URI for the item type's implementation
        // and get the item CRUD service that handles that namespace.
        ICrudService srv = CrudServiceRegistry.INSTANCE.getCrudServiceByComponent(
                type.getNamespaceURI());
        // This throws only when both the namespace lookup and the fallback come up empty. A
        // registered service always takes precedence over preferredService.
        if (srv == null && preferredService == null) {
            String errMsg = NLS.bind(Messages.getServerString("CrudUtils.ErrorMissingServiceForType"), //$NON-NLS-1$
                    new Object[] { "CRUD service", ItemUtil.typeToName(type) }); //$NON-NLS-1$
            throw new UnsupportedOperationException(errMsg);
        }

        if (srv == null) {
            srv = preferredService;
        }

        return srv;
    }
}

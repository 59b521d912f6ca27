/*
 * Implements ICrudService as a router for items: each item operation looks up the CRUD service
 * registered for the component of the item's type and forwards the call with the same arguments.
 * getType, getItemHandle and getLocation answer from the Location or item alone, without a lookup.
 * Virtual operations, location reads and the serializer and deserializer accessors are not routed
 * and throw UnsupportedOperationException. No state is kept between calls.
 */
package com.ibm.team.gateway.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ICrudDeserializer;
import com.ibm.team.repository.service.ICrudSerializer;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.internal.crud.CrudServiceRegistry;

import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

/**
 * Dispatch each REST operation to the crud service that matches the component for the item or itemType.
 */
public class CrudServiceDispatch extends AbstractService implements ICrudService {

    /**
     * Get the crud service registered for the component of a type. A concrete IType can be obtained from an IItem or an IItemType.
     * @param type The type.
     * @return The crud service by component.
     * @throws TeamRepositoryException
     */
    private ICrudService getCrudService(IType type) throws TeamRepositoryException {
        // The type alone decides which component is asked; a null type is rejected before either
        // registry is consulted.
        if (type == null) {
            throw new IllegalArgumentException("itemType must not be null");
        }

        // Two registry lookups happen on every call, type to component id and then component id to
        // service, with nothing cached here.
        ComponentRegistry registry = ComponentRegistry.INSTANCE;
        String componentId = registry.getComponentId(type);

        CrudServiceRegistry crudReg = CrudServiceRegistry.INSTANCE;
        ICrudService crudService = crudReg.getCrudServiceByComponent(componentId);
        // An unregistered component becomes a checked TeamRepositoryException whose message names
        // the component id, rather than a null being returned.
        if (crudService == null) {
            throw new TeamRepositoryException(MessageFormat.format("There is no service registered for the component \"{0}\"", componentId));
        }
        return crudService;
    }

    @Override
    public IType getType(Location loc) {
        if (loc == null) {
            throw new IllegalArgumentException("location must not be null");
        }
        // Answers from the location alone, so no component service is involved.
        return loc.getType();
    }

    @Override
    public IItemHandle createItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException {
        // The working copy's item type selects the target service; a null working copy fails with
        // NullPointerException before any lookup.
        ICrudService crudService = getCrudService(workingCopy.getItemType());
        return crudService.createItem(workingCopy, args);
    }

    @Override
    public IItem readItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException {
        // Routing uses the handle's item type, so a handle is enough and the item need not be
        // loaded first.
        ICrudService crudService = getCrudService(handle.getItemType());
        return crudService.readItem(handle, args);
    }

    @Override
    public IItemHandle updateItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException {
        ICrudService crudService = getCrudService(workingCopy.getItemType());
        return crudService.updateItem(workingCopy, args);
    }

    @Override
    public void deleteItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException {
        ICrudService crudService = getCrudService(handle.getItemType());
        crudService.deleteItem(handle, args);
    }

    @Override
    public List<IItem> readItemCol(IItemType itemType, Map<String, String[]> parms)
        throws UnsupportedOperationException, TeamRepositoryException {
        // The same itemType both picks the service and is passed to it, so one call never spans
        // more than one component.
        ICrudService crudService = getCrudService(itemType);
        return crudService.readItemCol(itemType, parms);
    }

    @Override
    public void deleteVirtual(Location loc, HttpUtil.MediaType mtype, InputStreamReader reader) throws TeamRepositoryException {
        // None of the virtual operations is routed; each throws UnsupportedOperationException with
        // its own message, though only some declare it.
        throw new UnsupportedOperationException("deleteVirtual not supported");
    }

    public IVirtual readVirtual(Location loc) throws TeamRepositoryException {
        throw new UnsupportedOperationException("read with locations not supported");
    }

    public List<IVirtual> readVirtualCol(IVirtualType type, Map<String, String[]> parms)
        throws UnsupportedOperationException, TeamRepositoryException {
        throw new UnsupportedOperationException("read on virtuals not supported");
    }

    public IVirtual createVirtual(IVirtual item, Map<String, String[]> parms) throws UnsupportedOperationException,
        TeamRepositoryException {
        throw new UnsupportedOperationException("create on virtuals not supported");
    }

    @Override
    public IVirtual updateVirtual(Location loc, IVirtual item, Map<String, String[]> parms)
        throws UnsupportedOperationException, TeamRepositoryException {
        throw new UnsupportedOperationException("update on virtuals");
    }

    /**
     * Serializer and deserializer must come from a component's own service; asking the router for
     * either throws.
     */
    @Override
    public ICrudSerializer getSerializer() {
        // Not used
        throw new UnsupportedOperationException();
    }

    @Override
    public ICrudDeserializer getDeserializer() {
        // Not used
        throw new UnsupportedOperationException();
    }

    @Override
    public IVirtual create(IVirtual item, Location loc) throws UnsupportedOperationException, TeamRepositoryException {
        // Not used
        throw new UnsupportedOperationException();
    }

    @Override
    public IItemHandle getItemHandle(Location loc) {
        // Returns whatever handle the location holds without resolving it; unlike getType, a null
        // location is not checked and fails with NullPointerException.
        return loc.getItemHandle();
    }

    @Override
    public Object read(Location loc) throws UnsupportedOperationException, TeamRepositoryException {
        // Not used
        throw new UnsupportedOperationException();
    }

    @Override
    public Location getLocation(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("obj must not be null");
        }
        if (obj instanceof IItem) {
            IItem item = (IItem) obj;
            // Only items get a location, built from the item with a null second argument; any
            // other object, including a virtual, throws.
            return Location.itemLocation(item, null);
        }
        throw new UnsupportedOperationException("operation not supported for virtuals");
    }
}

package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * The create, read, update and delete operations that a component offers over REST for its items
 * and virtual resources, each found by its location. A component registers its crud service
 * through the crud service extension; the registry finds it by component id or by URI prefix.
 */
public interface ICrudService {

    /**
     * The type of the resource at the location.
     */
    IType getType(Location loc);

    /**
     * The handle of the item at the location.
     */
    IItemHandle getItemHandle(Location loc) throws TeamRepositoryException;

    /**
     * The location of an item or virtual resource.
     */
    Location getLocation(Object item) throws TeamRepositoryException, URISyntaxException;

    IItemHandle createItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException;

    IItem readItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException;

    IItemHandle updateItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException;

    void deleteItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException;

    /**
     * The items of the type that the parameters select.
     */
    List<IItem> readItemCol(IItemType itemType, Map<String, String[]> parms) throws UnsupportedOperationException, TeamRepositoryException;

    /**
     * Reads the resource at the location, an item or a virtual.
     */
    Object read(Location loc) throws UnsupportedOperationException, TeamRepositoryException;

    IVirtual readVirtual(Location loc) throws TeamRepositoryException;

    List<IVirtual> readVirtualCol(IVirtualType type, Map<String, String[]> parms) throws UnsupportedOperationException, TeamRepositoryException;

    IVirtual createVirtual(IVirtual item, Map<String, String[]> parms) throws UnsupportedOperationException, TeamRepositoryException;

    /**
     * Creates the virtual resource at the location.
     */
    IVirtual create(IVirtual item, Location loc) throws UnsupportedOperationException, TeamRepositoryException;

    IVirtual updateVirtual(Location loc, IVirtual item, Map<String, String[]> parms) throws UnsupportedOperationException, TeamRepositoryException;

    void deleteVirtual(Location loc, HttpUtil.MediaType type, InputStreamReader reader) throws TeamRepositoryException;

    /**
     * Writes the service's items and virtuals to responses.
     */
    ICrudSerializer getSerializer();

    /**
     * Reads the service's items and virtuals from requests.
     */
    ICrudDeserializer getDeserializer();
}

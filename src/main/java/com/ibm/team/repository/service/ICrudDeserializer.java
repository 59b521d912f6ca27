package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads the items and virtual resources of a crud service from the bodies of REST requests.
 * Each method returns null when the body could not be read, after reporting the error through
 * the response.
 */
public interface ICrudDeserializer {

    /**
     * A new virtual resource of the type, from the request body.
     */
    IVirtual deserializeVirtual(IVirtualType type, HttpServletRequest req, HttpServletResponse resp) throws IOException, TeamRepositoryException;

    /**
     * A new item of the type, from the request body.
     */
    IItem deserializeNewItem(IItemType itemType, HttpServletRequest req, HttpServletResponse resp) throws IOException, TeamRepositoryException;

    /**
     * A working copy of the item with the changes in the request body applied.
     */
    IItem deserializeWorkingCopy(IItem item, HttpServletRequest req, HttpServletResponse resp) throws IOException, TeamRepositoryException;
}

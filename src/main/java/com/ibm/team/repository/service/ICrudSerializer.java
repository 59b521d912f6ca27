package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes repository content to an HTTP response under a CRUD location, and maps objects back to
 * such locations.
 */
public interface ICrudSerializer {

    /**
     * Each kind has a single and a list form; the list forms write all elements under one
     * location.
     */
    public void serializeItem(HttpServletRequest httpRequest,
                                 HttpServletResponse httpResponse, 
                                 Location location, 
                                 IItem item) throws IOException;
    
    public void serializeItems(HttpServletRequest httpRequest,
                                  HttpServletResponse httpResponse, 
                                  Location location, 
                                  List<IItem> items) throws IOException;
    
    public void serializeVirtual(HttpServletRequest httpRequest,
                                    HttpServletResponse httpResponse, 
                                    Location location, 
                                    IVirtual virtual) throws IOException;
    
    public void serializeVirtuals(HttpServletRequest httpRequest,
                                     HttpServletResponse httpResponse, 
                                     Location location, 
                                     List<IVirtual> virtual) throws IOException;

    /**
     * Serialize the object using the supplied Location as the URI.
     */
    public void serialize(HttpServletRequest httpRequest, 
                             HttpServletResponse httpResponse,
                             Location location,
                             Object obj) throws IOException;
    
    /**
     * Return a CRUD resource location for the object.
     * @param object
     * @return the location of the object
     * @throws TeamRepositoryException 
     */
    public Location getLocation(Object object) throws TeamRepositoryException, URISyntaxException;

    /**
     * Writes the exception as the error response, with the given status, or the one the
     * exception gives when the status is null.
     */
    public void serializeError(HttpServletRequest request,
                               HttpServletResponse response,
                               Throwable ex,
                               Integer status) throws IOException;
}

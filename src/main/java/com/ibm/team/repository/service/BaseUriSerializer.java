/*
 * Maps between repository URIs and items for serialization by delegating to a CRUD service. An
 * incoming URI is parsed into a Location, which the service resolves to an item handle or type. An
 * outgoing object becomes its service location in relative URI form. Failures surface as
 * SerializeException, and parse and URI-retrieval failures are first logged at info level with a
 * localized message naming the input and the cause.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseUriSerializer implements IURISerializer {

    /**
     * The service passed here backs all three lookups and cannot be replaced afterwards, since the
     * field is final.
     */
    BaseUriSerializer(ICrudService crudService) {
        super();
        _crudService = crudService;
    }

    public IItemHandle getItemHandle(URI loc) throws SerializeException {
        Location itemLoc = null;

        try {
            itemLoc = Location.location(loc);
        } catch (TeamRepositoryException e) {
            String msg = NLS.bind(Messages.getServerString("BaseUriSerializer.ErrorLocationSyntax"), //$NON-NLS-1$
                                  new Object[] { loc, e.getMessage() });
            _logger.info(msg);
            throw new SerializeException(msg);
        }

        try {
            // A resolution failure keeps only its message and is not logged, unlike the parse
            // failure above.
            return _crudService.getItemHandle(itemLoc);
        } catch (TeamRepositoryException e) {
            throw new SerializeException(e.getMessage());
        }
    }

    public URI getUri(Object object) throws SerializeException {
        try {
            return _crudService.getLocation(object).toRelativeUri();
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("BaseUriSerializer.ErrorURIRetrieval"), //$NON-NLS-1$
                                  new Object[] { object, e.getMessage() });
            _logger.info(msg);
            throw new SerializeException(msg);
        }
    }

    public IType getType(URI loc) throws SerializeException {
        Location itemLoc = null;

        try {
            itemLoc = Location.location(loc);
        } catch (TeamRepositoryException e) {
            String msg = NLS.bind(Messages.getServerString("BaseUriSerializer.ErrorLocationSyntax"), //$NON-NLS-1$
                                  new Object[] { loc, e.getMessage() });
            _logger.info(msg);
            throw new SerializeException(msg);
        }

        // Only parsing is guarded here, and the type lookup's result is returned directly.
        return _crudService.getType(itemLoc);
    }

    final ICrudService _crudService;

    private static final Log _logger = LogFactory.getLog(BaseUriSerializer.class);
}

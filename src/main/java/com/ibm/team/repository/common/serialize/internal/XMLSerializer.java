/*
 * Every serialize entry point here, for items, item lists, EObjects, virtuals, virtual lists,
 * plain lists and exceptions, throws UnsupportedOperationException before touching the writer, so
 * callers get no XML output. Only the constructor does work, handing its settings to
 * AbstractSerializer.
 */
package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class XMLSerializer extends AbstractSerializer {

    /**
     * Media type, repository URI string, batch flag and URI serializer go straight to
     * AbstractSerializer; this class keeps no state of its own.
     */
    public XMLSerializer(HttpUtil.MediaType mediaType, String uriRepoStr, boolean enableBatchMode, IURISerializer uriSerializer) {
        super(mediaType, uriRepoStr, enableBatchMode, uriSerializer);
    }

    /**
     * Throws before the writer is touched, so a caller that chooses this serializer writes nothing
     * and gets an unchecked exception, not a TeamRepositoryException.
     */
    @Override
    public void serialize(IItem item, Writer writer) throws TeamRepositoryException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public void serialize(List<IItem> items, Writer writer) throws TeamRepositoryException, IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public void serialize(EObject eObject, Writer writer) throws TeamRepositoryException, IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public void serialize(IVirtual virtual, Writer writer) throws TeamRepositoryException, IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public void serializeVirtuals(List<IVirtual> virtuals, Writer writer) throws TeamRepositoryException, IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public void serializeList(List objects, Writer writer) throws TeamRepositoryException, IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public void serializeException(Throwable throwable, Integer responseCode, Writer writer)
            throws TeamRepositoryException, IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

}

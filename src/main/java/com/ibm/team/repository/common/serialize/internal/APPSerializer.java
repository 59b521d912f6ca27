/*
 * Writes items, virtuals, plain EObjects, lists and exceptions as ATOM/APP JSON, but every
 * serialize method here throws UnsupportedOperationException as soon as it is called. Construction
 * still goes through AbstractSerializer's null checks. The media type, repository URI and format
 * flag remain readable through the inherited getters.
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

/**
 * Placeholder implementation for ATOM/APP (JSON) serialization
 * 
 */
@SuppressWarnings({"unchecked", "nls", "boxing"})
public class APPSerializer extends AbstractSerializer {

    // AbstractSerializer rejects a null media type, repository URI or URI serializer with
    // IllegalArgumentException, so all three must be supplied even though format may be either
    // value.
    public APPSerializer(HttpUtil.MediaType type, String repoUri, boolean format, IURISerializer uriSerializer) {
	super(type, repoUri, format, uriSerializer);
    }

    // Throws before writing, so the writer receives no partial output and is left unflushed and
    // open.
    @Override
    public void serialize(IItem item, Writer writer) throws TeamRepositoryException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public void serialize(List<IItem> item, Writer writer) throws TeamRepositoryException, IOException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public void serialize(EObject object, Writer writer) throws TeamRepositoryException, IOException {
	throw new UnsupportedOperationException("not yet implemented");
    }
    
    @Override
    public void serialize(IVirtual item, Writer writer) throws TeamRepositoryException, IOException {
	throw new UnsupportedOperationException("not yet implemented");
    }
    
    @Override
    public void serializeVirtuals(List<IVirtual> items, Writer writer) throws TeamRepositoryException, IOException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    // The raw List parameter accepts any element type; it is not inspected before the exception is
    // thrown.
    @Override
    public void serializeList(List items, Writer writer) throws TeamRepositoryException, IOException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    // Error output is refused the same way; the boxed errorCode may be null since it is never
    // unboxed here.
    @Override
    public void serializeException(Throwable exception, Integer errorCode, Writer writer) throws TeamRepositoryException, IOException {
	throw new UnsupportedOperationException("not yet implemented");
    }

}

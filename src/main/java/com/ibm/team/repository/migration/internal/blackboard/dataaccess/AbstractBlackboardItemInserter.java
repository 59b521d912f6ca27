package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.DocumentMarshaller;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;

/**
 * Base of the rows that write to the blackboard tables. Blackboard values are EMF objects that
 * are not items (such as arbitrary properties); they are stored as documents marshalled the way
 * the document mediator services marshal items.
 */
public abstract class AbstractBlackboardItemInserter extends AbstractRow
{
    private static final Marshaller eObjectMarshaller = new DocumentMarshaller();

    /**
     * Documents are written GZIP-compressed, as the document mediator services write item
     * values; the encoding column records it, so readers decode either form.
     */
    protected final boolean useGZIP = true;

    protected AbstractBlackboardItemInserter()
    {
        super((ItemHandle) null);
    }

    protected void setDocument(PreparedStatement ps, String parameterName, int parameterIndex, EObject eObject)
            throws InternalRepositoryException
    {
        byte[] bytes = marshalObjectToBytes(eObjectMarshaller, eObject);
        setBlob(ps, parameterName, parameterIndex, bytes);
    }

    protected void setDocumentGZIP(PreparedStatement ps, String parameterName, int parameterIndex, EObject eObject)
            throws InternalRepositoryException
    {
        byte[] bytes = marshalObjectToBytesUsingGzip(eObjectMarshaller, eObject);
        setBlob(ps, parameterName, parameterIndex, bytes);
    }
}

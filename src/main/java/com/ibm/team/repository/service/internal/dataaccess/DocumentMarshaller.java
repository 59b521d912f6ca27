/*
 * Marshals EMF objects as the parent EObjectMarshaller does, except that attributes of the
 * repository Timestamp type are written as decimal milliseconds since the epoch. Demarshalling
 * reads the bytes through a new FastDocumentDemarshaller.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.internal.marshal.impl.FastDocumentDemarshaller;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.sql.Timestamp;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

public class DocumentMarshaller extends EObjectMarshaller {

    public DocumentMarshaller() {

        super();
    }

    public DocumentMarshaller(Map options) {

        super(options);
    }

    @Override
    protected String serializeEAttributeValue(EObject eObject, EAttribute attribute) throws MarshallingException {
        // Any attribute of another type takes the parent's path unchanged.
        if (attribute.getEType() != RepositoryPackage.eINSTANCE.getTimestamp()) {
            return super.serializeEAttributeValue(eObject, attribute);
        }

        Object objectValue = eObject.eGet(attribute);
        // An unset or null timestamp yields null rather than text.
        if (objectValue == null) {
            return null;
        }
        Timestamp ts = (Timestamp)objectValue;
        // One second past the epoch becomes "1000"; getTime keeps only whole milliseconds, so
        // sub-millisecond nanos are dropped.
        long ms = ts.getTime();
        String result = Long.toString(ms);
        return result;
    }

    protected Object internalFastDemarshal(byte[] bytes) throws MarshallingException {
        // A fresh demarshaller is built for each call over the given bytes.
        FastDocumentDemarshaller demarshaller = new FastDocumentDemarshaller(bytes);
        return demarshaller.demarshal();
    }

}

/*
 * Subclass of the EObject marshaller, registered under the migration marshaller type. It changes
 * how timestamp-typed attributes are serialized and leaves every other attribute type to the
 * superclass. Fast demarshalling goes through a fast document demarshaller. Stream loading goes
 * through an XML resource that the caller supplies.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * Marshaller used for migration. It differs from the EObject marshaller in that
 * timestamp attributes are written as epoch time in milliseconds instead of a
 * string representation.
 */
public class EObjectMigrationMarshaller extends EObjectMarshaller {
	
	public EObjectMigrationMarshaller(){
		super(EObject.class, MarshallerType.MIGRATION_LITERAL);
	}

	/**
	 * Registers EObject under the migration type like the no-argument constructor, and also
	 * forwards the options map to the superclass.
	 */
	public EObjectMigrationMarshaller(Map options) {
		super(EObject.class, MarshallerType.MIGRATION_LITERAL, options);
	}
	
	protected String serializeEAttributeValue(EObject eObject, EAttribute eAttribute) throws MarshallingException{
		// The attribute's type is compared by identity with the repository package's timestamp
		// data type, so only that exact data type takes this branch.
		if(eAttribute.getEType() == RepositoryPackage.eINSTANCE.getTimestamp()){
			Object value = eObject.eGet(eAttribute);
			// A null value yields null rather than a string.
			if(value == null)
				return null;
			Timestamp ts = (Timestamp)value;
			// Example: a Timestamp one and a half seconds after the epoch gives getTime() 1500 and
			// is written as "1500"; nanoseconds below the millisecond are dropped.
			long time = ts.getTime();
			String stringRepr = Long.toString(time);
			return stringRepr;
		}else{
			return super.serializeEAttributeValue(eObject, eAttribute);
		}
	}
	
	@Override
	protected Object internalFastDemarshal(byte[] dataBuffer) throws MarshallingException {
		// A new demarshaller is built for each call over the whole buffer, so no parsing state is
		// carried between calls.
		FastDocumentDemarshaller demarshaller = new FastDocumentDemarshaller(dataBuffer); 
		return demarshaller.demarshal();
	}
	
	public Object demarshalInputStreamToObject(InputStream inputStream, java.util.Map options, XMLResourceImpl rsrc) throws MarshallingException {
		// This changes the caller's options map so the load uses this marshaller's parser pool;
		// the map passed in must be modifiable.
		options.put(XMLResource.OPTION_USE_PARSER_POOL, xmlParserPool);
		try {
			rsrc.doLoad(inputStream, options);
			// Only the first root object of the loaded resource is returned. An empty resource
			// makes get(0) throw IndexOutOfBoundsException, which is not wrapped the way
			// IOException is.
			EObject root = (EObject)rsrc.getContents().get(0);
			return root;
		} catch (IOException e) {
			throw new MarshallingException(e);
		}
	}
}

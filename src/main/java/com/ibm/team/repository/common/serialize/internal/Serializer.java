package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.serialize.ISerializer;
import com.ibm.team.repository.common.serialize.SerializeException;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.emf.ecore.EObject;

/**
 * Base for format serializers. Subclasses write the graph in serializeEObject.
 */
public abstract class Serializer implements ISerializer{
	private boolean verbose = false;
	
	protected Serializer(){
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean value) {
		verbose = value;
	}

	private String repoUri;

	/**
	 * Set the root of the repository.
	 */
	public void setRepoUri(String uri) {
		repoUri = uri;
	}

	public String getRepoUri() {
		return repoUri;
	}

	/**
	 * Serialize the eObject graph rooted at object
	 */
	public void serialize(Writer writer, EObject eObject) throws SerializeException {
		if (eObject == null)
			throw new IllegalArgumentException("object to serialize must not be null");

		SerializingWriter sWriter;
		// The writer is chosen on each call, so setVerbose affects only later serialize calls.
		if (isVerbose())
			sWriter = new SerializingWriterVerbose(writer);
		else
			sWriter = new SerializingWriter(writer);

		// The root's expected type is its own instance class. For an IItem root this type is
		// assignable to IItem, so the root itself is never morphed into a handle.
		Class expectedType = eObject.eClass().getInstanceClass();
		serializeEObject(sWriter, eObject, expectedType);
		try {
			// Output may stay in sWriter until it is flushed. The caller's writer is not closed.
			sWriter.flush();
		} catch (IOException e) {
			throw SerializeException.from(e);
		}
	}
	
	/**
	 * Returns if the object should be morphed into an item handle.
	 * @param eObject
	 * @param expectedType
	 * @return true if the object should be morphed into an item handle, false otherwise
	 */
	public boolean shouldMorphItemToHandle(EObject eObject, Class expectedType){
		// Morph only when the object is an IItem and the declared type cannot hold an IItem. Where
		// the feature accepts items, the full item is written.
		if (eObject == null)return false;
		if (!(eObject instanceof IItem))return false;

		if (IItem.class.isAssignableFrom(expectedType))
			return false;
		
		return true;
	}

	public EObject morphItemToHandle(EObject item){
		if (item == null)return null;
		return (EObject)((IItem)item).getItemHandle();
	}
	
	public Class getExpectedType(EObject eObject){
		if (eObject == null)return null;
		return eObject.eClass().getInstanceClass();
	}
	
	
	
	/**
	 * Serialize the eObject.
	 * @param sWriter
	 * @param eObject
	 * @param expectedType
	 * @throws SerializeException 
	 */
	protected abstract void serializeEObject(SerializingWriter sWriter, EObject eObject, Class expectedType) throws SerializeException;
	
}

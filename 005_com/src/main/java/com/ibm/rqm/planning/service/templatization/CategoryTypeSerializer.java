/*
 * Reads category type data stored as Java-serialized bytes back into CategoryTypeSerializable
 * arrays. It accepts either the current class or the process-package class with the same name,
 * converting the latter element by element. The XML serializer built by initXMLObjectSerializer
 * gets aliases for the three classes that make up that data.
 */
package com.ibm.rqm.planning.service.templatization;

import com.ibm.rqm.common.service.util.TemplatizationSerializer;
import com.ibm.rqm.common.service.util.XMLObjectSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Serialization of Category information to the database and
 * retrieval.
 * 
 */
public class CategoryTypeSerializer 
	extends TemplatizationSerializer<CategoryTypeSerializable[]> {
	 
	/**
	 * Format version handed to the superclass constructor.
	 */
	private static final int XML_SERIALIZED_VERSION = 1;
	
	public CategoryTypeSerializer() {
		super(XML_SERIALIZED_VERSION);	
	}
	
	@Override
	protected XMLObjectSerializer initXMLObjectSerializer() {
		XMLObjectSerializer objectSerializer = new XMLObjectSerializer(this.getClass().getClassLoader());
		objectSerializer.alias(CategoryTypeSerializable.class);
		objectSerializer.alias(CategorySerializable.class);
		objectSerializer.alias(ValueSetSerializable.class);
		
		return objectSerializer;
	}
	
	@Override
	public CategoryTypeSerializable[] deserializeClass(byte[] buffer) throws TeamRepositoryException
	{	
		// Stays null when the stream holds any other kind of object, so callers can get null back.
		CategoryTypeSerializable[] categoryTypesSerializables = (CategoryTypeSerializable[]) null;
		
		// Create our deserialization input stream.
		ByteArrayInputStream byteIn = null;
		try
		{
			byteIn = new ByteArrayInputStream(buffer);
		
			// Create our object deserialization input stream.
			ObjectInputStream in = null;	
			try
			{
				in = new ObjectInputStream(byteIn);
				// Read the category type serializables object.
				Object obj = in.readObject();
				if(obj instanceof CategoryTypeSerializable[]) {
					categoryTypesSerializables = (CategoryTypeSerializable[])obj;
				} else if (obj instanceof com.ibm.rqm.process.service.templatization.CategoryTypeSerializable[]) {
					com.ibm.rqm.process.service.templatization.CategoryTypeSerializable[] legacySerializables = (com.ibm.rqm.process.service.templatization.CategoryTypeSerializable[]) obj;
					categoryTypesSerializables = new CategoryTypeSerializable[legacySerializables.length];
					for (int i =0; i < categoryTypesSerializables.length; i++) {
						categoryTypesSerializables[i] = new CategoryTypeSerializable(legacySerializables[i]);
					}
				}
			} 
			finally
			{
				// Closed in an inner finally so the object stream is released even when readObject
				// fails.
				if (in != null)
					in.close();
			}
		}
		catch (Exception e)
		{
			// Any failure, including a stream that isn't a valid serialized object or that names a
			// missing class, becomes a TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		finally
		{
			if (byteIn != null) 
				try
				{
					byteIn.close();
				} 
				catch (IOException e)
				{
					throw new TeamRepositoryException(e);
				}
		}
		return categoryTypesSerializables;
	}
}

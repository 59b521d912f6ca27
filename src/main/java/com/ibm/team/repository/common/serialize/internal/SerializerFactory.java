/*
 * Chooses a serializer or deserializer from a format name and, for serializers, a version string,
 * returning a fresh instance per call. Formats and versions match by exact, case-sensitive
 * comparison; an unknown one yields null, while a null format raises IllegalArgumentException.
 */
package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.serialize.IDeserializer;
import com.ibm.team.repository.common.serialize.ISerializer;
import com.ibm.team.repository.common.serialize.ISerializerFactory;
import com.ibm.team.repository.common.serialize.internal.json.JSONSerializer_03;
import com.ibm.team.repository.common.serialize.internal.xml.XMLSerializer_03;
import com.ibm.team.repository.common.serialize.internal.xml.XMLSerializer_04;

/**
 * SerializerFactory returns a serializer or deserializer based on the format and version to use.
 */
public class SerializerFactory implements ISerializerFactory{

	public final static String AttributeSerializeVersion = "serializeVersion";
	
	public IDeserializer getDeserializer(String serializedFormat) {
		if (serializedFormat == null)
			throw new IllegalArgumentException("serializedFormat must not be null");
		
		if("xml".equals(serializedFormat)) //$NON-NLS-1$
			return new com.ibm.team.repository.common.serialize.internal.xml.XMLDeserializer();
		else if("json".equals(serializedFormat)) //$NON-NLS-1$
			return new com.ibm.team.repository.common.serialize.internal.json.JSONDeserializer();
		
		return null;
	}

	public ISerializer getSerializer(String serializedFormat, String serializedVersion) {
		if (serializedFormat == null)
			throw new IllegalArgumentException("serializedFormat must not be null");
		
		if("xml".equals(serializedFormat)){ //$NON-NLS-1$
			// With no version XML defaults to 0.4; only "0.3" and "0.4" are recognized, so "0.5"
			// falls through to null.
			if( serializedVersion == null)
				serializedVersion = "0.4";
			
			if ("0.3".equals(serializedVersion))
				return new XMLSerializer_03();
			else if ("0.4".equals(serializedVersion))
				return new XMLSerializer_04();
		}
		else if("json".equals(serializedFormat)){ //$NON-NLS-1$
			// JSON handles one version here, so a null version becomes 0.3 and any other value
			// returns null.
			if( serializedVersion == null)
				serializedVersion = "0.3";
			
			if ("0.3".equals(serializedVersion))
				return new JSONSerializer_03();
		}
		
		return null;
	}

	public ISerializer getSerializer(String serializedFormat) {
		return getSerializer(serializedFormat, null);
	}

}

/*
 * Marshals characters as primitive data args of the character kind. Both directions of string
 * conversion go through Ecore's ECharacterObject data type. Demarshalling a data arg instead reads
 * the first character of the stored text directly.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;

import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class CharacterMarshaller extends PrimitiveTypeMarshallerImpl {

    public CharacterMarshaller() {
        super();
        setSupportedType(char.class);
        setMarshallerType(MarshallerType.CHARACTER_LITERAL);
    }

    public DataArgType getSupportedDataArgType() {
        return DataArgType.CHARACTER_LITERAL;
    }

    public Object demarshalDataArgToObject(DataArg arg, Class expectedClass) {
        String value = ((PrimitiveDataArg) arg).getValue();
        if (value == null) return null;
        // Only the first character is kept, so "ab" gives 'a', and an empty string throws
        // StringIndexOutOfBoundsException.
        return value.charAt(0);
    }

    public Object demarshalObjectFromString(String object) {
        // Uses the same Ecore data type as marshalObjectToString, so a string this class produced
        // converts back to the same character.
        return EcoreUtil.createFromString(EcorePackage.eINSTANCE.getECharacterObject(),
            object);
    }

    /**
     * this is what allows us to be used for all character objects
     */
	public String marshalObjectToString(Object object)
			throws MarshallingException {
		// Delegates to Ecore's conversion for ECharacterObject instead of the inherited string
		// conversion.
		return EcoreUtil.convertToString(EcorePackage.eINSTANCE.getECharacterObject(), object);
	}
}

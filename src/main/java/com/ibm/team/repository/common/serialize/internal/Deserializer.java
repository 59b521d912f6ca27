/*
 * Base for deserializers that turns a string into a primitive value of the expected class. The
 * shared primitive registry picks a handler for the class, and that handler does the conversion.
 * Classes without a handler fail with a localized SerializeException.
 */
package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.serialize.IDeserializer;
import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

/**
 * Abstract base class for all deserializers.
 *
 */
public abstract class Deserializer implements IDeserializer {

    private static final IPrimitiveRegistry PrimitiveReg = IPrimitiveRegistry.INSTANCE;
    
    @Override
    public Object deserializeString(String string, Class expectedType) throws SerializeException {
	// expectedType must be non-null, because its name is read below for the error message when no
	// handler is found.
	IPrimitiveHandler primHandler = PrimitiveReg.getHandler(expectedType);
	if (primHandler == null){
	    String msg = NLS.bind(Messages.getServerString("Deserializer.UnknownPrimitiveType"), expectedType.getName()); //$NON-NLS-1$
	    throw new SerializeException(msg);
	}
	// The handler decides how an empty or malformed string is treated; this method passes the
	// string through unchanged.
	return primHandler.stringToObject(string);
    }
    
}

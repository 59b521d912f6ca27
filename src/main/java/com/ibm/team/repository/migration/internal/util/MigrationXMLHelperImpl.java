/*
 * Changes certain values before normal EMF XML parsing assigns them. A build engine's "active"
 * flag given as "1" or "0" becomes "true" or "false". A component entry's long-typed state field
 * given as an underscore-prefixed UUID becomes a long derived from that UUID's MD5 hash. A system
 * property can also make string parsing skip the superclass's createFromString.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.internal.marshal.util.WebServicesXMLHelperImpl;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.xmi.XMLResource;

public class MigrationXMLHelperImpl extends WebServicesXMLHelperImpl {

	private static final String TRUE = Boolean.TRUE.toString();
	private static final String FALSE = Boolean.FALSE.toString();
	private static final String BUILD_ENGINE = "BuildEngine";
	private static final String ACTIVE = "active";
	private static final String COMPONENT_ENTRY = "ComponentEntry";
	private static final String CONFIGURATION_STATE = "configurationState";
	private static final String CHANGE_HISTORY_STATE = "changeHistoryState";
	private static final EDataType ELONG_TYPE = EcorePackage.eINSTANCE.getELong();
	

	public MigrationXMLHelperImpl() {
		super();
	}

	public MigrationXMLHelperImpl(XMLResource resource) {
		super(resource);
	}
	
	/**
	 * All other features and values pass to the superclass unchanged, including "active" values
	 * other than "1" and "0".
	 */
	public void setValue(EObject object, EStructuralFeature feature, Object value, int position) {
    	if (feature.getEContainingClass().getName().equals(BUILD_ENGINE) &&
    		feature.getName().equals(ACTIVE)) {
    		if ("1".equals(value)) {
    			value= TRUE;
    		} else if ("0".equals(value)) {
    			value= FALSE;
    		}
    	}
    	
		if(feature.getEContainingClass().getName().equals(COMPONENT_ENTRY)) {
			String featureName= feature.getName();
			if(featureName.equals(CONFIGURATION_STATE)) {
				if(feature.getEType().equals(ELONG_TYPE)) {
					// Only strings starting with "_" are converted, so numeric state ids already
					// in long form parse as before.
					if(((String)value).startsWith("_")) { // UUID value, convert it to a long state id
						value= this.convertUUIDToLong((String)value);
					}
				}
			} else if(featureName.equals(CHANGE_HISTORY_STATE)) { 
				if(feature.getEType().equals(ELONG_TYPE)) {
					if(((String)value).startsWith("_")) { // UUID value, convert it to a long state id
						value= this.convertUUIDToLong((String)value);
					}
				}
			}
		}		

    	super.setValue(object, feature, value, position);
	}
	
	/**
	 * Packs the first 8 MD5 bytes, big-endian, into a decimal string, so the same id always maps
	 * to the same value. For example, a digest starting 0x01 followed by seven 0x00 bytes gives
	 * 2^56, which is 72057594037927936. A first byte of 0x80 or more gives a negative value.
	 */
	public String convertUUIDToLong(String id) {
		try
		{
			MessageDigest digest= MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			byte[] result= digest.digest(id.getBytes("UTF-8")); //$NON-NLS-1$
			long state= 0;
			for(int i= 0; i < 8; i++) 
			{
				// The mask keeps a byte such as 0xF0 from sign-extending to ...FFF0 and
				// overwriting the bits shifted in before it.
				state= state << 8 | result[i] & 0xff;
			}
			if(state == 0) 
			{
				state++; // check against 0, reserved for no state id
			}
			return String.valueOf(state);
		}
		catch(NoSuchAlgorithmException ex)
		{
			throw new RuntimeException(ex);
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new RuntimeException(ex);
		}
	}
    
    /**
     * Unless the property holds exactly "true", parsing calls doCreateFromString directly and
     * bypasses the superclass override.
     */
    protected Object createFromString(EFactory factory, EDataType type, String value) {
        if (!shouldDecodeControlCharacters()) {
            return doCreateFromString(factory, type, value);
        }
        return super.createFromString(factory, type, value);
    }
    
    private static boolean shouldDecodeControlCharacters() {
        // The property is read on every call and defaults to "true". The comparison is
        // case-sensitive, so "TRUE" counts as false.
        String value = System.getProperty("com.ibm.team.repository.common.serialize.decodeControlCharacters", TRUE);
        return value.equals(TRUE);
    }
    
}

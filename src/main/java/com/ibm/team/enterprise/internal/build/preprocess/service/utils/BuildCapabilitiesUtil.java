/*
 * Records required build-toolkit capabilities as bits of a hexadecimal number held in the build
 * property team.enterprise.build.toolkit.capabilitiesRequired, and turns that number back into
 * readable names. setBuildCapabilityRequired reads the value, sets a bit and writes it back, so
 * repeated calls accumulate; the other two methods only read the property.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;

import java.math.BigInteger;
import java.util.Map;

/**
 * Utility for setting and getting bits regarding build capabilities required
 */
public class BuildCapabilitiesUtil {

	private static final int SIXTEEN = 16;

	private BuildCapabilitiesUtil() {
		// avoid instantiation
	}

	public static void setBuildCapabilityRequired(Map<String, String> buildProperties, int capability){
		if(buildProperties != null){
			String s = buildProperties.get("team.enterprise.build.toolkit.capabilitiesRequired"); //$NON-NLS-1$
			// A missing property starts from zero; e.g. stored "5" with capability 1 sets bit 1
			// and stores "7". A value that is not valid hex throws NumberFormatException, and a
			// negative capability makes setBit throw ArithmeticException.
			BigInteger buildCapabilityRequired = s != null?new BigInteger(s,SIXTEEN):new BigInteger("0");   //$NON-NLS-1$
			buildCapabilityRequired = buildCapabilityRequired.setBit(capability);
			buildProperties.put("team.enterprise.build.toolkit.capabilitiesRequired", buildCapabilityRequired.toString(SIXTEEN)); //$NON-NLS-1$
		}
	}

	public static boolean isAnyBuildCapabilityRequired(Map<String, String> buildProperties) {
		// Only presence is checked, so a stored "0" still counts as a requirement.
		if(buildProperties != null && buildProperties.get("team.enterprise.build.toolkit.capabilitiesRequired") != null){ //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}
	
	public static String getBuildCapabilitiesRequired(Map<String, String> buildProperties) {
		String capabilityNames = "";
		if(buildProperties != null){
			String s = buildProperties.get("team.enterprise.build.toolkit.capabilitiesRequired"); //$NON-NLS-1$
			if(s != null){
				// Bits 0 to 7 each map to a message name, appended in bit order; higher bits are
				// ignored. E.g. "5" lists the bit 0 and bit 2 names.
				BigInteger capabilitiesRequired = new BigInteger(s,SIXTEEN);
				if(capabilitiesRequired.testBit(0)){
					capabilityNames = addStringDelimitedWithCommas(capabilityNames, Messages.BuildCapabilitiesUtil_TRANSLATOR_OUTPUT_RENAMING);
				}
				if(capabilitiesRequired.testBit(1)){
					capabilityNames = addStringDelimitedWithCommas(capabilityNames, Messages.BuildCapabilitiesUtil_ZOS_LINKEDIT_SUPPORT);
				}
				if(capabilitiesRequired.testBit(2)){
					capabilityNames = addStringDelimitedWithCommas(capabilityNames, Messages.BuildCapabilitiesUtil_SIMULATION_SUPPORT);
				}
				if(capabilitiesRequired.testBit(3)){
					capabilityNames = addStringDelimitedWithCommas(capabilityNames, Messages.BuildCapabilitiesUtil_LOG_LOADING_SUPPORT);
				}
				if(capabilitiesRequired.testBit(4)){
					capabilityNames = addStringDelimitedWithCommas(capabilityNames, Messages.BuildCapabilitiesUtil_INSTREAMDD_SUPPORT);
				}
				if(capabilitiesRequired.testBit(5)){
					capabilityNames = addStringDelimitedWithCommas(capabilityNames, Messages.BuildCapabilitiesUtil_CONDITIONAL_SYSDEF_SUPPORT);
				}
				if(capabilitiesRequired.testBit(6)){
					capabilityNames = addStringDelimitedWithCommas(capabilityNames, Messages.BuildCapabilitiesUtil_DELETE_OUTPUT_SUPPORT);
				}
				if(capabilitiesRequired.testBit(7)){
					capabilityNames = addStringDelimitedWithCommas(capabilityNames, Messages.BuildCapabilitiesUtil_SEQUENTIAL_SUPPORT);
				}
			}
		}
		return capabilityNames;
	}

	/**
	 * Joins with a bare comma and no space; a null or empty current returns the addition alone.
	 */
	private static String addStringDelimitedWithCommas(String current, String addition) {
		String rval;
		if(current == null || current.length() == 0){
			rval = addition;
		}else{
			rval = new StringBuilder(current).append(",").append(addition).toString();    //$NON-NLS-1$
		}
		return rval;
	}
}

/*
 * Creates an object from a type name by passing the request to the runtime object's
 * newInstanceByName; the new instance comes back through the callback instead of a return value.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;

public class WebInstanceCreator extends DojoObject implements IInstanceCreator {
    	

    	/**
    	 * Native and inlined to the runtime object reference, which is the receiver of the
    	 * newInstanceByName call below.
    	 */
    	@Inline("@{com.ibm.jdojo.lang.Runtime}")
    	public static native Object types();
        	
    	@Override
    	public <T> void newInstance(String typeName, Types.INewInstanceCallback<T> callback, Object[] constructorArgs) {
    		
    		// arguments for newInstanceByName: type name, callback, then the constructor arguments
    		Object[] allParams= new Object[0];
    		JSArrays.push(allParams, typeName);
    		JSArrays.push(allParams, callback);
    		// The constructor arguments go after the callback, so a constructor with two arguments
    		// leads to four parameters in all.
    		JSArrays.pushArray(allParams, constructorArgs);
    		
    		Functions.applyDirect(types(), "newInstanceByName", allParams);    		

    	}
    }

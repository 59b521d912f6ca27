/*
 * Lists an EClass's structural features, inherited ones included, in the order the class reports
 * them, with every transient feature removed.
 */
package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.serialize.SerializeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public class Util {
	private Util(){}
	public static List getStructuralFeatures(EClass eClass,Class declaredClass) throws SerializeException{
		List sfs = eClass.getEAllStructuralFeatures();
		// Works on a copy, so removing transient features leaves the EClass's own feature list
		// untouched.
		sfs = new ArrayList(sfs);
		// remove any transient structural features. 
		for (Iterator iter = sfs.iterator(); iter.hasNext();)
		{
			EStructuralFeature sf = (EStructuralFeature)iter.next();
			if (sf.isTransient()) iter.remove();
		}
		return sfs;
	}
}

package com.ibm.team.datawarehouse.service.scm.internal.util;

import com.ibm.team.datawarehouse.service.scm.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.service.scm.internal.StreamDTO;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The switch over the classes of the scm data warehouse model: {@link #doSwitch(EObject)} calls the
 * <code>caseXXX</code> method of the object's class, then of its super classes, until one returns a
 * result that is not null; an object of no class of the model goes to {@link #defaultCase(EObject)}.
 */
public class DatawarehouseSwitch {

	protected static DatawarehousePackage modelPackage;

	public DatawarehouseSwitch() {
		if (modelPackage == null) {
			modelPackage = DatawarehousePackage.eINSTANCE;
		}
	}

	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		List<EClass> eSuperTypes = theEClass.getESuperTypes();
		return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch(eSuperTypes.get(0), theEObject);
	}

	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case DatawarehousePackage.STREAM_DTO: {
				Object result = caseStreamDTO((StreamDTO) theEObject);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			default:
				return defaultCase(theEObject);
		}
	}

	/**
	 * @return the result for a stream; null goes on to the default case
	 */
	public Object caseStreamDTO(StreamDTO object) {
		return null;
	}

	/**
	 * @return the result for an object no other case answered
	 */
	public Object defaultCase(EObject object) {
		return null;
	}
}

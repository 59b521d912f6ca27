/*
 * Picks the ISaveFeature implementation that writes one EMF attribute's value at a given statement
 * parameter index. createSaveAttribute reads the attribute's data type from the FeatureMap and
 * compares it by identity against Ecore and repository data type singletons. It then builds the
 * matching saver, or throws UnsupportedOperationException naming the feature path when no branch
 * matches.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EcorePackage;

public class SaveFeatureFactory {

    public static ISaveFeature createSaveAttribute(FeatureMap featureMap, int paramaterIndex) {
        // The cast requires the mapped feature to be an EAttribute; a reference feature fails here
        // with ClassCastException.
        EDataType dataType = ((EAttribute) featureMap.getFeature()).getEAttributeType();
        ISaveFeature saver = null;
    
        // Pick the saver matching the attribute's data type.
        if (dataType == EcorePackage.eINSTANCE.getEString()) {
            saver = new SaveString(featureMap, paramaterIndex);
        } else if (dataType == EcorePackage.eINSTANCE.getEBoolean() || dataType == EcorePackage.eINSTANCE.getEBooleanObject()) {
            // Primitive and boxed forms share one saver, so both EBoolean and EBooleanObject
            // attributes get SaveBoolean.
            saver = new SaveBoolean(featureMap, paramaterIndex);
        } else if (dataType == EcorePackage.eINSTANCE.getEInt() || dataType == EcorePackage.eINSTANCE.getEIntegerObject()) {
            saver = new SaveInteger(featureMap, paramaterIndex);
        } else if (dataType == EcorePackage.eINSTANCE.getEBigDecimal()) {
            saver = new SaveBigDecimal(featureMap, paramaterIndex);
        } else if (dataType == UUID_DATA_TYPE) {
            // Compared against UUID_DATA_TYPE, which is read once from RepositoryPackage when the
            // class loads.
            saver = new SaveUUID(featureMap, paramaterIndex);
        } else if (dataType instanceof EEnum) {
            // Matched by instanceof rather than identity, so every enum type, whatever its
            // literals, goes to SaveEnumValue.
            saver = new SaveEnumValue(featureMap, paramaterIndex);
        } else if (dataType == EcorePackage.eINSTANCE.getELong() || dataType == EcorePackage.eINSTANCE.getELongObject()) {
            saver = new SaveLong(featureMap, paramaterIndex);
        } else if (dataType == EcorePackage.eINSTANCE.getEFloat() || dataType == EcorePackage.eINSTANCE.getEFloatObject()) {
            saver = new SaveFloat(featureMap, paramaterIndex);
        } else if (dataType == EcorePackage.eINSTANCE.getEDouble() || dataType == EcorePackage.eINSTANCE.getEDoubleObject()) {
            saver = new SaveDouble(featureMap, paramaterIndex);
        } else if (dataType == RepositoryPackage.eINSTANCE.getTimestamp()) {
            saver = new SaveTimestamp(featureMap, paramaterIndex);
        } else if (dataType == EcorePackage.eINSTANCE.getEDate()) {
            saver = new SaveDate(featureMap, paramaterIndex);
        } else {
            throw new UnsupportedOperationException(NLS.bind("Attribute data type not supported: {0}: {1}", new Object[]{featureMap.computeFeaturePath(), dataType.getName()}));
        }
        
        // Never null here, because every branch above either assigns saver or throws.
        return saver;
    }

    ////////
    // Fields
    ////////
    
    public static final EDataType UUID_DATA_TYPE = RepositoryPackage.eINSTANCE.getUUID(); 
}

/*
 * Builds the marshallers that convert values and finds one by Java class, by marshaller type or by
 * data argument type. The constructor fills the registries once: a map from class to primitive
 * marshaller, two ordered lists for complex and array marshallers, and a single object array
 * marshaller. Lookups only read these registries, and list order decides which marshaller wins
 * when several can handle a type. The class also turns the package's two enums and its Class data
 * type to and from strings for EMF.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshalPackage;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingExceptionReasonCode;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class MarshalFactoryImpl extends EFactoryImpl implements MarshalFactory {
	
	/**
	 * Keyed by Class. Most marshallers are stored twice, under the type they report and under a
	 * wrapper class such as Integer, so values() can yield the same marshaller more than once.
	 * HashMap iteration order is not insertion order.
	 */
	private HashMap registeredPrimitiveMarshallers = new HashMap();
    /**
     * Searched in insertion order by canMarshal, so an earlier entry takes any class that a later
     * one could also handle.
     */
    private List    registeredComplexMarshallers   = new ArrayList();
    private List    registeredArrayMarshallers     = new ArrayList();
    
    /**
     * Kept apart from the array list and tried before it. The DataArgType lookup also consults it,
     * but the MarshallerType lookup does not.
     */
    private Marshaller objectArrayMarshaller;
	
	/**
	 * Returns the factory registered under the package namespace URI if there is one. Any
	 * exception from the lookup or the cast is logged, and a fresh instance is built instead.
	 */
	public static MarshalFactory init() {
        try {
            MarshalFactory theMarshalFactory = (MarshalFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.common.marshaller"); 
            if (theMarshalFactory != null) {
                return theMarshalFactory;
            }
        }
        catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new MarshalFactoryImpl();
    }

	/**
	 * Each instance builds its own marshaller objects, except WebServicesMarshaller.INSTANCE,
	 * which every instance shares.
	 */
	public MarshalFactoryImpl() {
		super();
		initializeMarshallers();
	}
	
	/**
	 * Must finish before any lookup. getArrayMarshaller dereferences objectArrayMarshaller, which
	 * stays null until the last step here runs.
	 */
	private void initializeMarshallers() {
		initializePrimitiveMarshallers();
		initializeComplexMarshallers();
		initializeArrayMarshallers();
		initializeObjectArrayMarshaller();
	}
	
	/**
	 * String, Date, Timestamp and UUID marshallers are keyed only under their reported type.
	 * Lookups match the exact Class key, so a subclass of a key is not found in this map.
	 */
	private void initializePrimitiveMarshallers() {
    	CharacterMarshaller characterMarshaller = new CharacterMarshaller();
        registeredPrimitiveMarshallers.put(characterMarshaller.getSupportedType(), characterMarshaller);
        registeredPrimitiveMarshallers.put(Character.class, characterMarshaller);
        
        ByteMarshaller byteMarshaller = new ByteMarshaller();
        registeredPrimitiveMarshallers.put(byteMarshaller.getSupportedType(), byteMarshaller);
        registeredPrimitiveMarshallers.put(Byte.class, byteMarshaller);
        
        BooleanMarshaller booleanMarshaller = new BooleanMarshaller();
        registeredPrimitiveMarshallers.put(booleanMarshaller.getSupportedType(), booleanMarshaller);
        registeredPrimitiveMarshallers.put(Boolean.class, booleanMarshaller);

        StringMarshaller stringMarshaller = new StringMarshaller();
        registeredPrimitiveMarshallers.put(stringMarshaller.getSupportedType(), stringMarshaller);
        
        IntegerMarshaller integerMarshaller = new IntegerMarshaller();
        registeredPrimitiveMarshallers.put(integerMarshaller.getSupportedType(), integerMarshaller);
        registeredPrimitiveMarshallers.put(Integer.class, integerMarshaller);
        
        ShortMarshaller shortMarshaller = new ShortMarshaller();
        registeredPrimitiveMarshallers.put(shortMarshaller.getSupportedType(), shortMarshaller);
        registeredPrimitiveMarshallers.put(Short.class, shortMarshaller);
        
        LongMarshaller longMarshaller = new LongMarshaller();
        registeredPrimitiveMarshallers.put(longMarshaller.getSupportedType(), longMarshaller);
        registeredPrimitiveMarshallers.put(Long.class, longMarshaller);
        
        DoubleMarshaller doubleMarshaller = new DoubleMarshaller();
        registeredPrimitiveMarshallers.put(doubleMarshaller.getSupportedType(), doubleMarshaller);
        registeredPrimitiveMarshallers.put(Double.class, doubleMarshaller);
        
        BigDecimalMarshaller bigDecimalMarshaller = new BigDecimalMarshaller();
        registeredPrimitiveMarshallers.put(bigDecimalMarshaller.getSupportedType(), bigDecimalMarshaller);
        registeredPrimitiveMarshallers.put(BigDecimal.class, bigDecimalMarshaller);
        
        DateMarshaller dateMarshaller = new DateMarshaller();
        registeredPrimitiveMarshallers.put(dateMarshaller.getSupportedType(), dateMarshaller);
        TimestampMarshaller timstampMarshaller = new TimestampMarshaller();
        registeredPrimitiveMarshallers.put(timstampMarshaller.getSupportedType(), timstampMarshaller);
        UUIDMarshaller uuidMarshaller = new UUIDMarshaller();
        registeredPrimitiveMarshallers.put(uuidMarshaller.getSupportedType(), uuidMarshaller);
    }
    
    /**
     * Insertion order is search order, so the enumerator marshaller is asked before the EObject,
     * JSON, migration and web services marshallers.
     */
    private void initializeComplexMarshallers() {
    	EnumeratorMarshaller enumeratorMarshaller = new EnumeratorMarshaller();
        registeredComplexMarshallers.add(enumeratorMarshaller);
        
        EObjectMarshaller eObjectMarshaller = new EObjectMarshaller();
        registeredComplexMarshallers.add(eObjectMarshaller);
        
        EObjectJSONMarshaller jsonMarshaller = new EObjectJSONMarshaller();
        registeredComplexMarshallers.add(jsonMarshaller);

        EObjectMigrationMarshaller migrationMarshaller = new EObjectMigrationMarshaller();
        registeredComplexMarshallers.add(migrationMarshaller);

        registeredComplexMarshallers.add(WebServicesMarshaller.INSTANCE);
    }
    
    /**
     * Searched in this order, with the complex array marshaller asked last.
     */
    private void initializeArrayMarshallers() {
    	PrimitiveArrayMarshaller primitiveArrayMarshaller = new PrimitiveArrayMarshaller();
    	registeredArrayMarshallers.add(primitiveArrayMarshaller);
    	
    	BooleanArrayMarshaller booleanArrayMarshaller = new BooleanArrayMarshaller();
    	registeredArrayMarshallers.add(booleanArrayMarshaller);
    	
    	IntegerArrayMarshaller integerArrayMarshaller = new IntegerArrayMarshaller();
    	registeredArrayMarshallers.add(integerArrayMarshaller);
    	
    	UUIDArrayMarshaller uuidArrayMarshaller = new UUIDArrayMarshaller();
    	registeredArrayMarshallers.add(uuidArrayMarshaller);
    	
    	ComplexArrayMarshaller complexArrayMarshaller = new ComplexArrayMarshaller();
    	registeredArrayMarshallers.add(complexArrayMarshaller);
    }
    
    private void initializeObjectArrayMarshaller() {
    	objectArrayMarshaller = new ObjectArrayMarshaller();
    }

	/**
	 * Array classes go only to the array path. For any other class, an exact key in the primitive
	 * map wins; otherwise the first complex marshaller whose canMarshal returns true is used. The
	 * result is null if nothing matches. For example, Integer.class hits the IntegerMarshaller
	 * through its wrapper key without asking any complex marshaller.
	 */
	public Marshaller getMarshaller(Class classToMarshal) {
		if(classToMarshal.isArray())
			return getArrayMarshaller(classToMarshal);
		
		Marshaller marshaller = (Marshaller)registeredPrimitiveMarshallers.get(classToMarshal);
		if(marshaller == null){
			for(Iterator i = registeredComplexMarshallers.iterator(); i.hasNext();){
				Marshaller m = (Marshaller)i.next();
				if(m.canMarshal(classToMarshal)){
					marshaller = m;
					break;
				}
			}
		}
		
		return marshaller;
	}
	
	/**
	 * The object array marshaller gets the first refusal, then the list is scanned in order. The
	 * result is null if no marshaller accepts the class.
	 */
	private Marshaller getArrayMarshaller(Class classToMarshal){
		if(objectArrayMarshaller.canMarshal(classToMarshal))
			return objectArrayMarshaller;
		Marshaller m = null;
		for(Iterator i = registeredArrayMarshallers.iterator(); i.hasNext();){
			Marshaller possibleM = (Marshaller)i.next();
			if(possibleM.canMarshal(classToMarshal)){
				m = possibleM;
				break;
			}
		}

		return m;
	}

	/**
	 * Returns the first primitive marshaller, then the first complex marshaller, whose marshaller
	 * type equals the argument, and null if none does. Array marshallers are never searched here.
	 */
	public Marshaller getMarshaller(MarshallerType marshallerType) {
		for(Iterator it = registeredPrimitiveMarshallers.values().iterator(); it.hasNext();) {
			Marshaller marshaller = (Marshaller)it.next();
			if(marshaller.getMarshallerType().equals(marshallerType)) {
				return marshaller;
			}
		}
		for(Iterator it = registeredComplexMarshallers.iterator(); it.hasNext();) {
			Marshaller marshaller = (Marshaller)it.next();
			if(marshaller.getMarshallerType().equals(marshallerType)) {
				return marshaller;
			}
		}
		
		return null;
	}

	/**
	 * The search order is primitive marshallers, then the object array marshaller, then complex
	 * marshallers, with null if none supports the type. The other array marshallers are not
	 * searched.
	 */
	public Marshaller getMarshaller(DataArgType dataArgType) {
		for(Iterator it = registeredPrimitiveMarshallers.values().iterator(); it.hasNext();) {
			Marshaller marshaller = (Marshaller)it.next();
			if(marshaller.getSupportedDataArgType().equals(dataArgType)) {
				return marshaller;
			}
		}
		if(objectArrayMarshaller.getSupportedDataArgType().equals(dataArgType))
			return objectArrayMarshaller;
		
		for(Iterator it = registeredComplexMarshallers.iterator(); it.hasNext();) {
			Marshaller marshaller = (Marshaller)it.next();
			if(marshaller.getSupportedDataArgType().equals(dataArgType)) {
				return marshaller;
			}
		}
		
		return null;
	}

	/**
	 * The switch has no cases, so every call throws. The package's three classes are all declared
	 * abstract in MarshalPackageImpl.
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
	}

	/**
	 * Dispatches on the package's classifier ID constants; any other data type throws.
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case MarshalPackage.MARSHALLER_TYPE:
				return createMarshallerTypeFromString(eDataType, initialValue);
			case MarshalPackage.MARSHALLING_EXCEPTION_REASON_CODE:
				return createMarshallingExceptionReasonCodeFromString(eDataType, initialValue);
			case MarshalPackage.CLASS:
				return createClassFromString(eDataType, initialValue);
		}
		throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
	}

	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case MarshalPackage.MARSHALLER_TYPE:
				return convertMarshallerTypeToString(eDataType, instanceValue);
			case MarshalPackage.MARSHALLING_EXCEPTION_REASON_CODE:
				return convertMarshallingExceptionReasonCodeToString(eDataType, instanceValue);
			case MarshalPackage.CLASS:
				return convertClassToString(eDataType, instanceValue);
		}
		throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
	}

	/**
	 * MarshallerType.get returns null for an unknown literal, which is turned into an
	 * IllegalArgumentException naming both the value and the data type.
	 */
	public MarshallerType createMarshallerTypeFromString(EDataType eDataType, String initialValue) {
		MarshallerType result = MarshallerType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * A null value stays null rather than becoming a string.
	 */
	public String convertMarshallerTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	public MarshallingExceptionReasonCode createMarshallingExceptionReasonCodeFromString(EDataType eDataType, String initialValue) {
		MarshallingExceptionReasonCode result = MarshallingExceptionReasonCode.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertMarshallingExceptionReasonCodeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Delegates to EFactoryImpl's generic conversion for the Class data type, which the package
	 * declares serializable.
	 */
	public Class createClassFromString(EDataType eDataType, String initialValue) {
		return (Class)super.createFromString(eDataType, initialValue);
	}

	public String convertClassToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * The cast holds only when the package linked to this factory is a MarshalPackage.
	 */
	public MarshalPackage getMarshalPackage() {
		return (MarshalPackage)getEPackage();
	}

	public static MarshalPackage getPackage() {
		return MarshalPackage.eINSTANCE;
	}

}

package com.ibm.team.enterprise.scd.common.api;

import com.ibm.team.filesystem.common.IFileItemHandle;

import java.util.List;

/**
 * A factory for creating SCD objects.
 */
public interface IScdPropertyFactory 
{
    /** The namespace for property defined by dependency properties */
    String DEPENDENCY_NAMESPACE = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/";
    /** The namespace for scm/bldtk properties */
    String SCM_NAMESPACE = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/";

    /** The property name for a dependency */
    String DEPENDENCY_PROPERTY_NAME = "dependency";
    /** The property name used to store the dependency logical name */ 
    String DEPENDENCY_LOGICAL_NAME = "dependencyLogicalName";
    /** The property name used to stored the dependency fileType */
    String DEPENDENCY_FILE_TYPE = "dependencyFileType";
    /** The property name used to stored the dependency path */
    String DEPENDENCY_PATH = "dependencyPath";
    /** The property name used to stored the dependency reference type */
    String DEPENDENCY_REFERENCE_TYPE = "dependencyReferenceType";
    
    /**
     * Create a new SCD property file for the given file.
     * 
     * @param file  The file handle associated with the property file.
     * 
     * @return A new property file associated with the given file.
     */
    IScdPropertyFile createPropertyFile(IFileItemHandle file);
    
    /**
     * Create a property with boolean value. This property will be static.
     */
    IScdProperty createBooleanProperty(String namespace, String name, boolean value);
    
    /**
     * Create a property with String value. This property will be static.
     */
    IScdProperty createStringProperty(String namespace, String name, String value);
    
    /**
     * Create a property with Number value. This property will be static.
     */
    IScdProperty createNumberProperty(String namespace, String name, Number value);
    
    /**
     * Create a property with int value. This property will be static.
     */
    IScdProperty createNumberProperty(String namespace, String name, int value);
    
    /**
     * Create a property with float value. This property will be static.
     */
    IScdProperty createNumberProperty(String namespace, String name, float value);
    
    /**
     * Create a property with List value. This property will be static.
     */
    IScdProperty createPropertyListProperty(String namespace, String name, List<IScdProperty> value);
    
    /**
     * Create a property with boolean value. This property will be dynamic (i.e. scan generated).
     */
    IScdProperty createBooleanScanProperty(String namespace, String name, boolean value);
    
    /**
     * Create a property with String value. This property will be dynamic.
     */
    IScdProperty createStringScanProperty(String namespace, String name, String value);
    
    /**
     * Create a property with Number value. This property will be dynamic.
     */
    IScdProperty createNumberScanProperty(String namespace, String name, Number value);
    
    /**
     * Create a property with int value. This property will be dynamic.
     */
    IScdProperty createNumberScanProperty(String namespace, String name, int value);
    
    /**
     * Create a property with float value. This property will be dynamic.
     */
    IScdProperty createNumberScanProperty(String namespace, String name, float value);
    
    /**
     * Create a property with List value. This property will be dynamic.
     */
    IScdProperty createPropertyListScanProperty(String namespace, String name, List<IScdProperty> value);

    /**
     * Creates a dependency property
     */
    IScdProperty createDependencyProperty(String namespace, String path, String logicalPath, String fileType);
    
    /**
     * Creates a dependency property
     */
    IScdProperty createDependencyProperty(String namespace, String path, String logicalPath,
            String fileType, List<IScdProperty> properties);
    
    /**
     * Creates a dependency scan property
     */
    IScdProperty createScanDependencyProperty(String namespace, String path, String logicalPath, String fileType);
    
    /**
     * Creates a dependency scan property
     */
    IScdProperty createScanDependencyProperty(String namespace, String path, String logicalPath, 
            String fileType, List<IScdProperty> properties);
    
    /**
     * Create a property with the given value.
     */
    IScdProperty createProperty(String namespace, String name, IScdPropertyValue value);
    
    /**
     * Create a property with the given value. This property will be dynamic.
     */
    IScdProperty createScanProperty(String namespace, String name, IScdPropertyValue value);
    
    /** 
     * Create a new property value from a String.
     * The property type for the value will be String
     */
    IScdPropertyValue createPropertyValue(String value);

    /** 
     * Create a new property value from a Boolean
     * The property type for the value will be Boolean 
     */
    IScdPropertyValue createPropertyValue(Boolean value);

    /** 
     * Create a new property value from a Number
     * The property type for the value will be Number 
     */
    IScdPropertyValue createPropertyValue(Number value);
    
    /** 
     * Create a new property value from a List of properties.
     * The property type for the value will be PropertyList. 
     */
    IScdPropertyValue createPropertyValue(List<IScdProperty> value);

}

/*
 * Builds property files, properties and property values for the source code data model. Every
 * property builder validates the namespace and name, and also the value when it is an object, then
 * constructs an ScdProperty whose last argument picks scan or non-scan. The createXScanProperty
 * builders differ from their plain twins only in passing true. Dependency builders compose four
 * string scan properties into a list-valued parent and may append caller extras. Value builders
 * wrap a single non-null object with no namespace or name.
 */
package com.ibm.team.enterprise.scd.internal.common.api;

import com.ibm.team.enterprise.scd.common.AssertHelper;
import com.ibm.team.enterprise.scd.common.api.IScdProperty;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyFactory;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyFile;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyValue;
import com.ibm.team.filesystem.common.IFileItemHandle;

import java.util.ArrayList;
import java.util.List;

public class ScdPropertyFactory implements IScdPropertyFactory {

    /**
     * Checks only the handle; the returned file starts with no properties.
     */
    public IScdPropertyFile createPropertyFile(IFileItemHandle file) {
       AssertHelper.validateParam(file, "file"); //$NON-NLS-1$
       return new ScdPropertyFile(file);
    }
    /**
     * A primitive boolean cannot be null, so unlike the String and Number variants no value check
     * is made.
     */
    public IScdProperty createBooleanProperty(String namespace, String  name, boolean booleanValue){

       AssertHelper.validateNamespace(namespace);
       AssertHelper.validateParam(name , "name"); //$NON-NLS-1$
       return new ScdProperty(namespace, name, new ScdPropertyValue(booleanValue), false);
    }

    public IScdProperty createStringProperty(String namespace, String  name, String stringValue){

       AssertHelper.validateNamespace(namespace);
       AssertHelper.validateParam(name , "name"); //$NON-NLS-1$
       AssertHelper.validateParam(stringValue , "value"); //$NON-NLS-1$
       return new ScdProperty(namespace, name, new ScdPropertyValue(stringValue), false);
    }

    public IScdProperty createNumberProperty(String namespace, String  name, Number numberValue){

       AssertHelper.validateNamespace(namespace);
       AssertHelper.validateParam(name , "name"); //$NON-NLS-1$
       AssertHelper.validateParam(numberValue , "value"); //$NON-NLS-1$
       return new ScdProperty(namespace, name, new ScdPropertyValue(numberValue), false);
    }

    /**
     * The int and float overloads skip the value check for the same reason; a boxed Integer
     * argument selects the Number overload instead and gets its null check.
     */
    public IScdProperty createNumberProperty(String namespace, String  name, int numberValue){

       AssertHelper.validateNamespace(namespace);
        AssertHelper.validateParam(name , "name"); //$NON-NLS-1$
       return new ScdProperty(namespace, name, new ScdPropertyValue(numberValue), false);
    }

    public IScdProperty createNumberProperty(String namespace, String  name, float numberValue){

       AssertHelper.validateNamespace(namespace);
       AssertHelper.validateParam(name , "name"); //$NON-NLS-1$
       return new ScdProperty(namespace, name, new ScdPropertyValue(numberValue), false);
    }

    public IScdProperty createPropertyListProperty(String namespace, String  name,List<IScdProperty> propertyValue){ 

       AssertHelper.validateNamespace(namespace);
       AssertHelper.validateParam(name , "name");
       AssertHelper.validateParam(propertyValue, "value");
       return new ScdProperty(namespace, name, new ScdPropertyValue(propertyValue), false);
    }

    /**
     * Scan twin of createBooleanProperty: the checks are the same, but the flag passed to
     * ScdProperty is true.
     */
    public IScdProperty createBooleanScanProperty(String namespace, String  name, boolean booleanValue){

       AssertHelper.validateNamespace(namespace);
       AssertHelper.validateParam(name , "name");
       return new ScdProperty(namespace, name, new ScdPropertyValue(booleanValue), true);
    }

    public IScdProperty createStringScanProperty(String namespace, String  name, String stringValue){

       AssertHelper.validateNamespace(namespace);
       AssertHelper.validateParam(name , "name");
       AssertHelper.validateParam(stringValue , "value");
       return new ScdProperty(namespace, name, new ScdPropertyValue(stringValue), true);
    }

    public IScdProperty createNumberScanProperty(String namespace, String  name, Number numberValue){

       AssertHelper.validateNamespace(namespace);
       AssertHelper.validateParam(name , "name");
       AssertHelper.validateParam(numberValue , "value");
       return new ScdProperty(namespace, name, new ScdPropertyValue(numberValue), true);
    }

    public IScdProperty createNumberScanProperty(String namespace, String  name, int numberValue){

       AssertHelper.validateNamespace(namespace);
        AssertHelper.validateParam(name , "name");
       return new ScdProperty(namespace, name, new ScdPropertyValue(numberValue), true);
    }

    public IScdProperty createNumberScanProperty(String namespace, String  name, float numberValue){

       AssertHelper.validateNamespace(namespace);
       AssertHelper.validateParam(name , "name");
       return new ScdProperty(namespace, name, new ScdPropertyValue(numberValue), true);
    }

    /**
     * The dependency builders do not call this; they build the parent with
     * createPropertyListProperty and set the scan flag afterwards when required.
     */
    public IScdProperty createPropertyListScanProperty(String namespace, String  name,List<IScdProperty> propertyValue){ 

       AssertHelper.validateNamespace(namespace);
       AssertHelper.validateParam(name , "name");
       AssertHelper.validateParam(propertyValue, "value");
       return new ScdProperty(namespace, name, new ScdPropertyValue(propertyValue), true);
    }

    /**
     * Builds four string scan properties in the dependency namespace, named dependencyFileType,
     * dependencyLogicalName, dependencyPath and dependencyReferenceType, in that order. Any null
     * argument becomes an empty string before createStringScanProperty validates it. For example,
     * a call with a null path still yields a dependencyPath child whose value is an empty string.
     */
    public IScdProperty createDependencyProperty(String dependencyFileType, String dependencyLogicalName, String dependencyPath, String dependencyReferenceType){

       List<IScdProperty> propertyList = new ArrayList<IScdProperty>();

       propertyList.add(createStringScanProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyFileType", dependencyFileType != null ? dependencyFileType : ""));
       propertyList.add(createStringScanProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyLogicalName", dependencyLogicalName != null ? dependencyLogicalName : ""));
       propertyList.add(createStringScanProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyPath", dependencyPath != null ? dependencyPath : ""));
       propertyList.add(createStringScanProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyReferenceType", dependencyReferenceType != null ? dependencyReferenceType : ""));

       // The parent named dependency is created non-scan even though its four children are scan
       // properties; the createScanDependencyProperty variants change only the parent flag.
       IScdProperty dependencyProperty = createPropertyListProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependency", propertyList);
       return dependencyProperty;
    }

    /**
     * Extra properties are appended to the list obtained from the parent's value, after the four
     * fixed children. A null list skips this step, and no duplicate check is made on the extras.
     */
    public IScdProperty createDependencyProperty(String dependencyFileType, String dependencyLogicalName, String dependencyPath, String dependencyReferenceType, List<IScdProperty> additionalDependencyProperties)
    {
       IScdProperty dependencyProperty = createDependencyProperty(dependencyFileType, dependencyLogicalName, dependencyPath, dependencyReferenceType);
       
       if (additionalDependencyProperties != null)
       {
    	   List<IScdProperty> list = dependencyProperty.getValue().getPropertyList();
    	   list.addAll(additionalDependencyProperties);
       }
       return dependencyProperty;
    }


    /**
     * The flag is flipped through setScanProperty, so the parent also passes the setter's
     * modifiability check on its dependency namespace and name.
     */
    public IScdProperty createScanDependencyProperty(String dependencyFileType, String dependencyLogicalName, String dependencyPath, String dependencyReferenceType){

       IScdProperty dependencyProperty = createDependencyProperty(dependencyFileType, dependencyLogicalName, dependencyPath, dependencyReferenceType);
       dependencyProperty.setScanProperty(true);
       
       return dependencyProperty;
    }

    /**
     * Repeats the extras step of the five-argument createDependencyProperty, then sets the parent
     * flag to true. The child entries' own flags are left as they were, so extras keep whatever
     * scan setting the caller gave them.
     */
    public IScdProperty createScanDependencyProperty(String dependencyFileType, String dependencyLogicalName, String dependencyPath, String dependencyReferenceType, List<IScdProperty> additionalDependencyProperties) {
    	IScdProperty dependencyProperty = createDependencyProperty(dependencyFileType, dependencyLogicalName, dependencyPath, dependencyReferenceType);

    	if (additionalDependencyProperties != null) {
    		List<IScdProperty> list = dependencyProperty.getValue().getPropertyList();
    		list.addAll(additionalDependencyProperties);
    	}
	
    	dependencyProperty.setScanProperty(true);
	
    	return dependencyProperty;
    }

    /**
     * Takes a prebuilt value, such as one from createPropertyValue; the value object must be
     * non-null, but its contents are not inspected here.
     */
    public IScdProperty createProperty(String namespace, String name, IScdPropertyValue value) {

    	AssertHelper.validateNamespace(namespace);
    	AssertHelper.validateParam(name, "name");
    	AssertHelper.validateParam(value, "value");

    	return new ScdProperty(namespace, name, value, false);
    }

    /**
     * Same checks as createProperty, but the result is marked as a scan property.
     */
    public IScdProperty createScanProperty(String namespace, String name, IScdPropertyValue value) {

    	AssertHelper.validateNamespace(namespace);
    	AssertHelper.validateParam(name, "name");
    	AssertHelper.validateParam(value, "value");

    	return new ScdProperty(namespace, name, value, true);
    }

    /**
     * Each createPropertyValue overload checks only its argument before wrapping it.
     */
    public IScdPropertyValue createPropertyValue(String valueString) {
        
    	AssertHelper.validateParam(valueString, "value");
    	return new ScdPropertyValue(valueString);
    }

    /**
     * Boolean here is the boxed type, so it needs the null check that the primitive boolean
     * property builders skip.
     */
    public IScdPropertyValue createPropertyValue(Boolean valueBoolean) {
        
    	AssertHelper.validateParam(valueBoolean, "value");
    	return new ScdPropertyValue(valueBoolean);
    }

    public IScdPropertyValue createPropertyValue(Number valueNumber) {
        
    	AssertHelper.validateParam(valueNumber, "value");
    	return new ScdPropertyValue(valueNumber);
    }

    /**
     * Wraps a property list so it can be passed to createProperty or createScanProperty to build a
     * list-valued property.
     */
    public IScdPropertyValue createPropertyValue(List<IScdProperty> valueList) {
        
    	AssertHelper.validateParam(valueList, "value");
    	return new ScdPropertyValue(valueList);
    }
}

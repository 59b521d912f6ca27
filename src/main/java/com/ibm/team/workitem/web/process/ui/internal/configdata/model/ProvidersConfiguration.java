/*
 * Plain data model for a providers configuration with five groups: value sets, values, default
 * values, validators and conditions. Each group wraps an array of ProviderType entries, and the
 * field names match the element and attribute names in the sample below. It holds no logic, so
 * readers walk the group field and then its array, for example
 * valueProviders.valueProvider[0].providerId.
 */
package com.ibm.team.workitem.web.process.ui.internal.configdata.model;

// <providersConfiguration>
//     <valueSetProviders>
//         <valueSetProvider name="IncomePlan" id="com.ibm.team.workitem.incomePlan" providerId="com.ibm.team.workitem.incomePlanProvider"/>
//     </valueSetProviders>
//     <valueProviders>
//         <valueProvider name="Current time" id="com.ibm.team.workitem.currentTime" providerId="com.ibm.team.workitem.currentTimeProvider"/>
//     </valueProviders>
//     <defaultValueProviders>
//         <defaultValueProvider name="IncomePlan" id="com.ibm.team.workitem.incomePlan" providerId="com.ibm.team.workitem.incomePlanProvider"/>
//     </defaultValueProviders>
//     <validators>
//         <validator name="JSONChecker" id="com.ibm.team.workitem.json" providerId="com.ibm.team.workitem.jsonProvider"/>
//     </validators>
//     <conditions>
//         <condition name="Role " id="com.ibm.team.process.context.hasProjectRole" providerId="com.ibm.team.process.context.hasProjectProvider"/>
//     </conditions>
// </providersConfiguration>
public class ProvidersConfiguration {
    
    /**
     * One provider entry, used by all five groups; id, providerId and name carry the attributes of
     * a single element, such as the validator in the sample.
     */
    public static class ProviderType {
        public String id;
        public String providerId;
        public String name;
    }
    
    public static class ValueSetProviders {
        public ProviderType[] valueSetProvider;
    }
    
    public static class ValueProviders {
        public ProviderType[] valueProvider;
    }
    
    public static class DefaultValueProviders {
        public ProviderType[] defaultValueProvider;
    }
    
    public static class Validators {
        public ProviderType[] validator;
    }
    
    public static class Conditions {
        public ProviderType[] condition;
    }
    
    /**
     * Nothing in this class sets these group fields, so any of them may be null and callers should
     * check before reading the inner array.
     */
    public ValueSetProviders valueSetProviders;
    public ValueProviders valueProviders;
    public DefaultValueProviders defaultValueProviders;
    public Validators validators;
    public Conditions  conditions;
}

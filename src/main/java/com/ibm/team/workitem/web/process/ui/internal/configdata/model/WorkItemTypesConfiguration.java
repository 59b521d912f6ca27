/*
 * Data shape for work item type configuration. It holds an array of types, each with id, name,
 * icon, category and alternative names, and an array of custom attribute groups, each pairing a
 * category with the id, name and type of its attributes.
 */
package com.ibm.team.workitem.web.process.ui.internal.configdata.model;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class WorkItemTypesConfiguration {

//    <workItemTypes>
//        <type name="Defect" icon="typeDefect.gif" category="com.ibm.team.workitem.category.defect" id="defect">
//            <alias>Bug</alias>
//        </type>
//    </workItemTypes>
//    <customAttributes>
//        <customAttribute name="Customer" type="java.lang.String" category="core_attributes" id="customer"/>
//    </customAttributes>
    public Type[] type;
    public CustomAttributes[] customAttributes;

    public class CustomAttributes {
        public String category;
        public CustomAttribute[] customAttribute;
    }
    
    public class CustomAttribute {
        public String id;
        public String name;
        public String type;
    }
    
    public class Type {
        public String id;
        public String name;
        public String icon;
        public String category;
        /**
         * Alternative names for the type, such as Bug for Defect in the sample above.
         */
        public String[] aliases;
    }
}

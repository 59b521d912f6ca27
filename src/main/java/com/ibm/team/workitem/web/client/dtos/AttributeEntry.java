/*
 * Pairs a string key with an untyped value for one work item attribute, each with a same-named
 * native method.
 */
package com.ibm.team.workitem.web.client.dtos;

public class AttributeEntry extends ParameterDTO {

    public AttributeEntry() {
    }

    public String key;
    public native AttributeEntry key(String value);

    public Object value;
    public native AttributeEntry value(Object value);
}

/*
 * A string key and string value pair, each with a same-named native method.
 */
package com.ibm.team.workitem.web.client.dtos;

public class Property extends ParameterDTO {

    public Property() {
    }

    public String key;
    public native Property key(String value);
    
    public String value;
    public native Property value(String value);
}

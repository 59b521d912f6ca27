/*
 * Holds untyped items and string content arrays, each with a same-named native method.
 */
package com.ibm.team.workitem.web.client.dtos;

public class ListDTO extends ParameterDTO {

    public ListDTO() {
    }

    public Object[] items;
    public native ListDTO items(Object[] value);
    
    public String[] content;
    public native ListDTO content(String[] value);
}

/*
 * One coloring rule made of an expression, an enabled flag, an int priority, a label and a color.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ColorizeDTO {

    public String expression;

    public boolean enabled;

    public int priority;

    public String label;

    public String color;

}

/*
 * Script with its source text and a name.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ScriptDTO {

    public String source;

    public String name;

}

/*
 * Development line item with its current iteration, iteration strings and an archived flag.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class DevelopmentLineDTO extends UIItemDTO {

    public String currentIteration;

    public String[] iterations;

    public boolean archived;

}

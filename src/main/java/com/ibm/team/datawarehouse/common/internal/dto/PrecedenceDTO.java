package com.ibm.team.datawarehouse.common.internal.dto;

/**
 * The precedence setting of the data warehouse jobs. The attribute has set, unset and isSet.
 */
public interface PrecedenceDTO {

    public String getPrecedence();

    public void setPrecedence(String precedence);

    public void unsetPrecedence();

    public boolean isSetPrecedence();
}

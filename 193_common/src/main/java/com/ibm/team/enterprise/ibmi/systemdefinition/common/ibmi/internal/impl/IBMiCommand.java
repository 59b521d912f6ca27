/*
 * Holds one mutable command string for an IBM i translator; the field starts null until setCommand
 * is called, and the getter returns whatever was last set, including null.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiCommand;

/**
 * Implementation of {@link IIBMiCommand} reference property of IBMi translators
 * 
 *
 */
public class IBMiCommand implements IIBMiCommand 
{
    
    private String fCommand;
    
    public String getCommand()
    {
        return fCommand;
    }

    public void setCommand(String command)
    {
        this.fCommand = command;
    }
}

package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi;

import com.ibm.team.enterprise.systemdefinition.common.ICommand;

/**
 * Reference is an IBM i command property of a Translator.
 *
 */
public interface IIBMiCommand extends ICommand {

    /**
     * Return the command.
     * 
     * @return the command, or <code>null</code> if none is set.
     */
    String getCommand();

    /**
     * Set the command.
     * 
     * @param command the command.
     */
    void setCommand(String command);
}

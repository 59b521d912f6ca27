package com.ibm.team.repotools.command.registry;

import com.ibm.team.repotools.command.ICommand;
import com.ibm.team.repotools.command.IParameters;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Descriptor of a command element in the commands extension registry.
 * 
 */
public interface ICommandElementDescriptor extends Comparable<ICommandElementDescriptor> {
    /**
     * Read-only attribute. An optional example of usage of the command.
     */
    String EXAMPLE_ATTRIBUTE = "example"; //$NON-NLS-1$

    /**
     * Read-only attribute. Determines if the command should be omitted from
     * usage messages.
     */
    String HIDDEN_ATTRIBUTE = "hidden"; //$NON-NLS-1$
    /**
     * Read-only attribute. The name of the class that implements the behavior
     * represented by the element.
     */
    String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

    /**
     * Read-only attribute. A brief description of the command.
     */
    String DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$

    /**
     * Read-only element. The command element.
     */
    String ELEMENT = "command"; //$NON-NLS-1$

    /**
     * Read-only attribute. The command's name. Leading hyphens, if any, are
     * ignored when the command is looked up by name.
     */
    String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

    /**
     * Returns the value of the {@link #CLASS_ATTRIBUTE} attribute.
     * 
     * @return the value of the {@link #CLASS_ATTRIBUTE} attribute.
     */
    String getClassAttribute();

    /**
     * Returns a new instance of the command represented by the descriptor.
     * 
     * @return a new instance of the command represented by the descriptor.
     * 
     * @throws CoreException if an error occurs while creating the command. The
     * {@link CoreException#getStatus()status} of the exception will specify the
     * error.
     */
    ICommand getCommand() throws CoreException;

    /**
     * Returns the value of the {@link #DESCRIPTION_ATTRIBUTE} attribute.
     * 
     * @return the value of the {@link #DESCRIPTION_ATTRIBUTE} attribute.
     */
    String getDescriptionAttribute();

    /**
     * Returns the value of the {@link #EXAMPLE_ATTRIBUTE} attribute.
     * 
     * @return the value of the {@link #EXAMPLE_ATTRIBUTE} attribute.
     */
    String getExampleAttribute();

    /**
     * Returns the value of the {@link #HIDDEN_ATTRIBUTE} attribute.
     * 
     * @return the value of the {@link #HIDDEN_ATTRIBUTE} attribute.
     */
    String getHiddenAttribute();

    /**
     * Returns the value of the {@link #NAME_ATTRIBUTE} attribute.
     * 
     * @return the value of the {@link #NAME_ATTRIBUTE} attribute.
     */
    String getNameAttribute();

    /**
     * Returns the descriptor of the parameter with the given name.
     * 
     * @param parameterName the name of the parameter.
     * 
     * @return the descriptor of the parameter with the given name.
     */
    IParameterElementDescriptor getParameterElementDescriptor(String parameterName);

    /**
     * Returns a list of the descriptors of all parameters, including hidden
     * parameters.
     * 
     * @return a list of the descriptors of all parameters, including hidden
     * parameters.
     */
    List<IParameterElementDescriptor> getParameterElementDescriptors();

    /**
     * Returns a list of the names of all parameters, including hidden
     * parameters.
     * 
     * @return a list of the names of all parameters, including hidden
     * parameters.
     */
    List<String> getParameterNames();

    /**
     * Returns <code>true</code> if the command is hidden and <code>false</code>
     * if it is visible.
     * 
     * @return <code>true</code> if the command is hidden and <code>false</code>
     * if it is visible.
     */
    boolean isHidden();

    /**
     * Validates the given list of parameters.
     * 
     * @param parameters the list of parameters being validated.
     * 
     * @throws IllegalArgumentException if the list of parameters is invalid.
     */
    void validateParameters(IParameters parameters) throws IllegalArgumentException;
}

/*
 * Exception that rejects a second stream for a component, keeping that component so callers can
 * report or inspect it through the getter.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.model.IComponent;

public class MultipleStreamsPerComponentNotSupportedException extends TeamRepositoryException
{

	private static final long serialVersionUID = 1L;
	private IComponent component;
    
    public MultipleStreamsPerComponentNotSupportedException(
            IComponent component)
    {
        // String concatenation uses the component's toString, so a null component gives the text
        // "null" here instead of throwing.
        super("Multiple streams are not supported for component " + component);
        this.component = component;
    }
    
    public IComponent getComponent()
    {
        return component;
    }
}

package com.ibm.team.repository.rcp.ui.parts;

/**
 * Interface that all reusable parts should support.
 * With this interface a part lets its container know that in some cases
 * the part should be reusable to present some other data (in some cases
 * it should not be reusable).
 * 
 */
public interface IReusablePart {
    /**
     * If this part is needed for another input, replace the input with another object. 
     */
    public void setInput(Object input);
}

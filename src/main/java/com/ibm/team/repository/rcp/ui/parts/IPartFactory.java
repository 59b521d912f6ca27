package com.ibm.team.repository.rcp.ui.parts;

/**
 * Factory to create/recreate an AbstractPart.  Useful for remembering how to create
 * or recreate a part, at creation time, independently of the part.  This means that
 * the part doesn't need to know how to create and recreate itself.
 * 
 */
public interface IPartFactory {

    /**
     * Create a part, based on the specified part input and parent site
     * 
     * @param site parent site.
     * @param input part input, may be null
     * @return a new part, set with the correct inputs.
     */
    public AbstractPart createPart(IControlSite site, Object input);   

}

package com.ibm.team.repository.rcp.ui.parts;

/**
 * A site interface for an object that is directly supporting a Part. 
 * @see AbstractPart
 * @see IControlSite
 */
public interface IPartSite extends IControlSite, IPartSiteServices, IContextMenuHandler {

}

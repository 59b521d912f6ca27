/*
 * Exposes attachments to interop synchronization as items with two properties, Content and Name. A
 * static type description advertises those properties. getState reads them into a map, while
 * saveState writes them onto a working attachment, assigns it to the process area's project area
 * and saves it through the work item service. Content travels as an encoded content descriptor
 * string, converted by the inherited encode and decode helpers.
 */
package com.ibm.team.interop.service.managers.workitem;

import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.service.AbstractInteropItemManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.interop.service.managers.workitem.internal.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InteropAttachmentManager extends AbstractInteropItemManager implements IInteropItemManager  {

	public static final String NAME_PROPERTY = "Name";
	public static final String CONTENT_PROPERTY = "Content";
	private static final String[] PROPERTIES = new String[] { CONTENT_PROPERTY, NAME_PROPERTY };
	/**
	 * One shared description, built once in the static block below; its type name is the
	 * attachment item type's namespace URI, a dot, and the type name.
	 */
	private static final ITypeInfoDTO[] TYPE_INFO = new ITypeInfoDTO[1];
	
	static {
		TYPE_INFO[0] = InteropFactory.INSTANCE.createTypeInfoDTO();
		TYPE_INFO[0].setName( IAttachment.ITEM_TYPE.getNamespaceURI() + "." + IAttachment.ITEM_TYPE.getName() );
		List<IPropertyInfoDTO> propertyInfo = TYPE_INFO[0].getProperties();
		for (String name : PROPERTIES) {
			IPropertyInfoDTO info = InteropFactory.INSTANCE.createPropertyInfoDTO();
			info.setName(name);
			propertyInfo.add(info);
		};
		
	}
	
	/**
	 * Returns the same shared array whatever process area is passed.
	 */
	static ITypeInfoDTO[] getTypeInfo(IProcessArea processArea) { 
		return TYPE_INFO;
	}
	
	public ITypeInfoDTO[] getSupportedTypeInfo(IProcessArea processArea) {
		return getTypeInfo(processArea);
	}
	
	/**
	 * The new attachment belongs to the process area's project area. The checked
	 * TeamRepositoryException is wrapped in a RuntimeException because this method declares none.
	 */
	public IItem createItem(Map<String, ?> itemState, IProcessArea processArea, Map<String, ?> preferences) {
		
		if (processArea == null)
			throw new IllegalArgumentException("The processArea argument must not be null");
		
		try {
			return workItemService().createAttachment(processArea.getProjectArea(), null);
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns null for any state, so no existing attachment is matched.
	 */
	public IItemHandle findItem(Map<String, ?> itemState, IProcessArea processArea, Map<String, ?> preferences) throws TeamRepositoryException {
		return null;
	}

	/**
	 * Each requested name must be Content or Name, in any letter case; any other name makes
	 * getProperty throw IllegalArgumentException.
	 */
	public Map<String, ?> getState(IItem item, List<String> propertyNames, Map<String, ?> preferences) throws TeamRepositoryException {
		IAttachment attachment = (IAttachment)item;
        Map<String, Object> state = new HashMap<String, Object>();
        
		for ( Iterator<?> i = propertyNames.iterator(); i.hasNext(); )
		{
			String propName = i.next().toString();
			state.put( propName, getProperty( propName, attachment ) );
		}
        
		return state;
	}
	
	/**
	 * Every entry of newState is applied before the project area is set and the attachment saved.
	 * Properties absent from newState keep their current values.
	 */
	public IItem saveState(IItem workingItem, Map<String, ?> newState, IProcessArea processArea, Map<String, ?> preferences) throws TeamRepositoryException {
		
		IAttachment workingAttachment = (IAttachment)workingItem;
		
        for ( java.util.Map.Entry<String, ?> entry : newState.entrySet() ) {
            setProperty(entry.getKey(), entry.getValue(), workingAttachment);
        }
        workingAttachment.patchProjectArea(processArea.getProjectArea());
        
    	try {
    		return workItemService().saveAttachment(workingAttachment, null);
    	} catch (TeamRepositoryException tre) {
    		// When saving fails and the attachment has no content, the failure is rethrown with a
    		// message naming the attachment, keeping the original as cause; other failures are
    		// rethrown unchanged.
    		if ( workingAttachment.getContent()==null ) {
    			// The attachment is invalid, without contents. Provide a more useful
    			// error message as this may be confusing.
    			throw new TeamRepositoryException(
    					NLS.bind(
    							Messages.getClientString("InteropAttachmentManager.ERROR_CONTENT_IS_NULL"), workingAttachment.getName()),
    					tre);
    		} else {
    			throw tre;
    		}
    	}
	}
	
	/**
	 * Resolves the attachment with the small profile to read its project area, then resolves that
	 * area with a full profile; returns null when the attachment has no project area.
	 */
	public IProcessArea getProcessArea(IItemHandle itemHandle) throws TeamRepositoryException {
		IAuditableServer auditableService = workItemService().getAuditableServer();
		IAttachment attachment = (IAttachment) auditableService.resolveAuditable((IAuditableHandle) itemHandle, IAttachment.SMALL_PROFILE, null);
		IProjectAreaHandle projectAreaHandle = attachment.getProjectArea();
		if ( projectAreaHandle==null ) {
			return null;
		} else {
			return (IProjectArea) auditableService.resolveAuditable(projectAreaHandle, ItemProfile.createFullProfile(projectAreaHandle.getItemType()), null);
		}
	}
	
	/**
	 * Names are matched case-insensitively. A null or empty Content value clears the content, and
	 * unknown names throw IllegalArgumentException.
	 */
	private void setProperty(String name, Object value, IAttachment attachment) {
		if ( name.equalsIgnoreCase(CONTENT_PROPERTY) ) {
			IContent content = null;
			if (value!=null && value.toString().length()!=0) {
				// A content descriptor is provided
				content = decodeContentDescriptor(value.toString());
			}
			attachment.setContent(content);
		} else if ( name.equalsIgnoreCase(NAME_PROPERTY) ) {
			attachment.setName((String)value);
		} else {
            throw new IllegalArgumentException(NLS.bind("Invalid ContributorDetails property name: {0}", name));
        }
	}
	
	/**
	 * Content is returned as an encoded descriptor string, or null when the attachment has none.
	 */
	private Object getProperty( String name, IAttachment attachment) {
		if ( name.equalsIgnoreCase(CONTENT_PROPERTY) ) {
			IContent content = attachment.getContent();
			if ( content==null ) {
				return null;
			} else {
				return encodeContentDescriptor(content);
			}
		} else if ( name.equalsIgnoreCase(NAME_PROPERTY) ) {
			return attachment.getName();
		} else {
            throw new IllegalArgumentException(NLS.bind("Invalid Attachment property name: {0}", name));
        }
	}
	
    private IWorkItemServer workItemService()
    {
    	return (IWorkItemServer)getService(IWorkItemServer.class);
    }	
}

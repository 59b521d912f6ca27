/*
 * Describes one end of a custom link, either by a string id or by a referenced item type. Every
 * descriptor reports "0..n" multiplicity and is always multi-valued, has no icon and no URL
 * content types. The owning link type is attached afterwards through setLinkType.
 */
package com.ibm.team.linktypes.common.internal;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CustomEndPointDescriptor implements IEndPointDescriptor {
    private static final String ZERO_TO_MANY = "0..n"; //$NON-NLS-1$
    
    private String id;
    private  IItemType itemType;
    private  String displayName;
    private  boolean isSource;
    private boolean isItemReference;
    private CustomLinkType linkType;    
    
    /**
     * Id-based end: never an item reference, and it has no item type. The null check runs after
     * the fields are set, so a null displayName still throws IllegalArgumentException.
     */
    CustomEndPointDescriptor( String id, boolean isSource, String displayName ) {
        isItemReference = false;
        itemType = null;
        
        this.id = id;
        this.isSource = isSource;
        this.displayName = displayName;
        
        if (displayName == null) 
        		throw new IllegalArgumentException("displayName cannot be null"); //$NON-NLS-1$
    }
    
    /**
     * Type-based end: it is an item reference only when itemType is non-null, and its id is always
     * null.
     */
    CustomEndPointDescriptor( IItemType itemType, boolean isSource, String displayName ) {
        if (itemType != null) 
        	isItemReference = true;
        else
        	isItemReference = false;
        
    	id = null;
        this.itemType = itemType;
        this.isSource = isSource;
        this.displayName = displayName;
        
        if (displayName == null) 
        		throw new IllegalArgumentException("displayName cannot be null"); //$NON-NLS-1$
    }

    public String getMultiplicity() {
        return ZERO_TO_MANY;
    }

    public ILinkType getLinkType() {
        return linkType;
    }

    public IItemType getReferencedItemType() {
        return itemType;
    }

    public boolean isItemReference() {
        return isItemReference ;
    }

    public boolean isMultiValued() {
        return true;
    }

    public boolean isSingleValued() {
        return false;
    }

    public boolean isSource() {
        return isSource;
    }
    
    public boolean isTarget() {
        return !(isSource());
    }

	/**
	 * item must be non-null, because getItemType runs before the try. A descriptor with no
	 * referenced type throws inside the try, and the catch turns that into false.
	 */
	public boolean checkReferencedItemType(IItemHandle item) {
		IItemType type = item.getItemType();
		try{
			// compare the names and namespaces
			if(getReferencedItemType().getName().equals(type.getName()) && getReferencedItemType().getNamespaceURI().equals(type.getNamespaceURI())){
				return true;
			}
			else{
				return false;
			}
		} 
		catch (Exception e) {
			return false;
		}	
	}
    
	/**
	 * getLinkType returns null until this is called.
	 */
	public void setLinkType(CustomLinkType linkType) {
		this.linkType = linkType;		
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public URL getIcon() {
		return null;
	}

	/**
	 * Returns a new empty list on each call.
	 */
	public List<String> getURLContentTypes() {
		return new ArrayList<String>(0);
	}
}

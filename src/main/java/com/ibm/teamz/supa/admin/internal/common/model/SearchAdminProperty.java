package com.ibm.teamz.supa.admin.internal.common.model;

import com.ibm.team.repository.common.model.Helper;
import com.ibm.teamz.supa.admin.common.model.ISearchAdminProperty;

/**
 * Model interface for {@link ISearchAdminProperty}.
 *
 * @supplements com.ibm.teamz.supa.admin.common.model.ISearchAdminProperty
 */
public interface SearchAdminProperty extends Helper, ISearchAdminProperty {
	
    /**
     * @see #getName()
     */
    String getName();
    
    /**
     * @see #getName()
     */
    void setName(String name);    
    /**
     * Each feature has an unset/isSet pair. isSet reports whether a value was explicitly stored,
     * which a getter returning null or false cannot show.
     */
    void unsetName();
    boolean isSetName();
    
    /**
     * @see #getValue_2()
     */
    String getValue_2();
    
    /**
     * @see #getValue_2()
     */
    void setValue(String value);
    void unsetValue();
    boolean isSetValue();

    /**
     * @see #getDescription()
     */
    String getDescription();
    
    /**
     * @see #getDescription()
     */
    void setDescription(String description);    
    void unsetDescription();
    boolean isSetDescription();
    
    /**
     * @see #getKind()
     */
    String getKind();
    
    /**
     * @see #getKind()
     */
    void setKind(String sKind);    
    void unsetKind();
    boolean isSetKind();
    
    /**
     * @see #isRequired()
     */
    boolean isRequired();
    
    /**
     * @see #isRequired()
     */
    void setRequired(boolean required);    
    /**
     * isSetRequired separates an explicitly stored false from a flag that was never set.
     */
    void unsetRequired();
    boolean isSetRequired();
    
    /**
     * @see #isGenericEditAllowed()
     */
    boolean isGenericEditAllowed();
    
    /**
     * @see #isGenericEditAllowed()
     */
    void setGenericEditAllowed(boolean genericEditAllowed);    
    /**
     * The same applies here: false from the getter may mean either stored false or never set.
     */
    void unsetGenericEditAllowed();
    boolean isSetGenericEditAllowed();
}

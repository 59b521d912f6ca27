package com.ibm.team.workitem.common.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SerializationException;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.ParameterVariableContext;
import com.ibm.team.workitem.common.internal.query.QueryPackage;
import com.ibm.team.workitem.common.internal.util.AuditablesHelper;
import com.ibm.team.workitem.common.model.IProjectScoped;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.Arrays;
import java.util.Map;

/**
 * Descriptors that store query information.
 */
public interface IQueryDescriptor extends IQueryDescriptorHandle, IAuditable, IProjectScoped {
	
	/**
	 * Item type for query descriptors.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(QueryPackage.eINSTANCE.getQueryDescriptor().getName(), "com.ibm.team.workitem.query");
	
	/**
	 * Names come from the EMF model so they match the attribute names used in the item profiles
	 * below.
	 */
	public static final String NAME_PROPERTY = QueryPackage.eINSTANCE.getQueryDescriptor_Name().getName();
	public static final String ID_PROPERTY = QueryPackage.eINSTANCE.getQueryDescriptor_Id().getName();
	public static final String DESCRIPTION_PROPERTY = QueryPackage.eINSTANCE.getQueryDescriptor_Description().getName();
	public static final String CREATOR_PROPERTY = QueryPackage.eINSTANCE.getQueryDescriptor_Creator().getName();
        public static final String EXPRESSION_PROPERTY = QueryPackage.eINSTANCE.getQueryDescriptor_InternalExpression().getName();
	public static final String TYPE_PROPERTY = QueryPackage.eINSTANCE.getQueryDescriptor_QueryType().getName();
    public static final String TAGS_PROPERTY = QueryPackage.eINSTANCE.getQueryDescriptor_Tags().getName();
	public static final String PROJECTAREA_PROPERTY = QueryPackage.eINSTANCE.getQueryDescriptor_ProjectArea().getName();
    public static final String ASSOCIATIONS_PROPERTY = QueryPackage.eINSTANCE.getQueryDescriptor_InternalAssociations().getName();
    /**
     * Has parameter variables boolean property.
     */
    public static final String HAS_PARAMETERS_PROPERTY = QueryPackage.eINSTANCE.getQueryDescriptor_InternalHasParameters().getName();
	
	/**
	 * Unlike the other property names, this one is a literal and not taken from QueryPackage.
	 */
	public static final String PARAMETER_VALUES_PROPERTY = "jsonParameterValues"; //$NON-NLS-1$
	

	/**
	 * Items fetched with this profile carry the listed fields and the large auditable fields, but
	 * not the expression, description, tags or associations. Use FULL_PROFILE when those are read.
	 */
	public static final ItemProfile<IQueryDescriptor> SMALL_PROFILE = ItemProfile.createProfile(ITEM_TYPE, AuditablesHelper.AUDITABLE_LARGE_PROFILE)
		.createExtension(Arrays.asList(new String[] { 
		        TYPE_PROPERTY,
		        NAME_PROPERTY, 
		        ID_PROPERTY, 
		        CREATOR_PROPERTY,
		        PROJECTAREA_PROPERTY,
		        HAS_PARAMETERS_PROPERTY
		}));
	
	public static final ItemProfile<IQueryDescriptor> FULL_PROFILE = ItemProfile.createFullProfile(ITEM_TYPE);
	
    /**
     * The same object as FULL_PROFILE, so default fetches load every attribute.
     */
    public static final ItemProfile<IQueryDescriptor> DEFAULT_PROFILE = FULL_PROFILE;

        /**
         * Get the type of this query.
         * 
         * @return The type.
         */
	public String getQueryType();

        /**
         * Set the type of this query.
         * 
         * @param type The type.
         */
	public void setQueryType(String type);

	/**
	 * Get the name of this query.
	 * 
	 * @return the name
	 */
	public String getName();
    
	/**
	 * Set the name of this query.
	 * 
	 * @param name The name to set
	 */
	public void setName(String name);

	/**
	 * Get this query's description
	 * 
	 * @return description
	 */
	public String getDescription();
    
	/**
	 * Set this query's description
     * 
	 * @param description
	 */
	public void setDescription(String description);

	/**
	 * Get tags for this query
	 * 
	 * @return tags
	 */
        public String getTags();
    
	/**
	 * Set tags for this query
     * 
	 * @param tags
	 */
	public void setTags(String tags);
        
    public Expression getExpression(Boolean resolve) throws SerializationException;
	public Expression getExpression() throws SerializationException;
	public void setExpression(Expression expression) throws SerializationException;

	/**
	 * Get the project area that this query is associated with
	 * 
	 * @return the project area
	 */
	public IProjectAreaHandle getProjectArea();

	/**
	 * Set the project area that this query is associated with
	 * 
	 * @param projectArea the project area
	 */
	public void setProjectArea(IProjectAreaHandle projectArea);
    
	/**
	 * Get the creator
	 * 
	 * @return the creator
	 */
	public IContributorHandle getCreator();
    
    public IAssociations getAssociations();
	
    /**
     * Gets the ID for this query.
     * 
     * @return ID for query.
     */
    public String getId();
    
    /**
     * Set this query with the given id.
     * 
     * @param id The id to set.
     */
    public void setId(String id);
    
    /**
     * @return <code>true</code> if shared, <code>false</code> otherwise 
     */
    public boolean isShared();

    /**
     * Will tell if the query contains parameter variables.
     * @return <code>true</code> if query contains parameters, <code>false</code> otherwise
     */
    public boolean hasParameterVariables();
    
    /**
     * Gets the list of parameter variables for this query.
     * @return the list of parameter variables
     */
    public Map<String, VariableAttributeExpression> getParameterVariables();

    /**
     * @deprecated Don't use.
     */
    @Deprecated
    public void reset();
    
    /**
     * Deprecated together with reset and the resolved-expression methods below; new code should
     * not call them.
     */
    @Deprecated
    public ParameterVariableContext getParameterValues();
    
    @Deprecated
    public void setParameterValues(ParameterVariableContext context);

    @Deprecated
    public Expression getResolvedExpression() throws UnboundQueryParameterException;
    
    @Deprecated
    public Expression getResolvedExpression(Boolean compact) throws UnboundQueryParameterException;
}

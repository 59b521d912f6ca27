/*
 * Serves as the root listing resource when a request names no specific resource. It declares a
 * "resource" type with a string "name" property and a URL attribute, attached flat to the root
 * type. Its rows come from a ResourceResourceSet built from the adapter's registered names. The
 * lifecycle hooks do nothing, since the only state it holds is the adapter.
 */
package com.ibm.team.reports.service.rest.internal;

import com.ibm.rational.dataservices.IResource;
import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IPropertyType;
import com.ibm.rational.dataservices.interfaces.IRelationshipType;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.IResourceRegistrar;
import com.ibm.rational.dataservices.interfaces.IResourceType;
import com.ibm.rational.dataservices.interfaces.IResourceTypeRegistry;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;

import java.util.List;

public class ResourcesResource implements IResource {

    private final RepositoryAdapter adapter;
    
    public ResourcesResource(RepositoryAdapter adapter) {
        this.adapter = adapter;
    }
    
    public void onLoad(IRequestInfo reqInfo, IFieldDefinition rootField,
            IResourceTypeRegistry typeContainer) throws ResourceErrorMessageException {
    }

    public void onPrepare(IRequestInfo reqInfo)
            throws ResourceErrorMessageException {
    }

    public void onClose(IRequestInfo reqInfo) {  
    }

    public String getDefaultFieldsExpression(IRequestInfo reqInfo) {
        return "*/*"; //$NON-NLS-1$
    }

    /**
     * The root itself has no field values; every value comes from the rows of the resource set.
     */
    public String getFieldValue(IRequestInfo reqInfo, IFieldDefinition field) 
        throws ResourceErrorMessageException {
        return null;
    }

    public String getResourceTypeName() {
        return "resources"; //$NON-NLS-1$
    }

    /**
     * Localized name lookup is switched off for the type, the property and the relationship, so
     * the literal names "resource" and "name" appear in the output.
     */
    public final void register(IResourceRegistrar registrar,
                            IResourceType rootResourceType,
                            IRequestInfo reqInfo) throws ResourceErrorMessageException {
        IResourceType resourceType = registrar.declareResourceType("resource"); //$NON-NLS-1$
        resourceType.setShouldLookupLocalizedName(false);
        IPropertyType propertyType = registrar.declarePropertyType( resourceType,
                                     "name", // simple name //$NON-NLS-1$ 
                                     "xs:string"); //$NON-NLS-1$ 
        propertyType.setShouldLookupLocalizedName(false);
        // ResourceResourceSet.getCurrentUrl supplies the value for this URL attribute on each row.
        registrar.declareXMLAttribute_URL(resourceType);
        IRelationshipType relationshipType = 
                        registrar.declareRelationship(rootResourceType, "resource", //$NON-NLS-1$ 
                                                      resourceType, 0, -1);
        relationshipType.setShouldLookupLocalizedName(false);
        relationshipType.setXMLRelationshipGenerationType(IRelationshipType.XMLRelationshipGenerationType.Flat);
    }

    /**
     * The filter and the requested fields are ignored, so every registered resource name is
     * listed.
     */
    public final IResourceSet getResources(IRequestInfo reqInfo,
                                           IFieldDefinition rootField,
                                           IFilter filter,
                                           List<IFieldDefinition> fields) throws ResourceErrorMessageException {
        return new ResourceResourceSet(adapter, reqInfo);
    }
}

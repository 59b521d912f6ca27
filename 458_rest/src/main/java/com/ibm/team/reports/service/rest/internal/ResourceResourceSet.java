/*
 * Acts as a cursor over the registered resource names for the data-services framework, giving one
 * row per name with a single "name" field. Each row's URL is the request URL with the resource
 * type name appended. next() has to be called before getCurrentUrl or getFieldValue, because both
 * read the resource loaded by the latest next().
 */
package com.ibm.team.reports.service.rest.internal;

import com.ibm.rational.dataservices.IResource;
import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ResourceResourceSet implements IResourceSet {
    private final RepositoryAdapter adapter;
    private final IRequestInfo reqInfo;
    private final Iterator<String> iterator;
    private IResource resource = null;
    
    public ResourceResourceSet(RepositoryAdapter adapter, IRequestInfo reqInfo) {
        this.adapter = adapter;
        this.reqInfo = reqInfo;
        // Takes a snapshot of the names at construction, so resources registered afterwards do not
        // appear in this set.
        this.iterator = Arrays.asList(adapter.getResourceNames()).iterator();
    }
    
    public String getCurrentUrl() throws ResourceErrorMessageException {
        String resourceUrl = reqInfo.getResourceUrl().toString();
        // A slash is added only when one is missing. A request URL ending in "/resources" or in
        // "/resources/" both become ".../resources/abc" for a type named "abc".
        return resourceUrl + (resourceUrl.endsWith("/") ? "" : "/") + resource.getResourceTypeName(); //$NON-NLS-2$
    }

    public Object mapFieldDefinition(IFieldDefinition field)
        throws ResourceErrorMessageException {
        return field.getSimpleName();
    }

    public String getFieldValue(Object field) 
        throws ResourceErrorMessageException {
        String fieldName = (String)field;
        // mapFieldDefinition passes the field's simple name, so "name" is the only field that gets
        // a value; every other field yields null.
        if (fieldName.equals("name")) //$NON-NLS-1$
            return resource.getResourceTypeName();
        else
            return null;
    }

    public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields)
        throws ResourceErrorMessageException {
            // These rows have no nested resources.
            return null;
    }

    public boolean next() throws ResourceErrorMessageException {
        if (iterator.hasNext()) {
            // The resource can be null when the adapter cannot load its implementation.
            resource = adapter.getResource(iterator.next());
            return true;
        }
        else {
            resource = null;
            return false;
        }
    }
}

/*
 * Serves attribute lists and value sets for a project area, built from the attribute map that
 * IQueryableAttributesService returns, keyed by identifier. getValues finds one attribute and
 * delegates to the IQueryableValueSetProvider that the type service provider picks for it.
 * getAttributes keeps the supported attributes that pass the archived and contains filters.
 * getAttributesByName groups the supported attributes by display name and caches that grouping in
 * the session context, once per project area.
 */
package com.ibm.team.qp.workitem.services.internal.valueset;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.qp.workitem.services.IQueryableValueSetService;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.qp.workitem.services.types.IQueryableValueSetProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryableValueSetService
    extends AbstractService
    implements IQueryableValueSetService 
{

    @Override
    public List<Object> getValues(String id, FilterOptions options, IProjectAreaHandle projectArea, ISessionContext context) throws TeamRepositoryException {
        // The attribute map is fetched again on every call, and this method does not cache it.
        IQueryableAttribute iqa = getService(IQueryableAttributesService.class).getAttributes(projectArea, context).get(id);
        
        // This service is passed as the provider argument of the overload that takes an
        // IDeclartiveServiceProvider.
        IQueryableValueSetProvider<Object> qvsp = getService(IAttributeTypeServiceProvider.class).getServiceFor(iqa, IQueryableValueSetProvider.class, this, context);
        
        if (qvsp != null) {
            return qvsp.fetchValueSet(iqa.getIdentifier(), options, projectArea, context);
        }
        
        // When no provider is found for the attribute's type, the caller gets an immutable empty
        // list, not null.
        return Collections.emptyList();
    }

    @Override
    public List<IQueryableAttribute> getAttributes(FilterOptions options, IProjectAreaHandle projectArea, ISessionContext context) throws TeamRepositoryException {
        
        Collection<IQueryableAttribute> attrs = getService(IQueryableAttributesService.class).getAttributes(projectArea, context).values();
        List<IQueryableAttribute> filteredAttrs = new ArrayList<IQueryableAttribute>();
        
        for (IQueryableAttribute attr : attrs) {
            if (filterAttribute(attr, options)) {
                filteredAttrs.add(attr);
            }
        }
        
        // Read-only, so callers cannot change the filtered result.
        return Collections.unmodifiableList(filteredAttrs);
    }
    
    @Override
    public List<IQueryableAttribute> getAttributesByName(String name,
                                                         IProjectAreaHandle projectArea,
                                                         ISessionContext context) throws TeamRepositoryException {
        // The key joins the class name, the project area's UUID and a fixed suffix. Each project
        // area therefore has its own cached map within one session context.
        ISessionContext.Key<Map<String, List<IQueryableAttribute>>> byNameKey = new ISessionContext.Key<Map<String, List<IQueryableAttribute>>>(getClass().getName()+projectArea.getItemId().getUuidValue()+"ATTRIBUTES+BY_NAME");
        
        Map<String, List<IQueryableAttribute>> byName = context.get(byNameKey);
        
        // Only the first call for a project area in a context builds the map. Later calls reuse it
        // and do not see attribute changes made after that.
        if (byName == null) {
            Collection<IQueryableAttribute> attrs = getService(IQueryableAttributesService.class).getAttributes(projectArea, context).values();
            byName = groupByName(attrs);
            context.set(byNameKey, byName);
        }
        
        // The name must match a display name exactly, because this is a HashMap lookup.
        List<IQueryableAttribute> attrsWithName = byName.get(name);
        
        // Wraps the cached list in a read-only view so callers cannot change the shared cache. An
        // unknown name yields an empty list.
        return attrsWithName != null ? Collections.unmodifiableList(attrsWithName) : Collections.<IQueryableAttribute>emptyList();
    }

    /**
     * Keeps only supported attributes, and maps each display name to every attribute that carries
     * it. For example, two supported attributes both shown as "Owner" give one key with a list of
     * two.
     */
    private Map<String, List<IQueryableAttribute>> groupByName(Collection<IQueryableAttribute> attrs) {
        Map<String, List<IQueryableAttribute>> groupByName = new HashMap<String, List<IQueryableAttribute>>();
        
        for (IQueryableAttribute attr : attrs) {
            if (QueryableAttributes.isSupported(attr)) {
                List<IQueryableAttribute> attributesWithSameName = groupByName.get(attr.getDisplayName());
                if (attributesWithSameName == null) {
                    attributesWithSameName = new ArrayList<IQueryableAttribute>();
                    groupByName.put(attr.getDisplayName(), attributesWithSameName);
                }
                attributesWithSameName.add(attr);
            }
        }
        return groupByName;
    }

    /**
     * Returns true to keep the attribute. Unsupported attributes are always dropped. With null
     * options, every supported attribute is kept. Archived attributes are dropped unless
     * includeArchived is set. When containsFilter is set, its result alone decides the rest.
     */
    private boolean filterAttribute(IQueryableAttribute attr, FilterOptions options) {
        if (! QueryableAttributes.isSupported(attr)) {
            return false;
        }
        
        if (options != null) {       
            if (! options.includeArchived) {
                if (attr.isArchived()) {
                    return false;
                }
            }           
            if (options.containsFilter != null) {
                ContainsFilter filter = new ContainsFilter();
                // Returns the filter's answer directly, so containsFilter is the last test
                // applied.
                return filter.apply(attr.getDisplayName(), options.containsFilter);
            }
        }
        
        return true;
    }
}

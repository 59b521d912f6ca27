/*
 * Answers type questions for grid view query generation: attribute definitions, enumeration, link
 * and multi-valued checks, range types, and well-known URI mapping. All of these rely on a project
 * type system obtained from IProjectTypeSystemProvider. Every Context passed in is cast to
 * GenContext, and getTypeSystem takes the project from its HTTP context, falling back to the first
 * "resourceContext" request parameter, plus an optional baseline. Attribute definitions are cached
 * in the GenContext for the length of a view generation. Well-known URIs are checked before any
 * type-system lookup, and most methods record their timing with PerfLog and wrap checked
 * exceptions in RuntimeException.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.types;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.views.AttributeDefinitionDetails;
import com.ibm.rdm.fronting.server.core.RDFUtil;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.rql.expr.value.FieldValue;
import com.ibm.rdm.rql.expr.value.UriValue;
import com.ibm.rdm.rql.expr.visitor.Context;

import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Model of type information exposed to Grid View execution layer.
 */
public class ViewExecutionTypeModel implements IViewExecutionTypeModel {
    /**
     * Localized prefix joined with a field URL to form the GenContext cache key for that field's
     * attribute definition.
     */
    private static final String ATTRIBUTE_DEFINITION_CACHE_PREFIX = ((Messages) RRSNLS.getNLS(Messages.class)).ViewExecutionTypeModel_0;

    private IViewExecutionWellKnownTypeModel wellKnownTypeModel = ViewExecutionWellKnownTypeModel.getInstance();
    
    
    /**
     * One static performance logger shared by all instances; each method call creates its own
     * PerfLog timing from it.
     */
    private static Log perfLogger = PerfLog.getPerfLogger(ViewExecutionTypeModel.class);

    public ViewExecutionTypeModel() {
    }

    /* (non-Javadoc)
     * @see com.ibm.rdm.fronting.server.rrs.views.execution.types.IViewExecutionTypeModel#getAttributeDefinition(com.ibm.rdm.rql.expr.value.FieldValue, com.ibm.rdm.rql.expr.visitor.Context)
     */
    @Override
    public AttributeDefinitionDetails getAttributeDefinition(FieldValue fv, Context ctx) {
        // Checks the GenContext cache first and loads through AttributeDefinitionLoader only on a
        // miss; the finally block ends timing on every exit path.
        PerfLog perfLog = PerfLog.getInstanceForLogger(ViewExecutionTypeModel.perfLogger, "getAttributeDefinition");
        if(perfLog.isEnabled()) {
            perfLog.setUriOrDetailedContext(fv.getField());
        }
        try {
            GenContext genContext = (GenContext) ctx;
            String key = ATTRIBUTE_DEFINITION_CACHE_PREFIX + fv.getField();
            AttributeDefinitionDetails ad = (AttributeDefinitionDetails) genContext.getObject(key);

            if (ad == null) {
                ad = loadAttributeDefinition(fv, ctx);

                // A null definition is not cached, so a later call for the same field tries to
                // load it again.
                if (ad != null) {
                    // cache resource for the view generation
                    genContext.setObject(key, ad);
                }
            }

            return ad;
        }
        finally {
            perfLog.endTiming();
        }
    }

    /**
     * Invokes the {@link AttributeDefinitionLoader} to load an AttributeDefinition.
     */
    private AttributeDefinitionDetails loadAttributeDefinition(FieldValue fv, Context ctx) {
        IProjectTypeSystem typeSystem = getTypeSystem(ctx);

        // The loader receives this model so it can call back into the type queries defined here.
        AttributeDefinitionLoader loader = new AttributeDefinitionLoader(ctx, this, typeSystem, fv);

        AttributeDefinitionDetails ad = loader.load();

        return ad;
    }

    /**
     * Delegates to the type system; any exception ends the timing with that error and is rethrown
     * wrapped in RuntimeException.
     */
    public List<String> getAllAttributeDefintionUrisForProject(Context ctx) {
        PerfLog perfLog = PerfLog.getInstanceForLogger(ViewExecutionTypeModel.perfLogger, "getAllAttributeDefintionUrisForProject");
        try {
            GenContext context = (GenContext) ctx;
            IProjectTypeSystem typeSystem = getTypeSystem(ctx);

            List<String> res = typeSystem.findAllAttributeDefinitionUris();
            perfLog.endTiming();
            return res;
        } catch (Exception e) {
            perfLog.endTiming(e);
            throw new RuntimeException(e);
        }
    }

    public Set<String> getWellKnownJfsIndexProperties(Context ctx) {        
        PerfLog perfLog = PerfLog.getInstanceForLogger(ViewExecutionTypeModel.perfLogger, "getAllAttributeDefintionUrisForProject");
        try {
            IProjectTypeSystem typeSystem = getTypeSystem(ctx);

            // Returns the type system's set of well-known JFS index properties, with the same
            // error handling as the method above.
            Set<String> res = typeSystem.getWellKnownJfsIndexProperties();
            perfLog.endTiming();
            return res;
        } catch (Exception e) {
            perfLog.endTiming(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isEnumType(FieldValue field, Context context) {
        String url = field.getField();
        // Only fields with a URL whose attribute definition is physical go on to the URL check;
        // every other field is reported as not an enumeration.
        if (url != null && getAttributeDefinition(field, context).isPhysicalAttributeDefinition()) {
            return isEnumType(url, context);
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.rdm.fronting.server.rrs.views.execution.types.IViewExecutionTypeModel#isEnumType(java.lang.String, com.ibm.rdm.rql.expr.visitor.Context)
     */
    @Override
    public boolean isEnumType(String url, Context ctx) {
        // Checks run in this order: well-known enumeration URI, cross-project check on the URL
        // without its fragment, then a type-system lookup for URLs under the front-side types
        // service; the finally block logs the final isEnum value.
        PerfLog perfLog = PerfLog.getInstanceForLogger(ViewExecutionTypeModel.perfLogger, "isEnumType", url);
        boolean isEnum = false;
        try {
            if (wellKnownTypeModel.isWellKnownEnumUri(url)) {
                isEnum = true;
                return true;
            }
            
            GenContext genContext = (GenContext) ctx;

            // In a cross-project context no type-system lookup is made; for example, a URL ending
            // in "#f" is tested without "#f" against the well-known list only.
            if (genContext.isCrossProject()){
                int hashIdx = url.lastIndexOf("#");

                if(hashIdx >= 0) {
                    url = url.substring(0, hashIdx);
                }

                isEnum = wellKnownTypeModel.isWellKnownEnumUri(url);
                return isEnum;
            }

            InternalHttpExecutionContext context = genContext.getHttpContext();

            if (url == null) {
                return false;
            }

            // Maps a well-known or sameAs URL to the type system's internal URL before the prefix
            // test below.
            url = toInternalUrl(ctx, url);

            String typesUrl = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Types.getName();

            // Only URLs under the front-side types service can be enumerations; any other URL
            // gives false.
            if (url.startsWith(typesUrl)) {
                Model typeModel = null;
                // With a fragment, the part before "#" is loaded as an attribute type; without
                // one, the URL is treated as an attribute definition and its range's model is
                // used. The type is an enumeration when that model has any enumEntries statement.
                int hashIdx = url.lastIndexOf("#");

                if(hashIdx >= 0) {
                    url = url.substring(0, hashIdx);
                    typeModel = ((IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class))
                            .getProjectTypesystem(context.getProjectContext()).getAttributeType(url).getModel();
                } else {
                    ModelResource mr = getRangeType(url, ctx);
                    if (mr != null) {
                        typeModel = mr.model;
                    }
                }

                isEnum = typeModel != null && typeModel.listObjectsOfProperty(RRMType.enumEntries).hasNext();
                return isEnum;
            }

            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        finally {
            perfLog.endTiming(isEnum);
        }
    }

    public boolean isLinkType(String url, Context ctx) {
        PerfLog perfLog = PerfLog.getInstanceForLogger(ViewExecutionTypeModel.perfLogger, "isLinkType", url);
        boolean isLink = false;
        // A well-known link type gives true and a non-internal type gives false, both without a
        // lookup; otherwise the attribute type is loaded for the project and baseline and its
        // rdf:type is compared with LinkType.
        if (wellKnownTypeModel.isWellKnownLinkTypeUri(url)){
            isLink = true;
        } else if (!wellKnownTypeModel.isInternalType(url)){
            isLink = false;
        } else {
            try {
                GenContext genContext = (GenContext) ctx;

                InternalHttpExecutionContext context = genContext.getHttpContext();

                Model model = ((IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class))
                        .getProjectTypesystem(context.getProjectContext(), getBaseline(context)).getAttributeType(url).getModel();

                if (model != null) {
                    Resource resource = model.getResource(url);
                    Statement property = resource.getProperty(RDF.type);

                    isLink = property != null && RRMType.LinkType.getURI().equals(property.getResource().getURI());
                }
            } catch (Exception e) {
                // Timing is ended with the error before rethrowing; on the normal path it is ended
                // below with the result.
                perfLog.endTiming(e);
                throw new RuntimeException(e);
            }
        }

        perfLog.endTiming(isLink);
        return isLink;
    }

    public boolean isMultiValuedType(String url, Context ctx) {
        PerfLog perfLog = PerfLog.getInstanceForLogger(ViewExecutionTypeModel.perfLogger, "isMultiValuedType", url);
        boolean isMultiValued = false;
        
        // Same three-step decision as isLinkType, but the internal case reads the multiValued
        // literal; a missing statement or literal gives false.
        if (wellKnownTypeModel.isWellKnownMultiValuedTypeUri(url)){
            isMultiValued = true;
        } else if (!wellKnownTypeModel.isInternalType(url)){
            isMultiValued = false;
        } else {
            try {
                GenContext genContext = (GenContext) ctx;

                InternalHttpExecutionContext context = genContext.getHttpContext();

                Model model = ((IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class))
                        .getProjectTypesystem(context.getProjectContext(), getBaseline(context)).getAttributeType(url).getModel();

                if (model != null) {
                    Resource resource = model.getResource(url);
                    Statement property = resource.getProperty(RRMType.multiValued);

                    isMultiValued = property != null && property.getLiteral() != null && property.getLiteral().getBoolean();
                }
            } catch (Exception e) {
                perfLog.endTiming(e);
                throw new RuntimeException(e);
            }
        }
        
        perfLog.endTiming(isMultiValued);
        return isMultiValued;
    }

    private String toInternalUrl(Context ctx, String url) throws Exception {
        URIUtil.ParsedURI uri = URIUtil.parse(url);

        String fragment = uri.fragment;
        uri.fragment = null;

        Resource internal = getTypeSystem(ctx).getTypeSystemResourceByWellKnownUri(uri.toString());

        if (internal == null) {
            // The sameAs lookup runs only when the well-known lookup finds nothing.
            String defURI = getTypeSystem(ctx).findGenericTypeDefinitionBySameAs(uri.toString(), null);

            if (defURI != null) {
                internal = getTypeSystem(ctx).getTypeResource(defURI);
            }
        }
        
        if (internal != null)
        {
            // keep the original fragment on the internal URL
            URIUtil.ParsedURI internalURI = URIUtil.parse(internal.getURI());
            internalURI.fragment = fragment;
            url = internalURI.toString();
        }
        
        return url;
    }

    /**
     * @return the value type of the range of the given attribute definition, or null
     */
    public String getAttributeDefinitionRangeType(String url, Context ctx) {
        // Returns the valueType of the range resource, read from the range's attribute-type model;
        // non-internal URLs return null before any lookup.
        PerfLog perfLog = PerfLog.getInstanceForLogger(ViewExecutionTypeModel.perfLogger, "getAttributeDefinitionRangeType", url);
        try {
            if (!wellKnownTypeModel.isInternalType(url) || url == null) {
            	return null;
            }
                
            try {
                ModelResource mr = getRangeType(url, ctx);
                String res = null;

                if (mr != null) {
                    // When the range has no attribute-type model, a null resource is passed to
                    // RDFUtil.getValue.
                    Resource attributeType = mr.model == null ? null : mr.model.getResource(mr.resource.getURI());

                    res = RDFUtil.getValue(attributeType, RRMType.valueType);
                }

                return res;
            } catch (RuntimeException e) {
                perfLog.endTiming(e);
                throw (e);
            } catch (Exception e) {
                perfLog.endTiming(e);
                throw new RuntimeException(((Messages) RRSNLS.getNLS(Messages.class)).ViewExecutionTypeModel_13 + url, e);
            }
        }finally {
            perfLog.endTiming();
        }
    }
    
    @Override
    public String getMostWellKnownType(Context ctx, String typeUrl) {
        // Strips the URL suffix and, for valid front URIs only, tries an OSLC link type, then a
        // well-known attribute definition, then a well-known link type; the first match replaces
        // the URL and the suffix is reattached. For example, T#s where T maps to OSLC W gives W#s.
        PerfLog perfLog = PerfLog.getInstanceForLogger(ViewExecutionTypeModel.perfLogger, "getMostWellKnownType", typeUrl);
        try {
            UriValue uriValue = new UriValue(typeUrl);
            typeUrl = uriValue.getWithoutSuffix();
            IProjectTypeSystem typeSystem = getTypeSystem(ctx);
            GenContext context = (GenContext) ctx;
            try {
                OSLCLinkType oslcLinkType = null;
                if (Config.getInstance().isValidFrontUri(typeUrl)){
                    oslcLinkType = typeSystem.getOSLCLinkType(typeUrl);
                    if (oslcLinkType != null){
                        typeUrl = oslcLinkType.getWellKnownURI(); 
                    } else {
                        
                        RRMType.WellKnownAttributeDefinition wad = typeSystem.getWellKnownAttributeDefinition(typeUrl);
                        if (wad != null){
                            typeUrl = wad.getResource().getURI();
                        } else {
                            RRMType.WellKnownLinkType wlt = typeSystem.getWellKnownLinkType(typeUrl);
                            if (wlt != null){
                                typeUrl = wlt.getResource().getURI();
                            }
                        }
                    }
                }
                
                String suffix = uriValue.getSuffix();
                perfLog.endTiming(suffix);
                return suffix == null? typeUrl : typeUrl + "#" + suffix;
            } catch (Exception e){
                perfLog.endTiming(e);
                throw new RuntimeException(e);
            }
        }
        finally {
            perfLog.endTiming();
        }
    }
    
    
    
    @Override
    public boolean isMultiValued(Context context, FieldValue field) {
        // A field counts as multi-valued when any part of its path does.
        return isAnyPartMultiValued(context, field);
    }

    /**
     * Stops at the first field part whose cached attribute definition is multi-valued; the finally
     * block logs the result.
     */
    private boolean isAnyPartMultiValued(Context context, FieldValue field){
        PerfLog perfLog = PerfLog.getInstanceForLogger(ViewExecutionTypeModel.perfLogger, "isAnyPartMultiValued");
        if(perfLog.isEnabled()) {
            perfLog.setUriOrDetailedContext(field.toString());
        }
        boolean isMulti = false;
        try{
            List<FieldValue> parts = field.getFieldParts();
    
            for (FieldValue part : parts) {
                if (getAttributeDefinition(part, context).isMultiValued()){
                    isMulti = true;
                    return true;
                }
            }
    
            return false;
        }finally{
            perfLog.endTiming(isMulti);
        }
    }
    
    @Override
    public boolean isProjectLevelTypeUrl(String url){
        // A null URL is not project level; otherwise only a plain prefix test against the
        // front-side URL is made.
        if(url != null &&  url.startsWith(Config.getInstance().getRDMFrontSideURL())){
            return true;
        }
        return false;
    }
    
    @Override
    public String getRangeTypeUrl(String url, Context ctx) {
        // Returns the URI of the range resource, or null when the attribute definition has no
        // range.
        PerfLog perfLog = PerfLog.getInstanceForLogger(ViewExecutionTypeModel.perfLogger, "getRangeTypeUrl", url);
        try {
            ModelResource mr = getRangeType(url, ctx);
    
            if (mr == null || mr.resource == null)
                return null;
    
            return mr.resource.getURI();
        }
        finally {
            perfLog.endTiming();
        }
    }

    /**
     * Resolves the range of the given attribute definition, or null if it has none.
     */
    private ModelResource getRangeType(String url, Context ctx) {
        try {
            GenContext genContext = (GenContext) ctx;
            InternalHttpExecutionContext context = genContext.getHttpContext();
            IProjectTypeSystem typeSystem = getTypeSystem(ctx);

            // An unknown URL stops here with a 403 RRSException instead of returning null.
            Resource attributeDefinitionResource = typeSystem.getTypeResource(url);

            raiseTypeErrorIfNull(attributeDefinitionResource);

            ModelResource res = null;
            // An attribute definition without a range property gives null; otherwise the range is
            // paired with its attribute-type model, which is looked up by project only, without
            // the baseline.
            if (attributeDefinitionResource.hasProperty(RRMType.range)) {
                Statement range = attributeDefinitionResource.getProperty(RRMType.range);
                Resource rangeResource = range.getResource();
                ModelResource mr = new ModelResource();
                Resource attributeType = ((IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class))
                        .getProjectTypesystem(context.getProjectContext()).getAttributeType(rangeResource.getURI());
                mr.model = attributeType == null ? null : attributeType.getModel();
                mr.resource = rangeResource;
                res = mr;
             }

            return res;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void raiseTypeErrorIfNull(Object o) {
        if (o == null) {
            // Builds a 403 exception with a localized message so the request fails with that
            // status.
            RRSException e = RRSException.newException(403);
            e.setMessage(((Messages) RRSNLS.getNLS(Messages.class)).ViewExecutionTypeModel_15);
            throw e;
        }
    }

    private IProjectTypeSystem getTypeSystem(Context ctx) {
        GenContext genContext = (GenContext) ctx;
        InternalHttpExecutionContext context = genContext.getHttpContext();

        IProjectTypeSystemProvider typeSystemProvider = ((IProjectTypeSystemProvider) Activator.getInstance().getService(
                IProjectTypeSystemProvider.class));

        // When the HTTP context has no project, the first value of the "resourceContext" request
        // parameter is used; if neither exists, a null project is passed to the provider.
        String project = context.getProjectContext();
        if (project == null) {
            String[] projects = (String[]) RequestUtils.getParameterMap(context.getRequest()).get("resourceContext");
            if (projects != null && projects.length > 0) {
                // TODO: handle the case of multiple resourceContexts?
                project = projects[0];
            }
        }
        IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(project, getBaseline(context));
        return typeSystem;
    }

    private String getBaseline(InternalHttpExecutionContext context) {
        // Optional baseline URL stored in the HTTP context; when it is absent, null is passed on.
        String baselineUrl = (String) context.getObject("BASELINE_CONTEXT");
        return baselineUrl;
    }
    
    public Set<String> getObjectTypeAttributes(GenContext context, Set<String> objectTypes){
        PerfLog perfLog = PerfLog.getInstanceForLogger(ViewExecutionTypeModel.perfLogger, "getObjectTypeAttributes");
        try{
            // Delegates to the project's type system; runtime exceptions are rethrown as is and
            // checked ones wrapped, with timing ended in either case.
            return getTypeSystem(context).getObjectTypeAttributes(objectTypes);
        } catch(RuntimeException e){
            perfLog.endTiming(e);
            throw e;
        } catch (Exception e) {
            perfLog.endTiming(e);
            throw new RuntimeException(e);
        } finally {
            perfLog.endTiming();
        }
    }
    
    /**
     * Pairs a range resource with the model of its attribute type; the model is null when the
     * range is not a known attribute type.
     */
    static class ModelResource {
        Model model;
        Resource resource;
    }
}

/*
 * Resolves the contributions of a configuration and describes each one for a JSON response.
 * getContributionConfigurationInfos calls getContributionResourceInfos to find the contribution
 * URIs, either from a global configuration or from the dependency mapped to a versioned
 * configuration. getInfos then fills one info per URI with name, description, mutability and
 * component. Each info is serialized to an RDF model, and toJson joins the models into an array. A
 * contribution that cannot be found is kept as a placeholder entry instead of failing the request,
 * while other errors on the global paths are rethrown.
 */
package com.ibm.team.vvc.server.core.internal.globalConfiguration;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GlobalConfigurationService;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.internal.clm.CALMHttpClientWrapperService;
import com.ibm.team.vvc.server.core.internal.clm.ICALMHttpClientWrapperService;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationMappingsFinder;
import com.ibm.team.vvc.server.core.services.internal.ContributionResourceInfo;
import com.ibm.team.vvc.server.core.services.internal.DependencyResourceService;
import com.ibm.team.vvc.server.core.services.internal.GlobalConfigurationResourceService;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.core.models.Dependency;
import com.ibm.team.vvc.shared.core.models.GlobalConfiguration;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;

/**
 * Returns a JSON array of contribution metadata for a global or versioned resource.
 */
@GlobalConfigurationService
public class ContributionResourceService implements UsesRequestContext {

    /**
     * Set through setRequestContext and used for every service lookup and URI check, so it must be
     * set before any other call.
     */
    private RequestContext context;
    
    private final ServerLog LOG = ServerLog.getLog(getClass());

    /**
     * Returns a JSON array of contribution data,
     * where each element contains the data for one contribution.
     */
    public String getContributionConfigurationInfos(String configurationUri) {

        // Never null here, since getContributionResourceInfos returns either an empty list or the
        // list built by getInfos.
        List<ContributionResourceInfo> infos = getContributionResourceInfos(configurationUri);

        List <Model> models  = new LinkedList <Model>();

        if (infos != null)
        for (ContributionResourceInfo info : infos) {
            // Each info becomes its own RDF model so toJson can convert them one at a time.
            Model model = RdfSerializer.serialize(info);
            models.add(model);
        }
        
        return toJson(models);
    }
    
    /**
     * Returns an empty list, never null, when the configuration is missing or has no mapped
     * version, so callers can iterate without checks.
     */
    public List<ContributionResourceInfo> getContributionResourceInfos(String configurationUri) {

        List<String> contributions = null;

        // If the configuration is a global configuration...
        if (GlobalConfigurationUtil.startsWithGlobalConfigurationUri(context, configurationUri)) {
            
            try {
                GlobalConfigurationResourceService gcrs = (GlobalConfigurationResourceService) context.getService(GlobalConfigurationResourceService.class);
                // ...get its contributions.
                GlobalConfiguration gc = gcrs.load(configurationUri);
                contributions = gc.getContributions();
            } catch (ServerRuntimeException e) {
                if (e.getStatusCode() != 404) {
                    throw e; // Only a missing configuration is logged and skipped.
                }
                // After logging, contributions is still null, so the method ends with the empty
                // list.
                LOG.error("getContributionResourceInfos(): Skipping global configuration contribution " + configurationUri + " because it is not accessible."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        else {  // Not a global configuration, so probably a versioned config.
            
            // If we just can't find a Conf, then log an error and return the empty list because otherwise you'd get an NPE on the conf below.
            Conf conf = MetadataModelManager.getConf(configurationUri);
            if (conf == null) {
                LOG.error("getContributionResourceInfos(): Skipping contribution " + configurationUri + " because it is not accessible."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            
            else {
                
                // Get the versioned configuration's dependency for its Global Configuration.
                String versionUri = new ConfigurationMappingsFinder(context, conf).find(((DependencyResourceService) context.getService(DependencyResourceService.class)).getDependencyConceptUriForConfiguration(configurationUri)).version;
                
                // Get the contributions that are part of that Global Configuration.
                if (versionUri != null) {
                    // The mapped version URI names a Dependency whose dependencies are the
                    // contribution URIs; when no version is mapped, contributions stays null.
                    contributions = ((Dependency) ((DependencyResourceService) context.getService(DependencyResourceService.class))
                            .load(versionUri)).getDependencies();    
                }
            }
        }
        
        return contributions == null ? Collections.<ContributionResourceInfo> emptyList() : getInfos(contributions);
    }

    /**
     * Builds one info per contribution URI in input order, choosing the source by URI form. A
     * local versioned configuration is read from metadata, a global configuration is loaded
     * through its service, and any other URI is fetched over HTTP as RDF/XML. Repeated URIs
     * produce repeated entries.
     */
    public List<ContributionResourceInfo> getInfos(List<String> contributions) {
        List<ContributionResourceInfo> infos = new ArrayList<ContributionResourceInfo>();

        for (String c : contributions) 
        {
            ContributionResourceInfo info = new ContributionResourceInfo();
            info.setUri(c);

            // The info is added before it is filled, so a contribution whose lookup fails still
            // appears, with the placeholder values set below.
            infos.add(info);
           
            if (GlobalConfigurationUtil.startsWithVVCConfigurationUri(context, c)) {
                Conf conf = MetadataModelManager.getConf(c);
               
                
                // A missing local configuration becomes a placeholder with the URI as name, an
                // unable-to-load message and mutable false.
                if(conf == null){
                    
                    // The local configuration does not exist
                    info.setName(c);// TODO: construct user readable Url 
                    info.setDescription(Messages.ContributionResourceService_UnableToLoadVVC);
                    info.setMutable(false); 
                    LOG.error("Error trying to retrieve local contribution configuration " //$NON-NLS-1$
                            +"resource " + c + " because it does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else
                {
                    // A missing title or description is shown as "?" rather than null.
                    info.setName(conf.title == null ? "?" : conf.title); //$NON-NLS-1$
                    info.setDescription(conf.description == null ? "?" : conf.description); //$NON-NLS-1$
                    info.setMutable(conf.mutable);
                    // conf.space must be non-null here or this line throws; its URI is used as the
                    // component.
                    info.setComponent(conf.space.getUri());
                }
              
            } 
            else if (GlobalConfigurationUtil.startsWithGlobalConfigurationUri(context, c)) {
                
                try
                {
                    GlobalConfigurationResourceService gcrs = (GlobalConfigurationResourceService) context.getService(GlobalConfigurationResourceService.class);
                    GlobalConfiguration gcr = gcrs.load(c);
                    info.setName(gcr.getTitle());
                    info.setDescription(gcr.getDescription());
                    info.setMutable(gcr.isMutable());
                    info.setComponent(gcr.getComponent());
                }
                catch (ServerRuntimeException e) {
                    
                    // A missing global configuration gets the same placeholder treatment as a
                    // missing local one; any other failure is rethrown and ends the whole call.
                    if (e.getStatusCode() == 404) {
                        
                        // The global configuration does not exist
                        info.setName(c);// TODO: construct user readable Url
                        info.setDescription(Messages.ContributionResourceService_UnableToLoadGlobal);
                        info.setMutable(false);
                        LOG.error("Error trying to retrieve local contribution global configuration " //$NON-NLS-1$
                                +"resource " + c + " because it does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    else {
                        throw e;
                    }
                }
            } else {
                ICALMHttpClientWrapperService wrapper = new CALMHttpClientWrapperService(context, null);
                HttpResponse response = null;
                ContributionConfigurationXML conf = null;
                try {
                    // Requests RDF/XML; the body is bound through JAXB to
                    // ContributionConfigurationXML, whose allChildren element carries the
                    // described properties.
                    response = wrapper.getResource(c, Collections.singletonList(new BasicHeader("Accept", "application/rdf+xml")));
                    JAXBContext jaxbContext = JAXBContext.newInstance(ContributionConfigurationXML.class);
                    Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                    // The remote document is untrusted, so external entities are not resolved.
                    XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
                    xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                    XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(response.getEntity().getContent());
                    conf = (ContributionConfigurationXML) jaxbUnmarshaller.unmarshal(xmlReader);

                    info.setName(conf.allChildren.title == null ? "?" : conf.allChildren.title); //$NON-NLS-1$
                    info.setDescription(conf.allChildren.description == null ? "?" : conf.allChildren.description); //$NON-NLS-1$
                    info.setMutable(conf.allChildren.mutable);
                    info.setComponent(conf.allChildren.component);
                } catch (Exception e) {
                    // The status code comes from the response when one was received, else from a
                    // ServerRuntimeException, else stays -1. For example, a response with status
                    // 403 yields the message formatted with 403, while a failure with neither a
                    // response nor a status gives the generic unable-to-load text.
                    int statusCode = -1;
                    if (response != null) {
                        statusCode = response.getStatusLine().getStatusCode();
                    } else {
                        if (e instanceof ServerRuntimeException) {
                            ServerRuntimeException se = (ServerRuntimeException) e;
                            statusCode = se.getStatusCode();
                        }
                    }
                    // Placeholders are applied only when nothing was bound; if binding succeeded
                    // and a later step failed, the values already set are kept. A body without
                    // allChildren makes the first setName throw, which lands here as well.
                    if (conf == null || conf.allChildren == null) {
                        info.setName(c); // TODO: construct user readable Url
                        info.setDescription(statusCode == -1 ? Messages.ContributionResourceService_UnableToLoadContributed : MessageFormat.format(Messages.ContributionResourceService_UnableToLoadWithStatusCode,
                                statusCode));
                        info.setMutable(false);
                    }
                    // Every failure on this path is logged and not rethrown, so the loop continues
                    // with the next contribution.
                    LOG.error(e, "Error trying to retrieve contribution configuration resource " + c //$NON-NLS-1$
                            + ": Status code " + (response == null ? "No response" : response.getStatusLine().getStatusCode()));//$NON-NLS-1$//$NON-NLS-2$
                }
                finally {
                    // Runs on both success and failure, so the response is finalized whether or
                    // not binding worked.
                    HttpResponseUtil.finalize(response);
                }
            }
            
        }

        return infos;
    }

    /**
     * Joins the converted models into JSON array text, with the brackets on their own lines and
     * items separated by a comma and newline. Two models give [ newline m1 comma newline m2
     * newline ], and none give [ followed by two newlines and ].
     */
    private String toJson(List<Model> models) {
        StringBuilder sb = new StringBuilder("[\n"); //$NON-NLS-1$
        if (models != null) {
            String separator = ""; //$NON-NLS-1$
            for (Model m : models) {
                try {
                    sb.append(separator);
                    // The separator changes after the first item, so no comma precedes the first
                    // model or follows the last.
                    separator = ",\n"; //$NON-NLS-1$
                    String s = ConverterUtil.toJson(m);
                    sb.append(s);
                } catch (RuntimeException e) {
                    throw new ServerRuntimeException(e);
                }
            }
        }
        sb.append("\n]"); //$NON-NLS-1$
        return sb.toString();
    }

    @Override
    public void setRequestContext(RequestContext context) {
        this.context = context;

    }
}

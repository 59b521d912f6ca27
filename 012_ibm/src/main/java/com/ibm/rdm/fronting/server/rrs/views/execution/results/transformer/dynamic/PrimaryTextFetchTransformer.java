/*
 * Rewrites the primary-text XHTML in view query results through the data transform service, before
 * the results are returned. The transform method changes the solutions in place and returns early
 * if the list is empty, if no JPI mappings exist, if fetch-large is off in the view state, if
 * there is no project context, or if the project's type system has no primary-text attribute. For
 * each remaining solution it reads the literal stored under the key "R1.<attribute URI>". It runs
 * that literal through the transform service as UTF-8 bytes and stores the result back only when
 * it differs from the source.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.results.transformer.dynamic;

import com.google.common.base.Charsets;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolutionTransformer;
import com.ibm.rdm.fronting.server.common.views.ViewState;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformResult;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.types.IViewExecutionTypeModel;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrimaryTextFetchTransformer extends DynamicFetchTransformer implements ViewQuerySolutionTransformer{
  public static final boolean enabled = true;
  /**
   * Kept here as well as passed to the superclass, because transform reads its fetch-large flag to
   * decide whether any work is needed.
   */
  protected ViewState viewState = null;
  protected static Log logger = LogFactory.getLog(PrimaryTextFetchTransformer.class);


  /**
   * Static factory typed to the transformer interface, so callers depend only on
   * ViewQuerySolutionTransformer and not on this class.
   */
  public static ViewQuerySolutionTransformer create(GenContext parentGenContext, View view, Model model, InternalHttpExecutionContext context,
      IViewExecutionTypeModel typeModel, ViewState viewState, final String baselineUrl) {
    return new PrimaryTextFetchTransformer(parentGenContext, view, model, context, typeModel, viewState, baselineUrl);

  }


  protected PrimaryTextFetchTransformer(GenContext parentGenContext, View view, Model model, InternalHttpExecutionContext context, IViewExecutionTypeModel typeModel, ViewState viewState,
      final String baselineUrl) {
    super(parentGenContext, view, model, context, typeModel, viewState, baselineUrl);
    this.viewState = viewState;
  }

  public void transform(List<ViewQuerySolution> solutions) {
    if (solutions.size() == 0){
        return;
    }
    {
        // If hasMappings throws, the trace is printed and processing goes on as though mappings
        // exist; only a clean false result stops it.
        IJPIMappingService jpiMappingService = (IJPIMappingService)ServiceManager.getService(this, IJPIMappingService.class);
        try {
            if (!jpiMappingService.hasMappings()){
                return;
            }
        } catch (TeamRepositoryException ignored) {
            ignored.printStackTrace();
        }
    }
    //no need to do work if we are not returning primary text
    if (!viewState.isFetchLargeEnabled()){
        return;
    }

    // The project URI is needed to look up the project's type system, so a null or empty context
    // ends the call.
    String projectUri = context.getProjectContext();
    if (projectUri == null || projectUri.equals("")){
        return;
    }


    IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider) ServiceManager.getService(this, IProjectTypeSystemProvider.class);
    IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(projectUri);
    Resource primaryTextAttributeResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText);
    if (primaryTextAttributeResource == null){
        return;
    }
    String primaryTextUri = "R1.<" + primaryTextAttributeResource.getURI() + ">";
    for (ViewQuerySolution solution : solutions) {


        Object primaryText = solution.get(primaryTextUri);
        // Missing values and values that are not a Binding are left untouched.
        if (primaryText != null && primaryText instanceof Binding){
            Binding binding = (Binding) primaryText;

            String xhtml = binding.getLiteral().getContent();
            IDataTransformService dataTransform = (IDataTransformService) ServiceManager.getService(this,IDataTransformService.class);
            DataTransformParams transformParams = new DataTransformParams();

            // Settings: URI style, links preserved, and output as bytes without an XML header, so
            // the result can be compared directly with the source fragment.
            transformParams.setURIStyle(IDataTransformService.URIStyle.URI);
            transformParams.setLinkStyle(IDataTransformService.LinkStyle.PRESERVE);
            transformParams.setResultStyle(DataTransformParams.ResultStyle.BYTES);
            transformParams.setIncludeXMLHeader(false);

            // The source is encoded as UTF-8 here and the output is decoded as UTF-8 below, so
            // equal content gives equal strings.
            transformParams.setStream(StreamUtil.stringToUTFByteStream(xhtml));


            DataTransformResult transformXMLData = dataTransform.transformXMLData(transformParams);

            String transformedXhtml = new String(transformXMLData.getBytes(), Charsets.UTF_8);

            // Only a changed result is written back, through the inherited setLiteral under the
            // same key; an identical result leaves the solution as it was.
            if (!xhtml.equals(transformedXhtml)){
                if (xhtml != null && !xhtml.equals("")){
                    setLiteral(solution, primaryTextUri, transformedXhtml, null);
                }


                // Both versions are logged so a debug trace shows what the transform changed.
                if (logger.isDebugEnabled()){
                    logger.debug("Primary Text got transformed to something different than its source.");
                    logger.debug("Before transform:\n" + xhtml);
                    logger.debug("After transform:\n" + transformedXhtml);
                }


            }

        }

    }

  }


}

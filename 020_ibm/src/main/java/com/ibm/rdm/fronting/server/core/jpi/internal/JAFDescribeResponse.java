/*
 * Turns a Jena describe model into a service response and renders it on demand. setDescribeResults
 * stores both a DescribeResults built from the model's stream and the model itself. The model is
 * transient, so the custom serialization hooks write and read it explicitly after the default
 * fields. getAdapter hands out the results, the model, or an InputStream from renderDescribe.
 * renderDescribe serializes the model to RDF/XML and then, by content type, passes it through the
 * data transform service (RDF/XML, review and participant types) or the SPARQL JPI mapping step
 * with optional text-search post-processing (Atom).
 */
package com.ibm.rdm.fronting.server.core.jpi.internal;

import com.google.common.base.Objects;
import com.google.common.base.Throwables;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.query.DescribeResults;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService;
import com.ibm.rdm.fronting.server.services.query.internal.SearchResult;
import com.ibm.rdm.fronting.server.services.serverRename.ServerRenameDebugHelper;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.query.ISparqlJPIMappingService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.w3c.dom.Document;

public class JAFDescribeResponse extends ServiceResponse { 
 	private static final long serialVersionUID = 6605270235242292842L;
	
 	/**
 	 * Built from the model when it is set and returned unchanged by
 	 * getAdapter(DescribeResults.class).
 	 */
 	private DescribeResults describeResults;

	/** jena model from which the raw bytes could be rendered lazily */
	private transient Model describeModel;

	/**
	 * Both fields come from the same model, so the results and the lazily rendered stream describe
	 * the same data; returns this so calls can be chained.
	 */
	public JAFDescribeResponse setDescribeResults(Model describe, boolean shouldReturnNodes) {
		describeResults = new DescribeResults(StreamUtil.toStream(describe));
		describeResults.setReturnNodes(shouldReturnNodes);
		describeModel = describe;
		return this;
	}

	/**
	 * The model is appended after the default fields, so readObject must read in exactly this
	 * order.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// default serialization
		oos.defaultWriteObject();

		// persist the describeModel
		RDFWriterUtil.writeModel(oos, describeModel);
	}

	/**
	 * Mirrors writeObject: default fields first, then the model that writeObject appended.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		// default deserialization
		ois.defaultReadObject();

		// read back describeModel
		describeModel = RDFWriterUtil.readModel(ois);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Each InputStream request renders the model again rather than reusing an earlier stream;
		// unmatched adapter types fall through to the superclass.
		if (adapter == DescribeResults.class)
			return (T) describeResults;
		else if (adapter == InputStream.class)
			return (T) renderDescribe(describeModel);
		else if (adapter == Model.class)
			return (T) describeModel;
		return super.getAdapter(adapter);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (describeResults != null)
			sb.append(describeResults.toString()).append('\n');
		if (describeModel != null)
			sb.append(describeModel.toString()).append('\n');

		sb.append(super.toString());
		return sb.toString();
	}

	// render describeModel as RDF/XML, then convert it according to the content type
	private InputStream renderDescribe(Model model) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RDFWriter w = model.getWriter("RDF/XML");
		// The XML declaration is emitted, and URIs the writer would otherwise reject are written
		// instead of failing the render.
		w.setProperty("showXMLDeclaration", "true");
		w.setProperty("allowBadURIs", "true");

		// use high-level write(model,out,base)
		w.write(model, out, null);

		InputStream describeStream = new ByteArrayInputStream(out.toByteArray());
		
		// Check if JAFDescribeResponse is explicitly excluded from JPI conversion
		if (isExcludedFromJPIConversion()) {
            // Excluded responses get the plain RDF/XML with no conversion and the raw stream left
            // as it is.
            return describeStream;
        }
        
		if (HttpContentTypes.RdfXml == HttpContentTypes.fromString(getContentType()) || 
				HttpContentTypes.RRCReview == HttpContentTypes.fromString(getContentType()) || 
				HttpContentTypes.RRCParticipantResult == HttpContentTypes.fromString(getContentType())) {  
			// When checkResponse succeeds the transform is skipped, but the raw stream is still
			// cleared just as it is after a transform.
			if (checkResponse()) {
				setRawStream(null);
				return describeStream;
			}
			
			DataTransformParams loadparams = new DataTransformParams();
	        loadparams.setStream(describeStream);
	        loadparams.setResultStyle(DataTransformParams.ResultStyle.BYTES);
	        loadparams.setValidationPolicy(IDataTransformService.ValidationPolicy.NONE);
	        loadparams.setIncludeErrors(false);
	        loadparams.setLinkStyle(IDataTransformService.LinkStyle.ABSOLUTE);
	        // With no URI style set on the response, plain URI style is the default.
	        if (getURIStyle() == null) {
	            loadparams.setURIStyle(IDataTransformService.URIStyle.URI);
	        } else {
	            loadparams.setURIStyle(getURIStyle());
	        }
	        loadparams.setBaseURL(URIUtil.parse(getServerPathURI()).stripFragment().stripQuery().toString());
	        
	        IDataTransformService service = (IDataTransformService) Activator.getInstance().getService(IDataTransformService.class);
	        byte[] bytes = service.transformXMLData(loadparams).getBytes();
	        // Only with the debug helper on are the bytes decoded as UTF-8 and scanned for JPI
	        // strings.
	        if (ServerRenameDebugHelper.isEnabled()) {
	        	String rdfResultString;
				try {
					rdfResultString = new String(bytes, "UTF-8");
				
			        ServerRenameDebugHelper.checkStringForJPI(rdfResultString);
				} catch (UnsupportedEncodingException e) {
					// Rethrows the checked encoding exception unchecked.
					Throwables.propagate(e);
				}
	        }	        
	        describeStream = StreamUtil.toStream(bytes);
	        setRawStream(null);
	        
		} else if (HttpContentTypes.AtomXml == HttpContentTypes.fromString(getContentType())) { 
			try {
				IJPIMappingService jpiMappingService = Config.getInstance()
						.getJPIMappingService();
				// Without mappings the SPARQL conversion is skipped and the rendered stream passes
				// on unchanged.
				if (jpiMappingService.hasMappings()) {
					ISparqlJPIMappingService sparqlService = (ISparqlJPIMappingService) ServiceManager
							.getService(this, ISparqlJPIMappingService.class);
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					sparqlService.convertSparqlResultXml(describeStream, CharSet.Utf8.toString(),
							outStream);
					byte[] byteArray = outStream.toByteArray();

					if (ServerRenameDebugHelper.isEnabled()) {
			        	String queryResultString = new String(byteArray, "UTF-8");
				        ServerRenameDebugHelper.checkStringForJPI(queryResultString);
			        }
			        describeStream = StreamUtil.toStream(byteArray);					
				}
				
				// A missing property counts as false; it is reset to false afterwards so a later
				// render of the same response does not post-process again.
				if ((boolean) Objects.firstNonNull((Boolean) getProperty("postProcessResults"), false)) {
			        Document doc = JTSQueryService.postProcessResults(describeStream);
			        List<SearchResult> textSearchResults = (List<SearchResult>) getProperty("textSearchResults");
			        JTSQueryService.updateResponseWithWeightBinding(doc, textSearchResults);
			        describeStream = StreamUtil.toStream(XMLUtil.serializeXHTML(doc).getBytes("UTF-8"));
			        setProperty("postProcessResults", false);
				}
				setRawStream(null);
			} catch (Exception e) {
				Throwables.propagate(e);
			}
		} else {
			// For any other content type only a warning is logged; the RDF/XML is returned
			// unconverted and the raw stream is not cleared.
			ServerRenameDebugHelper.logWarningForResponse(this, "Content type not supported");
		}
		return describeStream;
	}
}

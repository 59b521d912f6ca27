/*
 * Renders a chart to image bytes on the server. It enters a Rhino JavaScript context, gives a
 * RhinoD3Evaluator a URLLoader and a fresh threaded scope, and publishes the chart configuration,
 * locale, localized strings and dimensions as global scope properties. It then runs the chart
 * scripts against a wrapped DOM document and transcodes the resulting SVG document with Batik into
 * SVG, JPEG or PNG. getChartImage drives the whole path: URLInternalLoader maps URLs under the
 * configured app URL to servlet context resources, and LocalJavaScriptEvaluator is put in scope so
 * scripts can evaluate more code in the same context. TypedImage returns the bytes with their
 * content type.
 */
package com.ibm.team.integration.reporting.ui.image;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.apache.log4j.Logger;
import org.eclipse.wst.jsdt.debug.rhino.debugger.RhinoDebugger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGElement;

public class ChartRenderProvider {
	
	private static final Logger LOG=Logger.getLogger(ChartRenderProvider.class.getName());
	
	/**
	 * Key under which a caller may put its own URLLoader in the chart configuration; when absent,
	 * getChartImage builds a URLInternalLoader from the request's servlet context.
	 */
	public static String URL_LOADER = "URL_LOADER";
	
	/**
	 * Supplies resources by URL; getChartImage hands the chosen loader to
	 * RhinoD3Evaluator.initialize, getNewThreadedScope and initializeNewDocument.
	 */
	public interface URLLoader{
		public InputStream openStream(URL url) throws IOException;
		public URL getUnprotectedURL(URL url) throws IOException;
	}
	
	/**
	 * A class that gets the ServletContext to load the resources internally
	 * 
	 *
	 */
	private final static class URLInternalLoader implements URLLoader {
		
		private ServletContext servletContext;
		
		public URLInternalLoader(ServletContext servletContext){
			this.servletContext = servletContext;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.integration.reporting.ui.image.ChartRenderProvider.URLLoader#openStream(java.net.URL)
		 */
		public synchronized InputStream openStream(URL url) throws IOException{
			String appURL = AppConfiguration.getInstance().getAppURL();
			if(appURL.endsWith("/")){
				appURL = appURL.substring(0, appURL.length()-1);
			}
			// Plain string prefix match; any URL outside the app URL yields null instead of a
			// stream.
			if(url.toExternalForm().startsWith(appURL)){
				String jsPath = url.toExternalForm().substring(appURL.length());
				return servletContext.getResourceAsStream(jsPath);
			}
			return null;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.integration.reporting.ui.image.ChartRenderProvider.URLLoader#getUnprotectedURL(java.net.URL)
		 */
		public URL getUnprotectedURL(URL url) throws IOException { return url; }
	}
	
	/**
	 * Javascript wrapper to evaluate javascript from
	 * 
	 *
	 */
	public static class LocalJavaScriptEvaluator {

		/**
		 * Held so that evaluate runs code in the same context and scope getChartImage created.
		 */
		private RhinoD3Evaluator _rhinoDojoEval = null;
		private Context _context = null;
		private ScriptableObject _scope = null;
		
		public LocalJavaScriptEvaluator(RhinoD3Evaluator rhinoDojoEval, Context context, ScriptableObject scope){
			_rhinoDojoEval = rhinoDojoEval;
			_context = context;
			_scope = scope;
		}
		
		/**
		 * Scripts reach this through the "dojoLocalEvaluator" scope global; it runs against the
		 * context entered by getChartImage, which that method exits in its finally block.
		 */
		public void evaluate(String jsString){
			_rhinoDojoEval.evaluate(_context, _scope, jsString);
		}
	}
	
	/**
	 * An image structure. This stores the image bytes along with a content type
	 * 
	 *
	 */
	public static class TypedImage {
		
		/**
		 * The array reference is stored as passed and returned as is by getImageBytes.
		 */
		private byte[] imageBytes;
		private String contentType;
		
		/**
		 * Constructor
		 * @param imageBytes
		 * @param contentType
		 */
		public TypedImage(byte[] imageBytes, String contentType){
			this.imageBytes = imageBytes;
			this.contentType = contentType;
		}
		/**
		 * Returns the imageBytes
		 * @return
		 */
		public byte[] getImageBytes(){
			return imageBytes;
		}
		/**
		 * Returns the content type
		 * @return
		 */
		public String getContentType(){
			return contentType;
		}
		
	}
	
	/**
	 * Retrieves a chart image.
	 * 
	 * @param origRequest
	 * @param chartConfiguration
	 * @param clientLocale
	 * @param acceptableFormats
	 * @throws RhinoD3Exception
	 */
	public TypedImage getChartImage(HttpServletRequest origRequest, 
						Map<String, Object> chartConfiguration, 
						String clientLocale,
						String acceptableFormats[],
						Map<String, String[]> debugParameters) throws RhinoD3Exception {
	
		// the local (client) locale info
        String locale = Locale.ENGLISH.toString();
        // Precedence is a non-blank clientLocale, then the request locale, then English, e.g.
        // clientLocale "  " with a request locale of fr_FR gives "fr_FR".
        if (clientLocale != null && !clientLocale.trim().isEmpty()) {
        	locale = clientLocale;
        } else if (origRequest != null && origRequest.getLocale() != null) {
        	locale = origRequest.getLocale().toString();
        }
		
		// create contexct factory...
		ContextFactory cf = new RhinoD3Evaluator.DynamicScopeFactory();
		
		// debugParameters must be non-null; only the first "debugPort" value is used.
		String[] ports = debugParameters.get("debugPort");
		String debugPort = null;
		if(ports != null){
			debugPort = debugParameters.get("debugPort")[0];
		}
		// The debugger listens on a socket at the given port and suspends (suspend=y) until a
		// client attaches.
		final RhinoDebugger rhinoDebug = (debugPort != null) ? new RhinoDebugger("transport=socket,suspend=y,address="+ debugPort) : null;
		
		// This lookup and cast run before the try block, so a non-URLLoader value or a null
		// origRequest with no loader escapes as a runtime exception rather than a
		// RhinoD3Exception.
		URLLoader urlLoader = (URLLoader)chartConfiguration.get(URL_LOADER);
		if(urlLoader == null){
			urlLoader = new URLInternalLoader(origRequest.getServletContext());
		}
		try {
			// The debugger is started and registered before enterContext so the listener sees the
			// context created below.
			if(rhinoDebug != null){
				rhinoDebug.start(); // starts the debugger
				cf.addListener(rhinoDebug);  // register the debugger with the context factory
			}

			// Binds the context to the current thread; the Context.exit in the finally block pairs
			// with it.
			Context threadedContext = cf.enterContext(); // enter a new context
			
			RhinoD3Evaluator _rhinoDojoEval = new  RhinoD3Evaluator(true);
			_rhinoDojoEval.initialize(threadedContext, urlLoader);
			
			// Width and height stay 0 unless the PNG branch sets them; they are handed to the
			// scripts as chart_width and chart_height.
			String imgformat = null;
			int chart_width = 0;
			int chart_height = 0;
			Transcoder transcoder_ = null;
			// Default output is PNG
			if(acceptableFormats == null){
				// A null format list defaults to PNG.
				acceptableFormats = new String[1];
				acceptableFormats[0] = "image/png";
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			TranscoderOutput output = new TranscoderOutput(baos);
			// The first entry that matches svg, jpeg/jpg or png wins, e.g. {"image/gif",
			// "image/jpeg"} picks JPEG; if none match, transcoder_ stays null and imgformat holds
			// the last entry.
			if(acceptableFormats != null){
				for(String format : acceptableFormats){
					imgformat = format;
					// SVG output is written as UTF-8 text through a writer over the same byte
					// buffer, and the content type is normalized to "image/svg+xml" whatever the
					// requested string was.
					if(format.contains("svg")){
						imgformat = "image/svg+xml";
						output = new TranscoderOutput(new OutputStreamWriter(baos, "UTF-8"));
						transcoder_ = new SVGTranscoder();
						break;
					}
					else if(format.contains("jpeg") || format.contains("jpg")){
						transcoder_ = new JPEGTranscoder();
						// Quality 1.0 is the highest JPEG quality Batik accepts.
						transcoder_.addTranscodingHint(JPEGTranscoder.KEY_QUALITY,  new Float(1.0));
						break;
					}
					else if(format.contains("png")){
						transcoder_ = new PNGTranscoder();
						// Only PNG gets an 800 by 800 size; JPEG and SVG pass 0 to the scripts.
						chart_width = 800;
						chart_height = 800;
						break;
					}
				}
			}
			
			// enter a new thread scope
			RhinoD3Evaluator.ThreadInfo threadedScope = _rhinoDojoEval.getNewThreadedScope(threadedContext, urlLoader);
			List<String> cssFiles = new ArrayList<String>();
			cssFiles.add("css/query-chart-render.css");
			// Initialize the new document, its first child becomes the chart_container
			DocumentWrapper document = _rhinoDojoEval.initializeNewDocument(threadedContext, threadedScope.scope, urlLoader, cssFiles);
			boolean isThumb = false;
			Object obj = chartConfiguration.get("thumb");
			if(obj != null){
				// A "thumb" value that is not a Boolean throws ClassCastException, which the catch
				// turns into RhinoD3Exception.
				isThumb = (Boolean)obj;
			}
			// The document's first child becomes the chart_container global and gets the print CSS
			// class; with no children, chart_container is never set.
			NodeList nodeList = document.getChildNodes();
			if(nodeList.getLength() > 0){
				Node chartContainer = nodeList.item(0);
				if(chartContainer instanceof org.w3c.dom.Element){
					org.w3c.dom.Element chartContainerEl = (org.w3c.dom.Element)chartContainer;
					chartContainerEl.setAttribute("class", "query chart-site-print");
				}
				_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_container", chartContainer);
			}
			
			// Put the locale on the thread scope
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_locale", locale);
			// Put the chart configuration into the scope so that the chart may use it.
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_data", chartConfiguration.get("chartData"));
			
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_type", chartConfiguration.get("type"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_sort", chartConfiguration.get("sort"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_side", chartConfiguration.get("side"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_dateScale", chartConfiguration.get("dateScale"));
			
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_calcs", chartConfiguration.get("calcs"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_seriesTypes", chartConfiguration.get("seriesTypes"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_seriesSorts", chartConfiguration.get("seriesSorts"));
			
			// Scripts see either the value's string form, such as "true", or a Boolean false when
			// the key is absent.
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_isTimeSeries", chartConfiguration.get("isTimeSeries") != null ? chartConfiguration.get("isTimeSeries").toString() : Boolean.valueOf(false));
			
			// chart_detail is always true here, independent of the configuration.
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_detail", true);
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_groupTitle", chartConfiguration.get("groupTitle"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_countTitle", chartConfiguration.get("countTitle"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_chartTitle", chartConfiguration.get("chartTitle"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_showValues", chartConfiguration.get("showValues"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_showTotals", chartConfiguration.get("showTotals"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_preview", chartConfiguration.get("preview"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_colors", chartConfiguration.get("colors"));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_thumb", isThumb);
			
			// Localized labels are resolved from the request, so they follow its messages rather
			// than the locale chosen above.
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_unassignedMsg", SGSMessages.getClientString("WebUI_NoSetValue", origRequest));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_WebUI_Totals", SGSMessages.getClientString("WebUI_Totals", origRequest));
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_WebUI_Total", SGSMessages.getClientString("WebUI_Total", origRequest));
			
			// The chart dimensions are passed to the scripts through the scope
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_width", chart_width);
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "chart_height", chart_height);
			
			
			// put a reference into the scope...so that it is removed when the scope is removed
			_rhinoDojoEval.addGlobalPropertyToScope(threadedScope.scope, "dojoLocalEvaluator", new LocalJavaScriptEvaluator(_rhinoDojoEval, threadedContext, threadedScope.scope));
			
			// loads the RhinoD3PreLoad.js file
			threadedScope.fileLoader.evaluate(threadedContext, "chart/image/RhinoD3PreLoad.js");
			
			// D3 loads after the preload script and before chartDefaults.js and RunRender.js,
			// which run against the chart globals set above.
			threadedScope.fileLoader.evaluate(threadedContext, "d3.v3.min.js");
						
			// Loads the default chart functionality into scope
			threadedScope.fileLoader.evaluate(threadedContext, "chart/chartDefaults.js");
			
			// evaluates all the client code to render the model data
			threadedScope.fileLoader.evaluate(threadedContext, "chart/image/RunRender.js");
			
			// The SVG element
			SVGElement svgElement = (SVGElement)document.getDelegateDocument().getDocumentElement();
			
			// The SVG root is read from the delegate document before the wrappers are cleaned, and
			// transcoding uses that delegate, not the wrapper.
			document.cleanElementWrappers();
			
			// Thumbnails are forced to 200 by 100, both as transcoder hints and as width and
			// height attributes on the SVG root, overriding the PNG 800 by 800.
			if(isThumb){
				int docwidth = 200; int docheight = 100;
				transcoder_.addTranscodingHint(ImageTranscoder.KEY_WIDTH,  new Float(docwidth));
				transcoder_.addTranscodingHint(ImageTranscoder.KEY_HEIGHT,  new Float(docheight));
				svgElement.setAttributeNS(null, "width", ((Integer)docwidth).toString());
				svgElement.setAttributeNS(null, "height", ((Integer)docheight).toString());
			}
			TranscoderInput input = new TranscoderInput(document.getDelegateDocument());
			
			// Actually produces the image!!
			transcoder_.transcode(input, output);
			
			// The content type is the matched format string, e.g. {"image/jpg"} returns
			// "image/jpg" while any svg entry returns "image/svg+xml".
			return new TypedImage(baos.toByteArray(), imgformat);
				
		} catch (Exception e) {
			// Every failure is logged with the full configuration and the cause, then rethrown as
			// RhinoD3Exception carrying only the message text.
			LOG.error("Chart " + chartConfiguration.toString() + " failed to render as an image due to: " + e.getMessage(), e);
			throw new RhinoD3Exception("Chart " + chartConfiguration.toString() + " failed to render as an image due to: " + e.getMessage());
		} finally {
			// A failure stopping the debugger is only logged, so Context.exit below still runs.
			if(rhinoDebug != null){
				try {
					rhinoDebug.stop();
				} catch (Exception e) {
					LOG.error("ERROR could not stop the debug session due to: " + e.getMessage(), e);
				}
			}
			
			// Runs even when rendering fails, leaving the thread without an entered context for
			// the next request it serves.
			Context.exit(); // should never be nested so exit the context for each run
		}
		
	
	}

}

package com.ibm.team.integration.reporting.ui.image;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.data.utils.StreamUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.css.engine.CSSEngine;
import org.apache.batik.css.engine.StyleSheet;
import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGOMDocument;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptableObject;

/**
 * Evaluates D3 javascript in Rhino against a Batik SVG document.
 */
public class RhinoD3Evaluator {
   
   private static final Logger LOG = Logger.getLogger(JavaScriptFileLoader.class.getName());

      private JavaScriptFileLoader _jfl   = null;
      private ScriptableObject     _scope = null;
      
      /**
       * Custom context factory in order to set allow dynamic scoping 
       */
      public static class DynamicScopeFactory extends ContextFactory {
         
        @Override
        protected boolean hasFeature(Context cx, int featureIndex) {
            if (featureIndex == Context.FEATURE_DYNAMIC_SCOPE)
                return true;
             
            return super.hasFeature(cx, featureIndex);
        }
        
    }
      
      /**
       * Create the Rhino object evaluator.
       */
      public RhinoD3Evaluator(boolean allowHttpPost) {
         
      }
      
      private void _initializeJavaScriptFileLoader(ScriptableObject so, ChartRenderProvider.URLLoader urlLoader) {
         
         _jfl = new JavaScriptFileLoader(so, urlLoader);
         
         addGlobalPropertyToScope(so, "javaScriptFileLoader", _jfl);
         
      }
      
      /**
       * get the javascript file loader used to support maintaining and resolving cached javascript source
       * 
       * @return
       */
      public JavaScriptFileLoader getJavaScriptFileLoader() {
         return _jfl;
      }
      
      /**
       * return whether or not this evaluator is initialized
       * 
       * @return
       */
      public boolean isInitialized() {
         if (_scope != null) {
            return true;
         }
         return false;
      }
      
      /**
       * initialize the evaluator
       */
      public void initialize(ChartRenderProvider.URLLoader urlLoader) throws RhinoD3Exception {
         
         if (isInitialized()) {
            return;
         }
         
         synchronized(this) {
         
            ContextFactory cf = new DynamicScopeFactory();
         
            Context cx = cf.enterContext();
         
            try {
               initialize(cx, urlLoader);
            }
            catch (Exception e) {
               _scope = null;
               LOG.error("Failed to initialize RhinoD3Evaluator", e);
               // rethrow as RhinoD3Exception...
               RhinoD3Exception rde = new RhinoD3Exception(e);
               throw rde;
            }
            finally {
               // exit from the context
               Context.exit();
         
            }
         }
      }

      /**
       * initialize the evaluator
       * 
       * @param cx - the context to use during initialization of the evaluator.
       * @throws FileNotFoundException 
       * @throws IOException 
       */
      public void initialize(Context cx, ChartRenderProvider.URLLoader urlLoader) throws IOException, FileNotFoundException {

            _scope = cx.initStandardObjects();
            
            _initializeJavaScriptFileLoader(_scope, urlLoader);
            
            // define a global variable for the rhino context to the global scope (this is accessable by all threads)
            addGlobalPropertyToScope(getSharedScope(), "globalRhinoContext", cx);
            
         // inject a console object into global scope (use to write server side messages)
            addGlobalPropertyToScope(getSharedScope(), "console", new ConsoleWrapper());
            
            // initialize d3 && pre-load reusable javascript code
            _jfl.preLoad(cx, "d3.v3.min.js");
            _jfl.preLoad(cx, "chart/image/RhinoD3PreLoad.js");
            
      }
      
      /**
       * create a new SVG document for the given context and return a wrapper for that document
       * 
       * @param cx
       * @param scope
       * @return
       */
      public DocumentWrapper initializeNewDocument(Context cx, ScriptableObject scope, ChartRenderProvider.URLLoader urlLoader, List<String> cssFiles) {
         SVGDOMImplementation domImpl = (SVGDOMImplementation)SVGDOMImplementation.getDOMImplementation();
         String svgNS = "http://www.w3.org/2000/svg";
         SVGOMDocument nativeDoc = (SVGOMDocument)domImpl.createDocument(svgNS, "svg", null);
         BridgeContext ctx = new BridgeContext(new UserAgentAdapter());
         CSSEngine eng = domImpl.createCSSEngine(nativeDoc, ctx);
         try {
        	// load the first css file relative to the application url
        	URL cssURL = new URL(AppConfiguration.getInstance().getAppURL() + cssFiles.get(0));
        	if (cssURL != null) {
             String cssString = StreamUtil.INSTANCE.toString(urlLoader.openStream(cssURL));
             
             // create a stylesheet and set the user style sheet for the engine...
             StyleSheet styleSheet = eng.parseStyleSheet(cssString, null, "all");
             
             eng.setUserStyleSheet(styleSheet);
        	}
        	
         }
         catch (Exception e) {
            LOG.error("A problem occurred setting the custom css file", e);
         }

         DocumentWrapper document = new DocumentWrapper(nativeDoc); 
         
         // document must be set to the global scope for this thread
         addGlobalPropertyToScope(scope, "chart_document", document);

         return document;
      }
      
      /**
       * get the shared top level scope
       * 
       * @return
       */
      public ScriptableObject getSharedScope() {
         return _scope;
      }
      
      private JavaScriptFileLoader initializeLoaderForScope(Context cx, ScriptableObject scope, ChartRenderProvider.URLLoader urlLoader) {
         
         // define a session scope variable for the rhino context
         addGlobalPropertyToScope(scope, "rhinoContext", cx);
         
         // create a new file loader & set in the newly created threaded scope
         try {
            JavaScriptFileLoader jfl = new JavaScriptFileLoader(scope, urlLoader);

            return jfl;
            
         }
         catch (Exception e) {
            LOG.error("A problem occurred creating a new thread scope", e);
            return null;
         }
         
      }
      
      /**
       * ThreadInfo is the package for the thread scope and the new thread scope's javascriptfileloader.
       * use this to isolate threads from each other when running in multi-threaded application
       */
      public static class ThreadInfo {
         
         public ScriptableObject scope;
         public JavaScriptFileLoader fileLoader;

         ThreadInfo(ScriptableObject scope, JavaScriptFileLoader fileLoader) {
            this.scope = scope;
            this.fileLoader = fileLoader;
         }
      }
      
      /**
       * get a new thread handler scope object (needed for background running threads to prevent multi-threaded
       * collaboration on the same scope
       * 
       * @return returns a new ThreadScope with a new Scope object based on the shared scope
       */
      public ThreadInfo getNewThreadedScope(Context cx, ChartRenderProvider.URLLoader urlLoader) {
         
         ScriptableObject threadScope = (ScriptableObject)cx.newObject(getSharedScope());
         
         // globals of the shared scope are reached through the prototype, not the parent scope
         threadScope.setPrototype(getSharedScope());
         threadScope.setParentScope(null);
         
         JavaScriptFileLoader jsfl = initializeLoaderForScope(cx, threadScope, urlLoader);
         if (jsfl != null) {
            return new ThreadInfo(threadScope, jsfl);
         }

         return null;
         
      }
      
      /**
       * add object obj in scope under the property name
       * 
       * @param scope
       * @param propertyName
       * @param obj
       */
      public void addGlobalPropertyToScope(ScriptableObject scope, String propertyName, Object obj) {
         
         Object jsObj = Context.javaToJS(obj, scope);
         ScriptableObject.putProperty(scope, propertyName, jsObj);
         
      }

      /**
       * get object from scope by propertyName
       * 
       * @param scope
       * @param propertyName
       * @return
       */
      public Object getGlobalPropertyFromScope(ScriptableObject scope, String propertyName) {
         
         Object jsObj = ScriptableObject.getProperty(scope, propertyName);
         return Context.jsToJava(jsObj, Object.class);
      }
      
      /**
       * evaluate an expression in the javascript evaluator, then process any outstanding timeouts.
       * 
       * @param javaScriptString
       */
      public void evaluate(Context cx, ScriptableObject scope, String javaScriptString) throws RhinoD3Exception {

         try {
            
            cx.evaluateString(scope, javaScriptString, "RhinoD3RootSource", 1, null);
            
            // run any outstanding timers...
            cx.evaluateString(scope, "processTimeouts()", "process timeouts", 1, null);

         }
         catch (Exception e) {
            LOG.error("A problem occurred evaluating expression: " + javaScriptString, e);
            // rethrow as RhinoD3Exception...
            RhinoD3Exception rde = new RhinoD3Exception(e);
            throw rde;
         }
         
      }


   }

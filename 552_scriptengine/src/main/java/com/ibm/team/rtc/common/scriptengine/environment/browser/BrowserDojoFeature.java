/*
 * Sets up a simulated browser environment inside a Rhino scope so Dojo-based scripts can run
 * outside a browser. The constructor loads a default HTML document from the bundle and fixes a
 * current location. Calling define creates the script execution manager, then the inherited setup
 * calls back into configureEnvironment, configureDojo and defineDojoExtensions. Those hooks
 * register the DOM wrapper types and add window, navigator, location, localStorage and document to
 * the global scope. The fields hold state that the script-facing callbacks share, above all
 * fDocument and fScriptExecutionManager.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverter;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.DojoFeature;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.IDependencyResolver;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.ITypeResolver;
import com.ibm.team.rtc.common.scriptengine.internal.DojoScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Platform;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.xml.sax.SAXException;

public class BrowserDojoFeature extends DojoFeature {
    /**
     * The global scope itself, also published as window; navigator, location and localStorage are
     * attached to it, so it must be set before they are defined.
     */
    private ScriptableObject fWindowObject;
    private ScriptableObject fNavigatorObject;
    private ScriptableObject fLocationObject;
    private ScriptableObject fLocalStorage;
    /**
     * Backs every location getter; it is set once in the constructor and nothing in this class
     * changes it afterwards.
     */
    private URL fCurrentLocation;
    /**
     * The single Java DOM document that the document getter, the Image constructor and setDocument
     * all share; assigning window.document replaces it.
     */
    private Document fDocument;

    /**
     * Each DOM facade type exposed to scripts; configureEnvironment registers, defines and
     * initializes them in this array order.
     */
    private final BrowserTypeFeature[] fBrowserFeatures = new BrowserTypeFeature[] {
            new BrowserTypeFeature(DOMNodeScriptType.class),
            new BrowserTypeFeature(DOMAttrScriptType.class),
            new BrowserTypeFeature(DOMCharacterDataScriptType.class),
            new BrowserTypeFeature(DOMTextScriptType.class),
            new BrowserTypeFeature(DOMNamedNodeMap.class),
            new BrowserTypeFeature(DOMDocumentScriptType.class),
            new BrowserTypeFeature(DOMElementScriptType.class),
            new BrowserTypeFeature(DOMEventScriptType.class),
            new BrowserTypeFeature(DOMNodeListScriptType.class),
            new BrowserTypeFeature(DOMStyleScriptType.class),
            new BrowserTypeFeature(DOMViewCSSScriptType.class),
            new BrowserTypeFeature(DOMCSSStyleDeclarationScriptType.class),
            new BrowserTypeFeature(DOMCSSStyleSheetScriptType.class),
            new BrowserTypeFeature(DOMCSSStyleRuleScriptType.class),
            new BrowserTypeFeature(XMLHttpRequestScriptType.class),
    };

    /**
     * Created in define and used by the timer functions; getAdapter returns null for it until
     * define has run.
     */
    private ScriptExecutionManager fScriptExecutionManager;

    /**
     * Same as the two-argument constructor with an empty list of dependency resolvers.
     */
    public BrowserDojoFeature(ITypeResolver... typeResolvers) {
        this(Collections.<IDependencyResolver>emptyList(), typeResolvers);
    }

    public BrowserDojoFeature(Collection<IDependencyResolver> dependencyResolvers, ITypeResolver... typeResolvers) {
        super(dependencyResolvers, typeResolvers);
        // Platform.getBundle needs a running platform in which this bundle is installed; otherwise
        // there is no entry to read.
        URL url = Platform.getBundle("com.ibm.team.rtc.common.scriptengine").getEntry("resources/browser/default.html"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            URLConnection connection = url.openConnection();
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The parsed file becomes the initial document that scripts see through
            // window.document.
            fDocument = builder.parse(connection.getInputStream());
            // Run on the initial document here and again in the document setter, so both documents
            // go through the same pass.
            HTMLUtils.toUpperCase(fDocument.getChildNodes());
        } catch (ParserConfigurationException e) {
            // A parse or I/O failure is rethrown unchecked, so construction fails rather than
            // leaving fDocument null.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
        try {
            // A fixed local https address that the location getters report; the literal is well
            // formed, so the catch below should never run.
            fCurrentLocation = new URL("https://localhost:9443/jazz"); //$NON-NLS-1$
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean isOnBrowser() {
        return true;
    }

    @Override
    public <T> T getAdapter(Class<T> type) {
        if (type == ScriptExecutionManager.class) {
            return type.cast(fScriptExecutionManager);
        }
        return super.getAdapter(type);
    }

    /**
     * Replaces the shared document directly, without the upper-casing pass that the script-side
     * document setter applies.
     */
    public void setDocument(Document document) {
        this.fDocument = document;
    }

    public Document getDocument() {
        return fDocument;
    }

    @Override
    public void define(final Context cx, final Scriptable scope, final IScriptEnvironment scriptEnvironment) {
        fScriptExecutionManager = new ScriptExecutionManager(scriptEnvironment);
        super.define(cx, scope, scriptEnvironment);
    }

    @Override
    protected void configureEnvironment(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) {
        // The cast requires the environment's converter factory to be the Dojo implementation; any
        // other factory throws ClassCastException.
        DojoScriptTypeConverterFactory converterFactory = (DojoScriptTypeConverterFactory) scriptEnvironment.adapt(IScriptTypeConverterFactory.class);
        for (BrowserTypeFeature feature : fBrowserFeatures) {
            converterFactory.registerWrapper(feature.getFacadeClass());
            feature.define(cx, scope, scriptEnvironment);
        }
        for (BrowserTypeFeature feature : fBrowserFeatures) {
            feature.initialize(cx, scope, scriptEnvironment);
        }
        defineWindowObject(cx, scope, scriptEnvironment);
        defineNavigatorObject(cx, scope, scriptEnvironment);
        defineLocationObject(cx, scope, scriptEnvironment);
        defineLocalStorage(cx, scope, scriptEnvironment);
        defineDocumentObject(cx, scope, scriptEnvironment);
        super.configureEnvironment(cx, scope, scriptEnvironment);
    }

    @Override
    protected void configureDojo(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) {
        super.configureDojo(cx, scope, scriptEnvironment);
        Scriptable dojoConfig = (Scriptable)ScriptableObject.getProperty(scope, "dojoConfig"); //$NON-NLS-1$
        Scriptable has = (Scriptable) ScriptableObject.getProperty(dojoConfig, "has"); //$NON-NLS-1$
        // querySelectorAll level 3 is reported as unsupported.
        ScriptableObject.putProperty(has, "dom-qsa3", 0); //$NON-NLS-1$
        ScriptableObject.putProperty(has, "dom-addeventlistener", 1); //$NON-NLS-1$
        ScriptableObject.putProperty(dojoConfig, "isDebug", false); //$NON-NLS-1$
        ScriptableObject.putProperty(dojoConfig, "usePlainJson", true); //$NON-NLS-1$
        ScriptableObject.putProperty(dojoConfig, "localizationComplete", false); //$NON-NLS-1$
        // These three modules are listed as dependencies that the loader fetches up front;
        // defineDojoExtensions relies on dojo/io-query being available through require.
        ScriptableObject.putProperty(dojoConfig, "deps", new NativeArray(new String[] { "dojo/_base/url", "dojo/_base/html", "dojo/io-query" })); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$

        // Builds net.galbenia.ajax with a context root of "/" and a web UI prefix of "/web/".
        ScriptableObject ajax = (ScriptableObject) cx.newObject(scope);
        ScriptableObject.putProperty(ajax, "_contextRoot", "/"); //$NON-NLS-1$ //$NON-NLS-2$
        ScriptableObject.putProperty(ajax, "_webuiPrefix", "/web/");  //$NON-NLS-1$//$NON-NLS-2$
        // The objects are nested as net, then jazz, then ajax, and only the outermost is placed on
        // the global scope.
        ScriptableObject jazz = (ScriptableObject) cx.newObject(scope);
        ScriptableObject.putProperty(jazz, "ajax", ajax); //$NON-NLS-1$
        ScriptableObject net = (ScriptableObject) cx.newObject(scope);
        ScriptableObject.putProperty(net, "jazz", jazz); //$NON-NLS-1$
        ScriptableObject.putProperty(scope, "net", net); //$NON-NLS-1$

        // JSON is left undefined for scripts.
        ScriptableObject.putProperty(scope, "JSON", Undefined.instance); //$NON-NLS-1$
    }

    @Override
    protected void defineDojoExtensions(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) {
        // Runs after the superclass so that dojo and require already exist in the scope.
        super.defineDojoExtensions(cx, scope, scriptEnvironment);
        Scriptable dojo = (Scriptable)ScriptableObject.getProperty(scope, "dojo"); //$NON-NLS-1$
        // Copies the io-query conversion functions onto the dojo object so callers can reach them
        // as dojo.objectToQuery and dojo.queryToObject.
        cx.evaluateString(scope, "var ioQuery= require('dojo/io-query'); dojo.objectToQuery= ioQuery.objectToQuery; dojo.queryToObject= ioQuery.queryToObject;", "", 0, null); //$NON-NLS-1$
        ScriptableObject.putProperty(dojo, "isBrowser", true); //$NON-NLS-1$
        // A no-op: unload callbacks are accepted and never run.
        ScriptableObject.putProperty(dojo, "addOnWindowUnload", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return null;
            }
        });
        // Each call yields a new request object bound to the calling scope.
        ScriptableObject.putProperty(dojo, "_xhrObj", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return new XMLHttpRequestScriptType(cx, scope);
            }
        });
        ScriptableObject.putProperty(dojo, "_isDocumentOk", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Only the first argument is read, and it must convert to an
                // XMLHttpRequestScriptType.
                XMLHttpRequestScriptType http = scriptEnvironment.adapt(IScriptingHelper.class).convertToJava(args[0], XMLHttpRequestScriptType.class);
                // Statuses 200 to 300 inclusive count as success, plus 304; for example 300 gives
                // true and 301 gives false.
                if ((http.getStatus() >= 200 && http.getStatus() <= 300) || http.getStatus() == 304) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void configureLiveConnect(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) {
    }

    private void defineWindowObject(final Context cx, Scriptable scope, final IScriptEnvironment scriptEnvironment) {
        // The scope must be a ScriptableObject; window is the global object itself, so window.x
        // and a global x are the same property.
        fWindowObject = (ScriptableObject) scope;
        ScriptableObject.putProperty(scope, "window", fWindowObject); //$NON-NLS-1$
        final EventManager eventManager = new EventManager(fWindowObject, scriptEnvironment);
        // Timer ids are positions in this list, and entries are never removed, so each id stays
        // valid for the life of the scope.
        final List<ScriptExecutionManager.FunctionSubmission> jobs = new ArrayList<ScriptExecutionManager.FunctionSubmission>();

        addFunction(fWindowObject, "setTimeout", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // The first argument must be a Function; a string body throws ClassCastException.
                // A missing delay counts as 0.
                Function fn = (Function) args[0];
                long timeout = args.length > 1 ? (long) Context.toNumber(args[1]) : 0;
                jobs.add(fScriptExecutionManager.submit(fWindowObject, fn, timeout));
                // The id is the index just added; the first call returns 0 and the second returns
                // 1.
                return jobs.size() - 1;
            }
        });

        addFunction(fWindowObject, "setInterval", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, final Scriptable scope, final Scriptable thisObj, Object[] args) {
                final Function fn = (Function) args[0];
                final long timeout = args.length > 1 ? (long) Context.toNumber(args[1]) : 0;
                // The id is reserved as the next free index before the first submission is added
                // at that same index.
                final int jobId = jobs.size();
                Callable repeatable = new Callable() {
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        // Each run first resubmits itself and overwrites the slot for jobId, so
                        // the slot always holds the pending submission. Because this happens
                        // before fn runs, clearInterval called from inside fn removes that next
                        // run, and an exception from fn does not stop the repetition.
                        jobs.set(jobId, fScriptExecutionManager.submit(thisObj, this, timeout));
                        return fn.call(cx, scope, thisObj, args);
                    }
                };
                // The first run is scheduled against the window; later runs use whatever thisObj
                // the manager passes to the callable.
                jobs.add(fScriptExecutionManager.submit(fWindowObject, repeatable, timeout));
                return jobId;
            }
        });

        addFunction(fWindowObject, "clearInterval", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // The id is converted with toInt32; an id never returned by setTimeout or
                // setInterval makes jobs.get throw IndexOutOfBoundsException.
                fScriptExecutionManager.remove(jobs.get(ScriptRuntime.toInt32(args, 0)));
                return Undefined.instance;
            }
        });

        addFunction(fWindowObject, "clearTimeout", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Shares the id list with setInterval, so either clear function can cancel a job
                // from either timer function.
                fScriptExecutionManager.remove(jobs.get(ScriptRuntime.toInt32(args, 0)));
                return Undefined.instance;
            }
        });

        addFunction(fWindowObject, "addEventListener", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // The listener calls cast the arguments directly, so a non-String type or
                // non-Function listener throws ClassCastException.
                eventManager.addEventListener((String) args[0], (Function) args[1]);
                return Undefined.instance;
            }
        });

        addFunction(fWindowObject, "removeEventListener", new BaseFunction() { //$NON-NLS-1$
            public  Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                eventManager.removeEventListener((String) args[0], (Function) args[1]);
                return Undefined.instance;
            }
        });

        // The converter is looked up once, when the window is defined, and reused by every
        // dispatchEvent call.
        final IScriptTypeConverter eventConverter = scriptEnvironment.adapt(IScriptTypeConverterFactory.class).getConverter(Event.class);
        addFunction(fWindowObject, "dispatchEvent", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // The script event is turned back into a Java Event before the event manager
                // handles it.
                eventManager.dispatchEvent((Event) eventConverter.toJava(cx, scope, args[0]));
                return Undefined.instance;
            }
        });

        final IScriptTypeConverter elementConverter = scriptEnvironment.adapt(IScriptTypeConverterFactory.class).getConverter(Element.class);
        addFunction(fWindowObject, "Image", new BaseFunction() { //$NON-NLS-1$
            // Only construct is overridden, so new Image() returns a wrapped img element made from
            // the current shared document.
            public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
                return (Scriptable) elementConverter.toScript(cx, scope, fDocument.createElement("img"));
            }
        });

        addFunction(fWindowObject, "getSelection", new BaseFunction() { //$NON-NLS-1$
            // Only construct is overridden, and it returns null.
            public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
                return null;
            }
        });
    }

    private void defineNavigatorObject(final Context cx, Scriptable scope, final IScriptEnvironment scriptEnvironment) {
        // Navigator is a plain object with two fixed string properties describing a desktop Linux
        // browser.
        fNavigatorObject = (ScriptableObject) cx.newObject(scope);
        ScriptableObject.putProperty(fNavigatorObject, "userAgent", "Mozilla/5.0 (X11; Linux x86_64; rv:17.0) Gecko/20100101 Firefox/17.0"); //$NON-NLS-1$//$NON-NLS-2$
        ScriptableObject.putProperty(fNavigatorObject, "platform", "Linux x86_64"); //$NON-NLS-1$ //$NON-NLS-2$
        ScriptableObject.putProperty(fWindowObject, "navigator", fNavigatorObject); //$NON-NLS-1$
    }

    private void defineLocationObject(final Context cx, Scriptable scope, final IScriptEnvironment scriptEnvironment) {
        // Each location property is a getter, so the values are worked out from fCurrentLocation
        // when read.
        fLocationObject = (ScriptableObject) cx.newObject(scope);

        addGetter(fLocationObject, "href", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return fCurrentLocation.toString();
            }
        });

        addGetter(fLocationObject, "protocol", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // The protocol gets a trailing colon in browser style; for example https becomes
                // "https:".
                return fCurrentLocation.getProtocol() + ":";  //$NON-NLS-1$
            }
        });

        addGetter(fLocationObject, "host", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return fCurrentLocation.getHost();
            }
        });
        // The search and hash getters always return an empty string, whatever the current location
        // is.
        addGetter(fLocationObject, "search", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return ""; //$NON-NLS-1$
            }
        });
        addGetter(fLocationObject, "hash", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return ""; //$NON-NLS-1$
            }
        });

        // The getter on the window always returns the same location object.
        addGetter(fWindowObject, "location", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return fLocationObject;
            }
        });

        // Assigning window.location does not change fCurrentLocation, so the location getters keep
        // reporting the constructor's value.
        addSetter(fWindowObject, "location", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // we don't really support location setter but we return whatever we got for the time being.
                return args[0];
            }
        });

    }

    private void defineLocalStorage(final Context cx, Scriptable scope, final IScriptEnvironment scriptEnvironment) {
        // Stored items live as plain properties on the same object as the storage functions;
        // getKeys tells them apart by skipping function values and the length getter.
        fLocalStorage = (ScriptableObject) cx.newObject(scope);
        addFunction(fLocalStorage, "key", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // The argument must arrive as a Java Number; the index is then truncated with
                // intValue.
                if (args.length != 1 || !(args[0] instanceof Number)) {
                    throw new IllegalArgumentException("Function must contian one argument only and it has to be a number"); //$NON-NLS-1$
                }
                Integer id = ((Number) args[0]).intValue();
                List<String> ids = getKeys(fLocalStorage);
                // An index outside the current key list gives null; for example, with two items,
                // key(2) and key(-1) both return null.
                if (id < 0 || id >= ids.size()) {
                    return null;
                }
                // Ordering follows getKeys, and so the property-id order of the storage object.
                return ids.get(id);
            }
        });
        addFunction(fLocalStorage, "setItem", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Both arguments must arrive as Java Strings; any other value, or a different
                // argument count, throws.
                if (args.length != 2 || !(args[0] instanceof String) || !(args[1] instanceof String)) {
                    throw new IllegalArgumentException("Function must contian two arguments only and both have to be Strings"); //$NON-NLS-1$
                }
                ScriptableObject.putProperty(fLocalStorage, (String) args[0], (String) args[1]);
                return Undefined.instance;
            }
        });
        addFunction(fLocalStorage, "getItem", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length != 1 || !(args[0] instanceof String)) {
                    throw new IllegalArgumentException("Function must contian one arguments only and have to be a Strings"); //$NON-NLS-1$
                }
                // hasProperty is checked first, so a missing key gives null rather than a Rhino
                // not-found marker.
                return ScriptableObject.hasProperty(fLocalStorage, (String)args[0]) ? ScriptableObject.getProperty(fLocalStorage, (String) args[0]) : null;
            }
        });
        addFunction(fLocalStorage, "removeItem", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length != 1 || !(args[0] instanceof String)) {
                    throw new IllegalArgumentException("Function must contian one arguments only and have to be a Strings"); //$NON-NLS-1$
                }
                // Deleting a key that is not stored has no effect.
                ScriptableObject.deleteProperty(fLocalStorage, (String)args[0]);
                return Undefined.instance;
            }
        });
        addFunction(fLocalStorage, "clear", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // The key list is built in full before deleting, and since it excludes functions
                // and length, clear keeps the storage API in place.
                List<String> keys = getKeys(fLocalStorage);
                for (String key : keys) {
                    ScriptableObject.deleteProperty(fLocalStorage, key);
                }
                return Undefined.instance;
            }
        });

        // Counts only stored items, for example 2 after two setItem calls with different keys,
        // however many functions the object has.
        addGetter(fLocalStorage, "length", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return getKeys(fLocalStorage).size();
            }
        });

        addGetter(fWindowObject, "localStorage", new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return fLocalStorage;
            }
        });
    }

    private List<String> getKeys(ScriptableObject object) {
        // Every property id is cast to String, so this relies on the object having only
        // string-named properties.
        Object[] propertyIds = ScriptableObject.getPropertyIds(object);
        List<String> result = new ArrayList<String>();
        for (Object key : propertyIds) {
            // The length accessor is skipped by name so it is never counted or deleted as a stored
            // item.
            if ("length".equals(key)) { //$NON-NLS-1$
                continue;
            }
            Object property = ScriptableObject.getProperty(object, (String) key);
            // Function-valued properties are the storage methods, so they are left out of the item
            // list.
            if (property instanceof Function) {
                continue;
            }
            result.add((String) key);
        }
        return result;
    }

    private void defineDocumentObject(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) {
        // One converter serves both directions: the setter turns a script document into Java, and
        // the getter turns fDocument into a script object.
        final IScriptTypeConverter documentConverter = scriptEnvironment.adapt(IScriptTypeConverterFactory.class).getConverter(Document.class);
        addSetter((ScriptableObject) scope, "document",  new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                Scriptable documentObject = (Scriptable) args[0];
                // The setter replaces the shared fDocument, so later getter reads, Image
                // construction and getDocument all see the new document.
                fDocument = (Document) documentConverter.toJava(cx, scope, documentObject);
                HTMLUtils.toUpperCase(fDocument.getChildNodes());
                // The script object that was passed in is returned after its cookie has been
                // checked.
                return ensureCookiesSet(documentObject);
            }
        });

        addGetter((ScriptableObject) scope, "document",  new BaseFunction() { //$NON-NLS-1$
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // The script wrapper is produced again from fDocument on each read, and the cookie
                // check runs each time.
                Scriptable documentObject = (Scriptable) documentConverter.toScript(cx, scope, fDocument);
                return ensureCookiesSet(documentObject);
            }
        });

    }

    private Scriptable ensureCookiesSet(Scriptable document) {
        Object property = ScriptableObject.getProperty(document, "cookie"); //$NON-NLS-1$
        // Any value that is not a Java String, including a missing property, is replaced with an
        // empty string so scripts can treat cookie as text.
        if (!(property instanceof String)) {
            System.out.println("Setting cookie to empty string"); //$NON-NLS-1$
            ScriptableObject.putProperty(document, "cookie", ""); //$NON-NLS-1$//$NON-NLS-2$

        }
        return document;
    }

    private void addFunction(ScriptableObject target, String methodName, Function function) {
        // Setting the parent scope and the Function prototype lets the native function behave like
        // a script function, with call and apply inherited.
        function.setParentScope(target);
        function.setPrototype(ScriptableObject.getFunctionPrototype(target));
        ScriptableObject.putProperty(target, methodName, function);
    }

    private void addGetter(ScriptableObject target, String propertyName, BaseFunction accessor) {
        // Index 0 with a name selects the named property; the final flag false installs the
        // accessor as the getter.
        target.setGetterOrSetter(propertyName, 0, accessor, false);
    }

    private void addSetter(ScriptableObject target, String propertyName, BaseFunction accessor) {
        // Same as addGetter, except the true flag installs the accessor as the setter; a property
        // can have both, as with location and document.
        target.setGetterOrSetter(propertyName, 0, accessor, true);
    }
}

/*
 * Defines the main index page template and the plain value holders its context carries.
 * IndexPageContext stores six objects under fixed keys that the template reads: meta, init,
 * client, config, clientMessages and body. IndexPage builds these holders per request; each of
 * them exposes its values only through getters and has no setters. The nested CSS and JS types
 * describe extra stylesheets and scripts that ClientScripts can list.
 */
package com.ibm.team.qp.templated.index;

import com.ibm.team.qp.templated.ServerTemplate;
import com.ibm.team.qp.templated.ServerTemplateContext;

import java.util.Collections;
import java.util.List;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;

public class IndexPageTemplate extends ServerTemplate<IndexPageTemplate.IndexPageContext> {

    /**
     * Velocity context whose entries are the page parts; both constructors end in the six-argument
     * one.
     */
    public static class IndexPageContext extends ServerTemplateContext implements Context {

        /**
         * @param clientMessages
         */
        public IndexPageContext(MetaInformation meta, InitializationDataContext init, ClientScripts client,
                Config config, ClientMessages clientMessages) {
            // A caller without body HTML gets an empty Body, matching IndexPage.getBody's default.
            this(meta, init, client, config, new Body(""), clientMessages);

        }

        /**
         * @param clientMessages
         */
        public IndexPageContext(MetaInformation meta, InitializationDataContext init, ClientScripts client,
                Config config, Body body, ClientMessages clientMessages) {
            // The put keys are the names by which the template reaches these objects, so renaming
            // a key here requires the same change in the template.
            this.put("meta", meta);
            this.put("init", init);
            this.put("client", client);
            this.put("config", config);
            this.put("clientMessages", clientMessages);
            this.put("body", body);
        }
    }

    /**
     * Holds the serialized initialization JSON string under the key json; IndexPageContext stores
     * it as init.
     */
    public static class InitializationDataContext extends VelocityContext {

        /**
         * @param json
         */
        public InitializationDataContext(String json) {
            this.put("json", json);
        }
    }

    /**
     * Constructor
     */
    public IndexPageTemplate() {
        super("com.ibm.team.qp", "templates/index.html.template");
    }

    /**
     * Page title, description and language, set once in the constructor and only read afterwards.
     */
    public static class MetaInformation {

        private String title;

        private String description;

        private String lang;

        /**
         * Constructor
         */
        public MetaInformation(String title, String description, String lang) {
            this.title = title;
            this.description = description;
            this.lang = lang;
        }

        public String getTitle() {
            return this.title;
        }

        public String getDescription() {
            return this.description;
        }

        public String getLang() {
            return this.lang;
        }
    }

    /**
     * Describes the script and style resources of the page; root defaults to an empty string, and
     * the extra CSS and JS lists default to empty.
     */
    public static class ClientScripts {

        private final String root;
        private final String css;
        private final String init;
        private final boolean minimized;
        private final List<CSS> additionalCss;
        private final List<JS> additionalJs;

        public ClientScripts(String css, String init, boolean minimized) {
            this("", css, init, minimized);
        }

        public ClientScripts(String root, String css, String init, boolean minimized) {
            this(root, css, init, minimized, Collections.<CSS> emptyList(), Collections.<JS> emptyList());
        }

        public ClientScripts(String root, String css, String init, boolean minimized, List<CSS> additionalCss,
                List<JS> additionalJs) {
            // init parameters
            this.root = root;
            this.css = css;
            this.init = init;
            this.minimized = minimized;
            // The lists are stored as given, not copied; the getters return unmodifiable views, so
            // the page cannot change them, but later changes to the caller's list still show
            // through.
            this.additionalCss = additionalCss;
            this.additionalJs = additionalJs;
        }

        public String getRoot() {
            return this.root;
        }

        public String getCss() {
            return this.css;
        }

        public String getInit() {
            return this.init;
        }

        public boolean isMinimized() {
            return this.minimized;
        }

        public List<CSS> getAdditionalCss() {
            return Collections.unmodifiableList(this.additionalCss);
        }

        public List<JS> getAdditionalJs() {
            return Collections.unmodifiableList(this.additionalJs);
        }
    }

    /**
     * Two page switches, one for Google Analytics use and one for the composition header, fixed at
     * construction.
     */
    public static class Config {

        private boolean useGoogleAnalytics;

        private boolean useCompositionHeader;

        /**
         * Constructor
         */
        public Config(boolean useGoogleAnalytics, boolean useCompositionHeader) {
            this.useGoogleAnalytics = useGoogleAnalytics;
            this.useCompositionHeader = useCompositionHeader;
        }

        public boolean isUseGoogleAnalytics() {
            return this.useGoogleAnalytics;
        }

        public boolean isUseCompositionHeader() {
            return this.useCompositionHeader;
        }
    }

    /**
     * Holds the message bundle URL, which IndexPage.getClientMessages builds as a root-relative
     * path.
     */
    public static class ClientMessages {

        private final String path;

        public ClientMessages(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }
    }

    /**
     * Extra HTML for the page body; IndexPage supplies an empty string unless a subclass overrides
     * getBody.
     */
    public static class Body {

        private final String html;

        public Body(String html) {
            // set parameters
            this.html = html;
        }

        public String getHtml() {
            return this.html;
        }
    }

    /**
     * One additional stylesheet, given by an id and an href.
     */
    public static class CSS {

        private final String id;
        private final String href;

        public CSS(String id, String href) {
            this.id = id;
            this.href = href;
        }

        public String getId() {
            return this.id;
        }

        public String getHref() {
            return this.href;
        }
    }

    /**
     * One additional script, given by an id and a src; the two-argument constructor marks it
     * async.
     */
    public static class JS {
        private final String id;
        private final String src;
        private final boolean async;

        public JS(String id, String src) {
            this(id, src, true);
        }

        public JS(String id, String src, boolean async) {
            this.id = id;
            this.src = src;
            this.async = async;
        }

        public String getId() {
            return this.id;
        }

        public String getSrc() {
            return this.src;
        }

        public boolean isAsync() {
            return this.async;
        }
    }
}

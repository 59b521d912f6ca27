/*
 * Renders the top banner HTML by filling a fresh copy of the banner master template with link
 * states, user text, URLs, style flags and localized labels taken from an Options object. render
 * reads each option once, appends one value per named template parameter and returns the assembled
 * result. Because it starts from newInstance, calls never share parameter values. User-supplied
 * name and logout URL are escaped before insertion, while discovered URIs are appended as given.
 * Labels come either from server-side messages or as client-side placeholders, depending on one
 * flag.
 */
package net.galbenia.ajax.service.internal.composition;

import com.ibm.juno.core.xml.XmlUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.galbenia.ajax.internal.util.MasterTemplate;
import net.galbenia.ajax.internal.util.ParameterizedTemplate;
import net.galbenia.ajax.model.WebBundle;
import net.galbenia.ajax.service.internal.nls.ClientMessages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Template renderer for CLM banner
 * 
 */
public class BannerTemplate {
    private static final Log log = LogFactory.getLog(BannerTemplate.class);
    
    /**
     * render compares these constants by reference, so a selected link must be one of these exact
     * instances to be marked.
     */
    public static final BannerLink PROJECTS = new BannerLink("projects");
    public static final BannerLink MY_STUFF = new BannerLink("myStuff");
    public static final BannerLink HELP = new BannerLink("help");
    public static final BannerLink BLOG = new BannerLink("blog");
    public static final BannerLink FORUM = new BannerLink("forum");
    public static final BannerLink USER = new BannerLink("user");
    /**
     * render walks this list to set each link's selected parameter, so a link left out here gets
     * no value for it; CompositionService also resolves the selected request parameter against
     * this list.
     */
    static final List<BannerLink> ALL_LINKS = Arrays.asList(
            PROJECTS,
            MY_STUFF,
            HELP,
            BLOG,
            FORUM,
            USER);
    
    /**
     * Each key is both a template parameter name and, after the TopBannerTemplate. prefix, a
     * ClientMessages key.
     */
    private static final List<String> CLIENT_MESSAGES_VARIABLES = Arrays.asList(
            "ibmJazzAsAServiceBannerTitleHtml",
            "projectsLinkLabel",
            "myStuffLinkLabel",
            "helpLinkLabel",
            "blogLinkLabel",
            "forumLinkLabel",
            "adminGearLinkTitle",
            "jazzLogoAltText"
    );
    
    // Options for BannerTemplate.render()
    public static class Options {
        /** BannerLink, one of BannerTemplate.MY_STUFF, etc. */
        public BannerLink selectedLink;
        /**
         * Must not be null: render reads allProjects, myStuff, cmServerAdmin and publicRootUri
         * from it without a check.
         */
        public BannerEndpoints uris;
        /** Plain text user name; it is HTML-encoded when rendered, null renders as empty. */
        public String username;
        /** Logout URI; it is attribute-escaped when rendered, null renders as empty. */
        public String logoutUrl;
        /**
         * When false the gear link stays in the markup but gets the style display: none.
         */
        public boolean isAdmin;
        /**
         * When true, labels are written as message placeholders for the client instead of being
         * looked up on the server.
         */
        public boolean useDojoMessageReplacement;
    }

    public static String render(HttpServletRequest request, Options opts) {
        String username = opts.username;
        BannerLink selectedLink = opts.selectedLink;
        BannerEndpoints uris = opts.uris;
        String logoutUrl = opts.logoutUrl;
        boolean isAdmin = opts.isAdmin;
        boolean useDojoMessageReplacement = opts.useDojoMessageReplacement;
        MasterTemplate master = CompositionFile.BANNER_HTML.get().contentMasterTemplate;
        ParameterizedTemplate template = master.newInstance();
        
        // Select the currently active link 
        for (BannerLink link : ALL_LINKS) {
            String selectedParam = link.selectedParam();
            // A null or unmatched selectedLink leaves every link's selected parameter empty.
            String selectedValue = (link == selectedLink) ? "selected" : "";
            template.getParameter(selectedParam).append(selectedValue);
        }
        
        // {username} substitutions being applied to the Banner HTML have
        // the risk of cross-site scripting via <> html control characters.
        // Escape here.
        if (username == null) {
            username = "";
        }
        // Encoding runs after the null check, so an absent name yields an empty menu title rather
        // than an exception.
        String htmlUsername = XmlUtils.encodeText(username);
        template.getParameter("userMenuTitle").append(htmlUsername);
        
        if (logoutUrl == null) {
            logoutUrl = "";
        }
        template.getParameter("logoutUrl").append(escapeHtmlAttributeValue(logoutUrl));
        
        String allProjectsUri;
        if (uris.allProjects != null) {
            allProjectsUri = uris.allProjects;
        } else {
            // no URI was discovered for the page
            log.warn("Could not locate the All Projects page.");
            // A "#" href keeps the link well-formed and points at the current page when discovery
            // found nothing.
            allProjectsUri = "#";
        }
        template.getParameter(BannerTemplate.PROJECTS.hrefParam()).append(allProjectsUri);
        String myStuffUri;
        if (uris.myStuff != null) {
            myStuffUri = uris.myStuff;
        } else {
            // no URI was discovered for the page
            log.warn("Could not locate the My Stuff page.");
            myStuffUri = "#";
        }
        template.getParameter(MY_STUFF.hrefParam()).append(myStuffUri);
        
        // Unlike the two links above, this value gets no "#" fallback.
        template.getParameter("adminServerPageUrl").append(uris.cmServerAdmin);
        
        // href computed against publicRootUri
        String blankResource = WebBundle.resourceUrl("dojo/resources/blank.gif");
        String blankGif = URI.create(uris.publicRootUri).resolve(blankResource).toString();
        template.getParameter("blankGifUrl").append(blankGif);
        String logoResource = WebBundle.resourceUrl("net.galbenia.ajax.service/jazzone/ui/graphics/jazz-logo-small.png");
        String jazzPng = URI.create(uris.publicRootUri).resolve(logoResource).toString();
        template.getParameter("jazzLogoUrl").append(jazzPng);

        // display admin gear if user is an admin
        String gearLinkStyle = isAdmin ? "" : "display: none;";
        template.getParameter("gearLinkStyle").append(gearLinkStyle);
        
        for (String key : CLIENT_MESSAGES_VARIABLES) {
            String clientMessage;
            if (useDojoMessageReplacement) {
                // e.g. key helpLinkLabel yields ${messages.helpLinkLabel}.
                clientMessage = new StringBuilder("${messages.")
                    .append(key)
                    .append("}")
                    .toString();
            } else {
                // e.g. key helpLinkLabel is looked up as TopBannerTemplate.helpLinkLabel using the
                // request.
                clientMessage = ClientMessages.getString(new StringBuilder("TopBannerTemplate.").append(key).toString(), request);
            }
            template.getParameter(key).append(clientMessage);
        }
        
        return template.getResult();
    }
    /**
     * Returns null for null input; render never passes null because it swaps a null logoutUrl for
     * "" first.
     */
    static String escapeHtmlAttributeValue(String value) {
        if (value == null) {
            return null;
        }
        // "&" is replaced first so the "&amp;" inside "&quot;" is not escaped again: a"b&c becomes
        // a&quot;b&amp;c. Only double-quoted attributes are covered.
        return value.replace("&", "&amp;").replace("\"", "&quot;");
    }
}

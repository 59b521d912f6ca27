/*
 * Builds the top banner's HTML by filling a fresh copy of the banner master template that
 * CompositionFile.BANNER_HTML supplies. A single render call takes an Options holder and writes
 * several kinds of value into the template's named parameters: a "selected" marker per link, the
 * escaped user name and logout URL, and link targets, falling back to "#" for the projects and
 * my-stuff links. It also writes image URLs resolved against the public root, a style that hides
 * the admin gear, and localized or placeholder labels. The static link constants and ALL_LINKS are
 * shared with the composition service, which uses them to resolve the requested selected link.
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
 * A template for creating a banner's HTML.
 */
public class BannerTemplate {

    private static final Log log = LogFactory.getLog(BannerTemplate.class);

    public static final BannerLink PROJECTS = new BannerLink("projects");
    public static final BannerLink MY_STUFF = new BannerLink("myStuff");
    public static final BannerLink HELP = new BannerLink("help");
    public static final BannerLink BLOG = new BannerLink("blog");
    public static final BannerLink FORUM = new BannerLink("forum");
    public static final BannerLink USER = new BannerLink("user");

    /**
     * Order of the links whose selected parameters render fills; a new BannerLink constant left
     * out of this list never gets its selected parameter filled, and CompositionService cannot
     * resolve it by name.
     */
    final static List<BannerLink> ALL_LINKS = Arrays.asList(
        PROJECTS, MY_STUFF, HELP, BLOG, FORUM, USER);

    /**
     * Client message template variables of the banner. Each is filled either with a
     * "{@code ${messages.<key>}}" placeholder or with the client message
     * "{@code TopBannerTemplate.<key>}".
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

    /**
     * Plain holder of render's inputs with no defaults; uris is dereferenced without a null check,
     * so it must be set.
     */
    public static class Options {
        public BannerLink selectedLink;
        public BannerEndpoints uris;
        /** Name of user; null is rendered as an empty name. */
        public String username;
        public String logoutUrl;
        public boolean isAdmin;
        public boolean useDojoMessageReplacement;
        public String blogLinkUrl;
        public String forumLinkUrl;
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

        for (BannerLink link : ALL_LINKS) {
            String selectedParam = link.selectedParam();
            // Comparison is by reference, so only one of the constants above can be marked; a null
            // selectedLink leaves every link's parameter empty.
            String selectedValue = link == selectedLink ? "selected" : "";
            template.getParameter(selectedParam).append(selectedValue);
        }

        // Note: escapes text so username can be inserted into the HTML.
        if (username == null) username = "";
        // XmlUtils.encodeText escapes the name as element text before it is inserted into the
        // HTML.
        String htmlUsername = XmlUtils.encodeText(username);
        template.getParameter("userMenuTitle").append(htmlUsername);

        if (logoutUrl == null) logoutUrl = "";
        // The URL goes inside a quoted attribute. For example, a?x=1&y="2" becomes
        // a?x=1&amp;y=&quot;2&quot;, so the value cannot end the attribute.
        template.getParameter("logoutUrl").append(escapeHtmlAttributeValue(logoutUrl));

        // A missing All Projects URI is logged and replaced by "#", so the link still renders but
        // goes nowhere.
        final String allProjectsUri;
        if (uris.allProjects != null) {
            allProjectsUri = uris.allProjects;
        } else {
            log.warn("Could not locate the All Projects page.");
            allProjectsUri = "#";
        }

        template.getParameter(PROJECTS.hrefParam()).append(allProjectsUri);

        final String myStuffUri;
        if (uris.myStuff != null) {
            myStuffUri = uris.myStuff;
        } else {
            log.warn("Could not locate the All Projects page.");
            myStuffUri = "#";
        }
        template.getParameter(MY_STUFF.hrefParam()).append(myStuffUri);

        template.getParameter("adminServerPageUrl").append(uris.cmServerAdmin);

        String blankResource = WebBundle.resourceUrl("dojo/resources/blank.gif");
        String blankGif = URI.create(uris.publicRootUri).resolve(blankResource).toString();
        template.getParameter("blankGifUrl").append(blankGif);

        String logoResource = WebBundle.resourceUrl("net.galbenia.ajax.service/jazzone/ui/graphics/jazz-logo-small.png");
        String jazzPng = URI.create(uris.publicRootUri).resolve(logoResource).toString();
        template.getParameter("jazzLogoUrl").append(jazzPng);

        // Non-admins get an inline style that hides the gear link rather than having it removed
        // from the markup.
        String gearLinkStyle = isAdmin ? "" : "display: none;";
        template.getParameter("gearLinkStyle").append(gearLinkStyle);

        // Render client messages.
        for (String key : CLIENT_MESSAGES_VARIABLES) {
            // With Dojo replacement, the label is left as a placeholder for the client to fill;
            // otherwise it is looked up now in the request's locale under the TopBannerTemplate
            // prefix.
            String clientMessage = useDojoMessageReplacement
                ? "${messages." + key + "}"
                : ClientMessages.getString("TopBannerTemplate." + key, request);
            template.getParameter(key).append(clientMessage);
        }

        // Insert possibly missing link urls
        template.getParameter("blogLinkUrl").append(opts.blogLinkUrl);
        template.getParameter("forumLinkUrl").append(opts.forumLinkUrl);

        return template.getResult();
    }

    /**
     * Takes the given HTML attribute value and substitutes HTML entities
     * for ampersands and double quotes.
     */
    static String escapeHtmlAttributeValue(String value) {
        if (value == null) return null;
        return value
            .replace("&", "&amp;")
            .replace("\"", "&quot;");
    }

}

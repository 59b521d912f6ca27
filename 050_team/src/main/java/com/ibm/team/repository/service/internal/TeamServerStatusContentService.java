/*
 * Serves a small set of server status pages as HTML content. get maps a relative URI to one
 * generator method, each generator prints into a PrintWriter backed by a StringWriter, and
 * generateContent then wraps the collected text as UTF-8 bytes in a TeamContent. The home page,
 * served for an empty URI, calls the single-value generators inside a table and then appends the
 * list of registered service interfaces, so each fragment writer must leave the writer ready for
 * the next cell. Service rows join data from three registries, and links are built from the
 * repository URL. Uploads through put are accepted and discarded.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.internal.util.IServiceElementDescriptor;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.transport.internal.registry.IProvidedServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IProvidesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderActivationManagerOwner;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITeamServerStatusContentService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@ServiceName("Team Server Status Content Service")
@ServiceDescription("Content service for providing JTS status information.")
@Visibility("Private")
public class TeamServerStatusContentService extends AbstractService implements ITeamServerStatusContentService {

    private final static String EMPTY_STRING = "";

    private final static String I_END = "</i>"; //$NON-NLS-1$

    private final static String I_START = "<i>"; //$NON-NLS-1$

    private final static String SMALL_START = "<small>"; //$NON-NLS-1$

    private final static String SMALL_END = "</small>"; //$NON-NLS-1$

    private final static String A_END = "</a>"; //$NON-NLS-1$

    private final static String P_END = "</p>"; //$NON-NLS-1$

    private final static String P_START = "<p>"; //$NON-NLS-1$

    private final static String TR_END = "</tr>"; //$NON-NLS-1$

    private final static String TR_START = "<tr>"; //$NON-NLS-1$

    private final static String H1_START = "<h1>"; //$NON-NLS-1$

    private final static String H1_END = "</h1>"; //$NON-NLS-1$

    private final static String TD_START = "<td>"; //$NON-NLS-1$

    private final static String TD_END = "</td>"; //$NON-NLS-1$

    private final static String SPAN_START = "<span>"; //$NON-NLS-1$

    private final static String SPAN_END = "</span>"; //$NON-NLS-1$

    private final static String ENCODING = "utf-8"; //$NON-NLS-1$

    /**
     * Size in characters of the download test body, 4 * 1048576 = 4194304; every character written
     * is ASCII, so this is also the byte count after UTF-8 encoding.
     */
    private static final int DOWNLOAD_TEST_SIZE = 4 * 1048576;

    /**
     * Dispatches on the path below this service. An empty string gives the full home page, and
     * each fixed name gives one span fragment. Any URI that begins with downloadTest, so
     * downloadTest/anything as well, gives the bulk test body. Unmatched URIs return null without
     * producing content, and uri must be non-null because its length is read first.
     */
    public TeamContent get(String uri) throws IOException {
        StringWriter stringWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(stringWriter);

        if(uri.length() == 0) {
            generateHome(pWriter);
            // The home page returns here directly, while the fragment branches fall through to the
            // shared return at the end with the same media type.
            return generateContent(stringWriter.toString(), "text/html"); //$NON-NLS-1$
        }
        else if(uri.equals("servicesAvailable")) { //$NON-NLS-1$
            generateServicesAvailable(pWriter);
        }
        else if(uri.equals("serverVersion")) { //$NON-NLS-1$
            generateServerVersion(pWriter);
        }
        else if(uri.equals("marshallingVersion")) { //$NON-NLS-1$
            generateMarshallingVersion(pWriter);
        }
        else if(uri.equals("currentUserid")) { //$NON-NLS-1$
            generateCurrentUserid(pWriter);
        }
        else if(uri.equals("uptime")) { //$NON-NLS-1$
            generateUptime(pWriter);
        }
        else if(uri.equals("proxyServices")) { //$NON-NLS-1$
            generateProxyServices(pWriter);
        }
        else if (uri.startsWith("downloadTest")) {
            generateDownloadContent(pWriter);
        }
        else {
            return null;
        }

        return generateContent(stringWriter.toString(), "text/html"); //$NON-NLS-1$
    }

    /**
     * Accepts stored content without keeping it: for uploadTest and for any other URI the method
     * returns without reading the input stream. A failure to obtain the URI is swallowed, so
     * callers see success either way.
     */
    public void put(TeamContent storedContent) throws IOException {
        try {
            String uri = storedContent.getURI();
            if(uri != null) {
                if (uri.equals("uploadTest")) {
                    return;
                }
            }
        } catch (TeamRepositoryException e) {
            //no uri information  -- ignore
        }
    }

    /**
     * Builds the full home page. Each row of the general information table holds a localized
     * label, the value written by the matching generate method, and a link back to this service;
     * the services table follows. The generators print into this same writer, so their span output
     * lands inside the open td element.
     */
    private void generateHome(PrintWriter pWriter) {

        pWriter.println("<html>"); //$NON-NLS-1$
        pWriter.println("<head>"); //$NON-NLS-1$
        pWriter.print("<title>"); //$NON-NLS-1$
        pWriter.print(getClass().getName());
        pWriter.print("</title>"); //$NON-NLS-1$
        pWriter.println("</head>"); //$NON-NLS-1$
        pWriter.println("<body>"); //$NON-NLS-1$
        pWriter.println();
        pWriter.print(H1_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.GeneralInformation")); //$NON-NLS-1$
        pWriter.println(H1_END);
        pWriter.println("<table>"); //$NON-NLS-1$

        pWriter.print(TR_START);
        pWriter.print(TD_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.Uptime")); //$NON-NLS-1$
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        generateUptime(pWriter);
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        pWriter.print(getLink());
        pWriter.print(TD_END);
        pWriter.println(TR_END);

        pWriter.print(TR_START);
        pWriter.print(TD_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.ServerVersion")); //$NON-NLS-1$
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        generateServerVersion(pWriter);
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        pWriter.print(getLink());
        pWriter.print(TD_END);
        pWriter.println(TR_END);

        pWriter.print(TR_START);
        pWriter.print(TD_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.MarshallingVersion")); //$NON-NLS-1$
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        generateMarshallingVersion(pWriter);
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        pWriter.print(getLink());
        pWriter.print(TD_END);
        pWriter.println(TR_END);

        pWriter.print(TR_START);
        pWriter.print(TD_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.CurrentUserId")); //$NON-NLS-1$
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        // generateCurrentUserid always prints a span, which is empty for an anonymous caller, and
        // returns the normalized id; the localized guest label is added after it in the same cell
        // only when that id is empty.
        String userid = generateCurrentUserid(pWriter);
        if(userid == null || userid.length() == 0) {
            pWriter.print(I_START);
            pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.GUEST")); //$NON-NLS-1$
            pWriter.print(I_END);
        }
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        pWriter.print(getLink());
        pWriter.print(TD_END);
        pWriter.println(TR_END);

        pWriter.print(TR_START);
        pWriter.print(TD_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.ProxyServices")); //$NON-NLS-1$
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        generateProxyServices(pWriter);
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        pWriter.print(getLink());
        pWriter.print(TD_END);
        pWriter.println(TR_END);

        pWriter.println("</table>"); //$NON-NLS-1$
        pWriter.println();

        pWriter.print(H1_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.ServicesAvailable")); //$NON-NLS-1$
        pWriter.println(H1_END);
        pWriter.print(P_START);
        pWriter.print(getLink());
        pWriter.println(P_END);

        // Same table markup that is served on its own for the servicesAvailable URI.
        generateServicesAvailable(pWriter);

        pWriter.println();
        pWriter.println("</body>");     //$NON-NLS-1$
        pWriter.println("</html>");     //$NON-NLS-1$
    }

    /**
     * Reads the caller's id from the current service context and turns null into an empty string,
     * so the return value is never null; the printed copy is XML-escaped but the returned copy is
     * not.
     */
    private String generateCurrentUserid(PrintWriter pWriter) {
        ITeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
        String userid = teamServiceContext.getUserid();
        if(userid == null) {
            userid = EMPTY_STRING;
        }
        pWriter.println(SPAN_START + XMLEscapeUtil.convert(userid) + SPAN_END);

        return userid;
    }

    private void generateServerVersion(PrintWriter pWriter) {
        // Product version and build id are joined by a single colon inside one span.
        pWriter.println(SPAN_START + ProductRegistry.getProductVersion() + ':' + ProductRegistry.getBuildId() + SPAN_END);
    }

    private void generateMarshallingVersion(PrintWriter pWriter) {
        pWriter.println(SPAN_START + 0.2 + SPAN_END);
    }

    private void generateUptime(PrintWriter pWriter) {
        pWriter.println(SPAN_START + getUptimeString() + SPAN_END);
    }

    private String getProxyServices() {
        // Reports the static proxy-registration flag as the localized Yes or No text.
        return ServiceProviderActivationManagerOwner.REGISTER_SERVICE_PROXIES ?
                Messages.getClientString("_NoId.TeamServerStatusContentService.Yes") : //$NON-NLS-1$
                    Messages.getClientString("_NoId.TeamServerStatusContentService.No"); //$NON-NLS-1$
    }

    private void generateProxyServices(PrintWriter pWriter) {
        pWriter.println(SPAN_START + getProxyServices() + SPAN_END);
    }

    /**
     * Writes DOWNLOAD_TEST_SIZE characters by repeating the 61-character string and then a prefix
     * of it. For 4194304 characters that is 4194304 / 61 = 68759 full copies (4194299 characters),
     * then 4194304 % 61 = 5 more, ABCDE, for exactly 4194304.
     */
    private void generateDownloadContent(PrintWriter pWriter) {
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXTZabcdefghiklmnopqrstuvwxyz0123456789"; //$NON-NLS-1$
        int repeatTimes = DOWNLOAD_TEST_SIZE / characters.length();
        for (int i = 0; i < repeatTimes; i++) {
            pWriter.append(characters);
        }
        // remaining is always below the string length, so subSequence(0, remaining) stays in
        // bounds; when the size divides evenly it appends nothing.
        int remaining = DOWNLOAD_TEST_SIZE % characters.length();
        pWriter.append(characters.subSequence(0, remaining));
    }

    /**
     * Returns the registered service interface classes ordered by fully qualified class name,
     * sorting the list the registry hands back in place.
     */
    private List<Class<?>> getServiceClasses() {
        List<Class<?>> list = TeamServiceRegistry.INSTANCE.getRegisteredServiceInterfaceClasses();                        
        Comparator comparator = createServiceInterfaceClassComparator();
        Collections.sort(list, comparator);
        return list;
    }

    /**
     * Builds an opening anchor whose target is repository URL + service/ + class name + / +
     * segment. For a class a.b.IFoo and an empty segment this gives <a
     * href="{repo}service/a.b.IFoo/">. No separator is inserted between the repository URL and
     * service/.
     */
    private String getAnchorStart(Class<?> serviceClass, String trailingPathSegment) {
        String repoURL = getRepositoryURL();
        String serviceName = serviceClass.getName();
        String serviceLink = NLS.bind("{0}service/{1}/{2}", repoURL, serviceName, trailingPathSegment); //$NON-NLS-1$
        return NLS.bind("<a href=\"{0}\">", serviceLink); //$NON-NLS-1$
    }

    private String getAnchorStart(Class<?> serviceClass) {
        return getAnchorStart(serviceClass,""); //$NON-NLS-1$
    }

    /**
     * Writes one row per registered interface in name order, and links the name only when the
     * registry marks that interface remoteable. Alias, component id, kind and version come from
     * looking up the interface first in the service provider registry and then in the component
     * registry. Any lookup that yields null leaves its cell empty, so each row still has five
     * cells.
     */
    private void generateServicesAvailable(PrintWriter pWriter) {
        pWriter.println("<table border=\"1\" rules=\"all\">"); //$NON-NLS-1$
        pWriter.print(TR_START);
        pWriter.print("<th align=\"left\">Interface Name</th>"); //$NON-NLS-1$
        pWriter.print("<th align=\"left\">Component Id</th>"); //$NON-NLS-1$
        pWriter.print("<th align=\"left\">URI Alias</th>"); //$NON-NLS-1$
        pWriter.print("<th align=\"left\">Kind</th>"); //$NON-NLS-1$
        pWriter.print("<th align=\"left\">Version</th>"); //$NON-NLS-1$
        pWriter.print(TR_END);
        List services = getServiceClasses();
        Iterator iter = services.iterator();
        while(iter.hasNext()) {
            Class serviceClass = (Class) iter.next();
            String serviceName = serviceClass.getName();
            boolean linkable = TeamServiceRegistry.INSTANCE.isServiceRemoteable(serviceName);
            pWriter.print(TR_START);
            pWriter.print(TD_START);
            if(linkable) {
                pWriter.print(getAnchorStart(serviceClass));
            }
            pWriter.print(serviceName);
            if(linkable) {
                pWriter.print(A_END);
            }
            pWriter.print(TD_END);

            // The provider chain is walked null-safely: a missing provider, provides element or
            // provided-service entry leaves uriAlias null.
            IServiceProviderElementDescriptor serviceProviderDescriptor =
                    ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptorForInterface(serviceName);

            IProvidesElementDescriptor providesDescriptor =
                    serviceProviderDescriptor == null ? null : serviceProviderDescriptor.getProvidesElementDescriptor();
            IProvidedServiceElementDescriptor providedServiceDescriptor =
                    providesDescriptor == null ? null : providesDescriptor.getProvidedServiceElementDescriptors(serviceName);
            String uriAlias = providedServiceDescriptor == null ? null : providedServiceDescriptor.getUriAliasAttribute();

            // The component registry is keyed by service URI, so the key is the provider's alias
            // when one was declared and the interface name otherwise; the same key then selects
            // the service element within the component.
            IComponentElementDescriptor componentDescriptor =
                    ComponentRegistry.INSTANCE.getComponentDescriptorForServiceUri(uriAlias == null ? serviceName : uriAlias);
            IServiceElementDescriptor serviceElementDescriptor =
                    componentDescriptor == null ? null : componentDescriptor.getServiceElementDescriptor(uriAlias == null ? serviceName : uriAlias);
            // Without a provider alias, the component's own service URI attribute fills the URI
            // Alias column.
            if (uriAlias == null && serviceElementDescriptor != null) {
                uriAlias = serviceElementDescriptor.getUriAttribute();
            }

            // The provider's component id takes precedence; the component descriptor's id is used
            // only when the provider gives none.
            String componentId = serviceProviderDescriptor == null ? null : serviceProviderDescriptor.getComponentIdAttribute();
            if (componentId == null) {
                componentId = componentDescriptor == null ? null : componentDescriptor.getIdAttribute();
            }

            pWriter.print(TD_START);
            pWriter.print(componentId == null ? EMPTY_STRING : componentId);
            pWriter.print(TD_END);

            pWriter.print(TD_START);
            pWriter.print(uriAlias == null ? EMPTY_STRING : uriAlias);
            pWriter.print(TD_END);
            // Kind and version need the service element, and both else branches emit two empty
            // cells so the row stays aligned with the five header columns.
            if (componentDescriptor != null) {
                if (serviceElementDescriptor != null) {
                    pWriter.print(TD_START);
                    pWriter.print(serviceElementDescriptor.getKindAttribute());
                    pWriter.print(TD_END);
                    pWriter.print(TD_START);
                    pWriter.print(serviceElementDescriptor.getVersionAttribute());
                    pWriter.print(TD_END);
                } else {
                    pWriter.print(TD_START);
                    pWriter.print(TD_END);
                    pWriter.print(TD_START);
                    pWriter.print(TD_END);
                }
            } else {
                pWriter.print(TD_START);
                pWriter.print(TD_END);
                pWriter.print(TD_START);
                pWriter.print(TD_END);
            }
            pWriter.println(TR_END);
        }
        pWriter.println("</table>"); //$NON-NLS-1$
    }

    /**
     * Orders Class objects by getName() using String.compareTo, so a.b.IFoo sorts before a.b.IGoo
     * and uppercase letters sort before lowercase ones.
     */
    private Comparator createServiceInterfaceClassComparator() {
        return new Comparator() {
            public int compare(Object object1, Object object2) {
                Class class1 = (Class) object1;
                Class class2 = (Class) object2;
                String class1Name = class1.getName(); 
                String class2Name = class2.getName();
                int result = class1Name.compareTo(class2Name);
                return result;
            }
        };        
    }

    /**
     * Formats the time since bundle start as a millisecond total followed by a days, hours,
     * minutes and seconds breakdown. Each unit is taken by integer division and subtracted from
     * the remainder. Days, hours and minutes are omitted when zero, seconds are always written,
     * and leftover milliseconds are dropped. For 90061001 ms, 1 day leaves 3661001, 1 hour leaves
     * 61001, 1 minute leaves 1001, and 1 second leaves 1.
     */
    private String getUptimeString() {
        long startTime = RepoServiceBundleActivator.getStartTime();
        long uptime = System.currentTimeMillis() - startTime;

        StringBuffer result = new StringBuffer();
        result.append(
                NLS.bind(Messages.getClientString("_NoId.TeamServerStatusContentService.Milliseconds"), //$NON-NLS-1$
                        new Long(uptime)));
        result.append("; "); //$NON-NLS-1$

        long remainder = uptime;

        long days = remainder / 1000 / 60 / 60 / 24;
        remainder -= days * 1000 * 60 * 60 * 24;

        if(0 != days) {
            result.append(NLS.bind(Messages.getClientString("_NoId.TeamServerStatusContentService.Days"), new Long(days))); //$NON-NLS-1$
            result.append(", "); //$NON-NLS-1$
        }

        long hours = remainder / 1000 / 60 / 60;
        remainder -= hours * 1000 * 60 * 60;

        if(0 != hours) {
            result.append(NLS.bind(Messages.getClientString("_NoId.TeamServerStatusContentService.Hours"), new Long(hours))); //$NON-NLS-1$
            result.append(", "); //$NON-NLS-1$
        }

        long minutes = remainder / 1000 / 60;
        remainder -= minutes * 1000 * 60;

        if(0 != minutes) {
            result.append(NLS.bind(Messages.getClientString("_NoId.TeamServerStatusContentService.Minutes"), new Long(minutes))); //$NON-NLS-1$
            result.append(", "); //$NON-NLS-1$
        }

        long seconds = remainder / 1000;
        remainder -= seconds * 1000;

        result.append(NLS.bind(Messages.getClientString("_NoId.TeamServerStatusContentService.Seconds"), new Long(seconds))); //$NON-NLS-1$

        result.append('.');

        return result.toString();
    }

    /**
     * Builds the small italic [link] anchor to this status service's own root path, which is
     * appended to each home page row and under the services heading.
     */
    private String getLink() {
        StringBuilder builder = new StringBuilder();
        builder.append(I_START);
        builder.append(SMALL_START);
        builder.append(getAnchorStart(ITeamServerStatusContentService.class));
        builder.append(Messages.getClientString("_NoId.TeamServerStatusContentService.[link]")); //$NON-NLS-1$
        builder.append(A_END);
        builder.append(SMALL_END);
        builder.append(I_END);
        return builder.toString();
    }
    /*
     * Private Generation routines
     */

    // deal with a string that is destine for the client
    private TeamContent generateContent(String content, String contentType)
            throws IOException {
        TeamContent teamContent = new TeamContent();

        // Encodes with UTF-8; the size recorded below is this byte length, which exceeds the
        // character count whenever the text holds non-ASCII characters.
        byte[] bytes = content.getBytes(ENCODING);

        // The hash gets its own stream over the bytes, and a fresh stream is given to the content,
        // so reading one does not advance the other.
        HashCode contentHashCode = HashCode.createHashCode(new ByteArrayInputStream(bytes));

        // the content need not be stored 
        teamContent.setContentDisposition(TeamContent.DISPOSITION_NONE);
        teamContent.setMediaType(contentType);
        teamContent.setCharacterEncoding(ENCODING);
        teamContent.setInputStream(new ByteArrayInputStream(bytes));
        teamContent.setContentHashCode(contentHashCode);
        teamContent.setSize(bytes.length);

        // transient values
        teamContent.setLineDelimiter(LineDelimiter.LINE_DELIMITER_NONE);
        teamContent.setCharacterEncoding(ENCODING);

        return teamContent;
    }

}

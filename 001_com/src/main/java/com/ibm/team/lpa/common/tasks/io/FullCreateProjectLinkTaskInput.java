/*
 * Gathers the inputs for creating a link between a source project and a target project. These are
 * the link type, each side's project name, domain and root services URI, plus an HttpContext for
 * the requests. Values are stored as inherited attributes under NS-prefixed keys, and the two root
 * services locations are held as raw objects and cast to URI on read. clear resets the inherited
 * state and then nulls all eight values.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class FullCreateProjectLinkTaskInput extends AbstractTaskIO {

    private static String NS = "jfs.projectlinkcreation."; //$NON-NLS-1$

    private static String HTTP_CONTEXT = NS + "context"; //$NON-NLS-1$
    private static String LINK_TYPE = NS + "link.type"; //$NON-NLS-1$
    private static String SOURCE_PROJECT_NAME = NS + "source.project.name"; //$NON-NLS-1$
    private static String TARGET_PROJECT_NAME = NS + "target.project.name"; //$NON-NLS-1$
    private static String SOURCE_ROOT_SERVICES_URI = NS + "source.root.services.uri"; //$NON-NLS-1$
    private static String TARGET_ROOT_SERVICES_URI = NS + "target.root.services.uri"; //$NON-NLS-1$

    /**
     * Each side has its own domain key, for example "jfs.projectlinkcreation.source.domain".
     * Source and target values never share storage.
     */
    private static String SOURCE_DOMAIN = NS + "source.domain"; //$NON-NLS-1$
    private static String TARGET_DOMAIN = NS + "target.domain"; //$NON-NLS-1$

    public FullCreateProjectLinkTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        super.clear();
        setHttpContext(null);
        setLinkType(null);
        setSourceProjectName(null);
        setTargetProjectName(null);
        setTargetDomain(null);
        setSourceDomain(null);
        setSourceRootServicesUri(null);
        setTargetRootServicesUri(null);
    }

    public HttpContext getHttpContext() {
        return (HttpContext) getHttpContextAttribute(HTTP_CONTEXT);
    }

    /**
     * The link type is free text. Nothing in this class checks it against a set of allowed values.
     */
    public String getLinkType() {
        return getStringAttribute(LINK_TYPE);
    }

    public String getSourceProjectName() {
        return getStringAttribute(SOURCE_PROJECT_NAME);
    }

    public String getTargetProjectName() {
        return getStringAttribute(TARGET_PROJECT_NAME);
    }

    public String getTargetDomain() {
        return getStringAttribute(TARGET_DOMAIN);
    }

    public String getSourceDomain() {
        return getStringAttribute(SOURCE_DOMAIN);
    }

    /**
     * Cast back to URI. Values written through setSourceRootServicesUri always satisfy it.
     */
    public URI getSourceRootServicesUri() {
        return (URI) getObjectAttribute(SOURCE_ROOT_SERVICES_URI);
    }

    public URI getTargetRootServicesUri() {
        return (URI) getObjectAttribute(TARGET_ROOT_SERVICES_URI);
    }

    public void setHttpContext(HttpContext httpContext) {
        setHttpContextAttribute(HTTP_CONTEXT, httpContext);
    }

    public void setLinkType(String linkType) {
        setStringAttribute(LINK_TYPE, linkType);
    }

    /**
     * Source and target setters take identically typed String parameters, so only the method name
     * decides which key is written. Swapping the calls is not caught by the compiler.
     */
    public void setSourceProjectName(String projectName) {
        setStringAttribute(SOURCE_PROJECT_NAME, projectName);
    }

    public void setTargetProjectName(String projectName) {
        setStringAttribute(TARGET_PROJECT_NAME, projectName);
    }

    public void setTargetDomain(String domain) {
        setStringAttribute(TARGET_DOMAIN, domain);
    }

    public void setSourceDomain(String domain) {
        setStringAttribute(SOURCE_DOMAIN, domain);
    }

    /**
     * Stored as a plain object. The matching getter casts it to URI.
     */
    public void setSourceRootServicesUri(URI sourceRootServicesUri) {
        setObjectAttribute(SOURCE_ROOT_SERVICES_URI, sourceRootServicesUri);
    }

    public void setTargetRootServicesUri(URI targetRootServicesUri) {
        setObjectAttribute(TARGET_ROOT_SERVICES_URI, targetRootServicesUri);
    }

}

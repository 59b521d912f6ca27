/*
 * Describes the configuration a report runs against: a URI plus a flag saying whether it is global
 * or local. Local configurations are checked against the configuration cache service when
 * constructed, and construction fails with BadConfigurationException if the check fails.
 * IMPLICIT_GC is the global configuration carrying the default URI literal. apply copies the
 * configuration onto CoreParams, and equality and hashing depend on the URI alone.
 */
package com.ibm.rdm.fronting.server.rrs.publish.utils;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.rrs.publish.PublishMessages;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.UriUtil;

import org.eclipse.osgi.util.NLS;

public class ReportingConfiguration {
	@SuppressWarnings("unused")
	private final boolean STRIP_QUERY = true;
	
	/**
	 * Built through the private constructor, so it skips query stripping and validation;
	 * isGlobalDefault returns true for it.
	 */
	public static final ReportingConfiguration IMPLICIT_GC = new ReportingConfiguration(); 
	
    private String uri;

    private boolean global = false;

    private ReportingConfiguration() {
		this.uri = "http://DEFAULT.GC";
		this.global = true;
	}
    
    /**
     * The stored URI has its query stripped, but validation runs on the original URI including any
     * query; global configurations are not validated.
     */
    public ReportingConfiguration(String uri, boolean global) throws BadConfigurationException {
        this.uri = UriUtil.stripQuery(uri);
        this.global = global;
        if (!global) {
             validateLC(uri);
        }
    }
    
    /**
     * One-argument form means local, so the URI must validate.
     */
    public ReportingConfiguration(String uri) throws BadConfigurationException {
    	this(uri, false);
    }

    public String getUri() {
        return this.uri;
    }

    public boolean isGlobal() {
        return this.global;
    }

    public boolean isLocal() {
        return !this.global;
    }
    
    /**
     * @return true if this is a global configuration whose URI is the implicit default GC URI.
     */
    public boolean isGlobalDefault() {
    	PublishService.logger.debug("ReportingConfiguration - isGlobalDefault - ["+isGlobal()+"] && ["+"http://DEFAULT.GC".equals(getUri())+"]");
    	
		// Any global configuration built with the same literal URI also counts as the default, not
		// only IMPLICIT_GC.
		if (isGlobal() &&
				"http://DEFAULT.GC".equals(getUri())) {
			return true;
		}
		return false;
	}
    
    /**
     * Null params are ignored. Local sets the configuration URI; global sets the global
     * configuration URI and, only when a project context is present, the implicit-GC flag.
     */
    public void apply(CoreParams paramsToAugment) {
        if (paramsToAugment == null) {
            return;
        }
        if (isLocal()) {
            paramsToAugment.setConfigurationUri(getUri());
        } else {
        	paramsToAugment.setGlobalConfigurationUri(getUri());
        	if (!CharUtil.isNullOrBlank(paramsToAugment.getProjectContext())) {
             	paramsToAugment.setShouldApplyImplicitGc(isGlobalDefault());
        	 }
        }
    }
    
    /**
     * Null for a global configuration; getGlobalUri mirrors this for local ones.
     */
    public String getLocalUri() {
        if (isGlobal()) {
            return null;
        }
        return getUri();
    }
    
    public String getGlobalUri() {
        if (isLocal()) {
            return null;
        }
        return getUri();
    }
    

    /**
     * Passes only if the URI is a local configuration that is not archived; anything else throws.
     */
    private static void validateLC(String lcuri) throws BadConfigurationException {
        IConfigurationCacheService configService = 
            (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
        if(configService.isLocalConfiguration(lcuri) && !configService.isConfigurationArchived(lcuri)) {            
            return;
        }
        throw new BadConfigurationException(
                NLS.bind(RRSNLS.getNLS(PublishMessages.class).RRDG_Bad_Configuration, lcuri));
    }
    
    /**
     * The global flag is ignored, so a local and a global configuration with the same URI are
     * equal, consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ReportingConfiguration)) {
            return false;
        }
        ReportingConfiguration c = (ReportingConfiguration)obj;
        
        boolean equal = true;
        if(uri == null) {
            equal = equal & c.getUri() == null;
        }
        else {
            equal = equal & uri.equals(c.getUri());
        }
        
        return equal;
    }

    @Override
    public int hashCode() {
        if(uri == null) {
            return 0;
        } 
        return uri.hashCode();
    }
    
    /**
     * e.g. a local configuration prints as "ReportingConfig { local ; " followed by its URI and "
     * }".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ReportingConfig { ");
        sb.append(isLocal() ? "local" : "global");
        sb.append(" ; ");
        sb.append(getUri());
        sb.append(" }");
        return sb.toString();
    }
    
}

/*
 * Turns one module query result into display values for a debug explorer page. These are the
 * module URL, id and title read from named bindings, the result index, and a link to the
 * requesting page that asks for that module to be analysed under the given configuration. The
 * public constants name the query parameters such links carry.
 */
package com.ibm.rdm.fronting.server.services.debug.internal;

import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DebugExplorerModulesResultView {
	public static final String ANALYSE_PARAM = "analyse";
	public static final String ANALYSE_ALL_PARAM = "analyseAll";
	public static final String VVC_CONFIG_PARAM = "vvc.configuration";
	public static final String CLEAN_ORPHAN_BINDINGS_PARAM = "cleanOrphanBindings";
	public static final String REPARENT_ORPHAN_BINDINGS_PARAM = "reparentOrphanBindings";
	public static final String REMOVE_MISSING_BINDINGS_PARAM = "removeMissingBindings";
	
	private String moduleId;
	private String moduleUrl;
	private String vvcConfigUrl;
	private String moduleName;
	private int resultIndex;
	private String analyseUrl;

	public DebugExplorerModulesResultView(Result result, IServiceInfoRegistry serviceInfoRegistry, String requestUrl, String vvcConfigUrl) {
		// Expects bindings named moduleUrl, id and title; id and title must carry literals.
		moduleUrl = result.getBindingByName("moduleUrl").getUri();
		moduleId = result.getBindingByName("id").getLiteral().getContent();
		moduleName = result.getBindingByName("title").getLiteral().getContent();
		this.vvcConfigUrl = vvcConfigUrl;
		
		try {
			String encodedModuleUrl = URLEncoder.encode(moduleUrl, CharSet.Utf8.getJavaNioCanonicalForm());
			String encodedVvcConfigUrl = URLEncoder.encode(this.vvcConfigUrl, CharSet.Utf8.getJavaNioCanonicalForm());
			analyseUrl = String.format("%s?%s=%s&%s=%s", requestUrl, ANALYSE_PARAM, encodedModuleUrl, VVC_CONFIG_PARAM, encodedVvcConfigUrl);
		} catch (UnsupportedEncodingException e) {
			// The checked encoding exception is rethrown unchecked, so the constructor declares
			// none.
			throw new RuntimeException(e);
		}
		resultIndex = result.getIndex();
	}	
	
	public String getModuleId() {
		return moduleId;
	}
	
	public String getModuleUrl() {
		return moduleUrl;
	}
	
	public String getModuleName() {
		return moduleName;
	}
	
	public int getResultIndex(){
		return resultIndex;
	}

	public String getAnalyseUrl() {
		return analyseUrl;
	}
}

package com.ibm.team.integration.reporting.common.stores;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;

import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.apache.log4j.Logger;

public class TemplateStore {
	private static Logger myLogger = Logger.getLogger(TemplateStore.class.getName());
	protected StringTemplateGroup templateStore;

    /**
     * Load the templates of a directory into a store.
     * @param name  is the name of the template group
     * @param storeDir  is the directory holding the templates
     */
	protected  void loadTemplateStore(String name, String storeDir) {
		// Each call replaces the whole group. Templates are then looked up by name in storeDir.
		templateStore = new StringTemplateGroup(name, storeDir, DefaultTemplateLexer.class);
	}
	
	/**
	 * Renders the named template with the given attributes, and requires loadTemplateStore to have
	 * run first.
	 */
	protected String getTemplateString(String templateName, Map<String, Object> attributesMap) throws ModelHandleException {


		StringTemplate template = null;

		template = templateStore.getInstanceOf(templateName, attributesMap);						

		if (template != null) {             

			String r = template.toString();
			myLogger.trace("return template " + templateName + " string, \n" + r);
			return r;

		} else {

			// A null template is turned into a ModelHandleException that carries the template
			// name, and it is logged before being thrown.
			ModelHandleException e =  new ModelHandleException("SPARQLQueryStore_TemplateNotFound", templateName);
			myLogger.error(e.getMessage());
			throw e;

		}

	}
}

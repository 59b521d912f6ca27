package com.ibm.team.integration.lqe.lib.httpclient.rdf;

import com.hp.hpl.jena.rdf.model.Model;

import org.apache.http.HttpResponse;

/**
 * Told of each RDF response once its model has been read, to look at what else the response
 * carries (its headers, such as the link to the next page or the entity tag).
 */
public interface IModelResponseCallback {

	/**
	 * @param response the response
	 * @param model the model read from its body
	 */
	void invoke(HttpResponse response, Model model);
}

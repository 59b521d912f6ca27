/*
 * Pairs a QTemplate with its QParams; of builds the params from alternating key/value arguments,
 * as QParams.of does.
 */
package com.ibm.team.vvc.server.common.services.query;

import com.google.common.base.Objects;

public class Query {

	public QTemplate template;
	public QParams params;
	
	public Query(QTemplate template, QParams params) {
		this.template = template;
		this.params = params;
	}
	public static Query of(QTemplate template, Object... params) {
		return new Query(template,QParams.of(params));
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("template", template).add("params", params).toString();
	}
}

/*
 * Reads SPARQL query text from a resource beside the given class, named after its simple name plus
 * ".sparql", and stores each query in the class's static QTemplate fields. Each field's text is
 * cut out between the markers "<field> begins" and "<field> ends", and the shared prefix section
 * is put in front unless the field carries SupressPrefixes. A field with no section fails the
 * whole load.
 */
package com.ibm.team.vvc.server.common.util;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.query.QTemplate;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SparqlQueryTemplateLoader implements ITemplateLoader {

	@Override
	public void loadTemplates(Class<?> queryTemplateDecl) {
		try {
			String sparqlQueryStr = ConverterUtil.toString(queryTemplateDecl.getResourceAsStream(queryTemplateDecl.getSimpleName() + ".sparql"));
			// Stays empty when the resource has no prefix section, so each template then holds
			// only its own query text.
			String prefixList = "";
			
			Pattern pattern = Pattern.compile("prefixList begins(.*)prefixList ends", Pattern.DOTALL);
			Matcher m = pattern.matcher(sparqlQueryStr);
			if (m.find()) {
				prefixList = m.group(1);
			}
			
			for (Field field : queryTemplateDecl.getDeclaredFields()) {
				if (field.getType() != QTemplate.class)
					continue;
				
				String fieldName = field.getName();
				// With the greedy group and DOTALL, a name whose markers appear twice captures
				// everything from its first "begins" to its last "ends".
				pattern = Pattern.compile(fieldName + " begins(.*)" + fieldName + " ends", Pattern.DOTALL);
				m = pattern.matcher(sparqlQueryStr);
				if (m.find()) {
					String query = m.group(1);
					boolean supressPrefixes = field.getAnnotation(SupressPrefixes.class) != null;
					
					QTemplate qt = new QTemplate();
					qt.sparqlTemplate = (supressPrefixes ? "" : prefixList) + query;
					field.setAccessible(true);
					// The null target means only static fields work; an instance QTemplate field
					// throws here, and the catch below passes that on.
					field.set(null, qt);
				} else {
					String msg = String.format("Query %s is not found for class %s", fieldName, queryTemplateDecl.getSimpleName());
					// With assertions enabled this raises AssertionError, an Error that the catch
					// below does not intercept.
					assert (false) : msg;
					throw new ServerRuntimeException(msg);
				}
			} 
			
		} catch (Exception e) {
			ServerRuntimeException.propagate(e);
		}
	}
}

/*
 * Wraps an RDF resource typed as a config record, carrying one name literal and one value literal,
 * and converts it to and from the forms the clients use. Records come either from a GET response
 * body or from SPARQL result rows. They are checked by validate before they are written, and
 * callers receive them as JSON with id, name and value.
 */
package com.ibm.team.lpa.common.jfs.resources;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;

public class ConfigRecord extends AbstractRdfResource {

	public ConfigRecord(final String resourceName) {

		super(resourceName);
	}

	public ConfigRecord(final String resourceName, final HttpResponse httpResponse) throws IOException, HttpException {

		super(resourceName, httpResponse);
	}

	@Override
	public Resource getResourceType() {

		return ConfigRecordSchema.ConfigRecord;
	}

	/**
	 * Checks run in the order type, name, value, and the first one missing throws an IOException
	 * naming the expected URI.
	 */
	@Override
	public void validate() throws IOException {

		// rdf:type must be ConfigRecordSchema.ConfigRecord
		if (!resource.hasProperty(ConfigRecordSchema.type, ConfigRecordSchema.ConfigRecord)) {
			throw new IOException("ConfigRecord must be of rdf:type " + ConfigRecordSchema.ConfigRecord.getURI());
		}

		// ConfigRecord must contain property ConfigRecordSchema.name
		if (!resource.hasProperty(ConfigRecordSchema.name)) {
			throw new IOException("ConfigRecord must contain property " + ConfigRecordSchema.name.getURI());
		}

		// ConfigRecord must contain property ConfigRecordSchema.value
		if (!resource.hasProperty(ConfigRecordSchema.value)) {
			throw new IOException("ConfigRecord must contain property " + ConfigRecordSchema.value.getURI());
		}
	}

	/**
	 * Matches bindings by the variable names that ConfigRecordClient projects: resource, plus the
	 * local names of the name and value properties. Bindings with other names, such as etag and
	 * modified, are ignored. A row without a resource binding is skipped, while a missing name or
	 * value is passed on as null.
	 */
	public static List<ConfigRecord> getConfigRecords(final IQueryResults configRecords) throws IOException {

		final List<ConfigRecord> result = new ArrayList<ConfigRecord>();

		// The library's QueryResult is written fully qualified because this package declares its
		// own interface with the same simple name.
		for (final Iterator<com.ibm.team.jfs.app.query.results.QueryResult> iterator = configRecords.iterator(); iterator.hasNext();) {

			final com.ibm.team.jfs.app.query.results.QueryResult queryResult = iterator.next();

			String resourceName = null;
			String nameValue = null;
			String valueValue = null;

			for (final Iterator<com.ibm.team.jfs.app.query.results.QueryResult.Binding> binding = queryResult.getBindings().values().iterator(); binding.hasNext();) {

				final com.ibm.team.jfs.app.query.results.QueryResult.Binding bdg = binding.next();
				if (bdg.getName().equals("resource")) {
					resourceName = bdg.getValue();
				} else if (bdg.getName().equals(ConfigRecordSchema.name.getLocalName())) {
					nameValue = bdg.getValue();
				} else if (bdg.getName().equals(ConfigRecordSchema.value.getLocalName())) {
					valueValue = bdg.getValue();
				}
			}

			// required resourceName
			if (resourceName != null) {
				final ConfigRecord configRecord = new ConfigRecord(resourceName);
				configRecord.setName(nameValue);
				configRecord.setValue(valueValue);
				result.add(configRecord);
			}
		}

		return result;
	}

	public String getName() {

		final Statement statement = resource.getProperty(ConfigRecordSchema.name);
		return statement == null ? null : statement.getLiteral().getLexicalForm();
	}

	public void setName(final String name) {

		// Changes the object of the existing name statement in place when there is one, so
		// repeated calls do not add a second name triple.
		final Statement statement = resource.getProperty(ConfigRecordSchema.name);
		if (statement == null) {
			resource.addProperty(ConfigRecordSchema.name, name);
		} else {
			statement.changeObject(name);
		}
	}

	public String getValue() {

		final Statement statement = resource.getProperty(ConfigRecordSchema.value);
		return statement == null ? null : statement.getLiteral().getLexicalForm();
	}

	public void setValue(final String value) {

		// Uses the same replace-or-add rule as setName, applied to the value property.
		final Statement statement = resource.getProperty(ConfigRecordSchema.value);
		if (statement == null) {
			resource.addProperty(ConfigRecordSchema.value, value);
		} else {
			statement.changeObject(value);
		}
	}

	public JSONObject getJSONObject() {

		final JSONObject result = new JSONObject();
		result.put("id", getResourceName());
		result.put("name", getName());
		result.put("value", getValue());
		return result;
	}
}

package com.ibm.team.lpa.common.jfs.resources;

import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import unnamed.HttpException;
import unnamed.HttpResponse;
import unnamed.Model;
import unnamed.Property;
import unnamed.QuerySolution;
import unnamed.RDFNode;
import unnamed.Resource;
import unnamed.ResultSet;
import unnamed.Statement;
import unnamed.StmtIterator;

/**
 * A record is valid only with exactly one name statement and at least one value statement.
 */
public class ConfigRecord extends AbstractRdfResource {

	/* Constructor for a ConfigRecord object
	 */
	public ConfigRecord(String resourceName) {
		super(resourceName);
	}

	/* Constructor for a ConfigRecord resource created in response to an HTTP GET request
	 */
	public ConfigRecord(String resourceName, HttpResponse response) throws IOException, HttpException {
		super(resourceName, response);
	}

	/* Return the Resouce type 
	 */
	@Override
	public Resource getResourceType() {
		return ConfigRecordSchema.ConfigRecord;
	}

	/* Validate the ConfigRecord
	 */
	@Override
	public void validate() throws IOException {

		// Validate against the base class requirements
		super.validate();

		// Model the ConfigRecord
		Model model = getModel();

		// Check the name of the ConfigRecord
		StmtIterator s = model.listStatements(null, ConfigRecordSchema.name, (RDFNode) null);
		// Having no name statement fails the same way as having two or more.
		if (!s.hasNext()) {
			throw new IOException("Configuration record does not have a unique name");
		}
		s.nextStatement();
		// A second name statement also fails, because exactly one name is required.
		if (s.hasNext()) {
			throw new IOException("Configuration record does not have a unique name");
		}

		// Check the value of the ConfigRecord
		StmtIterator r = model.listStatements(null, ConfigRecordSchema.value, (RDFNode) null);
		// Unlike the name, several value statements pass here. getValue() then returns whichever
		// statement the iterator yields first.
		if (!r.hasNext()) {
			throw new IOException("Configuration record " + getResourceName() + "does not have a value");
		}

		return;
	} 

	/* Get the list of ConfigRecords from a resultSet
	 */
	public static List<ConfigRecord> getConfigRecords(QueryResult queryResult) throws IOException {

		// Create a new list of ConfigRecord objects
		List<ConfigRecord> configRecords = new ArrayList<ConfigRecord>();

		// For each entry in the result set
		while (queryResult.result().hasNext()) {

			// Get an individual result
			ResultSet result = queryResult.result().nextResultSet();

			// The uri of the ConfigRecord.jazz
			Property type = QueryResultSchema.type;

			// Create a query solution to be used along with the query 
			QuerySolution querySolution = result.nextSolution();

			// Retrieve the value of the key
			String value = (String) querySolution.get(type.toString());

			// Create a new configuration record from the full URI of the resource
			URI lpaResource = URI.create(URIs.getRepositoryURI().toString() + URIs.getContextPath() + URIs.getCatalogURI() + "/" + value + ".jazz");
			// Only the first solution of each result set is read. The URI is the repository URI,
			// context path and catalog URI, then "/" + value + ".jazz", so a value "a" ends in
			// "/a.jazz". Every record is built from the same query response.
			ConfigRecord newConfigRecord = new ConfigRecord(lpaResource.toString(), queryResult.response());

			// Add it to the list
			configRecords.add(newConfigRecord);
		}

		// Return the list of configuration records
		return configRecords;
	}
    		
	/* Get the name of a ConfigRecord.jazz 
	 */
	public String getName() {
		Model model = getModel();
		StmtIterator s = model.listStatements(null, ConfigRecordSchema.name, (RDFNode) null);
		// This relies on the model holding a name statement, which validate() checks.
		Statement statement = s.nextStatement();
		Property property = statement.getPredicate();
		return statement.getString();
	}

	/* Name the ConfigRecord.jazz 
	 */
	public void setName(String name) {
		Model model = getModel();
		Resource resource = model.getResource(getResourceName());
		Property property = model.getProperty(ConfigRecordSchema.name.getURI());
		// This adds a statement instead of replacing one. Calling it on a record that already has
		// a name leaves two, and validate() rejects that.
		resource.addProperty(property, name);
		return;
	}

	/* Get the value of a ConfigRecord.jazz 
	 */
	public String getValue() {
		Model model = getModel();
		StmtIterator s = model.listStatements(null, ConfigRecordSchema.value, (RDFNode) null);
		// This relies on at least one value statement. When there are several, the first one
		// returned is used.
		Statement statement = s.nextStatement();
		Property property = statement.getPredicate();
		return statement.getString();
	}
	/* Set the value of a ConfigRecord.jazz 
	 */
	public void setValue(String value) {
		Model model = getModel();
		Resource resource = model.getResource(getResourceName());
		Property property = model.getProperty(ConfigRecordSchema.value.getURI());
		resource.addProperty(property, value);
		return;
	}

	/* Get a JSON representation of a ConfigRecord.jazz 
	 */
	public JSONObject getJSONObject() {
		JSONObject jso = new JSONObject();
		jso.put("name", getName());
		jso.put("value", getValue());
		return jso;
	}
}

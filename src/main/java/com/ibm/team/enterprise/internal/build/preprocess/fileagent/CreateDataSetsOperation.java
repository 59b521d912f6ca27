/*
 * Collects data set definitions, optionally with a state UUID, and renders them as a
 * createDataSets DOM element with one dataSet child per definition. Entries are keyed by
 * definition UUID, so adding the same UUID twice keeps only the last call's values.
 * createXMLElement returns null when nothing was added.
 */
package com.ibm.team.enterprise.internal.build.preprocess.fileagent;

import com.ibm.team.enterprise.build.preprocess.fileagent.ICreateDataSetsOperation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreateDataSetsOperation implements ICreateDataSetsOperation
{
	/**
	 * Keyed by data set definition UUID, with a HashMap, so iteration order is unspecified.
	 */
	private Map<String,DataSet> fDataSets;
	private String fDataSetPrefix;

	/**
	 * @param dataSetPrefix	for this workspace
	 */
	public CreateDataSetsOperation(String dataSetPrefix) {
		this.fDataSetPrefix = dataSetPrefix;
		this.fDataSets = new HashMap<String,DataSet>();
	}

	@Override
	public void addDataSet(String dataSetDefinitionUUID) {
		DataSet dsd = new DataSet();
		dsd.setUuid(dataSetDefinitionUUID);
		// Replaces any earlier entry for this UUID, dropping a state UUID set by the two-argument
		// overload.
		fDataSets.put(dataSetDefinitionUUID, dsd);
	}

	@Override
	public void addDataSet(String dataSetDefinitionUUID, String dataSetDefinitionStateUUID) {
		DataSet dsd = new DataSet();
		dsd.setUuid(dataSetDefinitionUUID);
		dsd.setStateId(dataSetDefinitionStateUUID);
		fDataSets.put(dataSetDefinitionUUID, dsd);
	}

	public Element createXMLElement(Document doc) {
		// Null rather than an empty element, so callers must handle a missing createDataSets node.
		if(this.fDataSets.size() == 0) {
			return null;
		}

		String dataSetDefinitionUUID;

		Element element = doc.createElement("createDataSets");
        if(this.fDataSetPrefix != null) {
        	element.setAttribute("dataSetPrefix", this.fDataSetPrefix);
        }

		Element el;
		// Child order follows HashMap iteration, not the order of addDataSet calls.
		Iterator<String> it = this.fDataSets.keySet().iterator();
		while(it.hasNext()) {
			el = doc.createElement("dataSet");
			dataSetDefinitionUUID = it.next();
			// A null key is possible because HashMap accepts it; that entry still produces a
			// dataSet element, but with no attributes.
			if (dataSetDefinitionUUID != null) {
				DataSet dsd = this.fDataSets.get(dataSetDefinitionUUID);
				el.setAttribute("dataSetDefinitionUUID", dsd.getUuid());
	        	String stateId = dsd.getStateId();
	        	// The state is written only when it is non-empty. For example, addDataSet("A")
	        	// yields a dataSet element with only dataSetDefinitionUUID="A".
	        	if (stateId != null && stateId.length() > 0) {
	        		el.setAttribute("stateID", stateId);
	        	}
			}
			element.appendChild(el);
		}

		return element;
	}

	public String getFDataSetPrefix() {
		return fDataSetPrefix;
	}
	
	private class DataSet {
		private String uuid;
		private String stateId;

        public void setUuid(String uuid) {
        	this.uuid = uuid;
        }

        public String getUuid() {
        	return this.uuid;
        }

        public void setStateId(String stateId) {
        	this.stateId = stateId;
        }

        public String getStateId() {
        	return this.stateId;
        }
	}
}

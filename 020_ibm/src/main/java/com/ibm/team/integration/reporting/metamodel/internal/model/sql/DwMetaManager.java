/*
 * Loads the mapping model (a main Turtle map file plus any extra .ttl files in the metadata
 * folder) and turns it into class and property objects, with one manager per endpoint URL. Loading
 * is lazy and chained: asking for the class map parses the model, which reads the statements,
 * which loads the files on first use. Properties are linked to their owning and referred-to
 * classes, and classes are grouped by meta model for callers that ask by group URI. cleanUp and
 * cleanupAllInstances close the model and dispose every object that was built, after which the
 * next request reloads everything.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model.sql;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.configs.BaseContextBuilder;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.Rational_DWExtension;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

public class DwMetaManager {
	private Model mapModel;
	/**
	 * Keyed by endpoint URL; access goes through the synchronized getInstance, and
	 * cleanupAllInstances sets it to null, which getInstance then recreates.
	 */
	private static Map<String, DwMetaManager> managerMap = new HashMap<String, DwMetaManager>();

	private List<D2rqClass> d2rqClassList;
	private Map<String, D2rqClass> metaTypeUriToClassMap;
	private Map<String, List<D2rqClass>> ontologyUriToD2rqClassListMap;
	
	/**
	 * Tracks properties created by createD2RqProperty so that cleanUp can dispose them even though
	 * they do not appear in the class map.
	 */
	private Set<D2rqProperty> instancesNotLoadedFromMapFile;


	public static synchronized DwMetaManager getInstance(EndpointBean endpoint)
	{
		//find by DB endpoint
		String url = (endpoint == null ? null : endpoint.getEndpointURL());
		// An endpoint that is null or has no URL yields no manager, so callers must handle null.
		if(url == null)
		{
			return null;
		}
		if(managerMap == null)
		{
			managerMap = new HashMap<String, DwMetaManager>();
		}
		
		DwMetaManager manager = managerMap.get(url);
		if (manager == null) {
			manager = new DwMetaManager();
			managerMap.put(url, manager);
		}
		return manager;
	}
	public static void cleanupAllInstances() {
		if (managerMap == null) {
			return;
		}
		for (DwMetaManager mgr : managerMap.values()) {
			mgr.cleanUp();
		}
		managerMap.clear();
		managerMap = null;
	}

	private DwMetaManager() { }
	
	public D2rqProperty createD2RqProperty() {
		D2rqProperty d2rqProperty = new D2rqProperty();
		getInstancesNotLoadedFromMapFile().add(d2rqProperty);
		return d2rqProperty;
	}

	private Set<D2rqProperty> getInstancesNotLoadedFromMapFile() {
		if (instancesNotLoadedFromMapFile == null) {
			instancesNotLoadedFromMapFile = new HashSet<D2rqProperty>();
		}
		return instancesNotLoadedFromMapFile;
	}

	private Map<String, List<D2rqClass>> getOntologyUriToD2rqClassListMap() {
		if (ontologyUriToD2rqClassListMap == null) {
			ontologyUriToD2rqClassListMap = new HashMap<String, List<D2rqClass>>();
		}
		return ontologyUriToD2rqClassListMap;
	}

	public List<D2rqClass> getD2rqClassList(String groupUri) {

		Map<String, List<D2rqClass>> map = getOntologyUriToD2rqClassListMap();
		// The grouping is built once; after the first call, any group URI only looks up the
		// existing map and may get null.
		if (!map.isEmpty()) {
			return map.get(getGroupName(groupUri));
		}

		for (D2rqClass cls : getMetaTypeUriToClassMap().values()) {
			String metaModelName = cls.getMetaModelName();
			// A class with a meta model name is grouped under that name plus '/', for example
			// "RQM/"; otherwise the extension maps its type name, and classes it cannot map are
			// left out of every group.
			String typeName = (metaModelName == null ? Rational_DWExtension.getMetatypeForTypeName(cls.getMetaTypeName()) : metaModelName + '/');
			if(typeName == null)
			{
				continue;
			}
			List<D2rqClass> list = map.get(typeName);
			if (list == null) {
				list = new ArrayList<D2rqClass>();
				map.put(typeName, list);
			}
			// The group key becomes the class's owner URI, which getTypeUri in D2rqProperty
			// prefixes to navigation types.
			cls.setOwnerUri(typeName);
			list.add(cls);
		}

		return map.get(getGroupName(groupUri));
	}


	private String getGroupName(String groupUri) {
		return groupUri;
	}

	public List<D2rqClass> getD2rqClassList(boolean toSort) {
		if (d2rqClassList == null) {
			Map<String, D2rqClass> map = getMetaTypeUriToClassMap();
			if (!toSort)
				return new ArrayList<D2rqClass>(map.values());
			List<String> nameList = new ArrayList<String>();
			d2rqClassList = new ArrayList<D2rqClass>();
			for (String name : map.keySet()) {
				nameList.add(name);
			}
			// Classes are ordered by their meta type URI keys.
			Collections.sort(nameList);
			for (String name : nameList) {
				D2rqClass cls = map.get(name);
				if (cls != null) {
					d2rqClassList.add(cls);
				}
			}	
		}

		return d2rqClassList;
	}

	public Map<String, D2rqClass> getMetaTypeUriToClassMap() {
		if (metaTypeUriToClassMap == null) {
			metaTypeUriToClassMap = parseMapModel();
		}
		return metaTypeUriToClassMap;
	}

	private Map<String, D2rqClass> parseMapModel() {
		Map<String, D2rqClass> nameToClassMap = new HashMap<String, D2rqClass>();
		Map<String, D2rqProperty> nameToPropertyMap = new HashMap<String, D2rqProperty>();

		buildD2rqDataMaps(nameToClassMap, nameToPropertyMap);

		// Properties whose owner or referred class name has no matching class map keep a null
		// owner or referred class.
		for (D2rqProperty p : nameToPropertyMap.values()) {
			String ownerName = p.getValue(D2rqConstants.nbelongsToClassMap);
			D2rqClass owner = nameToClassMap.get(ownerName);
			if (owner != null) {
				owner.addD2rqProperty(p);
				p.setOwner(owner);
			}
			String refersToClassName = p.getValue(D2rqConstants.nrefersToClassMap);
			if (refersToClassName != null) {
				D2rqClass refersToClass = nameToClassMap.get(refersToClassName);
				if (refersToClass != null) {
					p.setRefersToClass(refersToClass);
				}
			}
		}

		Map<String, D2rqClass> map = new HashMap<String, D2rqClass>();
		for (D2rqClass cls : nameToClassMap.values()) {
			// Classes are keyed by meta type URI; if two classes share one, only one of them stays
			// in the result.
			map.put(cls.getMetaTypeUri(), cls);
			for (String refersToClassName : cls.getList(D2rqConstants.nrefersToClassMap)) {
				if (refersToClassName != null) {
					D2rqClass refersToClass = nameToClassMap.get(refersToClassName);
					if (refersToClass != null) {
						cls.getD2rqRefersToClassList().add(refersToClass);
					}
				}
			}
		}

		return map;
	}

	private void buildD2rqDataMaps(Map<String, D2rqClass> nameToClassMap, Map<String, D2rqProperty> nameToPropertyMap) {

		Model model = getMapModel();

		Map<String, D2rqData> nameToDataMap = new HashMap<String, D2rqData>();

		StmtIterator iter = model.listStatements();
		while (iter.hasNext()) {
			Statement statement = iter.next();
			
			Resource s = statement.getSubject();
			Property p = statement.getPredicate();
			RDFNode o = statement.getObject();
			
			// The subject's string form is the shared key: every statement about the same subject
			// adds to the same D2rqData.
			String name = s.toString();
			
			D2rqData data = nameToDataMap.get(name);
			if (data == null) {
				data = new D2rqData(name);
				nameToDataMap.put(name, data);
			}

			// A class or property object is created only when the rdf:type statement names
			// ClassMap or PropertyBridge; other subjects stay plain data and are never returned.
			if (p.equals(RDF.type)) {
				if (o.equals(D2rqConstants.ClassMap)) {
					D2rqClass cls = new D2rqClass(data);
					nameToClassMap.put(name, cls);
				} else if (o.equals(D2rqConstants.PropertyBridge)) {
					D2rqProperty property = new D2rqProperty(data);
					nameToPropertyMap.put(name, property);
				}
			} 

			// Only predicates in the d2rq or jrs namespaces are recorded, under their local name;
			// for example the d2rq column predicate is stored as "column".
			if (p.toString().startsWith(D2rqConstants.d2rq)) {
				String key = p.toString().substring(D2rqConstants.d2rq.length());
				String val = o.toString();
				data.add(key, val);
			}

			if (p.toString().startsWith(D2rqConstants.jrs)) {
				String key = p.toString().substring(D2rqConstants.jrs.length());
				String val = o.toString();
				data.add(key, val);
			}
		}
	}

	private Model getMapModel() {
		if (mapModel == null) {
			mapModel = loadMapModel();
		}
		return mapModel;
	}

	private void cleanUp() {
		
		// A manager whose model was never loaded has nothing to release, so the dispose steps
		// below are skipped.
		if(mapModel == null)
		{
			return;
		}

		mapModel.close();
		mapModel = null;


		// This must run after the model is closed and nulled; it disposes every class built from
		// the map.
		for(D2rqClass cls : getMetaTypeUriToClassMap().values())
		{
			cls.dispose();
		}

		if (instancesNotLoadedFromMapFile != null) {
			for (D2rqProperty prop : instancesNotLoadedFromMapFile) {
				prop.dispose();
			}
			instancesNotLoadedFromMapFile.clear();
			instancesNotLoadedFromMapFile = null;
		}

		d2rqClassList = null;
		metaTypeUriToClassMap = null;
		ontologyUriToD2rqClassListMap = null;
	}

	private Model loadMapModel() {
		ServletContext servletContext = AppConfiguration.getInstance().getServletContext();

		// Without a servlet context or a metadata location no model is loaded, and the null model
		// is returned to the caller.
		if(servletContext == null)
		{
			return null;
		}
		String metadataLocation = BaseContextBuilder.getMetadataLocation(servletContext);
		if(metadataLocation == null)
		{
			return null;
		}
		
		// Read the map file.
		String path = D2rqConstants.dwseMapFilePath;
		String mapFilePath = FileUtils.getInstance().getRealPath(path);
		// getRealPath returning its input unchanged means the path was not resolved, so it is
		// tried relative to the working directory under WebContent.
		if(mapFilePath.equals(path))//started by Eclipse without deployment, try it.
		{
			mapFilePath = "./WebContent/" + mapFilePath;
		}
		
		Model model = FileUtils.readModel(mapFilePath, D2rqConstants.mapModelUri, "TURTLE");
		
		File metadataFolder = new File(metadataLocation);

		// When the metadata folder is absent, only the main map file is used.
		if (!metadataFolder.exists()) {
			return model;
		}

		File[] files = metadataFolder.listFiles(new FilenameFilter() {
			public boolean accept(File folder, String file) {
				// The extension is matched without regard to case, so ".TTL" files are read too.
				if (file != null && file.toLowerCase(Locale.ENGLISH).endsWith(".ttl")) {
					return true;
				}
				return false;
			}
		});

		// add all extended dynamic map file to the existing MainMapFile model
		for (File file : files) {
			// Each extra file is merged into the same model, so its statements are combined with
			// the main map's under matching subjects.
			FileUtils.readModel(model, file.getAbsolutePath(), D2rqConstants.mapModelUri, "TURTLE");
		}

		return model;
	}
	public DwMetaType getDwMetaType(String tableName) {
		D2rqClass d2rqClass = getMetaTypeUriToClassMap().get(tableName);
		return (d2rqClass == null ? null : d2rqClass.getDwMetaType());
	}

}

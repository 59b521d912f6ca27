/*
 * Gives client-side access to metadata scanner descriptions. Each public method fetches a JSON
 * string from the scanner service found through the client library context. It parses that string
 * as an array or a single object and turns each object into a FileMetadataScannerInfo. The service
 * is looked up again on every call rather than cached. Parse failures surface as a
 * TeamRepositoryException wrapping the IOException.
 */
package com.ibm.team.enterprise.internal.metadata.client.scanner;

import com.ibm.team.enterprise.metadata.client.scanner.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.common.scanner.IMetadataValueType;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class MetadataScannerClientLibrary implements IMetadataScannerClientLibrary {
	/**
	 * The context is supplied at construction, and the constructor rejects null, so getService can
	 * call it without a check.
	 */
	private final IClientLibraryContext context;
	
	public MetadataScannerClientLibrary(IClientLibraryContext context) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		
		this.context = context;
	}
	
	/**
	 * The service is looked up through the context on each call; a null lookup becomes a
	 * TeamRepositoryException, so callers never receive a null service.
	 */
	private IMetadataScannerService getService() throws TeamRepositoryException {
		IMetadataScannerService service = (IMetadataScannerService) context.getServiceInterface(IMetadataScannerService.class);
		if (service == null) {
			throw new TeamRepositoryException("Unable to get IMetadataParserService");
		} else {
			return service;
		}
	}

	@Override
	public IFileMetadataScanner[] getAllMetadataScanners() throws TeamRepositoryException {
		String jsonString = this.getService().getAllMetadataScannerInfos();		
		try {
			JSONArray jsonArray = JSONArray.parse(new StringReader(jsonString));
			return toFileMetadataScanners(jsonArray);
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getLocalizedMessage(), e);
		}		
	}
	
	@Override
	public IFileMetadataScanner[] getMetadataScannerByCategories(final String[] categories) throws TeamRepositoryException {
		String jsonString = this.getService().getMetadataScannerInfoByCategories(categories);
		try {
			JSONArray jsonArray = JSONArray.parse(new StringReader(jsonString));
			return toFileMetadataScanners(jsonArray);
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public IFileMetadataScanner getDefaultMetadataScanner() throws TeamRepositoryException {
		String jsonString = this.getService().getDefaultMetadataScannerInfo();
		
		try {
			JSONObject map = JSONObject.parse(new StringReader(jsonString));
			return toFileMetadataScanner(map);
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public IFileMetadataScanner getDefaultMetadataScanner(IMetadataScannerService.Platform platform) throws TeamRepositoryException {
		// The platform is sent by its enum constant name, so a null platform throws
		// NullPointerException before any service call is made.
		String jsonString = this.getService().getDefaultMetadataScannerInfo2(platform.name());
		
		try {
			JSONObject map = JSONObject.parse(new StringReader(jsonString));
			return toFileMetadataScanner(map);
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public IFileMetadataScanner getMetadataScanner(String id) throws TeamRepositoryException {
		String jsonString = this.getService().getMetadataScannerInfo(id);
		// Only this lookup treats a null reply as "not found" and returns null; the other methods
		// hand the reply straight to StringReader, which throws NullPointerException on null.
		if (jsonString == null)
			return null;
		
		try {
			JSONObject map = JSONObject.parse(new StringReader(jsonString));
			return toFileMetadataScanner(map);
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public IFileMetadataScanner[] getMetadataScanner(String[] ids) throws TeamRepositoryException {
		String jsonString = this.getService().getMetadataScannerInfos(ids);
		
		try {
			JSONArray jsonArray = JSONArray.parse(new StringReader(jsonString));
			return toFileMetadataScanners(jsonArray);
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getLocalizedMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	private IFileMetadataScanner[] toFileMetadataScanners(JSONArray jsonArray) {
		// The result has one slot per JSON element, kept in service order; each element is cast to
		// JSONObject, so an element that is not an object throws ClassCastException.
		IFileMetadataScanner[] scanners = new IFileMetadataScanner[jsonArray.size()];
		
		for (int i = 0; i < scanners.length; i++) {
			scanners[i] = toFileMetadataScanner((JSONObject) jsonArray.get(i));
		}
		
		return scanners;
	}
	
	/**
	 * Reads eight string fields by key; an absent key yields null, and a non-string value throws
	 * ClassCastException. The values are passed to the constructor by position, so their order
	 * must match its parameters.
	 */
	private IFileMetadataScanner toFileMetadataScanner(JSONObject map) {
		String name = (String) map.get("name");
		String label = (String) map.get("label");
		String classname = (String) map.get("classname");
		String type = (String) map.get("type");
		String excludeFiles = (String) map.get("excludeFiles");
		String namespace = (String) map.get("namespace");
		String dependencyTypes = (String) map.get("dependencyTypes");
		String categories = (String) map.get("categories");
		
		FileMetadataScannerInfo info = new FileMetadataScannerInfo(name, label, classname, type, excludeFiles, namespace,
				dependencyTypes, categories);
		
		 // general metadata type
		JSONArray generalTypes = (JSONArray) map.get("generalTypes");
		// generalTypes is optional; when it is absent, setGeneralMetadataTypes is not called. Each
		// entry maps generalTypeId to the enum constant named by generalTypeValue. valueOf throws
		// IllegalArgumentException on an unknown name and NullPointerException on null, and a
		// repeated id keeps the last value read.
		if (generalTypes != null) {
			Map<String, IMetadataValueType> metadataValueTypes = new HashMap<String, IMetadataValueType>();
			for (int i = 0; i < generalTypes.size(); i++) {
				JSONObject obj = (JSONObject) generalTypes.get(i);
				String id = (String) obj.get("generalTypeId");
				String metadataValueType = (String) obj.get("generalTypeValue");
				metadataValueTypes.put(id, IMetadataValueType.valueOf(metadataValueType));
			}
			info.setGeneralMetadataTypes(metadataValueTypes);
			
			return info;
		}
		
		return info;
	}
}

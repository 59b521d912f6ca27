/*
 * Answers queries for registered metadata scanners, either as scanner arrays or as JSON text.
 * Every query reaches the registry through MetadataScannerFactory.newInstance(), which builds the
 * registry on the first call and returns the same instance afterwards. Filter-based queries all go
 * through getFilterMetadataScanners. Id-based queries read the factory's map directly.
 * toJSONObject turns one scanner's registration attributes into a JSON object, and the
 * string-returning methods serialize one object or an array of them.
 */
package com.ibm.team.enterprise.metadata.scanner.service;

import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.IMetadataValueType;
import com.ibm.team.enterprise.metadata.scanner.common.CategoryMetadataScannerFilter;
import com.ibm.team.enterprise.metadata.scanner.common.DefaultMetadataScannerFilter;
import com.ibm.team.enterprise.metadata.scanner.common.DependencyMetadataScannerFilter;
import com.ibm.team.enterprise.metadata.scanner.common.GeneralMetadataScannerFilter;
import com.ibm.team.enterprise.metadata.scanner.common.IFileMetadataScannerFilter;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetadataScannerService extends AbstractService implements
		IMetadataScannerService {

	public static Log logger = LogFactory
			.getLog(MetadataScannerService.class);

	/**
	 * A null filter returns every registered scanner. Otherwise each scanner is passed once to
	 * filter.accept, and only accepted ones are kept in list order. The result may be empty but is
	 * never null.
	 */
	public IFileMetadataScanner[] getFilterMetadataScanners(
			IFileMetadataScannerFilter filter) throws TeamRepositoryException {
			logger.debug("Start - getMetadataScanners");
			List<IFileMetadataScanner> scanners = MetadataScannerFactory.newInstance().getAllFileMetadataScanners();
			if(filter != null) {
				ArrayList<IFileMetadataScanner> accepted = new ArrayList<IFileMetadataScanner>();
				for (IFileMetadataScanner scanner : scanners) {
					if(filter.accept(scanner)) {
						accepted.add(scanner);
					}
				}
				IFileMetadataScanner[] scannerArrays = new IFileMetadataScanner[accepted.size()];
				scannerArrays  = accepted.toArray(scannerArrays);
				logger.debug("getMetadataScanners(" + filter.getClass().getName() + ") - size: "
						+ scannerArrays.length);
				return scannerArrays;
			} else {
				IFileMetadataScanner[] scannerArrays = new IFileMetadataScanner[scanners.size()];
				scannerArrays  = scanners.toArray(scannerArrays);
				logger.debug("getMetadataScanners - size: " + scannerArrays.length);
				return scannerArrays;
			}
	}

	/**
	 * Takes the first scanner accepted for Platform.zos; if none is accepted, indexing the empty
	 * array throws ArrayIndexOutOfBoundsException instead of returning null.
	 */
	public IFileMetadataScanner getDefaultMetadataScanner() throws TeamRepositoryException {
		return getFilterMetadataScanners(new DefaultMetadataScannerFilter(Platform.zos))[0];
	}

	/**
	 * Unlike getDefaultMetadataScanner, returns null when no scanner matches. The platform may be
	 * null, as getDefaultMetadataScannerInfo2 can pass it.
	 */
	protected IFileMetadataScanner getDefaultMetadataScanner2(Platform platform) throws TeamRepositoryException {
		IFileMetadataScanner[] scanners = getFilterMetadataScanners(new DefaultMetadataScannerFilter(platform));
		if(scanners.length > 0) {
			return scanners[0];
		} else {
			return null;
		}
	}

	public IFileMetadataScanner[] getDependencyMetadataScanners() throws TeamRepositoryException {
		return getFilterMetadataScanners(new DependencyMetadataScannerFilter());
	}

	public IFileMetadataScanner[] getGeneralMetadataScanners() throws TeamRepositoryException {
		return getFilterMetadataScanners(new GeneralMetadataScannerFilter());
	}


	public IFileMetadataScanner[] getMetadataScannerByCategories(String[] categories) throws TeamRepositoryException {
		return getFilterMetadataScanners(new CategoryMetadataScannerFilter(categories));
	}

	public IFileMetadataScanner getMetadataScanner(String id) throws TeamRepositoryException {
		return MetadataScannerFactory.newInstance().getFileMetadataScanner(id);
	}

	/**
	 * Ids with no registered scanner are skipped, so the array can be shorter than ids. For
	 * example, ids {"a","b"} with only "a" registered gives a one-element array.
	 */
	public IFileMetadataScanner[] getMetadataScanners(String[] ids) throws TeamRepositoryException {
		List<IFileMetadataScanner> scanners = new ArrayList<IFileMetadataScanner>();
		for(String id: ids) {
			IFileMetadataScanner scanner = MetadataScannerFactory.newInstance().getFileMetadataScanner(id);
			if(scanner != null) {
				scanners.add(scanner);
			}
		}

		return scanners.toArray(new IFileMetadataScanner[scanners.size()]);
	}

	/**
	 * Uses the same category filter as getMetadataScannerByCategories, but returns a JSON array
	 * string; no match gives "[]".
	 */
	public String getMetadataScannerInfoByCategories(String[] categories) throws TeamRepositoryException {
		JSONArray arrays = new JSONArray();
		for(IFileMetadataScanner scanner: getFilterMetadataScanners(new CategoryMetadataScannerFilter(categories))) {
			arrays.add(toJSONObject(scanner));
		}

		return arrays.toString();
	}

	public String getDefaultMetadataScannerInfo() throws TeamRepositoryException {
		return toJSONObject(getDefaultMetadataScanner()).toString();
	}

	/**
	 * Matching is exact and case-sensitive against the constant names. Any other string, or null,
	 * leaves platform null, and that null is passed on to the filter.
	 */
	public String getDefaultMetadataScannerInfo2(String platformString) throws TeamRepositoryException {
		Platform platform = null;
		if(platformString != null) {
			if(platformString.equals(Platform.zos.name())) {
				platform = Platform.zos;
			} else if(platformString.equals(Platform.ibmi.name())) {
				platform = Platform.ibmi;
			} else if(platformString.equals(Platform.aix.name())) {
				platform = Platform.aix;
			}
		}
		IFileMetadataScanner scanner = getDefaultMetadataScanner2(platform);
		if(scanner != null) {
			return toJSONObject(scanner).toString();
		} else {
			// An empty string signals that no default scanner matched, whereas
			// getMetadataScannerInfo returns null for an unknown id.
			return "";
		}

	}

	public String getMetadataScannerInfo(String id) throws TeamRepositoryException {
		IFileMetadataScanner s = getMetadataScanner(id);
		if(s == null) {
			return null;
		} else {
			return toJSONObject(s).toString();
		}
	}

	public String getMetadataScannerInfos(String[] ids) throws TeamRepositoryException {
		IFileMetadataScanner[] scanners = getMetadataScanners(ids);
		JSONArray arrays = new JSONArray();
		for(IFileMetadataScanner scanner: scanners) {
			arrays.add(toJSONObject(scanner));
		}

		return arrays.toString();
	}

	/**
	 * Passing null as the filter lists every registered scanner.
	 */
	public String getAllMetadataScannerInfos() throws TeamRepositoryException {
		JSONArray arrays = new JSONArray();
		for(IFileMetadataScanner scanner: getFilterMetadataScanners(null)) {
			arrays.add(toJSONObject(scanner));
		}

		return arrays.toString();
	}

	/**
	 * Attribute values go in exactly as the scanner returns them, so an unset attribute is stored
	 * as null. The single category string is stored under the key "categories".
	 */
	@SuppressWarnings("unchecked")
	private JSONObject toJSONObject(IFileMetadataScanner scanner) {
		JSONObject map = new JSONObject();
		map.put("name", scanner.getName());
		map.put("label", scanner.getLabel());
		map.put("classname", scanner.getClassname());
		map.put("type", scanner.getType());
		map.put("excludeFiles", scanner.getExcludeFiles());
		map.put("dependencyTypes", scanner.getDependencyTypes());
		map.put("namespace", scanner.getNamespace());
		map.put("categories", scanner.getCategory());

		// The "generalTypes" key is added only when this map is non-null. RegistrationScanner
		// returns null here, so its object has no such key.
		Map<String, IMetadataValueType> typeMap = scanner.getGeneralMetadataTypes();
		if (typeMap != null) {
			JSONArray typeArray = new JSONArray();
			Set<String> keys = typeMap.keySet();
			for(String key: keys) {
				JSONObject type = new JSONObject();
				type.put("generalTypeId", key);
				// Each value is written through toString(), so every value in the map must be
				// non-null.
				type.put("generalTypeValue", typeMap.get(key).toString());
				typeArray.add(type);
			}
			map.put("generalTypes", typeArray);
		}

		return map;
	}

}

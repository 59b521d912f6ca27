/*
 * Models a point in a configuration space as a map from dimension URI to value. Enumerated values
 * are held as java.net.URI objects, and numeric values as BigInteger. Constructors, add and
 * addDimensionValue fill the map. The slug is built from its sorted entries, and equality covers
 * the space plus the whole map. Time order, purpose and change set are stored as ordinary map
 * entries under fixed keys.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentProperties;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Point extends AbstractModel {

	@FrontingName
	public static final String FRONTING_NAME = "points";

	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc#Point";

	@RdfPersistentUri("http://galbenia.net/ns/vvc#space")
	private String configurationSpace;

	/**
	 * Maps dimension URI to value. The annotation persists the whole map as properties of the
	 * point.
	 */
	@RdfPersistentProperties	
	protected Map<String,Object> properties = new HashMap<String,Object>();

	public Point() { 
		super();
	}

	// values alternate between a dimension URI and its value
	public Point(String configurationSpace, Object... values) {
		super();
		// URI.create throws IllegalArgumentException on a malformed URI. The path must then
		// contain "/spaces/".
		URI confSpaceUri = URI.create(configurationSpace);
		if (!confSpaceUri.getPath().contains("/spaces/")) {
			throw new IllegalArgumentException("Invalid configuration space URI argument.");
		}
		// Values must come in dimension/value pairs, so an odd count is rejected.
		if ((values.length % 2) != 0) {
			throw new IllegalArgumentException("Invalid dimension values argument.");
		}
		this.setConfigurationSpace(configurationSpace);
		this.properties = new HashMap<String,Object>();
		// dim toggles between null (expecting a key) and a pending key (expecting its value). A
		// non-String key causes a ClassCastException.
		String dim = null;
		for (Object obj : values) {
			if (null == dim) {
				dim = (String)obj;
			}
			else {
				// Integer and Long become BigInteger. A BigInteger argument falls through to the
				// final else and is rejected. For example, (space, dimA, 3, dimB,
				// ".../enumerations/x") stores dimA as BigInteger 3 and dimB as a URI.
				if (obj instanceof Integer) {
					this.addDimensionValue(dim, (Integer)obj);
				}
				else if (obj instanceof Long) {
					this.addDimensionValue(dim, (Long)obj);
				}
				else if (obj instanceof AbstractModel) {
					// The only model accepted as a value is an EnumerationValue, and it is stored
					// by its URI.
					if (!(obj instanceof EnumerationValue))
						throw new IllegalArgumentException("Invalid dimension value argument.");
					this.addDimensionValue(dim, ((AbstractModel)obj).getUri());
				}
				else if (obj instanceof String) {
					// A plain string counts as an enumeration value only if it contains
					// "enumerations".
					if (((String)obj).contains("enumerations"))
						this.addDimensionValue(dim, (String)obj);
					else
						throw new IllegalArgumentException("Invalid dimension value argument.");
				}
				else {
					throw new IllegalArgumentException("Expected arguments not found.");
				}
				dim = null;
			}
		}
	}

	@Override
	public String generateSlug() {
		// An empty map yields no slug (null).
		if (properties.isEmpty())
			return null;
		StringBuffer res = new StringBuffer();
		// The keys are sorted so the slug does not depend on HashMap iteration order.
		List<String> keys = new ArrayList<String>(properties.keySet());
		Collections.sort(keys);
		for (String key : keys) {
			if (res.length() > 0) {
				res.append("__");
			}
			String value = properties.get(key).toString();
			// Each entry becomes key_value and entries are joined with "__". For example, a key
			// ending "#timeOrder" with value 5 gives "timeOrder_5", with each part passed through
			// generateSlug(String).
			res.append(getId(key)).append("_").append(getId(value));
		}
		return generateSlug(res.toString()); 
	}

	private Object getId(String s) {
		// Takes the last segment after '/' or '#', then the text after the last '_'. For example,
		// "a/b#x_y" becomes "y" before it is slugified.
		String[] parts = s.split("[/#]");
		s = parts[parts.length-1];	
		parts = s.split("_");
		s = parts[parts.length-1];
		return generateSlug(s);
	}

	/**
	 * Stores the caller's map itself, so later changes by the caller show up in this point.
	 */
	public Point(String configurationSpace, Map<String,Object> properties) {
		super();
		this.configurationSpace = configurationSpace;
		this.properties = properties;
	}

	public void add(Dimension dimension, EnumerationValue value) {
		this.addDimensionValue(dimension.getUri(), value.getUri());
	}

	public void add(Dimension dimension, Integer value) {
		this.addDimensionValue(dimension.getUri(), value);
	}

	public void add(Dimension dimension, Long value) {
		this.addDimensionValue(dimension.getUri(), value);
	}

	public void add(Dimension dimension, BigInteger value) {
		this.addDimensionValue(dimension.getUri(), value);
	}

	public void addDimensionValue(String dimensionUri, String enumerationValueUri) {
		try {
			// The string is parsed into a java.net.URI. A syntax error is rethrown wrapped in a
			// RuntimeException.
			this.properties.put(dimensionUri, new URI(enumerationValueUri));
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	public void addDimensionValue(String dimensionUri, Long value) {
		// Integer and Long are stored as BigInteger, so Integer 5 and Long 5 give equal maps and
		// the same slug.
		this.properties.put(dimensionUri, new BigInteger(value.toString()));
	}

	public void addDimensionValue(String dimensionUri, Integer value) {
		this.properties.put(dimensionUri, new BigInteger(value.toString()));
	}

	public void addDimensionValue(String dimensionUri, BigInteger value) {
		this.properties.put(dimensionUri, value);
	}

	public void remove(Dimension dimension) {
		this.remove(dimension.getUri());
	}

	public void remove(String dimensionUri) {
		this.properties.remove(dimensionUri);
	}

	/**
	 * The view is read-only but live, so it reflects later changes to the map.
	 */
	public Map<String,Object> getDimensionsAndValues() {
		return Collections.unmodifiableMap(this.properties);
	}
	
	public void setConfigurationSpace(String configurationSpace) {
		this.configurationSpace = configurationSpace;
	}

	public String getConfigurationSpace() {
		return configurationSpace;
	}

	public void setDimensionsAndValues(Map<String,Object> dimensionsAndValues) {
		// The incoming map is copied, unlike in the map constructor.
		this.properties = new HashMap<String,Object>(dimensionsAndValues);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Point)) {
			return false;
		}
		Point anotherPoint = (Point)obj;
		// Two points are equal when their space strings match and their maps hold equal keys and
		// values.
		if (this.configurationSpace.equals(anotherPoint.configurationSpace)
				&& this.properties.equals(anotherPoint.properties)) {
			return true;
		}
		return false;
	}


	@Override
	public int hashCode() {
		// XORs the same two parts that equals compares, which keeps it consistent with equals.
		return this.configurationSpace.hashCode() ^ this.properties.hashCode();
	}

	public static boolean arePointPropertiesEqualExceptTimeOrder(Point point1, Point point2) {
		// Works on copies so the points themselves keep their time order. The configuration space
		// is not compared.
		Map<String,Object> map1 = new HashMap<String,Object>(point1.properties);
		Map<String,Object> map2 = new HashMap<String,Object>(point2.properties);
		map1.remove("http://galbenia.net/ns/vvc#timeOrder");
		map2.remove("http://galbenia.net/ns/vvc#timeOrder");
		return map1.equals(map2);
	}

	public Long getTimeOrder() {
		BigInteger value = (BigInteger) getDimensionsAndValues().get("http://galbenia.net/ns/vvc#timeOrder");
		// The stored value is cast to BigInteger. Long.parseLong throws NumberFormatException if
		// the value lies outside the long range.
		return value == null ? null : Long.parseLong(value.toString());
	}
	
	public void setTimeOrder(long timeOrder) {
		// The long is boxed to a Long and stored as a BigInteger.
		addDimensionValue("http://galbenia.net/ns/vvc#timeOrder", timeOrder);
	}

	public String getPurpose() {
		// The purpose is stored as a URI and returned through its toString form.
		Object value = getDimensionsAndValues().get("http://galbenia.net/ns/vvc/ootb#purpose");
		return value == null ? null : value.toString();
	}
	
	public void setPurpose(String purpose) {
		// The purpose goes through the String overload, so it must parse as a URI or a
		// RuntimeException is thrown.
		addDimensionValue("http://galbenia.net/ns/vvc/ootb#purpose", purpose);
	}

	public String getChangeSet() {
		Object value = getDimensionsAndValues().get("http://galbenia.net/ns/vvc/ootb#changeSet");
		return value == null ? null : value.toString();
	}
	
	public void setChangeSet(String changeSet) {
		// The change set is stored as a URI in the same way, and a malformed string is rejected.
		addDimensionValue("http://galbenia.net/ns/vvc/ootb#changeSet", changeSet);
	}

}

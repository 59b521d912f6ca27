package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel.MetaModelKind;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager.PrefixMaps;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetaModel;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetricsMetamodel;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaModel;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Logger;

/**
 * This class supports reading and writing the cached meta-data to disk.
 */
public class MetaModelCache {

	// Logger to capture messages
	private static Logger logger = Logger.getLogger(MetaModelCache.class.getName());
	
	/**
	 * String used to determine if cached model data is up-to-date or not and can be used.
	 * The version should be changed each time the representation of data is changed
	 * in the cache file, or new information is required.
	 */
	private static final String MetaDataVersion = "6.0.4-3"; //$NON-NLS-1$
	
	/**
	 * String used to determine if cached model data can be read or not. If unset or set to "true",
	 * and the cache file exists, the cached meta-model data for the data source is used.
	 */
	private static final String AppPropertiesFlag = "use.cached.metadata"; //$NON-NLS-1$
	
	/**
	 * Constant for no namespace prefix.
	 */
	private static final String NO_PREFIX = "";  //$NON-NLS-1$
	/**
	 * Namespace URI for the version attribute of the cache file.
	 */
	private static final String RB_NS_URI = "http://galbenia.net/ns/rb#";  //$NON-NLS-1$
	/**
	 * Namespace prefix for {@link #RB_NS_URI}.
	 */
	private static final String RB_NS_PREFIX = "rb"; //$NON-NLS-1$
	/**
	 * String for a new line character when writing the Meta Model cache to disk.
	 */
	private static final String NEWLINE = "\n";  //$NON-NLS-1$
	/**
	 * String for indenting characters when writing the Meta Model cache to disk.
	 */
	private static final String INDENT_SPACE = "  ";  //$NON-NLS-1$

	/**
	 * <Attr> tag for a meta-data attribute value.
	 */
	private static final String T_AttrValue      = "Attr"; //$NON-NLS-1$
	/**
	 * <List> tag for a meta-data attribute list value.
	 */
	private static final String T_AttrValueList  = "List"; //$NON-NLS-1$
	/**
	 * <Map> tag for a meta-data attribute map value.
	 */
	private static final String T_AttrValueMap   = "Map"; //$NON-NLS-1$
	/**
	 * <Set> tag for a meta-data attribute set value.
	 */
	private static final String T_AttrValueSet   = "Set"; //$NON-NLS-1$
	/**
	 * <MetaModelType> tag for the root of the cached Meta Model.
	 */
	private static final String T_MetaModelType = "MetaModelType"; //$NON-NLS-1$
	/**
	 * <Model> tag for a Meta Model element.
	 */
	private static final String T_MetaModel = "Model"; //$NON-NLS-1$
	/**
	 * <Type> tag for a Meta Type element.
	 */
	private static final String T_MetaType = "Type"; //$NON-NLS-1$
	/**
	 * <Property> tag for a Meta Property element.
	 */
	private static final String T_MetaProperty = "Property"; //$NON-NLS-1$
	/**
	 * <PropertyRef> tag for a Meta Property element which is inherited from a super-type.
	 */
	private static final String T_RefProperty = "PropertyRef"; //$NON-NLS-1$

	/**
	 * Attribute for "kind" describing the type of value for a meta-data attribute.
	 */
	public static final String A_Kind = "kind"; //$NON-NLS-1$
	/**
	 * Attribute for "name" of meta-data attribute being read/written.
	 */
	public static final String A_Name = "name"; //$NON-NLS-1$
	/**
	 * Attribute for "owner" of meta-data attribute being read/written.
	 */
	public static final String A_Owner = "owner"; //$NON-NLS-1$
	/**
	 * Attribute for "prefix" of namespace of meta-data attribute being read/written.
	 */
	public static final String A_Prefix = "prefix"; //$NON-NLS-1$
	/**
	 * Attribute for "type" of meta-data attribute being read/written.
	 */
	public static final String A_Type = "type"; //$NON-NLS-1$
	/**
	 * Tag for 'uri' attribute of <Type>, <Property> and <Model> elements.
	 */
	public static final String A_URI = "uri"; //$NON-NLS-1$
	/**
	 * Tag for meta-data value attribute of <Attr> tag.
	 */
	public static final String A_Value = "value"; //$NON-NLS-1$
	/**
	 * Tag for 'version' of meta-data being read/written.
	 */
	public static final String A_Version = "version"; //$NON-NLS-1$

	/**
	 * Possible "kind" values based a Java data type that can be converted into/from a String for 
	 * storing a meta-data attribute value in the cache.
	 */
	public static enum Attr_Kind {
		/**
		 * The constant names are written to the file with name() and parsed back with valueOf.
		 * Renaming or removing one makes existing cache files fail to read.
		 */
		Bool, Enum, Int, String, MetaType, MetaProperty, Unknown
	}
	/**
	 * {@link XMLInputFactory} used for reading the xml cache file. STaX requires a single instance shared among all parsers.
	 */
	private static XMLInputFactory inputFactory = XMLInputFactory.newInstance();
	/**
	 * {@link XMLEventFactory} factory used for writing the xml cache file. STaX requires a single instance shared among all writers.
	 */
	private static XMLEventFactory eventFactory = XMLEventFactory.newInstance();
	/**
	 * {@link XMLOutputFactory} factory used for creating the {@link XMLEventWriter} to use for writing the file.
	 * STaX requires a single instance shared among all parsers.
	 */
	private static XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
	static {
		// Set all of the STaX reader parameters for processing the cache file
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
		inputFactory.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.TRUE);
		// Coalescing delivers each text value as a single characters event. AttrElement.setValue
		// replaces rather than appends, so without coalescing only the last chunk of a long or
		// entity-containing value would be kept.
		inputFactory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
	}

	private MetamodelType metaModelType;

	/**
	 * The filename of the persisted cache file for the data source in the application configuration folder.
	 */
	private String dsModelCacheFilename;
	/**
	 * The immutable path to the persisted cache file for the data source in the application configuration folder.
	 */
	private File dsModelCacheFile = null;
	/**
	 * A flag set during writing to determine if a space needs to be added to the XML stream.
	 */
	private boolean addSpacesBeforeClose = false;
	/**
	 * A flag set during writing to determine if a newline needs to be added before the next element in the XML stream.
	 */
	private boolean addNewlineBeforeStart = false;
	/**
	 * The current indentation level used for writing the cache file to the XML file.
	 */
	private int indent = 0;

	/**
	 * Reader for processing a cached repository model file.
	 */
	private XMLEventReader reader = null;
	/**
	 * Stack of cached meta-model data elements being processed.
	 */
	private Stack<Element> elements = new Stack<Element>();
	/**
	 * True means that the cached meta-data for the data source was read successfully.
	 */
	private boolean readComplete = false;
	/**
	 * Map defined for use to reduce the size of the cache file by compacting/expanding repeated URI prefixes with 
	 * substantially smaller strings. The values are only persisted in the cache file to be compact, and in-memory
	 * when comparing meta-data type/property URIs.
	 */
	private Map<String, String> compactionMap = null;

	/**
	 * Creates a new <code>MetaModelCache</code> object for managing the cache file of the data source
	 * in the application configuration folder.
	 * @param metaModelType meta-model for the data source.
	 */
	public MetaModelCache(MetamodelType metaModelType) {
		AppConfiguration appConfig = AppConfiguration.getInstance();
		
		this.metaModelType = metaModelType;

		// Determine safe name for data source file name
		EndpointBean dataSource = metaModelType.getEndpoint();
		String endpointURL = dataSource.getEndpointURL();
		int slashes = endpointURL.indexOf("//"); //$NON-NLS-1$
		if (slashes >= 0) {
			// Exclude leading protocol for URL string
			endpointURL = endpointURL.substring(slashes+2);
		}
		dsModelCacheFilename = Utils.computeSafeFilename(endpointURL, ".xml"); //$NON-NLS-1$
		
		// Define the standard for saving cache files in the configuration folder
		File configFolder = appConfig.getAppConfigFolder();
		File dsModelCacheFolder = new File(configFolder.getAbsolutePath()+'/'+"MetaModelCache"); //$NON-NLS-1$
		if (!dsModelCacheFolder.exists()) {
			dsModelCacheFolder.mkdirs();
		}
		dsModelCacheFile = new File(dsModelCacheFolder.getAbsolutePath()+'/'+dsModelCacheFilename);
	}
	
	
	/**
	 * @return the meta-model definition for the data source.
	 */
	public MetamodelType getMetaModelType() {
		return metaModelType;
	}
	
	/******************************************************* WRITING CODE   **********************************************************/
	
	
	
	/**
	 * Write the meta-model data to disk.
	 * @return True means that the cache was written successfully. False means that there were errors.
	 */
	public boolean writeToDisk() {
		boolean cacheComplete;

		// Validate cache file
		if (dsModelCacheFile == null) {
			return false;
		}
		
		/**
		 * If the data source has no meta-model definitions so they should not be persisted.
		 */
		Map<String, IMetaModel> metaModels = metaModelType.getMetaModels();
		// A data source with no models writes nothing and returns false, leaving any existing
		// cache file as it is.
		if (metaModels != null && metaModels.size() == 0) {
			return false;
		}
		
		cacheComplete = true;
		
		/**
		 * Empty the cache file so writing can occur
		 */
		if (dsModelCacheFile.exists()) {
			if (dsModelCacheFile.length()>0) {
				// If the file cannot be opened for truncation, nothing is written and false is
				// returned.
				try {
					// Discard the contents of a non-zero length cache file so writing is valid
					FileOutputStream fos = new FileOutputStream(dsModelCacheFile);
					fos.write(new byte[0]);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					logger.error("Cannot erase contents of cache file '" + dsModelCacheFilename + "' ", e); //$NON-NLS-1$ //$NON-NLS-2$
					cacheComplete = false;
				}
			}
		}
		
		if (cacheComplete) {
			try {
				writeMetaModelType();
			} catch (Exception e) {
				logger.error("Cannot write contents of cache file '" + dsModelCacheFilename + "' ", e); //$NON-NLS-1$ //$NON-NLS-2$
				/**
				 * Discard the contents of a partially written cache file so it is not used.
				 */
				cacheComplete = false;
				// Truncating to zero length makes hasCachedData report no cache, so a partly
				// written file is never read back.
				try {
					FileOutputStream fos = new FileOutputStream(dsModelCacheFile);
					fos.write(new byte[0]);
					fos.flush();
					fos.close();
				} catch (Exception ex) {
					// Ignore this error
				}
			}
		}
		
		return cacheComplete;
	}
	
	/**
	 * Determine if the meta-model for the data source can be cached persisted to disk.
	 * @return True means that the meta-model can be cached. False means that there were errors building the meta-data.
	 */
	public boolean canCacheData() {
		
		// A single endpoint error is enough to disable caching.
		boolean allowCaching = (getMetaModelType().getEndpointErrorCount() == 0);
		return allowCaching;
	}
	
	/**
	 * Determine if the meta-model for the data source has data cached on disk.
	 * @return True means that the meta-model has data (probably) already cached and that it should be used by callers.
	 */
	public boolean hasCachedData() {
		
		String useCachedMetaData = AppConfiguration.getInstance().getRawProperty(AppPropertiesFlag);
		// An unset property enables the cache, as does any value Boolean.parseBoolean reads as
		// true ("true", ignoring case). Any other value turns it off.
		boolean hasMetaData = (useCachedMetaData==null) || (Boolean.parseBoolean(useCachedMetaData));
		
		EndpointBean dataSource = metaModelType.getEndpoint();
		String dsType = dataSource.getDataSourceType();
		
		// SQL data sources never read from the cache file, whatever the property says.
		if ("ds.sql.dw".equals(dsType) || "ds.sql".equals(dsType)) { //$NON-NLS-1$ //$NON-NLS-2$
			// SQL data sources do not use the cache file
			hasMetaData = false;
		}
		
		if (hasMetaData) {
			// An empty cache file counts as no cache. writeToDisk relies on this by truncating the
			// file when a write fails.
			hasMetaData = (dsModelCacheFile.exists() && dsModelCacheFile.length()>0);
		}
		
		return hasMetaData;
	}

	/**
	 * Determine if the meta-model for the data source was read from the cache file on disk.
	 * @return True means that the meta-model was cached. False means that there were errors building the meta-data.
	 */
	public boolean usingCachedData() {
		
		return readComplete;
	}
	
	/**
	 * Read the meta-model data for the data source from the cache file.
	 * @return True means that the cache was read successfully. False means that there were errors.
	 */
	public boolean readFromDisk() {
		
		if (hasCachedData()) {
			
			try {
				// Set up for reading the cache file
				HashMap<String, IMetaModel> metaModels = new HashMap<String, IMetaModel>();
				PrefixMaps prefixes = new PrefixMaps();
				// A fresh empty model map and prefix maps are installed first.
				// createModelHierarchy fills the map returned by getMetaModels.
				metaModelType.setMetaModels(metaModels, prefixes);
				
				// Create the cache data from the contents of the cache file
				MetaDataElement metaModelTypeData = readCachedMetaData();
				// The root element is put on the stack so the attribute reads made by
				// readMetaDataFromCache find it as the current element.
				elements.clear();
				elements.push(metaModelTypeData);
				// The top-level attributes are read before the version check and before the
				// compaction map exists. writeMetaModelType writes them before it builds the map,
				// so they are stored and read without prefix compaction. Moving either call
				// changes how those values round-trip.
				metaModelType.readMetaDataFromCache(this);
				elements.pop();
				
				// Verify version of cache file to ensure compatibility so continue processing
				String version = metaModelTypeData.getTagAttr(A_Version);
				// The version must match exactly. Any other value, or none, makes the whole file
				// be ignored and the models and prefixes reset to null. The file itself stays on
				// disk.
				if (version != null && MetaDataVersion.equals(version)) {
					// Initialize the compaction map used to expand the cached URIs
					createCompactionMap();
					
					// Create the model namespaces, types, and properties OWL or XSD definitions
					createModelHierarchy(metaModelTypeData);
					
					// Read the meta-data attributes of the models, types and properties
					processModelHierarchy(metaModelTypeData);
					
					readComplete = true;
				} else {
					logger.warn("Wrong version of cached data so ignoring the cache file '" + dsModelCacheFilename + "' "); //$NON-NLS-1$ //$NON-NLS-2$
					readComplete = false;
					// Models and prefix maps are cleared so nothing half-read stays installed.
					metaModelType.setMetaModels(null, null);
				}
			} catch (Exception e) {
				logger.error("Cannot read contents of cache file '" + dsModelCacheFilename + "' ", e); //$NON-NLS-1$ //$NON-NLS-2$
				readComplete = false;
				metaModelType.setMetaModels(null, null);
			}
		}
		
		return readComplete;
	}
	
	/**
	 * Build the map of strings used for compacting URIs (e.g. model prefixes like @lqe@) to stored short strings in the cache file.
	 */
	private void createCompactionMap() {
		
		// With no prefix maps, or an empty prefix-to-URL map, no compaction map is built here.
		PrefixMaps prefixes = metaModelType.getPrefixes();
		if (prefixes==null) {
			return;
		}
		Map<String, String> prefixURLs = prefixes.prefixToResourceURL;
		if (prefixURLs.size()>0) {
			// Compact the repeated prefixes in the cached files
			compactionMap = new HashMap<String, String>();

			// Add base URL servername (e.g. https://localhost:9443) so it can be compressed
			String serverUri = metaModelType.getEndpoint().getEndpointURL();
			int index = serverUri.indexOf('/', 8);
			compactionMap.put("@uri@", serverUri.substring(0,index));  //$NON-NLS-1$

			for (Map.Entry<String, String> entry : prefixURLs.entrySet()) {
				String prefix = entry.getKey();
				String uri    = entry.getValue();
				
				// Each prefix becomes a key of the form "@prefix@", so "lqe" becomes "@lqe@". This
				// matches the span expandString extracts.
				compactionMap.put(new StringBuilder().append('@').append(prefix).append('@').toString(), uri);
			}
		}
	}
	
	/**
	 * Compact a string that uses one of the fixed prefixes from the {@link #compactionMap}.
	 * @param value string to be compacted for storage in the cache file.
	 * @return A string with the compaction prefix used in place of it's equivalent URI prefix if it could be matched in the {@link #compactionMap}.
	 */
	private String compactString(String value) {
		
		// Only values beginning with "http" are compacted, and only once createCompactionMap has
		// built the map. Before that, values are written as they are.
		String compactedString = value;
		
		if (compactionMap==null || value==null) {
			// Don't do anything
		} else if (value.startsWith("http")) { //$NON-NLS-1$
			// The first entry in HashMap order whose URI starts the value wins. When both the
			// server base "@uri@" and a longer model prefix match, either key may be used, and
			// expandString maps either one back. replace substitutes every occurrence of that URI
			// in the value, not only the leading one.
			for (Map.Entry<String, String> entry : compactionMap.entrySet()) {
				String compactedPrefix = entry.getValue();
				if (value.startsWith(compactedPrefix)) {
					// Replace actual prefix with shortened version for compaction
					compactedString = value.replace(compactedPrefix, entry.getKey());
					break;
				}
			}
		}
		return compactedString;
	}

	/**
	 * Expand a compacted string replacing one of the compression prefixes from the {@link #compactionMap}.
	 * @param compactedString string that may begin with a compression prefix to be used to reduce the size of the cache file.
	 * @return A string with the compaction prefix replaced by it's equivalent URI prefix.
	 * @throws Exception if the string starts with '@' but no prefix matched in the {@link #compactionMap}.
	 */
	private String expandString(String compactedString) 
			throws Exception {	
		
		String value = compactedString;
		
		if (compactionMap==null || compactedString==null) {
			// Don't do anything
			
		} else if (compactedString.startsWith("@")) { //$NON-NLS-1$
			// The prefix runs from the leading '@' through the next '@'. For example, "@lqe@Foo"
			// looks up "@lqe@" and replaces it with its URI. A value starting with '@' but with no
			// second '@' is left unchanged.
			int endOfPrefix = compactedString.indexOf('@', 1);
			if (endOfPrefix > 0) {
				String prefix = compactedString.substring(0, endOfPrefix+1);
				String uri = compactionMap.get(prefix);
				// An '@' prefix that is not in the map aborts the read. readFromDisk catches the
				// exception and discards the whole cache.
				if (uri==null) {
					String msg = "Unknown compaction prefix '" + prefix + "' in string: " + compactedString ; //$NON-NLS-1$ //$NON-NLS-2$
					logger.error(msg);
					throw new Exception(msg);
				}
				value = compactedString.replace(prefix, uri);
			}
		}
		return value;
	}
	
	/**
	 * Write a meta-model data value to disk as an XML <Attr> element with name and type.
	 * @param attrName name of element attribute.
	 * @param attrValue meta-data value to be saved to disk.
	 */
	public void writeAttributeValue(String attrName, Object attrValue) 
			throws Exception {
		
		// An empty name or null value writes nothing, and reading that name later returns null.
		if (attrName==null || attrName.length() == 0 || attrValue==null) {
			// No attributes
			return;
		}
		
		Attr_Kind attrKind = determineAttributeKind(attrValue);
		
		if (attrKind==null) {
			String msg = "Attributes of type '" + attrValue.getClass().getSimpleName() + "' are not supported yet in MetaModelCache."; //$NON-NLS-1$ //$NON-NLS-2$
			logger.error(msg);
			throw new Exception(msg);
		}
		writeAttrValueElement(attrName, attrValue, attrKind);
	}

	/**
	 * Write a list of meta-model data values to disk as an XML <List> element with name and type.
	 * @param attrName name of element attribute.
	 * @param attrCollection meta-data value list to be saved to disk.
	 */
	public void writeAttributeList(String attrName, Collection<?> attrCollection) 
			throws Exception {
		
		if (attrName==null || attrName.length() == 0 || attrCollection==null) {
			// No attributes
			return;
		}
		
		Object firstValue = null;
		Iterator<?> iterator = attrCollection.iterator();
		while (firstValue==null && iterator.hasNext()) {
			// Assume that all values in a list will be non-null and the same type (e.g null matched to first value)
			// A list of lists/sets of non-null values will also be allowed 
			firstValue = iterator.next();
		}
		CollectionType valueType = CollectionType.None;
		if (firstValue instanceof List<?>) {
			valueType = CollectionType.List;
		} else if (firstValue instanceof Set<?>) {
			valueType = CollectionType.Set;
		}
		if (valueType != CollectionType.None) {
			Collection<?> valueCollection = (Collection<?>)firstValue;
			firstValue = null;
			iterator = valueCollection.iterator();
			while (firstValue==null && iterator.hasNext()) {
				// Assume that all values in a list will be non-null and the same type (e.g null matched to first value)
				// A list of lists/sets of non-null values will also be allowed 
				firstValue = iterator.next();
			}
		}

		// The kind comes from the first non-null scalar found, looking one level into a nested
		// list or set. Later entries must share it, because writeAttrValueElement casts each one
		// to the type of that kind.
		Attr_Kind attrKind = determineAttributeKind(firstValue);
		if (attrKind==null && firstValue==null) {
			// Lists without non-null values are stored with an unknown kind
			attrKind = Attr_Kind.Unknown;
		}
		
		// Collections other than List or Set have no tag and are rejected below.
		String elementTag = null;
		if (attrCollection instanceof List<?>) {
			elementTag = T_AttrValueList;
		} else if (attrCollection instanceof Set<?>) {
			elementTag = T_AttrValueSet;
		}
		
		if (attrKind==null || elementTag==null) {
			String msg = "An attribute "+ attrCollection.getClass().getSimpleName() + " of type '" + firstValue.getClass().getSimpleName() +     //$NON-NLS-1$ //$NON-NLS-2$
					"' is not supported yet in MetaModelCache."; //$NON-NLS-1$
			logger.error(msg);
			throw new Exception(msg);
		}
		
		Map<String, String> attributes = new HashMap<String, String>();
		
		// Write list attribute to disk
		attributes.put(A_Name, attrName);
		attributes.put(A_Kind, attrKind.name());
		writeElementStart(elementTag, attributes);
		attributes.clear();
		
		// Entry names are the positions "0", "1", .... readAttributeList looks them up in that
		// sequence to rebuild the order, since parsed entries are kept in an unordered map.
		int listEntryIndex = 0;
		for (Object attrValue : attrCollection) {
			// Use the position in the collection as the tag attribute name of each entry
			String listEntryName = Integer.toString(listEntryIndex);
			listEntryIndex++;
			// Each nested collection is written as its own <List> or <Set> under its position
			// name, with its own kind.
			if (valueType != CollectionType.None) {
				Collection<?> valueCollection = (Collection<?>)attrValue;
				writeAttributeList(listEntryName, valueCollection);
			} else {
				writeAttrValueElement(listEntryName, attrValue, attrKind);
			}
		}
		
		writeElementClose(elementTag);
	}
	
	/**
	 * Write a map of meta-model data values to disk as an XML <Map> element with name and type.
	 * The key of the map is used as the <Attr> attribute name describing each element.
	 * @param attrName name of element attribute.
	 * @param attrMap meta-data map to be saved to disk.
	 */
	public void writeAttributeMap(String attrName, Map<String, ?> attrMap) 
			throws Exception {
		
		if (attrName==null || attrName.length() == 0 || attrMap==null) {
			// No attributes
			return;
		}
		
		Object firstValue = null;
		Iterator<?> iterator = attrMap.values().iterator();
		while (firstValue==null && iterator.hasNext()) {
			// Assume that all values in a list will be non-null and the same type (e.g null matched to first value)
			// A list of lists/sets of non-null values will also be allowed 
			firstValue = iterator.next();
		}
		CollectionType valueType = CollectionType.None;
		if (firstValue instanceof List<?>) {
			valueType = CollectionType.List;
		} else if (firstValue instanceof Set<?>) {
			valueType = CollectionType.Set;
		}
		if (valueType != CollectionType.None) {
			Collection<?> valueCollection = (Collection<?>)firstValue;
			firstValue = null;
			iterator = valueCollection.iterator();
			while (firstValue==null && iterator.hasNext()) {
				// Assume that all values in a list will be non-null and the same type (e.g null matched to first value)
				// A list of lists/sets of non-null values will also be allowed 
				firstValue = iterator.next();
			}
		}
		Attr_Kind attrKind = determineAttributeKind(firstValue);
		if (attrKind==null && firstValue==null) {
			// Maps without non-null values are stored with an unknown kind
			attrKind = Attr_Kind.Unknown;
		}
		
		if (attrKind==null) {
			String msg = "Attribute maps of type '" + firstValue.getClass().getSimpleName() + "' are not supported yet in MetaModelCache."; //$NON-NLS-1$ //$NON-NLS-2$
			logger.error(msg);
			throw new Exception(msg);
		}
		
		Map<String, String> attributes = new HashMap<String, String>();
		
		// Write map attributes to disk
		attributes.put(A_Name, attrName);
		attributes.put(A_Kind, attrKind.name());
		writeElementStart(T_AttrValueMap, attributes);
		attributes.clear();
		
		for (Map.Entry<String, ?> mapEntry : attrMap.entrySet()) {
			if (valueType != CollectionType.None) {
				String attrKey = mapEntry.getKey();
				Collection<?> valueList = (Collection<?>)mapEntry.getValue();
				writeAttributeList(attrKey, valueList);
			} else {
				// Scalar entries take their key as the element name.
				writeAttrValueElement(null, mapEntry, attrKind);
			}
		}
		
		writeElementClose(T_AttrValueMap);
	}

	/**
	 * Persist the in-memory cache using the cache writer {@link #writer}.
	 */
	private void writeMetaModelType()
			throws Exception {
		
		OutputStreamWriter osw;
		osw = new OutputStreamWriter(new FileOutputStream(dsModelCacheFile), "UTF-8"); //$NON-NLS-1$
		writer = outputFactory.createXMLEventWriter(osw);
		
		// Create cached data header
		writer.add(eventFactory.createStartDocument("UTF-8")); //$NON-NLS-1$
		writer.add(eventFactory.createCharacters(NEWLINE));

		// Create element with namespace declarations and version attribute
		List<Attribute> attrs = new ArrayList<Attribute>(1); 
		// The version attribute carries the rb namespace. The reader keys attributes by local name
		// only, so it is found as "version" on the root.
		attrs.add(eventFactory.createAttribute(new QName(RB_NS_URI, A_Version, RB_NS_PREFIX), MetaDataVersion));
		List<Namespace> nsList = new ArrayList<Namespace>(2);
		nsList.add(eventFactory.createNamespace("xs", "http://www.w3.org/2001/XMLSchema-instance")); //$NON-NLS-1$ //$NON-NLS-2$
		nsList.add(eventFactory.createNamespace(RB_NS_PREFIX, RB_NS_URI));

		writer.add(eventFactory.createStartElement(NO_PREFIX, null, T_MetaModelType, attrs.iterator(), nsList.iterator()));
		writer.add(eventFactory.createCharacters(NEWLINE));
		
		// Write meta-data attributes
		metaModelType.writeMetaDataToCache(this);
		
		// Initialize the compaction map
		createCompactionMap();
		
		// Write models, types, properties and shapes to cache
		Map<String, String> attrModel = new HashMap<String, String>();  // Work array for writing model attributes
		Map<String, String> attrType = new HashMap<String, String>();
		Map<String, String> attrProperty = new HashMap<String, String>();
		// Everything written from here on comes after createCompactionMap, so URI-like attributes
		// and values of models, types and properties may be stored in compacted form. The reader
		// builds the same map before it expands them.
		Map<String, IMetaModel> metaModels = metaModelType.getMetaModels();
		
		for (IMetaModel metaModel : metaModels.values()) {
			
			// Save model attributes
			attrModel.clear();
			attrModel.put(A_Name, metaModel.getName());
			attrModel.put(A_URI, metaModel.getURI());
			attrModel.put(A_Kind, metaModel.getMetaModelKind().name());
			// The resource shape prefix is written only when present. createModelHierarchy passes
			// it on to the LQE models.
			String prefix = ((MetaModel)metaModel).getResourceShapePrefix();
			if (prefix != null) {
				attrModel.put(A_Prefix, prefix);
			}
			writeElementStart(T_MetaModel, attrModel);

			// Save model meta-data attributes
			((MetaModel)metaModel).writeMetaDataToCache(this);
			
			// Save model types
			for (IMetaType metaType : metaModel.getTypes()) {
				attrType.put(A_Name, metaType.getName());
				attrType.put(A_URI, metaType.getURI());
				writeElementStart(T_MetaType, attrType);
				
				// Save model type meta-data attributes
				((MetaType)metaType).writeMetaDataToCache(this);
				
				// Save model properties
				for (IMetaProperty property : metaType.getProperties(null, true)) {
					// Properties owned by a super-type are written as <PropertyRef> with the
					// owner's URI and no meta-data attributes. The reader links them to the
					// owner's property instead of creating a copy.
					if (!metaType.equals(property.getOwner())) {
						Map<String, String> attrRefProperty = new HashMap<String, String>();
						attrRefProperty.put(A_Name, property.getName());
						attrRefProperty.put(A_URI, property.getURI());
						attrRefProperty.put(A_Owner, property.getOwner().getURI());
						writeElementStart(T_RefProperty, attrRefProperty);
						// Do not write meta-data attributes for inherited properties
						writeElementClose(T_RefProperty);
						
					} else {
						// Save all attributes of a defined or overridden property
						attrProperty.put(A_Name, property.getName());
						attrProperty.put(A_URI, property.getURI());
						writeElementStart(T_MetaProperty, attrProperty);

						// Save property meta-data attributes
						((MetaProperty)property).writeMetaDataToCache(this);
						
						writeElementClose(T_MetaProperty);
					}
				}
				
				writeElementClose(T_MetaType);
			}
			writeElementClose(T_MetaModel);
		}
		
		writer.add(eventFactory.createEndElement(NO_PREFIX, null, T_MetaModelType));
		writer.add(eventFactory.createEndDocument());
		writer.flush();
		writer.close();
	}

	/**
	 * Write the meta-data XML start element with optional attributes and possible included value.
	 * The indentation level of the output is incremented by one (1) before writing.
	 * <p>
	 * The {@link #addNewlineBeforeStart} flag is used later to determine whether the element needs to be added on a new line.
	 * @param tag XML element name.
	 * @param attributes attributes and String values to be associated with the element or null if no attributes needed.
	 */
	private void writeElementStart(String tag, Map<String, String> attributes)
					throws Exception {
		
		// A start written right after another start first gets a newline. After a close none is
		// needed, because the close already ended its line.
		if (addNewlineBeforeStart) {
			writer.add(eventFactory.createCharacters(NEWLINE));
		}
		indent++;
		StringBuilder spaces = new StringBuilder();
		for (int i = 0; i < indent; i++) {
			spaces.append(INDENT_SPACE);
		}
		writer.add(eventFactory.createCharacters(spaces.toString()));
		// These flags put a nested element on a new line, and let this element's close follow its
		// text directly without indentation.
		addNewlineBeforeStart = true;
		addSpacesBeforeClose = false;

		NamespaceContext nsContext = writer.getNamespaceContext();
		if (attributes == null || attributes.size()<=0) {
			writer.add(eventFactory.createStartElement(NO_PREFIX, null, tag));
		} else {
			List<Attribute> attrs = new ArrayList<Attribute>(attributes.size());
			for (String attrName : attributes.keySet()) {
				// Every attribute value goes through compaction, including name, owner and prefix.
				// Any of them that starts with a known URI is stored shortened, and getTagAttr and
				// getUri expand it again on read.
				String attrValue = compactString(attributes.get(attrName));
				attrs.add(eventFactory.createAttribute(new QName(null, attrName, NO_PREFIX), attrValue));
			}
			writer.add(eventFactory.createStartElement(NO_PREFIX, null, tag, attrs.iterator(), null, nsContext));
		}
	}

	/**
	 * Write the meta-data XML close element.
	 * <p>
	 * The {@link #addNewlineBeforeStart} flag is reset so it is not used later.
	 * @param tag XML element name.
	 */
	private void writeElementClose(String tag)
			throws Exception {
		
		// Spaces are added only when a close follows another close, that is, when closing a
		// parent. indent still holds the parent's level here. With <Model> at 1, <Type> at 2 and
		// <Attr> at 3, </Attr> gets no spaces and drops indent to 2. </Type> then gets 2 × 2 = 4
		// spaces, matching its start.
		if (addSpacesBeforeClose) {
			// If nested closing elements, add indentation before close
			StringBuilder spaces = new StringBuilder();
			for (int i = 0; i < indent; i++) {
				spaces.append(INDENT_SPACE);
			}
			writer.add(eventFactory.createCharacters(spaces.toString()));
		}
		
		indent--;
		addNewlineBeforeStart = false;
		addSpacesBeforeClose = true;
		writer.add(eventFactory.createEndElement(NO_PREFIX, null, tag));
		writer.add(eventFactory.createCharacters(NEWLINE));
	}
		
	/**
	 * The XML writer used to persist the metadata attributes to disk.
	 */
	private XMLEventWriter writer = null;
	
	/**
	 * Determine the value type of a meta-data attribute so the value can be written properly.
	 * @param attrValue meta-data attribute value object being written.
	 * @return Value type to be stored on disk, or null if value type is not handled.
	 */
	private Attr_Kind determineAttributeKind(Object attrValue) {
		
		// Determine the type of attribute for proper writing and reading
		Attr_Kind attrKind = null;
		// The order of the checks decides the kind when a value matches more than one type. Null
		// maps to Unknown. Any other unlisted type returns null, which callers turn into an
		// exception.
		if (attrValue instanceof Boolean) {
			attrKind = Attr_Kind.Bool;
		} else if (attrValue instanceof EnumerationValue) {
			attrKind = Attr_Kind.Enum;
		} else if (attrValue instanceof Integer) {
			attrKind = Attr_Kind.Int;
		} else if (attrValue instanceof String) {
			attrKind = Attr_Kind.String;
		} else if (attrValue instanceof IMetaType) {
			attrKind = Attr_Kind.MetaType;
		} else if (attrValue instanceof IMetaProperty) {
			attrKind = Attr_Kind.MetaProperty;
		} else if (attrValue == null) {
			attrKind = Attr_Kind.Unknown;
		}
		return attrKind;
	}

	/**
	 * Write a meta-model data value to disk as an XML <Attr> element with name and type.
	 * @param attrName name of element attribute or null to use the key of a map entry value.
	 * @param valueObject meta-data value to be saved to disk.
	 * @param attrKind type of value to be saved to disk.
	 */
	@SuppressWarnings("unchecked")
	private void writeAttrValueElement(String attrName, Object valueObject, Attr_Kind attrKind) 
			throws Exception {
		
		// Write attribute value to disk
		Map<String, String> attributes = new HashMap<String, String>();
		if (attrName != null) {
			attributes.put(A_Name, attrName);
		}
		attributes.put(A_Kind, attrKind.name());
		
		// Handle writing of anonymous values from a map
		Object attrValue = valueObject;
		// Map entries are passed whole so the key can serve as the element name when no name is
		// given.
		if (valueObject instanceof Map.Entry) {
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) valueObject;
			String attrKey = entry.getKey();
			attrValue = entry.getValue();
			if (attrKey == null) {
				// Save an empty name for the key of the map entry
				attrKey = ""; //$NON-NLS-1$
			}
			if (attrName == null) {
				attributes.put(A_Name, attrKey);
			}
		}
			
		String value = null;
		if (attrValue != null) {
			switch (attrKind) {
			case Bool:
				Boolean att1 = (Boolean)attrValue;
				value = att1.toString();
				break;
			case Enum:
				writeEnumerationAttr(attributes, (EnumerationValue)attrValue);
				value = null;
				break;
			case Int:
				Integer att2 = (Integer)attrValue;
				value = att2.toString();
				break;
			case String:
				value = (String)attrValue;
				break;
			case MetaType:
				IMetaType metaType = (IMetaType)attrValue;
				value = metaType.getURI();
				break;
			case MetaProperty:
				IMetaProperty metaProperty = (IMetaProperty)attrValue;
				// The owner type's URI is stored beside the property URI because the reader
				// resolves the property through that type.
				attributes.put(A_Owner, metaProperty.getOwner().getURI());
				value = metaProperty.getURI();
				break;
			case Unknown:
				value = null;
				break;
			}
		}
		
		if (attrKind != Attr_Kind.Enum) {
			// Enumerations are handled inline with Attr sub-elements that require Attr start-end tags
			writeElementStart(T_AttrValue, attributes);
			
			// A null value writes an <Attr> with no text, which reads back as null. Invalid
			// characters are cleaned before compaction, which only looks at a leading "http".
			if (value != null) {
				// Remove or replace invalid characters that would throw away cache file or not be re-read properly later
				// Use compacted string prefixes for persisting URL strings
				value = compactString(removeInvalidXML(value));
				writer.add(eventFactory.createCharacters(value));
			}
			writeElementClose(T_AttrValue);
		}
	}
	
	/**
	 * Write an Enumeration value meta-data values to disk as an XML <Attr> element inline with it's attributes
	 * since the native XML format <Attr>name</Attr> doesn't have attributes.
	 * @param attributes values to be added to the <Attr> element.
	 * @param enumValue meta-data enumeration with list of internal value to be saved to disk.
	 */
	private void writeEnumerationAttr(Map<String, String> attributes, EnumerationValue enumValue) 
			throws Exception {
		
		// The enum's own name and kind go on this <Attr>. Its fields follow as nested <Attr>
		// elements named label, id, comment and so on, which readEnumerationAttr reads back by the
		// same names.
		writeElementStart(T_AttrValue, attributes);
		
		// Write internal attributes to disk
		writeAttributeValue("label", enumValue.getLabel(null)); //$NON-NLS-1$
		writeAttributeValue("id", enumValue.getId()); //$NON-NLS-1$
		if (enumValue.getComment() != null) {
			writeAttributeValue("comment", enumValue.getComment()); //$NON-NLS-1$
		}
		if (enumValue.getProject() != null) {
			writeAttributeValue("project", enumValue.getProject()); //$NON-NLS-1$
		}
		if (enumValue.getParentId() != null) {
			// Customized enumerations may be children of built-in enumerations so may be non-Null
			writeAttributeValue("parentId", enumValue.getParentId()); //$NON-NLS-1$
		}
		// getId() must be non-null here, since equals is called on it.
		if (!enumValue.getId().equals(enumValue.getValue())) {
			// The enumeration value only needs to be set if different from the identifier
			writeAttributeValue("value", enumValue.getValue()); //$NON-NLS-1$
		}

		// Write context-specific display names and properties to disk
		if (enumValue.labelDisplayNames != null && enumValue.labelDisplayNames.size()>0) {
			writeAttributeMap("labelDisplayNames", enumValue.labelDisplayNames);  //$NON-NLS-1$
		}
		if (enumValue.properties != null && enumValue.properties.size()>0) {
			writeAttributeMap("properties", enumValue.properties);  //$NON-NLS-1$
		}
		writeElementClose(T_AttrValue);
	}

	/**
	 * Removes characters that are invalid in the cache XML file and would cause a non-well-formed exception.
	 * <p>
	 * The forbidden characters are the control characters except for #x9,#xA,#xD and "FFFE" and "FFFF".
	 * #x9	TAB HT Horizonal Tab
	 * #xA	LF NL Line Feed, New Line
	 * #xD	CR Carriage Return
	 * Valid surrogate pairs are kept, unpaired surrogates are dropped and other forbidden characters are replaced by '_'.
	 * @param value String value to be parsed to ensure valid XML.
	 * @return String without invalid characters.
	 */
	private static String removeInvalidXML(String value) {
	    // The output is never longer than the input, since each char yields at most one char.
	    StringBuilder newValue = new StringBuilder((int)(value.length() * 1.1));
	    char[] chars = value.toCharArray();
	    int numChars = chars.length;
	    int hiSurrogateIndex = -1;
	    for (int i = 0; i < numChars; i++) {
	    	// Letters and digits are kept before the range test. A surrogate char is neither, so
	    	// it reaches the pairing logic below.
	    	if (Character.isLetter(chars[i]) || Character.isDigit(chars[i])) {
	    		newValue.append(chars[i]);
	    		
	    	} else if (((chars[i] >= 0x20) && (chars[i] <= 0xD7FF)) ||
	    		((chars[i] == 0x9) ||
	    		(chars[i] == 0xA) ||
	    		(chars[i] == 0xD) ||
	    		((chars[i] >= 0xE000) && (chars[i] <= 0xFFFD)) ||
	    		((chars[i] >= 0x10000) && (chars[i] <= 0x10FFFF))))
	    	{
	    		newValue.append(chars[i]);
			} else if (hiSurrogateIndex >= 0) {
				/* Possible low surrogate */
				if ((i == hiSurrogateIndex + 1) && (chars[i] >= 0xDC00 && chars[i] <= 0xDFFF)) {
					// A high surrogate is only remembered, and is written together with a low
					// surrogate that immediately follows it. A high surrogate not directly
					// followed by a low one is dropped.
					newValue.append(chars[hiSurrogateIndex]);
					newValue.append(chars[i]);
				}
				hiSurrogateIndex = -1;
			} else {
				// A low surrogate with no pending high surrogate is not in this range, so it
				// becomes '_'.
				if (chars[i] >= 0xD800 && chars[i] <= 0xDBFF) {
					/* Possible hi surrogate */
					hiSurrogateIndex = i;
				} else {
					/* All other disallowed chars */
					newValue.append('_');
				}
			}
	    }
	    return newValue.toString();
	}


	/******************************************************* READING CODE   **********************************************************/

	
	/**
	 * Read a meta-model data values attribute from disk for the current model type or property meta-data element.
	 * @param attrName name of element attribute (e.g. "comment").
	 * @param attrKind type of the attribute (e.g. Attr_Kind.Int).
	 * @return Meta-model value object read from the cache.
	 */
	public Object readAttributeValue(String attrName, Attr_Kind attrKind) 
			throws Exception {
		
		Object attrValue = null;
		if (attrName==null || attrName.length() == 0 || attrKind==null) {
			// No attributes
			return attrValue;
		}
		
		attrValue = readAttrValueObject(attrName, attrKind);
		return attrValue;
	}

	/**
	 * Read the list of meta-model data values from disk for the current model type or property meta-data element.
	 * @param attrName name of element attribute (e.g. "comment").
	 * @param attrKind type of the attribute list values (e.g. Attr_Kind.Int).
	 * @return Collection (e.g. list or set) of meta-model values read from the cache.
	 */
	public Collection<?> readAttributeList(String attrName, Attr_Kind attrKind) 
			throws Exception {
		
		Collection<?> attrCollection = null;
		if (attrName==null || attrName.length() == 0 || attrKind==null) {
			// No attributes
			return attrCollection;
		}
		
		// Attributes are looked up on the element on top of the stack. Callers push the model,
		// type, property or enclosing attribute before reading.
		Element current = elements.peek();
		AttrElement attribute = current.getAttribute(attrName);
		if (attribute != null) {
			
			CollectionType collectionType = CollectionType.None;
			if (attribute.tag.equals(T_AttrValueList)) {
				collectionType = CollectionType.List;
			} else if (attribute.tag.equals(T_AttrValueSet)) {
				collectionType = CollectionType.Set;
			}
			if (collectionType == CollectionType.None) {
				String msg = "Element is not a " + T_AttrValueList + " or " + T_AttrValueSet+ " attribute type: " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					attribute.toString();
				logger.error(msg);
				throw new Exception(msg);
			}
			
			// Verify the attribute kind
			verifyAttributeKind(attribute, attrKind);
			
			// Determine whether list entries will be collections
			AttrElement firstValue = attribute.getAttribute(null);
			// Any child is enough to detect nesting, because the writer makes either all entries
			// nested collections or none of them.
			CollectionType valueType = CollectionType.None;
			if (firstValue != null && firstValue.tag.equals(T_AttrValueList)) {
				valueType = CollectionType.List;
			} else if (firstValue != null && firstValue.tag.equals(T_AttrValueSet)) {
				valueType = CollectionType.Set;
			}
			
			// Populate the list or set with the values from the nested XML elements
			attrCollection = createCollection(collectionType, attrKind, valueType);
			// The list element becomes the current element so its entries are found by name.
			elements.push(attribute);
			// Entries are read by their written position names "0", "1", ..., because the nested
			// attributes sit in a HashMap. This is what restores list order, and it requires the
			// names to run from zero without gaps.
			for (int listEntryIndex=0; listEntryIndex<attribute.attributes.size(); listEntryIndex++) {
				String listEntryName = Integer.toString(listEntryIndex);
				Object value = readAttrValueObject(listEntryName, attrKind);
				addValueToCollection(attrCollection, collectionType, value, attrKind, valueType);
			}
			elements.pop();
		}

		return attrCollection;
	}

	/**
	 * Read the map of meta-model data values from disk for the current model type or property meta-data element.
	 * @param attrName name of element attribute (e.g. "comment").
	 * @param attrKind type of the attribute map values (e.g. Attr_Kind.Int).
	 * @return Map of meta-model values read from the cache.
	 */
	public Map<String, ?> readAttributeMap(String attrName, Attr_Kind attrKind) 
			throws Exception {
		
		Map<String, ?> attrMap = null;
		if (attrName==null || attrName.length() == 0 || attrKind==null) {
			// No attributes so return null
			return attrMap;
		}
		
		Element current = elements.peek();
		AttrElement attribute = current.getAttribute(attrName);
		if (attribute != null) {
			String attrType = attribute.tag;
			if (!attrType.equals(T_AttrValueMap)) {
				String msg = "Element is not a " + T_AttrValueMap + " attribute type: " +  //$NON-NLS-1$ //$NON-NLS-2$
					attribute.toString();
				logger.error(msg);
				throw new Exception(msg);
			}
			
			// Verify the attribute kind
			verifyAttributeKind(attribute, attrKind);
			
			// Determine whether list entries will be collections
			AttrElement firstValue = attribute.getAttribute(null);
			CollectionType valueType = CollectionType.None;
			if (firstValue != null && firstValue.tag.equals(T_AttrValueList)) {
				valueType = CollectionType.List;
			} else if (firstValue != null && firstValue.tag.equals(T_AttrValueSet)) {
				valueType = CollectionType.Set;
			}
			
			// Populate the map with the values from the nested XML elements
			attrMap = createMap(attrKind, valueType);
			elements.push(attribute);
			// The result is a HashMap, so entry order is not kept.
			for (String mapEntryName : attribute.attributes.keySet()) {
				// The entry is looked up by its name exactly as stored in the file, and only then
				// expanded for use as the map key. Expanding first would miss entries whose key
				// was compacted when written.
				Object value = readAttrValueObject(mapEntryName, attrKind);
				mapEntryName = expandString(mapEntryName);
				addValueToMap(attrMap, mapEntryName, value, attrKind, valueType);
			}
			elements.pop();
		}
		return attrMap;
	}

	/**
	 * Read all of the meta-data from the cached Meta Model file created for the data source.
	 * This method builds and populates a hierarchied of nested meta-data elements for the data source.
	 * @return The nested meta-data object elements representing the data source cache data.
	 */
	public MetaDataElement readCachedMetaData()
			throws Exception {

		MetaDataElement metaModelTypeData = null;

		// Parse the cache file
		reader = inputFactory.createXMLEventReader(new FileInputStream(dsModelCacheFile), "UTF-8"); //$NON-NLS-1$
		if (reader != null) {
		
			// Text is recorded only while inside an <Attr>. Meta-data start elements reset this
			// flag so whitespace between them is not stored.
			boolean readingValue = false;
			elements.clear();
			// This one map is cleared and refilled for every start element. Element copies it in
			// its constructor, so no parsed element holds a reference to it.
			Map<String, String> tagAttrs = new HashMap<String, String>();

			while (reader.hasNext()) {
				XMLEvent event = reader.nextEvent();

				if (event.isStartElement()) {
					// Process meta-data elements
		
					// Parent element of the new element, if any
					Element current = null;
					if (elements.size()>0) {
						current = elements.peek();
					}
					
					StartElement start = event.asStartElement();
					String tag = start.getName().getLocalPart();
					String elementName = null;
					String kind = null;
					String uri = null;
					tagAttrs.clear();
					
					// Process attributes of element
					Iterator<Attribute> attrIter = start.getAttributes();
					while (attrIter.hasNext()) {
						Attribute attribute = attrIter.next();
						String name = attribute.getName().getLocalPart();
						String value = attribute.getValue();
						if (A_Name.equals(name)) {
							elementName = value;
						} else if (A_Kind.equals(name)) {
							kind = value;
							// The kind is also kept among the tag attributes. AttrElement.toString
							// skips it so it is not printed twice.
							tagAttrs.put(A_Kind, value);
						} else if (A_URI.equals(name)) {
							uri = value;
						} else {
							tagAttrs.put(name, value);
						}
					}
					
					// <MetaModelType> is accepted only as the outermost element. Anywhere else it
					// falls through to the unknown-element error.
					if (T_MetaModelType.equals(tag) && current==null) {

						metaModelTypeData = new MetaDataElement(tag, elementName, uri, tagAttrs);
						elements.push(metaModelTypeData);

					} else if (T_MetaModel.equals(tag) || T_MetaType.equals(tag) || T_MetaProperty.equals(tag) || T_RefProperty.equals(tag)) {
						// Validate that attributes name and uri were processed
						if (elementName==null || uri==null) {
							String msg = "MetaData start element <" + tag + "> is missing attributes: " + start.toString(); //$NON-NLS-1$ //$NON-NLS-2$
							logger.error(msg);
							throw new Exception(msg);
						}
						
						// Model, Type, Property and PropertyRef all need both name and uri. Each
						// is attached to the enclosing meta-data element, which builds the tree
						// createModelHierarchy walks.
						MetaDataElement metaData = new MetaDataElement(tag, elementName, uri, tagAttrs);
						if (current instanceof MetaDataElement) {
							((MetaDataElement)current).addChildMetaData(metaData);
						}
						elements.push(metaData);
						readingValue = false;
						
					} else if (T_AttrValue.equals(tag) || T_AttrValueList.equals(tag) || T_AttrValueMap.equals(tag) || T_AttrValueSet.equals(tag)) {
						// Validate that attributes name and kind were processed
						Attr_Kind attrKind = null;
						if (kind != null) {
							try {
								// An unrecognised kind name is treated like a missing one and
								// rejected below.
								attrKind = Attr_Kind.valueOf(kind);
							} catch (Exception e) {
								// Ignore errors and reset to null value
								attrKind = null;
							}
						}
						if (elementName==null || attrKind==null) {
							String msg = "Attribute value start element <" + tag + "> is missing attributes: " + start.toString(); //$NON-NLS-1$ //$NON-NLS-2$
							logger.error(msg);
							throw new Exception(msg);
						}
						
						// Create attribute element and push it onto the parse stack so any list & map elements to be added to it
						AttrElement attribute = new AttrElement(tag, elementName, attrKind, tagAttrs);
						// Attribute elements are attached by name to the enclosing element. That
						// may be a meta-data element or another attribute element such as a list,
						// set, map or enumeration.
						if (current instanceof Element) {
							((Element)current).addAttribute(attribute);
						}
						elements.push(attribute);
						readingValue = T_AttrValue.equals(tag);
						
					} else {
						String msg = "Unknown start element <" + tag + ">: " + start.toString(); //$NON-NLS-1$ //$NON-NLS-2$
						logger.error(msg);
						throw new Exception(msg);
					}
						

				} else if (event.isEndElement()) {
					// Manage the parsing stack
					String tag = event.asEndElement().getName().getLocalPart();
					Element current = elements.peek();
					// The stack is popped only when the end tag matches the element on top.
					if (current.tag.equals(tag)) {
						elements.pop();
					}
					
				} else if (event.isCharacters() && readingValue) {
					// Process value as embedded characters based on attribute kind
					Element current = elements.peek();
					String value = event.asCharacters().getData();
					if (value != null && current instanceof AttrElement) {
						((AttrElement)current).setValue(value);
					}
				}
			}
			
			// We're done being parsed, so we can close the stream now
			try {
				reader.close();
			} catch (XMLStreamException e) {
				//  Ignore
			}
			reader = null;
		}
		return metaModelTypeData;
	}
		
	/**
	 * Create the meta-models, types and properties from the cached meta-data elements of the data source.
	 * @param metaModelTypeData The cached meta-data object elements representing the data source cache data.
	 */
	private void createModelHierarchy(MetaDataElement metaModelTypeData) 
			throws Exception {

		// First of two passes: every model, type and owned property is created before any cached
		// attribute is read. MetaType and MetaProperty attribute values and <PropertyRef> owners
		// are resolved by URI and may point into any model, so they can only be read once the
		// whole hierarchy exists.
		Map<String, IMetaModel> metaModels = metaModelType.getMetaModels();

		// Process the <Model>, <Type> and <Property> meta-data elements of the cache
		for (MetaDataElement metaModelElement : metaModelTypeData.children) {
			if (!T_MetaModel.equals(metaModelElement.tag)) {
				String msg = "Element out of sequence. Expecting <Model> : " + metaModelElement.toString(); //$NON-NLS-1$
				logger.error(msg);
				throw new Exception(msg);
			}

			String modelPrefix = metaModelElement.getTagAttr(A_Prefix);
			// Set the meta-model kind based on the recorded attribute value
			MetaModelKind mmKind = null;
			if (metaModelElement.getTagAttr(A_Kind)!=null) {
				mmKind = MetaModelKind.valueOf(metaModelElement.getTagAttr(A_Kind));
			}
			
			// Create the meta-model instance and the hierarchy of meta-objects defined inside of it
			IMetaModel metaModel = null;
			// Only these model kinds are rebuilt. For any other kind no model is created, and its
			// children are skipped here and in processModelHierarchy.
			switch (mmKind) {
			case DW:
				metaModel = new DwMetaModel(metaModelType, metaModelElement.getUri(), metaModelElement.name, null, null, null);
				break;
			case LQE_RDF:
			case LQE_MergedShape:
			case LQE_ResourceShape:
				metaModel = new LqeMetaModel(metaModelType, metaModelElement.getUri(), metaModelElement.name, mmKind, null, null, modelPrefix, null);
				break;
			case LQE_MetricShape:
				metaModel = new LqeMetricsMetamodel(metaModelType, metaModelElement.getUri(), metaModelElement.name, mmKind, null, null, modelPrefix, null);
				break;
			}
			
			if (metaModel != null) {
				// Register the meta-model with the data source
				metaModels.put(metaModel.getURI(), metaModel);
				// Link the cached element to its meta-model
				metaModelElement.setMetaData(metaModel);
				
				for (MetaDataElement metaTypeElement : metaModelElement.children) {
					if (T_MetaType.equals(metaTypeElement.tag)) {
						// Create this meta-model data type (e.g. LqeType) and add it to the parent meta-model using the createType method
						IMetaType metaType = ((MetaModel)metaModel).createType(metaTypeElement.getUri(), metaTypeElement.name);
						if (metaType != null) {
							// Link the cached element to its meta-type
							metaTypeElement.setMetaData(metaType);
							
							for (MetaDataElement metaPropertyElement : metaTypeElement.children) {
								
								if (T_MetaProperty.equals(metaPropertyElement.tag)) {
									// Create this meta-model data property (e.g. LqeProperty) and add it to the parent meta-type using the createOwnedProperty method
									IMetaProperty metaProperty = ((MetaType)metaType).createOwnedProperty(metaPropertyElement.getUri(), metaPropertyElement.name, null);
									if (metaProperty != null) {
										// Link the cached element to its meta-property
										metaPropertyElement.setMetaData(metaProperty);
									}

								} else if (T_RefProperty.equals(metaPropertyElement.tag)) {
									// Inherited properties will be processed in post-processing of the model hierarchy after all owned properties are defined
									
								} else {
									String msg = "Element out of sequence. Expecting <Property> : " + metaPropertyElement.toString(); //$NON-NLS-1$
									logger.error(msg);
									throw new Exception(msg);
								}
							}
							// The properties of the type were restored from the cache
							((MetaType)metaType).initProperties = false;
						}
					} else {
						String msg = "Element out of sequence. Expecting <Type> : " + metaTypeElement.toString(); //$NON-NLS-1$
						logger.error(msg);
						throw new Exception(msg);
					}
				}
			}
		}
	}

	/**
	 * Read the cached meta-data attributes of the created meta-models, types and properties, and add the inherited properties to their types.
	 * @param metaModelTypeData The cached meta-data object elements representing the data source cache data.
	 */
	private void processModelHierarchy(MetaDataElement metaModelTypeData) 
			throws Exception {

		// Process the <Model>, <Type> and <Property> meta-data elements of the cache
		for (MetaDataElement metaModelElement : metaModelTypeData.children) {
			// Second pass: each element is pushed while its meta-data object reads its own
			// attributes, since the read methods use the top of the stack. Every push has a
			// matching pop, including for elements that are skipped.
			elements.push(metaModelElement);
			
			IMetaModel metaModel = null;
			if (metaModelElement.metaData instanceof IMetaModel) {
				metaModel = (IMetaModel)metaModelElement.metaData;
				// Process the model meta-data attributes
				((MetaData)metaModel).readMetaDataFromCache(this);

				for (MetaDataElement metaTypeElement : metaModelElement.children) {
					elements.push(metaTypeElement);
					
					if (metaTypeElement.metaData instanceof IMetaType) {
						IMetaType metaType = (IMetaType)metaTypeElement.metaData;
						
						// Process the type meta-data attributes
						((MetaData)metaType).readMetaDataFromCache(this);
						
						for (MetaDataElement metaPropertyElement : metaTypeElement.children) {
							elements.push(metaPropertyElement);
							
							if (metaPropertyElement.metaData instanceof IMetaProperty) {
								// Process the property meta-data attributes
								IMetaProperty metaProperty = (IMetaProperty)metaPropertyElement.metaData;
								((MetaData)metaProperty).readMetaDataFromCache(this);
								// Determine if the property is hidden for this data source to avoid validating it
								if (metaProperty.isHidden()) {
									// The hidden state comes from the attributes just read, so it
									// can only be applied after readMetaDataFromCache.
									metaType.hideProperty(metaProperty.getURI());
								}
								
							} else if (T_RefProperty.equals(metaPropertyElement.tag)) {
								// Add the inherited property from its owning type
								IMetaProperty refProperty = null;
								String typeUri = metaPropertyElement.getTagAttr(A_Owner);
								String propertyUri = metaPropertyElement.getUri();
								// A reference is skipped when the type already has a property with
								// this URI. Otherwise it is looked up through the type named by
								// the owner attribute.
								IMetaProperty metaProperty =  metaType.getProperty(propertyUri, null);
								if (metaProperty==null) {
									IMetaType propertyOwner = metaModelType.resolveType(typeUri);
									if (propertyOwner != null) {
										refProperty = propertyOwner.getProperty(propertyUri, null, true);
									}
									// A reference that cannot be resolved aborts the whole read,
									// and readFromDisk then discards the cache.
									if (refProperty == null) {
										String msg = "Cannot find referenced property: " + metaPropertyElement.toString(); //$NON-NLS-1$
										logger.error(msg);
										throw new Exception(msg);
									}
									// Add the property and it's meta-type definition to the collection for this meta-model type
									((MetaType)metaType).addProperty(refProperty);
								}
							}
							elements.pop();
						}
					}
					
					elements.pop();
				}
			}
			
			elements.pop();
		}
	}
	
	/**
	 * Verify that the caller is reading the correct attribute with the expected value type.
	 * Missing attributes are allowed and checked by the caller if necessary.
	 * @param attribute cached attribute element being read.
	 * @param expectedKind value type expected by the caller.
	 */
	private void verifyAttributeKind(AttrElement attribute, Attr_Kind expectedKind)
			throws Exception {

		Attr_Kind actualKind = null;
		if (attribute != null) {
			actualKind = attribute.attrKind;
			// Kind Unknown is written for collections with no non-null entry, so it matches
			// whatever kind the caller expects. The empty collection is then built with the
			// caller's kind.
			if (actualKind==Attr_Kind.Unknown) {
				actualKind = expectedKind;
			}
		}
		if (actualKind != expectedKind) {
			String msg = "Attribute kind mismatch. Expecting '" + expectedKind.name() + "': " + attribute.toString(); //$NON-NLS-1$ //$NON-NLS-2$
			logger.error(msg);
			throw new Exception(msg);
		}
	}
	
	/**
	 * Read a meta-data attribute value from the current cached meta-data element and return it as the corresponding Java object.
	 * @param attrName name of element attribute to be read for the value.
	 * @param attrKind type of the element attribute values to be read for the value.
	 * @return the value retrieved from the cache or null if no corresponding value was found.
	 */
	private Object readAttrValueObject(String attrName, Attr_Kind attrKind)
			throws Exception {
		
		Object attrValue = null;
		Element current = elements.peek();
		AttrElement attribute = current.getAttribute(attrName);
		if (attribute != null) {
			// Verify the attribute kind
			verifyAttributeKind(attribute, attrKind);
			String value = attribute.getValue();
		
			// List, set and map elements are handed to their readers under the same name. The
			// stack top is unchanged, so those readers find the same element.
			if (attribute.tag.equals(T_AttrValueList) || attribute.tag.equals(T_AttrValueSet)) {
				attrValue = readAttributeList(attrName, attrKind);
				
			} else if (attribute.tag.equals(T_AttrValueMap)) {
				attrValue = readAttributeMap(attrName, attrKind);
				
			} else if (!attribute.tag.equals(T_AttrValue)) {
				String msg = "Element is not a valid attribute type: " + attribute.toString();  //$NON-NLS-1$
				logger.error(msg);
				throw new Exception(msg);
			
			} else if (value != null) {
				switch (attrKind) {
				case Bool:
					// Boolean.valueOf gives false for any text other than "true", ignoring case.
					attrValue = Boolean.valueOf(value);
					break;
				case Enum:
					attrValue = readEnumerationAttr(attribute);
					break;
				case Int:
					// Text that is not an integer throws NumberFormatException, which ends the
					// read in readFromDisk.
					attrValue = Integer.valueOf(value);
					break;
				case String:
					attrValue = value;
					break;
				case MetaType:
					String typeUri = value;
					attrValue = metaModelType.resolveType(typeUri);
					break;
				case MetaProperty:
					String propertyUri = value;
					// The property is resolved through its owner type, whose URI the writer stored
					// as the owner attribute.
					typeUri = attribute.getTagAttr(A_Owner);
					// Resolve the property through its owning type
					IMetaType metaType = metaModelType.resolveType(typeUri);
					if (metaType != null) {
						attrValue = metaType.getProperty(propertyUri, null, true);
					}
					break;
				case Unknown:
					// A value of unknown type cannot be converted into an object
					String msg = "Cannot convert a non-NULL element value to an object of unknown type: " + attribute.toString();  //$NON-NLS-1$
					logger.error(msg);
					throw new Exception(msg);
				}
			}
		}
		return attrValue;
	}
	
	/**
	 * Read the enumeration definition from the current <Attr> element and it's attributes
	 * with the children <Attr> sub-elements added inline.
	 * @param attribute the cached <Attr> for this enumeration.
	 * @return the read only enumeration value created based on the cached attributes.
	 */
	private EnumerationValue readEnumerationAttr(AttrElement attribute) 
			throws Exception {

		EnumerationValue enumValue = null;
		// The enum <Attr> is pushed so its nested label, id and other fields are read from it.
		elements.push(attribute);
		
		// Read internal attributes from cache
		String label = (String)readAttributeValue("label", Attr_Kind.String); //$NON-NLS-1$
		String id = (String)readAttributeValue("id", Attr_Kind.String); //$NON-NLS-1$
		String comment = (String)readAttributeValue("comment", Attr_Kind.String); //$NON-NLS-1$
		String project = (String)readAttributeValue("project", Attr_Kind.String); //$NON-NLS-1$
		String parentId = (String)readAttributeValue("parentId", Attr_Kind.String); //$NON-NLS-1$
		String value = (String)readAttributeValue("value", Attr_Kind.String); //$NON-NLS-1$
		
		// Read map values from cache
		Map<String, String> displayNames = (Map<String, String>)readAttributeMap("labelDisplayNames", Attr_Kind.String); //$NON-NLS-1$
		Map<String, String> properties = (Map<String, String>)readAttributeMap("properties", Attr_Kind.String); //$NON-NLS-1$

		elements.pop();
		
		// Both label and id are required. If either is missing, the value reads as null.
		if (label != null && id != null) {
			enumValue = new EnumerationValue(label, id, comment, project, parentId);
			if (value != null) {
				// The enumeration value only needs to be set if different from the identifier
				enumValue.setValue(value);
			}
			
			if (displayNames != null) {
				enumValue.labelDisplayNames.putAll(displayNames);
			}
			if (properties != null) {
				enumValue.properties.putAll(properties);
			}
		}

		return enumValue;
	}
	
	/**
	 * Private enumeration to support reading and writing collection values from the cache.
	 */
	private enum CollectionType {
		None, List, Set
	}

	/**
	 * Create a {@link List} or {@link Set} collection of values of the proper type for the attribute matching the cached meta-data.
	 */
	private Collection<?> createCollection(CollectionType collectionType, Attr_Kind valueKind, CollectionType valueType)
			throws Exception {

		Collection<?> collection = null;
		// Anything other than List builds a HashSet. Callers only pass List or Set.
		boolean isList = (collectionType==CollectionType.List);
		
		// Unknown names no concrete type, so no collection can be built for it. This is reached
		// only when the caller itself asks for Unknown, because verifyAttributeKind replaces a
		// stored Unknown with the expected kind.
		switch (valueKind) {
		case Bool:
			if (valueType == CollectionType.List) {
				// Create list of list of values
				collection = (isList) ? new ArrayList<List<Boolean>>() : new HashSet<List<Boolean>>();
				
			} else if (valueType == CollectionType.Set) {
				// Create list of set of values
				collection = (isList) ? new ArrayList<Set<Boolean>>() : new HashSet<Set<Boolean>>();
				
			} else {
				collection = (isList) ? new ArrayList<Boolean>() : new HashSet<Boolean>();
			}
			break;
		case Enum:
			if (valueType == CollectionType.List) {
				// Create list of list of values
				collection = (isList) ? new ArrayList<List<EnumerationValue>>() : new HashSet<List<EnumerationValue>>();
				
			} else if (valueType == CollectionType.Set) {
				// Create list of set of values
				collection = (isList) ? new ArrayList<Set<EnumerationValue>>() : new HashSet<Set<EnumerationValue>>();
				
			} else {
				collection = (isList) ? new ArrayList<EnumerationValue>() : new HashSet<EnumerationValue>();
			}
			break;
		case Int:
			if (valueType == CollectionType.List) {
				// Create list of list of values
				collection = (isList) ? new ArrayList<List<Integer>>() : new HashSet<List<Integer>>();
				
			} else if (valueType == CollectionType.Set) {
				// Create list of set of values
				collection = (isList) ? new ArrayList<Set<Integer>>() : new HashSet<Set<Integer>>();
				
			} else {
				collection = (isList) ? new ArrayList<Integer>() : new HashSet<Integer>();
			}
			break;
		case String:
			if (valueType == CollectionType.List) {
				// Create list of list of values
				collection = (isList) ? new ArrayList<List<String>>() : new HashSet<List<String>>();
				
			} else if (valueType == CollectionType.Set) {
				// Create list of set of values
				collection = (isList) ? new ArrayList<Set<String>>() : new HashSet<Set<String>>();
				
			} else {
				collection = (isList) ? new ArrayList<String>() : new HashSet<String>();
			}
			break;
		case MetaType:
			if (valueType == CollectionType.List) {
				// Create list of list of values
				collection = (isList) ? new ArrayList<List<IMetaType>>() : new HashSet<List<IMetaType>>();
				
			} else if (valueType == CollectionType.Set) {
				// Create list of set of values
				collection = (isList) ? new ArrayList<Set<IMetaType>>() : new HashSet<Set<IMetaType>>();
				
			} else {
				collection = (isList) ? new ArrayList<IMetaType>() : new HashSet<IMetaType>();
			}
			break;
		case MetaProperty:
			if (valueType == CollectionType.List) {
				// Create list of list of values
				collection = (isList) ? new ArrayList<List<IMetaProperty>>() : new HashSet<List<IMetaProperty>>();
				
			} else if (valueType == CollectionType.Set) {
				// Create list of set of values
				collection = (isList) ? new ArrayList<Set<IMetaProperty>>() : new HashSet<Set<IMetaProperty>>();
				
			} else {
				collection = (isList) ? new ArrayList<IMetaProperty>() : new HashSet<IMetaProperty>();
			}
			break;
		case Unknown:
			// Collections of values of an unknown type cannot be created
			String msg = "Trying to create a " + collectionType + " collection for an unknown attribute type."; //$NON-NLS-1$ //$NON-NLS-2$
			logger.error(msg);
			throw new Exception(msg);
		}
		
		return collection;
	}
	
	/**
	 * Add a value to a {@link List} or {@link Set} collection of values of the proper type for the attribute matching the cached meta-data.
	 */
	@SuppressWarnings("unchecked")
	private void addValueToCollection(Collection<?> collection, CollectionType collectionType, Object value, Attr_Kind valueKind, CollectionType valueType)
			throws Exception {

		switch (valueKind) {
		case Bool:
			if (valueType == CollectionType.List) {

				((Collection<List<Boolean>>)collection).add((List<Boolean>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Collection<Set<Boolean>>)collection).add((Set<Boolean>)value);
				
			} else {
				((Collection<Boolean>)collection).add((Boolean)value);
			}
			break;
		case Enum:
			if (valueType == CollectionType.List) {
				((Collection<List<EnumerationValue>>)collection).add((List<EnumerationValue>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Collection<Set<EnumerationValue>>)collection).add((Set<EnumerationValue>)value);
				
			} else {
				((Collection<EnumerationValue>)collection).add((EnumerationValue)value);
			}
			break;
		case Int:
			if (valueType == CollectionType.List) {
				((Collection<List<Integer>>)collection).add((List<Integer>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Collection<Set<Integer>>)collection).add((Set<Integer>)value);
				
			} else {
				((Collection<Integer>)collection).add((Integer)value);
			}
			break;
		case String:
			if (valueType == CollectionType.List) {
				((Collection<List<String>>)collection).add((List<String>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Collection<Set<String>>)collection).add((Set<String>)value);
				
			} else {
				((Collection<String>)collection).add((String)value);
			}
			break;
		case MetaType:
			if (valueType == CollectionType.List) {
				((Collection<List<IMetaType>>)collection).add((List<IMetaType>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Collection<Set<IMetaType>>)collection).add((Set<IMetaType>)value);
				
			} else {
				((Collection<IMetaType>)collection).add((IMetaType)value);
			}
			break;
		case MetaProperty:
			if (valueType == CollectionType.List) {
				((Collection<List<IMetaProperty>>)collection).add((List<IMetaProperty>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Collection<Set<IMetaProperty>>)collection).add((Set<IMetaProperty>)value);
				
			} else {
				((Collection<IMetaProperty>)collection).add((IMetaProperty)value);
			}
			break;
		case Unknown:
			String msg = "Trying to add a value to a " + collectionType + " collection for an unknown attribute type."; //$NON-NLS-1$ //$NON-NLS-2$
			logger.error(msg);
			throw new Exception(msg);
		}
	}
	
	/**
	 * Create a {@link Map} collection of values of the proper type for the attribute matching the cached meta-data.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, ?> createMap(Attr_Kind valueKind, CollectionType valueType)
			throws Exception {

		Map<String, ?> map = null;

		switch (valueKind) {
		case Bool:
			if (valueType == CollectionType.List) {
				// Create map of list of values
				map = new HashMap<String, List<Boolean>>();
		
			} else if (valueType == CollectionType.Set) {
				// Create map of set of values
				map = new HashMap<String, Set<Boolean>>();
				
			} else {
				map = new HashMap<String, Boolean>();
			}
			break;
		case Enum:
			if (valueType == CollectionType.List) {
				// Create map of list of values
				map = new HashMap<String, List<EnumerationValue>>();
		
			} else if (valueType == CollectionType.Set) {
				// Create map of set of values
				map = new HashMap<String, Set<EnumerationValue>>();
				
			} else {
				map = new HashMap<String, EnumerationValue>();
			}
			break;
		case Int:
			if (valueType == CollectionType.List) {
				// Create map of list of values
				map = new HashMap<String, List<Integer>>();
		
			} else if (valueType == CollectionType.Set) {
				// Create map of set of values
				map = new HashMap<String, Set<Integer>>();
				
			} else {
				map = new HashMap<String, Integer>();
			}
			break;
		case String:
			if (valueType == CollectionType.List) {
				// Create map of list of values
				map = new HashMap<String, List<String>>();
		
			} else if (valueType == CollectionType.Set) {
				// Create map of set of values
				map = new HashMap<String, Set<String>>();
				
			} else {
				map = new HashMap<String, String>();
			}
			break;
		case MetaType:
			if (valueType == CollectionType.List) {
				// Create map of list of values
				map = new HashMap<String, List<IMetaType>>();
		
			} else if (valueType == CollectionType.Set) {
				// Create map of set of values
				map = new HashMap<String, Set<IMetaType>>();
				
			} else {
				map = new HashMap<String, IMetaType>();
			}
			break;
		case MetaProperty:
			if (valueType == CollectionType.List) {
				// Create map of list of values
				map = new HashMap<String, List<IMetaProperty>>();
		
			} else if (valueType == CollectionType.Set) {
				// Create map of set of values
				map = new HashMap<String, Set<IMetaProperty>>();
				
			} else {
				map = new HashMap<String, IMetaProperty>();
			}
			break;
		case Unknown:
			// Maps of values of an unknown type cannot be created
			String msg = "Trying to create a Map for an unknown attribute type."; //$NON-NLS-1$
			logger.error(msg);
			throw new Exception(msg);
		}
		
		return map;
	}
	
	/**
	 *  Add a value to a {@link Map} collection of values of the proper type for the attribute matching the cached meta-data.
	 */
	@SuppressWarnings("unchecked")
	private void addValueToMap(Map<String, ?> map, String key, Object value, Attr_Kind valueKind, CollectionType valueType)
			throws Exception {

		switch (valueKind) {
		case Bool:
			if (valueType == CollectionType.List) {
		
				((Map<String, List<Boolean>>)map).put(key, (List<Boolean>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Map<String, Set<Boolean>>)map).put(key, (Set<Boolean>)value);
				
			} else {
				((Map<String, Boolean>)map).put(key, (Boolean)value);
			}
			break;
		case Enum:
			if (valueType == CollectionType.List) {
				((Map<String, List<EnumerationValue>>)map).put(key, (List<EnumerationValue>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Map<String, Set<EnumerationValue>>)map).put(key, (Set<EnumerationValue>)value);
				
			} else {
				((Map<String, EnumerationValue>)map).put(key, (EnumerationValue)value);
			}
			break;
		case Int:
			if (valueType == CollectionType.List) {

				((Map<String, List<Integer>>)map).put(key, (List<Integer>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Map<String, Set<Integer>>)map).put(key, (Set<Integer>)value);
				
			} else {
				((Map<String, Integer>)map).put(key, (Integer)value);
			}
			break;
		case String:
			if (valueType == CollectionType.List) {

				((Map<String, List<String>>)map).put(key, (List<String>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Map<String, Set<String>>)map).put(key, (Set<String>)value);
				
			} else {
				((Map<String, String>)map).put(key, (String)value);
			}
			break;
		case MetaType:
			if (valueType == CollectionType.List) {

				((Map<String, List<IMetaType>>)map).put(key, (List<IMetaType>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Map<String, Set<IMetaType>>)map).put(key, (Set<IMetaType>)value);
				
			} else {
				((Map<String, IMetaType>)map).put(key, (IMetaType)value);
			}
			break;
		case MetaProperty:
			if (valueType == CollectionType.List) {

				((Map<String, List<IMetaProperty>>)map).put(key, (List<IMetaProperty>)value);
				
			} else if (valueType == CollectionType.Set) {
				((Map<String, Set<IMetaProperty>>)map).put(key, (Set<IMetaProperty>)value);
				
			} else {
				((Map<String, IMetaProperty>)map).put(key, (IMetaProperty)value);
			}
			break;
		case Unknown:
			String msg = "Trying to add a value to a Map for an unknown attribute type."; //$NON-NLS-1$
			logger.error(msg);
			throw new Exception(msg);
		}
	}
	

	/**
	 * String representation of Meta Model Cache contents.
	 */
	@Override
	public String toString() {

		StringBuilder buf = new StringBuilder();
		buf.append("Cached meta-data for data source '").append(metaModelType.getEndpoint().getTitle()).append("'");
		buf.append("  File=").append(dsModelCacheFilename); //$NON-NLS-1$

		return buf.toString();
	}
	

	/**
	 * Class for storing the meta-data for a {@link MetaDataElement} or {@link AttrElement} and holding any nested attribute or meta-data elements.
	 */
	private abstract	class Element {

		/**
		 * Name of the element in the cached file
		 */
		String tag;
		/**
		 * Name value of the {@link #A_Name} attribute of the element in the cached file.
		 */
		String name;
		/**
		 * XML attributes of this element in the cache file.
		 */
		Map<String, String> tagAttrs;
		/**
		 * Nested attribute elements of this element keyed by their name.
		 */
		Map<String, AttrElement> attributes;
		
		public Element(String tag, String name, Map<String, String> inTagAttrs) {
			this.tag = tag;
			this.name = name;
			// The tag attributes are copied because the parser reuses and clears one map for every
			// start element. Keeping the caller's map would leave every element showing the
			// attributes of the last element parsed.
			tagAttrs = new HashMap<String, String>();
			attributes = new HashMap<String, AttrElement>();
			
			if (inTagAttrs != null && inTagAttrs.size()>0) {
				tagAttrs.putAll(inTagAttrs);
			}
		}
		
		public void addAttribute(AttrElement attribute)
				throws Exception {
			
			if (attribute != null) {
				// Attributes are keyed by name, so a later element with the same name replaces an
				// earlier one.
				attributes.put(attribute.name, attribute);
			}
		}

		public String getTagAttr(String key) 
				throws Exception {
			// Values come back expanded, so callers see full URIs whatever form the file holds.
			return expandString(tagAttrs.get(key));
		}

		public AttrElement getAttribute(String attrName) {
			AttrElement attribute = null;
			if (attrName != null) {
				attribute = attributes.get(attrName);
			} else if (attributes.size()>0) {
				// With a null name, an arbitrary nested attribute is returned, chosen by HashMap
				// order. It is only used where all entries share the same shape.
				attribute = attributes.values().iterator().next();
			}
					
			return attribute;
		}
	}

	/**
	 * Class for tracking the nested tree of cached meta-data model objects in memory.
	 */
	private class MetaDataElement extends Element {

		/**
		 * URI value of the {@link #A_URI} attribute of the element in the cached file or null if not applicable.
		 */
		String uri;
		/**
		 * Models, Types, Properties, etc. have one-to-one equivalent representation of the cached meta-data.
		 */
		IMetaData metaData = null;
		/**
		 * {@link MetaDataElement}s nested within this element in the cache file.
		 */
		List<MetaDataElement> children = new ArrayList<MetaDataElement>();
		

		public MetaDataElement(String tag, String name, String uri, Map<String, String> tagAttrs) {
			super(tag, name, tagAttrs);
			this.uri = uri;
		}
		
		public void addChildMetaData(MetaDataElement child) {
			if (child != null) {
				children.add(child);
			}
		}
		
		public void setMetaData(IMetaData metaData) {
			this.metaData = metaData;
		}
		
		public String getUri()
				throws Exception {
			return expandString(uri);
		}


		/**
		 * String representation of MetaDataElement contents.
		 */
		@Override
		public String toString() {

			StringBuilder buf = new StringBuilder("<" + tag); //$NON-NLS-1$
			buf.append(" name=\"" + name + "\"");  //$NON-NLS-1$//$NON-NLS-2$
			buf.append(" uri=\"" + uri + "\"");  //$NON-NLS-1$//$NON-NLS-2$
			if (tagAttrs != null) {
				for (String aKey : tagAttrs.keySet()) {
					buf.append(" " + aKey + "=\"" + tagAttrs.get(aKey) + "\"");  //$NON-NLS-1$//$NON-NLS-2$
				}
			}
			buf.append(" />"); //$NON-NLS-1$

			if (attributes != null) {
				buf.append(" Attributes=" + attributes.size());  //$NON-NLS-1$
			}
		
			if (children != null) {
				buf.append(" Nested MetaData=" + children.size());  //$NON-NLS-1$
			}
		
			return buf.toString();
		}
	}

	/**
	 * Class for tracking a cached attribute value element and its nested attribute elements in memory.
	 */
	private class AttrElement extends Element {

		/**
		 * Enumeration value associated with the {@link #A_Kind} attribute of the element in the cached file.
		 */
		private Attr_Kind	attrKind;
		/**
		 * Value of the element read from the cache file or null if it has not been read yet so a
		 * meta-data object can be constructed later.
		 */
		private String attrValue = null;
		
		/**
		 * Create a new AttrElement for tracking the XML <Attr> element attributes and value in the meta-model cache file.
		 * @param tag XML <Attr>, <List>, <Set> or <Map> element tag from the cache file.
		 * @param name attribute name associated with the element.
		 * @param attrKind type of value associated with the element.
		 * @param tagAttrs element attributes used by the concrete object subclass elements.
		 */
		public AttrElement(String tag, String name, Attr_Kind attrKind, Map<String, String> tagAttrs) {
			super(tag, name, tagAttrs);
			this.attrKind = attrKind;
		}
		
		/**
		 * Set's the value associated with this meta-data element.
		 * @param value string representation of the value associated with this element.
		 */
		public void setValue(String value) {
			attrValue = value;
		}
		
		/**
		 * Retrieve the value associated with this meta-data element.
		 * @return the expanded string representation of the value associated with this element.
		 */
		public String getValue()
				throws Exception {
			return expandString(attrValue);
		}

		/**
		 * String representation of AttrElement contents.
		 */
		@Override
		public String toString() {

			StringBuilder buf = new StringBuilder("<" + tag); //$NON-NLS-1$
			buf.append(" name=\"" + name + "\"");  //$NON-NLS-1$//$NON-NLS-2$
			buf.append(" kind=\"" + attrKind.name() + "\"");  //$NON-NLS-1$//$NON-NLS-2$
			if (tagAttrs != null) {
				for (String aKey : tagAttrs.keySet()) {
					if (!A_Kind.equals(aKey)) {
						buf.append(" " + aKey + "=\"" + tagAttrs.get(aKey) + "\"");  //$NON-NLS-1$//$NON-NLS-2$
					}
				}
			}
			if (attrValue==null) {
				buf.append(" />"); //$NON-NLS-1$

				if (attributes != null) {
					buf.append(" Nested Attributes=" + attributes.size());  //$NON-NLS-1$
				}
			} else {
				buf.append('>').append(attrValue).append("</" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return buf.toString();
		}
	}
}

/*
 * Supplies schema generation with tests on EMF classes and with physical names for schemas,
 * tables, indexes and keys. The predicates sort classes by comparing them against the repository's
 * built-in item classes. The property readers pull details from stereotype annotations, and a
 * class's declared index list is parsed into IndexDescriptor objects. Naming goes through caches
 * that load lazily: the first lookup asks the mapping service for the schema's stored table, index
 * and key names. After that, each asValid method reuses a stored name or has the DataTypeMapper
 * build a new one, given the set of used names, and records it. The physical schema name is
 * fetched once and kept.
 */
package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Context for generation. Provides static access to metamodel classes, such as the representative item_handle, item,
 * simpleheandle, ...
 */
public class GenerationContext implements ISchemaGenConstants  {

    /**
     * Built-in repository classes taken from the RepositoryPackage singleton. isBuiltInItemType
     * compares against them with ==, so only these exact instances match there, while the other
     * predicates use isSuperTypeOf and so also accept subtypes.
     */
    public static final EClass ITEM_HANDLE = RepositoryPackage.eINSTANCE.getItemHandle();
    public static final EClass ITEM = RepositoryPackage.eINSTANCE.getItem();
    public static final EClass SIMPLEITEM_HANDLE = RepositoryPackage.eINSTANCE.getSimpleItemHandle();
    public static final EClass SIMPLEITEM = RepositoryPackage.eINSTANCE.getSimpleItem();
    public static final EClass MANAGED_ITEM = RepositoryPackage.eINSTANCE.getManagedItem();
    public static final EClass MANAGED_ITEM_HANDLE = RepositoryPackage.eINSTANCE.getManagedItemHandle();
    public static final EClass AUDITABLE_HANDLE = RepositoryPackage.eINSTANCE.getAuditableHandle();
    public static final EClass AUDITABLE = RepositoryPackage.eINSTANCE.getAuditable();
    public static final EClass UNMANAGED_ITEM_HANDLE = RepositoryPackage.eINSTANCE.getUnmanagedItemHandle();
    public static final EClass UNMANAGED_ITEM = RepositoryPackage.eINSTANCE.getUnmanagedItem();
    public static final EClass HELPER = RepositoryPackage.eINSTANCE.getHelper();
    public static final EClass CONFIGURATION_AWARE_SIMPLEITEM_HANDLE = RepositoryPackage.eINSTANCE.getConfigurationAwareSimpleItemHandle();
    public static final EClass CONFIGURATION_AWARE_SIMPLEITEM = RepositoryPackage.eINSTANCE.getConfigurationAwareSimpleItem();
    public static final EClass CONFIGURATION_AWARE_AUDITABLE_HANDLE = RepositoryPackage.eINSTANCE.getConfigurationAwareAuditableHandle();
    public static final EClass CONFIGURATION_AWARE_AUDITABLE = RepositoryPackage.eINSTANCE.getConfigurationAwareAuditable();
    
    /**
     * Shared empty result for classes that have no indices detail; every such call returns this
     * same instance.
     */
    private static final IndexDescriptor[] NO_INDICES = new IndexDescriptor[0];
    /**
     * Checked with matches() and without DOTALL, so a value containing a line terminator fails and
     * parseIndices throws; any other string passes.
     */
    private static final Pattern INDICES_FORMAT = Pattern.compile(".*");
    private static final Pattern SEMICOLON_SPLITTER = Pattern.compile("\\;");
	/**
	 * Group 1 is the optional part before the first brace, and group 2 is the column list inside
	 * the braces; only whitespace may follow the closing brace. For " ix : unique { a, b }", group
	 * 1 is " ix : unique " and group 2 is " a, b ".
	 */
	private static final Pattern INDEX_DECLARE_PATTERN = Pattern.compile("^([^{]*?)\\{(.*?)\\}\\s*$");
    private static final Pattern COLON_SPLITTER = Pattern.compile("\\:");
	private static final Pattern COMMA_SPLITTER = Pattern.compile("\\,");
    
    protected final String logicalSchemaName;
    
    private final IPersistentMappingService mappingService;
    /**
     * Every physical name already taken in the schema (tables, indexes and keys), passed to the
     * mapper as the used names. It is seeded by ensureInitialized and grown by the remember
     * methods.
     */
    private final HashSet<String> schemaScopedNames;  
    /**
     * A read-only view of schemaScopedNames, not a copy, so anyone holding it sees names added
     * later.
     */
    private final Set<String> unmodifiableScopedNames;  
    /**
     * Maps a physical table name to a map from index descriptor to physical index name.
     */
    private final Map<String, Map<IndexDescriptor, String>> schemaScopedIndexMap;
    /**
     * Maps a physical table name to its key name, so there is one key name per table.
     */
    private final Map<String, String> schemaScopedKeyMap;
    
    /**
     * Maps an upper-cased logical table name to a physical table name. It stays null until
     * ensureInitialized loads it, and that null is the only not-yet-loaded flag.
     */
    private Map<String,String> schemaScopedLogicalToPhysicalMap;

    private String physicalSchemaName;

    private final DataTypeMapper mapper;


	private final String packageUri;	

	
    public GenerationContext(IPersistentMappingService mappingService, String logicalName, String packageUri) {
            
        this.schemaScopedNames = new HashSet<String>(100);
        this.unmodifiableScopedNames = Collections.unmodifiableSet(schemaScopedNames);
        this.schemaScopedIndexMap = new HashMap<String, Map<IndexDescriptor, String>>();
        this.schemaScopedKeyMap = new HashMap<String, String>();
        this.mappingService = mappingService;
        this.logicalSchemaName = logicalName;
        this.packageUri = packageUri;
        
        // The mapper is built once from the service's provider; the name caches stay empty until
        // the first naming call runs ensureInitialized.
        this.mapper = new DataTypeMapper(mappingService.getDbProvider());
    }


    /**
     * Creates a new package schema, using the physical schema name of the package.
     * 
     * @return the new schema
     * @throws MappingException
     */
    public Schema createSchema() throws MappingException {
    	return createSchema(null);
    }

    
    
	public Schema createSchema(String dbName) throws MappingException {
        Schema schema = RdbFactory.eINSTANCE.createSchema();
        IDbProvider dbProvider = this.mappingService.getDbProvider();
        schema.setDbProvider(dbProvider);
        
        // For a single-schema provider the schema is marked virtual, but it still gets its logical
        // and database names below.
        if (dbProvider.useSingleSchema()) {
        	schema.setVirtual(true);
        }
        
        schema.setLogicalName(this.logicalSchemaName);
        
        String workingDbName = dbName;
        if (workingDbName == null) {
            // No name given: look up the physical schema name for the package.
            try {
            	workingDbName = getSchemaName();
            } catch (TeamRepositoryException exp) {
            	String message = NLS.bind("Failed to get schema name for packageUri = {0}", this.packageUri);
            	// The checked TeamRepositoryException is wrapped, so callers of createSchema deal
            	// only with MappingException.
            	throw new MappingException(message, exp);
            }
        }

        schema.setDbName(workingDbName);
        
        return schema;
    }
    

    /**
     * Protected and non-final, so a subclass can supply another name; createSchema and
     * ensureInitialized both get the schema name through here.
     */
    protected String getSchemaName() throws TeamRepositoryException {
    	return getPhysicalSchemaName();
    }


    public boolean isHandle(EReference ref) {
        return ItemUtil.isHandle(ref);
    }

    /**
     * True when the reference's target, after facade resolution, is built in, or has subclasses of
     * the same handle-or-item kind in its own package.
     */
    public boolean isSubclassable(EReference ref) {
    	EClass type = ItemUtil.getTargetClassIfFacade(ref);
    	if (!isBuiltInItemType(type) && !hasSubclassesInSamePackage(type)) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Answers whether the ref's target class is a built-in item type.
     */
    public boolean isBuiltInItemType(EReference ref)
    {
        return isBuiltInItemType(ItemUtil.getTargetClassIfFacade(ref));
    }

    
    /**
     * Answers true if and only if type is one of the built-in type classes of the repository.
     * More precisely, this means the following:
     * type is one of Item, ItemHandle, SimpleItem, SimpleItemHandle, Auditable,
     * AuditableHandle, UnmanagedItem, UnmanagedItemHandle, ManagedItem, ManagedItemHandle,
     * ConfigurationAwareSimpleItem, ConfigurationAwareSimpleItemHandle,
     * ConfigurationAwareAuditable, ConfigurationAwareAuditableHandle
     * or is a subtype of UnmanagedItemHandle.
     */
    
    public boolean isBuiltInItemType(EClass type)
    {
        // For example, SimpleItem matches by identity, while any class deriving from
        // UnmanagedItemHandle matches through the last test, even one defined outside the
        // repository package.
        if (type == ITEM || type == ITEM_HANDLE
            || type == SIMPLEITEM || type == SIMPLEITEM_HANDLE 
            || type == MANAGED_ITEM || type == MANAGED_ITEM_HANDLE
            || type == AUDITABLE || type == AUDITABLE_HANDLE
            || type == UNMANAGED_ITEM || type == UNMANAGED_ITEM_HANDLE
            || type == CONFIGURATION_AWARE_SIMPLEITEM || type == CONFIGURATION_AWARE_SIMPLEITEM_HANDLE
            || type == CONFIGURATION_AWARE_AUDITABLE  || type == CONFIGURATION_AWARE_AUDITABLE_HANDLE
            || UNMANAGED_ITEM_HANDLE.isSuperTypeOf(type)) {
            return true;
        }
        return false;
    }

    
    /**
     * Scans only the classifiers of the type's own package, so subclasses declared in other
     * packages are not found. It keeps classes that derive from type, are not type itself and are
     * of the same kind; the result is an empty set when none match.
     */
    public Set<EClass> getSubclassesInSamePackage(EClass type) {
    	Set<EClass> subclasses = new HashSet<EClass>();
        EPackage pkg = type.getEPackage();
        List classifiers = pkg.getEClassifiers();

        EClassifier classifier = null;
        for (int i = 0; i < classifiers.size(); i++) {
            classifier = (EClassifier) classifiers.get(i);
            if (classifier instanceof EClass && isSubclass(type, (EClass) classifier)) {
                    subclasses.add((EClass)classifier);
            }
        }
        return subclasses;
    }
    
    
    
    /**
     * Detects whether type has subclasses of the same kind in its own package.
     * 
     * @param type
     * @return true if such subclasses exist
     */
    public boolean hasSubclassesInSamePackage(EClass type) {
    	if (getSubclassesInSamePackage(type).isEmpty()) {
            return false;
        }
    	return true;    	
    }
    
    /**
     * Answers if 'test' is a subclass of 'base'
     * 
     * @param base
     * @param test
     */
    private boolean isSubclass(EClass base, EClass test) {
    	// The base != test check is needed because EMF's isSuperTypeOf also answers true when a
    	// class is tested against itself.
    	if (base != test && base.isSuperTypeOf(test) && isSameKind(base, test)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Predicate answers true iff both classes are Handles (in the eMOF sense) or both are not.
     * 
     * @param typeA       values must not be <code>null</code>
     * @param typeB       values must not be <code>null</code>
     * @return boolean
     */
    private boolean isSameKind(EClass typeA, EClass typeB) {
    	// When typeA is a handle, the answer is whether typeB is one too. The second branch is
    	// reached only when typeA is not a handle, so it always yields false.
    	if (isHandle(typeA)) {
    		return isHandle(typeB);
    	}
    	else if (isHandle(typeB)) {
    		return isHandle(typeA);
    	}
    	else {
    		return true;
    	}
    }
    
    
    public boolean isHandle(EClass eClass) {
    	// Facade classes are replaced by their target before the test. A class counts as a handle
    	// when it derives from ItemHandle but not from Item, so item classes that also inherit
    	// ItemHandle answer false.
    	eClass = ItemUtil.getTargetClassIfFacade(eClass);
    	if(ITEM_HANDLE.isSuperTypeOf(eClass) && !ITEM.isSuperTypeOf(eClass)) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isItemOrHandle(EReference ref)
    {
    	EClass eClass = ItemUtil.getTargetClassIfFacade(ref);
    	return isItemOrHandle(eClass);
    }

    public boolean isItemOrHandle(EClass eClass)
    {
    	// Only ItemHandle ancestry is tested, so both handles and items answer true, as does
    	// ItemHandle itself.
    	return ITEM_HANDLE.isSuperTypeOf(eClass);
    }

    public boolean isSimple(EClass eClass) {
    	if (SIMPLEITEM != null && SIMPLEITEM.isSuperTypeOf(eClass)) {
        	return true;
    	}
    	return false;
    }

    public boolean isAuditable(EClass eClass) {
        return AUDITABLE.isSuperTypeOf(eClass);
    }

    public boolean isUnmanaged(EClass eClass) {
        return UNMANAGED_ITEM.isSuperTypeOf(eClass);
    }
    

    public boolean isItem(EClass eClass) {
    	if (ITEM.isSuperTypeOf(eClass)) {
    		// Only item classes beyond the built-in bases count; Item, SimpleItem, Auditable and
    		// the other bases listed here answer false even though Item is their supertype.
    		if (ITEM != eClass && SIMPLEITEM != eClass && AUDITABLE != eClass && UNMANAGED_ITEM != eClass && MANAGED_ITEM != eClass && CONFIGURATION_AWARE_SIMPLEITEM != eClass && CONFIGURATION_AWARE_AUDITABLE != eClass) {        		
    			return true;    		
    		}
    	}
    	return false;
    }

    /**
     * Used to determine if the Item is configuration aware.
     * @param eClass
     * @return true if the item is configuration aware, otherwise false.
     */
    public boolean isConfigurationAware(EClass eClass) {
    	if (CONFIGURATION_AWARE_AUDITABLE.isSuperTypeOf(eClass) || CONFIGURATION_AWARE_SIMPLEITEM.isSuperTypeOf(eClass)) {        		
			return true;    		
    	}
    	return false;
    }

    
    /**
     * Answers the value of a property in the element's annotation for the given stereotype.
     * 
     * @param element
     * @param stereotype
     * @param propertyName
     * @param defaultValue
     * @return the property value, or defaultValue if there is none
     */
    public String getProperty(EModelElement element, String stereotype, String propertyName, String defaultValue) {
        String value = primGetProperty(element, stereotype, propertyName);
        return ((value == null) ? defaultValue : value);
    }

    
    
    
    public String primGetProperty(EModelElement element, String stereotype, String propertyName) {

    	EAnnotation ann = element.getEAnnotation(stereotype);
        // A missing annotation gives null, and a present annotation without the detail key also
        // gives null from the details map.
        return (ann == null) ? null : (String) (ann.getDetails().get(propertyName));
    }

    
    
    public boolean getBooleanProperty(EModelElement element, String stereotype, String propertyName, boolean defaultValue) {
        String prop = primGetProperty(element, stereotype, propertyName);
        // A missing value falls back to defaultValue. Any present value other than "true",
        // ignoring case, gives false; for example "yes" gives false.
        return ((prop == null) ? defaultValue : prop.equalsIgnoreCase(Boolean.TRUE.toString()));
    }

    
    
    public boolean isQueryable(EStructuralFeature feature) {
        // The queryableProperty annotation being present is enough to make the feature queryable;
        // its details are not read here.
        EAnnotation ann = feature.getEAnnotation("queryableProperty");
        if(ann != null) {
            return true;
        }
        return false;
    }
    
    
    
    public boolean isUnique(EStructuralFeature feature) {
        // Needs both the annotation and a unique detail equal to true. A feature with no
        // annotation is never unique.
        if (isQueryable(feature) && getBooleanProperty(feature, "queryableProperty", "unique", false)) {
            return true;
        }
        return false;
    }
    
    
    
    public IndexDescriptor[] getDeclaredIndices(EClass type) throws MappingException {
    	// Reads the indices detail of the teamClass annotation; a null or blank value returns
    	// NO_INDICES without parsing.
    	String indices = primGetProperty(type, "teamClass", "indices");
        if (indices == null || indices.trim().length() == 0) {
        	return NO_INDICES;
        }
        return parseIndices(indices);
    }

    
    
    
    private IndexDescriptor[] parseIndices(String propertyValue) throws MappingException {
        if (!matchesPattern(propertyValue)) {
            throw new MappingException("indices attribute does not match expected pattern.\n");
        }
        // Pattern.split drops trailing empty strings, so a trailing semicolon is ignored. An empty
        // entry in the middle, as in "a{x};;b{y}", still reaches parseIndex and fails its format
        // check.
        String[] indexDefs = SEMICOLON_SPLITTER.split(propertyValue);
        IndexDescriptor[] result = new IndexDescriptor[indexDefs.length];
        for (int i = 0; i < indexDefs.length; i++) {
            result[i] = parseIndex(indexDefs[i]);
        }
        return result;   
    }

    
    
    
    private IndexDescriptor parseIndex(String string) throws MappingException {
        String name = null ;
        boolean unique = false ;
        Matcher matcher = INDEX_DECLARE_PATTERN.matcher(string);
        // With the ^ and $ anchors, find() succeeds only if the whole entry fits the pattern, and
        // an entry with no braces throws below.
        if (matcher.find()) {
            String optionals = matcher.group(1);
            String columnDefs = matcher.group(2);
            
            // The length check covers an optional part made only of colons, such as ":", which
            // split turns into an empty array; an empty optional part gives one empty piece, so
            // the name stays null.
            String[] optionalPieces = COLON_SPLITTER.split(optionals);
            if(optionalPieces.length > 0) {
            	String aString = optionalPieces[0].trim();
            	// With a single piece, "UNIQUE" alone is rejected, and any other non-empty text
            	// becomes the name; for example "ix { a }" gives name "ix" and a non-unique index.
            	if(optionalPieces.length == 1) {
            		if("UNIQUE".equalsIgnoreCase(aString)) {
            			// There is just "UNIQUE" and no name:
            			throw new MappingException("Unique indicies require a name");
            		}
            		else if(aString.length() > 0) {
            			// There is a name and that's it:
            			name = aString;
            		}
            	}
            	else {
            		if(aString.length() > 0) {
            			// There is a leading name part:
            			name = aString;
            		}
            		// A third or later piece is ignored, and a second piece other than UNIQUE
            		// leaves the index non-unique; for example "ix : unique" gives name "ix" with
            		// unique set.
            		String secondOpt = optionalPieces[1].trim();
            		if("UNIQUE".equalsIgnoreCase(secondOpt)) {
            			// The second part of the optionals is the word "UNIQUE":
            			unique = true;
            		}
            	}
            }
            
            // An empty index name is allowed
            if (name != null && (name.indexOf(' ') != -1 || name.indexOf(',') != -1)) {
                // The name was trimmed earlier, so only an inner space or comma, as in "my ix",
                // makes it invalid; a null name skips this check.
                throw new MappingException(NLS.bind("The index name \"{0}\" is not valid", name)); //$NON-NLS-1$
            }
            IndexDescriptor result = new IndexDescriptor();
            result.setName(name);
            result.setUnique(unique);
            
            // Each column entry is trimmed. Empty braces "{ }" yield one empty column name, and
            // "a,,b" yields an empty middle column.
            String[] cols = COMMA_SPLITTER.split(columnDefs);
            for (int i = 0; i < cols.length; i++) {
                result.addColumn(cols[i].trim());
            }
            return result;
        }
        else {
            throw new MappingException(NLS.bind("The index declaration \"{0}\" does not fit the required format '''optional1 : optional1 { attrib1, attrib2, ... }'''", //$NON-NLS-1$
        			string
    		));          
        }
    }

    
    private boolean matchesPattern(String indices) {
        return INDICES_FORMAT.matcher(indices).matches();
    }
    

    
    public EClass getLogicalSupertype(EClass eClass) throws MappingException {
        try{
            return ItemUtil.getLogicalSupertype(eClass);
        }
        catch(IllegalArgumentException e){
            // ItemUtil's IllegalArgumentException becomes a checked MappingException that keeps
            // the same message and cause.
            throw new MappingException(e.getMessage(), e);
        }
    }
    
    
    
    public DataTypeMapper getMapper() {
    	return this.mapper;
    }
    
    
    /**
     * Answers if the class is a builtin class or not
     * 
     * @param eClass
     * @return
     */
    public boolean isBuiltin(EClass eClass) {
        return ItemUtil.isBuiltinItem(eClass);
    }

    
    protected Set<String> getUniqueNamesUsed() throws MappingException {
    	// Loads the caches first, so the returned view already holds the schema's stored names.
    	ensureInitialized();
    	
    	return unmodifiableScopedNames;
	}

    
    
    /**
     * Loads only while the logical-to-physical map is null. It fetches the table map, then has the
     * service fill the index and key maps, and then adds every physical table, index and key name
     * to the used names.
     */
    protected synchronized void ensureInitialized() throws MappingException {
    	if (this.getSchemaScopedLogicalToPhysicalMap() == null) {
			try {
				String schemaName = getSchemaName();
				setSchemaScopedLogicalToPhysicalMap(this.mappingService.getTablesMapForSchema(schemaName));
				// The service fills the existing final maps in place rather than returning new
				// ones.
				this.mappingService.getIndexAndKeyMapForSchema(schemaName, this.schemaScopedIndexMap, this.schemaScopedKeyMap);
			} catch (TeamRepositoryException e) {
				throw new MappingException(e.getMessage(), e);
			}
			this.schemaScopedNames.addAll(getSchemaScopedLogicalToPhysicalMap().values());
			// Add all index names...
			for(Map<IndexDescriptor, String> m : schemaScopedIndexMap.values()) {
				this.schemaScopedNames.addAll(m.values());
			}
			// Add all key names...
			this.schemaScopedNames.addAll(schemaScopedKeyMap.values());
		}
	}


	protected String getPhysicalNameForLogicalName(String logicalName) throws MappingException {
		ensureInitialized();
		// Keys are upper-cased with Locale.ENGLISH, so lookups ignore case and do not depend on
		// the default locale; rememberUsedUniqueTableName stores its keys the same way.
		return getSchemaScopedLogicalToPhysicalMap().get(logicalName.toUpperCase(Locale.ENGLISH));
	}

	
	protected void rememberUsedUniqueTableName(String logicalName, String physicalName) throws MappingException {
		ensureInitialized();
		getSchemaScopedLogicalToPhysicalMap().put(logicalName.toUpperCase(Locale.ENGLISH), physicalName);
		rememberUsedUniqueName(physicalName);
	}


	protected void rememberUsedUniqueName(String physicalName) throws MappingException {
		ensureInitialized();
		this.schemaScopedNames.add(physicalName);
	}
	
	
	protected void rememberUsedUniqueIndexName(String tableName, IndexDescriptor desc, String indexName) throws MappingException {
		// Without both a table name and a descriptor nothing is recorded, not even in the used
		// names; this happens when asValidIndexName or asValidKeyName is called without an Index
		// or Key.
		if(desc != null && tableName != null) {
			ensureInitialized();
			Map<IndexDescriptor, String> tbMap = this.schemaScopedIndexMap.get(tableName);
			if(tbMap == null) {
				tbMap = new HashMap<IndexDescriptor, String>();
				this.schemaScopedIndexMap.put(tableName, tbMap);
			}
			tbMap.put(desc, indexName);
			rememberUsedUniqueName(indexName);
		}
	}

	protected void rememberUsedUniqueKeyName(Key key, String keyName) throws MappingException {
		IndexDescriptor desc = null;
		String tableName = null;
		if(key != null) {
			ensureInitialized();
			// A key name is stored in the key map under its table, and it is also recorded in the
			// index map under a unique descriptor of the key's columns.
			this.schemaScopedKeyMap.put(key.getTable().getDbName(), keyName);
			desc = buildIndexDescriptor(key);
			tableName = key.getTable().getDbName();
		}
		// With a null key, tableName and desc are still null, so this call records nothing.
		rememberUsedUniqueIndexName(tableName, desc, keyName);
	}


	
	protected String getPhysicalNameForIndex(String tableName, IndexDescriptor desc) throws MappingException {
		ensureInitialized();
		Map<IndexDescriptor, String> tbMap = this.schemaScopedIndexMap.get(tableName);
		// No indexes recorded for the table gives null, which makes asValidIndexName try the other
		// steps or generate a name.
		if(tbMap == null) {
			return null;
		}
		return tbMap.get(desc);
	}

	protected String getPhysicalNameForKey(String tableName) throws MappingException {
		ensureInitialized();
		return this.schemaScopedKeyMap.get(tableName);
	}
	

    public String asValidIndexName(String base) throws MappingException {
    	return asValidIndexName(base, null);
    }
    
    /**
     * Reuses a stored name for the same table and descriptor. For example, suppose a unique index
     * on (A) was stored and this index is non-unique on (A). The first lookup misses and the
     * flipped lookup finds the stored name. That name is reused unless another index on the table
     * already matches the flipped descriptor; in that case it is left for that index and a new
     * name is made.
     */
    public String asValidIndexName(String base, Index index) throws MappingException {
    	String name = null;
    	IndexDescriptor desc = null;
    	String tableName = null;
    	if(index != null) {
    		desc = buildIndexDescriptor(index);
    		tableName = index.getTable().getDbName();
			name = getPhysicalNameForIndex(tableName, desc);

			if(name == null) {
				// Maybe we find the name if UNIQUE is reversed?
				desc.setUnique(!index.isUnique());
				name = getPhysicalNameForIndex(tableName, desc);
				if(name != null) {
					// The name exists for the reverse uniqueness - check for other indices having the same definition:
					for(Object element : index.getTable().getIndices()) {
						Index indexSearch = (Index) element;
						IndexDescriptor descSearch = buildIndexDescriptor(indexSearch);
						if(descSearch.equals(desc)) {
							// So there is another index for the same attributes as desc has:
							// In this case clean out the name (set it to null again)
							name = null;
							break;
						}
					}
				}
				// Restores the real flag, so the descriptor recorded below matches this index.
				desc.setUnique(index.isUnique());
			}
    	}
    	if(name == null) {
			// Reached with no index or no reusable name. The mapper builds a name from the logical
			// schema name and base, given the current used names, and the name is recorded under
			// this table and descriptor.
			name = getMapper().asValidIndexName(this.logicalSchemaName, base, getUniqueNamesUsed());
			rememberUsedUniqueIndexName(tableName, desc, name);
    	}
		return name;
    }

    
    /**
     * The descriptor holds the index's uniqueness and its columns' database names in index order,
     * and it serves as the key of the per-table index map.
     */
    private IndexDescriptor buildIndexDescriptor(Index index) {
	      IndexDescriptor desc = new IndexDescriptor();
	      desc.setUnique(index.isUnique());
	      List<String> cols = desc.getColumns();
	      for(Column c : index.getColumns()) {
	    	  cols.add(c.getDbName());
	      }
	      return desc;
    }

    private IndexDescriptor buildIndexDescriptor(Key key) {
	      IndexDescriptor desc = new IndexDescriptor();
	      // Keys are always described as unique, whatever their columns.
	      desc.setUnique(true);
	      List<String> cols = desc.getColumns();
	      for(Column c : key.getColumns()) {
	    	  cols.add(c.getDbName());
	      }
	      return desc;
  }
  
  
    /**
     * Reuses the key name stored for the key's table. With a null key, a new name is built on
     * every call and not recorded. Key names come from the mapper's index-name rule.
     */
    public String asValidKeyName(String base, Key key) throws MappingException {
    	String name = null;
    	if(key != null) { 
			name = getPhysicalNameForKey(key.getTable().getDbName());
    	}
    	if(name == null) {
    		name = getMapper().asValidIndexName(this.logicalSchemaName, base, getUniqueNamesUsed());
			rememberUsedUniqueKeyName(key, name);
    	}
    	return name;
    }
    


    /**
     * Looks up the stored physical name for the logical name, and only on a miss does the mapper
     * make a new one. The new name is stored, so a later call with the same base in any letter
     * case gets the same name.
     */
    public String asValidTableName(String base) throws MappingException {
		String name = getPhysicalNameForLogicalName(base);
		if (name == null) {
			name = getMapper().asValidTableName(this.logicalSchemaName, base, getUniqueNamesUsed());
			rememberUsedUniqueTableName(base, name);
		}
    	return name;
    }


	/**
	 * ensureInitialized reads this through the synchronized accessor to decide whether loading is
	 * still needed.
	 */
	protected synchronized Map<String, String> getSchemaScopedLogicalToPhysicalMap() {
		return schemaScopedLogicalToPhysicalMap;
	}


	protected synchronized void setSchemaScopedLogicalToPhysicalMap(
			Map<String, String> schemaScopedLogicalToPhysicalMap) {
		this.schemaScopedLogicalToPhysicalMap = schemaScopedLogicalToPhysicalMap;
	}


	protected synchronized String getPhysicalSchemaName() throws TeamRepositoryException {
		// The service is asked once and its answer is kept; a null answer is not kept, so the
		// service is asked again on the next call.
		if (this.physicalSchemaName == null) {
			this.physicalSchemaName = this.mappingService.getSchemaNameForPackage(this.packageUri, this.logicalSchemaName);
		}
		return this.physicalSchemaName;
	}

}

/*
 * Builds an in-memory metamodel: a named, revisioned set of types that can be looked up by data
 * name, ignoring case, or by URI. The constructor takes the URI and name from its arguments or
 * from a MetaModelExt. It can then query the ontology through the metamodel type and a
 * BaseRestService, adds the types the extension names, and derives a reporting path that decides
 * whether the model is public. createType is where types enter both lookup tables, and it keeps
 * data names unique; applyExtension and duplicateType both go through it. Required project types
 * are computed on first request and cached.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.icu.lang.UCharacter;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaDataExt;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaModelExt;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaTypeExt;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Represents a metamodel.
 */
public class MetaModel extends MetaData implements IMetaModel {
    
    /**
     * The constructor sets this to "<live>" when no revision is given; equals compares it.
     */
    private String revision = null;

    private String reportingPath = null;

    /**
     * Set true only when the constructor gets an explicit uri, even if an extension supplied the
     * model URI.
     */
    protected boolean hasOntology = true;

    protected IMetaModel.MetaModelKind metaModelKind = IMetaModel.MetaModelKind.Unknown;

    protected String metaModelPrefix = null;

    /**
     * Null until getRequiredProjectTypes first computes it; after that the same set is returned on
     * every call.
     */
    protected Set<String/*projectTypeId*/> requiredProjectTypes = null;

    /**
     * Filled by createTypes for LQE_RDF models; getPropertiesWithNoDomain returns this map itself.
     */
    private Map<String, IMetaProperty> propertiesWithNoDomain = new HashMap<String, IMetaProperty>();

    //--------------------------------------------------------------------
    //
    // Returns the ontology URI for this metamodel
    //
    //--------------------------------------------------------------------
    private static String computeOntologyUri( final String uri,
                                              final MetaModelExt ext) {
        // An explicit uri takes priority over the extension's URI; if both are missing the result
        // is null.
        String ontologyUri = null;
        if ( uri != null ) {
            ontologyUri = uri;
        } else if (ext != null) {
            ontologyUri = ext.getURI();
        }
        return ontologyUri;
    }

    //--------------------------------------------------------------------
    //
    // Returns "name" for this metamodel
    //
    //--------------------------------------------------------------------
    private static String computeMetamodelName( String name, 
                                                final String uri, 
                                                final MetaModelExt ext) {
        if ((ext != null) && (ext.getName() != null)) {
            name = ext.getName();
        } else if ( name == null && uri != null ) {
            int index = uri.lastIndexOf( "/" );
            name = uri.substring( index + "/".length() );
        }
        if ( name ==  null ) {
            name = "unknown";
        }
        return name;
    }

    //--------------------------------------------------------------------
    //
    // Creates and initializes an instance of this class
    //
    //--------------------------------------------------------------------
    public MetaModel( final MetamodelType metamodelType, 
                      String uri, 
                      String name, 
                      MetaModelKind metaModelKind,
                      final String revision, 
                      final MetaModelExt ext,
                      final BaseRestService service ) {                                                                
        // Delegates with a null resource shape prefix.
        this(metamodelType, uri, name, metaModelKind, revision, ext, null, service);
    }

    //--------------------------------------------------------------------
    //
    // Creates and initializes an instance of this class
    //
    //--------------------------------------------------------------------
    public MetaModel( final MetamodelType metamodelType, 
                      String uri, 
                      String name, 
                      MetaModelKind metaModelKind,
                      final String revision, 
                      final MetaModelExt ext,
                      String prefix,
                      final BaseRestService service ) {                                                                

        // The static helpers run before the object exists, so every input they need is passed as a
        // parameter.
        super(null,
              computeOntologyUri(uri, ext),
              computeMetamodelName(name, uri, ext),
              null);

        setMetamodelType(metamodelType);
        this.revision = revision != null ? revision : "<live>";

        this.metaModelPrefix = prefix;
        this.metaModelKind = metaModelKind;

        this.hasOntology = (uri != null);

        // Ontology types are created before extension types. An extension type with the same data
        // name and URI as an ontology type is then returned by createType instead of being added
        // twice.
        if ( service != null ) {
            createTypes( service );
        }

        if ( ext != null ) {
            if ( ext.getDescription() != null ) {
                addDescription( null, ext.getDescription() );
            }

            List<MetaTypeExt> exts = ext.getTypeExts();
            for ( MetaTypeExt ext2 : exts ) {
                // Extension types are created even without a service, so a model can be built from
                // its extension alone.
                createType( ext2.getURI(), ext2.getName() );
            }
        }

        // Must run after the super constructor has stored the name, because the path falls back to
        // getName().
        computeReportingPath( ext );

        // Only metamodels with a reporting path are visible
        boolean visible = 
                ( reportingPath != null ) && ( reportingPath.length() > 0 ) ;

        setPublic( visible );
    }

    public String getResourceShapePrefix() {
        return this.metaModelPrefix;
    }

    /**
     * Returns the set of project types that need to be configured in order
     * to support the metamodel.
     */
    @Override
    public final Set<String> getRequiredProjectTypes() { 
        if ( this.requiredProjectTypes == null ) {
            // Computed once and cached
            final MetamodelType metaModelType = getMetamodelType();
            this.requiredProjectTypes = metaModelType.computeRequiredProjectTypes(this);
            // If the metamodel type reports no project types, PROJECT_TYPE_ANY is added to that
            // same set, so the cached result is never empty. Callers get the cached set itself, so
            // any change they make to it persists.
            if ( this.requiredProjectTypes.size() == 0 ) {
                this.requiredProjectTypes.add(QueryBuilderConstants.PROJECT_TYPE_ANY);
            }
        }
        return this.requiredProjectTypes;
    }

    //--------------------------------------------------------------------
    //
    // Builds the reporting path from the name or the extension's path,
    // converting each segment to a usable name
    //
    //--------------------------------------------------------------------
    private void computeReportingPath(MetaModelExt ext) {
        reportingPath = null;

        String pathString = getName();

        if ( (ext != null) && (ext.getReportingPath() != null) ) {
            pathString = ext.getReportingPath();
        }
        if (pathString != null) {
            // Each '/'-separated segment is passed through convertToUseableName and the results
            // are joined again with '/'. A null path leaves reportingPath null, and the model then
            // stays non-public.
            String[] segments = pathString.split( "/" );
            StringBuilder path = new StringBuilder();
            for ( String segment: segments ) {
                if ( path.length() > 0 ) {
                    path.append( "/" );
                }
                path.append( convertToUseableName( segment ) );
            }
            reportingPath = path.toString();
            return;
        }
        return;
    }

    public String getReportingPath() {
        return reportingPath;
    }

    //--------------------------------------------------------------------
    // createTypes
    //
    // Scans the elements.  Creates types, properties and values
    //--------------------------------------------------------------------
    protected void createTypes( final BaseRestService service ) {
        final String ontologyUri = getURI();

        //--------------------------------------------------------------------
        //
        // Query the shape files, types and properties
        //
        //--------------------------------------------------------------------
        IQueryResults.QueryResultsList results = getMetamodelType().queryOntologyTypes( this.metaModelKind, 
                                                                          ontologyUri, 
                                                                          service );

        // Query entries carry the variables uri, predicate, value and value_lang, and several
        // entries can share one type uri. Each type uri is handled only at its first entry; later
        // entries for it are skipped, because that first pass already gathered the whole group.
        Set<String/*uri*/> typeUrisToIgnore = new HashSet<String>();
        final String LABEL_LANG_VAR = "value_lang";

        for ( IQueryResults.QueryResultsEntry entry1 : results ) {
            String typeUri = (String)entry1.get( "uri" );

            if ( ! typeUrisToIgnore.contains( typeUri ) ) {
                IQueryResults.QueryResultsList propertyResults = filterTriples( results, "uri", typeUri );
                typeUrisToIgnore.add( typeUri );

                // Find the display name of this type, taking the english one, if available, into account.
                IQueryResults.QueryResultsList labels = 
                    filterTriples( propertyResults, 
                                   "predicate", "http://www.w3.org/2000/01/rdf-schema#label", DCTerms.title.getURI() );

                String newDisplayName = null;
                String newDisplayNameFallBack = null;
                // The first label is kept as a fallback. A label whose language starts with "en"
                // (any case) always replaces the candidate, so the last English label wins. A
                // label with no language is taken only while there is no candidate yet. For labels
                // Tâche@fr, Task (no language) and Task@en-US: the fallback is "Tâche", the
                // candidate becomes "Task", and then the en-US "Task" replaces it.
                for ( IQueryResults.QueryResultsEntry flabel : labels ) {
                    String tmpDisplayName = (String)flabel.get( "value" );

                    if ( newDisplayNameFallBack == null ) {
                        newDisplayNameFallBack = tmpDisplayName;
                    }

                    String lang = (String)flabel.get( LABEL_LANG_VAR );

                    if ( ( lang != null ) && lang.toLowerCase(Locale.ENGLISH).startsWith("en") ) {
                        newDisplayName = (String)flabel.get( "value" );
                    } else if (lang == null && newDisplayName == null) {
                        newDisplayName = (String)flabel.get( "value" );
                    }

                    String predicate = (String)flabel.get( "predicate" );
                    // When the entry being read is an rdfs:label, the current candidate is passed
                    // through formatForDisplay, whichever entry supplied it; dcterms:title entries
                    // do not trigger this.
                    if ( predicate.equals( "http://www.w3.org/2000/01/rdf-schema#label" ) ) {
                        newDisplayName = formatForDisplay( newDisplayName );
                    }
                }
                // If no English or language-less label was found, the first label is used after
                // formatting; with no labels at all the name stays null.
                if ( newDisplayName == null ) {
                    newDisplayName = formatForDisplay( newDisplayNameFallBack );
                }
                
                MetaType metaType = createType( typeUri, newDisplayName );
                // A type whose display name is still null is marked hidden, but it is still
                // created, registered and initialized.
                metaType.setHidden(newDisplayName == null);
                metaType.initialize( propertyResults );
            }
        }

        // Only LQE_RDF models gather properties that have no domain into propertiesWithNoDomain.
        if (this.metaModelKind == MetaModelKind.LQE_RDF) {
            MetaType.processPropertyResults( ontologyUri, null, false, this.propertiesWithNoDomain, this, service );
        }
    }

	//--------------------------------------------------------------------
    //
    // createType
    //
    // Returns the existing type for the uri, or creates a new one with
    // a unique data name
    //
    //--------------------------------------------------------------------
    protected MetaType createType( String uri, String displayName ) {
        String displayName_ = displayName;
        MetamodelType metamodelType = getMetamodelType();
        // The metamodel type derives the data name from the uri and display name, and
        // convertToUseableName then makes it usable. Lookups use the lower-cased form, so names
        // that differ only in case collide.
        String tmpDataName = metamodelType.computeDataName( uri, displayName );
        String dataName = convertToUseableName( tmpDataName );

        MetaType oldType = (MetaType)this.metaTypesByName.get( UCharacter.toLowerCase( dataName ) );

        boolean dataNameUnique = (oldType == null);

        // The same data name with the same URI means the type already exists; it is returned and
        // nothing new is registered.
        if ( ( ! dataNameUnique ) && oldType.getURI().equals( uri ) ) {
            return oldType;
        }

        // The data name is taken by another type: make it unique using the last uri segment
        String swizzle = null;
        // A missing URI is replaced by one formed from the model URI and the data name.
        if ( uri == null ) {
            uri = formatResourceURI( getURI(), dataName, null );
        } else {
            swizzle = uri.substring( uri.lastIndexOf( '/' ) + 1 );
        }

        if ( oldType != null ) {
            String newDataName = dataName + swizzle;
            int ii = 1;
            while ( this.metaTypesByName.keySet().contains( UCharacter.toLowerCase( newDataName ) )) {
                newDataName = dataName + swizzle + ii++;
            }

            dataName = newDataName;
        }

        MetaType metaType = doCreateMetaType( this, uri, dataName, displayName_ );
        metaType.setMetamodelType( metamodelType );

        // Both tables are updated together. getTypeByName and getTypes read the name table, while
        // getTypeByURI reads the URI table. A URI that is already registered is overwritten with
        // the new type.
        this.metaTypesByName.put( UCharacter.toLowerCase( dataName ), metaType );
        this.metaTypesByUri.put( uri, metaType );
        // For LQE shapes, the type is also reachable by a URI derived from the model URI and the type name
        if ((this.metaModelKind == MetaModelKind.LQE_MergedShape) ||
        	(this.metaModelKind == MetaModelKind.LQE_ResourceShape) ||
        	(this.metaModelKind == MetaModelKind.LQE_MetricShape)) {
        	// For the three LQE shape kinds, the type is also keyed by the model URI followed
        	// directly by the type's getName(). getTypes is unaffected, because it reads only the
        	// name table.
        	this.metaTypesByUri.put(getURI() + metaType.getName(), metaType);
        }

        return metaType;
    }

    @Override
    public IMetaType duplicateType(IMetaType srcMetaType, String uri, String name) {
    	MetaType origType = (MetaType) srcMetaType;
    	// The copy goes through createType, so if a type with the same data name and URI already
    	// exists, that type receives the copied metadata.
    	MetaType dupType = this.createType(uri, name);    	
    	dupType.copyMetaData( origType );

    	return dupType;
    }
    
    //--------------------------------------------------------------------
    //
    // doCreateMetaType
    //
    //--------------------------------------------------------------------
    protected MetaType doCreateMetaType( MetaModel owner, 
                                          String uri, 
                                          String dataName, 
                                          String displayName ) {
        // A factory hook that subclasses can override to return their own MetaType; the new type
        // is given this model as its owner.
        return new MetaType( this, uri, dataName, displayName );
    }
    
    //--------------------------------------------------------------------
    //
    // getHasOntology
    //
    //--------------------------------------------------------------------
    public boolean hasOntology() {
        return this.hasOntology;
    }
    
    /**
     * An empty hook that does nothing here.
     */
    public void initialize() {
    	
    }

    //--------------------------------------------------------------------
    //
    // applyExtension
    //
    //--------------------------------------------------------------------
    @Override
    public boolean applyExtension( MetaDataExt ext,
                                   final BaseRestService service ) {
        boolean doExts = super.applyExtension( ext, service );

        // Skip rest of processing if super.applyExtension failed
        if ( ! doExts ) {
            // If the superclass returns false, all further processing stops and false is returned.
            return doExts;
        }

        // Extensions that are not model extensions get only the superclass handling, and its
        // result is returned.
        if (! (ext instanceof MetaModelExt)) {
            return doExts;
        }

        if ( ext.getName() != null ) {
            addDisplayName( null, ext.getName() );
        }

        List<MetaTypeExt> typeExts = ((MetaModelExt)ext).getTypeExts();
        for ( MetaTypeExt typeExt : typeExts ) {
            String uri = typeExt.getURI();
            // Each type the extension names is matched by URI, created if absent, and then given
            // its own extension.
            MetaType metaType = (MetaType)getTypeByURI( uri );
            if ( metaType == null ) {
                metaType = createType( typeExt.getURI(), typeExt.getName() );
            }
            metaType.applyExtension( typeExt, service );
        }

        return doExts;
    }

    //--------------------------------------------------------------------
    /**
     getRevision
    */
    //--------------------------------------------------------------------
    public String getRevision() {
        return this.revision;
    }

    //--------------------------------------------------------------------
    // getTypeByName
    //
    // Looks up a type by its data name, ignoring case
    //--------------------------------------------------------------------
    @Override
    public IMetaType getTypeByName( String typeName ) {
        MetaType metaType = null;
        if ( typeName != null )  {
            // The name is lower-cased the same way createType builds its keys, so lookups ignore
            // case; a null name gives null.
            String tmpTypeName = UCharacter.toLowerCase( typeName );
            metaType = this.metaTypesByName.get( tmpTypeName );
        }
        return metaType;
    }

    //--------------------------------------------------------------------
    // getTypeByURI
    //
    // Returns the type that corresponds to the given <tt>uri</tt> or null if
    // no type could be found.
    //--------------------------------------------------------------------
    @Override
    public IMetaType getTypeByURI( String uri )  {

        MetaType metaType = null;
        if ( uri != null ) {
            metaType = this.metaTypesByUri.get( uri );
        }
        return metaType;
    }

    
    //--------------------------------------------------------------------
    // getTypes
    //--------------------------------------------------------------------
    public List<IMetaType> getTypes(final boolean sort, final Locale locale) {

        List<IMetaType> metaTypes = null;

        // Built from the name table, so each type appears once even when the URI table holds an
        // extra alias key for it. The list is a fresh copy, so changing it does not change the
        // model.
        metaTypes = new ArrayList<IMetaType>( this.metaTypesByName.values() );

        if (sort) {
            Collections.sort( metaTypes, new Comparator<IMetaType>() {
                public int compare( IMetaType n1, IMetaType n2 ) {
                    // Display names for the given locale are compared with String.compareTo, which
                    // orders by UTF-16 code units, not by language rules.
                    return n1.getDisplayName( locale ).compareTo( n2.getDisplayName( locale ) );
                }
            } );
        }

        return metaTypes;
    }

    @Override
    public List<IMetaType> getTypes(){
    	// Unsorted, in HashMap iteration order, with a null locale.
    	return this.getTypes(false, null);
    }
    
    public void removeType(String uri) {
    	IMetaType type = getTypeByURI(uri);
    	if ( type != null ) {
    		// Removes the type's lower-cased name key and the given uri key; an unknown uri
    		// changes nothing.
    		this.metaTypesByName.remove( UCharacter.toLowerCase(type.getName()) );
        	this.metaTypesByUri.remove( uri );
    	}
    }
    
	@Override
	public Map<String, IMetaProperty> getPropertiesWithNoDomain() {
				
		return this.propertiesWithNoDomain;
	}

    @Override
    public String toString() {
        return getReportingPath() + " (" + getName() + ")  URI=" + getURI() + "  revision="+ getRevision();
    }

    @Override
    public boolean equals(Object obj) {

        // Models that the superclass finds equal must also have equal revisions; two null
        // revisions count as equal.
        boolean result = super.equals( obj );

        if ( result && (obj instanceof MetaModel)) {
            MetaModel that = (MetaModel)obj;

            String thisRev = getRevision();
            String thatRev = that.getRevision();

            result = ( thisRev == null && thatRev == null ) || ( thisRev != null && thisRev.equals( thatRev ) );
        }
        return result;
    }

    @Override
    public void writeMetaDataToCache(MetaModelCache cache) throws Exception {
        super.writeMetaDataToCache(cache);
    }

    @Override
    public void readMetaDataFromCache(MetaModelCache cache) throws Exception {
        super.readMetaDataFromCache(cache);
    }

    /**
     * A plain HashMap type used for both lookup tables.
     */
    protected static class TypeTable extends HashMap<String/*dataName*/, MetaType>{
        // Nothing
    }

    /**
     * Keys are lower-cased data names.
     */
    private final TypeTable metaTypesByName = new TypeTable();

    /**
     * Keys are type URIs, plus the model-URI-plus-name alias for LQE shape kinds.
     */
    private final TypeTable metaTypesByUri = new TypeTable();


	protected MetaProperty createPropertyWithNoDomain(String propURI, String propName, String displayName) {
        return new MetaProperty(null, propURI, propName, displayName);
	}


}

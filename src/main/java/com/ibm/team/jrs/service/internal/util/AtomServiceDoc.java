package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.jfs.app.xml.util.XmlWriter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Builds an Atom Publishing Protocol service document: service, then workspace, then collection,
 * then categories or category. The inner classes are non-static, so they must be created through
 * an instance, as in doc.new Workspace().
 */
public class AtomServiceDoc {

	/**
	 * NS is the APP namespace, ATOM_NS is the Atom namespace, and CT is the service document media
	 * type.
	 */
	public static final String NS      = "http://www.w3.org/2007/app";
	public static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	public static final String CT      = "application/atomsvc+xml";
	
	
	//-----------------------------------------------
	// <workspace> - part of the Service Document
	//-----------------------------------------------	
	public class Workspace {

		/**
		 * Defaults to empty so toXml never passes a null title. A null set through setName is
		 * passed on unchanged.
		 */
		private String name = "";	

		/**
		 * setCollections stores the caller's list itself, so later addCollection calls also change
		 * that list.
		 */
		private List<Collection> collections = new ArrayList<Collection>();	
	
		
		public Workspace() {
		}
		
		public Workspace( String name ) {
			this.name = name;
		}
		
		
		/**
		 *   <strong>&lt;app:workspace>&lt;atom:title&gt;</strong>
		 *   
		 * @return "atom:title" - The name of this workspace, recommended to not be null or empty
		 */
		public String getName() {
			return name;
		}
		
		
		/**
		 *   <tt><strong>&lt;app:workspace>&lt;atom:title&gt;</strong></tt>
		 *   
		 * @param name - The name of this workspace, recommended to not be null or empty
		 */
		public void setName( String name ) {
			this.name = name;
		}
		
		
		/**
		 * <strong>&lt;app:workspace&gt;</strong>
		 *         <u><strong>&lt;app:collection&gt;</strong></u> - Zero or More
		 *           
		 * @return All "app:collection" - Zero or More
		 */
		public List<Collection> getCollections() {
			return collections;
		}
		
		
		/**
		 * <strong>&lt;app:workspace&gt;</strong>
		 *         <u><strong>&lt;app:collection&gt;</strong></u> - Zero or More
		 *           
		 * @param collections All "app:collection" - Zero or More 
		 */
		public void setCollections( List<Collection> collections ) {
			this.collections = collections;
		}

		
		/**
		 * <strong>&lt;app:workspace&gt;</strong>
		 *         <u><strong>&lt;app:collection&gt;</strong></u> - Zero or More
		 *           
		 * @param collection One different app:collection to add to current list 
		 */
		public void addCollection( Collection collection ) {
			this.collections.add( collection );
		}
		

		/**
		 * This method emits the current field values to the passed-in Xml Writer.
		 * 
		 * @param w The current, open xml writer, to emit this metadata to
		 * @throws SAXException if writing to the xml writer fails
		 */
		public void toXml( XmlWriter w ) throws SAXException {
						
			// The qualified name has no prefix, while title uses the "atom" prefix mapped in
			// AtomServiceDoc.toXml().
			w.startElement( NS, "workspace", "workspace");
		
			final String ATOM = "atom";
			
			w.startElement( ATOM_NS, "title", ATOM + ":title");
			w.characters( name );
			w.endElement( ATOM_NS, "title", ATOM+":title" );

			// Collections are written after the title, in list order. An empty list gives a
			// workspace with only a title.
			for( Collection col : collections ) {
				col.toXml(w);
			}
			
			w.endElement( NS, "workspace", "workspace");
		}
		
	}	
	//--------------------------------------------------------------------------------- 
	

	//-----------------------------------------------
	// <categories> - part of <collection>
	//-----------------------------------------------
	public class Categories {

		// Only one of the following is written: href or scheme with inline categories
		
		private boolean fixed = false;
		
		// URI that identifies an external category document
		private String href = "";
				
		
		/**
		 * Written only when href is empty and scheme is non-empty.
		 */
		private String scheme = "";

		
		// Inline categories, written when no href is set
		private List<Category> categories = new ArrayList<Category>();		
	
		public Categories() {
		}
		
		public Categories( String href, boolean fixed ) {
			this.href = href;
			this.fixed = fixed;
		}
		
		
		/**
		 * @return boolean (fixed attribute)
		 */
		public boolean isFixed() {
			return fixed;
		}
		
		
		/**
		 * @param fixed attribute
		 */
		public void setFixed( boolean fixed ) {
			this.fixed = fixed;
		}

		
		/**
		 * @return href URL
		 */
		public String getHref() {
			return href;
		}
		
		
		/**
		 * @param href URL
		 */
		public void setHref( String href ) {
			this.href = href;
		}
		
		
		/**
		 * @return scheme
		 */
		public String getScheme() {
			return scheme;		
		}
		
		
		/**
		 * @param scheme
		 */
		public void setScheme( String scheme ) {
			this.scheme = scheme;
		}
		
		
		/**
		 * @return All enumerated categories
		 */
		public List<Category> getCategories() {
			return categories; 
		}
		
		
		/**
		 * @param categories All enumerated categories
		 */
		public void setCategories( List<Category> categories ) {
			this.categories = categories;
		}
		
		
		/**
		 * @param category Adds this one category to list 
		 */
		public void addCategory( Category category ) {
			this.categories.add( category );	
			
		}

		
		/**
		 * This method emits the current field values to the passed-in Xml Writer.
		 * 
		 * @param w The current, open xml writer, to emit this metadata to
		 * @throws SAXException if writing to the xml writer fails
		 */
		public void toXml( XmlWriter w ) throws SAXException {
		
			String catTag = "categories";
		
			List<XmlWriter.Attribute> attrs = new ArrayList<XmlWriter.Attribute>( 2 ); // ATOMCOMPAT - Max: 2 attribs
			
			/* fixed not required */
			final String FIXED = "fixed";

			final String NO  = "no";
			final String YES = "yes";
			
			// The fixed attribute is always written, as "yes" or "no", even when left at the
			// default false.
			String fix = this.fixed ? YES: NO;
			attrs.add( new XmlWriter.Attribute( FIXED, fix ) );

			/* If HREF even exists, we don't care what the other attribs are */
			final String HREF = "href";
			// A non-empty href wins, and scheme and inline categories are then dropped. A null
			// href makes length() throw NullPointerException.
			if( href.length() > 0 ) {
				attrs.add( new XmlWriter.Attribute( HREF, href ) );	
				w.startElement( NS, catTag, catTag, attrs);
				
			// Otherwise use the scheme and the inline categories
			} else {
				
				/* scheme NOT required */
				final String SCHEME = "scheme";
				if( scheme.length() > 0 ) {
					attrs.add( new XmlWriter.Attribute( SCHEME, scheme ) );
				}

				// With no href and no categories, an empty categories element is still written.
				w.startElement( NS, catTag, catTag, attrs);
				
				for( Category cat : categories ) {
					cat.toXml(w);
				}
			}

			// A single close serves both branches, because each branch opened exactly one element.
			w.endElement( NS, catTag, catTag);
			
		}
		
		
	}
	//--------------------------------------------------------------------------------- 
	
	
	//-----------------------------------------------
	// <category> - part of <inlineCategories>
	//-----------------------------------------------
	public class Category {	
	
		/**
		 * Empty defaults let the length checks below leave out optional attributes, and they keep
		 * term from being null.
		 */
		private String term = "";

		private String scheme = "";

		private String label = "";
	
		public Category() {				
		}
		
		
		public Category( String category ) {			
			this.term = category;			
		}
		
		
		public Category( String category, String schemeUri ) {			
			this( category );
			this.scheme = schemeUri;	
		}
		
		
		public Category( String category, String schemeUri, String label ) {			
			this( category, schemeUri );
			this.label = label;
		}
		
		
		/**
		 * @return Single "term" category
		 */
		public String getTerm() {
			return term; 
		}
		
		
		/**
		 * @param category Sets the single enumerated "term" category
		 */
		public void setTerm( String category ) {
			this.term = category;			
		}
		
		
		/**
		 * @return scheme
		 */
		public String getScheme() {
			return scheme;		
		}
		
		
		/**
		 * @param scheme
		 */
		public void setScheme( String scheme ) {
			this.scheme = scheme;	
		}
		
		
		/**
		 * @return The human-readable label for end-user applications
		 */
		public String getLabel() {
			return label;
		}
		
		
		/**
		 * @param label The human-readable label for end-user applications
		 */
		public void setLabel( String label ) {
			this.label = label;
		}
		
		
		/**
		 * This method emits the current field values to the passed-in Xml Writer.
		 * 
		 * @param w The current, open xml writer, to emit this metadata to
		 * @throws SAXException if writing to the xml writer fails
		 */
		public void toXml( XmlWriter w ) throws SAXException {

			final String CAT = "category";
			
			/* term is required */
			final String TERM = "term";
			List<XmlWriter.Attribute> attrs = new ArrayList<XmlWriter.Attribute>( 2 );
			// Term is always written, even when it is empty.
			attrs.add( new XmlWriter.Attribute( TERM, term ) );

			/* scheme not required */
			final String SCHEME = "scheme";
			if( scheme.length() > 0 ) {
				attrs.add( new XmlWriter.Attribute( SCHEME, scheme ) );
			}
			
			/* label not required */
			final String LABEL = "label";
			if( label.length() > 0 ) {
				attrs.add( new XmlWriter.Attribute( LABEL, label ) );
			}
			
			// Written as an empty atom:category element that carries only attributes. The "atom"
			// prefix must already be mapped.
			w.startElement( ATOM_NS, CAT, "atom:" + CAT, attrs);
			w.endElement( ATOM_NS, CAT, "atom:" + CAT );
		}
		
	}
	//--------------------------------------------------------------------------------- 
	
	
	//-----------------------------------------------
	// <collection>
	//-----------------------------------------------
	public class Collection {

		private String href = "";	

		private String name = "";
		
		private List<String> accepts = new ArrayList<String>();
		
		private List<Categories> categories = new ArrayList<Categories>();
		
		private List<Category> atomCategories = new ArrayList<Category>();
		

		public Collection() { 
		}
		
		public Collection( String name, String href ) {
			// Calls the no-arg constructor, which adds nothing, so the lists keep their empty
			// defaults.
			this();
			this.name = name;
			this.href = href;
		}
	
		
		/**
		 * @return Title of "atom:title" - The name of this collection, recommended to not be null or empty
		 */
		public String getName() {
			return name;
		}
		
		
		/**
		 * @param name Title of "atom:title" - The name of this collection, recommended to not be null or empty
		 */
		public void setName( String name ) {
			this.name = name;	
		}
		
		
		/**
		 * @return The "href" attribute is the URL where entries and media can be POSTed to this collection
		 */
		public String getHref() {
			return href;
		}
		
		
		/**
		 * @param href The "href" attribute is the URL where entries and media can be POSTed to this collection
		 */
		public void setHref( String href ) {
			this.href = href;	
		}
		

		/**
		 * @return enumerated accepts list
		 */
		public List<String> getAccepts() {
			return accepts;
		}
		
		
		/**
		 * @param accepts All accepted media types
		 */
		public void setAccepts( List<String> accepts ) {
			this.accepts = accepts;
		}

		
		/**
		 * @param accepts An individual accepted media type to add to the current list
		 */
		public void addAccepts( String accepts ) {
			this.accepts.add( accepts );
		}
		

		/**
		 * @return All categories currently in effect
		 */
		public List<Categories> getCategories() {
			return categories;
		}
		
		
		/**
		 * @param categories All categories to be in-effect
		 */
		public void setCategories( List<Categories> categories ) {
			this.categories = categories;
		}
		
		
		/**
		 * @param categories Categories to add to the current list
		 */
		public void addCategories( Categories categories ) {
			this.categories.add( categories );
		}
		
		
		
		/**
		 * @return All atom categories currently in effect
		 */
		public List<Category> getAtomCategories() {
			return atomCategories;
		}
		
		
		/**
		 * @param atomCategories All atom categories to be in-effect
		 */
		public void setAtomCategories( List<Category> atomCategories ) {
			this.atomCategories = atomCategories;
		}
		
		
		/**
		 * @param atomCategory Adds an atom-formatted category to current list
		 */
		public void addAtomCategory( Category atomCategory ) {
			this.atomCategories.add( atomCategory );
		}
		
		
		/**
		 * This method emits the current field values to the passed-in Xml Writer.
		 * 
		 * @param w The current, open xml writer, to emit this metadata to
		 * @throws SAXException if writing to the xml writer fails
		 */
		public void toXml( XmlWriter w ) throws SAXException {
			
			/* Collection */
			List<XmlWriter.Attribute> attrs = new ArrayList<XmlWriter.Attribute>( 2 );
			
			/* HREF is required */
			final String HREF  = "href";
			// Href is always written, even when empty, because a collection needs the attribute.
			attrs.add( new XmlWriter.Attribute( HREF, href ) );
			
			final String COLL = "collection";
			w.startElement( NS, COLL, COLL, attrs );

		
			/* title is required */
			final String ATOM = "atom";
			w.startElement( ATOM_NS, "title", ATOM + ":title" );
			w.characters( name );
			w.endElement( ATOM_NS, "title", ATOM+":title" );

		
			/* accepted media types */
			final String ACCEPT = "accept";
			// Writes one accept element per media type, in insertion order. An empty list writes
			// none.
			for( String accept : accepts ) {
				w.startElement( NS, ACCEPT, ACCEPT );
				w.characters( accept );
				w.endElement( NS, ACCEPT, ACCEPT );
			}

		
			/* atom:category not required */
			for( Category cat : atomCategories ) {
				cat.toXml(w);
			}
			
			/* category not required */
			for( Categories cat : categories ) {
				cat.toXml(w);
			}
			
			w.endElement( NS, COLL, COLL );
		}
		
	}	
	//--------------------------------------------------------------------------------- 

	
	private List<Workspace> workspaces = new ArrayList<Workspace>();

	
	/**
	 * @param url currently not used
	 */
	public AtomServiceDoc( String url ) {
	}
	
	
	/**
	 * @return Existing List of all workspaces to initialize with
	 */
	public List<Workspace> getWorkspaces() {
		// Returns the live list, so changes made through it appear in the next toXml call.
		return workspaces;
	}
	
	
	/**
	 * @param workspaces List of all workspaces to initialize with
	 */
	public void setWorkspaces( List<Workspace> workspaces ) {
		this.workspaces = workspaces;
	}
	
	
	/**
	 * @param workspace Individual workspace to add to current list
	 */
	public void addWorkspace( Workspace workspace ) {		
		workspaces.add( workspace );
	}
	
	
	/**
	 * Builds the Atom Service document.
	 * 
	 * @return the service document as XML, or null if writing failed
	 */
	public String toXml() {
		
		/* To emit */
		String xml = null;

		// Any exception, including NullPointerException from a null field, is swallowed here.
		// Callers must check for a null result.
		try {
			XmlWriter w = new XmlWriter();
			w.startDocument();
			
			w.startElement( NS, "service", "service");
					
			final String ATOM = "atom";
			// Maps the "atom" prefix once on the root, so nested title and category elements can
			// use "atom:" qualified names.
			w.startPrefixMapping( ATOM, ATOM_NS );
		
			for( Workspace wksp : workspaces ) {
				wksp.toXml(w);
			}

			// The end element must match the service start element above, or the document is left
			// unbalanced.
			w.endElement( NS, "service", "service");			
			
			w.endDocument();

			xml =  w.toString();
				
		} catch( Exception e ) {
			// failures are reported by returning null
		}

		return xml;
	}
	

}
//---------------------------------------------------------------------------------

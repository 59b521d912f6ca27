package com.ibm.team.enterprise.internal.metadata.scan;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.enterprise.internal.metadata.collection.utils.ResourceSelector;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * The RDFComponentFileDirectory object holds the mapping between a file and a archive/volume where the file's source 
 * and metadata reside.
 * It can be read from a reader.
 * It can also convert itself into a RDF readable string.
 *
 */
public class RDFComponentFileDirectory {

	private Map<String, Integer> fileDirectory;
	private Map<String, Integer> volumeSizes;
	private int currentVolume;
	private String fComponentId;

	// This header will be added to the beginning of the RDF string upon creation of the RDF string,
	// and it will be used to read the String during read time. 
	public static final String FILE_DIRECTORY_HEADER = "# RTC COMPONENT FILE MAP #";

	// Prefix of the predicates that hold the size of each volume.
	public static final String VOLUME = "volume";  
	// Predicate that holds the current volume.
	public static final String CURRENT_VOLUME = "currentVolume";
	
	public RDFComponentFileDirectory() {
		this.fileDirectory = new HashMap<String, Integer>();
		this.volumeSizes = new HashMap<String, Integer>();
		this.currentVolume = 0;
	}

	/**
	 * Creates a RDFComponentFilDirectory object from the content of a reader
	 * @param streamUuid
	 * @param componentUuid
	 * @throws Exception 
	 */
	public RDFComponentFileDirectory(Reader rdf, String streamUuid, String componentUuid, String kind) throws Exception{
		// With a null reader both maps stay null. put, get, remove and size then throw
		// NullPointerException, and convertToRDF writes only the current volume.
		this.fComponentId = componentUuid;

		if (rdf != null){
			Model model = ModelFactory.createDefaultModel();
			model.read(rdf, null, kind);

			// Want to read the predicates for a resource whose slug is streamUuid_componentUuid
			String baseUri = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/";
			StringBuilder fileDirectorySlug = new StringBuilder(baseUri);
			// The directory resource URI must match the one built in convertToRDF, which uses the
			// same base URI and ResourceUtil.getSlug(streamUuid, componentUuid). Change both
			// together or written directories will not be found on read.
			fileDirectorySlug.append(ResourceUtil.getSlug(streamUuid, componentUuid));
			Resource fileDirectoryResource = model.getResource(fileDirectorySlug.toString());

			if (fileDirectoryResource != null){
				this.fileDirectory = new HashMap<String, Integer>();
				this.volumeSizes = new HashMap<String, Integer>();

				ResourceSelector resSel = new ResourceSelector(fileDirectoryResource);		

				StmtIterator stmt = model.listStatements(resSel);
				while(stmt.hasNext()){
					Statement s = stmt.nextStatement();
					// The current volume, the volume sizes and the file entries are told apart by predicate name
					if (s.getPredicate().getLocalName().equals(CURRENT_VOLUME)){
						// getInt throws if the object is not an integer literal, which fails the
						// whole constructor. If several currentVolume statements exist, the last
						// one read wins.
						this.currentVolume = s.getInt();
					} else if (s.getPredicate().getLocalName().startsWith(RDFComponentFileDirectory.VOLUME)){
						// Any local name starting with "volume" lands here as a volume size,
						// including a file slug that happens to begin with that word.
						volumeSizes.put(s.getPredicate().getLocalName(), new Integer(s.getInt()));
					} else {
						this.fileDirectory.put(s.getPredicate().getLocalName(), new Integer(s.getInt()));
					}
				}
			}
		}
	}
	
	public void put(String fileSlug, Integer volume){
		this.fileDirectory.put(fileSlug, volume);
	}
	public Integer get(String fileSlug){
		return this.fileDirectory.get(fileSlug);
	}
	public Integer remove(String fileSlug){
		return this.fileDirectory.remove(fileSlug);
	}
	public int size(){
		return this.fileDirectory.size();
	}
	
	/**
	 * Returns the String representation of this RDFComponentFileDirectory obj, fileDirectoryMap, in TURTLE format.
	 * @throws Exception 
	 */
	public String convertToRDF(String streamUuid, String componentUuid) throws Exception{
		Model model = ModelFactory.createDefaultModel();

		// File Directory  URI
		// a unique file directory resource per stream and component
		StringBuilder directorySlug = new StringBuilder("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/");
		directorySlug.append(ResourceUtil.getSlug(streamUuid, componentUuid));
		Resource directoryRes = model.getResource(directorySlug.toString());

		// Current Volume
		Property propVolume = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", CURRENT_VOLUME);
		// Always written, even when the directory holds no files, so a reread directory keeps its
		// volume counter.
		model.add(model.createLiteralStatement(directoryRes, propVolume, this.currentVolume));
		
		if (this.fileDirectory != null){
			Iterator<Map.Entry<String, Integer>> iter = this.fileDirectory.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = iter.next();
				String fileSlug = entry.getKey();
				int volumePosition = entry.getValue().intValue();
				// The file slug becomes the predicate's local name. Reading matches only the local
				// name, so the "scm/" namespace is not checked.
				Property propFileSlugToVol = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", fileSlug);
				model.add(model.createLiteralStatement(directoryRes, propFileSlugToVol, volumePosition));
			}
		}
		
		// Write volume info also to the RDF string representation of the fileDirectory info
		if (this.volumeSizes != null){
			Iterator<Map.Entry<String, Integer>> volIter = this.volumeSizes.entrySet().iterator();
			while (volIter.hasNext()) {
				Map.Entry<String, Integer> entry = volIter.next();
				String volume = entry.getKey();
				int size = entry.getValue().intValue();
				Property propFileSlugToVol = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", volume);
				model.add(model.createLiteralStatement(directoryRes, propFileSlugToVol, size));
			}
		}
		
		// Write model to a String in TURTLE format
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		model.write(stdout, "TURTLE");

		InputStream inputStream = new ByteArrayInputStream(stdout.toByteArray());
		// The header starts with '#', which makes it a Turtle comment. The text can therefore be
		// parsed as Turtle without stripping the header.
		return FILE_DIRECTORY_HEADER + "\n" + ResourceUtil.getStringFromStream(inputStream);
	}
	
	/**
	 * Returns the current volume
	 * @return
	 */
	public int getCurrentVolume(){
		return this.currentVolume;
	}
	
	/**
	 * Increments the currentVolume info in this object.
	 */
	public void incrementCurrentVolume(){
		// Only the counter moves; volumeSizes gets no entry for the new volume here.
		this.currentVolume++;
	}

	/**
	 * Returns the live map, so changes by callers are written out by convertToRDF.
	 */
	public Map<String, Integer> getVolumeSizes() {
		return volumeSizes;
	}

	/**
	 * Returns the live map, so changes write through to this directory.
	 */
	public Map<String, Integer> getFileDirectory() {
		return fileDirectory;
	}

	/**
	 * Null for directories built with the no-argument constructor.
	 */
	public String getComponentId() {
		return this.fComponentId;
	}
}

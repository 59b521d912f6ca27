package com.ibm.team.jis.lqe.maintenance.rename;

import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.jis.lqe.config.IVocabulary;
import com.ibm.team.jis.lqe.config.IVocabularyManifest;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.ModelUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Utility class for importing and exporting vocabularies. Vocabulary metadata is
 * serialized to JSON and the vocabulary model is
 * exported to a RDF file.
 */
public class RenameVocabulary {
	
	private static final String URI = "uri";
	private static final String NAME = "name";
	private static final String PATH = "path";
	private static final String PREFIX = "prefix";
	private static final String MODEL = "model";
	/**
	 * The export folder name is "vocab" followed by this year-to-millisecond stamp. The S field is
	 * not zero-padded, and two exports in the same millisecond share a folder.
	 */
	private static final String TSTAMP = "yyyyMMddHHmmssS";
	private static final String VOCAB = "vocab";
	private static final String JSON = ".json";
	private static final String RDF = ".rdf";
		
	/**
	 * Exports the vocabulary metadata and models of all registered vocabularies
	 * into a new timestamped folder below the given location.
	 * 
	 * @param location
	 * @param manifest
	 * @return the folder the vocabularies were written to
	 * @throws IOException
	 * @throws JenaException
	 * @throws DatasetProviderException
	 */
	public static File exportVocabularies(File location, IVocabularyManifest manifest) throws IOException, JenaException, DatasetProviderException {
		
		if (location == null) {
			throw new IllegalArgumentException("location must not be null");
		}

		// With no manifest or no vocabulary set, the given location itself is returned and no
		// folder is created.
		if (manifest ==null) { 
			return location; 
		}
		
		Set<IVocabulary> allVocabularies = manifest.getVocabularies();
		if (allVocabularies ==null) { 
			return location; 
		}
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(TSTAMP);

		
		//create directory under config
		if (location.exists()) {
			location = new File(location, VOCAB+sdf.format(now));
			// forceMkdir throws IOException if the folder cannot be created.
			FileUtils.forceMkdir(location);			
		}
		else {
			throw new IOException("Config folder does not exist");
		}
		
		//the timestamped vocabularies directory must exist now
		if (location.exists()) { 
			OutputStream modelOs = null;
			FileWriter fw = null;			
			
			// i advances for every vocabulary, including those skipped, so the file numbers can
			// have gaps. model<i>.rdf and vocab<i>.json always share the same i.
			int i=0;
			for (IVocabulary vocabulary : allVocabularies) { 
				try {																							
					
					if (vocabulary.hasModel()) {
												
						String localPath = vocabulary.getLocalPath();
						if (localPath != null) {
											
							//trim the localPath of beginning slash
							if(localPath.charAt(0) == '/') {
								localPath = localPath.substring(1);													
							}
							
							//create file to store model
							File modelFile = new File(location, MODEL+i+RDF);
							modelOs = FileUtils.openOutputStream(modelFile);										
							ModelUtil.serializeModel(vocabulary.getModel(), modelOs);
							
							//create file for vocabulary metadata
							File vocabEntity = new File(location, VOCAB+i+JSON);							
							// FileWriter uses the platform default charset. importVocabularies
							// reads these files back with FileReader, so both ends must run with
							// the same default.
							fw = new FileWriter(vocabEntity);
							getJSON(vocabulary, modelFile).serialize(fw);
							
						}
					}
				}
				finally {
					try {
						if (modelOs!=null) {
							modelOs.flush();
							modelOs.close();
						}
								
						if(fw!=null) {
							fw.flush();
							fw.close();
						}
					} catch (IOException e2) {					
						e2.printStackTrace();
					}
				}
				i++;
			}
		}
		else {
			throw new IOException("Vocabulary folder does not exist");
		}
		
		return location;
	}
	
	/**
	 * Given the vocabulary manifest and the folder holding exported vocabularies,
	 * the metadata and models found in that folder are read back and registered
	 * in the manifest. 
	 * 
	 * @param manifest
	 * @param vocabDirectory
	 * @throws IOException
	 * @throws JenaException
	 * @throws DatasetProviderException
	 * @throws URISyntaxException
	 */
	public static void importVocabularies(IVocabularyManifest manifest, File vocabDirectory) 
			throws IOException, JenaException, DatasetProviderException, URISyntaxException {
		
		if (manifest !=null) {
			
			InputStream is = null;
			try {			
				if (vocabDirectory.exists()) {					
					
				    // Every .json file in the folder is imported, in whatever order listFiles
				    // returns them. listFiles returns null when the path is not a readable
				    // directory.
				    for (File vocab : vocabDirectory.listFiles( new FileFilter() { 
				    	
						@Override
						public boolean accept(File file) {							
							return (file.getAbsolutePath().endsWith(JSON));
						}
					})) {
				        
				    	JSONObject jsonObject = JSONObject.parse(new FileReader(vocab));
				    	
				    	// Create the vocabulary and apply the model
						IVocabulary vocModel = manifest.createVocabulary((String)jsonObject.get(URI), (String)jsonObject.get(NAME),
								(String)jsonObject.get(PATH), (String)jsonObject.get(PREFIX));
						
						// This is the absolute path recorded at export time. Moving the export
						// folder elsewhere makes this lookup fail.
						File modelFile = new File((String)jsonObject.get(MODEL));
						is = new FileInputStream(modelFile);
						
						// The vocabulary is created and its model applied before it is registered
						// with putVocabulary.
						vocModel.updateModel(ModelUtil.deserializeModel(is));
						
						// Put into the manifest descriptor handlers
						manifest.putVocabulary(vocModel);
				    }
				}
				else {
					throw new IOException("Vocabulary folder does not exist");
				}
			} finally {
				try {
					if(is!=null) {
						is.close();
					}										
				} catch (IOException e2) {					
					e2.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * These keys must match those read back in importVocabularies. The model entry holds the
	 * absolute path of the exported RDF file.
	 */
	private static JSONObject getJSON(IVocabulary vocabulary, File modelFile) {
		JSONObject json = new JSONObject();
		
		// Write out the vocabulary metadata. 
		json.put(NAME, vocabulary.getTitle());
		json.put(URI, vocabulary.getUri());
		json.put(PATH, vocabulary.getLocalPath());
		json.put(PREFIX, vocabulary.getPrefix());		
		json.put(MODEL, modelFile.getAbsolutePath());
		
		return json;
		
	}
	
}

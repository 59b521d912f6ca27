/*
 * Copies configuration entries between an ILQEDatabaseConfiguration and a directory of UTF-8
 * files, tracked by a JSON manifest. exportConfig writes one randomly named file per matching key
 * and returns a key-to-filename manifest, which importConfig reads back into a target config.
 * exportMetrics groups metric entries into JSON batch files and lists their names under the
 * "files" key, and importMetrics replays each batch. Each import expects the manifest from the
 * matching export and the directory that export wrote to.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.integration.lqe.lib.backup.impl.RestoreException;

import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.config.utils.LQEDatabaseConfigurationBlob;
import com.ibm.team.jis.lqe.config.utils.LQEDatabaseConfigurationString;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;
import com.ibm.team.jis.lqe.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class ImportExportUtils {
	
	/**
	 * Manifest key under which exportMetrics stores the list of batch file names and from which
	 * importMetrics reads them.
	 */
	private static final String FILES = "files";
	
	/**
	 * Runs each key pattern through config.find and writes each String or stream value to its own
	 * file. It returns the key-to-filename manifest, or null when nothing was written, so callers
	 * must handle null.
	 */
	public final static JSONObject exportConfig(ILQEDatabaseConfiguration config, List<String> keyLikes, File destination) throws IOException {
		if ( config == null ) {
			throw new IllegalArgumentException("config must not be null");
		}
		
		if ( destination == null ) {
			throw new IllegalArgumentException("destination must not be null");
		}
		
		if ( !(destination.exists() && destination.isDirectory() ) ) {
			throw new IllegalArgumentException("destination must be an existing directory");
		}
		
		// if keyLikes is null default to backup everything
		if ( keyLikes == null ) {
			keyLikes = new ArrayList<String>();
			keyLikes.add("%%");
		}
		
		JSONObject manifest = new JSONObject();
		
		for (String keyLike : keyLikes) {
			
			// Null patterns are skipped rather than passed to find; a list holding only nulls
			// yields a null result.
			if ( keyLike == null ) {
				continue;
			}
			
			LinkedHashMap<String, Object> result = config.find(keyLike);
			
			Iterator<Map.Entry<String, Object>> it = result.entrySet().iterator();
			
			while ( it.hasNext() ) {
				
				String value = null;
				
				Map.Entry<String, Object> entry = it.next();
				
				// Only ByteArrayInputStream and String values are exported. Any other value type
				// leaves value null, and the entry is silently left out of the manifest.
				if ( entry.getValue() instanceof ByteArrayInputStream ) {
					value = StringUtil.toString((ByteArrayInputStream)entry.getValue());
				} else if ( entry.getValue() instanceof String ){
					value = (String)entry.getValue();
				}
				
				if ( value != null ) {

					// store in a file 
				
					String filename = UUID.randomUUID().toString();
					
					// The file name is a random UUID unrelated to the key, so the manifest is the
					// only link between a key and its data.
					File file = new File(destination,filename);
				
					FileUtils.writeStringToFile(file, value, "UTF-8");
					
					// record where we store it key to filename 
					manifest.put(entry.getKey(), filename);
					
				}
				
			}
			
		}
		
		// an empty manifest is returned as null
		return manifest.size() > 0 ? manifest : null;
		
	}
	
	/**
	 * Takes the manifest and finds the related file objects in from and sets them 
	 * in the LQEDatabaseConfigurationBlob or LQEDatabaseConfigurationString.
	 * 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public static final void importConfig(JSONObject manifest, File from, ILQEDatabaseConfiguration to) throws FileNotFoundException, IOException {
		
		// The manifest is expected to map each key to a file name inside from, as exportConfig
		// produces.
		if ( manifest == null ) {
			throw new IllegalArgumentException("manifest must not be null");
		}
		
		if ( from == null ) {
			throw new IllegalArgumentException("from must not be null");
		}
		if ( to == null ) {
			throw new IllegalArgumentException("to must not be null");
		}
		
		Set<Map.Entry<Object,Object>> entries = manifest.entrySet();
		
		for ( Map.Entry<Object,Object> entry : entries ) {
			
			String key = (String)entry.getKey();
			
			String filename = (String)entry.getValue();
			
			File file = new File(from,filename);
			
			// Entries before a missing file have already been set on to when the exception is
			// thrown, and nothing is undone.
			if ( file.exists() ) {
				
				String value = FileUtils.readFileToString(file, "UTF-8");
				
				// convert to the value type the config stores
				if ( to instanceof LQEDatabaseConfigurationBlob ) {
					// Blob configs get the text back as UTF-8 bytes, matching the UTF-8 encoding
					// used on export. A config of any other type is left unchanged.
					to.setProperty(key, new ByteArrayInputStream(value.getBytes("UTF-8")));
				} else if ( to instanceof LQEDatabaseConfigurationString ) {
					to.setProperty(key, value);
				}
				
			} else {
				throw new FileNotFoundException("Missing expected file");
			}
			
		}
	}
		
	/**
	 * Writes every "metric%" entry into JSON files holding at most entriesPerFile keys each. It
	 * returns {"files": [names]}, and even with no metrics it returns a manifest with an empty
	 * array rather than null.
	 */
	public final static JSONObject exportMetrics(ILQEDatabaseConfiguration config, File destination, long entriesPerFile) throws IOException {	
		
		if ( config == null ) {
			throw new IllegalArgumentException("config must not be null");
		}
		
		if ( !config.getName().equals("lqe.config.metrics") ) {
			throw new IllegalArgumentException("you must provide the metrics string config");
		}
		
		if ( destination == null ) {
			throw new IllegalArgumentException("destination must not be null");
		}
		
		if ( !(destination.exists() && destination.isDirectory() ) ) {
			throw new IllegalArgumentException("destination must be an existing directory");
		}
		
		if ( entriesPerFile < 1 ) {
			throw new IllegalArgumentException("entriesPerFile must be greater then 0");
		}
		
		JSONArray files = new JSONArray();
		
		LinkedHashMap<String,Object> metrics = config.find("metric%");
		
		List<String> orderedKeys = new ArrayList<String>(metrics.keySet());
		
		JSONObject currentData = new JSONObject();
		
		for ( String key : orderedKeys ) {
			
			// The cast assumes the metrics config stores Strings; any other value type throws
			// ClassCastException.
			String value = (String)metrics.get(key);
			
			if ( value == null ) {
				continue;
			}
			
			String type = StorageKeyFactory.getParamFromKey(key, "type");
			
			if ( type == null ) {
				continue;
			}						
			
			Object data;
			
			// sparqlquery values are kept as raw text. Other types are parsed so the batch file
			// embeds a JSON object rather than an escaped string, and values that fail to parse
			// are dropped.
			if ( type.equals("sparqlquery") ) {
				data = value;
			} else {
				// Only if we can parse it do we want to store it
				try {
					data = JSONObject.parse(new StringReader(value));
				} catch ( IOException e ) {
					continue;
				}
			}						
			
			currentData.put(key, data);	
			
			// With entriesPerFile 1000 and 2500 usable metrics, this writes two files of 1000 keys
			// each. The remaining 500 are written by the flush below.
			if ( currentData.size() >= entriesPerFile )  {
								
				// store in a file 
				
				String filename = UUID.randomUUID().toString();
				
				File file = new File(destination,filename);
			
				FileUtils.writeStringToFile(file, currentData.toString(), "UTF-8");
				
				// record the file name in the manifest
				files.add(filename);
				
				// reset
				currentData = new JSONObject();				
				
			}
						
		}
		
		// flush out what remains
		if ( currentData.size() > 0 ) {
			
				// store in a file 
			
				String filename = UUID.randomUUID().toString();
				
				File file = new File(destination,filename);
			
				FileUtils.writeStringToFile(file, currentData.toString(), "UTF-8");
				
				// record the file name in the manifest
				files.add(filename);			
		}
				
		JSONObject manifest = new JSONObject();		
		
		manifest.put(FILES, files);
		
		return manifest;
	}
	
	/**
	 * Takes the manifest, reads the listed metrics data files in from and sets 
	 * each metric in to.
	 * 
	 * @throws RestoreException 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public final static void importMetrics(JSONObject manifest, File from, ILQEDatabaseConfiguration to) throws FileNotFoundException, IOException, RestoreException {
		
		if ( manifest == null ) {
			throw new IllegalArgumentException("manifest must not be null");
		}
		
		if ( from == null ) {
			throw new IllegalArgumentException("from must not be null");
		}
		if ( to == null ) {
			throw new IllegalArgumentException("to must not be null");
		}
		
		// The cast fails with ClassCastException if "files" holds something other than a
		// JSONArray.
		JSONArray files = (JSONArray)manifest.get(FILES);
		
		if ( files == null ) {
			throw new RestoreException("metrics manifest must contain a files key");		
		}
		
		for ( int i = 0; i < files.size(); i++ ) {
			
			String name = (String)files.get(i);
			File file = new File(from,name);
		
			if ( !file.exists() ) {
				throw new RestoreException("The metrics data file must exist. " + file.getAbsolutePath());
			}
			
			String value = FileUtils.readFileToString(file, "UTF-8");

			// A file that parses to null is rejected. Metrics already set from earlier files stay
			// in to.
			JSONObject data = JSONObject.parse(new StringReader(value));
			
			if ( data == null ) {
				throw new RestoreException("Could not parse the metrics data file.");
			}
			
			for ( Object keyObj : data.keySet() ) {
			
				String key = (String)keyObj;
				
				String type = StorageKeyFactory.getParamFromKey(key, "type");
				
				// Keys without a type parameter are skipped, mirroring the filter in
				// exportMetrics.
				if ( type == null ) {
					continue;
				}
				
				String metric;
				
				if ( type.equals("sparqlquery") ) {
					metric = (String) data.get(key);
				} else {				
					// Non-sparqlquery entries were written as JSON objects, so they are serialized
					// back to text here. Every metric is stored as a String regardless of the
					// config's type.
					JSONObject metricJson = (JSONObject)data.get(key);
					metric = metricJson.toString();
				}
											
				to.setProperty(key, metric);			
			}			
		}		
	}
}

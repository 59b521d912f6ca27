/*
 * Stores selected EXIF metadata of image resources as one repository index entry per resource,
 * when enabled by the image.indexer.enabled configuration property. On activation it builds the
 * list of metadata keys to keep, either from a comma-separated indexKeys value in a properties
 * file beside the class or from a fixed set of four default keys. Creation runs the post-update
 * path, and pre-update deletes this indexer's earlier entries so that post-update can write a
 * fresh one. When the indexer is disabled, each of its hooks returns an empty list.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.imageio.EXIFImageReader;
import com.ibm.team.jrs.imageio.IImageReader;
import com.ibm.team.jrs.imageio.MetadataFormatter;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * IJRSResourceIndexer class for extracting keywords from Image file EXIF data.
 * 
 */
public class ImageIndexer extends AbstractResourceIndexer {
	private static final String ENABLED = "image.indexer.enabled";
	/**
	 * Metadata keys to keep; filled by activate and cleared by deactivate, so the hooks rely on
	 * activate having run.
	 */
	private ArrayList<String> properties = null;
	private Boolean enabled = false; // false at startup

	@Override
	protected void activate() {
		super.activate();
		this.properties = new ArrayList<String>();
		Properties config = null;
		InputStream is = this.getClass().getResourceAsStream(
				this.getClass().getSimpleName() + ".properties"); //$NON-NLS-1$
		if (is != null) {
			config = new Properties();
			try {
				config.load(is);
				String indexKeys = config.getProperty("indexKeys"); //$NON-NLS-1$
				// Splits on commas by hand: for "a,b,c" the loop adds a and b and the line after
				// it adds c; spaces around commas are kept as part of the keys.
				int index = indexKeys.indexOf(',');
				while (index >= 0) {
					this.properties.add(indexKeys.substring(0, index));
					indexKeys = indexKeys.substring(index + 1);
					index = indexKeys.indexOf(',');
				}
				this.properties.add(indexKeys);
			} catch (IOException e) {
				// ignore
			}
		}
		// Defaults apply only when the properties file is absent; a file that fails to load still
		// leaves config set, so the defaults are not added.
		if (config == null) {
			// use a default set of properties
			this.properties
					.add(MetadataFormatter.URI + "/Image#Copyright"); //$NON-NLS-1$
			this.properties.add(MetadataFormatter.URI
					+ "/Image#ImageDescription"); //$NON-NLS-1$
			this.properties
					.add(MetadataFormatter.URI + "/Image#Software"); //$NON-NLS-1$
			this.properties.add(MetadataFormatter.URI + "/Image#Artist"); //$NON-NLS-1$
		}
		this.enabled = (getBooleanConfigProperty(ENABLED));
	}

	@Override
	protected void deactivate() {
		super.deactivate();
		this.properties = null;
	}

	@Override
	public List<IIndexEntryHandle> onPostCreate(Resource indexResource)
			throws TeamRepositoryException {
		if (enabled == false) {
			return new ArrayList<IIndexEntryHandle>(0); // no index entries
		}
		// Creation reuses the update path without deleting any earlier entries first.
		return onPostUpdate(indexResource);
	}

	@Override
	public List<IIndexEntryHandle> onPreUpdate(Resource indexResource)
			throws TeamRepositoryException {
		if (enabled == false) {
			return new ArrayList<IIndexEntryHandle>(0); // no index entries
		}
		// Removes the entries built from the earlier content before onPostUpdate writes new ones.
		return deleteIndexEntries(indexResource);
	}

	@Override
	public List<IIndexEntryHandle> onPostUpdate(Resource indexResource)
			throws TeamRepositoryException {
		if (enabled == false) {
			return new ArrayList<IIndexEntryHandle>(0); // no index entries
		}
		List<IIndexEntryHandle> indexEntries = new ArrayList<IIndexEntryHandle>();

		InputStream inputStream = contentAsInputStream(indexResource);
		IndexEntry entry = null;
		try {
			getLog().debug(
					"Processing EXIF data for: " + indexResource.getUri());
			IImageReader reader = new EXIFImageReader();
			reader.processImage(inputStream);
			Map<String, Object> map = MetadataFormatter.formatAsMap(reader);
			Iterator<String> iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				getLog().debug("EXIF " + key + ": " + map.get(key).toString());
				if (this.properties.contains(key)) {
					getLog().info("ImageIndexer adding " + key);
					// One entry is created on the first matching key and shared by all later ones,
					// so an image with no matching keys saves nothing.
					if (entry == null) {
						entry = createIndexEntry(indexResource, indexResource
								.getUri());
					}
					// Each triple's subject is the resource path under /jazz/resources/, its
					// predicate is the metadata key, and its object is the value's text.
					entry.setStringTriple("/jazz/resources/" //$NON-NLS-1$
							+ indexResource.getUri(), key, map.get(key)
							.toString());
				}
			}
			if (entry != null) {
				entry = saveIndexEntry(entry);
				indexEntries.add(entry);
			}
			// At debug level, prints all of the resource's indexed properties to standard output.
			if (getLog().isDebugEnabled()) {
				// print all of the resource's indexed JRS properties
				debugProperties(indexResource, System.out);
			}
		} catch (Exception e) {
			// Any failure, including while reading or saving, is logged, and the entries gathered
			// so far are returned, which may be an empty list.
			getLog().error("Error creating image, exception:", e);
		}
		return indexEntries;
	}
}

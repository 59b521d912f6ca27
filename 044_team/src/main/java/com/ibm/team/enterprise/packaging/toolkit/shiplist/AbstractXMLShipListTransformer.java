package com.ibm.team.enterprise.packaging.toolkit.shiplist;

import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.ManifestWriter;

import java.io.File;
import java.util.Map;

/**
 * Abstract ship list transformer working on XML-based ship list manifests.
 */
public abstract class AbstractXMLShipListTransformer extends AbstractShipListTransformer {
	
	/** Static definition of the asterix character */
	protected final String ASTERIX_CHAR = "*"; //$NON-NLS-1$

	public AbstractXMLShipListTransformer(String existingShipListPath, String referenceListPath, String outputShipListPath, boolean isZOS) throws Exception {
		super(existingShipListPath, referenceListPath, outputShipListPath, isZOS);
	}

	/**
	 * The existing ship list path is also used as the output path, so the ship list is transformed
	 * in place.
	 */
	public AbstractXMLShipListTransformer(String existingShipListPath, String referenceListPath, boolean isZOS) throws Exception {
		this(existingShipListPath, referenceListPath, existingShipListPath, isZOS);
	}

	/** 
	 * Reformat the outputShipList by reading it as a manifest, writing it to a temporary file and replacing the original with it 
	 */
	@SuppressWarnings("nls")
	@Override
	final protected void formatShipList(){
		try { /* format the ship list from the XML Manifest */
			// The formatted copy is written beside the output as "<name>.tmp". It replaces the
			// original only after the original is deleted, so if deletion fails the original
			// stays.
			File tmpOutputShipList = new File(this.outputShipList.getAbsolutePath()+".tmp");
			Manifest manifest = ManifestReader.getInstance().getManifest(this.outputShipList);
			String encoding = "UTF-8";
			// z/OS ship lists are written in the EBCDIC code page IBM-1047. All others are written
			// in UTF-8.
			if(isZOS)
				encoding = "IBM-1047";
			ManifestWriter.getInstance().write(tmpOutputShipList, encoding, manifest );
			
			if (this.outputShipList.delete()) {
				tmpOutputShipList.renameTo(this.outputShipList);
			} 

		} catch (Exception e) {
			// Errors are only printed, so a formatting failure leaves the unformatted ship list
			// and does not stop the caller.
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}

	@SuppressWarnings("nls")
	protected String 
	getContainerType(String containerName, Map<String, String> referenceListDefinedContainers) {
		String resultType = null;
		/* assume that the container types in the reference list override the system types in the ship list */
		resultType = referenceListDefinedContainers.get( containerName );
		// A container listed in the reference list keeps that type. Any other container falls back
		// to the platform type supplied by the subclass.
		if (null == resultType) { // try the system
			resultType = getSystemContainerType();
		}
		return resultType;
	}
	
	@SuppressWarnings("nls")
	protected String 
	getResourceType(String resolvedContainerType) {
		String resultType = null;
		/* if the resolved container is of type Directory, the resource is of type File*/
		if ("directory".equalsIgnoreCase(resolvedContainerType)) {
			resultType = "file";
		} else {
			resultType = getSystemResourceType();
		}
		return resultType;
	}

	protected abstract String getSystemResourceType();

	protected abstract String getSystemContainerType();
}

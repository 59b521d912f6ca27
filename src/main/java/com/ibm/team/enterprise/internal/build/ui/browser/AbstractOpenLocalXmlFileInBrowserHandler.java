package com.ibm.team.enterprise.internal.build.ui.browser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * Base class for open local file in browser handlers
 * 
 *
 */
public abstract class AbstractOpenLocalXmlFileInBrowserHandler extends
		AbstractOpenLocalFileInBrowserHandler {
	
	/**
	 * Transform output xml file to an html file using XSLT
	 * 
	 * @param xmlStreamContent the input xml stream
	 * @param xslStreamContent the xslt file input stream
	 * @param file where the html content will be stored
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	protected void transformXml2Html(InputStream xmlStreamContent, InputStream xslStreamContent,
			File file) throws TransformerFactoryConfigurationError,
			TransformerException {
		Source xmlSource = new StreamSource(xmlStreamContent);
		Source xslSource = new StreamSource(xslStreamContent);
		Transformer transformer = TransformerFactory.newInstance().newTransformer(xslSource);
		transformer.transform(xmlSource, new StreamResult(file));
	}
	
	/**
	 * Converts image descriptor image data into a file
	 * 
	 * @param imageDesc the image descriptor to read image data from
     * @param file the file to write image data to
	 */
	protected void writeImageDataToFile(ImageDescriptor imageDesc, File file) throws IOException{
        writeImageDataToFile(imageDesc, file, false);
    }
    
	/*
	 * Writes image descriptor image data into a file
	 * 
	 * @param imageDesc the image descriptor to read image data from
	 * @param file the file to write to the data
	 * @param overwrite if true, write and overwrite anyways, if false, check and only write when file doesn't exist else skip.
	 */
	protected void writeImageDataToFile(ImageDescriptor imageDesc, File file, boolean overwrite) throws IOException{
	    FileOutputStream fos = null;
		if(!file.exists() || overwrite) {
			try {
			    ImageLoader imageLoader = new ImageLoader();
			    imageLoader.data = new ImageData[] { imageDesc.getImageData() };
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    imageLoader.save(baos, SWT.IMAGE_GIF);
				fos = new FileOutputStream(file);
	            fos.write(baos.toByteArray());
	            fos.flush();
			}
			finally {
			    if (fos != null)
			        fos.close();
			}
		}
	}
}

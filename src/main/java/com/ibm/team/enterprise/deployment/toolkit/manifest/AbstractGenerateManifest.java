package com.ibm.team.enterprise.deployment.toolkit.manifest;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Base class holding the input deltaDeploy manifest and the generated output
 * manifest, and writing out the generated document.
 * 
 */
public class AbstractGenerateManifest {
   // Input deltaDeploy manifest
   protected File inputManifest = null;
   
   // Generated output rollback manifest
   protected File outputManifest = null;

   /**
    * Set up the input manifest and create the output manifest file.
    * @param deltaDeployManifestPath
    * @param rollbackManifestPath
    * @throws IOException 
    */
   public AbstractGenerateManifest(String deltaDeployManifestPath, String rollbackManifestPath) throws IOException {
     inputManifest = new File(deltaDeployManifestPath);
     outputManifest = new File(rollbackManifestPath);
     // Creates an empty file only if none exists; an existing file is kept without error and later
     // overwritten by saveRollbackFile.
     outputManifest.createNewFile();
   }

   /**
    * Write out the modified rollback manifest.
    * 
    * @param document The document to be written to the output manifest file.
    * @throws TransformerException 
    * @throws TransformerFactoryConfigurationError 
    */
   public void saveRollbackFile(Document document) throws TransformerFactoryConfigurationError, TransformerException {      
     // The transformer writes the DOM as indented XML straight into the output manifest file.
     Transformer tFormer = TransformerFactory.newInstance().newTransformer();
         
     // Set output properties for the transformer
     tFormer.setOutputProperty(OutputKeys.METHOD, "xml");  //$NON-NLS-1$
     tFormer.setOutputProperty(OutputKeys.INDENT, "yes");  //$NON-NLS-1$
    
     // Create the source and result to be transformed, the result is the rollback manifest.       
     Source source = new DOMSource(document);
     // Goes through the accessor so subclasses overriding it change where the document is written.
     Result result = new StreamResult(getOutputManifestFile());
     
     tFormer.transform(source, result);
   }
   
   /**
    * Accessor method to retrieve the generated output manifest file.
    */
   public File getOutputManifestFile() {
     return outputManifest;
   }
}

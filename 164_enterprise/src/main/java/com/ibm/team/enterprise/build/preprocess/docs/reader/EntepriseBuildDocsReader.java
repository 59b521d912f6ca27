/*
 * Streams an XML document attached to a build result and hands each StAX event to a subclass.
 * parse first asks the subclass for a file name and finds the build result's extended artifact
 * contribution with that name through the team build service. It then copies that contribution's
 * content to a temporary file through the content service. Finally it feeds every event from the
 * file to doParse and returns fParseResult, which subclasses may set. getReaderForType builds a
 * concrete reader only after that reader's static validateInput accepts the handle. Service
 * references come from one static locator shared by all readers and are cached per instance on
 * first use.
 */
package com.ibm.team.enterprise.build.preprocess.docs.reader;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.enterprise.build.common.docs.IEntepriseBuildDoc;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.services.common.locator.EntepriseServiceLocator;
import com.ibm.team.enterprise.services.common.locator.IEntepriseServiceLocator;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Abstract class to parse build documents
 */
public abstract class EntepriseBuildDocsReader implements IEntepriseBuildDoc {

    /**
     * Selects which concrete reader getReaderForType builds; each constant maps to one reader
     * class.
     */
    public static enum ReaderType {
        BUILDBABLEFILES,
        BUILDCOMPONENTS
	}
    
    /** service locator instance*/
    private static IEntepriseServiceLocator fServicesLocator = EntepriseServiceLocator.getServiceLocator();

    /**
     * Service handles start null and are filled by their getters on first call, then reused for
     * the life of the reader.
     */
    private IContentService fContentService;
    private ITeamBuildService fBuildService;
    private IServerSideSystemDefinitionService fSysDefService;
    private IScmService fScmService;
    
    /** Parsed result when applicable */
    protected Object fParseResult;
    
    /** Build result handle to get artifacts to parse*/
    private IBuildResultHandle fResultHandle;
    
	/**
	 * validateInput is static, so each call binds at compile time to the method visible on the
	 * named class. A rejected handle, or a type with no case, reaches the throw at the end, so
	 * this method never returns null.
	 */
	public static EntepriseBuildDocsReader getReaderForType(ReaderType type, IBuildResultHandle resultHandle) throws TeamRepositoryException {
        switch (type) {
            case BUILDBABLEFILES:
                if (BuildableFilesReader.validateInput(resultHandle)) {
                    return new BuildableFilesReader(resultHandle);
                }
                break;
            case BUILDCOMPONENTS:
                if (BuildComponentsReader.validateInput(resultHandle)) {
                    return new BuildComponentsReader(resultHandle);
                }
                break;
            default:
                break;
        }
        throw new TeamRepositoryException(Messages.EntepriseBuildDocsReader_0);
	}
	
	/* package */EntepriseBuildDocsReader(IBuildResultHandle handle) {
	    fResultHandle = handle;
	}
	
	/**
	 * @return the resultHandle
	 */
	protected final IBuildResultHandle getBuildResultHandle() {
		return fResultHandle;
	}

	/**
	 * Subclasses override this method to know if the input for this reader is
	 * valid. Callers should first validate the input using this method before
	 * using the subclass to read the doc.
	 * 
	 * @return boolean
	 */
	protected static boolean validateInput(IBuildResultHandle resultHandle) {
	    // The base check accepts every handle; a subclass declaring its own static validateInput
	    // hides this one rather than overriding it.
	    return true;
	}

	/**
	 * Parse the xml doc
	 */
	public Object parse() throws TeamRepositoryException {

		try {
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// Disables external entity support, so entity references to outside resources are not
			// resolved while reading.
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			// If no contribution matches, the file is null and the FileInputStream constructor
			// throws NullPointerException, which is not wrapped like the errors caught below.
			InputStream input = new FileInputStream(getDocumentFileFromBuild(getFileName()));
			try {
				XMLEventReader eventReader = inputFactory.createXMLEventReader(input);

				while (eventReader.hasNext()) {

					// Every event, including start and end of document, reaches doParse in
					// document order; the subclass keeps any state it needs across calls.
					doParse(eventReader.nextEvent());
				}
			} finally {
				// The close runs in finally, so the file handle is released even when doParse or
				// the event reader throws.
				input.close();
			}
		} catch (IOException e) {

			// IO and XML stream failures are both rethrown as TeamRepositoryException, so callers
			// deal with a single checked type.
			throw new TeamRepositoryException(e);
		} catch (XMLStreamException e) {

			throw new TeamRepositoryException(e);
		}

		// Returns whatever the subclass stored during doParse, or null if it stored nothing.
		return fParseResult;
	}

	protected abstract void doParse(XMLEvent evt) ;

	/**
	 * Name compared against each contribution's file name property to pick the document to parse.
	 */
	protected abstract String getFileName();
	
	// helper methods to get hold of required service impls
	
	protected final IContentService getContentService() throws TeamRepositoryException
	{
	    // First call looks the service up through the shared locator; later calls reuse the cached
	    // reference.
	    if (fContentService == null) {
	        fContentService = (IContentService) fServicesLocator.getService(IContentService.class);
	    }
		return fContentService;
	}

    protected final ITeamBuildService getTeamBuildService() throws TeamRepositoryException {
        if (fBuildService == null) {
            fBuildService = (ITeamBuildService) fServicesLocator.getService(ITeamBuildService.class);
        }
        return fBuildService;
    }
    
    protected final IServerSideSystemDefinitionService getSysDefsService() throws TeamRepositoryException {
        if (fSysDefService == null) {
            fSysDefService = (IServerSideSystemDefinitionService) fServicesLocator.getService(IServerSideSystemDefinitionService.class);
        }
        return fSysDefService;
    }
    
    protected final IScmService getScmService() throws TeamRepositoryException {
        if (fScmService == null) {
            fScmService = (IScmService) fServicesLocator.getService(IScmService.class);
        }
        return fScmService;
    }
	
    private File readDataToTempFile(IContent sourceContent) throws IOException, TeamRepositoryException {
		
		// Locks on this reader so concurrent calls on the same instance fetch content one at a
		// time; createTempFile still gives each call its own uniquely named file.
		synchronized(this) {
			File file = File.createTempFile("rtc", ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$

			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Streams the stored content into the file; the stream is closed in finally even
				// when retrieval fails, and the exception then propagates.
				getContentService().retrieveContent(sourceContent, fos);
			} finally {
				fos.close();
			}
			
			return file;
		}
	
	}
	
	
    protected File getDocumentFileFromBuild(String originalFile) throws IOException, TeamRepositoryException {
		
		File newFile = null;
		
		// Requests only the extended artifact contributions of this build result.
		IBuildResultContribution[] previousContributions = 
		getTeamBuildService().getBuildResultContributions(fResultHandle,
											new String[] {IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID});
															
		if (previousContributions.length > 0) {
		   for (IBuildResultContribution contribution : previousContributions) {
               String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
               // The first contribution whose name equals originalFile and has a non-null file
               // path wins. The path is only tested for null; the bytes come from the
               // contribution's data.
               if (fileName.equals(originalFile)) 
               {
                        String filePath = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_PATH);
                        
                        if (filePath!=null) 
                        {
                            newFile = readDataToTempFile(contribution.getExtendedContributionData());
                            break;
                        }
               }
		   }
		}
		
		// Stays null when no contribution matches.
		return newFile;
	}

	
    // fetches the versionable state; the result is not kept, so null is returned
    protected final IVersionable getVersionable(UUID versionableUUID, UUID stateUUID)
    {
        IVersionable v = null;
        // Builds a file item handle from the item and state UUIDs; any TeamRepositoryException
        // from the fetch, including item not found, is swallowed, so the method never throws.
        IVersionableHandle vh = (IVersionableHandle)IFileItem.ITEM_TYPE.createItemHandle(versionableUUID, stateUUID);
        try{
           
            getScmService().fetchState(vh,null,null);
            
        } catch(ItemNotFoundException infe){
            // just continue ..
        } catch(TeamRepositoryException tre) {
            // ignored
        }
        return v;
    }
	
}

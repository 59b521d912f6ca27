package com.ibm.team.connector.scm.importer.basecc;

import static com.ibm.team.connector.scm.importer.basecc.ImporterUtils.PN_ELEMENT_TARGET_ELEMENT_UNIVERSAL_SELECTOR;

import com.ibm.rational.wvcm.ct.CTLocation;
import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.interop.ResourceVerifier;
import com.ibm.rational.wvcm.interop.ResourceVerifier.Context;
import com.ibm.rational.wvcm.interop.ResourceVerifier.Context.CRType;
import com.ibm.rational.wvcm.interop.ResourceVerifier.LinkVerifier;
import com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchHandler;
import com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchKind;
import com.ibm.rational.wvcm.interop.ResourceVerifier.ValueUnmatchedKind;
import com.ibm.team.connector.scm.importer.basecc.BaseCcVersionVerifier.VerifierWarningWriter;
import com.ibm.team.connector.scm.importer.basecc.WarningWriter.WarningKind;
import com.ibm.team.repository.common.util.NLS;

import java.util.Date;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.ControllableSymbolicLink;
import javax.wvcm.Feedback;
import javax.wvcm.Location;
import javax.wvcm.Resource;
import javax.wvcm.VersionHistory;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This adds support for verification of elements that could be either symbolic links,
 * or hard links that were converted to symbolic links.
 * Possible link targets are collected in advance through addTargetElement; targets
 * not collected that way are resolved during verification.
 */
public class HardLinkVerifier implements LinkVerifier {

    private final CTProvider ctp;
    private final ResourceUnmatchHandler unmatchHandler;
	private final VerifierWarningWriter ww;
	private final Feedback f;

    /**
     * Maps element universal selectors to target names. The names are {@link String}s.
     */
    private USelMap<String> elementUSelToTargetName = new USelMap<String>();

    /**
     * Maps element universal selectors to target locations. The locations are {@link Location}s.
     */
    private USelMap<Location> elementUSelToTargetLoc = new USelMap<Location>();

    /**
     * Creates and initializes a new {@link HardLinkVerifier} instance.
     *
     * @param ctp is a {@link CTProvider} object
     * @param unmatchHandler is the handler called on value mismatches
	 * @param ww is the warning writer to which warnings are reported
	 * @param f is the {@link Feedback} object, used to send info messages
     */
	public HardLinkVerifier( CTProvider ctp, ResourceUnmatchHandler unmatchHandler,
			VerifierWarningWriter ww, Feedback f ) {
        this.ctp = ctp;
        // A null handler is replaced by the no-op handler, so notifyUnmatched can be called
        // without a null check.
        this.unmatchHandler = ( unmatchHandler != null
				? unmatchHandler : ResourceVerifier.NULL_RESOURCE_UNMATCH_HANDLER );
		this.ww = ww;
		this.f = f;
    }

    /**
     * This is called for preprocessing CTs during the pre-verification pass.
     * It adds `thatCR` as a possible target, if `thisCR` isn't a link itself.
     *
     * @param thisCR is the import/Jazz CR with link information
     * @param thatCR is the export/clearcase CR holding most of the CR information
     * @throws WvcmException
     */
    @Override
	public void addTargetElement( ControllableResource thisCR, ControllableResource thatCR )
    		throws WvcmException {
    	// Runs in the pre-verification pass, so targets are recorded before any link that refers
    	// to them is verified.
    	addPossibleTarget( thisCR, thatCR );
    }

    /**
     * This is called for symbolic link verification.
     *
     * @param relativePath is the relative path associated with the root versions
     * @param thisCR is the import/Jazz CR with link information
     * @param thatCR is the export/clearcase CR holding most of the CR information
     * @throws WvcmException
     */
    @Override
	public void verify( IPath relativePath, ControllableResource thisCR, ControllableResource thatCR )
    		throws WvcmException {
     	verifyLink( relativePath, thisCR, thatCR );
    }

    /**
     * Records the ClearCase element as a possible link target, unless the Jazz resource
     * is a symbolic link.
     *
     * @param jazzCR is the Jazz resource
     * @param ccCR is the matching ClearCase resource
     * @throws WvcmException
     */
    private void addPossibleTarget( ControllableResource jazzCR, ControllableResource ccCR )
    		throws WvcmException {
    	// Only resources that are not symbolic links in Jazz are recorded as targets
    	boolean isTarget = false;
    	if ( !(ResourceVerifier.isSymLink( jazzCR )) ) {
    		isTarget = true;
    	}
    	if ( isTarget ) {
        	// Both maps are keyed by the ClearCase element, so a later converted link can find its
        	// target by that key.
        	String elementUSel = getCcElementUSel( ccCR );
        	elementUSelToTargetName.put( elementUSel, getCcElementDisplayName( ccCR ));
        	elementUSelToTargetLoc.put( elementUSel, ccCR.location());
    	}
    }

    /**
     * Verify a link whose source might be a clearcase symbolic link or a hard link that
     * has been converted to a symlink.
     *
     * @param relativePath is the relative path incorporating path map
     * @param jazzCR is the Jazz version CR that we're verifying
     * @param ccCR is the ClearCase version CR that we're verifying
     * @throws WvcmException
     */
    private void verifyLink( IPath relativePath, ControllableResource jazzCR, ControllableResource ccCR )
    		throws WvcmException {
    	// Precondition: jazzCR must be a symbolic link. Otherwise the assertion throws.
    	boolean isTrue = ResourceVerifier.isSymLink( jazzCR );
		Assert.isTrue( isTrue, "Jazz CR must be a symbolic link" ); //$NON-NLS-1$

    	String elementUSel = getCcElementUSel( ccCR );

    	// Form the typical context based on jazzCR
    	Context context = ResourceVerifier.createDefaultContext( relativePath, CRType.SYMBOLIC_LINK );

    	// Obtain the element universal selector of the target
    	String targetElementUSel = getJazzTargetElementUniversalSelector( jazzCR );

    	// Null means the Jazz link was not converted from a hard link. Otherwise it holds the
    	// selector of the target element.
    	if ( targetElementUSel == null ) {
    		// Not a hard link converted to a symbolic link
        	if ( !(ResourceVerifier.isSymLink( ccCR )) ) {
    			unmatchHandler.notifyUnmatched( ResourceUnmatchKind.THAT_CR_IS_NOT_SYMLINK, jazzCR, ccCR, context );
        	} else {
            	ResourceVerifier.verifySymLinks( relativePath,
            			(ControllableSymbolicLink)jazzCR,
            			(ControllableSymbolicLink)ccCR,
            			unmatchHandler );
        		// Verify clones match
        		ResourceVerifier.verifyClones( relativePath, jazzCR, ccCR, unmatchHandler, context );
        	}
        	// Plain links are recorded under their element too, so a later converted link to the
        	// same element finds a name.
        	elementUSelToTargetName.put( elementUSel, getCcElementDisplayName( ccCR ));
        	elementUSelToTargetLoc.put( elementUSel, ccCR.location());

    	} else {
        	// Targeted symbolic link that may have been converted from a non-importable hardlink
    		f.notifyActive( NLS.bind( Messages.BaseCcVersionVerifier_INFO_CONVERTED_SYMBOLIC_LINK ,
    				context.getRelativePath().toPortableString()));
    		ww.printWarningLn( WarningKind.CONVERTED_SYMBOLIC_LINK , context.getRelativePath().toPortableString());

    		// Verify the target element universal selector
    		ResourceVerifier.verifyValues( relativePath, ValueUnmatchedKind.VALUE_TARGET_ELEMENT_UNIVERSAL_SELECTOR,
    				targetElementUSel, elementUSel, jazzCR, ccCR, unmatchHandler, context );

    		// When ClearCase also holds a symbolic link, its checked-in target and directory flag
    		// are compared directly.
    		if ( ResourceVerifier.isSymLink( ccCR )) {
    			String ccLinkTarget = ResourceVerifier.getCheckedInTargetLocation( ccCR );
    			String jazzLinkTarget = ResourceVerifier.getCheckedInTargetLocation( jazzCR );
    			ResourceVerifier.verifyValues( relativePath, ValueUnmatchedKind.VALUE_LINK_TARGET,
        				jazzLinkTarget, ccLinkTarget, jazzCR, ccCR, unmatchHandler, context );
    			Boolean ccTargetIsFolder = ResourceVerifier.getTargetIsFolder( ccCR );
    			Boolean jazzTargetIsFolder = ResourceVerifier.getTargetIsFolder( jazzCR );
    			ResourceVerifier.verifyValues( relativePath, ValueUnmatchedKind.VALUE_IS_DIRECTORY_LINK,
        				jazzTargetIsFolder, ccTargetIsFolder, jazzCR, ccCR, unmatchHandler, context );

    		} else {
        		// We'll resolve the link target ourselves
    			String targetName;
    			ControllableResource targetCR = null;

            	// Because the element is shared, the source's own selector finds the target
            	// recorded by addTargetElement.
            	targetName = elementUSelToTargetName.get( elementUSel );
    			if ( targetName == null ) {
    				// Form a target CR based on the ccCR's parent
    				String linkTarget = ResourceVerifier.getCheckedInTargetLocation( jazzCR );
    				IPath linkTargetPath = new Path( linkTarget );
    				// An absolute target is not resolved, so nothing is recorded for it.
    				if ( !(linkTargetPath.isAbsolute())) {
        				Location linkTargetLoc = getLinkTargetLocation( ccCR.location().parent(), linkTargetPath );
        				try {
            				// Read the displayName looking for any error
    	            		ControllableResource cr = ctp.controllableResource( linkTargetLoc );
    	            		cr = (ControllableResource)cr.doReadProperties( InteropUtilities.PR_DN );
    	                	targetName = cr.getDisplayName();
    	                	targetCR = cr;
        				} catch ( WvcmException e ) {
                			// A missing target still has a display name from its location
                			if ( e.getReasonCode() == ReasonCode.NOT_FOUND
                					&& linkTargetLoc instanceof CTLocation ) {
        	                	targetName = ((CTLocation) linkTargetLoc).getDisplayName();
                			}
        				}
    				}
    				// On this path the link target text is not compared. The maps are only filled
    				// for later lookups.
    				if ( targetName != null ) {
    					elementUSelToTargetName.put( elementUSel, targetName );
    				}
    				if ( targetCR != null ) {
    					elementUSelToTargetLoc.put( elementUSel, targetCR.location());
    				}
    			} else {
    				// Read the displayName looking for any error
    				Location targetLoc = elementUSelToTargetLoc.get( elementUSel );
    				// Without a cached location, targetCR stays null and the folder check below is
    				// skipped.
    				if ( targetLoc != null ) {
	            		targetCR = ctp.controllableResource( targetLoc );
	            		targetCR = (ControllableResource)targetCR.doReadProperties( InteropUtilities.PR_DN );
    				}

        			// Construct targetName relative to the source element
        			String baseName = getCcElementDisplayName(
        					ctp.controllableResource( ccCR.location().parent()));
            		IPath linkTargetPath = new Path( targetName );
    				// Example: baseName "vob/dir" and targetName "vob/other/f" give "../other/f".
    				linkTargetPath = linkTargetPath.makeRelativeTo( new Path( baseName ));

    				// Compare the ClearCase and Jazz link targets
            		String ccLinkTarget = linkTargetPath.toPortableString();
        			String jazzLinkTarget = ResourceVerifier.getCheckedInTargetLocation( jazzCR );
        			ResourceVerifier.verifyValues( relativePath, ValueUnmatchedKind.VALUE_LINK_TARGET,
            				jazzLinkTarget, ccLinkTarget, jazzCR, ccCR, unmatchHandler, context );
    			}

    			if ( targetCR != null ) {
        			// A symbolic link is not counted as a folder target, even if it is also a
        			// ControllableFolder.
        			Boolean ccTargetIsFolder = ( targetCR instanceof ControllableFolder
        					&& !( targetCR instanceof ControllableSymbolicLink ) );
        			Boolean jazzTargetIsFolder = ResourceVerifier.getTargetIsFolder( jazzCR );
        			ResourceVerifier.verifyValues( relativePath, ValueUnmatchedKind.VALUE_IS_DIRECTORY_LINK,
            				jazzTargetIsFolder, ccTargetIsFolder, jazzCR, ccCR, unmatchHandler, context );
    			}
    		}

    		// Verify creation date is correct
			Date ccCreationDate = ResourceVerifier.getCreationDate( ccCR );
			Date jazzCreationDate = ResourceVerifier.getCreationDate( jazzCR );
			ResourceVerifier.verifyValues( relativePath, ValueUnmatchedKind.VALUE_CREATION_DATE,
    				jazzCreationDate, ccCreationDate, jazzCR, ccCR, unmatchHandler, context );
    	}
    }

    /**
     * Returns the generic link target location based on the container and relative
     * link target path provided.
     *
     * @param loc is the container to start with
     * @param relativeLinkTargetPath is a link target path relative to the link source
     * @return the {@link Location} that is the generic link target
     * @throws WvcmException
     */
    private static Location getLinkTargetLocation( Location loc, IPath relativeLinkTargetPath )
    		throws WvcmException {
        // Example: starting at /a/b, the path "../c/./d" leads to /a/c/d. The resulting location
        // is not checked for existence here.
        for ( String s: relativeLinkTargetPath.segments() ) {
    		if ( s.equals( "." )) { //$NON-NLS-1$
    			// Stay the same
    		} else if ( s.equals( ".." )) { //$NON-NLS-1$
    			loc = loc.parent();
    		} else {
    			loc = loc.child( s );
    		}
        }
        return loc;
    }

    /**
     * Retrieves the Jazz target element universal selector; if not null then it has been
     * converted from a clearcase hard link.
     *
     * @param jazzCR is the Jazz resource
     * @return the Jazz target element universal selector, or null
     * @throws WvcmException
     */
    private String getJazzTargetElementUniversalSelector( ControllableResource jazzCR )
    		throws WvcmException {
    	String jazzTargetElementUSel = (String)InteropUtilities.getOrReadProperty( jazzCR,
    			PN_ELEMENT_TARGET_ELEMENT_UNIVERSAL_SELECTOR,
    			null );
    	return jazzTargetElementUSel;
    }

    /**
     * Retrieves the ClearCase element universal selector.
     *
     * @param ccCR is the ClearCase resource
     * @return the ClearCase element universal selector
     * @throws WvcmException
     */
    private String getCcElementUSel( ControllableResource ccCR )
    		throws WvcmException {
    	// The key is the element's version history identifier. The cast expects that property to
    	// be a VersionHistory.
    	return ((VersionHistory)InteropUtilities.getOrReadProperty(
    			ccCR, ControllableResource.VERSION_HISTORY, null)).getResourceIdentifier();
    }

    /**
     * Retrieves the ClearCase element display name
     *
     * @param ccCR is the {@link ControllableResource} for the clearcase element
     * @return the clearcase element display name
     * @throws WvcmException
     */
    private String getCcElementDisplayName( ControllableResource ccCR )
    		throws WvcmException {
    	return (String)InteropUtilities.getOrReadProperty(
    			ccCR, Resource.DISPLAY_NAME, null);
    }

}

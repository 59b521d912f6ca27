/*
 * Looks up a contributor's directory ID through one web service, then loads that person's photo
 * from an image web service as SWT image data. The public method calls getCNum first and requests
 * the image only when the ID has exactly CNUM_LENGTH characters. IDs are cached per contributor
 * item UUID in a static map shared by all callers.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class BluePagesPhoto {
	
	private static final boolean DEBUG= false;
	private static final String BLUEPAGES_IMAGE_WEBSERVICE = "http://photos.example/photo/ImageServlet.wss/"; //$NON-NLS-1$
	private static final int CNUM_LENGTH = 9;
	/**
	 * Empty strings are cached too, so a failed lookup is not repeated for that contributor.
	 */
	private static final HashMap<String, String> fgMacNameToCNum = new HashMap<String, String>();

	public static ImageData getPhotoFromBluepages(IContributor user, IProgressMonitor pm) throws TeamRepositoryException {
		String cnum = getCNum(user);
		// An empty ID from a failed lookup fails this check, so no image is requested and null is
		// returned.
		if (cnum.length() == CNUM_LENGTH) {			
			try {
				URL url = new URL(BLUEPAGES_IMAGE_WEBSERVICE + cnum + ".jpg"); //$NON-NLS-1$
				ImageDescriptor descriptor= ImageDescriptor.createFromURL(url);
				Image image= descriptor.createImage();
				ImageData imageData= image.getImageData();
				image.dispose();
				// Images of exactly 115 by 97 pixels give null, the same result as no photo.
				if (imageData.width != 115 || imageData.height != 97) {
					return imageData;
				}
			} catch (MalformedURLException e) {
				throw new TeamRepositoryException(e);
			}
		}
		return null;
	}
	
	private static String getCNum(IContributor user){
		String uuid = user.getItemId().getUuidValue();
		String cNum = fgMacNameToCNum.get(uuid);
		if( cNum == null) {
			String key = user.getEmailAddress().trim();
			// The key is looked up as an address only when it contains an @ after its first
			// character; otherwise a fuzzy name search is used.
			boolean keyIsEMail = key.indexOf('@') > 0;
			String method = keyIsEMail ? "byInternetAddr" : "allByNameFuzzyLite";       //$NON-NLS-1$ //$NON-NLS-2$
			cNum= ""; //$NON-NLS-1$
			String eMail=keyIsEMail ? key : ""; //$NON-NLS-1$
			String queryArg = key;
			if( !keyIsEMail) {
				// search with the second name part first, then the first one
				if( key.indexOf(" ") > 0) { //$NON-NLS-1$
					// For a key of "First Last" the query becomes "Last%20First", with %20 being
					// an encoded space. Only the first two space-separated parts are used.
					String[] split = key.split(" ");//$NON-NLS-1$
					if( split.length > 1)
						queryArg = new StringBuilder(split[1]).append("%20").append(split[0]).toString(); //$NON-NLS-1$
				}
			}
			try {
				URL pageURL = new URL(new StringBuilder("http://directory.example/api/wsapi?").append(method).append("=").append(queryArg).toString());          //$NON-NLS-1$ //$NON-NLS-2$
				BufferedReader in = new BufferedReader(new InputStreamReader(pageURL.openStream()));
				String line = null;
				// Stops once both an ID and an address are known; until then, later matching lines
				// overwrite earlier values.
				while ((line = in.readLine()) != null) {
					if (line.indexOf("CNUM: ") >= 0) {//$NON-NLS-1$
						cNum = line.substring("CNUM: ".length()); //$NON-NLS-1$
					} else if(line.indexOf("INTERNET: ") >= 0){ //$NON-NLS-1$
						eMail = line.substring("INTERNET: ".length()); //$NON-NLS-1$
					} 
					if( !cNum.equals("") && !eMail.equals("")) //$NON-NLS-1$ //$NON-NLS-2$
							break;
				}
				in.close();
			} catch (IOException e) {
			}
			fgMacNameToCNum.put(uuid,cNum);
		}
		
		return cNum;
	}
	
}

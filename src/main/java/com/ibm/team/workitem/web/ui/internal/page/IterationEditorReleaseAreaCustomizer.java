/*
 * Fills an optional area in the iteration editor with the releases scheduled for the selected
 * iteration, then tells the editor whether the area was used. handleCustomize sends a REST request
 * for the iteration's releases. When a non-empty list comes back, it sorts the releases by name
 * and builds a caption followed by a wrapped, comma-separated list of link elements. It then
 * appends these to the supplied area and reports true. An empty iteration id or an empty result
 * reports false, while a failed request only logs the error message.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.process.web.ui.internal.admin.projects.IterationEditorCustomizedAreaCreatorRegister;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.client.dtos.ReleaseDTO;
import com.ibm.team.workitem.web.client.internal.ConfigurationManagementProcessClient;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

/**
 * @category Releases
 * Provides the logic to determine whether the release area should be created
 * and creates the area with the necessary content.
 *
 */
public class IterationEditorReleaseAreaCustomizer extends DojoObject {
    /**
     * Threshold on the running name length of a line; it is checked before a release is added, so
     * a line can run past it.
     */
    private static int RELEASES_MAX_CHARS_PER_LINE = 40;
    private static String PADDING_LEFT_DEFAULT = "10px";
    private static String SPAN_PADDING_TOP = "10px";
    private static String SPAN_PADDING_BOTTOM = "3px";
    /**
     * Inline-block lets the caption span's top and bottom padding take up layout space, which a
     * plain inline span would not.
     */
    private static String SPAN_DISPLAY_STYLE = "inline-block";

    /* @category Releases
     * Create and populate the customized area if necessary (see createCustomizedAreaArgs)
     * @param args
     */
    public static void handleCustomize(final IterationEditorCustomizedAreaCreatorRegister.CreateCustomizedAreaArgs args) {
        // get the selected iteration item id
        if (args.iterationItemId == null || args.iterationItemId.length() == 0) {
            // No iteration id, so don't show releases area.
            args.isCustomizedCallback(false);
        } else {
            // create the parameters
            ConfigurationManagementProcessClient.ParamsGetReleasesForIteration params = new ConfigurationManagementProcessClient.ParamsGetReleasesForIteration();
            // project area
            params.projectAreaItemId = args.projectAreaItemId;
            // iteration
            params.iterationItemId = args.iterationItemId;

    		// set up callbacks for the releases request
    		ServiceResponseHandler.IServiceResponseCallback<ReleaseDTO[]> onComplete = new ServiceResponseHandler.IServiceResponseCallback<ReleaseDTO[]>() {
    		    @Override
    		    public void invoke(ReleaseDTO[] releases) {
    		        // Null and empty arrays both report false and leave the area untouched.
    		        if (releases != null && releases.length > 0) {
    		        	ReleaseDTO[] sortedReleases = sortReleasesByName(releases);

    		        	
    		            HTMLElement span = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.SPAN);
    		            span.style.paddingTop = SPAN_PADDING_TOP;
    		            span.style.paddingBottom = SPAN_PADDING_BOTTOM;
    		            span.style.display = SPAN_DISPLAY_STYLE;
    		            
    		            // The span is attached first and then filled: the caption text, a line
    		            // break, then the release list.
    		            args.customizedArea.appendChild(span);
    		            span.appendChild(BrowserEnvironment.window.document.createTextNode("Release(s) scheduled for this iteration:"));
    		            span.appendChild((Node)BrowserEnvironment.window.document.createElement(HTMLTags.BR));
    		            span.appendChild(createReleaseElements(sortedReleases));
    		            
    		            // Reported only after all content has been appended.
    		            args.isCustomizedCallback(true);
    		        }
    		        else {
    		            args.isCustomizedCallback(false);
    		        }
    		    }
    		};

    		// error handler for the releases request
    		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onError = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
    		    @Override
    		    public void invoke(TeamRepositoryExceptionData data) {
    		        // The error data is turned into an exception only to read its message for the
    		        // log; the editor's callback is not invoked on this path.
    		        TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(data);
    		        Console.log(exception.getMessage());
    		    }
    		};

    		// create handler to manage callbacks
    		ServiceResponseHandler<ReleaseDTO[]> responseHandler = new ServiceResponseHandler<ReleaseDTO[]>(onComplete, onError);

    		// make REST call passing the responseHandler and params
    		ConfigurationManagementProcessClient.getReleasesForIteration(responseHandler, params);
        }
    }   	
        
    /**
     * Builds one inline-block span of release links separated by commas, starting a new line once
     * the current line's running name length exceeds RELEASES_MAX_CHARS_PER_LINE. For names of 30,
     * 15 and 8 characters, the first goes in unpadded with count 30. Because 30 is not over 40,
     * the second follows on the same line after a comma, padded, with count 45. Because 45 is over
     * 40, the third starts a new line after a comma and break, unpadded, with count reset to 8.
     */
    private static Node createReleaseElements(ReleaseDTO[] sortedReleases) {
    	HTMLElement span = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.SPAN);
    	span.style.display = SPAN_DISPLAY_STYLE;
    	
    	String paddingLeft;
    	int characterCount = 0;
    	for (int i = 0; i < sortedReleases.length; i++) {
    		// The comma comes before the break, so it ends the previous line.
    		if (characterCount > RELEASES_MAX_CHARS_PER_LINE) {
    			// separator
    			span.appendChild(BrowserEnvironment.window.document.createTextNode(","));
    			
    			// new line
    			span.appendChild((Node)BrowserEnvironment.window.document.createElement(HTMLTags.BR));
    			
    			// no padding on new line
    			paddingLeft = null;

    			span.appendChild(createElementForRelease(sortedReleases[i], paddingLeft));

    			// The count restarts from this release's name, not zero, because that name already
    			// sits on the new line.
    			characterCount = sortedReleases[i].name.length();
    		} else {
    			// Zero marks the start of the list. A first release with an empty name leaves the
    			// count at zero, so the next release is also added without a comma or padding.
    			if (characterCount == 0) {
    				// no padding on the first item
    				paddingLeft = null;
    			} else { 
    				// separator
    				span.appendChild(BrowserEnvironment.window.document.createTextNode(","));

    				// Padding separates a release from the comma before it on the same line.
    				paddingLeft = PADDING_LEFT_DEFAULT;
    			}
    			
    			span.appendChild(createElementForRelease(sortedReleases[i], paddingLeft));
    			
    			characterCount += sortedReleases[i].name.length();
    		}
    	}

    	return span;
    }

    private static Node createElementForRelease(ReleaseDTO releaseDTO, String paddingLeft) {
    	HTMLAnchorElement releaseElement = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement(HTMLTags.A);
    	// The link has no target; clicking it evaluates a void expression, so the page does not
    	// navigate.
    	releaseElement.href = "javascript:void(0)";
    	releaseElement.textContent = releaseDTO.name;
    	
    	// description
    	if (releaseDTO.description != null && releaseDTO.description.length() > 0) {
    		// The description shows as a tooltip; a null or empty description adds no title.
    		releaseElement.setAttribute("title", releaseDTO.description);
    	}
    	
    	// padding
    	if (paddingLeft != null) {
    		releaseElement.style.paddingLeft = paddingLeft;
    	}
    	
    	return releaseElement;
    }

    /* @category Releases
     * @param release array to be sorted
     * @returns sorted release array
     * Sort the release array by name.  
     */
    private static ReleaseDTO[] sortReleasesByName(ReleaseDTO[] releases) {

    	// sort by name
    	JSArrays.IComparator<ReleaseDTO> comparator = new JSArrays.IComparator<ReleaseDTO>() {
			@Override
			public int compare(ReleaseDTO left, ReleaseDTO right) {
				// Orders by name using String.compareTo; equal names compare as 0.
				return left.name.compareTo(right.name);
			}
    	};
    	ReleaseDTO[] sortedReleases = (ReleaseDTO[]) JSArrays.sort(releases, comparator);

        return sortedReleases;
    }
}

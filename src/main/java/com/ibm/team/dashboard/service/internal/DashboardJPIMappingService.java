package com.ibm.team.dashboard.service.internal;

import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.json.JSONArray;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ListIterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import net.oauth.OAuthException;

import org.apache.http.HttpException;
import org.xml.sax.SAXException;

/**
 * This service checks for a JPI mapping of an array of URLs and replaces them with their JPI form if
 * so. Likewise, if a JPI mapping exists, it returns a corresponding array of URLs. Either way,
 * the output is an array of "usable" URLs. This is similar to IJPIMappingService except that it works
 * on a whole array.
 * <p>
 * The method of request is POST. The URI indicates whether the input should be JPIs or "real" URLs:
 * <dl>
 * <dt>/urls</dt>
 * <dd>The JPIs are converted into an output form of URLs</dd>
 * <dt>/jpis</dt>
 * <dd>The URLs are converted into an output form of JPIs</dd>
 * </dl>
 * The input is an JSON array of JPIs or "real" URLs, which may be in mixed form.
 * The output is a JSON array of "real" URLs or JPIs, with the same length as the input.
 * The syntax used by the input and output is JSON.
 * <p>
 * If there are no JPI mappings, the output array contains the same strings as the input array.
 * If the input array is empty, an empty array is sent.
 */
public class DashboardJPIMappingService extends DashboardServiceBase {
    
    private final static String URLS = "urls";
    private final static String JPIS = "jpis";
    
    @Override
    protected void doPost(String uri, HttpServletRequest request, HttpServletResponse response) throws HttpException, IllegalStateException, IOException, NoSuchAlgorithmException, OAuthException, ParserConfigurationException, SAXException, TeamRepositoryException, TransformerException, URISyntaxException, XMLStreamException {
        boolean isJPIRequest = false;
        if (JPIS.equals(uri)) {
            isJPIRequest = true;
        } else if (!URLS.equals(uri)) {
            throw new HttpNotFoundException();
        }

        JSONArray array = JSONArray.parse(request.getReader());
        IJPIMappingService mappingService = (IJPIMappingService)getService(IJPIMappingService.class);
        if (mappingService.hasMappings()) {
            // Convert each entry in place
            ListIterator<String> iter = array.listIterator();
            while(iter.hasNext()) {
                String value = iter.next();
                iter.set(isJPIRequest ? 
                    mappingService.urlToJpi(value) : 
                    mappingService.jpiToUrl(value));
            }
        }
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("application/json;charset=UTF-8");
        array.serialize(response.getWriter());
    }
    
}

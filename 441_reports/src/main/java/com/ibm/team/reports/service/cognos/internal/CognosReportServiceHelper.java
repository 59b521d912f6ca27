/*
 * Sends SOAP requests to a Cognos server through the Bibus stubs and turns the replies into
 * strings for a web UI. Request parameters whose names start with "p_" become Cognos parameter
 * values, merged with values kept in the HTTP session, while run and prompt options are fixed
 * arrays. Every service call first builds a content manager or report service stub and runs login
 * on it, which attaches a biBusHeader carrying the user, the namespace and either an OIDC bearer
 * token or OAuth token fields. Report runs and prompt collection poll with wait until the reply
 * settles, then fetch the output, point embedded graphics at a static chart cache served by
 * getChart, and insert a base href. getReports queries folders, packages, reports and report
 * views, parses each search path into a tree, prunes hidden or disabled entries and writes the
 * tree out as a JavaScript object literal.
 */
package com.ibm.team.reports.service.cognos.internal;

import com.cognos.developer.schemas.bibus._3.AsynchDetail;
import com.cognos.developer.schemas.bibus._3.AsynchDetailParameters;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportStatusEnum;
import com.cognos.developer.schemas.bibus._3.AsynchOptionBoolean;
import com.cognos.developer.schemas.bibus._3.AsynchOptionEnum;
import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.cognos.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.CAM;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.FormFieldVar;
import com.cognos.developer.schemas.bibus._3.FormatEnum;
import com.cognos.developer.schemas.bibus._3.Graphic;
import com.cognos.developer.schemas.bibus._3.HdrSession;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.Output;
import com.cognos.developer.schemas.bibus._3.ParameterCapabilityEnum;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.ParmValueItem;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.QueryReply;
import com.cognos.developer.schemas.bibus._3.QueryRequest;
import com.cognos.developer.schemas.bibus._3.ReportService_PortType;
import com.cognos.developer.schemas.bibus._3.ReportService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.RunOptionAnyURI;
import com.cognos.developer.schemas.bibus._3.RunOptionBoolean;
import com.cognos.developer.schemas.bibus._3.RunOptionEnum;
import com.cognos.developer.schemas.bibus._3.RunOptionStringArray;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.SimpleParmValueItem;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.cognos.developer.schemas.bibus._3.UiClass;
import com.cognos.org.apache.axis.AxisFault;
import com.cognos.org.apache.axis.client.Stub;
import com.cognos.org.apache.axis.message.SOAPHeaderElement;
import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.BearerTokenProviderFactory;
import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.reports.cognos.jars.internal.CognosSDKWrapper;
import com.ibm.team.reports.cognos.model.IReportContainer;
import com.ibm.team.reports.cognos.model.IReportElement;
import com.ibm.team.reports.cognos.model.Report;
import com.ibm.team.reports.cognos.model.ReportContent;
import com.ibm.team.reports.cognos.model.ReportFolder;
import com.ibm.team.reports.cognos.model.ReportPackage;
import com.ibm.team.reports.service.cognos.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthServiceProvider;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.rpc.ServiceException;

import net.oauth.OAuthException;

import org.apache.commons.logging.Log;

/**
 * A wrapper around the Cognos Bibus APIs, intended to simplify the process of preparing requests to be sent to Cognos and processing
 * responses from Cognos.
 */
public class CognosReportServiceHelper {

    /**
     * Marks the name predicate inside a search path step; getReports requires the character right
     * after it to be a single or double quote.
     */
    private static final String NAME_PATTERN = "[@name=";

	// ========================================================================
    // Constants
    // ======================================================================== 

    private static final String SEARCH_PATH_PACKAGE = "package";
    /**
     * Step names compared with the text gathered before a '[' in getReports; a package or folder
     * step becomes a container that later paths can reuse.
     */
    private static final String SEARCH_PATH_FOLDER = "folder";
    /**
     * A report step becomes a leaf Report that gets the store id and the full search path.
     */
    private static final String SEARCH_PATH_REPORT = "report";
    /**
     * A report view step is handled exactly like a report step and also becomes a leaf Report.
     */
    private static final String SEARCH_PATH_REPORTVIEW = "reportView";

    // ========================================================================
    // Instance Variables 
    // ======================================================================== 

    // Counter for charts in report output
    private static int currChartID = 0;
    // Charts in report output
    private static Map<String, byte[]> charts = new HashMap<String, byte[]>();
    
    /**
     * Supplies the OAuth consumer list and per-user access tokens that login puts into the request
     * header.
     */
    private final IInternalOAuthServiceProvider oauthServiceProvider;
    /**
     * Receives the debug messages from search path parsing and the errors raised while building
     * the login header.
     */
    private final Log log;

    /**
     * Both collaborators are stored as given; the log is used without a null check, so callers
     * must pass one.
     */
    public CognosReportServiceHelper(IInternalOAuthServiceProvider oauthServiceProvider, Log log) {
		this.oauthServiceProvider = oauthServiceProvider;
		this.log = log;
    }

    // ========================================================================
    // Options Creation
    // ======================================================================== 

    /**
     * Returns an array of Options defining the calls behaviour of saveOutput, outputFormat, xslURL and prompt.
     */
    public static Option[] getRunOptions(Map<?, ?> params, String format, String language) {
    	
        // Options are added in a fixed order; only the format argument changes the result, so two
        // calls with the same format produce equal option sets.
        ArrayList<Option> options = new ArrayList<Option>();
        
        // With saveOutput off, runReport and getPromptPage read the rendered output from the reply
        // details instead of from a stored output object.
        RunOptionBoolean saveOutputOption = new RunOptionBoolean();
        saveOutputOption.setName(RunOptionEnum.saveOutput);
        saveOutputOption.setValue(false);
        options.add(saveOutputOption);
        
        // The format goes in as a one-element array; runReport compares its own format argument
        // with the exact string "HTML" to decide whether to post-process the output.
        RunOptionStringArray outputFormatOption = new RunOptionStringArray();
    	outputFormatOption.setName(RunOptionEnum.outputFormat);
    	outputFormatOption.setValue(new String[] { format });
    	options.add(outputFormatOption);
    	
    	// Prompting is off so the run does not stop to ask for values; a report that still lacks
    	// values ends in the "prompting" status, which runReport turns into an error that names
    	// the missing parameters.
    	RunOptionBoolean promptOption = new RunOptionBoolean();
    	promptOption.setName(RunOptionEnum.prompt);
    	promptOption.setValue(false);
    	options.add(promptOption);
    	
    	// A fixed stylesheet name is passed for HTML rendering; it is the same for every format.
    	RunOptionAnyURI xslURLOption = new RunOptionAnyURI();
    	xslURLOption.setName(RunOptionEnum.xslURL);
    	xslURLOption.setValue("V5html_sdk.xsl");
    	options.add(xslURLOption);
    	
    	// Makes every reply carry the primary request handle, which the wait and getOutput calls
    	// in runReport and getPromptPage pass back to continue the same conversation.
    	AsynchOptionBoolean includePrimaryRequest = new AsynchOptionBoolean();
    	includePrimaryRequest.setName(AsynchOptionEnum.alwaysIncludePrimaryRequest);
    	includePrimaryRequest.setValue(true);
    	options.add(includePrimaryRequest);
        
        
        return options.toArray(new Option[options.size()]);
    }
    
    /**
     * Returns an array of Options defining how prompts behave.
     */
    public static Option[] getPromptOptions(Map<?, ?> params, String language) {
        
        // Only the primary-request option is needed here, so replies to collectParameterValues can
        // be followed up with wait and getOutput.
        ArrayList<Option> options = new ArrayList<Option>();
    	
    	AsynchOptionBoolean includePrimaryRequest = new AsynchOptionBoolean();
    	includePrimaryRequest.setName(AsynchOptionEnum.alwaysIncludePrimaryRequest);
    	includePrimaryRequest.setValue(true);
    	options.add(includePrimaryRequest);
        
        return options.toArray(new Option[options.size()]);
    }
    
    /**
     * Returns an array of ParameterValues containing a ParameterValue for each Report Parameter.
     */
    public static ParameterValue[] getParameters(Map<?, ?> params, HttpServletRequest request) {
        
        // One ParameterValue is produced for each "p_" key, in the key order of the given map.
        ArrayList<ParameterValue> parameterValues = new ArrayList<ParameterValue>();
        
        // The session map is keyed by parameter name without the "p_" prefix and holds the last
        // SimpleParmValueItem parsed for that name.
        Map<String, Object> savedParams = null;
        
        if (request != null) {
        	savedParams = (Map<String, Object>) request.getSession().getAttribute("reportParameters");
        }
        
        // A fresh map is used when there is no request or nothing was saved yet, so the puts below
        // always have a target; without a request it is simply discarded.
        if (savedParams == null) {
        	savedParams = new HashMap<String, Object>();
        }
        /*
         * Example:
         * 
         * pDate=01-Oct-2010&pDate=08-Oct-2010' &lt;selectOption useValue=\"[WB].[01-Oct-2010]\" /&gt;
         */
        for (Object param : params.keySet()) {
            
            // Only string keys with the "p_" prefix count; the first two characters are cut, so
            // "p_pDate" becomes the Cognos parameter "pDate".
            if (param instanceof String && ((String) param).startsWith("p_")) {
                
                String sParam = (String) param;
                String parameterName = sParam.substring(2);
                
                ParameterValue paramValue = new ParameterValue();
                paramValue.setName(parameterName);
                
                Object value = params.get(param);
                
                // A servlet parameter map gives String[]; a plain string is wrapped so both shapes
                // go through the same loop.
                Object[] givenValues = null;
                
                if (value instanceof String[]) {
                    givenValues = (String[]) value;
                } else if (value instanceof String) {
                    givenValues = new String[] { (String) value };
                }
                
                // Items from all given values of one parameter are gathered into one list, so a
                // multi-valued request parameter yields a multi-item ParameterValue.
                ArrayList<ParmValueItem> parameterValueItems = new ArrayList<ParmValueItem>();
                
                // Each given value may contain several selectOption elements.
                for (Object givenValue : givenValues) {
                    
                    // The pattern matches "selectOption", one space, then useValue=" followed by
                    // any run of characters other than '>' and a closing quote with "/>"; it is
                    // compiled again for every value.
                    String valueText = (String) givenValue;
                    
                    // Create regular expression
                    Pattern pattern = Pattern.compile("selectOption[ ]useValue=\"[^>]*\"/>");
    
                    // Create matcher for the given data and pattern
                    Matcher matcher = pattern.matcher(valueText);
                    
                    // Each match becomes one item, so a value holding three selectOption elements
                    // gives three items for the parameter.
                    while (matcher.find()) {
                        String parameter = matcher.group();
                        
                        // Splitting on double quotes puts the use value at index 1 and a following
                        // attribute value at index 3; for selectOption
                        // useValue="[WB].[01-Oct-2010]" displayValue="01-Oct-2010"/> the pieces
                        // are "selectOption useValue=", "[WB].[01-Oct-2010]", " displayValue=",
                        // "01-Oct-2010" and "/>".
                        String[] items = parameter.split("\"");
                    
                        SimpleParmValueItem mySimpleParmValueItem = new SimpleParmValueItem();
                        // Every parsed item is marked inclusive.
                        mySimpleParmValueItem.setInclusive(true);
                        if (items.length >= 2) {
                            /*
                             * Example:
                             * 
                             * Original String: selectOption useValue=\"[WB].[01-Oct-2010]\" /
                             * Final String: [WB].[01-Oct-2010]
                             */
                            items[1] = items[1].replace("&gt;", ">");
                            // &gt; is turned back into > in the use value only; the display value
                            // is taken as it is.
                            mySimpleParmValueItem.setUse(items[1]);
                            
                            if (items.length >= 4) {
                                // Only the fourth piece is used as the display value, so just the
                                // first attribute after useValue is read; later attributes are
                                // ignored.
                                mySimpleParmValueItem.setDisplay(items[3]);
                            }
                            // The session entry is overwritten on each match, so after several
                            // matches for one parameter only the last parsed item is remembered.
                            savedParams.put(parameterName, mySimpleParmValueItem);
                        } else {
                            // Reuse the value saved in the session for this parameter.
                            mySimpleParmValueItem = (SimpleParmValueItem) savedParams.get(parameterName);
                        }
                        // The item is added whether it was parsed or taken from the session map.
                        parameterValueItems.add(mySimpleParmValueItem);
                    }
                }
                // A parameter whose values held no selectOption match still gets a ParameterValue
                // with an empty item array; getParamsMissingValues counts such a required
                // parameter as missing.
                ParmValueItem[] itemsArray = parameterValueItems.toArray(new ParmValueItem[parameterValueItems.size()]);
                paramValue.setValue(itemsArray);
                parameterValues.add(paramValue);
            }
        }
        
        // The array is built once and both returned and stored, so the session attribute and the
        // caller's copy share the same objects.
        ParameterValue[] valuesArray = parameterValues.toArray(new ParameterValue[parameterValues.size()]);
        
        if (request != null) {
        	// Storing the possibly updated map lets a later request reuse the items parsed in this
        	// one.
        	request.getSession().setAttribute("reportParameters", savedParams);
        	request.getSession().setAttribute("reportParameterValues", valuesArray);
        }
        
        return valuesArray;
    }
    
    /**
     * Returns the first value of each request parameter whose name starts with "p_".
     */
    public static Map<String, String> filterReportParameters(Map<?, ?> requestParams) {
        // Unlike getParameters, the keys keep their "p_" prefix, and only the first value of each
        // parameter is kept.
        Map<String, String> parameterValues = new HashMap<String, String>();
        for (Object param : requestParams.keySet()) {
            if (param instanceof String && ((String) param).startsWith("p_")) {
                String sParam = (String) param;
                // The cast expects the servlet-style map in which every value is a String[]; a
                // plain String value would fail the cast here.
                String[] givenValues = (String[]) requestParams.get(param);
                parameterValues.put(sParam, givenValues[0]);
            }
        }
        return parameterValues;
    }
    
    /**
     * Returns and removes the chart data stored under the given id.
     */
    public static byte[] getChart(String id) {
        // Removing on read means each chart id can be fetched once; an unknown or already served
        // id gives null.
        return charts.remove(id);
    }
    
    /**
     * Asks Cognos for all Reports to which the User has access.
     */
    public String getReports(String hostAndPort, Credentials credentials) throws MalformedURLException, ServiceException, RemoteException, OAuthException {
		// Root of the tree that every parsed search path is hung under before pruning and
		// serialisation.
		ReportContent content = new ReportContent();
		
        // storeID becomes the report id, searchPath drives the tree building, and hidden and
        // disabled feed the pruning step.
        PropEnum[] properties = new PropEnum[] { PropEnum.searchPath, PropEnum.storeID, PropEnum.hidden, PropEnum.disabled };
        
        QueryRequest folderQuery = new QueryRequest();
        folderQuery.setOptions(new QueryOptions());
        folderQuery.setProperties(properties);
        // Each search joins the public content tree with the user's own folder tree, so personal
        // items are listed next to shared ones.
        folderQuery.setSearch("/content//folder | ~/folder//folder");
        
        QueryRequest packageQuery = new QueryRequest();
        packageQuery.setSearch("/content//package | ~/folder//package");
        packageQuery.setOptions(new QueryOptions());
        packageQuery.setProperties(properties);
        
        QueryRequest reportsQuery = new QueryRequest();
        reportsQuery.setOptions(new QueryOptions());
        reportsQuery.setProperties(properties);
        reportsQuery.setSearch("/content//report | ~/folder//report");
        
        QueryRequest reportViewsQuery = new QueryRequest();
        reportViewsQuery.setOptions(new QueryOptions());
        reportViewsQuery.setProperties(properties);
        reportViewsQuery.setSearch("/content//reportView | ~/folder//reportView");
        
        // All four queries go in one queryMultiple call on a freshly logged-in stub; replies come
        // back in the order reports, report views, folders, packages, so containers are usually
        // first created while walking report paths and then found again by findChild.
        QueryReply[] replies = getCMService(hostAndPort, credentials).queryMultiple(new QueryRequest[] { reportsQuery, reportViewsQuery, folderQuery, packageQuery });
        
		
        // Results from all replies are merged into one list, and each one is handled on its own.
        List<BaseClass> results = new ArrayList<BaseClass>();
        for (QueryReply reply : replies) {
        	results.addAll(Arrays.asList(reply.getQueryResult()));
        }
        
        for (BaseClass bc : results) {
        	try {
        		// Only UiClass results are turned into tree nodes; other result types are skipped.
        		if (bc instanceof UiClass) {
        			
        	        UiClass report = (UiClass) bc;
        	        
        	        String reportId = report.getStoreID().getValue().toString();
        	        
        	        String searchPath = report.getSearchPath().getValue();
        	        
        	        boolean hidden = report.getHidden().isValue();
        	        boolean disabled = report.getDisabled().isValue();
        	        
        	        // The walk restarts at the root for every result, so the full search path is
        	        // parsed each time.
        	        IReportContainer currContainer = content;
        	        IReportElement leafElement = null;
        	        
        	        // Gathers the step name typed since the last '/' or name predicate, such as
        	        // "folder" or "report".
        	        StringBuilder currentSegment = new StringBuilder();
        	        
        	        // Trace for /content/folder[@name='Sales']/report[@name='Q1']: "content" is
        	        // gathered and dropped at the next '/', "folder" is gathered, the predicate
        	        // yields the folder "Sales", then "report" with its predicate yields the leaf
        	        // "Q1" inside that folder.
        	        for (int i=0; i<searchPath.length(); i++) {
        	        	
        	        	// A slash starts a new step, so a step without a name predicate such as
        	        	// "content" is thrown away.
        	        	if (searchPath.charAt(i) == '/') {
        	        		currentSegment = new StringBuilder();
        	        	} else if (searchPath.charAt(i) == '[') {
        	        		// A '[' that does not start a name predicate is kept as part of the
        	        		// step text.
        	        		boolean isName = searchPath.regionMatches(i, NAME_PATTERN, 0, NAME_PATTERN.length());
        	        		if (isName) {
        	        			int nameStartIndex = i + NAME_PATTERN.length();
        	        			
        	        			char quoteChar = searchPath.charAt(nameStartIndex);
        	        			
        	        			// On a bad quote the loop moves on from the next character; the
        	        			// current step text is kept but the '[' is not added to it.
        	        			if (quoteChar != '\'' && quoteChar != '"') {
        	        				log.debug("Cannot parse search path " + searchPath + ": expecting quote character.");
        	        				continue;
        	        			}
        	        			
        	        			// The name ends at the same quote character followed by ']', so a
        	        			// name may contain the other kind of quote.
        	        			String nameEnd = quoteChar + "]"; 
        	        			
        	        			int nameEndIndex = searchPath.indexOf(nameEnd, nameStartIndex);
        	        			
        	        			if (nameEndIndex == -1) {
        	        				log.debug("Cannot parse search path " + searchPath + ": cannot find end of name string.");
        	        				continue;
        	        			}
        	        			
        	        			// The name is taken without its quotes, e.g. 'Sales' becomes
        	        			// Sales.
        	        			String elementName = searchPath.substring(nameStartIndex + 1, nameEndIndex);
        	        			String elementType = currentSegment.toString();
        	        			// Packages and folders are reused by name through findChild, so
        	        			// results that share a path prefix merge into one branch.
        	        			if (elementType.equals(SEARCH_PATH_PACKAGE)) {
        	        				IReportContainer nextContainer = (IReportContainer)findChild(currContainer, elementName);
        	        				
        	        				if (nextContainer == null) {
        	        					nextContainer = new ReportPackage();
        	        					nextContainer.setName(elementName);
        	        					currContainer.addChild(nextContainer);
        	        				}
        	        				
        	        				currContainer = nextContainer;
        	        				leafElement = currContainer;
        	        				
        	        			} else if (elementType.equals(SEARCH_PATH_FOLDER)) {
        	        				IReportContainer nextContainer = (IReportContainer)findChild(currContainer, elementName);
        	        				if (nextContainer == null) {
        	        					nextContainer = new ReportFolder();
        	        					nextContainer.setName(elementName);
        	        					currContainer.addChild(nextContainer);
        	        				}
        	        				
        	        				currContainer = nextContainer;
        	        				leafElement = currContainer;
        	        				
        	        			} else if (elementType.equals(SEARCH_PATH_REPORTVIEW)) {
    	        					// A report view always gets a new Report, even if one with the
    	        					// same name already exists in the container.
    	        					Report reportModel = new Report();
    	        					reportModel.setName(elementName);
    	        					currContainer.addChild(reportModel);
    	        					leafElement = reportModel;
        	        				
        	        			} else if (elementType.equals(SEARCH_PATH_REPORT)) {
        	        				// Reports are not looked up first, so every report result adds
        	        				// its own leaf.
        	        				Report reportModel = new Report();
        	        				reportModel.setName(elementName);
        	        				currContainer.addChild(reportModel);
        	        				leafElement = reportModel;
        	        				
        	        			} else {
        	        				// An unknown step type is logged and leaves the current
        	        				// container unchanged, so any later steps attach to the last
        	        				// recognised container.
        	        				log.debug("Unexpected element " + elementType + " found in search path " + searchPath);
        	        			}
        	        			
        	        			// i lands two past the closing quote and the loop increment adds
        	        			// one more, so the character right after ']' (normally the '/') is
        	        			// skipped; the segment is reset by hand in its place.
        	        			i = nameEndIndex + 2;
        	        			currentSegment = new StringBuilder();
        	        		} else {
        	        			currentSegment.append(searchPath.charAt(i));
        	        		}
        	        	} else {
        	        		currentSegment.append(searchPath.charAt(i));
        	        	}
        	        }
        	        
        	        // The flags belong to the object the whole path names, so they are set on the
        	        // last element reached, which for a folder result is the folder itself.
        	        leafElement.setHidden(hidden);
        	        leafElement.setDisabled(disabled);
        	        
        	        // Only report leaves get the store id and search path that are needed later to
        	        // run the report.
        	        if (leafElement instanceof Report) {
        	        	((Report)leafElement).setReportId(reportId);	
        	        	((Report)leafElement).setSearchPath(searchPath);
        	        }
        		}
        	} catch (Exception e) {
        		// A failure in one result is logged and that result is skipped, so the remaining
        		// entries still load.
        		log.debug("Cannot parse search path " + bc.getSearchPath().getValue(), e);
        	}
        }
        
        // Remove elements marked as hidden or disabled, and any parent containers 
        // which do not contain any reports displayed to the user.
        removeHiddenAndDisabled(content, null);
        
        // Convert to a hierarchical JSON string for use in Web UI
        StringBuffer sb = new StringBuffer();
        // The output is a JavaScript object literal rather than strict JSON, since the keys are
        // not quoted and the values use single quotes.
        sb.append("{");
        sb.append("identifier:'id',");
        sb.append("label:'name',");
        sb.append("items:[");
        
        // The root's own text comes first, followed by every descendant joined with commas.
        toJSON( content, sb );
        
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * A new stub is created and logged in on every call, so each content manager request carries a
     * freshly built login header.
     */
    private ContentManagerService_PortType getCMService(String hostAndPort, Credentials credentials) throws MalformedURLException, ServiceException, OAuthException {
        ContentManagerService_ServiceLocator cmServiceLocator = new ContentManagerService_ServiceLocator();
        ContentManagerService_PortType cmService = cmServiceLocator.getcontentManagerService(new URL(hostAndPort));
        login((Stub) cmService, credentials.getUsername(), credentials.getNamespace(), credentials.getUserGroups(), hostAndPort);
        return cmService;
    }
    
    /**
     * Same pattern as getCMService, but for the report service; runReport, getPromptPage and
     * getParamsMissingValues each get their own stub this way.
     */
    private ReportService_PortType getCognosReportService(String hostAndPort, Credentials credentials) throws MalformedURLException, ServiceException, OAuthException, TeamRepositoryException {
        ReportService_ServiceLocator reportServiceLocator = new ReportService_ServiceLocator();
        ReportService_PortType reportService = reportServiceLocator.getreportService(new URL(hostAndPort));
        login((Stub) reportService, credentials.getUsername(), credentials.getNamespace(), credentials.getUserGroups(), hostAndPort);
        return reportService;
    }
    /**
     * Created lazily because the servlet context may not exist yet when this helper is built.
     */
    private BearerTokenProviderFactory bearerTokenProviderFactory = null;
    
    private BearerTokenProviderFactory getBearerTokenProviderFactory() {
    	// When there is no context yet, the field stays null and creation is tried again on the
    	// next call.
    	if (bearerTokenProviderFactory == null) {
    		ServletContext servletContext = TeamServiceContext.getServletContext();
    		if (servletContext == null) {
    			log.debug("Unable to create BearerTokenProviderFactory at this time because the ServletContext has not been established");
    			return null;
    		} else {
    			bearerTokenProviderFactory = new BearerTokenProviderFactory(servletContext);
    		}
    	}
    	return bearerTokenProviderFactory;
    }

    /**
     * Namespace and element name of the Bibus header; login sets it on a stub and
     * setHeadersForSecondaryRequest reads it back from the response.
     */
    private final static String BIBUS_NS = "http://developer.cognos.com/schemas/bibus/3/";
    private final static String BIBUS_HDR = "biBusHeader";
    
    /**
     * Builds a logonAs header from form fields and attaches it to the stub; the actual logon
     * happens on the stub's next call.
     */
    private void login(Stub stub, String user, String name, Set<String> userGroups, String hostAndPort) throws OAuthException {
        BiBusHeader bibus = new BiBusHeader();
        bibus.setCAM(new CAM());
        bibus.getCAM().setAction("logonAs");
        
        bibus.setHdrSession(new HdrSession());
        // Six slots are enough for the most fields that can be filled: user name and namespace, an
        // optional bearer token, then up to three OAuth fields; slots that are not reached stay
        // null.
        FormFieldVar[] ffs = new FormFieldVar[6];

        // i always points at the next free slot, so each optional field shifts the ones after it.
        int i = 0;
        ffs[i] = new FormFieldVar();
        ffs[i].setName("CAMUsername");
        ffs[i].setValue(user);
        ffs[i++].setFormat(FormatEnum.not_encrypted);
        
        ffs[i] = new FormFieldVar();
        ffs[i].setName("CAMNamespace");
        ffs[i].setValue(name);
        ffs[i++].setFormat(FormatEnum.not_encrypted);
        // With OIDC on, a bearer token for the user and host is added when the provider returns
        // one; authentication failures are only logged and login goes on without the token.
        if (AppModeUtil.isOidcEnabled()) {
	        try {
	        	String bearerToken = getBearerTokenProviderFactory().createBearerTokenProvider(user).provideBearerToken(true, hostAndPort);
	        	if (bearerToken != null) {
	        		ffs[i] = new FormFieldVar();
	        		ffs[i].setName("bearer_token");
	        		ffs[i].setValue(bearerToken);
	        		ffs[i++].setFormat(FormatEnum.not_encrypted);
	        	}
			} catch (AuthenticatorException e) {
				log.error(e.getMessage(), e);
			}
        }
        try {
	        // The first consumer registered under the fixed reporting name is used; any later ones
	        // with the same name are ignored.
	        OAuthConsumerRegistrationDTO[] consumers = oauthServiceProvider.getConsumers();
	        OAuthConsumerRegistrationDTO consumer = null;
	        for (int j=0; j<consumers.length; j++) {
	        	if ("com.ibm.rational.reporting".equals(consumers[j].getName())) {
	        		consumer = consumers[j];
	        		break;
	        	}
	        }
	    
	        // A missing consumer means the reporting server registration is not present.
	        // This is only an error when OIDC is not enabled.
	        if (consumer == null) {
	        	// Without OIDC the OAuth fields are the only credentials, so a missing consumer
	        	// stops the login with an OAuthException; with OIDC the bearer token is relied on
	        	// instead.
	        	if (!AppModeUtil.isOidcEnabled()) {
		        	throw new OAuthException(Messages.getString("CognosReportServiceHelper_0")); //$NON-NLS-1$
	        	}
	        } else {
		        ffs[i] = new FormFieldVar();
		        ffs[i].setName("oauth_consumer");
		        ffs[i].setValue("com.ibm.rational.reporting");
		        ffs[i++].setFormat(FormatEnum.not_encrypted);
		        
		        // The access token is issued for this user and group set, so Cognos acts with that
		        // user's identity.
		        UserIdentity userIdentity = new UserIdentity(user, userGroups);
		        
		        // Index 0 holds the access token and index 1 its secret; both go into the header
		        // as separate fields.
		        String[] accessTokenAndSecret = oauthServiceProvider.createAccessTokenAndSecret(consumer.getKey(), userIdentity);
		        ffs[i] = new FormFieldVar();
		        ffs[i].setName("oauth_token");
		        ffs[i].setValue(accessTokenAndSecret[0]);
		        ffs[i++].setFormat(FormatEnum.not_encrypted);
		        
		        ffs[i] = new FormFieldVar();
		        ffs[i].setName("access_token_secret");
		        ffs[i].setValue(accessTokenAndSecret[1]);
		        ffs[i++].setFormat(FormatEnum.not_encrypted);
	        }
	    }
        catch (TeamRepositoryException e) {
	    	// Repository errors are only logged, and the header is still attached with whatever
	    	// fields were filled before the failure.
	    	log.error(e.getMessage(), e);
	    }
        bibus.getHdrSession().setFormFieldVars(ffs);
        // The header stays on the stub for every later call until setHeadersForSecondaryRequest
        // clears and replaces it.
        stub.setHeader(BIBUS_NS, BIBUS_HDR, bibus);
    }

    // ========================================================================
    // Reply Processing
    // ======================================================================== 

    private static boolean hasSecondaryRequest(AsynchReply response, String secondaryRequest) {
        // Returns true when any offered secondary request has exactly the given name; runReport
        // and getPromptPage check this before calling wait, getOutput or looking for more pages.
        AsynchSecondaryRequest[] secondaryRequests = response.getSecondaryRequests();

        for (int i = 0; i < secondaryRequests.length; i++) {
            if ( secondaryRequests[i].getName().compareTo(secondaryRequest) == 0 )
                return true;
        }
        return false;
    }
    
    /*
     * Fetches the graphics of the report output from the content manager, stores them in the chart
     * cache and rewrites the <img> tags of the HTML, from the last one backwards, to point to the
     * stored charts.
     */
    private String replaceLocalGraphicsInOutput(AsynchDetailReportOutput reportOutput, String hostAndPort, Credentials credentials) {
    	try {

    		// Send a query to the content manager for the output object of the report

    		ContentManagerService_PortType cmService = getCMService(hostAndPort, credentials);
    		SearchPathMultipleObject graphicSearchPath = new SearchPathMultipleObject();
    		// The graphics are looked up under the first output object of the report output.
    		graphicSearchPath.set_value(reportOutput.getOutputObjects()[0].getSearchPath().getValue());

    		BaseClass[] bcGraphic = cmService.query(graphicSearchPath,new com.cognos.developer.schemas.bibus._3.PropEnum[]{PropEnum.searchPath}, new Sort[] { }, new QueryOptions());

    		// Check the output to see if we got something
    		Output out=null;

    		// When the first query does not return an Output, the returned text is a plain
    		// message, which callers then post-process as if it were HTML.
    		if ((bcGraphic.length > 0) && bcGraphic[0] instanceof Output) {

    			// Query again this time to pull the data
    			SearchPathMultipleObject outSearchPath = new SearchPathMultipleObject();
    			out = (Output) bcGraphic[0];
    			// Appending "/graphic" asks for the graphic children of the output, this time with
    			// their data and type.
    			outSearchPath.set_value(out.getSearchPath().getValue()+"/"+"graphic");
    			BaseClass[] g =cmService.query(outSearchPath,new com.cognos.developer.schemas.bibus._3.PropEnum[]{PropEnum.searchPath, PropEnum.data, PropEnum.dataType}, new Sort[] { }, new QueryOptions());


    			// Only the first output page is rewritten.
    			String[] pages = reportOutput.getOutputPages();
    			String html = pages[0].toString();

    			String finalOutput = "";

    			String start = null;
    			String end = null;

    			int index = 0;

    			// Find the end and the start of all the images then replace their sources
    			for (int i=g.length-1; i>=0; i--) {
    				// Ids come from a static counter shared by all instances, so each stored chart
    				// gets an id not used before in this process.
    				String chartID = String.valueOf(currChartID++);
    				charts.put(chartID, ((Graphic)g[i]).getData().getValue());
    				// The HTML shrinks on every pass, so lastIndexOf finds the next tag to the
    				// left.
    				index = html.lastIndexOf("<img");
    				start = html.substring(0, index);
    				// The tail runs from just after the tag's closing '>' to the end of the
    				// remaining HTML.
    				end = html.substring(html.indexOf(">", index) + 1);

    				TeamServiceContext context = TeamServiceContext.getCurrent();
    				HttpServletRequest request = context.getHttpServletRequest();

    				// Chart links point back to the URL of the current request, with op=chart and
    				// the chart id, so getChart can serve the stored bytes from the same endpoint.
    				String repoUrl = request.getRequestURL().toString();

    				String imgTag = html.substring(index, html.indexOf(">", index)+1);
    				// Only a src value without spaces is rewritten, and the new value uses single
    				// quotes.
    				imgTag = imgTag.replaceFirst("src=\"[^ ]*\"", "src='"+repoUrl+"?op=chart&chart="+chartID+"'");

    				// Each rewritten tag and the text after it are put in front of what was built
    				// so far, so the final text keeps the original order.
    				finalOutput = imgTag + end + finalOutput;

    				html = start;
    			}

    			// start now holds the text before the first rewritten tag, which becomes the front
    			// of the result.
    			finalOutput = start + finalOutput;
    			return finalOutput;
    		} else {
    			return "failed to return a valid report in this format";
    		}


    	} catch (Exception ex) {
    		// Any exception is printed and its text returned as the output, so the caller does not
    		// see a failure here.
    		ex.printStackTrace();
    		return ex.toString();
    	}
    }    
    
    // ========================================================================
    // Report Execution
    // ======================================================================== 

	/**
	 * Returns the HTML for the specified Report's prompt input.
	 */
	public String getPromptPage(String reportPath, String hostAndPort, Credentials credentials, 
                                ParameterValue[] paramValues, Option[] cmdOptions, String baseURL) throws Exception {

        // The report is named by its search path, and the reply is processed as HTML.
        SearchPathSingleObject reportPathObj = new SearchPathSingleObject();
        reportPathObj.set_value(reportPath);

        ReportService_PortType reportService = getCognosReportService(hostAndPort, credentials);

        try {
            // collectParameterValues asks the server for the prompt page using the given values
            // and options.
            AsynchReply response = reportService.collectParameterValues(reportPathObj, paramValues, cmdOptions);

            if (isWorking(response)) {
                // Polls while the status is working or stillWorking; each wait needs the wait
                // secondary request and the header from the previous response.
                while (isWorking(response)) {
                    // Wait Method returns the status of request
                    if (!hasSecondaryRequest(response, "wait"))
                        return "Error: Wait method not available as expected.";

                    // The response header is copied into the request before each secondary call so
                    // the server continues the same conversation.
                    setHeadersForSecondaryRequest((Stub) reportService);
                    response = reportService.wait(response.getPrimaryRequest(), new ParameterValue[] {}, new Option[] {});
                }

                // if the response is complete, because there are no prompts, this is a valid response
                // so just return
                if (response.getStatus().equals(AsynchReplyStatusEnum.conversationComplete)) {
                    // conversationComplete means the report has no prompts, so an empty string is
                    // a valid answer.
                    return "";
                }

                int i = 0;
                // Output is fetched once a responseReady status detail is found and getOutput is
                // offered.
                for (i = 0; i < response.getDetails().length; i++) {
                    if (response.getDetails()[i] instanceof AsynchDetailReportStatus 
                        && ((AsynchDetailReportStatus) response.getDetails()[i]).getStatus() == AsynchDetailReportStatusEnum.responseReady) {

                        if (hasSecondaryRequest(response, "getOutput")) {
                            setHeadersForSecondaryRequest((Stub) reportService);
                            response = reportService.getOutput(response.getPrimaryRequest(), new ParameterValue[] {}, cmdOptions);
                            break;
                        }
                    }
                }

                if (i == 3)
                    return "Output was not generated";
            }

            // if the response is complete, because there are no prompts, this is a valid response
            // so just return
            if (response.getStatus().equals(AsynchReplyStatusEnum.conversationComplete)) {
                // Covers a reply that came back complete at once, without going through the
                // polling branch.
                return "";
            }

            // Get the output from the Report
            AsynchDetailReportOutput promptOutput = null;
            // The first report output detail holds the prompt page HTML.
            for (int i = 0; i < response.getDetails().length; i++) {
                if (response.getDetails()[i] instanceof AsynchDetailReportOutput) {
                    promptOutput = (AsynchDetailReportOutput) response.getDetails()[i];
                    break;
                }
            }

            String newData = null;
            // add the base URL
            String htmlHeadWithBaseURL = "<head>\n" + "<base href=\"" + baseURL + "\"/>";

            // replace inline graphics
            if (promptOutput.getOutputObjects().length > 0) {
                newData = replaceLocalGraphicsInOutput(promptOutput, hostAndPort, credentials);
                newData = newData.replace("<head>", htmlHeadWithBaseURL);
            } else {
                newData = promptOutput.getOutputPages()[0].replace("<head>", htmlHeadWithBaseURL);
            }

            // Disable empty anchor links and strip form actions
            newData = newData.replaceAll("href=\"#\"", "href=\"javascript:onclick()\"");
            newData = newData.replaceAll("action=\"*\"", "");
            return newData;
        } catch (AxisFault fault) {
            // After a fault the report is looked up: if it is not found one message is returned,
            // and if it exists or the lookup itself faults another message is returned, both as
            // small HTML paragraphs.
            try {
                if (!reportExists(reportPath, hostAndPort, credentials)) {
                    return "<p style='font-family:arial; font-size:9pt;'>" + Messages.getString("CognosReportServiceHelper_2") + "</p>";
                }
            } catch (AxisFault fault1) {
                return "<p style='font-family:arial; font-size:9pt;'>" + Messages.getString("CognosReportServiceHelper_1") + "</p>";
            }
            return "<p style='font-family:arial; font-size:9pt;'>" + Messages.getString("CognosReportServiceHelper_1") + "</p>";
        }
                
    }
	
    /**
     * Returns true when the queries with the report path as their search return at least one
     * object, and false when nothing comes back.
     */
    private boolean reportExists(String reportPath, String hostAndPort, Credentials credentials) throws MalformedURLException, ServiceException, RemoteException, OAuthException {
        
		PropEnum[] properties = new PropEnum[] { PropEnum.searchPath, PropEnum.storeID };
        
        QueryRequest reportsQuery = new QueryRequest();
        reportsQuery.setOptions(new QueryOptions());
        reportsQuery.setProperties(properties);
        reportsQuery.setSearch(reportPath);
        
        QueryRequest reportViewsQuery = new QueryRequest();
        reportViewsQuery.setOptions(new QueryOptions());
        reportViewsQuery.setProperties(properties);
        reportViewsQuery.setSearch(reportPath);
    
        // Uses a freshly logged-in content manager stub; faults from this call reach the caller,
        // which maps them to a message.
        QueryReply[] replies = getCMService(hostAndPort, credentials).queryMultiple(new QueryRequest[] { reportsQuery, reportViewsQuery });
        
        List<BaseClass> results = new ArrayList<BaseClass>();
        for (QueryReply reply : replies) {
        	results.addAll(Arrays.asList(reply.getQueryResult()));
        }
        
        if (results.size() > 0)
        	return true;
        
        return false;
    }
	
	/**
	 * Returns the HTML for the specified Report.
	 */
	public String runReport(String reportPath, ParameterValue[] paramValues, Option[] cmdOptions, String format, String hostAndPort, Credentials credentials, String baseURL) throws Exception {

        // Unlike getPromptPage, this runs the report and returns its output in the requested
        // format.
        SearchPathSingleObject reportPathObj = new SearchPathSingleObject();
        reportPathObj.set_value(reportPath);

        ReportService_PortType reportService = getCognosReportService(hostAndPort, credentials);

        try {
            // The given parameter values and options are sent with the run and again with each
            // wait and getOutput.
            AsynchReply response = reportService.run(reportPathObj, paramValues, cmdOptions);

            if (!response.getStatus().equals(AsynchReplyStatusEnum.complete)) {
                // Polls until the status is exactly complete; a reply without the wait secondary
                // request ends the run with an exception.
                while (!response.getStatus().equals(AsynchReplyStatusEnum.complete)) {
                    // Wait Method returns the status of request
                    if (!hasSecondaryRequest(response, "wait"))
                        throw new TeamRepositoryException("Error: Wait method not available as expected.");

                    // Carries the conversation header from the previous response into the next
                    // request.
                    setHeadersForSecondaryRequest((Stub) reportService);
                    response = reportService.wait(response.getPrimaryRequest(), paramValues, cmdOptions);
                }

                int i = 0;
                // Output is fetched once a responseReady status detail is found and getOutput is
                // offered.
                for (i = 0; i < response.getDetails().length; i++) {
                    if (response.getDetails()[i] instanceof AsynchDetailReportStatus && ((AsynchDetailReportStatus) response.getDetails()[i]).getStatus() == AsynchDetailReportStatusEnum.responseReady) {
                        if (hasSecondaryRequest(response, "getOutput")) {
                            setHeadersForSecondaryRequest((Stub) reportService);
                            response = reportService.getOutput(response.getPrimaryRequest(), paramValues, cmdOptions);
                            break;
                        }
                    }
                }
                if (i == 3)
                    throw new TeamRepositoryException("Output was not generated");
            }

            // Get the output from the Report
            AsynchDetailReportOutput reportOutput = null;
            AsynchDetailReportStatus reportOutputStatus = null;
            // The last detail of each kind is kept, one holding the rendered pages and one holding
            // the report status.
            for (int i = 0; i < response.getDetails().length; i++) {
                AsynchDetail detail = response.getDetails()[i];
                if (detail instanceof AsynchDetailReportOutput) {
                    reportOutput = (AsynchDetailReportOutput) detail;
                } else if (detail instanceof AsynchDetailReportStatus) {
                    reportOutputStatus = (AsynchDetailReportStatus) detail;
                }
            }

            String newData = null;

            // Post-processing happens only for the exact, case-sensitive format "HTML"; other
            // formats return the first page untouched unless the report is still prompting.
            if (format.equals("HTML")) {
                // add the base URL
                String htmlHeadWithBaseURL = "<head>\n" + "<base href=\"" + baseURL + "\"/>";
                // replace inline graphics
                if (reportOutput.getOutputObjects().length > 0) {
                    newData = replaceLocalGraphicsInOutput(reportOutput, hostAndPort, credentials);
                    newData = newData.replace("<head>", htmlHeadWithBaseURL);
                } else {
                    newData = reportOutput.getOutputPages()[0].replace("<head>", htmlHeadWithBaseURL);
                }

                // Disable empty anchor links and strip form actions
                newData = newData.replaceAll("href=\"#\"", "href=\"javascript:onclick()\"");
                newData = newData.replaceAll("action=\"*\"", "");
                
                // check if the html has pages.
                AsynchSecondaryRequest[] inlineOperations = response.getSecondaryRequests();
                
                boolean bMorePages = false;
                // A nextPage secondary request means the HTML holds only the first page of a
                // longer report.
                if ( inlineOperations != null) {
                    for(int i=0; i<inlineOperations.length; i++) {
                        String next = inlineOperations[i].getName().toString();
                        if(next.equals("nextPage")) {
                            bMorePages = true;
                            break;
                        }
                    }
                }
                if( bMorePages == true ) {
                    // The note goes before an uppercase </FORM> only; if that exact text is absent
                    // the output is unchanged.
                    newData = newData.replace("</FORM>", "<strong>This report contains multiple pages.  Please Export the report to PDF format to see all pages.</strong>\r\n" + "</FORM>");
                }
                return newData;
            }
            
            // For other formats a report left waiting for input cannot be run unattended, so an
            // error names the required parameters that lack values, e.g. "pDate, pRegion".
            if ((reportOutputStatus != null) && ("prompting".equals(reportOutputStatus.getStatus().getValue()))){
            	// this means this report has prompts, and we cannot execute it unattended.
                log.debug("Cannot export report " + reportPath + " - report in prompting state.");
				StringBuilder paramString = new StringBuilder();
                List<BaseParameter> missingParams = getParamsMissingValues(reportPath, hostAndPort, credentials, paramValues);
                for (BaseParameter param : missingParams) {
                	if (paramString.length() != 0) {
                		paramString.append(", ");
                	}
                	paramString.append(param.getName());
                }
            	throw new TeamRepositoryException(NLS.bind(Messages.getString("CognosReportServiceHelper_3"), paramString.toString()));
            }

            String[] pages = reportOutput.getOutputPages();
            // Only the first output page is returned.
            return pages[0];
        } catch (AxisFault fault) {
            try {
                if (!reportExists(reportPath, hostAndPort, credentials)) {
                	// For other formats errors are thrown instead of being returned as HTML, so an
                	// export call fails rather than producing a document that holds an error
                	// message.
                	if (!format.equals("HTML")) {
                		throw new TeamRepositoryException(Messages.getString("CognosReportServiceHelper_2"));
                	}
                    return "<p style='font-family:arial; font-size:9pt;'>" + Messages.getString("CognosReportServiceHelper_2") + "</p>";                	
                }
            } catch (AxisFault fault1) {
            	if (format.equals("HTML")) {
            		return "<p style='font-family:arial; font-size:9pt;'>" + Messages.getString("CognosReportServiceHelper_1") + "</p>";
            	} else {
            		throw new TeamRepositoryException(Messages.getString("CognosReportServiceHelper_1"));
            	}
            }
        	if (format.equals("HTML")) {
        		return "<p style='font-family:arial; font-size:9pt;'>" + Messages.getString("CognosReportServiceHelper_1") + "</p>";
        	} else {
        		throw new TeamRepositoryException(Messages.getString("CognosReportServiceHelper_1"));
        	}
        }
    }
	
	/**
	 * Returns a List of the required parameters that are not supplied values.
	 * @param reportPath
	 * @param hostAndPort
	 * @param credentials
	 * @param paramValues
	 * @return A List of required parameters that are not assigned values.
	 */
	private List<BaseParameter> getParamsMissingValues(String reportPath, String hostAndPort, Credentials credentials, ParameterValue[] paramValues) throws MalformedURLException, RemoteException, ServiceException, OAuthException, TeamRepositoryException {

        // Asks Cognos for the report's parameter definitions and checks them against the given
        // values.
        SearchPathSingleObject reportPathObj = new SearchPathSingleObject();
        reportPathObj.set_value(reportPath);

        ReportService_PortType reportService = getCognosReportService(hostAndPort, credentials);

        try {
            // getParameters is called with no options, and wait is later called with no values or
            // options.
            AsynchReply response = reportService.getParameters(reportPathObj, paramValues, null);

            // Polling is skipped when the first reply is already complete or conversationComplete;
            // once inside, the loop only stops on complete.
            if (!response.getStatus().equals(AsynchReplyStatusEnum.complete) && !response.getStatus().equals(AsynchReplyStatusEnum.conversationComplete)) {
                while (!response.getStatus().equals(AsynchReplyStatusEnum.complete)) {
                    // Wait Method returns the status of request
                    if (!hasSecondaryRequest(response, "wait"))
                        throw new TeamRepositoryException("Error: Wait method not available as expected.");

                    setHeadersForSecondaryRequest((Stub) reportService);
                    response = reportService.wait(response.getPrimaryRequest(), null, null);
                }
            }

            AsynchDetailParameters parameters = null;
            // The last parameters detail in the reply supplies the parameter definitions.
            for (int i = 0; i < response.getDetails().length; i++) {
                AsynchDetail detail = response.getDetails()[i];
                if (detail instanceof AsynchDetailParameters) {
                    parameters = (AsynchDetailParameters) detail;
                }
            }

            List<BaseParameter> missingRequiredParams = new ArrayList<BaseParameter>();
            if (parameters != null) {
                BaseParameter[] allParams = parameters.getParameters();
                if (allParams != null) {
                    for (BaseParameter param : allParams) {
                        // A parameter counts as required unless its capabilities include optional.
                        boolean required = true;
                        for (ParameterCapabilityEnum capability : param.getCapabilities()) {
                            if (capability.equals(ParameterCapabilityEnum.optional)) {
                                required = false;
                                break;
                            }
                        }
                        if (required) {
                            log.debug("Parameter " + param.getName() + " is required - checking for value.");
                            boolean found = false;
                            // With no values supplied, every required parameter is reported as
                            // missing.
                            if (paramValues == null || paramValues.length == 0) {
								log.debug("No parameter values supplied.");
                                missingRequiredParams.add(param);
                                continue;
                            }
                            // Names are compared exactly; ParameterValue names from getParameters
                            // have the "p_" prefix removed, so they line up with the Cognos names.
                            for (ParameterValue pv : paramValues) {
                                if (pv.getName().equals(param.getName())) {
                                	found = true;
                                	// Check if the value that is assigned to this parameter is specified.
                                	if (pv.getValue() == null || pv.getValue().length == 0) {
                                		log.debug("Value for parameter is empty or null.");
                                		missingRequiredParams.add(param);
                                	}
                                }
                            }
							// A required parameter with no matching name at all is reported once
							// here.
							if (!found) {
								log.debug("No value specified for parameter.");
								missingRequiredParams.add(param);
							}
                        }
                    }
                }
            }

            return missingRequiredParams;
        } catch (AxisFault fault) {
            // Faults are turned into repository exceptions, one message when the report cannot be
            // found and another when it exists or the lookup faults too.
            try {
                if (!reportExists(reportPath, hostAndPort, credentials)) {
                    throw new TeamRepositoryException(Messages.getString("CognosReportServiceHelper_2"));
                }
            } catch (AxisFault fault1) {
                throw new TeamRepositoryException(Messages.getString("CognosReportServiceHelper_1"));
            }
            throw new TeamRepositoryException(Messages.getString("CognosReportServiceHelper_1"));
        }
                
    }

    /**
     * Returns a boolean indicating if the provided path is for a ReportView.
     */
    public static boolean isReportView(String reportPath) throws UnsupportedEncodingException {
    	// The path is URL-decoded first, so an encoded path still matches; any path containing
    	// "reportView", including inside a name, counts.
    	String decodedPath = URLDecoder.decode(reportPath, "UTF-8");
    	return decodedPath.contains("reportView");
    }
    
    /**
     * Checks the given hostAndPort and sees if we have to append the default dispatcher service.
     * The default dispatcher service is assumed to be /servlet/dispatch
     * The dispatcher service would not need to be appended if the user provides http://cognos.example:80/cognos/servlet/dispatch
     * as the hostAndPort.
     * 
     * @param hostAndPort
     * @return A path (probably) to the Cognos dispatcher service.
     */
    public static String processHostAndPort(String hostAndPort) {
    	// Null or empty input gives null instead of a URL.
    	if (hostAndPort == null || hostAndPort.length() <=0) {
    		return null;
    	}
        // One trailing slash is removed so it does not add an empty path segment.
        if (hostAndPort.endsWith("/")) {
        	hostAndPort = hostAndPort.substring(0, hostAndPort.length()-1);
        }
        try {
        	URL url = new URL(hostAndPort);
        	String path = url.getPath();
        	if (path.length() > 0) {
        		if (path.startsWith("/")) {
        			path = path.substring(1);
        		}
        		String[] segments = path.split("/");
        		if (segments.length == 1) {
        			hostAndPort = hostAndPort + "/servlet/dispatch";
        		}
        	}

        } catch (MalformedURLException e) {
        	// Return as-is and let other code catch the exception
        }
        return hostAndPort;
        
    }

    // ========================================================================
    // Utility Methods
    // ========================================================================
    
    private static boolean isWorking(AsynchReply response) {
		// working and stillWorking are the statuses that mean the server wants another wait call.
		AsynchReplyStatusEnum status = response.getStatus();
		if (status.equals(AsynchReplyStatusEnum.working) || status.equals(AsynchReplyStatusEnum.stillWorking)) {
			return true;
		}
		return false;
	}
	
    /**
     * Replaces every request header with the biBusHeader from the last response, which carries the
     * conversation state the server needs for wait and getOutput.
     */
    private static void setHeadersForSecondaryRequest(Stub service) {
        BiBusHeader bibus = getHeaderObject((SOAPHeaderElement) service.getResponseHeader(BIBUS_NS, BIBUS_HDR));
        service.clearHeaders();
        service.setHeader(BIBUS_NS, BIBUS_HDR, bibus);
    }
    
	/**
	 * Linear search by name over the container's direct children; the first match is returned
	 * whatever its type, and the name must not be null.
	 */
	private static IReportElement findChild(IReportContainer container, String name) { 
		Iterator<IReportElement> it = container.iterator();
		IReportElement element;
		while (it.hasNext()) {
			element = it.next();
			if (name.equals(element.getName())) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * The root is called with a null container so it is never removed itself; hidden or disabled
	 * elements are dropped, and a container left with no children after pruning is removed from
	 * its parent, e.g. a folder whose only report is hidden disappears too.
	 */
	private static void removeHiddenAndDisabled(IReportElement elem, IReportContainer container) {
		if (container != null && (elem.isHidden() || elem.isDisabled())) {
			container.removeChild(elem);
		} else if (elem instanceof IReportContainer) {
			for (Iterator<IReportElement> children = ((IReportContainer)elem).iterator(); children.hasNext(); ) {
				removeHiddenAndDisabled(children.next(), ((IReportContainer)elem));
			}
			if (container != null && !((IReportContainer)elem).iterator().hasNext()) {
				container.removeChild(elem);
			}
		}
	}
	
	/**
	 * Writes the container's own text and then each child, recursing into containers, so the
	 * output is a comma-separated pre-order list of element texts.
	 */
	private static void toJSON(IReportContainer container, StringBuffer sb) {
		sb.append(container.toString());
		
		Iterator<IReportElement> it = container.iterator();

		while (it.hasNext()) {
			IReportElement element = it.next();
			sb.append(",");
			if (element instanceof IReportContainer) {
				toJSON((IReportContainer)element, sb);
			} else {
				sb.append(element.toString());
			}
		}
	}

    // ========================================================================
    // Cognos API Wrappers
    // ========================================================================

    private static BiBusHeader getHeaderObject(SOAPHeaderElement SourceHeader) {
        // A missing header gives null; conversion failures are printed and also give null, which
        // setHeadersForSecondaryRequest then sets as the header.
        if (SourceHeader == null) {
            return null;
        }
        BiBusHeader bibus = null;
        try {
            bibus = (BiBusHeader) CognosSDKWrapper.getValueAsType(SourceHeader, BIBUS_NS, BIBUS_HDR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bibus;
    }

}

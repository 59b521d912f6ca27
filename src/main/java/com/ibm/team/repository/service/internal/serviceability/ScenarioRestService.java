/*
 * Exposes scenario management over REST: listing, fetching, adding, updating and deleting
 * scenarios, starting and ending scenario instances, switching advanced logging, and checking
 * whether a scenario name exists. Each handler turns its request body or path attribute into plain
 * arguments and delegates to IScenarioService, which is looked up again on every call. The nested
 * JSON beans are the request and response shapes those handlers exchange. Four handlers (start,
 * stop, add and update) reject a null body with IllegalArgumentException before reaching the
 * service.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.juno.core.json.annotation.Json;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.serviceability.IScenarioRestService;
import com.ibm.team.repository.service.serviceability.IScenarioService;

import java.util.List;

@RestResource(path = "/scenario", messages="messages")
@Service(requiredServices = { IScenarioService.class, IServerDescriptionService.class	})
public class ScenarioRestService extends JazzDefaultRestResource implements	IScenarioRestService {

	
    /**
     * Bean that encapsulates scenario instance information
     *
     */
    @Json
    static public class ScenarioInstanceBean {
        private String scenarioName;
        /**
         * scenarioInstanceEnded rejects a body whose instance id is null, so a client stopping an
         * instance must send back this value.
         */
        private String scenarioInstanceId;
        /**
         * This key and value pair is only stored and exposed here; nothing in this class derives
         * it from the other fields.
         */
        private String scenarioHeaderKey;
        private String scenarioHeaderValue;

        public String getScenarioName() {
            return scenarioName;
        }

        public void setScenarioName(String scenarioName) {
            this.scenarioName = scenarioName;
        }

        public String getScenarioInstanceId() {
            return scenarioInstanceId;
        }

        /**
         * The parameter is named scenarioId, but the value goes into scenarioInstanceId, which is
         * a different field from the scenario id held by ScenarioBean.
         */
        public void setScenarioInstanceId(String scenarioId) {
            this.scenarioInstanceId = scenarioId;
        }
        
        public String getScenarioHeaderKey() {
            return scenarioHeaderKey;
        }
        
        public void setScenarioHeaderKey(String scenarioHeaderKey){
            this.scenarioHeaderKey = scenarioHeaderKey;
        }
        
        public String getScenarioHeaderValue() {
            return scenarioHeaderValue;
        }

        public void setScenarioHeaderValue(String scenarioHeaderValue) {
            this.scenarioHeaderValue = scenarioHeaderValue;
        }
    }
    
    /**
     * 
     * Bean that captures the information about a Scenario.
     *
     */
    @Json
    static public class ScenarioBean {
        private String scenarioName;
        private String componentName;
        
        private String productName;
        private String description;
        /**
         * The constructor and the setter keep the caller's list itself rather than a copy.
         * addScenario forwards it, while updateScenario passes null in its place.
         */
        private List<String> classNames;
        /**
         * No constructor sets this. The update, get and delete handlers take the id from the URL
         * path instead of from this field.
         */
        private String scenarioId;
        /**
         * The accessors are isAdvancedLoggingEnabled and setAdvancedLoggingEnabled, so the bean
         * property is advancedLoggingEnabled. No handler here reads it from a request body;
         * logging is switched through AdvancedLoggingRequestBean.
         */
        private boolean isAdvancedLoggingEnabled;

        /**
         * Used when a request body is parsed into a bean. productName stays null unless the JSON
         * supplies it, and addScenario forwards that null as it is.
         */
        public ScenarioBean() {

        }

        public ScenarioBean(String scenarioName, String componentName, String description) {
            super();
            this.scenarioName = scenarioName;
            this.componentName = componentName;
            this.description = description;
            // Only the two argument-taking constructors fill productName with this fixed value.
            // The three-argument form leaves classNames null.
            this.productName = "Foundation"; //Hard-coded product name
        }
        
        public ScenarioBean(String scenarioName, String componentName, String description, List<String> classNames) {
            super();
            this.scenarioName = scenarioName;
            this.componentName = componentName;
            this.description = description;
            this.classNames = classNames;
            this.productName = "Foundation"; //Hard-coded product name
        }
        
        public boolean isAdvancedLoggingEnabled() {
            return isAdvancedLoggingEnabled;
        }

        public void setAdvancedLoggingEnabled(boolean isAdvancedLoggingEnabled) {
            this.isAdvancedLoggingEnabled = isAdvancedLoggingEnabled;
        }

        public String getComponentName() {
            return componentName;
        }

        public void setComponentName(String componentName) {
            this.componentName = componentName;
        }

        public List<String> getClassNames() {
            return classNames;
        }

        public void setClassNames(List<String> classNames) {
            this.classNames = classNames;
        }

        public String getScenarioId() {
            return scenarioId;
        }

        public void setScenarioId(String scenarioId) {
            this.scenarioId = scenarioId;
        }
        
        public void setScenarioName(String scenarioName) {
            this.scenarioName = scenarioName;
        }
        
        public void setDescription(String description) {
            this.description = description;
        }
        
        public String getScenarioName() {
            return this.scenarioName;
        }
        
        public String getDescription() {
            return this.description;
        }


        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }
    }
	
	// There is no cached field, so each handler call performs its own lookup.
	private IScenarioService getScenarioService() {
		return	getService(IScenarioService.class);
	}
	
	@Override
	@RestMethod(name = "GET", path = "/scenarios")
	public List<ScenarioBean> getScenarios(RestRequest req) throws Exception {
		// The service's list is returned unchanged and serialized as the response.
		return getScenarioService().getScenarios();
	}
	
    @Override
    @RestMethod(name = "POST", path = "/scenarios/startscenario")
    public ScenarioInstanceBean startingScenarioInstance(RestRequest req,	RestResponse res, @Content ScenarioInstanceRequestBean scenario) throws Exception {
        // Only scenarioName is forwarded. The returned instance bean is expected to carry the
        // instance id that the stop endpoint later requires.
        if (scenario == null)
            throw new IllegalArgumentException("scenario must not be null");

        return getScenarioService().startingScenarioInstance(scenario.getScenarioName());
    }

    @Override
    @RestMethod(name = "POST", path = "/scenarios/stopscenario")
    public String scenarioInstanceEnded(RestRequest req, @Content ScenarioInstanceBean scenarioInstance) throws Exception {
        // Both the body and its instance id must be present. The scenario name is not checked, so
        // a null name is forwarded to the service.
        if (scenarioInstance == null)
            throw new IllegalArgumentException("scenario must not be null");

        if (scenarioInstance.getScenarioInstanceId() == null)
            throw new IllegalArgumentException("scenarioInstanceId must not be null");
        
        return getScenarioService().scenarioInstanceEnded(scenarioInstance.getScenarioName(), scenarioInstance.getScenarioInstanceId());
    }

    @Override
    @RestMethod(name = "POST", path = "/scenarios")
    public String addScenario(RestRequest req, @Content ScenarioBean scenario) throws Exception {
        if (scenario == null)
            throw new IllegalArgumentException("scenario must not be null");
        // The body's scenarioId and advanced-logging flag are not forwarded, and the service's
        // returned string becomes the response.
        return getScenarioService().addScenario(scenario.getScenarioName(), scenario.getProductName(), scenario.getComponentName(), scenario.getDescription(), scenario.getClassNames());
    }
    
    @Override
    @RestMethod(name = "PUT", path = "/scenarios/{scenarioId}")
    public String updateScenario(RestRequest req, @Attr String scenarioId, @Content ScenarioBean scenario) throws Exception {
        if (scenario == null)
            throw new IllegalArgumentException("scenario must not be null");
        // The id comes from the path attribute, not the body. The body's scenarioName is not
        // forwarded, and null is passed where addScenario would pass classNames.
        return getScenarioService().updateScenario(scenarioId, scenario.getProductName(), scenario.getComponentName(), scenario.getDescription(), null);
    }

    @Override
    @RestMethod(name = "GET", path = "/scenarios/{scenarioId}")
    public ScenarioBean getScenario(RestRequest req, @Attr String scenarioId) throws Exception {
        // The scenarioId path attribute is passed through unvalidated.
        return getScenarioService().getScenario(scenarioId);
    }
    
    @Override
    @RestMethod(name = "DELETE", path = "/scenarios/{scenarioId}")
    public String deleteScenario(RestRequest req, @Attr String scenarioId) throws Exception {
        // The service's string result is returned as the response body.
        return getScenarioService().deleteScenario(scenarioId);
    }
    
    @Override
    @RestMethod(name = "POST", path = "/scenarios/toggleLogging")
    public String toggleAdvancedLoggingForScenario(RestRequest req, @Content AdvancedLoggingRequestBean loggingRequestBean) throws Exception {
        // A JSON body that omits enableAdvancedLogging leaves the primitive at false. Sending only
        // a scenarioId therefore forwards false as the flag.
        return getScenarioService().toggleAdvancedLoggingForScenario(loggingRequestBean.getScenarioId(), loggingRequestBean.isEnableAdvancedLogging());
    }

    @Json
    static public class AdvancedLoggingRequestBean {
        private String scenarioId;
        private boolean enableAdvancedLogging;
        
        public String getScenarioId() {
            return scenarioId;
        }
        
        public void setScenarioId(String scenarioId) {
            this.scenarioId = scenarioId;
        }
        
        public boolean isEnableAdvancedLogging() {
            return enableAdvancedLogging;
        }
        
        public void setEnableAdvancedLogging(boolean enableAdvancedLogging) {
            this.enableAdvancedLogging = enableAdvancedLogging;
        }

        /**
         * A no-argument constructor lets the parser build the bean before the setters fill it.
         */
        public AdvancedLoggingRequestBean() {
           
        }

        public AdvancedLoggingRequestBean(String scenarioId, boolean enableAdvancedLogging) {
            this.scenarioId = scenarioId;
            this.enableAdvancedLogging =  enableAdvancedLogging;
        }
    }

    @Json
    static public class ScenarioInstanceRequestBean {
        private String scenarioName;

        public String getScenarioName() {
            return scenarioName;
        }
        public void setScenarioName(String scenarioName) {
            this.scenarioName = scenarioName;
        }
    }

    @Override
    @RestMethod(name = "POST", path = "/scenarios/doesScenarioExist")
    public boolean doesScenarioExist(RestRequest req, @Content ScenarioBean scenario) throws Exception {
        // A full ScenarioBean is accepted, but only its scenarioName is read. The boolean result
        // is serialized as the response.
        return getScenarioService().doesScenarioExist(scenario.getScenarioName());
    }
}

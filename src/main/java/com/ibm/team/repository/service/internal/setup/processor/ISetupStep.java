/*
 * Describes the JSON of one setup step and the objects nested in it as interfaces whose getters
 * name their JSON keys. BindingFactory turns the step into a proxy, and every nested getter
 * returning an interface, or a list of them, binds that part of the JSON in turn. The tree runs
 * from step to choices, options and services, and on to parameters, progress, validation tests and
 * the services those tests trigger. Since IOption lists IChoice again, choices can nest to any
 * depth. Values held as strings are parsed into the declared Long, Boolean or int types.
 */
package com.ibm.team.repository.service.internal.setup.processor;

import com.ibm.team.repository.service.internal.setup.json.binding.JPathLocation;

import java.util.List;
import java.util.Map;

public interface ISetupStep {

	/**
	 * Read by ScriptableConfigureAppWizardProcessor to find the register applications page.
	 */
	@JPathLocation(path="pageId")
	public String getId();
	
	@JPathLocation(path="name")
	public String getName();
	
	@JPathLocation(path="stepNumber")
	public Long getStepNumber();
	
	@JPathLocation(path="displayName")
	public String getDisplayName();
	
	@JPathLocation(path="proxy")
	public Boolean isProxy();
	
	@JPathLocation(path="url")
	public  String getUrl();
	
	@JPathLocation(path="isTrue")
	public  String getIsTrueCondition();
	
	/**
	 * Each element must be a JSON object; it becomes an IChoice proxy over that object.
	 */
	@JPathLocation(path="choices")
    public List<IChoice> getChoices();
	
	@JPathLocation(path="services")
	public List<IService> getServices();
	
	@JPathLocation(path="description")
	public String getDescription();
	
	@JPathLocation(path="default")
	public String getDefault();
	
	@JPathLocation(path="actionName")
    public String getActionName();
	
	@JPathLocation(path="fetchMessage")
	public String getFetchMessage();
	
	@JPathLocation(path="skipStep")
    public Boolean getSkipStep();
	
	/**
	 * Login details a service carries, including a logout URL and a flag for logging in again.
	 */
	static interface IAuthenticate {
		@JPathLocation(path="logout")
		public String getLogoutUrl();
		
		@JPathLocation(path="userId")
		public String getUserId();
		
		@JPathLocation(path="password")
		public String getPassword();
		
		@JPathLocation(path="reAuthenticate")
		public Boolean getReAuthenticate();
	}
	
	/**
	 * Both codes are read as int: a string such as "200" is parsed, and an absent key fails when
	 * null is unboxed.
	 */
	static interface IProgress {
		@JPathLocation(path="url")
		public String getUrl();
		
		@JPathLocation(path="inProgressCode")
		public int getInProgressCode();
		
		@JPathLocation(path="completionCode")
		public int getCompletionCode();
	}
	
	static interface IParameterChoice {
		@JPathLocation(path="value")
		public String getValue();
		
		@JPathLocation(path="displayName")
		public String getDisplayName();
		
		@JPathLocation(path="exit")
        public Boolean getExit();
	}
	
	static interface INestableParameterChoices {
		@JPathLocation(path="choices")
		public List<IParameterChoice> getChoices();
	}
	
	static interface IService {
		
		@JPathLocation(path="type")
		public String getType();
		
		@JPathLocation(path="description")
		public String getDescription();
		
		@JPathLocation(path="url")
		public String getUrl();
		
		@JPathLocation(path="params")
		public List<IParameter> getParameters();
		
		/**
		 * Values come back exactly as stored in the JSON object, with no conversion.
		 */
		@JPathLocation(path="args")
		public Map<String, Object> getArguments();
		
		@JPathLocation(path="method")
		public String getHttpMethod();
		
		@JPathLocation(path="expectedResponse")
		public Long getExpectedResponse();
		
		@JPathLocation(path="progress")
        public IProgress getProgress();
		
		@JPathLocation(path="validation")
        public IValidation getValidation();
		
		@JPathLocation(path="repositoryUrl")
        public String getRepositoryUrl();
		
		/**
		 * Reads the "updates" list inside the same "args" object that getArguments returns, so
		 * both views share the data.
		 */
		@JPathLocation(path="args/updates")
        public List<IConfigUpdateArgument> getConfigUpdateArguments();
		
		@JPathLocation(path="authenticate")
		public IAuthenticate getAuthenticate();
		
		@JPathLocation(path="showStatus")
        public Boolean shouldShowStatus();
		
		/**
		 * Here "exit" is an object with a message, while IOption and IParameterChoice read the
		 * same key as a Boolean.
		 */
		@JPathLocation(path="exit")
		public IExit getExit();
		
		@JPathLocation(path="mustPassValidation")
		public Boolean mustPassValidation();
		
		@JPathLocation(path="productName")
		public String getProductName();
		
	}
	
	/**
	 * The message comes from the "displayName" key.
	 */
	static interface IExit {
		@JPathLocation(path="displayName")
		public String getMessage();
	}
	
	static interface IConfigUpdateArgument {
		@JPathLocation(path="name")
        public String getName();
		
		@JPathLocation(path="value")
        public String getValue();
		
		@JPathLocation(path="serviceImplementationName")
		public String getServiceImplementationName();
		
		/**
		 * Writes the "value" key found through getValue's annotation, changing the JSON this proxy
		 * wraps.
		 */
		public void setValue(String newValue);
	}
	
	static interface ITest {
		@JPathLocation(path="results")
		public List<ITestResult> getTestResults();
	}
	
	static interface ITestResult {
		@JPathLocation(path="statusCodes")
		public String getStatusCodes();
		
		@JPathLocation(path="work")
        public ITestResultHandler getTestResultHandler();
	}
	
	static interface ITestResultHandler {
		@JPathLocation(path="services")
        public List<IService> getServices();
	}
	
	/**
	 * Validation holds a test whose results each map status codes to services that are then run.
	 */
	static interface IValidation {
		@JPathLocation(path="test")
		public ITest getTest();
		
		@JPathLocation(path="url")
        public String getValidationUrl();
	}
	
	/**
	 * Gets the prompt fields from IPromptable and a list of nested IParameterChoice entries from
	 * INestableParameterChoices.
	 */
	static interface IParameter extends IPromptable, INestableParameterChoices {
		
		@JPathLocation(path="validationOnly")
		public Boolean getValidationOnly();
		
		@JPathLocation(path="globallyAvailable")
        public Boolean getGloballyAvailable();
	}
	
	static interface IChoice extends IPromptable {
		@JPathLocation(path="type")
		public String getType();
		
		@JPathLocation(path="options")
		public List<IOption> getOptions();
		
		@JPathLocation(path="services")
        public List<IService> getServices();
	}
	
	/**
	 * Shared prompt fields: getValue reads "value" while getDefaultValue reads "default".
	 */
	static interface IPromptable {
		@JPathLocation(path="name")
		public String getName();
		
		@JPathLocation(path="description")
		public String getDescription();
		
		@JPathLocation(path="displayName")
		public String getDisplayName();
		
		@JPathLocation(path="default")
		public String getDefaultValue();
		
		@JPathLocation(path="sensitivity")
		public String getSensitivity();
		
		@JPathLocation(path="value")
		public String getValue();
		
		@JPathLocation(path="useDefaultValue")
        public Boolean getUseDefaultValue();
	}
	
	/**
	 * Both getChoices and getServices bind nested objects, so picking an option can reveal further
	 * choices and services.
	 */
	static interface IOption {
		@JPathLocation(path="value")
		public String getValue();
		
		@JPathLocation(path="displayName")
		public String getDisplayName();
		
		@JPathLocation(path="choices")
		public List<IChoice> getChoices();
		
		@JPathLocation(path="services")
        public List<IService> getServices();
		
		@JPathLocation(path="exit")
        public Boolean getExit();
	}
}

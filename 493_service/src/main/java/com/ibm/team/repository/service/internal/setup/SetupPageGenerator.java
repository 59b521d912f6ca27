/*
 * Turns a tree of setup-page descriptors into one JSON page description. generatePage runs a fresh
 * visitor over the tree. The visitor keeps three stacks: JSON nodes, which start with the root
 * object and whose top is where the current element writes; per-scope VisitorContexts, which
 * collect arguments, parameters, tests, validation and plain service calls; and the enclosing
 * selections. Entering an element pushes onto these stacks and leaving it pops them. At
 * configuration changes, options and confirmation choices the visitor builds a "configUpdate"
 * service entry from every context on the stack. Property defaults, display names and descriptions
 * fall back to the live service configuration, and sensitive values are masked.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor.AccessPolicy;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ArgumentElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ArgumentsElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ChoicesElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ConfigArgumentElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ConfigurationChangeElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ConfirmationElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.GlobalElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.IParameterDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.IPropertyDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ISetupPageElementDescriptorVisitor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.OptionElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ParameterElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ParametersElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ProgressElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.PropertyElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.RestrictionElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.RestrictionsElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.SelectionElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.SelectionGroupElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ServiceElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.ServicesElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.TestResultElementDescriptor;
import com.ibm.team.repository.service.setup.SetupPageElementDescriptor.TestableElementDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SetupPageGenerator {
	
	private static final Log LOGGER = LogFactory.getLog(SetupPageGenerator.class);	
	/**
	 * Paths relative to the server URL; getServerConfigurationUpdateUrl and
	 * getConfigurationValidationUrl join them to it with a "/".
	 */
	public static final String SERVER_CONFIG_REST_SERVICE = "service/"
	        + IServerConfigurationRestService.class.getName() + "/configurationUpdates";
	public static final String SERVER_CONFIG_VALIDATION_REST_SERVICE = "service/"
	        + IServerConfigurationRestService.class.getName() + "/configurationValidation";
	/**
	 * Placeholder that substitute replaces with the URL from getServerUrl wherever it occurs.
	 */
	public static final String SERVER_URL_TEMPLATE = "${server-url}";
	/**
	 * Group 2 is the text between the first "@" and a later "@". For example "x@a@y" gives group 2
	 * "a", so substitute turns it into "%a%".
	 */
	public static final Pattern REFERENCE_PATTERN = Pattern.compile("(@)(.*[^@])(@)");
	/**
	 * The doubled percent signs are literal in String.format, so the name "port" becomes "%port%".
	 */
	public static final String ARG_TEMPLATE = "%%%s%%";
	/**
	 * Shown instead of a non-empty configured value whose property has the SENSITIVE access
	 * policy.
	 */
	public static final String SENSITIVE_VALUE = "**********";
	private String publicRepositoryUrl = null;

	/**
	 * Stack with typed peek and pop that throw IllegalArgumentException, naming both types, when
	 * the top element is not of the expected class. This exposes pushes and pops that do not pair
	 * up. On an empty stack the inherited peek and pop throw EmptyStackException before any type
	 * check.
	 */
	class SafeStack<T> extends Stack<T> {

		private static final long serialVersionUID = 1L;

		public synchronized <C> C peek(Class<C> expectedType)
		{
			return checkType(expectedType, peek());
		}

		/**
		 * The element is already removed when the type check fails.
		 */
		public synchronized <C> C pop(Class<C> expectedType)
		{
			return checkType(expectedType, pop());
		}

		private <C> C checkType(Class<C> expectedType, Object actual) {
			if (expectedType.isInstance(actual)) {
				return expectedType.cast(actual);
			}
			throw new IllegalArgumentException(String.format("The type expected '%s' is not the same as '%s'", 
					expectedType.getName(),
					actual.getClass().getName()));
		}
	}

	/**
	 * The URL is kept as given; every use goes through getServerUrl, which trims a trailing slash.
	 */
	public SetupPageGenerator(String publicRepositoryUrl) {
		this.publicRepositoryUrl = publicRepositoryUrl;
	}
	
	/**
	 * A new visitor per call means no stack or context state carries over between pages. toJSON
	 * throws if the visit left something other than the root on top.
	 */
	public JSONObject generatePage(SetupPageElementDescriptor descriptor) {
		SetupPageDescriptorVisitor visitor = new SetupPageDescriptorVisitor();
		descriptor.accept(visitor);
		JSONObject result = visitor.toJSON();
		LOGGER.debug(String.format("#generatePage - From descriptor:%n%s%ngenerated the page:%n%s", descriptor, result));
		return result;
	}
	
	/**
	 * Items gathered in one scope: a services block, a configuration change, an option or a
	 * generated confirmation choice. The getters return unmodifiable live views, which callers
	 * copy into JSON arrays.
	 */
	class VisitorContext {
		/**
		 * Each entry in args maps one argument name to its value. Each entry in configArgs has
		 * "name", "value" and "serviceImplementationName" keys.
		 */
		private List<JSONObject> args = new ArrayList<JSONObject>();
		private List<JSONObject> params = new ArrayList<JSONObject>();
		private List<JSONObject> configArgs = new ArrayList<JSONObject>();
		private List<JSONObject> configParameters = new ArrayList<JSONObject>();
		private List<JSONObject> simpleServices = new ArrayList<JSONObject>();
		
		/**
		 * In createServiceUpdate, the first non-null test and validation found from the bottom of
		 * the context stack upward win.
		 */
		private JSONObject test = null;
		private JSONObject validation = null;
		
		public List<JSONObject> getSimpleParameters() {
			return Collections.unmodifiableList(params);
		}
		
		public void addSimpleParameter(JSONObject simpleParameter) {
			params.add(simpleParameter);
		}
		
		public List<JSONObject> getSimpleArguments() {
			return Collections.unmodifiableList(args);
		}
		
		public void addSimpleArgument(JSONObject simpleArgument) {
			args.add(simpleArgument);
		}
		
		public List<JSONObject> getConfigArguments() {
			return Collections.unmodifiableList(configArgs);
		}
		
		public void addConfigArgument(JSONObject configArgument) {
			configArgs.add(configArgument);
		}
		
		public List<JSONObject> getConfigParameters() {
			return Collections.unmodifiableList(configParameters);
		}
		
		public void addConfigParameter(JSONObject configParameter) {
			configParameters.add(configParameter);
		}

		public List<JSONObject> getSimpleServices() {
			return Collections.unmodifiableList(simpleServices);
		}
		
		/**
		 * After a service is stored, this context's arguments, parameters, test and validation are
		 * reset. Items declared for this service therefore do not reach the next service or a
		 * later update built from this context.
		 */
		public void addSimpleService(JSONObject simpleService) {
			simpleServices.add(simpleService);
			clearArgsAndParams();
			LOGGER.trace(String.format("#addSimpleService - %s", simpleService));
		}
		
		private void clearArgsAndParams() {
			args.clear();
			configArgs.clear();
			configParameters.clear();
			params.clear();
			test = null;
			validation = null;
		}

		public JSONObject getTest() {
			return test;
		}

		public void setTest(JSONObject test) {
			this.test = test;
		}

		public JSONObject getValidation() {
			return validation;
		}

		public void setValidation(JSONObject validation) {
			this.validation = validation;
		}
		
		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("[params: ").append(params).append(", ")
				.append("args: ").append(args).append(", ")
				.append("configArgs: ").append(configArgs).append(", ")
				.append("configParameters: ").append(configParameters).append(", ")
				.append("simpleServices: ").append(simpleServices).append(", ")
				.append("test: ").append(test).append(", ")
				.append("validation: ").append(validation).append(", ")
				.append("super#toString: ").append(super.toString());
			return b.toString();
		}
	}
	
	/**
	 * Builds the page JSON by visiting the descriptor tree. Each visitEnter must be matched by its
	 * visitLeave so that the JSON and context stacks unwind to where they were.
	 */
	protected class SetupPageDescriptorVisitor implements ISetupPageElementDescriptorVisitor {
		
		/**
		 * createServiceUpdate and createSimpleSeviceCall merge all levels of this stack from
		 * bottom to top, so inner scopes add to what outer scopes declared.
		 */
		private Stack<VisitorContext> contextStack = new Stack<VisitorContext>();
		/**
		 * Selections registered by global elements, looked up by id when a selection group is
		 * visited. A global must be visited before any group that refers to it.
		 */
		private Map<String, SelectionElementDescriptor> globalSelectionMap = new HashMap<String, SelectionElementDescriptor>();
		/**
		 * The innermost selection being visited; options and confirmations read its property name
		 * and service implementation.
		 */
		private Stack<SelectionElementDescriptor> selectionStack = new Stack<SelectionElementDescriptor>();
		/**
		 * Holds JSONObjects and JSONArrays; typed peeks catch a wrong kind of node on top.
		 */
		private SafeStack<Object> jsonStack;
		private JSONObject root;
		
		public SetupPageDescriptorVisitor() {
			jsonStack = new SafeStack<Object>();
			root = new JSONObject();
			// The root stays at the bottom of the stack and is what toJSON expects on top once
			// every enter/leave pair has unwound.
			jsonStack.push(root);
		}
		
		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("[contextStack: ").append(contextStack).append(", ")
				.append("globalSelectionMap: ").append(globalSelectionMap).append(", ")
				.append("selectionStack: ").append(selectionStack).append(", ")
				.append("jsonStack: ").append(jsonStack);
			
			return b.toString();
		}

		@Override
		public void visit(ArgumentElementDescriptor argument) {
			addSimpleArgumentToContext(argument.getName(), argument.getArgValue());
		}
		
		/**
		 * The value is the "%name%" template rather than a concrete value. For example, property
		 * "port" gives {"name":"port","value":"%port%",...}.
		 */
		private void addConfigArgument(IPropertyDescriptor property) {
			String name = property.getName();
			addConfigArgumentToContext(name, String.format(ARG_TEMPLATE, name), property.getServiceImplementation());
		}
		
		private void addSimpleArgument(IParameterDescriptor parameter) {
			String name = parameter.getName();
			addSimpleArgumentToContext(name, String.format(ARG_TEMPLATE, name));
		}
		
		/**
		 * Dropped without notice when no context is open. The single key is the argument name, so
		 * a repeated name is overwritten when createSimpleSeviceCall merges the arguments.
		 */
		private void addSimpleArgumentToContext(String name, String value) {
			if (!contextStack.isEmpty()) {
				JSONObject arg = new JSONObject();
				arg.put(name, substitute(value));
				VisitorContext context = contextStack.peek();
				context.addSimpleArgument(arg);
			}
		}

		private void addConfigArgumentToContext(String name, String value, String serviceImpl) {
			if (!contextStack.isEmpty()) {
				JSONObject arg = new JSONObject();
			
				arg.put("name", name);
				arg.put("value", substitute(value));
				arg.put("serviceImplementationName", serviceImpl);
			
				VisitorContext context = contextStack.peek();
				context.addConfigArgument(arg);
			}
		}
		
		private void addSimpleParameterToContext(JSONObject parameter) {
			if (!contextStack.isEmpty()) {
				VisitorContext context = contextStack.peek();
				context.addSimpleParameter(parameter);
			}
		}

		private void addConfigParameterToContext(JSONObject parameter) {
			if (!contextStack.isEmpty()) {
				VisitorContext context = contextStack.peek();
				context.addConfigParameter(parameter);
			}
		}

		/**
		 * Later globals replace earlier entries that have the same id.
		 */
		@Override
		public void visit(GlobalElementDescriptor global) {
			if (global != null) {
				Map<String, SelectionElementDescriptor> globalMap = global.getSelectionDescriptorMap();
				if (globalMap != null) {
					globalSelectionMap.putAll(globalMap);
				}
			}
		}

		/**
		 * Replaces any "choices" key on the current object with a one-element array that describes
		 * this selection. Both the array and the description are pushed, in that order, so nested
		 * options and confirmations write into the description. visitLeave pops them in reverse.
		 */
		@Override
		public void visitEnter(SelectionElementDescriptor selection) {
			selectionStack.push(selection);
			JSONObject jObj = jsonStack.peek(JSONObject.class);
			
			JSONArray choices = new JSONArray();
			jObj.put("choices", choices);
			jsonStack.push(choices);
			
			JSONObject selectionOptions = new JSONObject();

			populateParameter(selection, selectionOptions);

			choices.add(selectionOptions);

			jsonStack.push(selectionOptions);
		}

		@Override
		public void visitLeave(ConfigurationChangeElementDescriptor change) {
			// Without a selection, the update is built here into the current JSON object while
			// this change's context is still on the stack. With a selection, the options or
			// choices inside it build their own updates.
			if (change.getSelectionElementDescriptor() == null) {
				JSONObject top = jsonStack.peek(JSONObject.class);
				createServiceUpdate(top);
			}
			
			contextStack.pop();
		}

		/**
		 * Merges the plain arguments and parameters of every open context, outer first. Arguments
		 * are flattened into one "args" object, so an inner value replaces an outer one with the
		 * same name: outer {"host":"a"} and inner {"host":"b"} give {"host":"b"}. Each key is
		 * written only when it has content.
		 */
		private void createSimpleSeviceCall(JSONObject service) {
			
			JSONArray aArray = new JSONArray();
			JSONArray pArray = new JSONArray();
			
			for(VisitorContext context: contextStack) {
				aArray.addAll(context.getSimpleArguments());
				pArray.addAll(context.getSimpleParameters());
			}

			if (!pArray.isEmpty()) {
				service.put("params", pArray);
			}
		
			if (!aArray.isEmpty()) {
				JSONObject args = new JSONObject();
				service.put("args", args);
			
				for (Object obj: aArray)
				{
					args.putAll((JSONObject)obj);
				}
			}			
		}
		
		/**
		 * Builds one "configUpdate" entry from the configuration arguments and parameters of every
		 * open context. The entry holds the update and repository URLs and a validation object;
		 * the validation is either the outermost context's override or one pointing at the default
		 * validation service. The entry is appended to the parent's "services" array, created if
		 * absent, followed by every plain service collected on the stack.
		 */
		private void createServiceUpdate(JSONObject parent) {

			JSONObject update = new JSONObject();

			JSONArray pArray = new JSONArray();
			JSONArray aArray = new JSONArray();
			JSONObject test = null;
			JSONObject validation = null;
			
			for(VisitorContext context: contextStack) {
				aArray.addAll(context.getConfigArguments());
				pArray.addAll(context.getConfigParameters());

				if (test == null) {
					test = context.getTest();
				}
				
				if (validation == null) {
					validation = context.getValidation();
				}
			}
			
			JSONArray services = getServices(parent);
			
			JSONObject arguments = new JSONObject();
			arguments.put("updates", aArray);
			
			if (!pArray.isEmpty()) {
				update.put("params", pArray);
			}
			
			update.put("args", arguments);
			
			update.put("url", getServerConfigurationUpdateUrl());
			update.put("repositoryUrl", getServerUrl());

			update.put("type", "configUpdate");
			
			if (validation == null) {
				validation = new JSONObject();
				validation.put("url", getConfigurationValidationUrl());
			}
			
			update.put("validation", validation);

			// When the validation came from a context, this puts "test" into that context's own
			// object.
			if (test != null) {
				validation.put("test", test);
			}
			services.add(update);

			// Added after the update, so plain services come after it in the array.
			addSimpleServices(services);
		}

		private void addSimpleServices(JSONArray services) {
			for(VisitorContext context: contextStack) {
				services.addAll(context.getSimpleServices());
			}
		}

		/**
		 * Pops the selection description, then the choices array, reversing visitEnter.
		 */
		@Override
		public void visitLeave(SelectionElementDescriptor selection) {
			selectionStack.pop();
			jsonStack.pop(); // pop the selection options object
			jsonStack.pop(); // pop the choices array
		}

		/**
		 * The current object is the selection description pushed by
		 * visitEnter(SelectionElementDescriptor). For each of the false and true sides that has no
		 * descriptor of its own, a choice is generated whose update sets the selection's property
		 * to "false" or "true"; false is added first. The options array is pushed for the nested
		 * elements.
		 */
		@Override
		public void visitEnter(ConfirmationElementDescriptor confirmation) {
			JSONObject choicesMember = jsonStack.peek(JSONObject.class);
			
			JSONArray options = new JSONArray();
			choicesMember.put("options", options);
			choicesMember.put("type", "confirmation");
			
			SelectionElementDescriptor selection = selectionStack.peek();
			
			if (confirmation.getFalseDescriptor() == null) {
				options.add(createChoiceInContext(selection, Boolean.FALSE.toString()));
			}
			
			if (confirmation.getTrueDescriptor() == null) {
				options.add(createChoiceInContext(selection, Boolean.TRUE.toString()));
			}
			
			jsonStack.push(options);
		}

		/**
		 * A temporary context carries the single argument that sets the property to this value, so
		 * the update also takes in what the outer contexts declared. The finally block pops it
		 * even if building the update throws. For example, property "enabled" with "true" gives
		 * {"value":"true","services":[{"type":"configUpdate",...}]}.
		 */
		private JSONObject createChoiceInContext(IPropertyDescriptor prop, String value) {
			JSONObject choice = new JSONObject();
			
			contextStack.push(new VisitorContext());
			
			try {
				addConfigArgumentToContext(prop.getName(), value, prop.getServiceImplementation());
				
				choice.put("value", value);
				
				createServiceUpdate(choice);
			} finally {			
				contextStack.pop();
			}
			
			return choice;
		}

		@Override
		public void visitLeave(ConfirmationElementDescriptor confirmation) {
			jsonStack.pop();
		}

		/**
		 * Opens a context holding the argument that sets the enclosing selection's property to
		 * this option's value; it stays open until visitLeave. When the option has no
		 * configuration change and no selection group, the update is built at once. Otherwise a
		 * nested change or group builds it later and still sees this argument. The choice is
		 * pushed so nested elements write into it.
		 */
		@Override
		public void visitEnter(OptionElementDescriptor option) {
			VisitorContext newContext = new VisitorContext();
			contextStack.push(newContext);
			
			String value = option.getOptionValue();
			String displayName = option.getDisplayName();
			
			SelectionElementDescriptor selection = selectionStack.peek();

			
			addConfigArgumentToContext(selection.getName(), value, selection.getServiceImplementation());
			
			JSONObject choice = new JSONObject();
			choice.put("value", value);
			
			if (displayName != null) {				
				choice.put("displayName", displayName);
			}
			
			choice.put("exit", option.getExit());
			
			JSONArray options = jsonStack.peek(JSONArray.class);
			options.add(choice);
			
			if (!option.hasConfigurationChange() && option.getSelectionGroupDescriptor() == null)
			{
				createServiceUpdate(choice);
			}
			
			jsonStack.push(choice);
		}

		@Override
		public void visitLeave(OptionElementDescriptor option) {
			contextStack.pop();
			jsonStack.pop();
		}

		/**
		 * Replays the registered selection with this same visitor, so its JSON nests inside the
		 * current object and its contexts sit above the open ones. An unknown id adds nothing.
		 */
		@Override
		public void visit(SelectionGroupElementDescriptor group) {
			if (globalSelectionMap != null) {
				String groupId = group.getId();
				SelectionElementDescriptor selection = globalSelectionMap.get(groupId);
				if (selection != null) {
					selection.accept(this);
				}
			}
		}
		
		/**
		 * Throws IllegalArgumentException when the visit left the stack unbalanced, meaning a JSON
		 * node other than the root is on top.
		 */
		public JSONObject toJSON() {
			JSONObject top = jsonStack.peek(JSONObject.class);
			if (top != root) {
				throw new IllegalArgumentException("Error was encountered processing the setup descriptor.  The root is incorrect");
			}
			
			return top;
		}

		@Override
		public void visitEnter(SetupPageElementDescriptor setupPage) {
		}

		@Override
		public void visitLeave(SetupPageElementDescriptor setupPage) {
		}


		/**
		 * The context opened here collects everything inside the change until visitLeave. A
		 * validation URL override is expanded through substitute and becomes the validation for
		 * updates built while this is the outermost context that has one.
		 */
		@Override
		public void visitEnter(ConfigurationChangeElementDescriptor change) {
			
			VisitorContext newContext = new VisitorContext();
			
			contextStack.push(newContext);
			
			String validationOverride = change.getValidationUrlOverride();
			
			if (validationOverride != null) {
				validationOverride = substitute(validationOverride);
				JSONObject validation = new JSONObject();
				validation.put("url", validationOverride);

				newContext.setValidation(validation);
			}
		}


		/**
		 * Builds the JSON for one service call. The url and description are always taken; the
		 * method only when non-empty; the validation URL and expected response only when
		 * non-blank. The object is pushed so nested progress, parameter and argument elements
		 * apply to it.
		 */
		@Override
		public void visitEnter(ServiceElementDescriptor service) {
			JSONObject jService = new JSONObject();
			
			String url = service.getUrl();			
			jService.put("url", substitute(url));
			
			String description = service.getDescription();
			
			if (description != null) {
				jService.put("description", description);
			}

			String method = service.getMethod();
			
			if (method != null && method.length() > 0) {
				jService.put("method", method);
			}

			String validationUrl = service.getValidationUrl();
			
			if (validationUrl != null && !validationUrl.trim().isEmpty()) {
				JSONObject validationObject = new JSONObject();
				
				validationObject.put("url", validationUrl);
				jService.put("validation", validationObject);
			}


			String expectedResponse = service.getExpectedResponse();
			if (expectedResponse != null && !expectedResponse.trim().isEmpty()) {
				// Integer.parseInt throws NumberFormatException for a non-numeric response code.
				jService.put("expectedResponse", Integer.parseInt(expectedResponse));
			}
			
			LOGGER.debug(String.format("#visitEnter(ServiceElementDescriptor) - From the service:%n%s%ngenerated the json:%n%s", service, jService));
			
			jsonStack.push(jService);
		}


		/**
		 * Arguments and parameters visited inside the service were added to the top context; they
		 * are merged into the service here. addSimpleServiceToContext then stores the service and
		 * clears them.
		 */
		@Override
		public void visitLeave(ServiceElementDescriptor service) {
			JSONObject jService = jsonStack.pop(JSONObject.class);
			
			createSimpleSeviceCall(jService);
			
			addSimpleServiceToContext(jService);
		}


		private void addSimpleServiceToContext(JSONObject jService) {			
			if (!contextStack.isEmpty()) {
				VisitorContext top = contextStack.peek();
				top.addSimpleService(jService);
			}
		}


		/**
		 * Creates and attaches an empty "services" array the first time a target needs one.
		 */
		private JSONArray getServices(JSONObject target) {
			JSONArray services = (JSONArray) target.get("services");
			
			if (services == null) {
				services = new JSONArray();
				target.put("services", services);
			}
			
			return services;
		}


		@Override
		public void visitLeave(ServicesElementDescriptor services) {
			
			// Without a configuration change, the collected plain services are written into the
			// current object. Otherwise nothing is written here, and the services reach the page
			// only through a createServiceUpdate that runs while this context is open.
			if (services.getConfigurationChangeDescriptor() == null) {	
				JSONObject top = jsonStack.peek(JSONObject.class);
				addSimpleServices(getServices(top));
			}
			
			contextStack.pop();
		}


		@Override
		public void visitEnter(ServicesElementDescriptor services) {
			contextStack.push(new VisitorContext());
		}


		/**
		 * Replaces any "options" key on the current object; the array is pushed so nested choices
		 * are added to it.
		 */
		@Override
		public void visitEnter(ChoicesElementDescriptor choices) {
			JSONArray options = new JSONArray();
			JSONObject choicesMember = jsonStack.peek(JSONObject.class);
			choicesMember.put("options", options);
			jsonStack.push(options);
		}


		@Override
		public void visitLeave(ChoicesElementDescriptor trueDesc) {
			jsonStack.pop();
		}


        /**
         * Adds a choice to the array on top, which visitEnter(RestrictionsElementDescriptor)
         * pushed.
         */
        @Override
        public void visit(RestrictionElementDescriptor restriction)
        {
            JSONArray choices = jsonStack.peek(JSONArray.class);
            JSONObject choice = new JSONObject();
            choice.put("value", restriction.getRestrictedValue());
			String displayName = restriction.getDisplayName();
			if (displayName != null) {				
				choice.put("displayName", displayName);
			}
            choice.put("exit", restriction.getExit());
            choices.add(choice);
        }


        /**
         * Records a "%name%" configuration argument and builds a parameter whose default, display
         * name and description may come from the service configuration. The parameter is pushed so
         * restrictions can attach "choices"; visitLeave pops it into the current context.
         */
        @Override
        public void visitEnter(PropertyElementDescriptor property)
        {
			addConfigArgument(property);
			
			JSONObject param = new JSONObject();
			populateParameter(property, param);
			jsonStack.push(param);
        }


        @Override
        public void visitEnter(RestrictionsElementDescriptor restrictions)
        {
            JSONObject parm = jsonStack.peek(JSONObject.class);
            JSONArray array = new JSONArray();
            parm.put("choices", array);
            jsonStack.push(array);
        }


        @Override
        public void visitLeave(PropertyElementDescriptor property)
        {
			JSONObject parm = jsonStack.pop(JSONObject.class);
			
			addConfigParameterToContext(parm);
			
        }


        @Override
        public void visitLeave(RestrictionsElementDescriptor restrictions)
        {
            jsonStack.pop();
        }


        @Override
        public void visit(ConfigArgumentElementDescriptor argument)
        {
			addConfigArgumentToContext(argument.getName(), argument.getArgValue(), 
					argument.getServiceImplementation());
        }
        
		/**
		 * Values are taken from the descriptor as given, with no lookup.
		 */
		private void populateParameter(IParameterDescriptor property, JSONObject param) {
			populateParameter(property.getName(), property.getDisplayName(), property.getDefaultValue(), property.getDescription(), 
					property.getValidationOnly(), property.getSensitivity(), param);
		}

		/**
		 * The default, display name and description keys are omitted when null; validationOnly and
		 * sensitivity are always put.
		 */
		private void populateParameter(String name, String displayName, String defaultValue, String description, 
				boolean validationOnly, String sensitivity, JSONObject param) {
			param.put("name", name);

			if (defaultValue != null) {
				param.put("default", defaultValue);
			}
		
			if (displayName != null) {
				param.put("displayName", displayName);
			}
			
			if (description != null) {
				param.put("description", description);
			}
			
			param.put("validationOnly", validationOnly);
			
			param.put("sensitivity", sensitivity);
		}
		
		/**
		 * The display name, default and description are resolved through the service configuration
		 * when the descriptor lacks them.
		 */
		private void populateParameter(IPropertyDescriptor property, JSONObject param) {
			String displayName = determineDisplayName(property);
			String defaultValue = determineDefaultValue(property);
			String description = determineDescription(property);
			boolean validationOnly = property.getValidationOnly();
			String sensitivity = property.getSensitivity();
			
			populateParameter(property.getName(), displayName, defaultValue, description, validationOnly,
					sensitivity, param);
		}

		/**
		 * Adds both a "%name%" plain argument and a parameter description to the current context.
		 */
		@Override
        public void visit(ParameterElementDescriptor parameter)
        {
			addSimpleArgument(parameter);
					
			JSONObject jsonParameter = new JSONObject();
			populateParameter(parameter, jsonParameter);

			addSimpleParameterToContext(jsonParameter);
        }


		@Override
        public void visitEnter(ParametersElementDescriptor parameters)
        {
        }


		@Override
        public void visitLeave(ParametersElementDescriptor parameters)
        {
        }


		@Override
        public void visitEnter(ArgumentsElementDescriptor arguments)
        {
        }


		@Override
        public void visitLeave(ArgumentsElementDescriptor arguments)
        {
        }


		/**
		 * Attaches to whatever object is on top, which is the service JSON when this is nested in
		 * a service.
		 */
		@Override
        public void visit(ProgressElementDescriptor progress)
        {
            JSONObject service = jsonStack.peek(JSONObject.class);
            
            JSONObject jsonProgress = new JSONObject();
            jsonProgress.put("url", substitute(progress.getUrl()));
            // The in-progress and completion codes are copied unchanged from the descriptor.
            jsonProgress.put("inProgressCode", progress.getInProgressCode());
            jsonProgress.put("completionCode", progress.getCompletionCode());
            service.put("progress", jsonProgress);
            
        }


		/**
		 * An empty test object is pushed; nested result elements fill its "results".
		 */
		@Override
        public void visitEnter(TestableElementDescriptor testable)
        {
			JSONObject test = new JSONObject();

			jsonStack.push(test);
			
            
        }


		@Override
        public void visitLeave(TestableElementDescriptor testable)
        {
			// The finished test is stored on the innermost context, from which createServiceUpdate
			// later places it under "validation".
			JSONObject test = jsonStack.pop(JSONObject.class);
			VisitorContext context = contextStack.peek();
			if (context != null) {
				context.setTest(test);
			}
			
        }


		/**
		 * Each result records its status codes and a "work" object. Both are pushed, with work on
		 * top, so nested elements write into work; visitLeave pops both.
		 */
		@Override
        public void visitEnter(TestResultElementDescriptor resultElement)
        {
            JSONObject test = jsonStack.peek(JSONObject.class);
            
            JSONArray results = (JSONArray) test.get("results");
            if (results == null) {
            	results = new JSONArray();
            	test.put("results", results);
            }
            
            JSONObject result = new JSONObject();
            results.add(result);
            result.put("statusCodes", resultElement.getStatusCodes());

            jsonStack.push(result);
            
            JSONObject work = new JSONObject();
            
            result.put("work", work);
            
            jsonStack.push(work);
        }


		@Override
        public void visitLeave(TestResultElementDescriptor result)
        {
            jsonStack.pop();
            jsonStack.pop();
        }
		
	}

	/**
	 * Every generated URL and "${server-url}" expansion passes through here.
	 */
	private String getServerUrl() {
		return HttpUtil.trimTrailingSlash(publicRepositoryUrl);
	}
	
	/**
	 * Gives "<server url>/service/<IServerConfigurationRestService class
	 * name>/configurationUpdates"; String.valueOf writes "null" when the URL is null.
	 */
	private String getServerConfigurationUpdateUrl() {
		return new StringBuilder(String.valueOf(getServerUrl())).append("/").append(SERVER_CONFIG_REST_SERVICE).toString();
	}

	private String getConfigurationValidationUrl() {
		return new StringBuilder(String.valueOf(getServerUrl())).append("/").append(SERVER_CONFIG_VALIDATION_REST_SERVICE).toString();
	}
	
	private String substitute(String value) {
		
		if (value != null) {
			if (value.contains(SERVER_URL_TEMPLATE)) {
				value = value.replace(SERVER_URL_TEMPLATE, getServerUrl());
			} else {
				Matcher m = REFERENCE_PATTERN.matcher(value);
				if (m.find()) {
					if (m.groupCount() == 3) {
						value = String.format(ARG_TEMPLATE, m.group(2));
					}
				}
			}
		}
		
		return value;
	}


	/**
	 * Returns null for a null or empty implementation name, or when the lookup throws
	 * IllegalArgumentException, which is logged.
	 */
	protected ServiceConfiguration getServiceConfig(String serviceImpl) {
		ServiceConfiguration config = null;
		if (serviceImpl != null && serviceImpl.length() > 0) {
			try {
				config = OsgiServicesManager.INSTANCE.getServiceConfigurationForImplementation(serviceImpl);
			} catch (IllegalArgumentException e) {
				LOGGER.warn(String.format("Could not get the service configuration for service: '%s'", serviceImpl));
			}
		}
		
		return config;
	}


	/**
	 * The property's current configured value as a string. A non-empty value is masked when its
	 * access policy is SENSITIVE. Returns null when the configuration, the property map or the
	 * property is missing.
	 */
	private String getPropertyValue(String serviceImpl, String propertyName) {
		String value = null;
		ServiceConfiguration config = getServiceConfig(serviceImpl);
		
		if (config != null) {
			Map<String, Object> valueMap = null;
			
			try {
				valueMap = config.getPropertiesMap();
			} catch (TeamServiceRegistryException e) {
				LOGGER.warn(String.format("Failed to obtain the property map for the services '%s'", serviceImpl));
			}
			
			if (valueMap != null) {
				Object obj = valueMap.get(propertyName);
				
				if (obj != null) {
					value = obj.toString();
					if (value.length() > 0 && !allowedToSeeValues(serviceImpl, propertyName)) {
						value = SENSITIVE_VALUE;
					}
				}
			}
		}
		return value;
	}

	/**
	 * Defaults to visible when no property descriptor is found.
	 */
	private boolean allowedToSeeValues(String serviceImpl, String propertyName) {
		boolean allowedToSee = true;
		IConfigurationPropertyElementDescriptor propDesc = getConfigurationProperty(serviceImpl, propertyName);
		
		if (propDesc != null) {
			AccessPolicy policy= propDesc.getAccessPolicy();
			allowedToSee = policy != AccessPolicy.SENSITIVE; 
		}
		
		return allowedToSee;
	}


	/**
	 * Linear scan of the override map's keys by name attribute; the first match is returned.
	 */
	private IConfigurationPropertyElementDescriptor getConfigurationProperty(String serviceImpl, String propertyName) {
		ServiceConfiguration config = getServiceConfig(serviceImpl);
		
		if (config != null) {
			Map<IConfigurationPropertyElementDescriptor, String> configPropMap = config.getOverrides();
			
			for (IConfigurationPropertyElementDescriptor desc: configPropMap.keySet()) {
				if (desc.getNameAttribute().equals(propertyName)) {
					return desc;
				}
			}
		}
		return null;
	}

	/**
	 * Order of precedence: the descriptor's own default, then the currently configured value
	 * (possibly masked), then the declared default attribute. The winner goes through substitute,
	 * so a declared "${server-url}/x" is expanded.
	 */
	private String determineDefaultValue(IPropertyDescriptor property) {
		String defaultValue = property.getDefaultValue();
		
		if (defaultValue == null) {
			defaultValue = getPropertyValue(property.getServiceImplementation(), property.getName());

			if (defaultValue == null) {
				IConfigurationPropertyElementDescriptor desc = getConfigurationProperty(property.getServiceImplementation(), property.getName());

				if (desc != null) {
					defaultValue = desc.getDefaultAttribute();
				}
			}
		}
		
		
		return substitute(defaultValue);
	}


	/**
	 * The descriptor's name wins; otherwise the configuration's displayable name, or null.
	 */
	private String determineDisplayName(IPropertyDescriptor property) {
		IConfigurationPropertyElementDescriptor desc = getConfigurationProperty(property.getServiceImplementation(), property.getName());
		String displayName = property.getDisplayName();
		if (displayName == null && desc != null) {
			displayName = desc.getDisplayableNameAttribute();
		}
		return displayName;
	}
	
	/**
	 * An empty description also counts as missing. It then becomes the configuration's description
	 * attribute, or null when there is no matching property.
	 */
	private String determineDescription(IPropertyDescriptor property) {
		IConfigurationPropertyElementDescriptor descriptor = getConfigurationProperty(property.getServiceImplementation(), property.getName());
		String description = property.getDescription();
		
		if (description == null || description.length() == 0) {
			if (descriptor != null) {
				description = descriptor.getDescriptionAttribute();
			} else {
				description = null;
			}
		}
		
		return description;
	}
	
	/**
	 * Builds the derived URLs through the same helpers the page uses.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[publicRepositoryUrl: ").append(publicRepositoryUrl).append(", ")
			.append("configurationValidationUrl: ").append(getConfigurationValidationUrl()).append(", ")
			.append("serverConfigurationUpdateUrl: ").append(getServerConfigurationUpdateUrl()).append(", ")
			.append("serverUrl: ").append(getServerUrl()).append("]");
		return b.toString();
	}
}

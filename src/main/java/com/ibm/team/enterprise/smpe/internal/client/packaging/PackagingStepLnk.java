/*
 * Models the linkedit step of a packaging language: the binder options (call, let, reus, xref plus
 * free-form other text), the SYSLMOD and SYSPRINT resource names and a list of TASKLIB datasets.
 * The state is filled in one of three ways: from an imported language's translator named
 * "linkedit", by init(IPackagingParserStep) from a parsed step, or from fixed values in
 * initDefault. It is then written out either as a linkedit translator XML element by
 * createDocumentStep or as attribute text and tokens by the createTokenList methods. The
 * buildOptions and stepName fields inherited from PackagingStep are shared by all of these paths.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.common.IImportedLanguage;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.ILanguageLibrary;
import com.ibm.team.enterprise.smpe.common.ILanguageOption;
import com.ibm.team.enterprise.smpe.common.ILanguageParameter;
import com.ibm.team.enterprise.smpe.common.ILanguageResource;
import com.ibm.team.enterprise.smpe.common.ILanguageTranslator;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingParserStep;
import com.ibm.team.enterprise.smpe.common.IPackagingStepLnk;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackagingStepLnk extends PackagingStep implements IPackagingStepLnk {

	/**
	 * Used as the build options id and the step name by init and initDefault;
	 * init(IPackagingParserStep) then replaces both with the parsed step name.
	 */
	public static final String StepLbl = "Linkedit"; //$NON-NLS-1$
	
	public static final String StepPgm = "IEWL"; //$NON-NLS-1$

	/**
	 * Keys into the parser step's dataset map and the name attributes of the emitted resource and
	 * libraries elements; STEPLIB is only read, and its datasets are written under the TASKLIB
	 * name.
	 */
	public static final String LinkeditSyslmod = "SYSLMOD"; //$NON-NLS-1$
	public static final String LinkeditSysprint = "SYSPRINT"; //$NON-NLS-1$
	public static final String LinkeditTasklib = "TASKLIB"; //$NON-NLS-1$
	public static final String LinkeditSteplib = "STEPLIB"; //$NON-NLS-1$
	
	/**
	 * The four binder variables that have their own fields; init(IPackagingParserStep) passes this
	 * list with the parser parameters to getDefaultOtherParameters, whose result becomes
	 * optionOther. It is filled through an anonymous subclass's instance initializer, and
	 * serialVersionUID is there because ArrayList is Serializable.
	 */
	private static final List<IPackagingVariables.Variable> variables = 
			new ArrayList<IPackagingVariables.Variable>() {
		private static final long serialVersionUID = 1L;
		{
			add(new IPackagingVariables.VariableBinderCall());
			add(new IPackagingVariables.VariableBinderLet());
			add(new IPackagingVariables.VariableBinderReus());
			add(new IPackagingVariables.VariableBinderXref());
		}
	};

	/**
	 * A null option is treated as unset and is left out of both the XML and the token attributes.
	 */
	private IPackagingVariables.BinderCall optionCall;
	private IPackagingVariables.BinderLet optionLet;
	private IPackagingVariables.BinderReus optionReus;
	private IPackagingVariables.BinderXref optionXref;
	/**
	 * Free-form binder text; a blank value is omitted from output.
	 */
	private String optionOther;
	
	private String resourceSyslmod;
	private String resourceSysprint;
	/**
	 * Stays null until init, initDefault, the setter or a TASKLIB library in the imported-language
	 * constructor assigns it.
	 */
	private List<ILanguageDataset> resourceTasklib;
	
	/**
	 * Leaves every field of this class at null until init, initDefault or the setters run.
	 */
	public PackagingStepLnk() { }
	
	/**
	 * Only a translator whose name equals "linkedit" exactly (case-sensitive) is read; if none
	 * matches, this class's fields stay null, and if several match, the later one overwrites the
	 * earlier values.
	 */
	public PackagingStepLnk(IImportedLanguage importedLanguage) {
		super(importedLanguage);
		for (ILanguageTranslator translator : importedLanguage.getTranslators()) {
			if (translator.getName().equals("linkedit")) { //$NON-NLS-1$
				buildOptions = new PackagingBuildOptions(StringUtil.toTitle("linkedit")); //$NON-NLS-1$
				// Each known option name copies both its state and its enabled flag into the
				// matching pair of build options setters; unrecognised names are ignored.
				for (ILanguageOption option : translator.getOptions()) {
					if (option.getName().equals("compile")) { //$NON-NLS-1$
						buildOptions.setCompile(option.getState());
						buildOptions.setCompileEnabled(option.getEnabled());
					} else if (option.getName().equals("library")) { //$NON-NLS-1$
						buildOptions.setLibrary(option.getState());
						buildOptions.setLibraryEnabled(option.getEnabled());
					} else if (option.getName().equals("package")) { //$NON-NLS-1$
						buildOptions.setPackage(option.getState());
						buildOptions.setPackageEnabled(option.getEnabled());
					} else if (option.getName().equals("product")) { //$NON-NLS-1$
						buildOptions.setProduct(option.getState());
						buildOptions.setProductEnabled(option.getEnabled());
					} else if (option.getName().equals("refresh")) { //$NON-NLS-1$
						buildOptions.setRefresh(option.getState());
						buildOptions.setRefreshEnabled(option.getEnabled());
					} else if (option.getName().equals("service")) { //$NON-NLS-1$
						buildOptions.setService(option.getState());
						buildOptions.setServiceEnabled(option.getEnabled());
					} else if (option.getName().equals("unitfvt")) { //$NON-NLS-1$
						buildOptions.setUnitfvt(option.getState());
						buildOptions.setUnitfvtEnabled(option.getEnabled());
					}
				}
				// Parameter values are converted through each binder type's get lookup, except
				// LNKOTHER, which is kept as raw text.
				for (ILanguageParameter parameter : translator.getParameters()) {
					if (parameter.getName().equals("LNKCALL")) { //$NON-NLS-1$
						setOptionCall(IPackagingVariables.BinderCall.get(parameter.getValue()));
					} else if (parameter.getName().equals("LNKLET")) { //$NON-NLS-1$
						setOptionLet(IPackagingVariables.BinderLet.get(parameter.getValue()));
					} else if (parameter.getName().equals("LNKOTHER")) { //$NON-NLS-1$
						setOptionOther(parameter.getValue());
					} else if (parameter.getName().equals("LNKREUS")) { //$NON-NLS-1$
						setOptionReus(IPackagingVariables.BinderReus.get(parameter.getValue()));
					} else if (parameter.getName().equals("LNKXREF")) { //$NON-NLS-1$
						setOptionXref(IPackagingVariables.BinderXref.get(parameter.getValue()));
					}
				}		
				for (ILanguageResource resource : translator.getResources()) {
					if (resource.getName().equals("SYSLMOD")) { //$NON-NLS-1$
						setResourceSyslmod(resource.getValue());
					} else if (resource.getName().equals("SYSPRINT")) { //$NON-NLS-1$
						setResourceSysprint(resource.getValue());
					}
				}
				for (ILanguageLibrary library : translator.getLibraries()) {
					if (library.getName().equals("TASKLIB")) { //$NON-NLS-1$
						// A fresh list is created for each TASKLIB library, so if more than one
						// appears only the last one's datasets survive.
						resourceTasklib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource resource : library.getResources()) {
							// Keeps each resource's zFolder flag, which createDocumentStep writes
							// back per dataset.
							ILanguageDataset dataset = new LanguageDataset(resource.getValue(),resource.iszFolder());
							resourceTasklib.add(dataset);
						}
					}
				}
			}
		}
	}
	
	@Override
	public final void init() {
		optionCall = null;
		optionLet = null;
		optionReus = null;
		optionXref = null;
		optionOther = ""; //$NON-NLS-1$
		resourceSyslmod = ""; //$NON-NLS-1$
		resourceSysprint = ""; //$NON-NLS-1$
		resourceTasklib = new ArrayList<ILanguageDataset>();
		buildOptions = new PackagingBuildOptions(StepLbl);
		stepName = StepLbl;		
	}
	
	@Override
	public final void init(IPackagingParserStep parserStep) {
		// Runs the reset first so that the fallback values read below by getResourceSyslmod and
		// getResourceSysprint are the blank strings, and so that the dataset list exists before it
		// is filled.
		this.init();
		setOptionCall((IPackagingVariables.BinderCall)
				getDefaultParameter(parserStep.getParameters(), new IPackagingVariables.VariableBinderCall()));
		setOptionLet((IPackagingVariables.BinderLet)
				getDefaultParameter(parserStep.getParameters(), new IPackagingVariables.VariableBinderLet()));
		setOptionReus((IPackagingVariables.BinderReus)
				getDefaultParameter(parserStep.getParameters(), new IPackagingVariables.VariableBinderReus()));
		setOptionXref((IPackagingVariables.BinderXref)
				getDefaultParameter(parserStep.getParameters(), new IPackagingVariables.VariableBinderXref()));
		setOptionOther(getDefaultOtherParameters(parserStep.getParameters(), variables));
		// The second argument is the current value, used by getDefaultDataset when the parser has
		// no entry for that key.
		setResourceSyslmod(getDefaultDataset(parserStep.getDatasets().get(LinkeditSyslmod), getResourceSyslmod()));
		setResourceSysprint(getDefaultDataset(parserStep.getDatasets().get(LinkeditSysprint), getResourceSysprint()));
		// Any return value is ignored, so these calls deliver their results by adding to the live
		// list that getResourceTasklib returns; STEPLIB entries go in before TASKLIB entries, and
		// both end up in the one TASKLIB library.
		getDefaultDatasets(parserStep.getDatasets().get(LinkeditSteplib), getResourceTasklib());
		getDefaultDatasets(parserStep.getDatasets().get(LinkeditTasklib), getResourceTasklib());
		// Overrides the "Linkedit" id and step name set by init with the parser's step name.
		getBuildOptions().setId(StringUtil.toTitle(parserStep.getStepName()));
		setStepName(parserStep.getStepName());
	}	
	
	@Override
	public final void initDefault() {
		optionCall = IPackagingVariables.BinderCall.NCAL;
		optionLet = IPackagingVariables.BinderLet.LET;
		optionReus = IPackagingVariables.BinderReus.NONE;
		optionXref = IPackagingVariables.BinderXref.XREF;
		optionOther = ""; //$NON-NLS-1$
		resourceSyslmod = "LIB"; //$NON-NLS-1$
		resourceSysprint = "PRT.LNK"; //$NON-NLS-1$
		resourceTasklib = new ArrayList<ILanguageDataset>();
		buildOptions = new PackagingBuildOptions(StepLbl);
		stepName = StepLbl;
	}

	@Override
	public final void createDocumentStep(Document document, Element packaging) {
		Element translator = null;
		Element libraries = null;
		Element parameter = null;
		Element resource = null;
		translator = document.createElement("translator"); //$NON-NLS-1$
		translator.setAttribute("name", "linkedit"); //$NON-NLS-1$ //$NON-NLS-2$
		packaging.appendChild(translator);
		if (Verification.isNonNull(buildOptions)) {
			createDocumentOptions(document, translator, buildOptions);
		}
		if (Verification.isNonNull(optionCall)) {
			parameter = document.createElement("parameter"); //$NON-NLS-1$
			parameter.setAttribute("name", "LNKCALL"); //$NON-NLS-1$ //$NON-NLS-2$
			// The XML takes every binder value from toString, while createTokenListStepTranslator
			// uses getText for LNKLET, so the two outputs can differ for that option.
			parameter.setTextContent(optionCall.toString());
			translator.appendChild(parameter);
		}
		if (Verification.isNonNull(optionLet)) {
			parameter = document.createElement("parameter"); //$NON-NLS-1$
			parameter.setAttribute("name", "LNKLET"); //$NON-NLS-1$ //$NON-NLS-2$
			parameter.setTextContent(optionLet.toString());
			translator.appendChild(parameter);
		}
		if (Verification.isNonBlank(optionOther)) {
			parameter = document.createElement("parameter"); //$NON-NLS-1$
			parameter.setAttribute("name", "LNKOTHER"); //$NON-NLS-1$ //$NON-NLS-2$
			parameter.setTextContent(optionOther);
			translator.appendChild(parameter);
		}
		if (Verification.isNonNull(optionReus)) {
			parameter = document.createElement("parameter"); //$NON-NLS-1$
			parameter.setAttribute("name", "LNKREUS"); //$NON-NLS-1$ //$NON-NLS-2$
			parameter.setTextContent(optionReus.toString());
			translator.appendChild(parameter);
		}
		if (Verification.isNonNull(optionXref)) {
			parameter = document.createElement("parameter"); //$NON-NLS-1$
			parameter.setAttribute("name", "LNKXREF"); //$NON-NLS-1$ //$NON-NLS-2$
			parameter.setTextContent(optionXref.toString());
			translator.appendChild(parameter);
		}
		if (Verification.isNonBlank(resourceSyslmod)) {
			resource = document.createElement("resource"); //$NON-NLS-1$
			resource.setAttribute("name", LinkeditSyslmod); //$NON-NLS-1$
			// SYSLMOD and SYSPRINT are always marked zFolder="true"; only the TASKLIB datasets
			// carry their own flag.
			resource.setAttribute("zFolder", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			resource.setTextContent(resourceSyslmod);
			translator.appendChild(resource);
		}
		if (Verification.isNonBlank(resourceSysprint)) {
			resource = document.createElement("resource"); //$NON-NLS-1$
			resource.setAttribute("name", LinkeditSysprint); //$NON-NLS-1$
			resource.setAttribute("zFolder", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			resource.setTextContent(resourceSysprint);
			translator.appendChild(resource);
		}
		if (Verification.isNonEmpty(resourceTasklib)) {
			libraries = document.createElement("libraries"); //$NON-NLS-1$
			libraries.setAttribute("name", LinkeditTasklib); //$NON-NLS-1$
			translator.appendChild(libraries);
			for (ILanguageDataset resourceDataset : resourceTasklib) {
				resource = document.createElement("resource"); //$NON-NLS-1$
				resource.setAttribute("zFolder", Boolean.toString(resourceDataset.iszFolder())); //$NON-NLS-1$
				resource.setTextContent(resourceDataset.getDataset());
				libraries.appendChild(resource);
			}
		}
	}

	@Override
	public final void createTokenListStep(IPackagingLanguage packagingLanguage, List<IPackagingToken> tokens, StringBuilder builder, boolean update) {
		String conditionAttribute;
		if (Verification.isNonBlank(conditionAttribute = createConditionAttribute(buildOptions))) {
			// The leading space lets attributes be concatenated; a condition of X gives the text
			// cond.linkedit="X".
			String property = String.format(" cond.linkedit=\"%s\"", conditionAttribute); //$NON-NLS-1$
			update = appendAttribute(builder, update, property);
		}
	}
	
	@Override
	public final void createTokenListStepResource(IPackagingLanguage packagingLanguage, List<IPackagingToken> tokens, StringBuilder builder, boolean update) {
		if (Verification.isNonBlank(resourceSyslmod)) {
			String property = String.format(" linkedit.SYSLMOD=\"%s\"", resourceSyslmod); //$NON-NLS-1$
			update = appendAttribute(builder, update, property);	
		}
		if (Verification.isNonBlank(resourceSysprint)) {
			String property = String.format(" linkedit.SYSPRINT=\"%s\"", resourceSysprint); //$NON-NLS-1$
			update = appendAttribute(builder, update, property);
		}
		// The TASKLIB token is added on every call, whether the dataset list is empty or not.
		tokens.add(createResourceTasklibElement("@RESOURCE_LINKEDIT_TASKLIB@", //$NON-NLS-1$
				"<dsn.linkedit.TASKLIB>", "</dsn.linkedit.TASKLIB>", //$NON-NLS-1$ //$NON-NLS-2$
				resourceTasklib));
	}
	
	@Override
	public void createTokenListStepTranslator(IPackagingLanguage packagingLanguage, List<IPackagingToken> tokens, StringBuilder builder, boolean update) {
		if (Verification.isNonNull(optionCall)) {
			String property = String.format(" variable.linkedit.LNKCALL=\"%s\"", optionCall.toString()); //$NON-NLS-1$
			update = appendAttribute(builder, update, property);
		}	
		if (Verification.isNonNull(optionLet)) {
			String property = String.format(" variable.linkedit.LNKLET=\"%s\"", optionLet.getText()); //$NON-NLS-1$
			update = appendAttribute(builder, update, property);
		}
		if (Verification.isNonBlank(optionOther)) {
			String property = String.format(" variable.linkedit.LNKOTHER=\"%s\"", optionOther); //$NON-NLS-1$
			update = appendAttribute(builder, update, property);
		}
		if (Verification.isNonNull(optionReus)) {
			String property = String.format(" variable.linkedit.LNKREUS=\"%s\"", optionReus.toString()); //$NON-NLS-1$
			update = appendAttribute(builder, update, property);
		}	
		if (Verification.isNonNull(optionXref)) {
			String property = String.format(" variable.linkedit.LNKXREF=\"%s\"", optionXref.toString()); //$NON-NLS-1$
			update = appendAttribute(builder, update, property);
		}
		// The last two arguments are format patterns; the second zero-pads its number to two
		// digits, so 3 gives DSN03 after the first argument and ".linkedit.TASKLIB".
		createTranslatorTasklibElement(packagingLanguage, tokens,
				"@TRANSLATOR_LINKEDIT_TASKLIB@", "<alloc.linkedit.tasklib>", //$NON-NLS-1$ //$NON-NLS-2$
				"</alloc.linkedit.tasklib>", "%1$s.linkedit.TASKLIB", //$NON-NLS-1$ //$NON-NLS-2$
				"%1$s.linkedit.TASKLIB.DSN%2$02d", resourceTasklib); //$NON-NLS-1$
	}

	public final IPackagingVariables.BinderCall getOptionCall() {
		return optionCall;
	}

	public final void setOptionCall(IPackagingVariables.BinderCall optionCall) {
		this.optionCall = optionCall;
	}

	public final IPackagingVariables.BinderLet getOptionLet() {
		return optionLet;
	}

	public final void setOptionLet(IPackagingVariables.BinderLet optionLet) {
		this.optionLet = optionLet;
	}

	public final String getOptionOther() {
		return optionOther;
	}

	public final void setOptionOther(String optionOther) {
		this.optionOther = optionOther;
	}

	public final IPackagingVariables.BinderReus getOptionReus() {
		return optionReus;
	}

	public final void setOptionReus(IPackagingVariables.BinderReus optionReus) {
		this.optionReus = optionReus;
	}

	public final IPackagingVariables.BinderXref getOptionXref() {
		return optionXref;
	}

	public final void setOptionXref(IPackagingVariables.BinderXref optionXref) {
		this.optionXref = optionXref;
	}

	public final String getResourceSyslmod() {
		return resourceSyslmod;
	}

	public final void setResourceSyslmod(String resourceSyslmod) {
		this.resourceSyslmod = resourceSyslmod;
	}

	public final String getResourceSysprint() {
		return resourceSysprint;
	}

	public final void setResourceSysprint(String resourceSysprint) {
		this.resourceSysprint = resourceSysprint;
	}

	/**
	 * Returns the stored list itself, not a copy; init(IPackagingParserStep) depends on this to
	 * fill it in place.
	 */
	public final List<ILanguageDataset> getResourceTasklib() {
		return resourceTasklib;
	}

	/**
	 * Stores the given reference as is, so later changes to that list show up in the output.
	 */
	public final void setResourceTasklib(List<ILanguageDataset> resourceTasklib) {
		this.resourceTasklib = resourceTasklib;
	}

}

/*
 * Holds the settings of one assembler compile step: the HLASM options, the SYSIN, SYSLIN and
 * SYSPRINT resource names, and the SYSLIB and TASKLIB data set lists. These settings can be filled
 * from an imported language's "compiler" translator in the constructor, from a parsed step in
 * init(IPackagingParserStep) after init() clears them, or from fixed values in initDefault(). The
 * same state is then written out as a DOM translator element by createDocumentStep. The
 * createTokenList methods append attribute text to caller-supplied StringBuilders and add template
 * tokens. buildOptions, stepName and helpers such as appendAttribute and getDefaultParameter come
 * from the PackagingStep superclass.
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
import com.ibm.team.enterprise.smpe.common.IPackagingStepAsm;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents a compile step of the assembler language.
 */
public class PackagingStepAsm extends PackagingStep implements IPackagingStepAsm {

	/**
	 * Used as both the step name and the build options id by init() and initDefault(); init(step)
	 * replaces both with the parsed step's name.
	 */
	public static final String StepLbl = "Assemble"; //$NON-NLS-1$
	public static final String StepPgm = "ASMA90"; //$NON-NLS-1$
	
	/**
	 * These DD names are matched against imported resource and library names in the constructor
	 * and used as keys into the parsed step's dataset map. They are also written back as the name
	 * attribute of the XML elements, so the XML output and the constructor's input use the same
	 * spelling.
	 */
	public static final String CompilerSysin = "SYSIN"; //$NON-NLS-1$
	public static final String CompilerSyslib = "SYSLIB"; //$NON-NLS-1$
	public static final String CompilerSyslin = "SYSLIN"; //$NON-NLS-1$
	public static final String CompilerSysprint = "SYSPRINT"; //$NON-NLS-1$
	public static final String CompilerTasklib = "TASKLIB"; //$NON-NLS-1$
	/**
	 * STEPLIB is only read in init(step), where its data sets are merged into the TASKLIB list; no
	 * STEPLIB field or XML element exists.
	 */
	public static final String CompilerSteplib = "STEPLIB"; //$NON-NLS-1$
	
	/**
	 * The five HLASM variables that have their own option fields. init(step) passes this list with
	 * the step's parameters to getDefaultOtherParameters to derive optionOther. It is an anonymous
	 * ArrayList subclass filled by an instance initializer, and declares serialVersionUID because
	 * ArrayList is Serializable.
	 */
	private static final List<IPackagingVariables.Variable> variables = new ArrayList<IPackagingVariables.Variable>() {
		private static final long serialVersionUID = 1L;
		{
			// dynamic instance initializer
			add(new IPackagingVariables.VariableHlasmAdata());
			add(new IPackagingVariables.VariableHlasmRent());
			add(new IPackagingVariables.VariableHlasmTerm());
			add(new IPackagingVariables.VariableHlasmUsing());
			add(new IPackagingVariables.VariableHlasmXref());
		}
	};
	
	// build options
	private IPackagingVariables.HlasmAdata optionAdata;
	/**
	 * A null option field counts as "not set": createDocumentStep and
	 * createTokenListStepTranslator skip any null option, so no parameter element or attribute is
	 * produced for it.
	 */
	private IPackagingVariables.HlasmRent optionRent;
	private IPackagingVariables.HlasmTerm optionTerm;
	private IPackagingVariables.HlasmUsing optionUsing;
	private IPackagingVariables.HlasmXref optionXref;
	/**
	 * Free-form extra options kept as a raw string; output is written only when it is non-blank,
	 * so init() sets it to "" rather than null.
	 */
	private String optionOther;
	
	// resources
	private String resourceSysin;
	/**
	 * Resource names are skipped on output when blank; init() sets them to "" and initDefault() to
	 * concrete names such as "ASM".
	 */
	private String resourceSyslin;
	private String resourceSysprint;

	// library files
	private List<ILanguageDataset> resourceSyslib;
	/**
	 * Receives both STEPLIB and TASKLIB data sets in init(step), with STEPLIB entries added first.
	 */
	private List<ILanguageDataset> resourceTasklib;
	
	/**
	 * Create a default constructor
	 */
	public PackagingStepAsm() {
		super();
	}

	/**
	 * Create an instantiated object
	 * 
	 * @param imported the imported parsed programming language step
	 */
	public PackagingStepAsm(IImportedLanguage imported) {
		// The superclass handles the common imported data; this constructor then scans for
		// translators whose name is exactly "compiler" and ignores all others.
		super(imported);

		// save values of the compiler translator
		for( ILanguageTranslator translator : imported.getTranslators() ) {
			
			// A second translator named "compiler" would run this block again and replace
			// buildOptions and any SYSLIB or TASKLIB list it lists.
			if( translator.getName().equals("compiler") ) { //$NON-NLS-1$
				
				// The build options id is derived from the literal "compiler" via
				// StringUtil.toTitle, not from StepLbl as in init().
				this.buildOptions = new PackagingBuildOptions(StringUtil.toTitle("compiler")); //$NON-NLS-1$
				// Each recognised option name copies both its state and its enabled flag into the
				// matching pair of build option setters; names not listed here are ignored.
				for( ILanguageOption option : translator.getOptions() ) {
					if( option.getName().equals("compile") ) { //$NON-NLS-1$
						this.buildOptions.setCompile(option.getState());
						this.buildOptions.setCompileEnabled(option.getEnabled());
					} else if( option.getName().equals("library") ) { //$NON-NLS-1$
						this.buildOptions.setLibrary(option.getState());
						this.buildOptions.setLibraryEnabled(option.getEnabled());
					} else if( option.getName().equals("package") ) { //$NON-NLS-1$
						this.buildOptions.setPackage(option.getState());
						this.buildOptions.setPackageEnabled(option.getEnabled());
					} else if( option.getName().equals("product") ) { //$NON-NLS-1$
						this.buildOptions.setProduct(option.getState());
						this.buildOptions.setProductEnabled(option.getEnabled());
					} else if( option.getName().equals("refresh") ) { //$NON-NLS-1$
						this.buildOptions.setRefresh(option.getState());
						this.buildOptions.setRefreshEnabled(option.getEnabled());
					} else if( option.getName().equals("service") ) { //$NON-NLS-1$
						this.buildOptions.setService(option.getState());
						this.buildOptions.setServiceEnabled(option.getEnabled());
					} else if( option.getName().equals("unitfvt") ) { //$NON-NLS-1$
						this.buildOptions.setUnitfvt(option.getState());
						this.buildOptions.setUnitfvtEnabled(option.getEnabled());
					}
				}
				
				// The CMP parameter names are the same ones createDocumentStep writes. Enum-typed
				// options are converted from their text through each type's get method, while
				// CMPOTHER is stored as the raw string.
				for( ILanguageParameter parameter : translator.getParameters() ) {
					if( parameter.getName().equals("CMPADATA") ) { //$NON-NLS-1$
						this.setOptionAdata(IPackagingVariables.HlasmAdata.get(parameter.getValue()));
					} else if( parameter.getName().equals("CMPOTHER") ) { //$NON-NLS-1$
						this.setOptionOther(parameter.getValue());
					} else if( parameter.getName().equals("CMPRENT") ) { //$NON-NLS-1$
						this.setOptionRent(IPackagingVariables.HlasmRent.get(parameter.getValue()));
					} else if( parameter.getName().equals("CMPTERM") ) { //$NON-NLS-1$
						this.setOptionTerm(IPackagingVariables.HlasmTerm.get(parameter.getValue()));
					} else if( parameter.getName().equals("CMPUSING") ) { //$NON-NLS-1$
						this.setOptionUsing(IPackagingVariables.HlasmUsing.get(parameter.getValue()));
					} else if( parameter.getName().equals("CMPXREF") ) { //$NON-NLS-1$
						this.setOptionXref(IPackagingVariables.HlasmXref.get(parameter.getValue()));
					}
				}
				
				// save the resources
				for( ILanguageResource resource : translator.getResources() ) {

					// The match is exact and case-sensitive against the DD-name constants;
					// resources with other names are dropped.
					if( resource.getName().equals(CompilerSysin)  ) {
						this.setResourceSysin(resource.getValue());
					} else if( resource.getName().equals(CompilerSyslin)  ) {
						this.setResourceSyslin(resource.getValue());
					} else if( resource.getName().equals(CompilerSysprint)  ) {
						this.setResourceSysprint(resource.getValue());
					}
				}
				
				// save the libraries
				for( ILanguageLibrary library : translator.getLibraries()) {
					
					// Each matching library replaces the whole list, so a duplicate SYSLIB entry
					// keeps only the last one; when no library has this name the field is not
					// assigned here.
					if( library.getName().equals(CompilerSyslib) ) {
						
						this.resourceSyslib = new ArrayList<ILanguageDataset>();
						for( ILanguageResource resource : library.getResources() ) {
							// Every library member becomes a LanguageDataset that keeps its value
							// and zFolder flag, which createDocumentStep later writes back as the
							// zFolder attribute.
							ILanguageDataset dataset = new LanguageDataset(resource.getValue(), resource.iszFolder());
							this.resourceSyslib.add(dataset);
						}
						
					} else if( library.getName().equals(CompilerTasklib) ) {
						
						this.resourceTasklib = new ArrayList<ILanguageDataset>();
						for( ILanguageResource resource : library.getResources() ) {
							ILanguageDataset dataset = new LanguageDataset(resource.getValue(), resource.iszFolder());
							this.resourceTasklib.add(dataset);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Initialize the step
	 */
	@Override
	public final void init() {
		
		// build options
		this.optionAdata = null;
		// Options are reset to null, meaning "not set", so a later init(step) only fills what the
		// parsed step supplies.
		this.optionRent = null;
		this.optionTerm = null;
		this.optionUsing = null;
		this.optionXref = null;
		// Strings become "" instead of null so the isNonBlank checks and the getters used by
		// init(step) see an empty value.
		this.optionOther = ""; //$NON-NLS-1$
		
		// resources
		this.resourceSysin = ""; //$NON-NLS-1$
		this.resourceSyslin = ""; //$NON-NLS-1$
		this.resourceSysprint = ""; //$NON-NLS-1$

		// library files
		this.resourceSyslib = new ArrayList<ILanguageDataset>();
		// Fresh empty lists are needed because init(step) obtains them through the getters and
		// fills them in place.
		this.resourceTasklib = new ArrayList<ILanguageDataset>();

		// build options
		this.buildOptions = new PackagingBuildOptions(StepLbl);

		// stepName and the build options id both start as StepLbl, "Assemble".
		this.stepName = StepLbl;
	}
	
	/**
	 * Set the defaults
	 * 
	 * @param step the parsed programming language step
	 */
	@Override
	public final void init(IPackagingParserStep step) {
		
		// init() must run first: it supplies the empty lists and "" values that the dataset calls
		// below read through the getters.
		this.init();
		
		// build options
		this.setOptionAdata((IPackagingVariables.HlasmAdata)getDefaultParameter(step.getParameters(), new IPackagingVariables.VariableHlasmAdata()));
		// getDefaultParameter looks up the variable's value among the step's parameters; the
		// result is cast to the enum type that the paired Variable describes.
		this.setOptionRent((IPackagingVariables.HlasmRent)getDefaultParameter(step.getParameters(), new IPackagingVariables.VariableHlasmRent()));
		this.setOptionTerm((IPackagingVariables.HlasmTerm)getDefaultParameter(step.getParameters(), new IPackagingVariables.VariableHlasmTerm()));
		this.setOptionUsing((IPackagingVariables.HlasmUsing)getDefaultParameter(step.getParameters(), new IPackagingVariables.VariableHlasmUsing()));
		this.setOptionXref((IPackagingVariables.HlasmXref)getDefaultParameter(step.getParameters(), new IPackagingVariables.VariableHlasmXref()));
		// optionOther is computed from the same parameters plus the variables list of the five
		// dedicated options.
		this.setOptionOther(getDefaultOtherParameters(step.getParameters(),variables));
		
		// resources
		this.setResourceSysin(getDefaultDataset(step.getDatasets().get(CompilerSysin), this.getResourceSysin()));
		// Each call passes the parsed dataset for the DD name together with the current value,
		// which init() has just set to "".
		this.setResourceSyslin(getDefaultDataset(step.getDatasets().get(CompilerSyslin), this.getResourceSyslin()));
		this.setResourceSysprint(getDefaultDataset(step.getDatasets().get(CompilerSysprint),this.getResourceSysprint()));
		
		// library files
		getDefaultDatasets(step.getDatasets().get(CompilerSyslib),this.getResourceSyslib());
		// STEPLIB is processed before TASKLIB, and both use the TASKLIB list returned by the
		// getter, so the field ends up holding STEPLIB data sets followed by TASKLIB ones.
		getDefaultDatasets(step.getDatasets().get(CompilerSteplib),this.getResourceTasklib());
		getDefaultDatasets(step.getDatasets().get(CompilerTasklib),this.getResourceTasklib());

		// build options
		this.getBuildOptions().setId(StringUtil.toTitle(step.getStepName()));
		
		// The build options id was already set from the same step name in title form, so both
		// follow the parsed step rather than StepLbl.
		this.setStepName(step.getStepName());
	}
	
	/**
	 * Initialize the step
	 */
	@Override
	public final void initDefault() {
		
		// Unlike init(step), this does not call init(); it assigns every field directly, so all
		// state is replaced.
		this.optionAdata = IPackagingVariables.HlasmAdata.ADATA;
		this.optionRent = IPackagingVariables.HlasmRent.NORENT;
		this.optionTerm = IPackagingVariables.HlasmTerm.TERM;
		this.optionUsing = IPackagingVariables.HlasmUsing.NOUSING;
		this.optionXref = IPackagingVariables.HlasmXref.XREFSHORT;
		this.optionOther = ""; //$NON-NLS-1$
		
		// These are the relative names written as SYSIN, SYSLIN and SYSPRINT; for example
		// createTokenListStepResource then emits compiler.SYSIN="ASM".
		this.resourceSysin = "ASM"; //$NON-NLS-1$
		this.resourceSyslin = "OBJ"; //$NON-NLS-1$
		this.resourceSysprint = "PRT.ASM"; //$NON-NLS-1$
		
		this.resourceSyslib = new ArrayList<ILanguageDataset>();
		// Only "MAC" is flagged as a zFolder. In createTranslatorSyslibElement it therefore feeds
		// the per-phase SYSLIB tokens, while the four system data sets feed only the general
		// SYSLIB token.
		this.resourceSyslib.add(new LanguageDataset("MAC", true));
		this.resourceSyslib.add(new LanguageDataset("SYS1.MACLIB", false));
		this.resourceSyslib.add(new LanguageDataset("SYS1.MODGEN", false));
		this.resourceSyslib.add(new LanguageDataset("SYS1.SASMMAC1", false));
		this.resourceSyslib.add(new LanguageDataset("SYS1.SASMMAC2", false));
		
		this.resourceTasklib = new ArrayList<ILanguageDataset>();
		// TASKLIB gets one non-zFolder data set.
		this.resourceTasklib.add(new LanguageDataset("SYS1.SASMMOD1", false));
		
		this.buildOptions = new PackagingBuildOptions(StepLbl);
		this.stepName = StepLbl;
	}

	/**
	 * Create an Document object element based on this Step
	 * 
	 * @param document the Document object in use
	 * @param languageElement the variable of type {@link Element}
	 */
	@Override	
	public final void createDocumentStep( 
			Document document
			, Element languageElement
		) {
		
		Element translatorElement = null;
		Element librariesElement = null;
		Element parameterElement = null;
		Element resourceElement = null;

		// The translator is named "compiler", the name the imported-language constructor searches
		// for, so a document written here can be read back by that constructor.
		translatorElement = document.createElement("translator"); //$NON-NLS-1$
		translatorElement.setAttribute("name", "compiler"); //$NON-NLS-1$ //$NON-NLS-2$
		languageElement.appendChild(translatorElement);

		// Build options are serialised by the inherited helper into the same translator element,
		// ahead of the parameters.
		if( Verification.isNonNull(this.buildOptions) ) {
			this.createDocumentOptions(document, translatorElement, this.buildOptions);
		}
		
		// Parameter elements use the same CMP names the constructor parses. Enum values are
		// written with toString, while createTokenListStepTranslator uses getText for TERM, USING
		// and XREF.
		if( Verification.isNonNull(this.optionAdata) ) {
			parameterElement = document.createElement("parameter"); //$NON-NLS-1$
			parameterElement.setAttribute("name", "CMPADATA"); //$NON-NLS-1$ //$NON-NLS-2$
			parameterElement.setTextContent(this.optionAdata.toString());
			translatorElement.appendChild(parameterElement);		
		} 

		if( Verification.isNonBlank(this.optionOther) ) {
			parameterElement = document.createElement("parameter"); //$NON-NLS-1$
			parameterElement.setAttribute("name", "CMPOTHER"); //$NON-NLS-1$ //$NON-NLS-2$
			parameterElement.setTextContent(this.optionOther);
			translatorElement.appendChild(parameterElement);		
		} 

		if( Verification.isNonNull(this.optionRent) ) {
			parameterElement = document.createElement("parameter"); //$NON-NLS-1$
			parameterElement.setAttribute("name", "CMPRENT"); //$NON-NLS-1$ //$NON-NLS-2$
			parameterElement.setTextContent(this.optionRent.toString());
			translatorElement.appendChild(parameterElement);		
		} 

		if( Verification.isNonNull(this.optionTerm) ) {
			parameterElement = document.createElement("parameter"); //$NON-NLS-1$
			parameterElement.setAttribute("name", "CMPTERM"); //$NON-NLS-1$ //$NON-NLS-2$
			parameterElement.setTextContent(this.optionTerm.toString());
			translatorElement.appendChild(parameterElement);		
		} 

		if( Verification.isNonNull(this.optionUsing) ) {
			parameterElement = document.createElement("parameter"); //$NON-NLS-1$
			parameterElement.setAttribute("name", "CMPUSING"); //$NON-NLS-1$ //$NON-NLS-2$
			parameterElement.setTextContent(this.optionUsing.toString());
			translatorElement.appendChild(parameterElement);		
		} 

		if( Verification.isNonNull(this.optionXref) ) {
			parameterElement = document.createElement("parameter"); //$NON-NLS-1$
			parameterElement.setAttribute("name", "CMPXREF"); //$NON-NLS-1$ //$NON-NLS-2$
			parameterElement.setTextContent(this.optionXref.toString());
			translatorElement.appendChild(parameterElement);		
		} 

		// The three single resources are always marked zFolder="true", whereas library members
		// below carry each data set's own flag.
		if( Verification.isNonBlank(this.resourceSysin) ) {
			resourceElement = document.createElement("resource"); //$NON-NLS-1$
			resourceElement.setAttribute("name", CompilerSysin); //$NON-NLS-1$
			resourceElement.setAttribute("zFolder", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			resourceElement.setTextContent(this.resourceSysin);
			translatorElement.appendChild(resourceElement);		
		} 

		if( Verification.isNonBlank(this.resourceSyslin) ) {
			resourceElement = document.createElement("resource"); //$NON-NLS-1$
			resourceElement.setAttribute("name", CompilerSyslin); //$NON-NLS-1$
			resourceElement.setAttribute("zFolder", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			resourceElement.setTextContent(this.resourceSyslin);
			translatorElement.appendChild(resourceElement);		
		} 

		if( Verification.isNonBlank(this.resourceSysprint) ) {
			resourceElement = document.createElement("resource"); //$NON-NLS-1$
			resourceElement.setAttribute("name", CompilerSysprint); //$NON-NLS-1$
			resourceElement.setAttribute("zFolder", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			resourceElement.setTextContent(this.resourceSysprint);
			translatorElement.appendChild(resourceElement);		
		} 

		// A libraries element is emitted only for a non-empty list; with initDefault's values it
		// holds five resource children in list order.
		if( Verification.isNonEmpty(this.resourceSyslib) ) {
			librariesElement = document.createElement("libraries"); //$NON-NLS-1$
			librariesElement.setAttribute("name", CompilerSyslib); //$NON-NLS-1$
			translatorElement.appendChild(librariesElement);		
			for( ILanguageDataset library : this.resourceSyslib ) {
				resourceElement = document.createElement("resource"); //$NON-NLS-1$
				resourceElement.setAttribute("zFolder", Boolean.toString(library.iszFolder())); //$NON-NLS-1$
				resourceElement.setTextContent(library.getDataset());
				librariesElement.appendChild(resourceElement);		
			}
		}

		// TASKLIB is written under its own name only; because init(step) merged STEPLIB into this
		// list, STEPLIB members appear here.
		if( Verification.isNonEmpty(this.resourceTasklib) ) {
			librariesElement = document.createElement("libraries"); //$NON-NLS-1$
			librariesElement.setAttribute("name", CompilerTasklib); //$NON-NLS-1$
			translatorElement.appendChild(librariesElement);		
			for( ILanguageDataset library : this.resourceTasklib ) {
				resourceElement = document.createElement("resource"); //$NON-NLS-1$
				resourceElement.setAttribute("zFolder", Boolean.toString(library.iszFolder())); //$NON-NLS-1$
				resourceElement.setTextContent(library.getDataset());
				librariesElement.appendChild(resourceElement);		
			}
		}
	}

	/**
	 * Create a token list for this step
	 * 
	 * @param tokens a array list of {@link IPackagingToken} objects
	 * @param languageAttributes a temporary string buffer used for creating the language attributes
	 */
	@Override	
	public final void createTokenListStep(
			IPackagingLanguage packagingLanguage 
			, List<IPackagingToken> tokens 
			, StringBuilder languageAttributes 
			, boolean languageStarted 
		) {
		
		String attribute;
		String condition;
		/*
		 *  build compile flag
		 */
		if( Verification.isNonBlank(condition = createConditionAttribute(this.buildOptions)) ) {
			attribute = String.format(" cond.compiler=\"%s\"", condition); //$NON-NLS-1$
			languageStarted = appendAttribute(languageAttributes, languageStarted, attribute);
		}
	}

	/**
	 * Create a token list for this step's resources
	 * 
	 * @param tokens a array list of {@link IPackagingToken} objects
	 * @param resourceAttribtues a temporary string buffer used for creating the resource attributes
	 */
	@Override	
	public final void createTokenListStepResource(
			IPackagingLanguage packagingLanguage 
			, List<IPackagingToken> tokens 
			, StringBuilder resourceAttribtues 
			, boolean resourceStarted 
		) {
		String attribute;

		/*
		 * build sysin flag and element
		 */
		if( Verification.isNonBlank(this.resourceSysin) ) {
			// Each non-blank resource adds an attribute with a leading space; with initDefault
			// values this yields compiler.SYSIN="ASM", then SYSLIN and SYSPRINT in that order.
			attribute = String.format(" compiler.SYSIN=\"%s\"", this.resourceSysin); //$NON-NLS-1$
			resourceStarted = appendAttribute(resourceAttribtues, resourceStarted, attribute);
		}

		/*
		 * build syslin flag and element
		 */
		if( Verification.isNonBlank(this.resourceSyslin) ) {
			attribute = String.format(" compiler.SYSLIN=\"%s\"", this.resourceSyslin); //$NON-NLS-1$
			resourceStarted = appendAttribute(resourceAttribtues, resourceStarted, attribute);
		}
		
		/*
		 * build sysprint flag and element
		 */
		if( Verification.isNonBlank(this.resourceSysprint) ) {
			attribute = String.format(" compiler.SYSPRINT=\"%s\"", this.resourceSysprint); //$NON-NLS-1$
			// Unlike the three strings, the SYSLIB and TASKLIB tokens below are always added,
			// whatever the lists hold. They are keyed @RESOURCE_COMPILER_SYSLIB@ and
			// @RESOURCE_COMPILER_TASKLIB@, and the dsn.compiler tag pairs are passed to the
			// inherited builders.
			resourceStarted = appendAttribute(resourceAttribtues, resourceStarted, attribute);
		}
	
		/*
		 * build syslib flag and element
		 */
		tokens.add(createResourceSyslibElement(
				"@RESOURCE_COMPILER_SYSLIB@" //$NON-NLS-1$
				, "<dsn.compiler.SYSLIB>" //$NON-NLS-1$
				, "</dsn.compiler.SYSLIB>" //$NON-NLS-1$
				, this.resourceSyslib)
			);

		/*
		 * build tasklib flag and element
		 */
		tokens.add(createResourceTasklibElement(
					"@RESOURCE_COMPILER_TASKLIB@" //$NON-NLS-1$
					, "<dsn.compiler.TASKLIB>" //$NON-NLS-1$
					, "</dsn.compiler.TASKLIB>" //$NON-NLS-1$
					, this.resourceTasklib)
				);
	}

	/**
	 * Create a token list for this step's translator
	 * 
	 * @param tokens
	 * @param translatorAttribtues
	 */
	@Override
	public void createTokenListStepTranslator(
			IPackagingLanguage packagingLanguage 
			, List<IPackagingToken> tokens 
			, StringBuilder translatorAttribtues 
			, boolean translatorStarted 
		) {
		
		String attribute;

		/*
		 * build option flags
		 */
		if( Verification.isNonNull(this.optionAdata) ) {
			// ADATA and RENT are formatted with toString, while TERM, USING and XREF use getText,
			// so the text written for an option depends on which method its type provides.
			attribute = String.format(" variable.compiler.CMPADATA=\"%s\"", this.optionAdata.toString()); //$NON-NLS-1$
			translatorStarted = appendAttribute(translatorAttribtues, translatorStarted, attribute);
		}
		
		if( Verification.isNonBlank(this.optionOther) ) {
			attribute = String.format(" variable.compiler.CMPOTHER=\"%s\"", this.optionOther); //$NON-NLS-1$
			translatorStarted = appendAttribute(translatorAttribtues, translatorStarted, attribute);
		}
		
		if( Verification.isNonNull(this.optionRent) ) {
			attribute = String.format(" variable.compiler.CMPRENT=\"%s\"", this.optionRent.toString()); //$NON-NLS-1$
			translatorStarted = appendAttribute(translatorAttribtues, translatorStarted, attribute);
		}
		
		if( Verification.isNonNull(this.optionTerm) ) {
			attribute = String.format(" variable.compiler.CMPTERM=\"%s\"", this.optionTerm.getText()); //$NON-NLS-1$
			translatorStarted = appendAttribute(translatorAttribtues, translatorStarted, attribute);
		}
		
		if( Verification.isNonNull(this.optionUsing) ) {
			attribute = String.format(" variable.compiler.CMPUSING=\"%s\"", this.optionUsing.getText()); //$NON-NLS-1$
			translatorStarted = appendAttribute(translatorAttribtues, translatorStarted, attribute);
		}
		
		if( Verification.isNonNull(this.optionXref) ) {
			attribute = String.format(" variable.compiler.CMPXREF=\"%s\"", this.optionXref.getText()); //$NON-NLS-1$
			// After the attributes, SYSLIB tokens come from the private method below, and TASKLIB
			// tokens come from an inherited builder given DSN-numbered name patterns in the same
			// style as the SYSLIB names.
			translatorStarted = appendAttribute(translatorAttribtues, translatorStarted, attribute);
		}
		
		/*
		 * build syslib flag and elements
		 */
		createTranslatorSyslibElement(
				packagingLanguage
				, tokens
				, resourceSyslib
			);
		
		/*
		 * build tasklib flag and elements
		 */
		createTranslatorTasklibElement(
				packagingLanguage
				, tokens
				, "@TRANSLATOR_COMPILER_TASKLIB@" //$NON-NLS-1$
				, "<alloc.compiler.tasklib>" //$NON-NLS-1$
				, "</alloc.compiler.tasklib>" //$NON-NLS-1$
				, "%1$s.compiler.TASKLIB" //$NON-NLS-1$
				, "%1$s.compiler.TASKLIB.DSN%2$02d" //$NON-NLS-1$
				, resourceTasklib
			);
	}

	/**
	 * Create a token element list for the SYSLIB data set list at the translator level
	 * 
	 * @param packagingLanguage
	 * @param tokens
	 * @param datasets
	 */
	private void createTranslatorSyslibElement(
			IPackagingLanguage packagingLanguage 
			, List<IPackagingToken> tokens
			, List<ILanguageDataset> datasets 
		) {
		
		String id;
		String standardName;
		String personalName;
		String generalIndent;
		String zFolderIndent;
		
		StringBuilder compileMaclibs;
		StringBuilder libraryMaclibs;
		StringBuilder packageMaclibs;
		StringBuilder productMaclibs;
		StringBuilder refreshMaclibs;
		StringBuilder serviceMaclibs;
		StringBuilder unitfvtMaclibs;
		StringBuilder generalMaclibs;

		// One builder per build phase (compile, library, package, product, refresh, service,
		// unitfvt) collects the zFolder data sets, and generalMaclibs collects the rest.
		compileMaclibs = new StringBuilder();
		libraryMaclibs = new StringBuilder();
		packageMaclibs = new StringBuilder();
		productMaclibs = new StringBuilder();
		refreshMaclibs = new StringBuilder();
		serviceMaclibs = new StringBuilder();
		unitfvtMaclibs = new StringBuilder();
		generalMaclibs = new StringBuilder();
		
		// The language id prefixes every generated data set definition name.
		id = packagingLanguage.getLanguageId(); 
		// The indents start empty so the first allocation in each builder has no leading newline;
		// later ones are prefixed by a newline and four tabs.
		generalIndent = ""; //$NON-NLS-1$
		zFolderIndent = ""; //$NON-NLS-1$
		
		for( int x = 0; x < datasets.size(); x++ ) {
			
			ILanguageDataset dataset = datasets.get(x); 
			
			// The DSN suffix uses the position x in the whole list, counting both kinds. With an
			// id of HLA and initDefault's five entries, "MAC" becomes HLA.compiler.SYSLIB.DSN00
			// and the last system data set DSN04. A single-entry list gets HLA.compiler.SYSLIB
			// with no suffix.
			if( datasets.size() > 1 ) {
				standardName = String.format("%1$s.compiler.SYSLIB.DSN%2$02d", id, x); //$NON-NLS-1$
				personalName = String.format("%1$s.compiler.SYSLIB.DSN%2$02d.personal", id, x); //$NON-NLS-1$
			} else {
				standardName = String.format("%1$s.compiler.SYSLIB", id); //$NON-NLS-1$
				personalName = String.format("%1$s.compiler.SYSLIB.personal", id); //$NON-NLS-1$				
			}
			
			// zFolder data sets are allocated in every phase. Compile, service and unitfvt also
			// get the .personal definition right after the standard one; library, package, product
			// and refresh get only the standard one.
			if( dataset.iszFolder() ) {
				
				// One zFolderIndent serves all seven phase builders, because every zFolder data
				// set appends to each of them and so they always hold the same number of entries.
				compileMaclibs.append(zFolderIndent);
				compileMaclibs.append(String.format(
						"<ld:allocation dataSetDefinition=\"%s\"/>" //$NON-NLS-1$
						, standardName) 
					);
				compileMaclibs.append("\n\t\t\t\t"); //$NON-NLS-1$
				compileMaclibs.append(String.format(
						"<ld:allocation dataSetDefinition=\"%s\"/>" //$NON-NLS-1$
						, personalName) 
					);

				libraryMaclibs.append(zFolderIndent);
				libraryMaclibs.append(String.format(
						"<ld:allocation dataSetDefinition=\"%s\"/>" //$NON-NLS-1$
						, standardName) 
					);

				packageMaclibs.append(zFolderIndent);
				packageMaclibs.append(String.format(
						"<ld:allocation dataSetDefinition=\"%s\"/>" //$NON-NLS-1$
						, standardName) 
					);

				productMaclibs.append(zFolderIndent);
				productMaclibs.append(String.format(
						"<ld:allocation dataSetDefinition=\"%s\"/>" //$NON-NLS-1$
						, standardName) 
					);

				refreshMaclibs.append(zFolderIndent);
				refreshMaclibs.append(String.format(
						"<ld:allocation dataSetDefinition=\"%s\"/>" //$NON-NLS-1$
						, standardName) 
					);

				serviceMaclibs.append(zFolderIndent);
				serviceMaclibs.append(String.format(
						"<ld:allocation dataSetDefinition=\"%s\"/>" //$NON-NLS-1$
						, standardName) 
					);
				serviceMaclibs.append("\n\t\t\t\t"); //$NON-NLS-1$
				serviceMaclibs.append(String.format(
						"<ld:allocation dataSetDefinition=\"%s\"/>" //$NON-NLS-1$
						, personalName) 
					);

				unitfvtMaclibs.append(zFolderIndent);
				unitfvtMaclibs.append(String.format(					
						"<ld:allocation dataSetDefinition=\"%s\"/>" //$NON-NLS-1$
						, standardName) 
					);
				unitfvtMaclibs.append("\n\t\t\t\t"); //$NON-NLS-1$
				unitfvtMaclibs.append(String.format(
						"<ld:allocation dataSetDefinition=\"%s\"/>" //$NON-NLS-1$
						, personalName) 
					);
				
				// Set after the first zFolder data set, so later ones start on a new line.
				zFolderIndent = "\n\t\t\t\t"; //$NON-NLS-1$
				
			} else {

				// Data sets that are not zFolders get only a standard allocation in the general
				// list, with no personal counterpart.
				generalMaclibs.append(generalIndent);
				generalMaclibs.append(String.format(
						"<ld:allocation dataSetDefinition=\"%s\"/>" //$NON-NLS-1$
						, standardName) 
					);
				
				// The general indent changes independently of zFolderIndent, so mixing both kinds
				// in any order still gives no leading newline in either output.
				generalIndent = "\n\t\t\t\t"; //$NON-NLS-1$
			}
		}

		// All eight tokens are always added, with empty text when no data set of that kind exists.
		// An empty list therefore yields eight empty tokens, and initDefault yields four general
		// allocations (DSN01 to DSN04) and one or two per phase.
		tokens.add(new PackagingToken(
				"@TRANSLATOR_COMPILER_SYSLIB@" //$NON-NLS-1$
				, generalMaclibs.toString())
			);
		tokens.add(new PackagingToken(
				"@TRANSLATOR_COMPILER_SYSLIB_COMPILE@" //$NON-NLS-1$
				, compileMaclibs.toString())
			);
		tokens.add(new PackagingToken(
				"@TRANSLATOR_COMPILER_SYSLIB_LIBRARY@" //$NON-NLS-1$
				, libraryMaclibs.toString())
			);
		tokens.add(new PackagingToken(
				"@TRANSLATOR_COMPILER_SYSLIB_PACKAGE@" //$NON-NLS-1$
				, packageMaclibs.toString())
			);
		tokens.add(new PackagingToken(
				"@TRANSLATOR_COMPILER_SYSLIB_PRODUCT@" //$NON-NLS-1$
				, productMaclibs.toString())
			);
		tokens.add(new PackagingToken(
				"@TRANSLATOR_COMPILER_SYSLIB_REFRESH@" //$NON-NLS-1$
				, refreshMaclibs.toString())
			);
		tokens.add(new PackagingToken(
				"@TRANSLATOR_COMPILER_SYSLIB_SERVICE@" //$NON-NLS-1$
				, serviceMaclibs.toString())
			);
		tokens.add(new PackagingToken(
				"@TRANSLATOR_COMPILER_SYSLIB_UNITFVT@" //$NON-NLS-1$
				, unitfvtMaclibs.toString())
			);
	}

	/**
	 * @return optionAdata - value of field optionAdata
	 */
	public final IPackagingVariables.HlasmAdata getOptionAdata() {
		// Returns null until one of the init methods or a setter assigns a value.
		return this.optionAdata;
	}

	/**
	 * @param optionAdata the value of optionAdata
	 */
	public final void setOptionAdata(IPackagingVariables.HlasmAdata optionAdata) {
		// Setting null suppresses the CMPADATA output.
		this.optionAdata = optionAdata;
	}

	/**
	 * @return optionOther - value of field optionOther
	 */
	public final String getOptionOther() {
		return this.optionOther;
	}

	/**
	 * @param optionOther the value of optionOther
	 */
	public final void setOptionOther(String optionOther) {
		// A blank value suppresses the CMPOTHER parameter and attribute.
		this.optionOther = optionOther;
	}

	/**
	 * @return optionRent - value of field optionRent
	 */
	public final IPackagingVariables.HlasmRent getOptionRent() {
		return this.optionRent;
	}

	/**
	 * @param optionRent the value of optionRent
	 */
	public final void setOptionRent(IPackagingVariables.HlasmRent optionRent) {
		// Setting null suppresses the CMPRENT output.
		this.optionRent = optionRent;
	}

	/**
	 * @return optionTerm - value of field optionTerm
	 */
	public final IPackagingVariables.HlasmTerm getOptionTerm() {
		return this.optionTerm;
	}

	/**
	 * @param optionTerm the value of term
	 */
	public final void setOptionTerm(IPackagingVariables.HlasmTerm optionTerm) {
		// Setting null suppresses the CMPTERM output.
		this.optionTerm = optionTerm;
	}

	/**
	 * @return optionUsing - value of field optionUsing
	 */
	public final IPackagingVariables.HlasmUsing getOptionUsing() {
		return this.optionUsing;
	}

	/**
	 * @param optionUsing the value of optionUsing
	 */
	public final void setOptionUsing(IPackagingVariables.HlasmUsing optionUsing) {
		// Setting null suppresses the CMPUSING output.
		this.optionUsing = optionUsing;
	}

	/**
	 * @return optionXref - value of field optionXref
	 */
	public final IPackagingVariables.HlasmXref getOptionXref() {
		return this.optionXref;
	}

	/**
	 * @param optionXref the value of xref
	 */
	public final void setOptionXref(IPackagingVariables.HlasmXref optionXref) {
		// Setting null suppresses the CMPXREF output.
		this.optionXref = optionXref;
	}

	/**
	 * @return resourceSysin - value of field sysin
	 */
	public final String getResourceSysin() {
		// After init() this is "", which init(step) passes to getDefaultDataset.
		return this.resourceSysin;
	}

	/**
	 * @param resourceSysin the value of sysin
	 */
	public final void setResourceSysin(String resourceSysin) {
		this.resourceSysin = resourceSysin;
	}

	/**
	 * @return resourceSyslib - value of field syslib
	 */
	public final List<ILanguageDataset> getResourceSyslib() {
		// Returns the field's own list rather than a copy; init(step) relies on this to fill the
		// list through the getter.
		return this.resourceSyslib;
	}

	/**
	 * @param resourceSyslib the value of syslib
	 */
	public final void setSyslib(List<ILanguageDataset> resourceSyslib) {
		// Replaces the list reference; later token and document output use whatever list is set
		// here.
		this.resourceSyslib = resourceSyslib;
	}

	/**
	 * @return resourceSyslin - value of field syslin
	 */
	public final String getResourceSyslin() {
		return this.resourceSyslin;
	}

	/**
	 * @param resourceSyslin the value of syslin
	 */
	public final void setResourceSyslin(String resourceSyslin) {
		// A blank value omits SYSLIN from both the XML and the attributes.
		this.resourceSyslin = resourceSyslin;
	}

	/**
	 * @return resourceSysprint - value of field sysprint
	 */
	public final String getResourceSysprint() {
		return this.resourceSysprint;
	}

	/**
	 * @param resourceSysprint the value of sysprint
	 */
	public final void setResourceSysprint(String resourceSysprint) {
		// A blank value omits SYSPRINT from both the XML and the attributes.
		this.resourceSysprint = resourceSysprint;
	}

	/**
	 * @return resourceTasklib - value of field tasklib
	 */
	public final List<ILanguageDataset> getResourceTasklib() {
		// Returns the field's own list, which init(step) fills with the STEPLIB and then the
		// TASKLIB data sets.
		return this.resourceTasklib;
	}

	/**
	 * @param resourceTasklib the value of tasklib
	 */
	public final void setResourceTasklib(List<ILanguageDataset> resourceTasklib) {
		// Replaces the list reference used by both createDocumentStep and the TASKLIB token
		// builder.
		this.resourceTasklib = resourceTasklib;
	}
}

/*
 * Holds an assembler language definition for packaging as five translator groups: compiler,
 * linkedit, sldlogic, sldcsect and sysprint. Each group has build-mode options, parameters, single
 * resources and dataset lists. State comes from an imported language in the constructor, from init
 * (empty values) or initDefault (preset values), or from the setters. createDocument writes the
 * same fields out as a zPackaging XML DOM, and createTokenList turns them into named tokens whose
 * values are attribute strings and allocation-element fragments. Both output methods skip null and
 * blank values, so any field that init resets drops out of both outputs.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.client.nls.Messages;
import com.ibm.team.enterprise.smpe.common.IImportedLanguage;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.ILanguageLibrary;
import com.ibm.team.enterprise.smpe.common.ILanguageOption;
import com.ibm.team.enterprise.smpe.common.ILanguageParameter;
import com.ibm.team.enterprise.smpe.common.ILanguageResource;
import com.ibm.team.enterprise.smpe.common.ILanguageTranslator;
import com.ibm.team.enterprise.smpe.common.IPackagingBuildOptions;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguageASM;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Defines the language-specific concrete packaging language for 
 * Assembler language definition.
 *
 */
public class PackagingLanguageAsmsmp extends PackagingLanguage implements IPackagingLanguageASM {

	/**
	 * Compiler parameters are held as enum constants. The trailing comments give the parameter
	 * names used when reading the imported translator and when writing the document and tokens. A
	 * null value leaves that parameter out of both outputs.
	 */
	private IPackagingVariables.HlasmAdata compilerOptionAdata;			// CMPADATA
	/**
	 * Free-form extra compiler options kept as text. A blank value is omitted from the document
	 * and from the translator attribute string.
	 */
	private String compilerOptionOther;					// CMPOTHER
	private IPackagingVariables.HlasmRent compilerOptionRent;				// CMPRENT
	private IPackagingVariables.HlasmTerm compilerOptionTerm;				// CMPTERM
	private IPackagingVariables.HlasmUsing compilerOptionUsing;			// CMPUSING
	private IPackagingVariables.HlasmXref compilerOptionXref;				// CMPXREF

	/**
	 * Single compiler resources. createDocument writes each one with zFolder="true", and blank
	 * values are skipped.
	 */
	private String compilerSysin;						// SYSIN
	/**
	 * Datasets concatenated as SYSLIB. Each entry carries its own zFolder flag, and
	 * createTranslatorSyslibElement uses that flag to choose which token strings the entry lands
	 * in.
	 */
	private List<ILanguageDataset> compilerSyslib;		// SYSLIB
	private String compilerSyslin;						// SYSLIN
	private String compilerSysprint;					// SYSPRINT
	/**
	 * Compiler TASKLIB datasets. The constructor replaces this list only when the compiler
	 * translator has a library named TASKLIB.
	 */
	private List<ILanguageDataset> compilerTasklib;		// TASKLIB

	/**
	 * Holds compile, library, package, product, refresh, service and unitfvt flags for the
	 * compiler, each with a state and an enabled value. It is set only when the constructor meets
	 * a compiler translator or through the setter. init and initDefault never touch it.
	 */
	private IPackagingBuildOptions compilerBuildOptions;	// compiler compile/library/package/product/refresh/service/unitfvt

	/**
	 * Binder parameters for the linkedit translator, held as enums like the compiler ones. A null
	 * value drops the parameter from the document and from the translator attribute string.
	 */
	private IPackagingVariables.BinderCall linkeditOptionCall;				// LNKCALL
	private IPackagingVariables.BinderLet linkeditOptionLet;				// LNKLET
	private String linkeditOptionOther;					// LNKOTHER
	private IPackagingVariables.BinderReus linkeditOptionReus;				// LNKREUS
	private IPackagingVariables.BinderXref linkeditOptionXref;				// LNKXREF

	/**
	 * Linkedit resources. createDocument writes them with zFolder="true", the same as the compiler
	 * resources.
	 */
	private String linkeditSyslmod;						// SYSLMOD
	private String linkeditSysprint;					// SYSPRINT
	private List<ILanguageDataset> linkeditTasklib;		// TASKLIB

	/**
	 * A null value here means the linkedit translator element gets no option children.
	 */
	private IPackagingBuildOptions linkeditBuildOptions;// linkedit compile/library/package/product/refresh/service/unitfvt
	
	/**
	 * The sldlogic translator carries one free-text parameter, one resource and a TASKLIB list. It
	 * has no enum parameters.
	 */
	private String sldlogicOptionOther;					// SLDOTHER

	private String sldlogicSldlogic;					// SLDLOGIC
	private List<ILanguageDataset> sldlogicTasklib;		// TASKLIB

	private IPackagingBuildOptions sldlogicBuildOptions;// sldlogic compile/library/package/product/refresh/service/unitfvt

	/**
	 * sldcsect has the same shape as sldlogic, but its resource is SYSEXEC, which createDocument
	 * writes with zFolder="false".
	 */
	private String sldcsectOptionOther;					// SLXOTHER

	private String sldcsectSysexec;						// SYSEXEC
	private List<ILanguageDataset> sldcsectTasklib;		// TASKLIB

	private IPackagingBuildOptions sldcsectBuildOptions;// sldcsect compile/library/package/product/refresh/service/unitfvt

	/**
	 * sysprint has the same shape as sldcsect, and its SYSEXEC resource is also written with
	 * zFolder="false". This SYSEXEC is stored separately from the sldcsect one.
	 */
	private String sysprintOptionOther;					// PRTOTHER
	private String sysprintSysexec;						// SYSEXEC
	private List<ILanguageDataset> sysprintTasklib;		// TASKLIB

	private IPackagingBuildOptions sysprintBuildOptions;// sysprint compile/library/package/product/refresh/service/unitfvt

	/**
	 * Default constructor.
	 */
	public PackagingLanguageAsmsmp() {
	}

	/**
	 * Constructor.
	 * @param language The imported language definition.
	 */
	public PackagingLanguageAsmsmp(IImportedLanguage language) {
		// super(language) fills the inherited language and project fields. The loop then
		// dispatches on the exact, case-sensitive translator name and ignores translators with any
		// other name. This constructor does not call init itself, so any field whose translator,
		// parameter or resource is absent keeps the value it had after super returned.
		super(language);
		
		// If a translator name appears twice, the second one replaces the build options and any
		// rebuilt lists from the first. Single-valued fields keep the first value unless the
		// second translator sets them again.
		for (ILanguageTranslator translator : language.getTranslators()) {
			if (translator.getName().equals("compiler")) {
				// A new options object is created for each compiler translator met. Options with
				// names outside the seven known ones are ignored, so unmatched modes keep whatever
				// PackagingBuildOptions starts with.
				this.compilerBuildOptions = new PackagingBuildOptions(StringUtil.toTitle("compiler"));
				for (ILanguageOption option : translator.getOptions()) {
					if (option.getName().equals("compile")) {
						// State and enabled flag are taken from the same option object, so each
						// mode's pair always comes from one imported entry.
						this.compilerBuildOptions.setCompile(option.getState());
						this.compilerBuildOptions.setCompileEnabled(option.getEnabled());
					} else if (option.getName().equals("library")) {
						this.compilerBuildOptions.setLibrary(option.getState());
						this.compilerBuildOptions.setLibraryEnabled(option.getEnabled());
					} else if (option.getName().equals("package")) {
						this.compilerBuildOptions.setPackage(option.getState());
						this.compilerBuildOptions.setPackageEnabled(option.getEnabled());
					} else if (option.getName().equals("product")) {
						this.compilerBuildOptions.setProduct(option.getState());
						this.compilerBuildOptions.setProductEnabled(option.getEnabled());
					} else if (option.getName().equals("refresh")) {
						this.compilerBuildOptions.setRefresh(option.getState());
						this.compilerBuildOptions.setRefreshEnabled(option.getEnabled());
					} else if (option.getName().equals("service")) {
						this.compilerBuildOptions.setService(option.getState());
						this.compilerBuildOptions.setServiceEnabled(option.getEnabled());
					} else if (option.getName().equals("unitfvt")) {
						this.compilerBuildOptions.setUnitfvt(option.getState());
						this.compilerBuildOptions.setUnitfvtEnabled(option.getEnabled());
					}
				}
				
				// Enum parameters go through the matching enum's get lookup on the raw value.
				// CMPOTHER is stored as text unchanged. Parameter names other than these six are
				// dropped.
				for (ILanguageParameter parameter : translator.getParameters()) {
					if (parameter.getName().equals("CMPADATA")) {
						this.setCompilerOptionAdata(IPackagingVariables.HlasmAdata.get(parameter.getValue()));
					} else if (parameter.getName().equals("CMPOTHER")) {
						this.setCompilerOptionOther(parameter.getValue());
					} else if (parameter.getName().equals("CMPRENT")) {
						this.setCompilerOptionRent(IPackagingVariables.HlasmRent.get(parameter.getValue()));
					} else if (parameter.getName().equals("CMPTERM")) {
						this.setCompilerOptionTerm(IPackagingVariables.HlasmTerm.get(parameter.getValue()));
					} else if (parameter.getName().equals("CMPUSING")) {
						this.setCompilerOptionUsing(IPackagingVariables.HlasmUsing.get(parameter.getValue()));
					} else if (parameter.getName().equals("CMPXREF")) {
						this.setCompilerOptionXref(IPackagingVariables.HlasmXref.get(parameter.getValue()));
					}
				}
				
				// Only SYSIN, SYSLIN and SYSPRINT are read. If a name repeats, the last value wins
				// because each setter overwrites the field.
				for (ILanguageResource resource : translator.getResources()) {
					if (resource.getName().equals("SYSIN")) {
						this.setCompilerSysin(resource.getValue());
					} else if (resource.getName().equals("SYSLIN")) {
						this.setCompilerSyslin(resource.getValue());
					} else if (resource.getName().equals("SYSPRINT")) {
						this.setCompilerSysprint(resource.getValue());
					}
				}

				// Each matching library gets a freshly built list, so only the last SYSLIB and the
				// last TASKLIB on this translator survive.
				for (ILanguageLibrary library : translator.getLibraries()) {
					if (library.getName().equals("SYSLIB")) {
						this.compilerSyslib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource resource : library.getResources()) {
							// Each resource becomes one dataset that keeps its value and zFolder
							// flag, in the library's order. That order later drives the DSNnn
							// numbering in the token builders.
							ILanguageDataset dataset = new LanguageDataset(resource.getValue(), resource.iszFolder());
							this.compilerSyslib.add(dataset);
						}						
					} else if (library.getName().equals("TASKLIB")) {
						this.compilerTasklib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource resource : library.getResources()) {
							ILanguageDataset dataset = new LanguageDataset(resource.getValue(), resource.iszFolder());
							this.compilerTasklib.add(dataset);
						}						
					}	
				}						
			} else if (translator.getName().equals("linkedit")) {
				// The linkedit branch follows the compiler branch, but with binder parameters,
				// SYSLMOD and SYSPRINT resources, and a TASKLIB list only.
				this.linkeditBuildOptions = new PackagingBuildOptions(StringUtil.toTitle("linkedit"));
				for (ILanguageOption option : translator.getOptions()) {
					if (option.getName().equals("compile")) {
						this.linkeditBuildOptions.setCompile(option.getState());
						this.linkeditBuildOptions.setCompileEnabled(option.getEnabled());
					} else if (option.getName().equals("library")) {
						this.linkeditBuildOptions.setLibrary(option.getState());
						this.linkeditBuildOptions.setLibraryEnabled(option.getEnabled());
					} else if (option.getName().equals("package")) {
						this.linkeditBuildOptions.setPackage(option.getState());
						this.linkeditBuildOptions.setPackageEnabled(option.getEnabled());
					} else if (option.getName().equals("product")) {
						this.linkeditBuildOptions.setProduct(option.getState());
						this.linkeditBuildOptions.setProductEnabled(option.getEnabled());
					} else if (option.getName().equals("refresh")) {
						this.linkeditBuildOptions.setRefresh(option.getState());
						this.linkeditBuildOptions.setRefreshEnabled(option.getEnabled());
					} else if (option.getName().equals("service")) {
						this.linkeditBuildOptions.setService(option.getState());
						this.linkeditBuildOptions.setServiceEnabled(option.getEnabled());
					} else if (option.getName().equals("unitfvt")) {
						this.linkeditBuildOptions.setUnitfvt(option.getState());
						this.linkeditBuildOptions.setUnitfvtEnabled(option.getEnabled());
					}
				}
				
				// Binder parameters are looked up in their own enums. LNKOTHER stays as text.
				for (ILanguageParameter parameter : translator.getParameters()) {
					if (parameter.getName().equals("LNKCALL")) {
						this.setLinkeditOptionCall(IPackagingVariables.BinderCall.get(parameter.getValue()));
					} else if (parameter.getName().equals("LNKLET")) {
						this.setLinkeditOptionLet(IPackagingVariables.BinderLet.get(parameter.getValue()));
					} else if (parameter.getName().equals("LNKOTHER")) {
						this.setLinkeditOptionOther(parameter.getValue());
					} else if (parameter.getName().equals("LNKREUS")) {
						this.setLinkeditOptionReus(IPackagingVariables.BinderReus.get(parameter.getValue()));
					} else if (parameter.getName().equals("LNKXREF")) {
						this.setLinkeditOptionXref(IPackagingVariables.BinderXref.get(parameter.getValue()));
					}
				}
				
				// SYSLMOD and SYSPRINT are the only linkedit resources read. The linkedit SYSPRINT
				// is stored apart from the compiler's.
				for (ILanguageResource resource : translator.getResources()) {
					if (resource.getName().equals("SYSLMOD")) {
						this.setLinkeditSyslmod(resource.getValue());
					} else if (resource.getName().equals("SYSPRINT")) {
						this.setLinkeditSysprint(resource.getValue());
					}
				}

				// Only TASKLIB is read here. A SYSLIB library on the linkedit translator is
				// ignored.
				for (ILanguageLibrary library : translator.getLibraries()) {
					if (library.getName().equals("TASKLIB")) {
						this.linkeditTasklib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource resource : library.getResources()) {
							ILanguageDataset dataset = new LanguageDataset(resource.getValue(), resource.iszFolder());
							this.linkeditTasklib.add(dataset);
						}						
					}	
				}						
			} else if (translator.getName().equals("sysprint")) {
				// The sysprint, sldlogic and sldcsect branches read the same seven options as the
				// compiler, then one free-text parameter, one resource and a TASKLIB list.
				this.sysprintBuildOptions = new PackagingBuildOptions(StringUtil.toTitle("sysprint"));
				for (ILanguageOption option : translator.getOptions()) {
					if (option.getName().equals("compile")) {
						this.sysprintBuildOptions.setCompile(option.getState());
						this.sysprintBuildOptions.setCompileEnabled(option.getEnabled());
					} else if (option.getName().equals("library")) {
						this.sysprintBuildOptions.setLibrary(option.getState());
						this.sysprintBuildOptions.setLibraryEnabled(option.getEnabled());
					} else if (option.getName().equals("package")) {
						this.sysprintBuildOptions.setPackage(option.getState());
						this.sysprintBuildOptions.setPackageEnabled(option.getEnabled());
					} else if (option.getName().equals("product")) {
						this.sysprintBuildOptions.setProduct(option.getState());
						this.sysprintBuildOptions.setProductEnabled(option.getEnabled());
					} else if (option.getName().equals("refresh")) {
						this.sysprintBuildOptions.setRefresh(option.getState());
						this.sysprintBuildOptions.setRefreshEnabled(option.getEnabled());
					} else if (option.getName().equals("service")) {
						this.sysprintBuildOptions.setService(option.getState());
						this.sysprintBuildOptions.setServiceEnabled(option.getEnabled());
					} else if (option.getName().equals("unitfvt")) {
						this.sysprintBuildOptions.setUnitfvt(option.getState());
						this.sysprintBuildOptions.setUnitfvtEnabled(option.getEnabled());
					}
				}
				
				for (ILanguageParameter parameter : translator.getParameters()) {
					// PRTOTHER is the only parameter read for sysprint.
					if (parameter.getName().equals("PRTOTHER")) {
						this.setSysprintOptionOther(parameter.getValue());
					}
				}
				
				for (ILanguageResource resource : translator.getResources()) {
					// SYSEXEC is the only resource read for sysprint.
					if (resource.getName().equals("SYSEXEC")) {
						this.setSysprintSysexec(resource.getValue());
					}
				}

				for (ILanguageLibrary library : translator.getLibraries()) {
					if (library.getName().equals("TASKLIB")) {
						this.sysprintTasklib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource resource : library.getResources()) {
							ILanguageDataset dataset = new LanguageDataset(resource.getValue(), resource.iszFolder());
							this.sysprintTasklib.add(dataset);
						}						
					}	
				}						
			} else if (translator.getName().equals("sldlogic")) {
				this.sldlogicBuildOptions = new PackagingBuildOptions(StringUtil.toTitle("sldlogic"));
				for (ILanguageOption option : translator.getOptions()) {
					if (option.getName().equals("compile")) {
						this.sldlogicBuildOptions.setCompile(option.getState());
						this.sldlogicBuildOptions.setCompileEnabled(option.getEnabled());
					} else if (option.getName().equals("library")) {
						this.sldlogicBuildOptions.setLibrary(option.getState());
						this.sldlogicBuildOptions.setLibraryEnabled(option.getEnabled());
					} else if (option.getName().equals("package")) {
						this.sldlogicBuildOptions.setPackage(option.getState());
						this.sldlogicBuildOptions.setPackageEnabled(option.getEnabled());
					} else if (option.getName().equals("product")) {
						this.sldlogicBuildOptions.setProduct(option.getState());
						this.sldlogicBuildOptions.setProductEnabled(option.getEnabled());
					} else if (option.getName().equals("refresh")) {
						this.sldlogicBuildOptions.setRefresh(option.getState());
						this.sldlogicBuildOptions.setRefreshEnabled(option.getEnabled());
					} else if (option.getName().equals("service")) {
						this.sldlogicBuildOptions.setService(option.getState());
						this.sldlogicBuildOptions.setServiceEnabled(option.getEnabled());
					} else if (option.getName().equals("unitfvt")) {
						this.sldlogicBuildOptions.setUnitfvt(option.getState());
						this.sldlogicBuildOptions.setUnitfvtEnabled(option.getEnabled());
					}
				}
				
				for (ILanguageParameter parameter : translator.getParameters()) {
					// SLDOTHER is the only sldlogic parameter read.
					if (parameter.getName().equals("SLDOTHER")) {
						this.setSldlogicOptionOther(parameter.getValue());
					}
				}
				
				for (ILanguageResource resource : translator.getResources()) {
					// The resource named SLDLOGIC fills sldlogicSldlogic. Other resource names are
					// dropped.
					if (resource.getName().equals("SLDLOGIC")) {
						this.setSldlogicSldlogic(resource.getValue());
					}
				}

				for (ILanguageLibrary library : translator.getLibraries()) {
					if (library.getName().equals("TASKLIB")) {
						this.sldlogicTasklib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource resource : library.getResources()) {
							ILanguageDataset dataset = new LanguageDataset(resource.getValue(), resource.iszFolder());
							this.sldlogicTasklib.add(dataset);
						}						
					}	
				}						
			} else if (translator.getName().equals("sldcsect")) {
				this.sldcsectBuildOptions = new PackagingBuildOptions(StringUtil.toTitle("sldcsect"));
				for (ILanguageOption option : translator.getOptions()) {
					if (option.getName().equals("compile")) {
						this.sldcsectBuildOptions.setCompile(option.getState());
						this.sldcsectBuildOptions.setCompileEnabled(option.getEnabled());
					} else if (option.getName().equals("library")) {
						this.sldcsectBuildOptions.setLibrary(option.getState());
						this.sldcsectBuildOptions.setLibraryEnabled(option.getEnabled());
					} else if (option.getName().equals("package")) {
						this.sldcsectBuildOptions.setPackage(option.getState());
						this.sldcsectBuildOptions.setPackageEnabled(option.getEnabled());
					} else if (option.getName().equals("product")) {
						this.sldcsectBuildOptions.setProduct(option.getState());
						this.sldcsectBuildOptions.setProductEnabled(option.getEnabled());
					} else if (option.getName().equals("refresh")) {
						this.sldcsectBuildOptions.setRefresh(option.getState());
						this.sldcsectBuildOptions.setRefreshEnabled(option.getEnabled());
					} else if (option.getName().equals("service")) {
						this.sldcsectBuildOptions.setService(option.getState());
						this.sldcsectBuildOptions.setServiceEnabled(option.getEnabled());
					} else if (option.getName().equals("unitfvt")) {
						this.sldcsectBuildOptions.setUnitfvt(option.getState());
						this.sldcsectBuildOptions.setUnitfvtEnabled(option.getEnabled());
					}
				}
				
				for (ILanguageParameter parameter : translator.getParameters()) {
					// sldcsect reads SLXOTHER as its free-text parameter.
					if (parameter.getName().equals("SLXOTHER")) {
						this.setSldcsectOptionOther(parameter.getValue());
					}
				}
				
				for (ILanguageResource resource : translator.getResources()) {
					// Stored in sldcsectSysexec, separately from the sysprint translator's SYSEXEC
					// value.
					if (resource.getName().equals("SYSEXEC")) {
						this.setSldcsectSysexec(resource.getValue());
					}
				}

				for (ILanguageLibrary library : translator.getLibraries()) {
					if (library.getName().equals("TASKLIB")) {
						this.sldcsectTasklib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource resource : library.getResources()) {
							ILanguageDataset dataset = new LanguageDataset(resource.getValue(), resource.iszFolder());
							this.sldcsectTasklib.add(dataset);
						}						
					}	
				}						
			}
		}
	}

	/**
	 * Initialize the language definition.
	 */
	@Override
	public final void init() {
		// Resets to an empty definition. Enum options become null and text fields become empty, so
		// createDocument and createTokenList skip them all. The five build-option objects and the
		// inherited language fields are not changed.
		this.compilerOptionAdata = null;
		this.compilerOptionOther = "";
		this.compilerOptionRent = null;
		this.compilerOptionTerm = null;
		this.compilerOptionUsing = null;
		this.compilerOptionXref = null;
		this.compilerSysin = "";
		// Lists become empty but non-null, so the token builders can call size on them. Empty
		// lists produce empty TASKLIB tokens and no libraries elements.
		this.compilerSyslib = new ArrayList<ILanguageDataset>();
		this.compilerSyslin = "";
		this.compilerSysprint = "";
		this.compilerTasklib = new ArrayList<ILanguageDataset>();

		this.linkeditOptionCall = null;
		this.linkeditOptionLet = null;
		this.linkeditOptionOther = "";
		this.linkeditOptionReus = null;
		this.linkeditOptionXref = null;
		this.linkeditSyslmod = "";
		this.linkeditSysprint = "";
		this.linkeditTasklib = new ArrayList<ILanguageDataset>();
		
		this.sldlogicOptionOther = "";
		this.sldlogicSldlogic = "";
		this.sldlogicTasklib = new ArrayList<ILanguageDataset>();

		this.sldcsectOptionOther = "";
		this.sldcsectSysexec = "";
		this.sldcsectTasklib = new ArrayList<ILanguageDataset>();
				
		this.sysprintOptionOther = "";
		this.sysprintSysexec = "";
		this.sysprintTasklib = new ArrayList<ILanguageDataset>();
	}

	/**
	 * Initialize the language definition(s) with default values.
	 */
	@Override
	public final void initDefault() {
		// Fills a preset assembler definition. The compiler gets ADATA, NORENT, TERM, NOUSING and
		// short XREF, and the binder gets NCAL, LET, REUS NONE and XREF. Like init, it leaves the
		// build-option objects as they are.
		this.compilerOptionAdata = IPackagingVariables.HlasmAdata.ADATA;
		this.compilerOptionOther = "";
		this.compilerOptionRent = IPackagingVariables.HlasmRent.NORENT;
		this.compilerOptionTerm = IPackagingVariables.HlasmTerm.TERM;
		this.compilerOptionUsing = IPackagingVariables.HlasmUsing.NOUSING;
		this.compilerOptionXref = IPackagingVariables.HlasmXref.XREFSHORT;
		this.compilerSysin = "ASM";
		
		// Order matters here. MAC is the only zFolder entry and sits at index 0, so
		// createTranslatorSyslibElement names it DSN00 in the per-mode tokens. The four system
		// libraries, at indexes 1 to 4, become DSN01 to DSN04 in the general token.
		this.compilerSyslib = new ArrayList<ILanguageDataset>();
		this.compilerSyslib.add(new LanguageDataset("MAC", true));
		this.compilerSyslib.add(new LanguageDataset("SYS1.MACLIB", false));
		this.compilerSyslib.add(new LanguageDataset("SYS1.MODGEN", false));
		this.compilerSyslib.add(new LanguageDataset("SYS1.SASMMAC1", false));
		this.compilerSyslib.add(new LanguageDataset("SYS1.SASMMAC2", false));
		
		this.compilerSyslin = "OBJ";
		this.compilerSysprint = "PRT.ASM";
		// A single TASKLIB entry, so its translator allocation gets the plain compiler.TASKLIB
		// name with no DSNnn suffix.
		this.compilerTasklib = new ArrayList<ILanguageDataset>();
		this.compilerTasklib.add(new LanguageDataset("SYS1.SASMMOD1", false));

		this.linkeditOptionCall = IPackagingVariables.BinderCall.NCAL;
		this.linkeditOptionLet = IPackagingVariables.BinderLet.LET;
		this.linkeditOptionOther = "";
		this.linkeditOptionReus = IPackagingVariables.BinderReus.NONE;
		this.linkeditOptionXref = IPackagingVariables.BinderXref.XREF;
		this.linkeditSyslmod = "LIB";
		this.linkeditSysprint = "PRT.LNK";
		// Linkedit starts with an empty TASKLIB. Its translator TASKLIB token value is therefore
		// an empty string, and the document has no libraries element for linkedit.
		this.linkeditTasklib = new ArrayList<ILanguageDataset>();

		this.sldlogicOptionOther = "";
		this.sldlogicSldlogic = "SLD";
		// sldlogic and sldcsect each start with the same one-entry TASKLIB, held in two separate
		// lists.
		this.sldlogicTasklib = new ArrayList<ILanguageDataset>();
		this.sldlogicTasklib.add(new LanguageDataset("SLD.LOAD", false));

		this.sldcsectOptionOther = "";
		this.sldcsectSysexec = "BLZ.SBLZEXEC";
		this.sldcsectTasklib = new ArrayList<ILanguageDataset>();
		this.sldcsectTasklib.add(new LanguageDataset("SLD.LOAD", false));
		
		this.sysprintOptionOther = "";
		this.sysprintSysexec = "BLZ.SBLZEXEC";
		// sysprint starts with no TASKLIB entries.
		this.sysprintTasklib = new ArrayList<ILanguageDataset>();
	}
	
	/**
	 * Create a new zPackaging language XML document.
	 * @return The XML document.
	 * @exception TeamRepositoryException Unable to create the XML document.
	 */
	@Override
	public final Document createDocument() throws TeamRepositoryException {
		// Builds a new DOM with a leading comment, the zPackaging root with its namespace
		// attributes, one language element and one project element. Five translator elements
		// follow in the order compiler, linkedit, sldlogic, sldcsect, sysprint. Each translator
		// element is written even when all its values are empty. Inside each one, children follow
		// the order options, parameters, resources, libraries.
		Document document = null;
		Element rootElement = null;
		Element languageElement = null;
		Element projectElement = null;
		Element translatorElement = null;
		Element childElement = null;
		Element datasetElement = null;
		
		try {
			// A new factory and builder are made on each call, so successive documents share no
			// DOM state.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			document = db.newDocument();
			
			// A fixed notice comment is appended to the document before the root element, so it
			// precedes the root in document order.
			Comment comment = document.createComment("\n\tLicensed Materials - Property of Example Corp\n\t(c) Copyright Example Corporation 2014, 2017. All Rights Reserved.\n\n\tNote to U.S. Government Users Restricted Rights:\n\tUse, duplication or disclosure restricted by GSA ADP Schedule\n\tContract with Example Corp.\n");
			document.appendChild(comment);

			rootElement = document.createElement("zPackaging");
			// The default namespace is set as a plain attribute. The xsi prefix is declared
			// through createAttributeNS in the namespace reserved for namespace declarations, and
			// schemaLocation is then created in the namespace that the prefix binds.
			rootElement.setAttribute("xmlns", "com.ibm.team.enterprise.smpe.client.packaging.language");
			Attr attrXmlns = document.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi");
			attrXmlns.setValue("http://www.w3.org/2001/XMLSchema-instance");
			rootElement.setAttributeNode(attrXmlns);
			Attr attrXmlnsLocation = document.createAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:schemaLocation");
			attrXmlnsLocation.setValue("com.ibm.team.enterprise.smpe.client.packaging.language zPackaging.language.xsd");
			rootElement.setAttributeNode(attrXmlnsLocation);
			document.appendChild(rootElement);
			
			languageElement = document.createElement("language"); 
			// String attributes are written only when non-blank, so unset or whitespace-only
			// values leave the attribute out.
			if (Verification.isNonBlank(this.languageDescription)) {
				languageElement.setAttribute("description", this.languageDescription);
			}
			if (Verification.isNonBlank(this.languageFolderAdditional)) {
				languageElement.setAttribute("folderAdditional", this.languageFolderAdditional);
			}
			if (Verification.isNonBlank(this.languageFolderPrimary)) {
				languageElement.setAttribute("folderPrimary", this.languageFolderPrimary);
			}
			if (Verification.isNonBlank(this.languageId)) {
				languageElement.setAttribute("id", this.languageId);
			}
			if (Verification.isNonBlank(this.languageName)) {
				languageElement.setAttribute("name", this.languageName);
			}
			if (Verification.isNonBlank(this.languagePatternAdditional)) {
				languageElement.setAttribute("patternAdditional", this.languagePatternAdditional);
			}
			if (Verification.isNonBlank(this.languagePatternPrimary)) {
				languageElement.setAttribute("patternPrimary", this.languagePatternPrimary);
			}
			if (Verification.isNonBlank(this.languagePrefix)) {
				languageElement.setAttribute("prefix", this.languagePrefix);
			}
			// size and type are written through toString whenever they are non-null.
			if (Verification.isNonNull(this.languageSize)) {
				languageElement.setAttribute("size", this.languageSize.toString());
			}
			if (Verification.isNonNull(this.languageType)) {
				languageElement.setAttribute("type", this.languageType.toString());
			}
			// zFolderName is only checked for null, so an empty string still produces an empty
			// attribute.
			if (Verification.isNonNull(this.languageZFolderName)) {
				languageElement.setAttribute("zFolderName", this.languageZFolderName);
			}
			rootElement.appendChild(languageElement);

			projectElement = document.createElement("project");
			// The project name is set without the blank check used for the language attributes.
			projectElement.setAttribute("name", this.projectName);
			languageElement.appendChild(projectElement);
			// Each project property becomes a property element, with its name in an attribute and
			// its value as text. It is written only when non-blank, and the properties appear in
			// this fixed order.
			if (Verification.isNonNull(this.projectProperties)) {
				if (Verification.isNonBlank(this.projectProperties.getPassword())) {
					childElement = document.createElement("property");
					childElement.setAttribute("name", "password");
					childElement.setTextContent(this.projectProperties.getPassword());
					projectElement.appendChild(childElement);
				}
				if (Verification.isNonBlank(this.projectProperties.getProductDescription())) {
					childElement = document.createElement("property");
					childElement.setAttribute("name", "productDescription");
					childElement.setTextContent(this.projectProperties.getProductDescription());
					projectElement.appendChild(childElement);
				}
				if (Verification.isNonBlank(this.projectProperties.getProductId())) {
					childElement = document.createElement("property");
					childElement.setAttribute("name", "productId");
					childElement.setTextContent(this.projectProperties.getProductId());
					projectElement.appendChild(childElement);
				}
				if (Verification.isNonBlank(this.projectProperties.getProductName())) {
					childElement = document.createElement("property");
					childElement.setAttribute("name", "productName");
					childElement.setTextContent(this.projectProperties.getProductName());
					projectElement.appendChild(childElement);
				}
				if (Verification.isNonBlank(this.projectProperties.getProjectArea())) {
					childElement = document.createElement("property");
					childElement.setAttribute("name", "projectArea");
					childElement.setTextContent(this.projectProperties.getProjectArea());
					projectElement.appendChild(childElement);
				}
				if (Verification.isNonBlank(this.projectProperties.getRepositoryAddress())) {
					childElement = document.createElement("property");
					childElement.setAttribute("name", "repositoryAddress");
					childElement.setTextContent(this.projectProperties.getRepositoryAddress());
					projectElement.appendChild(childElement);
				}
				if (Verification.isNonBlank(this.projectProperties.getUserId())) {
					childElement = document.createElement("property");
					childElement.setAttribute("name", "userId");
					childElement.setTextContent(this.projectProperties.getUserId());
					projectElement.appendChild(childElement);
				}
			}
			
			// translatorElement and childElement are reused for every block. Each element is
			// appended before the variable is reassigned, so nothing already placed in the tree is
			// lost.
			translatorElement = document.createElement("translator"); 
			translatorElement.setAttribute("name", "compiler");
			languageElement.appendChild(translatorElement);

			// Null build options mean this translator has no option elements at all. Otherwise
			// createDocumentOptions writes all seven.
			if (Verification.isNonNull(this.compilerBuildOptions)) {
				createDocumentOptions(document, translatorElement, this.compilerBuildOptions); 
			}
			// Enum parameters are written as their toString text whenever they are non-null. The
			// free-text parameter is written only when non-blank.
			if (Verification.isNonNull(this.getCompilerOptionAdata())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "CMPADATA");
				childElement.setTextContent(this.getCompilerOptionAdata().toString());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonBlank(this.getCompilerOptionOther())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "CMPOTHER");
				childElement.setTextContent(this.getCompilerOptionOther());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonNull(this.getCompilerOptionRent())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "CMPRENT");
				childElement.setTextContent(this.getCompilerOptionRent().toString());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonNull(this.getCompilerOptionTerm())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "CMPTERM");
				childElement.setTextContent(this.getCompilerOptionTerm().toString());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonNull(this.getCompilerOptionUsing())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "CMPUSING");
				childElement.setTextContent(this.getCompilerOptionUsing().toString());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonNull(this.getCompilerOptionXref())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "CMPXREF");
				childElement.setTextContent(this.getCompilerOptionXref().toString());
				translatorElement.appendChild(childElement);
			}
			// Single resources are marked zFolder="true" here no matter how they were imported.
			if (Verification.isNonBlank(this.getCompilerSysin())) {
				childElement = document.createElement("resource");
				childElement.setAttribute("name", "SYSIN");
				childElement.setAttribute("zFolder", "true");
				childElement.setTextContent(this.getCompilerSysin());
				translatorElement.appendChild(childElement);
			}			
			if (Verification.isNonBlank(this.getCompilerSyslin())) {
				childElement = document.createElement("resource");
				childElement.setAttribute("name", "SYSLIN");
				childElement.setAttribute("zFolder", "true");
				childElement.setTextContent(this.getCompilerSyslin());
				translatorElement.appendChild(childElement);
			}			
			if (Verification.isNonBlank(this.getCompilerSysprint())) {
				childElement = document.createElement("resource");
				childElement.setAttribute("name", "SYSPRINT");
				childElement.setAttribute("zFolder", "true");
				childElement.setTextContent(this.getCompilerSysprint());
				translatorElement.appendChild(childElement);
			}			
			// A dataset list becomes a libraries element named SYSLIB holding one unnamed resource
			// child per dataset, in list order. Each child carries that dataset's own zFolder
			// flag. An empty list writes nothing, not an empty libraries element.
			if (Verification.isNonEmpty(this.compilerSyslib)) {
				childElement = document.createElement("libraries");
				childElement.setAttribute("name", "SYSLIB");
				translatorElement.appendChild(childElement);
				for (ILanguageDataset dataset : this.compilerSyslib) {
					datasetElement = document.createElement("resource");
					datasetElement.setAttribute("zFolder", Boolean.toString(dataset.iszFolder()));
					datasetElement.setTextContent(dataset.getDataset());
					childElement.appendChild(datasetElement);
				}
			}
			// TASKLIB follows the same pattern as SYSLIB.
			if (Verification.isNonEmpty(this.compilerTasklib)) {
				childElement = document.createElement("libraries");
				childElement.setAttribute("name", "TASKLIB");
				translatorElement.appendChild(childElement);
				for (ILanguageDataset dataset : this.compilerTasklib) {
					datasetElement = document.createElement("resource");
					datasetElement.setAttribute("zFolder", Boolean.toString(dataset.iszFolder()));
					datasetElement.setTextContent(dataset.getDataset());
					childElement.appendChild(datasetElement);
				}
			}

			
			// The linkedit block has the same layout as the compiler block, with binder parameters
			// and no SYSLIB.
			translatorElement = document.createElement("translator"); 
			translatorElement.setAttribute("name", "linkedit");
			languageElement.appendChild(translatorElement);
			
			if (Verification.isNonNull(this.linkeditBuildOptions)) {
				createDocumentOptions(document, translatorElement, this.linkeditBuildOptions);
			}
			if (Verification.isNonNull(this.getLinkeditOptionCall())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "LNKCALL");
				childElement.setTextContent(this.getLinkeditOptionCall().toString());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonNull(this.getLinkeditOptionLet())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "LNKLET");
				childElement.setTextContent(this.getLinkeditOptionLet().toString());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonBlank(this.getLinkeditOptionOther())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "LNKOTHER");
				childElement.setTextContent(this.getLinkeditOptionOther());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonNull(this.getLinkeditOptionReus())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "LNKREUS");
				childElement.setTextContent(this.getLinkeditOptionReus().toString());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonNull(this.getLinkeditOptionXref())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "LNKXREF");
				childElement.setTextContent(this.getLinkeditOptionXref().toString());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonBlank(this.getLinkeditSyslmod())) {
				childElement = document.createElement("resource");
				childElement.setAttribute("name", "SYSLMOD");
				childElement.setAttribute("zFolder", "true");
				childElement.setTextContent(this.getLinkeditSyslmod());
				translatorElement.appendChild(childElement);
			}			
			if (Verification.isNonBlank(this.getLinkeditSysprint())) {
				childElement = document.createElement("resource");
				childElement.setAttribute("name", "SYSPRINT");
				childElement.setAttribute("zFolder", "true");
				childElement.setTextContent(this.getLinkeditSysprint());
				translatorElement.appendChild(childElement);
			}			
			if (Verification.isNonEmpty(this.linkeditTasklib)) {
				childElement = document.createElement("libraries");
				childElement.setAttribute("name", "TASKLIB");
				translatorElement.appendChild(childElement);
				for (ILanguageDataset dataset : this.linkeditTasklib) {
					datasetElement = document.createElement("resource");
					datasetElement.setAttribute("zFolder", Boolean.toString(dataset.iszFolder()));
					datasetElement.setTextContent(dataset.getDataset());
					childElement.appendChild(datasetElement);
				}
			}
			
			
			// The sldlogic block has one free-text parameter, the SLDLOGIC resource marked as
			// zFolder, and TASKLIB.
			translatorElement = document.createElement("translator"); 
			translatorElement.setAttribute("name", "sldlogic");
			languageElement.appendChild(translatorElement);
			
			if (Verification.isNonNull(this.sldlogicBuildOptions)) {
				createDocumentOptions(document, translatorElement, this.sldlogicBuildOptions);
			}
			if (Verification.isNonBlank(this.getSldlogicOptionOther())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "SLDOTHER");
				childElement.setTextContent(this.getSldlogicOptionOther());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonBlank(this.getSldlogicSldlogic())) {
				childElement = document.createElement("resource");
				childElement.setAttribute("name", "SLDLOGIC");
				childElement.setAttribute("zFolder", "true");
				childElement.setTextContent(this.getSldlogicSldlogic());
				translatorElement.appendChild(childElement);
			}			
			if (Verification.isNonEmpty(this.sldlogicTasklib)) {
				childElement = document.createElement("libraries");
				childElement.setAttribute("name", "TASKLIB");
				translatorElement.appendChild(childElement);
				for (ILanguageDataset dataset : this.sldlogicTasklib) {
					datasetElement = document.createElement("resource");
					datasetElement.setAttribute("zFolder", Boolean.toString(dataset.iszFolder()));
					datasetElement.setTextContent(dataset.getDataset());
					childElement.appendChild(datasetElement);
				}
			}
			
			
			// sldcsect block. Unlike the translators before it, its SYSEXEC resource is written
			// with zFolder="false".
			translatorElement = document.createElement("translator"); 
			translatorElement.setAttribute("name", "sldcsect");
			languageElement.appendChild(translatorElement);
			
			if (Verification.isNonNull(this.sldcsectBuildOptions)) {
				createDocumentOptions(document, translatorElement, this.sldcsectBuildOptions);
			}
			if (Verification.isNonBlank(this.getSldcsectOptionOther())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "SLXOTHER");
				childElement.setTextContent(this.getSldcsectOptionOther());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonBlank(this.getSldcsectSysexec())) {
				childElement = document.createElement("resource");
				childElement.setAttribute("name", "SYSEXEC");
				childElement.setAttribute("zFolder", "false");
				childElement.setTextContent(this.getSldcsectSysexec());
				translatorElement.appendChild(childElement);
			}			
			if (Verification.isNonEmpty(this.sldcsectTasklib)) {
				childElement = document.createElement("libraries");
				childElement.setAttribute("name", "TASKLIB");
				translatorElement.appendChild(childElement);
				for (ILanguageDataset dataset : this.sldcsectTasklib) {
					datasetElement = document.createElement("resource");
					datasetElement.setAttribute("zFolder", Boolean.toString(dataset.iszFolder()));
					datasetElement.setTextContent(dataset.getDataset());
					childElement.appendChild(datasetElement);
				}
			}

			// The sysprint block mirrors sldcsect, including zFolder="false" on SYSEXEC. It reads
			// TASKLIB through the final getter, which returns the same field.
			translatorElement = document.createElement("translator"); 
			translatorElement.setAttribute("name", "sysprint");
			languageElement.appendChild(translatorElement);
			
			if (Verification.isNonNull(this.sysprintBuildOptions)) {
				createDocumentOptions(document, translatorElement, this.sysprintBuildOptions);
			}
			if (Verification.isNonBlank(this.getSysprintOptionOther())) {
				childElement = document.createElement("parameter");
				childElement.setAttribute("name", "PRTOTHER");
				childElement.setTextContent(this.getSysprintOptionOther());
				translatorElement.appendChild(childElement);
			}
			if (Verification.isNonBlank(this.getSysprintSysexec())) {
				childElement = document.createElement("resource");
				childElement.setAttribute("name", "SYSEXEC");
				childElement.setAttribute("zFolder", "false");
				childElement.setTextContent(this.getSysprintSysexec());
				translatorElement.appendChild(childElement);
			}			
			if (Verification.isNonEmpty(this.getSysprintTasklib())) {
				childElement = document.createElement("libraries");
				childElement.setAttribute("name", "TASKLIB");
				translatorElement.appendChild(childElement);
				for (ILanguageDataset dataset : this.getSysprintTasklib()) {
					datasetElement = document.createElement("resource");
					datasetElement.setAttribute("zFolder", Boolean.toString(dataset.iszFolder()));
					datasetElement.setTextContent(dataset.getDataset());
					childElement.appendChild(datasetElement);
				}
			}
			
			// The document is returned unserialized, and the caller chooses how to write it.
			return document;
		} catch (ParserConfigurationException e) {
			// Only parser configuration failures are caught. They are rethrown as a
			// TeamRepositoryException whose message names the language, with the original
			// exception kept as the cause.
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_PARSER_EXCEPTION, LogString.valueOf(this.languageName)), e);
		}
	}
	
	/**
	 * Create the options section in the zPackaging definition document. 
	 * @param document The document.
	 * @param parent The parent element.
	 * @param buildOptions The build options.
	 */
	private final void createDocumentOptions(Document document, Element parent, IPackagingBuildOptions buildOptions) {
		// Appends seven option elements whatever their values, in the fixed order compile,
		// library, package, product, refresh, service, unitfvt. The mode name is the element text,
		// and enabled and state hold "true" or "false". For example, a compile mode with state
		// true but disabled yields an option element with enabled="false", state="true" and text
		// compile.
		Element e = null;
		
		e = document.createElement("option");
		e.setAttribute("enabled", Boolean.toString(buildOptions.isCompileEnabled()));
		e.setAttribute("state", Boolean.toString(buildOptions.isCompile()));
		e.setTextContent("compile");
		parent.appendChild(e);

		e = document.createElement("option");
		e.setAttribute("enabled", Boolean.toString(buildOptions.isLibraryEnabled()));
		e.setAttribute("state", Boolean.toString(buildOptions.isLibrary()));
		e.setTextContent("library");
		parent.appendChild(e);

		e = document.createElement("option");
		e.setAttribute("enabled", Boolean.toString(buildOptions.isPackageEnabled()));
		e.setAttribute("state", Boolean.toString(buildOptions.isPackage()));
		e.setTextContent("package");
		parent.appendChild(e);

		e = document.createElement("option");
		e.setAttribute("enabled", Boolean.toString(buildOptions.isProductEnabled()));
		e.setAttribute("state", Boolean.toString(buildOptions.isProduct()));
		e.setTextContent("product");
		parent.appendChild(e);

		e = document.createElement("option");
		e.setAttribute("enabled", Boolean.toString(buildOptions.isRefreshEnabled()));
		e.setAttribute("state", Boolean.toString(buildOptions.isRefresh()));
		e.setTextContent("refresh");
		parent.appendChild(e);

		e = document.createElement("option");
		e.setAttribute("enabled", Boolean.toString(buildOptions.isServiceEnabled()));
		e.setAttribute("state", Boolean.toString(buildOptions.isService()));
		e.setTextContent("service");
		parent.appendChild(e);

		e = document.createElement("option");
		e.setAttribute("enabled", Boolean.toString(buildOptions.isUnitfvtEnabled()));
		e.setAttribute("state", Boolean.toString(buildOptions.isUnitfvt()));
		e.setTextContent("unitfvt");
		parent.appendChild(e);
	}
	
	/**
	 * Create a collection of scanner tokens for the language definition(s).
	 * @return The token collection.
	 */
	@Override
	public final List<IPackagingToken> createTokenList() {
		// Collects tokens in a fixed order: language attributes, language id, project, resource
		// attributes, the resource SYSLIB token and five resource TASKLIB tokens, then translator
		// attributes, eight translator SYSLIB tokens and five translator TASKLIB tokens. That
		// makes 24 tokens, with any project property tokens after them. Each of the 24 is added
		// even when its value is empty.
		List<IPackagingToken> tokens = new ArrayList<IPackagingToken>();
		IPackagingToken token = null;
		// result holds the attribute string of one token at a time. It is replaced by a new
		// builder before each later attribute-string token.
		StringBuilder result = new StringBuilder("");
		String value = null;
		String literal = null;

		// separator is passed into appendAttribute and replaced by what it returns. It is reset to
		// false whenever result starts over.
		boolean separator = false;
		
		// attributes-language token handling
		if (Verification.isNonBlank(this.languagePatternPrimary)) {
			// Primary and additional patterns are joined with a comma. For example, primary *.asm
			// and additional *.mac give defaultpatterns="*.asm,*.mac". Without a non-blank primary
			// pattern, no defaultpatterns attribute is produced even if an additional one exists.
			if (Verification.isNonBlank(this.languagePatternAdditional)) {
				value = new StringBuilder(this.languagePatternPrimary).append(",").append(this.languagePatternAdditional).toString();
			} else {
				value = this.languagePatternPrimary;
			}
			// Every attribute fragment starts with a space, so the fragments can follow an element
			// name directly when concatenated.
			value = String.format(" defaultpatterns=\"%s\"", value);
			separator = appendAttribute(result, separator, value);		
		}
		if (Verification.isNonBlank(this.languageDescription)) {
			// Escape the " character.
			value = this.languageDescription.replace("\"", "&quot;");
			// Only the description has its double quotes replaced by the quot entity. id, name and
			// the later values are inserted unchanged.
			value = String.format(" description=\"%s\"", value);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.languageId)) {
			value = String.format(" id=\"%s\"", this.languageId);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.languageName)) {
			value = String.format(" name=\"%s\"", this.languageName);
			separator = appendAttribute(result, separator, value);
		}
		// Do the condition variables exist.
		if (Verification.isNonBlank(literal = createConditionAttribute(this.compilerBuildOptions))) {
			value = String.format(" cond.compiler=\"%s\"", literal);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(literal = createConditionAttribute(this.linkeditBuildOptions))) {
			value = String.format(" cond.linkedit=\"%s\"", literal);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(literal = createConditionAttribute(this.sldlogicBuildOptions))) {
			value = String.format(" cond.sldlogic=\"%s\"", literal);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(literal = createConditionAttribute(this.sldcsectBuildOptions))) {
			value = String.format(" cond.sldcsect=\"%s\"", literal);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(literal = createConditionAttribute(this.sysprintBuildOptions))) {
			value = String.format(" cond.sysprint=\"%s\"", literal);
			separator = appendAttribute(result, separator, value);
		}

		// The language-attribute token is added even when result is still empty.
		token = new PackagingToken("@ATTRIBUTES_LANGUAGE@", result.toString());
		tokens.add(token);
		// The language id and project name come from the inherited getters with no blank check.
		token = new PackagingToken("@LANGUAGE_ID@", this.getLanguageId());
		tokens.add(token);
		token = new PackagingToken("@PROJECT@", this.getProjectName());
		tokens.add(token);

		// build-resource token handling
		result = new StringBuilder("");
		separator = false;
		if (Verification.isNonBlank(this.languageId)) {
			value = String.format(" id=\"%s\"", this.languageId);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonNull(this.languageSize)) {
			value = String.format(" size=\"%s\"", this.languageSize.toString());
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.compilerSysin)) {
			value = String.format(" compiler.SYSIN=\"%s\"", this.compilerSysin);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.compilerSyslin)) {
			value = String.format(" compiler.SYSLIN=\"%s\"", this.compilerSyslin);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.compilerSysprint)) {
			value = String.format(" compiler.SYSPRINT=\"%s\"", this.compilerSysprint);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.linkeditSyslmod)) {
			value = String.format(" linkedit.SYSLMOD=\"%s\"", this.linkeditSyslmod);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.linkeditSysprint)) {
			value = String.format(" linkedit.SYSPRINT=\"%s\"", this.linkeditSysprint);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.sldlogicSldlogic)) {
			value = String.format(" sldlogic.SLDLOGIC=\"%s\"", this.sldlogicSldlogic);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.sldcsectSysexec)) {
			value = String.format(" sldcsect.SYSEXEC=\"%s\"", this.sldcsectSysexec);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.sysprintSysexec)) {
			value = String.format(" sysprint.SYSEXEC=\"%s\"", this.sysprintSysexec);
			separator = appendAttribute(result, separator, value);
		}
		
		token = new PackagingToken("@ATTRIBUTES_RESOURCE@", result.toString());
		tokens.add(token);

		// dsn-compiler-syslib token handling
		token = createResourceSyslibElement("@RESOURCE_COMPILER_SYSLIB@", "<dsn.compiler.SYSLIB>", "</dsn.compiler.SYSLIB>", this.compilerSyslib);
		tokens.add(token);
	
		// dsn-compiler-tasklib token handling
		token = createResourceTasklibElement("@RESOURCE_COMPILER_TASKLIB@", "<dsn.compiler.TASKLIB>", "</dsn.compiler.TASKLIB>", this.compilerTasklib);
		tokens.add(token);
		
		// dsn-linkedit-tasklib token handling
		token = createResourceTasklibElement("@RESOURCE_LINKEDIT_TASKLIB@", "<dsn.linkedit.TASKLIB>", "</dsn.linkedit.TASKLIB>", this.linkeditTasklib);
		tokens.add(token);
		
		// dsn-sldlogic-tasklib token handling
		token = createResourceTasklibElement("@RESOURCE_SLDLOGIC_TASKLIB@", "<dsn.sldlogic.TASKLIB>", "</dsn.sldlogic.TASKLIB>", this.sldlogicTasklib);
		tokens.add(token);
		
		// dsn-sldcsect-tasklib token handling
		token = createResourceTasklibElement("@RESOURCE_SLDCSECT_TASKLIB@", "<dsn.sldcsect.TASKLIB>", "</dsn.sldcsect.TASKLIB>", this.sldcsectTasklib);
		tokens.add(token);
		
		// dsn-sysprint-tasklib token handling
		token = createResourceTasklibElement("@RESOURCE_SYSPRINT_TASKLIB@", "<dsn.sysprint.TASKLIB>", "</dsn.sysprint.TASKLIB>", this.sysprintTasklib);
		tokens.add(token);

		// attributes-translator token handling
		result = new StringBuilder("");
		separator = false;

		if (Verification.isNonBlank(this.languageId)) {
			value = String.format(" id=\"%s\"", this.languageId);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonNull(this.compilerOptionAdata)) {
			value = String.format(" variable.compiler.CMPADATA=\"%s\"", this.compilerOptionAdata.toString());
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.compilerOptionOther)) {
			value = String.format(" variable.compiler.CMPOTHER=\"%s\"", this.compilerOptionOther);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonNull(this.compilerOptionRent)) {
			value = String.format(" variable.compiler.CMPRENT=\"%s\"", this.compilerOptionRent.toString());
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonNull(this.compilerOptionTerm)) {
			value = String.format(" variable.compiler.CMPTERM=\"%s\"", this.compilerOptionTerm.toString());
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonNull(this.compilerOptionUsing)) {
			value = String.format(" variable.compiler.CMPUSING=\"%s\"", this.compilerOptionUsing.toString());
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonNull(this.compilerOptionXref)) {
			value = String.format(" variable.compiler.CMPXREF=\"%s\"", this.compilerOptionXref.toString());
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonNull(this.linkeditOptionCall)) {
			value = String.format(" variable.linkedit.LNKCALL=\"%s\"", this.linkeditOptionCall.toString());
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonNull(this.linkeditOptionLet)) {
			value = String.format(" variable.linkedit.LNKLET=\"%s\"", this.linkeditOptionLet.toString());
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.linkeditOptionOther)) {
			value = String.format(" variable.linkedit.LNKOTHER=\"%s\"", this.linkeditOptionOther);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonNull(this.linkeditOptionReus)) {
			value = String.format(" variable.linkedit.LNKREUS=\"%s\"", this.linkeditOptionReus.toString());
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonNull(this.linkeditOptionXref)) {
			value = String.format(" variable.linkedit.LNKXREF=\"%s\"", this.linkeditOptionXref.toString());
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.sldlogicOptionOther)) {
			value = String.format(" variable.sldlogic.SLDOTHER=\"%s\"", this.sldlogicOptionOther);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.sldcsectOptionOther)) {
			value = String.format(" variable.sldcsect.SLXOTHER=\"%s\"", this.sldcsectOptionOther);
			separator = appendAttribute(result, separator, value);
		}
		if (Verification.isNonBlank(this.sysprintOptionOther)) {
			value = String.format(" variable.sldcsect.PRTOTHER=\"%s\"", this.sysprintOptionOther);
			separator = appendAttribute(result, separator, value);
		}

		token = new PackagingToken("@ATTRIBUTES_TRANSLATOR@", result.toString());
		tokens.add(token);

		// alloc-compiler-syslib
		createTranslatorSyslibElement(tokens, this.compilerSyslib);

		// alloc-compiler-tasklib
		createTranslatorTasklibElement(tokens, "@TRANSLATOR_COMPILER_TASKLIB@", "<alloc.compiler.tasklib>", "</alloc.compiler.tasklib>", "%1$s.compiler.TASKLIB", "%1$s.compiler.TASKLIB.DSN%2$02d", this.compilerTasklib);

		// alloc-linkedit-tasklib
		createTranslatorTasklibElement(tokens, "@TRANSLATOR_LINKEDIT_TASKLIB@", "<alloc.linkedit.tasklib>", "</alloc.linkedit.tasklib>", "%1$s.linkedit.TASKLIB", "%1$s.linkedit.TASKLIB.DSN%2$02d", this.linkeditTasklib);

		// alloc-sldlogic-tasklib
		createTranslatorTasklibElement(tokens, "@TRANSLATOR_SLDLOGIC_TASKLIB@", "<alloc.sldlogic.tasklib>", "</alloc.sldlogic.tasklib>", "%1$s.sldlogic.TASKLIB", "%1$s.sldlogic.TASKLIB.DSN%2$02d", this.sldlogicTasklib);

		// alloc-sldcsect-tasklib
		createTranslatorTasklibElement(tokens, "@TRANSLATOR_SLDCSECT_TASKLIB@", "<alloc.sldcsect.tasklib>", "</alloc.sldcsect.tasklib>", "%1$s.sldcsect.TASKLIB", "%1$s.sldcsect.TASKLIB.DSN%2$02d", this.sldcsectTasklib);

		// alloc-sysprint-tasklib
		createTranslatorTasklibElement(tokens, "@TRANSLATOR_SYSPRINT_TASKLIB@", "<alloc.sysprint.tasklib>", "</alloc.sysprint.tasklib>", "%1$s.sysprint.TASKLIB", "%1$s.sysprint.TASKLIB.DSN%2$02d", this.sysprintTasklib);

		// project properties handling
		if (this.projectProperties != null) {
			this.projectProperties.addTokens(tokens);
		}

		return tokens;
	}

	/**
	 * Splits the compiler SYSLIB into allocation fragments. Entries flagged zFolder go into seven
	 * per-mode builders, and compile, service and unitfvt also get a .personal definition right
	 * after the shared one. Other entries go only into the general builder. All eight tokens are
	 * added whether empty or not. syslib must be non-null because its size is read directly.
	 */
	private void createTranslatorSyslibElement(List<IPackagingToken> tokens, List<ILanguageDataset> syslib) {

		StringBuilder strCompile = new StringBuilder();
		StringBuilder strLibrary = new StringBuilder();
		StringBuilder strPackage = new StringBuilder();
		StringBuilder strProduct = new StringBuilder();
		StringBuilder strRefresh = new StringBuilder();
		StringBuilder strService = new StringBuilder();
		StringBuilder strUnitfvt = new StringBuilder();
		StringBuilder strGeneral = new StringBuilder();

		String datasetName = null;
		String datasetNamePersonal = null;
		ILanguageDataset dataset = null;

		// indent is empty for the first zFolder entry and a line break plus four tabs after it, so
		// fragments are separated without a leading break. indentGeneral works the same way for
		// the general builder.
		String indent = "";
		String indentGeneral = "";
		// Only a null languageId triggers the fallback name. An empty languageId stays empty, so
		// the names would start with a dot.
		String id = (this.languageId == null) ?Itemtype.ASM_LITERAL.getName() : this.languageId;

		for (int i = 0; i < syslib.size(); i++) {
			dataset = syslib.get(i);
			// Numbering uses the index in the whole list, not the index among entries of the same
			// kind. With id X and the five-entry initDefault list, MAC at index 0 is
			// X.compiler.SYSLIB.DSN00 and SYS1.MODGEN at index 2 is X.compiler.SYSLIB.DSN02. The
			// pattern pads to two digits, so an index of 100 would print as DSN100.
			if (syslib.size() > 1) {
				datasetName = String.format("%1$s.compiler.SYSLIB.DSN%2$02d", id, Integer.valueOf(i));
				datasetNamePersonal = String.format("%1$s.compiler.SYSLIB.DSN%2$02d.personal", id, Integer.valueOf(i));
			} else {
				// A one-entry list gets the unsuffixed names, X.compiler.SYSLIB and
				// X.compiler.SYSLIB.personal for id X.
				datasetName = String.format("%1$s.compiler.SYSLIB", id);
				datasetNamePersonal = String.format("%1$s.compiler.SYSLIB.personal", id);
			}
			// zFolder datasets also get the personal dataset for compile, service and unitfvt
			if (dataset.iszFolder()) {
				// The compile fragment lists the shared definition, a break with four tabs, then
				// the personal one. Library, package, product and refresh get only the shared
				// definition.
				strCompile.append(indent);
				strCompile.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetName)).append("\n\t\t\t\t");
				strCompile.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetNamePersonal));
				strLibrary.append(indent);
				strLibrary.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetName));
				strPackage.append(indent);
				strPackage.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetName));
				strProduct.append(indent);
				strProduct.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetName));
				strRefresh.append(indent);
				strRefresh.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetName));
				strService.append(indent);
				strService.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetName)).append("\n\t\t\t\t");
				strService.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetNamePersonal));
				strUnitfvt.append(indent);
				strUnitfvt.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetName)).append("\n\t\t\t\t");
				strUnitfvt.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetNamePersonal));
				// indent is set after the first zFolder entry, so later entries start on a new
				// line in every per-mode builder at once.
				indent = "\n\t\t\t\t";
			} else {
				// Non-zFolder datasets are allocated the same way in every mode, so they need only
				// the single general builder.
				strGeneral.append(indentGeneral);
				strGeneral.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetName));
				indentGeneral = "\n\t\t\t\t";
			}
		}
		
		// Token values are raw XML fragments, with dataset names inserted without escaping.
		tokens.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB@", strGeneral.toString()));
		tokens.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_COMPILE@", strCompile.toString()));
		tokens.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_LIBRARY@", strLibrary.toString()));
		tokens.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_PACKAGE@", strPackage.toString()));
		tokens.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_PRODUCT@", strProduct.toString()));
		tokens.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_REFRESH@", strRefresh.toString()));
		tokens.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_SERVICE@", strService.toString()));
		tokens.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_UNITFVT@", strUnitfvt.toString()));
	}

	/**
	 * Wraps a TASKLIB list into one token: the start tag, a TASKLIB concatenation holding one
	 * allocation per dataset, and the end tag, with fixed line breaks and tabs. An empty list
	 * yields the token with an empty value and no wrapper tags. dataset and datasetDsn are format
	 * strings that take the id and the index.
	 */
	private void createTranslatorTasklibElement(List<IPackagingToken> tokens, String token, String elementStartTag, String elementEndTag, String dataset, String datasetDsn, List<ILanguageDataset> tasklib) {
		if (tasklib.isEmpty() == false) {

			StringBuilder strTasklib = new StringBuilder();
			String datasetName = null;
			// Same fallback rule as SYSLIB: only a null languageId is replaced.
			String id = this.languageId == null ? Itemtype.ASM_LITERAL.getName() : this.languageId;

			strTasklib.append(elementStartTag);
			strTasklib.append("\n\t\t\t\t");
			strTasklib.append("<ld:concatenation name=\"TASKLIB\">");
			for (int i = 0; i < tasklib.size(); i++) {
				// A multi-entry list uses datasetDsn with the zero-based index, giving for example
				// X.linkedit.TASKLIB.DSN00 and X.linkedit.TASKLIB.DSN01 for two entries. A single
				// entry uses the plain pattern. The callers' plain patterns have no second
				// placeholder, and String.format ignores surplus arguments.
				if (tasklib.size() > 1) {
					datasetName = String.format(datasetDsn, id, Integer.valueOf(i));
				} else {
					datasetName = String.format(dataset, id, Integer.valueOf(i));
				}
				// Allocations sit one tab deeper than the concatenation tags.
				strTasklib.append("\n\t\t\t\t\t");
				strTasklib.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", datasetName));
			}
			// For one compiler dataset with id X, the value runs on separate lines: the
			// alloc.compiler.tasklib start tag, the concatenation open tag, one allocation for
			// X.compiler.TASKLIB, the concatenation close tag, then the end tag.
			strTasklib.append("\n\t\t\t\t");
			strTasklib.append("</ld:concatenation>");
			strTasklib.append("\n\t\t\t");
			strTasklib.append(elementEndTag);
			tokens.add(new PackagingToken(token, strTasklib.toString()));
		} else {
			tokens.add(new PackagingToken(token, ""));
		}
	}
	
	/**
	 * Get the compiler options for build operations.
	 * @return The compiler options.
	 */
	public final IPackagingBuildOptions getCompilerBuildOptions() {
		// Returns the held object itself, so changes made through it alter this definition.
		return compilerBuildOptions;
	}

	/**
	 * Set the compiler options for build operations.
	 * @param compilerBuildOptions The compiler options.
	 */
	public final void setCompilerBuildOptions(IPackagingBuildOptions compilerBuildOptions) {
		// Null removes all option elements from the compiler translator.
		this.compilerBuildOptions = compilerBuildOptions;
	}

	/**
	 * Get the option(s).
	 * @return The ADATA option.
	 */
	public final IPackagingVariables.HlasmAdata getCompilerOptionAdata() {
		return compilerOptionAdata;
	}

	/**
	 * Set the option(s).
	 * @param compilerOptionAdata The ADATA option.
	 */
	public final void setCompilerOptionAdata(IPackagingVariables.HlasmAdata compilerOptionAdata) {
		// A null value removes CMPADATA from the document and from the translator attributes.
		this.compilerOptionAdata = compilerOptionAdata;
	}

	/**
	 * Get the option(s).
	 * @return The OTHERS option(s).
	 */
	public final String getCompilerOptionOther() {
		return compilerOptionOther;
	}

	/**
	 * Set the option(s).
	 * @param compilerOptionOther The OTHERS option(s).
	 */
	public final void setCompilerOptionOther(String compilerOptionOther) {
		// Blank text removes CMPOTHER from both outputs.
		this.compilerOptionOther = compilerOptionOther;
	}

	/**
	 * Get the option(s).
	 * @return The RENT option.
	 */
	public final IPackagingVariables.HlasmRent getCompilerOptionRent() {
		return compilerOptionRent;
	}

	/**
	 * Set the option(s).
	 * @param compilerOptionRent The RENT option.
	 */
	public final void setCompilerOptionRent(IPackagingVariables.HlasmRent compilerOptionRent) {
		this.compilerOptionRent = compilerOptionRent;
	}

	/**
	 * Get the options(s).
	 * @return The TERM option.
	 */
	public final IPackagingVariables.HlasmTerm getCompilerOptionTerm() {
		return compilerOptionTerm;
	}

	/**
	 * Set the options(s).
	 * @param compilerOptionTerm The TERM option.
	 */
	public final void setCompilerOptionTerm(IPackagingVariables.HlasmTerm compilerOptionTerm) {
		this.compilerOptionTerm = compilerOptionTerm;
	}

	/**
	 * Get the options(s).
	 * @return The USING option.
	 */
	public final IPackagingVariables.HlasmUsing getCompilerOptionUsing() {
		return compilerOptionUsing;
	}

	/**
	 * Set the options(s).
	 * @param compilerOptionUsing The USING option.
	 */
	public final void setCompilerOptionUsing(IPackagingVariables.HlasmUsing compilerOptionUsing) {
		this.compilerOptionUsing = compilerOptionUsing;
	}

	/**
	 * Get the option(s).
	 * @return The XREF option.
	 */
	public final IPackagingVariables.HlasmXref getCompilerOptionXref() {
		return compilerOptionXref;
	}

	/**
	 * Set the option(s).
	 * @param compilerOptionXref The XREF option.
	 */
	public final void setCompilerOptionXref(IPackagingVariables.HlasmXref compilerOptionXref) {
		this.compilerOptionXref = compilerOptionXref;
	}

	/**
	 * Get the resource.
	 * @return The SYSIN resource.
	 */
	public final String getCompilerSysin() {
		return compilerSysin;
	}

	/**
	 * Set the resource.
	 * @param compilerSysin The SYSIN resource.
	 */
	public final void setCompilerSysin(String compilerSysin) {
		this.compilerSysin = compilerSysin;
	}

	/**
	 * Get the resources.
	 * @return The SYSLIB resources.
	 */
	public final List<ILanguageDataset> getCompilerSyslib() {
		// Returns the live list, not a copy. Adding to it changes what createDocument and
		// createTokenList emit.
		return compilerSyslib;
	}

	/**
	 * Set the resources.
	 * @param compilerSyslib The SYSLIB resources.
	 */
	public final void setCompilerSyslib(List<ILanguageDataset> compilerSyslib) {
		// Stores the caller's list by reference. A null list makes createTokenList fail when it
		// reads the list's size.
		this.compilerSyslib = compilerSyslib;
	}

	/**
	 * Get the resource.
	 * @return The SYSLIN resource.
	 */
	public final String getCompilerSyslin() {
		return compilerSyslin;
	}

	/**
	 * Set the resource.
	 * @param compilerSyslin The SYSLIN resource.
	 */
	public final void setCompilerSyslin(String compilerSyslin) {
		this.compilerSyslin = compilerSyslin;
	}

	/**
	 * Get the resource.
	 * @return The SYSPRINT resource.
	 */
	public final String getCompilerSysprint() {
		return compilerSysprint;
	}

	/**
	 * Set the resource.
	 * @param compilerSysprint The SYSPRINT resource.
	 */
	public final void setCompilerSysprint(String compilerSysprint) {
		this.compilerSysprint = compilerSysprint;
	}

	/**
	 * Get the resources.
	 * @return The TASKLIB resources.
	 */
	public final List<ILanguageDataset> getCompilerTasklib() {
		return compilerTasklib;
	}

	/**
	 * Set the resources.
	 * @param compilerTasklib The TASKLIB resources.
	 */
	public final void setCompilerTasklib(List<ILanguageDataset> compilerTasklib) {
		// Stores the list by reference. An empty list drops TASKLIB from the document and empties
		// the translator TASKLIB token.
		this.compilerTasklib = compilerTasklib;
	}
	
	/**
	 * Get the linkedit options for build operations.
	 * @return The linkedit options.
	 */
	public final IPackagingBuildOptions getLinkeditBuildOptions() {
		return linkeditBuildOptions;
	}

	/**
	 * Set the linkedit options for build operations.
	 * @param linkeditBuildOptions The linkedit options.
	 */
	public final void setLinkeditBuildOptions(IPackagingBuildOptions linkeditBuildOptions) {
		this.linkeditBuildOptions = linkeditBuildOptions;
	}
	
	/**
	 * Get the option(s).
	 * @return The CALL option.
	 */
	public final IPackagingVariables.BinderCall getLinkeditOptionCall() {
		return linkeditOptionCall;
	}

	/**
	 * Set the option(s).
	 * @param linkeditOptionCall The CALL option.
	 */
	public final void setLinkeditOptionCall(IPackagingVariables.BinderCall linkeditOptionCall) {
		// A null value drops LNKCALL from both outputs.
		this.linkeditOptionCall = linkeditOptionCall;
	}

	/**
	 * Get the option(s).
	 * @return The LET option.
	 */
	public final IPackagingVariables.BinderLet getLinkeditOptionLet() {
		return linkeditOptionLet;
	}

	/**
	 * Set the option(s).
	 * @param linkeditOptionLet The LET option.
	 */
	public final void setLinkeditOptionLet(IPackagingVariables.BinderLet linkeditOptionLet) {
		this.linkeditOptionLet = linkeditOptionLet;
	}

	/**
	 * Get the option(s).
	 * @return The OTHER option(s).
	 */
	public final String getLinkeditOptionOther() {
		return linkeditOptionOther;
	}

	/**
	 * Set the option(s).
	 * @param linkeditOptionOther The OTHER option(s).
	 */
	public final void setLinkeditOptionOther(String linkeditOptionOther) {
		// Blank text drops LNKOTHER from both outputs.
		this.linkeditOptionOther = linkeditOptionOther;
	}

	/**
	 * Get the option(s).
	 * @return The REUS option.
	 */
	public final IPackagingVariables.BinderReus getLinkeditOptionReus() {
		return linkeditOptionReus;
	}

	/**
	 * Set the option(s).
	 * @param linkeditOptionReus The REUS option.
	 */
	public final void setLinkeditOptionReus(IPackagingVariables.BinderReus linkeditOptionReus) {
		this.linkeditOptionReus = linkeditOptionReus;
	}

	/**
	 * Get the option(s).
	 * @return The XREF option.
	 */
	public final IPackagingVariables.BinderXref getLinkeditOptionXref() {
		return linkeditOptionXref;
	}

	/**
	 * Set the option(s).
	 * @param linkeditOptionXref The XREF option.
	 */
	public final void setLinkeditOptionXref(IPackagingVariables.BinderXref linkeditOptionXref) {
		this.linkeditOptionXref = linkeditOptionXref;
	}

	/**
	 * Get the resource.
	 * @return The SYSLMOD resource.
	 */
	public final String getLinkeditSyslmod() {
		return linkeditSyslmod;
	}

	/**
	 * Set the resource.
	 * @param linkeditSyslmod The SYSLMOD resource.
	 */
	public final void setLinkeditSyslmod(String linkeditSyslmod) {
		this.linkeditSyslmod = linkeditSyslmod;
	}

	/**
	 * Get the resource.
	 * @return The SYSPRINT resource.
	 */
	public final String getLinkeditSysprint() {
		return linkeditSysprint;
	}

	/**
	 * Set the resource.
	 * @param linkeditSysprint The SYSPRINT resource.
	 */
	public final void setLinkeditSysprint(String linkeditSysprint) {
		this.linkeditSysprint = linkeditSysprint;
	}

	/**
	 * Get the resources.
	 * @return The TASKLIB resources.
	 */
	public final List<ILanguageDataset> getLinkeditTasklib() {
		return linkeditTasklib;
	}

	/**
	 * Set the resources.
	 * @param linkeditTasklib The TASKLIB resources.
	 */
	public final void setLinkeditTasklib(List<ILanguageDataset> linkeditTasklib) {
		// Stores the list by reference. An empty list gives the linkedit translator TASKLIB token
		// an empty value.
		this.linkeditTasklib = linkeditTasklib;
	}
	
	/**
	 * Returns the held options object itself.
	 */
	public final IPackagingBuildOptions getSldlogicBuildOptions() {
		return sldlogicBuildOptions;
	}

	/**
	 * A null value means the sldlogic translator element gets no option children.
	 */
	public final void setSldlogicBuildOptions(IPackagingBuildOptions sldlogicBuildOptions) {
		this.sldlogicBuildOptions = sldlogicBuildOptions;
	}

	public final String getSldlogicOptionOther() {
		return sldlogicOptionOther;
	}

	/**
	 * Blank text omits SLDOTHER from both outputs.
	 */
	public final void setSldlogicOptionOther(String sldlogicOptionOther) {
		this.sldlogicOptionOther = sldlogicOptionOther;
	}

	public final String getSldlogicSldlogic() {
		return sldlogicSldlogic;
	}

	/**
	 * A blank value omits the SLDLOGIC resource element and its resource attribute.
	 */
	public final void setSldlogicSldlogic(String sldlogicSldlogic) {
		this.sldlogicSldlogic = sldlogicSldlogic;
	}

	public final List<ILanguageDataset> getSldlogicTasklib() {
		return sldlogicTasklib;
	}

	/**
	 * Stores by reference and must not be null, because createTokenList reads the list's size.
	 */
	public final void setSldlogicTasklib(List<ILanguageDataset> sldlogicTasklib) {
		this.sldlogicTasklib = sldlogicTasklib;
	}

	public final IPackagingBuildOptions getSldcsectBuildOptions() {
		return sldcsectBuildOptions;
	}

	/**
	 * A null value means the sldcsect translator element gets no option children.
	 */
	public final void setSldcsectBuildOptions(IPackagingBuildOptions sldcsectBuildOptions) {
		this.sldcsectBuildOptions = sldcsectBuildOptions;
	}

	public final String getSldcsectOptionOther() {
		return sldcsectOptionOther;
	}

	public final void setSldcsectOptionOther(String sldcsectOptionOther) {
		this.sldcsectOptionOther = sldcsectOptionOther;
	}

	public final String getSldcsectSysexec() {
		return sldcsectSysexec;
	}

	/**
	 * Written to the document with zFolder="false" when non-blank.
	 */
	public final void setSldcsectSysexec(String sldcsectSysexec) {
		this.sldcsectSysexec = sldcsectSysexec;
	}

	public final List<ILanguageDataset> getSldcsectTasklib() {
		return sldcsectTasklib;
	}

	/**
	 * Stores by reference and must not be null, because createTokenList reads the list's size.
	 */
	public final void setSldcsectTasklib(List<ILanguageDataset> sldcsectTasklib) {
		this.sldcsectTasklib = sldcsectTasklib;
	}

	public final IPackagingBuildOptions getSysprintBuildOptions() {
		return sysprintBuildOptions;
	}

	/**
	 * A null value means the sysprint translator element gets no option children.
	 */
	public final void setSysprintBuildOptions(IPackagingBuildOptions sysprintBuildOptions) {
		this.sysprintBuildOptions = sysprintBuildOptions;
	}

	public final String getSysprintOptionOther() {
		return sysprintOptionOther;
	}

	/**
	 * Blank text omits PRTOTHER from both outputs.
	 */
	public final void setSysprintOptionOther(String sysprintOptionOther) {
		this.sysprintOptionOther = sysprintOptionOther;
	}

	public final String getSysprintSysexec() {
		return sysprintSysexec;
	}

	/**
	 * Written to the document with zFolder="false" when non-blank, and kept apart from the
	 * sldcsect SYSEXEC value.
	 */
	public final void setSysprintSysexec(String sysprintSysexec) {
		this.sysprintSysexec = sysprintSysexec;
	}

	public final List<ILanguageDataset> getSysprintTasklib() {
		return sysprintTasklib;
	}

	/**
	 * Stores by reference. createDocument reads it through the getter and createTokenList reads
	 * the field, so both see the same list.
	 */
	public final void setSysprintTasklib(List<ILanguageDataset> sysprintTasklib) {
		this.sysprintTasklib = sysprintTasklib;
	}
}

/*
 * Holds the packaging settings of an assembler-style language for five translators (compiler,
 * linkedit, sldlogic, sldcsect and sysprint) and turns them into two outputs. Settings arrive from
 * an imported language, whose translators are matched by name in the constructor, from init()
 * which clears them, from initDefault() which presets them, or from the setters. createDocument
 * writes them, together with inherited language fields such as languageId and projectProperties,
 * as a zPackaging XML DOM tree. createTokenList turns the same fields into an ordered list of
 * @NAME@ tokens whose values are attribute strings or XML fragments. Both outputs leave out null,
 * blank or empty settings, so whatever init() clears simply disappears from the attributes and
 * elements.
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
 * Each translator has one IPackagingBuildOptions field plus its own option, resource and
 * dataset-list fields. Enum-typed options use null for unset, string settings use an empty string,
 * and dataset lists use an empty list; createDocument and createTokenList test for exactly these
 * cases before writing anything.
 */
public class PackagingLanguageAsm extends PackagingLanguage implements IPackagingLanguageASM {

	/**
	 * Stays null until the constructor meets a translator named compiler or
	 * setCompilerBuildOptions is called, because neither init() nor initDefault() assigns it.
	 * While it is null, createDocument writes no option elements for the compiler translator.
	 */
	private IPackagingBuildOptions compilerBuildOptions;

	/**
	 * Enum options written as the parameters CMPADATA, CMPRENT, CMPTERM, CMPUSING and CMPXREF; the
	 * String field beside them is the free-text CMPOTHER parameter.
	 */
	private IPackagingVariables.HlasmAdata compilerOptionAdata;
	private String                         compilerOptionOther;
	private IPackagingVariables.HlasmRent  compilerOptionRent;
	private IPackagingVariables.HlasmTerm  compilerOptionTerm;
	private IPackagingVariables.HlasmUsing compilerOptionUsing;
	private IPackagingVariables.HlasmXref  compilerOptionXref;

	/**
	 * The three String fields are single resource names, written back with zFolder true. The two
	 * lists are ordered dataset entries, and their order sets the DSNnn numbering in
	 * createTokenList.
	 */
	private String                compilerSysin;
	private List<ILanguageDataset> compilerSyslib;
	private String                compilerSyslin;
	private String                compilerSysprint;
	private List<ILanguageDataset> compilerTasklib;

	/**
	 * Like compilerBuildOptions, it is set only by the constructor or its setter and is left alone
	 * by init() and initDefault().
	 */
	private IPackagingBuildOptions linkeditBuildOptions;

	/**
	 * Linkedit options written as the parameters LNKCALL, LNKLET, LNKREUS and LNKXREF, with the
	 * String field as the free-text LNKOTHER parameter.
	 */
	private IPackagingVariables.BinderCall linkeditOptionCall;
	private IPackagingVariables.BinderLet  linkeditOptionLet;
	private String                         linkeditOptionOther;
	private IPackagingVariables.BinderReus linkeditOptionReus;
	private IPackagingVariables.BinderXref linkeditOptionXref;

	/**
	 * SYSLMOD and SYSPRINT resource names, written with zFolder true; the list becomes the
	 * linkedit TASKLIB.
	 */
	private String                 linkeditSyslmod;
	private String                 linkeditSysprint;
	private List<ILanguageDataset> linkeditTasklib;

	/**
	 * Build options for the sldlogic translator, null until imported or set.
	 */
	private IPackagingBuildOptions sldlogicBuildOptions;

	/**
	 * SLDOTHER parameter text, SLDLOGIC resource name (zFolder true) and the sldlogic TASKLIB
	 * datasets.
	 */
	private String                 sldlogicOptionOther;
	private String                 sldlogicSldlogic;
	private List<ILanguageDataset> sldlogicTasklib;

	private IPackagingBuildOptions sldcsectBuildOptions;

	/**
	 * SLXOTHER parameter text, SYSEXEC resource name (written with zFolder false) and the sldcsect
	 * TASKLIB datasets.
	 */
	private String                 sldcsectOptionOther;
	private String                 sldcsectSysexec;
	private List<ILanguageDataset> sldcsectTasklib;

	private IPackagingBuildOptions sysprintBuildOptions;

	/**
	 * PRTOTHER parameter text, SYSEXEC resource name (written with zFolder false) and the sysprint
	 * TASKLIB datasets.
	 */
	private String                 sysprintOptionOther;
	private String                 sysprintSysexec;
	private List<ILanguageDataset> sysprintTasklib;

	/**
	 * Creates the packaging language asm instance.
	 */
	public PackagingLanguageAsm() {
		// This body sets none of the fields declared here, so they hold Java defaults or whatever
		// the superclass constructor assigns until init(), initDefault() or the setters are
		// called.
		super();
	}

	/**
	 * Creates and loads the packaging language asm instance according to the specified imported language instance.
	 *
	 * @param languageImport the imported language
	 */
	public PackagingLanguageAsm(IImportedLanguage languageImport) {
		// The superclass constructor runs first with the same import; the loop below then fills
		// only the translator fields declared in this class.
		super(languageImport);

		// Translators are matched by exact, case-sensitive name, and any other name is ignored. If
		// a name occurs twice, the second occurrence replaces the build options and any lists it
		// names, while scalar settings it omits keep the first occurrence's values.
		for (ILanguageTranslator languageTranslator : languageImport.getTranslators()) {

			if (languageTranslator.getName().equals("compiler")) {

				// A new build options object is made for every compiler translator met; options
				// the import does not list keep the state the new object starts with.
				compilerBuildOptions = new PackagingBuildOptions(StringUtil.toTitle("compiler"));
				// Each recognised option copies both its state and its enabled flag. Unknown
				// option names are skipped, and a repeated name overwrites the earlier one.
				for (ILanguageOption buildOption : languageTranslator.getOptions()) {
					if (buildOption.getName().equals("compile")) {
						compilerBuildOptions.setCompile(buildOption.getState());
						compilerBuildOptions.setCompileEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("library")) {
						compilerBuildOptions.setLibrary(buildOption.getState());
						compilerBuildOptions.setLibraryEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("package")) {
						compilerBuildOptions.setPackage(buildOption.getState());
						compilerBuildOptions.setPackageEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("product")) {
						compilerBuildOptions.setProduct(buildOption.getState());
						compilerBuildOptions.setProductEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("refresh")) {
						compilerBuildOptions.setRefresh(buildOption.getState());
						compilerBuildOptions.setRefreshEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("service")) {
						compilerBuildOptions.setService(buildOption.getState());
						compilerBuildOptions.setServiceEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("unitfvt")) {
						compilerBuildOptions.setUnitfvt(buildOption.getState());
						compilerBuildOptions.setUnitfvtEnabled(buildOption.getEnabled());
					}
				}

				for (ILanguageParameter languageParameter : languageTranslator.getParameters()) {
					// Enum parameters are converted from text with each enum's get method, and the
					// result is stored as returned. The parameter names here match the ones
					// createDocument writes.
					if (languageParameter.getName().equals("CMPADATA")) {
						setCompilerOptionAdata(IPackagingVariables.HlasmAdata.get(languageParameter.getValue()));
					} else if (languageParameter.getName().equals("CMPOTHER")) {
						// CMPOTHER is kept as raw text, with no conversion.
						setCompilerOptionOther(languageParameter.getValue());
					} else if (languageParameter.getName().equals("CMPRENT")) {
						setCompilerOptionRent(IPackagingVariables.HlasmRent.get(languageParameter.getValue()));
					} else if (languageParameter.getName().equals("CMPTERM")) {
						setCompilerOptionTerm(IPackagingVariables.HlasmTerm.get(languageParameter.getValue()));
					} else if (languageParameter.getName().equals("CMPUSING")) {
						setCompilerOptionUsing(IPackagingVariables.HlasmUsing.get(languageParameter.getValue()));
					} else if (languageParameter.getName().equals("CMPXREF")) {
						setCompilerOptionXref(IPackagingVariables.HlasmXref.get(languageParameter.getValue()));
					}
				}

				for (ILanguageResource languageResource : languageTranslator.getResources()) {
					// Only SYSIN, SYSLIN and SYSPRINT are read. The resource's zFolder flag is not
					// kept for them, and createDocument always writes them back with zFolder true.
					if (languageResource.getName().equals("SYSIN")) {
						setCompilerSysin(languageResource.getValue());
					} else if (languageResource.getName().equals("SYSLIN")) {
						setCompilerSyslin(languageResource.getValue());
					} else if (languageResource.getName().equals("SYSPRINT")) {
						setCompilerSysprint(languageResource.getValue());
					}
				}

				for (ILanguageLibrary languageLibrary : languageTranslator.getLibraries()) {
					if (languageLibrary.getName().equals("SYSLIB")) {
						// A new list replaces any earlier SYSLIB list, so if the import had two
						// SYSLIB libraries only the last survives. Each resource becomes one
						// dataset entry that keeps its value and zFolder flag, in import order.
						compilerSyslib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource languageResource : languageLibrary.getResources()) {
							ILanguageDataset languageDataset = new LanguageDataset(languageResource.getValue(), languageResource.iszFolder());
							compilerSyslib.add(languageDataset);
						}
					} else if (languageLibrary.getName().equals("TASKLIB")) {
						// Same rule as SYSLIB: each TASKLIB library met starts a fresh list, and
						// the last one wins.
						compilerTasklib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource languageResource : languageLibrary.getResources()) {
							ILanguageDataset languageDataset = new LanguageDataset(languageResource.getValue(), languageResource.iszFolder());
							compilerTasklib.add(languageDataset);
						}
					}
				}
			}

			else if (languageTranslator.getName().equals("linkedit")) {

				// Fresh build options for each linkedit translator, filled by the same option loop
				// as the compiler.
				linkeditBuildOptions = new PackagingBuildOptions(StringUtil.toTitle("linkedit"));
				for (ILanguageOption buildOption : languageTranslator.getOptions()) {
					if (buildOption.getName().equals("compile")) {
						linkeditBuildOptions.setCompile(buildOption.getState());
						linkeditBuildOptions.setCompileEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("library")) {
						linkeditBuildOptions.setLibrary(buildOption.getState());
						linkeditBuildOptions.setLibraryEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("package")) {
						linkeditBuildOptions.setPackage(buildOption.getState());
						linkeditBuildOptions.setPackageEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("product")) {
						linkeditBuildOptions.setProduct(buildOption.getState());
						linkeditBuildOptions.setProductEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("refresh")) {
						linkeditBuildOptions.setRefresh(buildOption.getState());
						linkeditBuildOptions.setRefreshEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("service")) {
						linkeditBuildOptions.setService(buildOption.getState());
						linkeditBuildOptions.setServiceEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("unitfvt")) {
						linkeditBuildOptions.setUnitfvt(buildOption.getState());
						linkeditBuildOptions.setUnitfvtEnabled(buildOption.getEnabled());
					}
				}

				for (ILanguageParameter languageParameter : languageTranslator.getParameters()) {
					// Linkedit parameters use the LNK prefix; a CMP-prefixed parameter under this
					// translator is ignored.
					if (languageParameter.getName().equals("LNKCALL")) {
						setLinkeditOptionCall(IPackagingVariables.BinderCall.get(languageParameter.getValue()));
					} else if (languageParameter.getName().equals("LNKLET")) {
						setLinkeditOptionLet(IPackagingVariables.BinderLet.get(languageParameter.getValue()));
					} else if (languageParameter.getName().equals("LNKOTHER")) {
						setLinkeditOptionOther(languageParameter.getValue());
					} else if (languageParameter.getName().equals("LNKREUS")) {
						setLinkeditOptionReus(IPackagingVariables.BinderReus.get(languageParameter.getValue()));
					} else if (languageParameter.getName().equals("LNKXREF")) {
						setLinkeditOptionXref(IPackagingVariables.BinderXref.get(languageParameter.getValue()));
					}
				}

				for (ILanguageResource languageResource : languageTranslator.getResources()) {
					// SYSLMOD and SYSPRINT lose their zFolder flag here too and come back as
					// zFolder true in createDocument.
					if (languageResource.getName().equals("SYSLMOD")) {
						setLinkeditSyslmod(languageResource.getValue());
					} else if (languageResource.getName().equals("SYSPRINT")) {
						setLinkeditSysprint(languageResource.getValue());
					}
				}

				for (ILanguageLibrary languageLibrary : languageTranslator.getLibraries()) {
					// Only TASKLIB is read for linkedit, so a SYSLIB library under this translator
					// is dropped.
					if (languageLibrary.getName().equals("TASKLIB")) {
						linkeditTasklib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource languageResource : languageLibrary.getResources()) {
							ILanguageDataset languageDataset = new LanguageDataset(languageResource.getValue(), languageResource.iszFolder());
							linkeditTasklib.add(languageDataset);
						}
					}
				}
			}

			else if (languageTranslator.getName().equals("sysprint")) {

				// The sysprint translator reads one parameter, one resource and one library list.
				sysprintBuildOptions = new PackagingBuildOptions(StringUtil.toTitle("sysprint"));
				for (ILanguageOption buildOption : languageTranslator.getOptions()) {
					if (buildOption.getName().equals("compile")) {
						sysprintBuildOptions.setCompile(buildOption.getState());
						sysprintBuildOptions.setCompileEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("library")) {
						sysprintBuildOptions.setLibrary(buildOption.getState());
						sysprintBuildOptions.setLibraryEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("package")) {
						sysprintBuildOptions.setPackage(buildOption.getState());
						sysprintBuildOptions.setPackageEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("product")) {
						sysprintBuildOptions.setProduct(buildOption.getState());
						sysprintBuildOptions.setProductEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("refresh")) {
						sysprintBuildOptions.setRefresh(buildOption.getState());
						sysprintBuildOptions.setRefreshEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("service")) {
						sysprintBuildOptions.setService(buildOption.getState());
						sysprintBuildOptions.setServiceEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("unitfvt")) {
						sysprintBuildOptions.setUnitfvt(buildOption.getState());
						sysprintBuildOptions.setUnitfvtEnabled(buildOption.getEnabled());
					}
				}

				for (ILanguageParameter languageParameter : languageTranslator.getParameters()) {
					// PRTOTHER is the only parameter kept for sysprint.
					if (languageParameter.getName().equals("PRTOTHER")) {
						setSysprintOptionOther(languageParameter.getValue());
					}
				}

				for (ILanguageResource languageResource : languageTranslator.getResources()) {
					// SYSEXEC is stored as a name only; createDocument writes it back with zFolder
					// false.
					if (languageResource.getName().equals("SYSEXEC")) {
						setSysprintSysexec(languageResource.getValue());
					}
				}

				for (ILanguageLibrary languageLibrary : languageTranslator.getLibraries()) {
					if (languageLibrary.getName().equals("TASKLIB")) {
						// Each TASKLIB library met starts a new list, as for the other
						// translators.
						sysprintTasklib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource languageResource : languageLibrary.getResources()) {
							ILanguageDataset languageDataset = new LanguageDataset(languageResource.getValue(), languageResource.iszFolder());
							sysprintTasklib.add(languageDataset);
						}
					}
				}
			}

			else if (languageTranslator.getName().equals("sldlogic")) {

				// The sldlogic translator uses the same build-option loop as the others.
				sldlogicBuildOptions = new PackagingBuildOptions(StringUtil.toTitle("sldlogic"));
				for (ILanguageOption buildOption : languageTranslator.getOptions()) {
					if (buildOption.getName().equals("compile")) {
						sldlogicBuildOptions.setCompile(buildOption.getState());
						sldlogicBuildOptions.setCompileEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("library")) {
						sldlogicBuildOptions.setLibrary(buildOption.getState());
						sldlogicBuildOptions.setLibraryEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("package")) {
						sldlogicBuildOptions.setPackage(buildOption.getState());
						sldlogicBuildOptions.setPackageEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("product")) {
						sldlogicBuildOptions.setProduct(buildOption.getState());
						sldlogicBuildOptions.setProductEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("refresh")) {
						sldlogicBuildOptions.setRefresh(buildOption.getState());
						sldlogicBuildOptions.setRefreshEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("service")) {
						sldlogicBuildOptions.setService(buildOption.getState());
						sldlogicBuildOptions.setServiceEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("unitfvt")) {
						sldlogicBuildOptions.setUnitfvt(buildOption.getState());
						sldlogicBuildOptions.setUnitfvtEnabled(buildOption.getEnabled());
					}
				}

				for (ILanguageParameter languageParameter : languageTranslator.getParameters()) {
					// SLDOTHER is the only parameter kept for sldlogic.
					if (languageParameter.getName().equals("SLDOTHER")) {
						setSldlogicOptionOther(languageParameter.getValue());
					}
				}

				for (ILanguageResource languageResource : languageTranslator.getResources()) {
					// The SLDLOGIC resource is the only resource kept; it is written back with
					// zFolder true.
					if (languageResource.getName().equals("SLDLOGIC")) {
						setSldlogicSldlogic(languageResource.getValue());
					}
				}

				for (ILanguageLibrary languageLibrary : languageTranslator.getLibraries()) {
					if (languageLibrary.getName().equals("TASKLIB")) {
						sldlogicTasklib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource languageResource : languageLibrary.getResources()) {
							ILanguageDataset languageDataset = new LanguageDataset(languageResource.getValue(), languageResource.iszFolder());
							sldlogicTasklib.add(languageDataset);
						}
					}
				}
			}

			else if (languageTranslator.getName().equals("sldcsect")) {

				// The sldcsect translator uses the same build-option loop as the others.
				sldcsectBuildOptions = new PackagingBuildOptions(StringUtil.toTitle("sldcsect"));
				for (ILanguageOption buildOption : languageTranslator.getOptions()) {
					if (buildOption.getName().equals("compile")) {
						sldcsectBuildOptions.setCompile(buildOption.getState());
						sldcsectBuildOptions.setCompileEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("library")) {
						sldcsectBuildOptions.setLibrary(buildOption.getState());
						sldcsectBuildOptions.setLibraryEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("package")) {
						sldcsectBuildOptions.setPackage(buildOption.getState());
						sldcsectBuildOptions.setPackageEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("product")) {
						sldcsectBuildOptions.setProduct(buildOption.getState());
						sldcsectBuildOptions.setProductEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("refresh")) {
						sldcsectBuildOptions.setRefresh(buildOption.getState());
						sldcsectBuildOptions.setRefreshEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("service")) {
						sldcsectBuildOptions.setService(buildOption.getState());
						sldcsectBuildOptions.setServiceEnabled(buildOption.getEnabled());
					} else if (buildOption.getName().equals("unitfvt")) {
						sldcsectBuildOptions.setUnitfvt(buildOption.getState());
						sldcsectBuildOptions.setUnitfvtEnabled(buildOption.getEnabled());
					}
				}

				for (ILanguageParameter languageParameter : languageTranslator.getParameters()) {
					// SLXOTHER is the parameter name for sldcsect, so the SLD prefix used by
					// sldlogic is not matched here.
					if (languageParameter.getName().equals("SLXOTHER")) {
						setSldcsectOptionOther(languageParameter.getValue());
					}
				}

				for (ILanguageResource languageResource : languageTranslator.getResources()) {
					// SYSEXEC under sldcsect fills its own field, separate from the sysprint
					// SYSEXEC.
					if (languageResource.getName().equals("SYSEXEC")) {
						setSldcsectSysexec(languageResource.getValue());
					}
				}

				for (ILanguageLibrary languageLibrary : languageTranslator.getLibraries()) {
					if (languageLibrary.getName().equals("TASKLIB")) {
						// Each TASKLIB library met starts a new list for sldcsect.
						sldcsectTasklib = new ArrayList<ILanguageDataset>();
						for (ILanguageResource languageResource : languageLibrary.getResources()) {
							ILanguageDataset languageDataset = new LanguageDataset(languageResource.getValue(), languageResource.iszFolder());
							sldcsectTasklib.add(languageDataset);
						}
					}
				}
			}
		}
	}

	/**
	 * Clears every translator setting but leaves the five build options fields untouched. Enum
	 * options become null and strings empty, so both outputs leave them out. Lists are replaced by
	 * new empty lists rather than cleared, so a list obtained earlier through a getter keeps its
	 * old contents.
	 */
	@Override
	public final void init() {

		compilerOptionAdata = null;
		compilerOptionOther = "";
		compilerOptionRent = null;
		compilerOptionTerm = null;
		compilerOptionUsing = null;
		compilerOptionXref = null;

		compilerSysin = "";
		// Lists are made empty but never null, because createTokenList's SYSLIB and TASKLIB
		// helpers call size() and isEmpty() directly on them.
		compilerSyslib = new ArrayList<ILanguageDataset>();
		compilerSyslin = "";
		compilerSysprint = "";
		compilerTasklib = new ArrayList<ILanguageDataset>();

		linkeditOptionCall = null;
		linkeditOptionLet = null;
		linkeditOptionOther = "";
		linkeditOptionReus = null;
		linkeditOptionXref = null;

		linkeditSyslmod = "";
		linkeditSysprint = "";
		linkeditTasklib = new ArrayList<ILanguageDataset>();

		sldlogicOptionOther = "";
		sldlogicSldlogic = "";
		sldlogicTasklib = new ArrayList<ILanguageDataset>();

		sldcsectOptionOther = "";
		sldcsectSysexec = "";
		sldcsectTasklib = new ArrayList<ILanguageDataset>();

		sysprintOptionOther = "";
		sysprintSysexec = "";
		sysprintTasklib = new ArrayList<ILanguageDataset>();
	}

	/**
	 * Presets every translator setting to a working configuration but, like init(), does not
	 * create or change the build options fields.
	 */
	@Override
	public final void initDefault() {

		compilerOptionAdata = IPackagingVariables.HlasmAdata.ADATA;
		// The free-text option strings are left empty, so no CMPOTHER or similar parameters are
		// written by default.
		compilerOptionOther = "";
		compilerOptionRent = IPackagingVariables.HlasmRent.NORENT;
		compilerOptionTerm = IPackagingVariables.HlasmTerm.TERM;
		compilerOptionUsing = IPackagingVariables.HlasmUsing.NOUSING;
		compilerOptionXref = IPackagingVariables.HlasmXref.XREFSHORT;

		compilerSysin = "ASM";
		compilerSyslib = new ArrayList<ILanguageDataset>();
		// Order matters: MAC is the only entry with zFolder true. In createTokenList it is index
		// 0, giving DSN00 and its personal definition in the compile, service and unitfvt tokens,
		// while the four SYS1 datasets become DSN01 to DSN04 in the plain SYSLIB token.
		compilerSyslib.add(new LanguageDataset("MAC", true));
		compilerSyslib.add(new LanguageDataset("SYS1.MACLIB", false));
		compilerSyslib.add(new LanguageDataset("SYS1.MODGEN", false));
		compilerSyslib.add(new LanguageDataset("SYS1.SASMMAC1", false));
		compilerSyslib.add(new LanguageDataset("SYS1.SASMMAC2", false));
		compilerSyslin = "OBJ";
		compilerSysprint = "PRT.ASM";
		compilerTasklib = new ArrayList<ILanguageDataset>();
		// A single TASKLIB entry is named without a DSNnn suffix, for example ID.compiler.TASKLIB.
		compilerTasklib.add(new LanguageDataset("SYS1.SASMMOD1", false));

		linkeditOptionCall = IPackagingVariables.BinderCall.NCAL;
		linkeditOptionLet = IPackagingVariables.BinderLet.LET;
		linkeditOptionOther = "";
		linkeditOptionReus = IPackagingVariables.BinderReus.NONE;
		linkeditOptionXref = IPackagingVariables.BinderXref.XREF;

		linkeditSyslmod = "LIB";
		linkeditSysprint = "PRT.LNK";
		// Left empty, so the linkedit TASKLIB token is an empty string and createDocument writes
		// no TASKLIB libraries element for linkedit.
		linkeditTasklib = new ArrayList<ILanguageDataset>();

		sldlogicOptionOther = "";
		sldlogicSldlogic = "SLD";
		sldlogicTasklib = new ArrayList<ILanguageDataset>();
		// sldlogic and sldcsect each get their own list holding a separate entry with the same
		// dataset name.
		sldlogicTasklib.add(new LanguageDataset("SLD.LOAD", false));

		sldcsectOptionOther = "";
		sldcsectSysexec = "BLZ.SBLZEXEC";
		sldcsectTasklib = new ArrayList<ILanguageDataset>();
		sldcsectTasklib.add(new LanguageDataset("SLD.LOAD", false));

		sysprintOptionOther = "";
		sysprintSysexec = "BLZ.SBLZEXEC";
		// Left empty, so no sysprint TASKLIB is written.
		sysprintTasklib = new ArrayList<ILanguageDataset>();
	}

	/**
	 * Builds a new DOM document on each call without caching, so changes made between calls show
	 * up in the next document. The tree is comment, zPackaging root, one language element, then a
	 * project element and five translator elements beneath it.
	 */
	@Override
	public final Document createDocument() throws TeamRepositoryException {
		Document document = null;
		Comment copyright = null;
		Element languageElement = null;
		Element librariesElement = null;
		Element parameterElement = null;
		Element projectElement = null;
		Element projectPropertyElement = null;
		Element resourceElement = null;
		Element translatorElement = null;
		Element zPackagingElement = null;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.newDocument();
			// The comment is appended before the root element, so it comes ahead of zPackaging in
			// document order.
			copyright = document.createComment("\n\tLicensed Materials - Property of Sample Vendor\n\t(c) Copyright Sample Vendor 2014, 2017. All Rights Reserved.\n\n\tNote to U.S. Government Users Restricted Rights:\n\tUse, duplication or disclosure restricted by GSA ADP Schedule\n\tContract with Sample Vendor.\n");
			document.appendChild(copyright);
			zPackagingElement = document.createElement("zPackaging");
			// The default namespace is added as an ordinary attribute, so the element itself
			// carries no namespace in the DOM. The xsi prefix is declared in the reserved xmlns
			// namespace so that the xsi:schemaLocation attribute added next is bound to it.
			zPackagingElement.setAttribute("xmlns", "com.ibm.team.enterprise.smpe.client.packaging.language");
			Attr attribute = document.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi");
			attribute.setValue("http://www.w3.org/2001/XMLSchema-instance");
			zPackagingElement.setAttributeNode(attribute);
			attribute = document.createAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:schemaLocation");
			attribute.setValue("com.ibm.team.enterprise.smpe.client.packaging.language zPackaging.language.xsd");
			zPackagingElement.setAttributeNode(attribute);
			document.appendChild(zPackagingElement);
			languageElement = document.createElement("language");
			// String attributes are written only when non-blank; size and type are tested only for
			// null and written through toString().
			if (Verification.isNonBlank(languageDescription)) {
				languageElement.setAttribute("description", languageDescription);
			}
			if (Verification.isNonBlank(languageFolderAdditional)) {
				languageElement.setAttribute("folderAdditional", languageFolderAdditional);
			}
			if (Verification.isNonBlank(languageFolderPrimary)) {
				languageElement.setAttribute("folderPrimary", languageFolderPrimary);
			}
			if (Verification.isNonBlank(languageId)) {
				languageElement.setAttribute("id", languageId);
			}
			if (Verification.isNonBlank(languageName)) {
				languageElement.setAttribute("name", languageName);
			}
			if (Verification.isNonBlank(languagePatternAdditional)) {
				languageElement.setAttribute("patternAdditional", languagePatternAdditional);
			}
			if (Verification.isNonBlank(languagePatternPrimary)) {
				languageElement.setAttribute("patternPrimary", languagePatternPrimary);
			}
			if (Verification.isNonBlank(languagePrefix)) {
				languageElement.setAttribute("prefix", languagePrefix);
			}
			if (Verification.isNonNull(languageSize)) {
				languageElement.setAttribute("size", languageSize.toString());
			}
			if (Verification.isNonNull(languageType)) {
				languageElement.setAttribute("type", languageType.toString());
			}
			// zFolderName is tested only for null, so an empty string is still written as an empty
			// attribute.
			if (Verification.isNonNull(languageZFolderName)) {
				languageElement.setAttribute("zFolderName", languageZFolderName);
			}
			zPackagingElement.appendChild(languageElement);
			projectElement = document.createElement("project");
			// The project element is always written, and its name attribute is set with no blank
			// check.
			projectElement.setAttribute("name", projectName);
			languageElement.appendChild(projectElement);
			// Each non-blank project property becomes a property element whose name attribute is
			// the key and whose text is the value, in a fixed order. A null projectProperties
			// leaves the project element empty.
			if (Verification.isNonNull(projectProperties)) {
				if (Verification.isNonBlank(projectProperties.getPassword())) {
					projectPropertyElement = document.createElement("property");
					projectPropertyElement.setAttribute("name", "password");
					projectPropertyElement.setTextContent(projectProperties.getPassword());
					projectElement.appendChild(projectPropertyElement);
				}
				if (Verification.isNonBlank(projectProperties.getProductDescription())) {
					projectPropertyElement = document.createElement("property");
					projectPropertyElement.setAttribute("name", "productDescription");
					projectPropertyElement.setTextContent(projectProperties.getProductDescription());
					projectElement.appendChild(projectPropertyElement);
				}
				if (Verification.isNonBlank(projectProperties.getProductId())) {
					projectPropertyElement = document.createElement("property");
					projectPropertyElement.setAttribute("name", "productId");
					projectPropertyElement.setTextContent(projectProperties.getProductId());
					projectElement.appendChild(projectPropertyElement);
				}
				if (Verification.isNonBlank(projectProperties.getProductName())) {
					projectPropertyElement = document.createElement("property");
					projectPropertyElement.setAttribute("name", "productName");
					projectPropertyElement.setTextContent(projectProperties.getProductName());
					projectElement.appendChild(projectPropertyElement);
				}
				if (Verification.isNonBlank(projectProperties.getProjectArea())) {
					projectPropertyElement = document.createElement("property");
					projectPropertyElement.setAttribute("name", "projectArea");
					projectPropertyElement.setTextContent(projectProperties.getProjectArea());
					projectElement.appendChild(projectPropertyElement);
				}
				if (Verification.isNonBlank(projectProperties.getRepositoryAddress())) {
					projectPropertyElement = document.createElement("property");
					projectPropertyElement.setAttribute("name", "repositoryAddress");
					projectPropertyElement.setTextContent(projectProperties.getRepositoryAddress());
					projectElement.appendChild(projectPropertyElement);
				}
				if (Verification.isNonBlank(projectProperties.getUserId())) {
					projectPropertyElement = document.createElement("property");
					projectPropertyElement.setAttribute("name", "userId");
					projectPropertyElement.setTextContent(projectProperties.getUserId());
					projectElement.appendChild(projectPropertyElement);
				}
			}

			//
			// COMPILER
			//
			translatorElement = document.createElement("translator");
			// Translator elements always appear in the order compiler, linkedit, sldlogic,
			// sldcsect, sysprint, even when all their settings are empty. Inside each one, options
			// come first, then parameters, then single resources, then library lists.
			translatorElement.setAttribute("name", "compiler");
			languageElement.appendChild(translatorElement);

			// With null build options no option elements are written; otherwise
			// createDocumentOptions always writes all seven.
			if (Verification.isNonNull(compilerBuildOptions)) {
				createDocumentOptions(document, translatorElement, compilerBuildOptions);
			}

			// Enum parameters are written with toString(), whereas createTokenList uses getText()
			// for some of them.
			if (Verification.isNonNull(compilerOptionAdata)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "CMPADATA");
				parameterElement.setTextContent(compilerOptionAdata.toString());
				translatorElement.appendChild(parameterElement);
			}

			// Free-text options are written only when non-blank, so the empty string set by init()
			// and initDefault() yields no CMPOTHER element.
			if (Verification.isNonBlank(compilerOptionOther)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "CMPOTHER");
				parameterElement.setTextContent(compilerOptionOther);
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonNull(compilerOptionRent)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "CMPRENT");
				parameterElement.setTextContent(compilerOptionRent.toString());
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonNull(compilerOptionTerm)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "CMPTERM");
				parameterElement.setTextContent(compilerOptionTerm.toString());
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonNull(compilerOptionUsing)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "CMPUSING");
				parameterElement.setTextContent(compilerOptionUsing.toString());
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonNull(compilerOptionXref)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "CMPXREF");
				parameterElement.setTextContent(compilerOptionXref.toString());
				translatorElement.appendChild(parameterElement);
			}
			
			if (Verification.isNonBlank(compilerSysin)) {
				resourceElement = document.createElement("resource");
				resourceElement.setAttribute("name", "SYSIN");
				// zFolder is fixed to true for the single compiler resources, whatever flag the
				// import carried.
				resourceElement.setAttribute("zFolder", "true");
				resourceElement.setTextContent(compilerSysin);
				translatorElement.appendChild(resourceElement);
			}

			if (Verification.isNonBlank(compilerSyslin)) {
				resourceElement = document.createElement("resource");
				resourceElement.setAttribute("name", "SYSLIN");
				resourceElement.setAttribute("zFolder", "true");
				resourceElement.setTextContent(compilerSyslin);
				translatorElement.appendChild(resourceElement);
			}

			if (Verification.isNonBlank(compilerSysprint)) {
				resourceElement = document.createElement("resource");
				resourceElement.setAttribute("name", "SYSPRINT");
				resourceElement.setAttribute("zFolder", "true");
				resourceElement.setTextContent(compilerSysprint);
				translatorElement.appendChild(resourceElement);
			}

			// A libraries element is written only for a non-empty list. Each dataset becomes a
			// resource element with no name attribute, keeping its own zFolder flag and the list
			// order.
			if (Verification.isNonEmpty(compilerSyslib)) {
				librariesElement = document.createElement("libraries");
				librariesElement.setAttribute("name", "SYSLIB");
				translatorElement.appendChild(librariesElement);
				for (ILanguageDataset languageDataset : compilerSyslib) {
					resourceElement = document.createElement("resource");
					resourceElement.setAttribute("zFolder", Boolean.toString(languageDataset.iszFolder()));
					resourceElement.setTextContent(languageDataset.getDataset());
					librariesElement.appendChild(resourceElement);
				}
			}

			if (Verification.isNonEmpty(compilerTasklib)) {
				librariesElement = document.createElement("libraries");
				librariesElement.setAttribute("name", "TASKLIB");
				translatorElement.appendChild(librariesElement);
				for (ILanguageDataset languageDataset : compilerTasklib) {
					resourceElement = document.createElement("resource");
					resourceElement.setAttribute("zFolder", Boolean.toString(languageDataset.iszFolder()));
					resourceElement.setTextContent(languageDataset.getDataset());
					librariesElement.appendChild(resourceElement);
				}
			}

			//
			// LINKEDIT
			//
			translatorElement = document.createElement("translator");
			// Linkedit has no SYSLIB, so only TASKLIB libraries can appear under it.
			translatorElement.setAttribute("name", "linkedit");
			languageElement.appendChild(translatorElement);

			if (Verification.isNonNull(linkeditBuildOptions)) {
				createDocumentOptions(document, translatorElement, linkeditBuildOptions);
			}

			// Linkedit enum parameters follow the same null test and toString() rule as the
			// compiler ones.
			if (Verification.isNonNull(linkeditOptionCall)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "LNKCALL");
				parameterElement.setTextContent(linkeditOptionCall.toString());
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonNull(linkeditOptionLet)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "LNKLET");
				parameterElement.setTextContent(linkeditOptionLet.toString());
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonBlank(linkeditOptionOther)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "LNKOTHER");
				parameterElement.setTextContent(linkeditOptionOther);
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonNull(linkeditOptionReus)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "LNKREUS");
				parameterElement.setTextContent(linkeditOptionReus.toString());
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonNull(linkeditOptionXref)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "LNKXREF");
				parameterElement.setTextContent(linkeditOptionXref.toString());
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonBlank(linkeditSyslmod)) {
				resourceElement = document.createElement("resource");
				resourceElement.setAttribute("name", "SYSLMOD");
				// SYSLMOD and SYSPRINT are always written with zFolder true.
				resourceElement.setAttribute("zFolder", "true");
				resourceElement.setTextContent(linkeditSyslmod);
				translatorElement.appendChild(resourceElement);
			}

			if (Verification.isNonBlank(linkeditSysprint)) {
				resourceElement = document.createElement("resource");
				resourceElement.setAttribute("name", "SYSPRINT");
				resourceElement.setAttribute("zFolder", "true");
				resourceElement.setTextContent(linkeditSysprint);
				translatorElement.appendChild(resourceElement);
			}

			if (Verification.isNonEmpty(linkeditTasklib)) {
				librariesElement = document.createElement("libraries");
				librariesElement.setAttribute("name", "TASKLIB");
				translatorElement.appendChild(librariesElement);
				for (ILanguageDataset languageDataset : linkeditTasklib) {
					resourceElement = document.createElement("resource");
					resourceElement.setAttribute("zFolder", Boolean.toString(languageDataset.iszFolder()));
					resourceElement.setTextContent(languageDataset.getDataset());
					librariesElement.appendChild(resourceElement);
				}
			}

			//
			// SLDLOGIC
			//
			translatorElement = document.createElement("translator");
			// The sldlogic translator carries at most one parameter, one resource and one library
			// list.
			translatorElement.setAttribute("name", "sldlogic");
			languageElement.appendChild(translatorElement);

			if (Verification.isNonNull(sldlogicBuildOptions)) {
				createDocumentOptions(document, translatorElement, sldlogicBuildOptions);
			}

			if (Verification.isNonBlank(sldlogicOptionOther)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "SLDOTHER");
				parameterElement.setTextContent(sldlogicOptionOther);
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonBlank(sldlogicSldlogic)) {
				resourceElement = document.createElement("resource");
				resourceElement.setAttribute("name", "SLDLOGIC");
				// The SLDLOGIC resource is written with zFolder true.
				resourceElement.setAttribute("zFolder", "true");
				resourceElement.setTextContent(sldlogicSldlogic);
				translatorElement.appendChild(resourceElement);
			}

			if (Verification.isNonEmpty(sldlogicTasklib)) {
				librariesElement = document.createElement("libraries");
				librariesElement.setAttribute("name", "TASKLIB");
				translatorElement.appendChild(librariesElement);
				for (ILanguageDataset languageDataset : sldlogicTasklib) {
					resourceElement = document.createElement("resource");
					resourceElement.setAttribute("zFolder", Boolean.toString(languageDataset.iszFolder()));
					resourceElement.setTextContent(languageDataset.getDataset());
					librariesElement.appendChild(resourceElement);
				}
			}

			//
			// SLDCSECT
			//
			translatorElement = document.createElement("translator");
			// The sldcsect translator writes SLXOTHER, SYSEXEC and TASKLIB only when they are set.
			translatorElement.setAttribute("name", "sldcsect");
			languageElement.appendChild(translatorElement);

			if (Verification.isNonNull(sldcsectBuildOptions)) {
				createDocumentOptions(document, translatorElement, sldcsectBuildOptions);
			}

			if (Verification.isNonBlank(sldcsectOptionOther)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "SLXOTHER");
				parameterElement.setTextContent(sldcsectOptionOther);
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonBlank(sldcsectSysexec)) {
				resourceElement = document.createElement("resource");
				resourceElement.setAttribute("name", "SYSEXEC");
				// SYSEXEC is written with zFolder false, unlike the compiler and linkedit
				// resources.
				resourceElement.setAttribute("zFolder", "false");
				resourceElement.setTextContent(sldcsectSysexec);
				translatorElement.appendChild(resourceElement);
			}

			if (Verification.isNonEmpty(sldcsectTasklib)) {
				librariesElement = document.createElement("libraries");
				librariesElement.setAttribute("name", "TASKLIB");
				translatorElement.appendChild(librariesElement);
				for (ILanguageDataset languageDataset : sldcsectTasklib) {
					resourceElement = document.createElement("resource");
					resourceElement.setAttribute("zFolder", Boolean.toString(languageDataset.iszFolder()));
					resourceElement.setTextContent(languageDataset.getDataset());
					librariesElement.appendChild(resourceElement);
				}
			}

			//
			// SYSPRINT
			//
			translatorElement = document.createElement("translator");
			// The sysprint translator is last and mirrors sldcsect, with PRTOTHER as its
			// parameter.
			translatorElement.setAttribute("name", "sysprint");
			languageElement.appendChild(translatorElement);

			if (Verification.isNonNull(sysprintBuildOptions)) {
				createDocumentOptions(document, translatorElement, sysprintBuildOptions);
			}

			if (Verification.isNonBlank(sysprintOptionOther)) {
				parameterElement = document.createElement("parameter");
				parameterElement.setAttribute("name", "PRTOTHER");
				parameterElement.setTextContent(sysprintOptionOther);
				translatorElement.appendChild(parameterElement);
			}

			if (Verification.isNonBlank(sysprintSysexec)) {
				resourceElement = document.createElement("resource");
				resourceElement.setAttribute("name", "SYSEXEC");
				// The sysprint SYSEXEC is also written with zFolder false.
				resourceElement.setAttribute("zFolder", "false");
				resourceElement.setTextContent(sysprintSysexec);
				translatorElement.appendChild(resourceElement);
			}

			if (Verification.isNonEmpty(sysprintTasklib)) {
				librariesElement = document.createElement("libraries");
				librariesElement.setAttribute("name", "TASKLIB");
				translatorElement.appendChild(librariesElement);
				for (ILanguageDataset languageDataset : sysprintTasklib) {
					resourceElement = document.createElement("resource");
					resourceElement.setAttribute("zFolder", Boolean.toString(languageDataset.iszFolder()));
					resourceElement.setTextContent(languageDataset.getDataset());
					librariesElement.appendChild(resourceElement);
				}
			}
		} catch (ParserConfigurationException exception) {
			// Only a builder configuration failure is caught. It is rethrown as
			// TeamRepositoryException with a message bound to the language name, keeping the
			// original exception as the cause.
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_PARSER_EXCEPTION, LogString.valueOf(languageName)), exception);
		}
		return document;
	}

	/**
	 * Always writes seven option elements in the order compile, library, package, product,
	 * refresh, service, unitfvt, each with the option name as its text. For example, a compile
	 * option with state true and enabled false becomes an option element with enabled="false",
	 * state="true" and text compile.
	 */
	private final void createDocumentOptions(Document document, Element translatorElement, IPackagingBuildOptions buildOptions) {

		Element optionElement = null;

		optionElement = document.createElement("option");
		optionElement.setAttribute("enabled", Boolean.toString(buildOptions.isCompileEnabled()));
		optionElement.setAttribute("state", Boolean.toString(buildOptions.isCompile()));
		optionElement.setTextContent("compile");
		translatorElement.appendChild(optionElement);

		optionElement = document.createElement("option");
		optionElement.setAttribute("enabled", Boolean.toString(buildOptions.isLibraryEnabled()));
		optionElement.setAttribute("state", Boolean.toString(buildOptions.isLibrary()));
		optionElement.setTextContent("library");
		translatorElement.appendChild(optionElement);

		optionElement = document.createElement("option");
		optionElement.setAttribute("enabled", Boolean.toString(buildOptions.isPackageEnabled()));
		optionElement.setAttribute("state", Boolean.toString(buildOptions.isPackage()));
		optionElement.setTextContent("package");
		translatorElement.appendChild(optionElement);

		optionElement = document.createElement("option");
		optionElement.setAttribute("enabled", Boolean.toString(buildOptions.isProductEnabled()));
		optionElement.setAttribute("state", Boolean.toString(buildOptions.isProduct()));
		optionElement.setTextContent("product");
		translatorElement.appendChild(optionElement);

		optionElement = document.createElement("option");
		optionElement.setAttribute("enabled", Boolean.toString(buildOptions.isRefreshEnabled()));
		optionElement.setAttribute("state", Boolean.toString(buildOptions.isRefresh()));
		optionElement.setTextContent("refresh");
		translatorElement.appendChild(optionElement);

		optionElement = document.createElement("option");
		optionElement.setAttribute("enabled", Boolean.toString(buildOptions.isServiceEnabled()));
		optionElement.setAttribute("state", Boolean.toString(buildOptions.isService()));
		optionElement.setTextContent("service");
		translatorElement.appendChild(optionElement);

		optionElement = document.createElement("option");
		optionElement.setAttribute("enabled", Boolean.toString(buildOptions.isUnitfvtEnabled()));
		optionElement.setAttribute("state", Boolean.toString(buildOptions.isUnitfvt()));
		optionElement.setTextContent("unitfvt");
		translatorElement.appendChild(optionElement);
	}

	/**
	 * Builds the tokens in a fixed order: language attributes, language id, project name, resource
	 * attributes, six resource list elements, translator variable attributes, eight compiler
	 * SYSLIB tokens, five TASKLIB tokens, and last any tokens from projectProperties. Each token
	 * built directly here is added even when its value is empty, so the same names are always
	 * present.
	 */
	@Override
	public final List<IPackagingToken> createTokenList() {

		List<IPackagingToken> tokenList = new ArrayList<IPackagingToken>();
		StringBuilder languageAttributesValue = new StringBuilder("");
		// Each of the three attribute strings threads its own boolean through appendAttribute,
		// starting at false and passing the returned value into the next call.
		boolean languageAttributesFirst = false;

		// Attribute - Language
		if (Verification.isNonBlank(languagePatternPrimary)) {
			String text = null;
			// The patterns are joined with a comma; for example primary *.asm and additional *.mac
			// give the piece defaultpatterns="*.asm,*.mac", and with no additional pattern only
			// *.asm appears.
			if (Verification.isNonBlank(languagePatternAdditional)) {
				text = languagePatternPrimary + "," + languagePatternAdditional;
			} else {
				text = languagePatternPrimary;
			}
			text = String.format(" defaultpatterns=\"%s\"", text);
			languageAttributesFirst = appendAttribute(languageAttributesValue, languageAttributesFirst, text);
		}
		if (Verification.isNonBlank(languageDescription)) {
			// Double quotes in the description become &quot; so the value cannot end the quoted
			// attribute early; the other values are inserted as they are.
			String text = languageDescription.replace("\"", "&quot;");
			text = String.format(" description=\"%s\"", text);
			languageAttributesFirst = appendAttribute(languageAttributesValue, languageAttributesFirst, text);
		}
		if (Verification.isNonBlank(languageId)) {
			String text = String.format(" id=\"%s\"", languageId);
			languageAttributesFirst = appendAttribute(languageAttributesValue, languageAttributesFirst, text);
		}
		if (Verification.isNonBlank(languageName)) {
			String text = String.format(" name=\"%s\"", languageName);
			languageAttributesFirst = appendAttribute(languageAttributesValue, languageAttributesFirst, text);
		}
		String condition = null;
		// condition is reassigned inside each test. createConditionAttribute receives one
		// translator's build options, which can still be null, and a blank result leaves that cond
		// attribute out.
		if (Verification.isNonBlank(condition = createConditionAttribute(compilerBuildOptions))) {
			String text = String.format(" cond.compiler=\"%s\"", condition);
			languageAttributesFirst = appendAttribute(languageAttributesValue, languageAttributesFirst, text);
		}
		if (Verification.isNonBlank(condition = createConditionAttribute(linkeditBuildOptions))) {
			String text = String.format(" cond.linkedit=\"%s\"", condition);
			languageAttributesFirst = appendAttribute(languageAttributesValue, languageAttributesFirst, text);
		}
		if (Verification.isNonBlank(condition = createConditionAttribute(sldlogicBuildOptions))) {
			String text = String.format(" cond.sldlogic=\"%s\"", condition);
			languageAttributesFirst = appendAttribute(languageAttributesValue, languageAttributesFirst, text);
		}
		if (Verification.isNonBlank(condition = createConditionAttribute(sldcsectBuildOptions))) {
			String text = String.format(" cond.sldcsect=\"%s\"", condition);
			languageAttributesFirst = appendAttribute(languageAttributesValue, languageAttributesFirst, text);
		}
		if (Verification.isNonBlank(condition = createConditionAttribute(sysprintBuildOptions))) {
			String text = String.format(" cond.sysprint=\"%s\"", condition);
			languageAttributesFirst = appendAttribute(languageAttributesValue, languageAttributesFirst, text);
		}

		// The language attribute string goes under @ATTRIBUTES_LANGUAGE@, and the id and project
		// name become tokens of their own.
		PackagingToken languageAttributesToken = new PackagingToken("@ATTRIBUTES_LANGUAGE@", languageAttributesValue.toString());
		PackagingToken languageIdToken = new PackagingToken("@LANGUAGE_ID@", getLanguageId());
		PackagingToken projectNameToken = new PackagingToken("@PROJECT@", getProjectName());
		tokenList.add(languageAttributesToken);
		tokenList.add(languageIdToken);
		tokenList.add(projectNameToken);

		// Attribute - Resources
		{
			// Each piece begins with a space and a quoted value; with initDefault settings, for
			// example, compilerSysin ASM gives the piece compiler.SYSIN="ASM" and linkeditSyslmod
			// LIB gives linkedit.SYSLMOD="LIB".
			StringBuilder resourceAttributesValue = new StringBuilder("");
			boolean resourceAttributesFirst = false;

			if (Verification.isNonBlank(languageId)) {
				String text = String.format(" id=\"%s\"", languageId);
				resourceAttributesFirst = appendAttribute(resourceAttributesValue, resourceAttributesFirst, text);
			}
			if (Verification.isNonNull(languageSize)) {
				// size is tested only for null and converted with toString().
				String text = String.format(" size=\"%s\"", languageSize.toString());
				resourceAttributesFirst = appendAttribute(resourceAttributesValue, resourceAttributesFirst, text);
			}
			if (Verification.isNonBlank(compilerSysin)) {
				String text = String.format(" compiler.SYSIN=\"%s\"", compilerSysin);
				resourceAttributesFirst = appendAttribute(resourceAttributesValue, resourceAttributesFirst, text);
			}
			if (Verification.isNonBlank(compilerSyslin)) {
				String text = String.format(" compiler.SYSLIN=\"%s\"", compilerSyslin);
				resourceAttributesFirst = appendAttribute(resourceAttributesValue, resourceAttributesFirst, text);
			}
			if (Verification.isNonBlank(compilerSysprint)) {
				String text = String.format(" compiler.SYSPRINT=\"%s\"", compilerSysprint);
				resourceAttributesFirst = appendAttribute(resourceAttributesValue, resourceAttributesFirst, text);
			}
			if (Verification.isNonBlank(linkeditSyslmod)) {
				String text = String.format(" linkedit.SYSLMOD=\"%s\"", linkeditSyslmod);
				resourceAttributesFirst = appendAttribute(resourceAttributesValue, resourceAttributesFirst, text);
			}
			if (Verification.isNonBlank(linkeditSysprint)) {
				String text = String.format(" linkedit.SYSPRINT=\"%s\"", linkeditSysprint);
				resourceAttributesFirst = appendAttribute(resourceAttributesValue, resourceAttributesFirst, text);
			}
			if (Verification.isNonBlank(sldlogicSldlogic)) {
				String text = String.format(" sldlogic.SLDLOGIC=\"%s\"", sldlogicSldlogic);
				resourceAttributesFirst = appendAttribute(resourceAttributesValue, resourceAttributesFirst, text);
			}
			if (Verification.isNonBlank(sldcsectSysexec)) {
				String text = String.format(" sldcsect.SYSEXEC=\"%s\"", sldcsectSysexec);
				resourceAttributesFirst = appendAttribute(resourceAttributesValue, resourceAttributesFirst, text);
			}
			if (Verification.isNonBlank(sysprintSysexec)) {
				String text = String.format(" sysprint.SYSEXEC=\"%s\"", sysprintSysexec);
				resourceAttributesFirst = appendAttribute(resourceAttributesValue, resourceAttributesFirst, text);
			}

			// Added even when every resource is blank, in which case its value is the empty
			// string.
			PackagingToken resourceAttributesToken = new PackagingToken("@ATTRIBUTES_RESOURCE@", resourceAttributesValue.toString());
			tokenList.add(resourceAttributesToken);
		}

		// Elements - Resources
		tokenList.add(createResourceSyslibElement("@RESOURCE_COMPILER_SYSLIB@", "<dsn.compiler.SYSLIB>",
				"</dsn.compiler.SYSLIB>", compilerSyslib));
		// The SYSLIB list goes through createResourceSyslibElement and each TASKLIB list through
		// createResourceTasklibElement, each wrapped in its own dsn.* open and close tag pair.
		tokenList.add(createResourceTasklibElement("@RESOURCE_COMPILER_TASKLIB@", "<dsn.compiler.TASKLIB>",
				"</dsn.compiler.TASKLIB>", compilerTasklib));
		tokenList.add(createResourceTasklibElement("@RESOURCE_LINKEDIT_TASKLIB@", "<dsn.linkedit.TASKLIB>",
				"</dsn.linkedit.TASKLIB>", linkeditTasklib));
		tokenList.add(createResourceTasklibElement("@RESOURCE_SLDLOGIC_TASKLIB@", "<dsn.sldlogic.TASKLIB>",
				"</dsn.sldlogic.TASKLIB>", sldlogicTasklib));
		tokenList.add(createResourceTasklibElement("@RESOURCE_SLDCSECT_TASKLIB@", "<dsn.sldcsect.TASKLIB>",
				"</dsn.sldcsect.TASKLIB>", sldcsectTasklib));
		tokenList.add(createResourceTasklibElement("@RESOURCE_SYSPRINT_TASKLIB@", "<dsn.sysprint.TASKLIB>",
				"</dsn.sysprint.TASKLIB>", sysprintTasklib));

		// Attribute - Variables
		{
			StringBuilder variableAttributesValue = new StringBuilder("");
			boolean variableAttributesFirst = false;

			if (Verification.isNonBlank(languageId)) {
				String text = String.format(" id=\"%s\"", languageId);
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			// CMPADATA and CMPRENT are formatted with toString().
			if (Verification.isNonNull(compilerOptionAdata)) {
				String text = String.format(" variable.compiler.CMPADATA=\"%s\"", compilerOptionAdata.toString());
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonBlank(compilerOptionOther)) {
				String text = String.format(" variable.compiler.CMPOTHER=\"%s\"", compilerOptionOther);
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonNull(compilerOptionRent)) {
				String text = String.format(" variable.compiler.CMPRENT=\"%s\"", compilerOptionRent.toString());
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonNull(compilerOptionTerm)) {
				// CMPTERM, CMPUSING, CMPXREF and LNKLET take getText(), while the other enum
				// variables take toString().
				String text = String.format(" variable.compiler.CMPTERM=\"%s\"", compilerOptionTerm.getText());
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonNull(compilerOptionUsing)) {
				String text = String.format(" variable.compiler.CMPUSING=\"%s\"", compilerOptionUsing.getText());
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonNull(compilerOptionXref)) {
				String text = String.format(" variable.compiler.CMPXREF=\"%s\"", compilerOptionXref.getText());
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			// LNKCALL, LNKREUS and LNKXREF use toString().
			if (Verification.isNonNull(linkeditOptionCall)) {
				String text = String.format(" variable.linkedit.LNKCALL=\"%s\"", linkeditOptionCall.toString());
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonNull(linkeditOptionLet)) {
				String text = String.format(" variable.linkedit.LNKLET=\"%s\"", linkeditOptionLet.getText());
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonBlank(linkeditOptionOther)) {
				String text = String.format(" variable.linkedit.LNKOTHER=\"%s\"", linkeditOptionOther);
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonNull(linkeditOptionReus)) {
				String text = String.format(" variable.linkedit.LNKREUS=\"%s\"", linkeditOptionReus.toString());
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonNull(linkeditOptionXref)) {
				String text = String.format(" variable.linkedit.LNKXREF=\"%s\"", linkeditOptionXref.toString());
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonBlank(sldlogicOptionOther)) {
				String text = String.format(" variable.sldlogic.SLDOTHER=\"%s\"", sldlogicOptionOther);
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonBlank(sldcsectOptionOther)) {
				String text = String.format(" variable.sldcsect.SLXOTHER=\"%s\"", sldcsectOptionOther);
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}
			if (Verification.isNonBlank(sysprintOptionOther)) {
				String text = String.format(" variable.sldcsect.PRTOTHER=\"%s\"", sysprintOptionOther);
				variableAttributesFirst = appendAttribute(variableAttributesValue, variableAttributesFirst, text);
			}

			// Added even when no variable is set, with an empty value.
			PackagingToken variableAttributesToken = new PackagingToken("@ATTRIBUTES_TRANSLATOR@", variableAttributesValue.toString());
			tokenList.add(variableAttributesToken);
		}

		// Adds eight SYSLIB tokens in one call; compilerSyslib must not be null at this point.
		createTranslatorSyslibElement(tokenList, compilerSyslib);

		// In each pattern %1$s is the language id and %2$02d the zero-based index. The
		// single-entry pattern has no index, so a one-entry list gives ID.compiler.TASKLIB, while
		// three entries give ID.compiler.TASKLIB.DSN00 to DSN02.
		createTranslatorTasklibElement(tokenList, "@TRANSLATOR_COMPILER_TASKLIB@", "<alloc.compiler.tasklib>",
				"</alloc.compiler.tasklib>", "%1$s.compiler.TASKLIB",
				"%1$s.compiler.TASKLIB.DSN%2$02d", compilerTasklib);
		createTranslatorTasklibElement(tokenList, "@TRANSLATOR_LINKEDIT_TASKLIB@", "<alloc.linkedit.tasklib>",
				"</alloc.linkedit.tasklib>", "%1$s.linkedit.TASKLIB",
				"%1$s.linkedit.TASKLIB.DSN%2$02d", linkeditTasklib);
		createTranslatorTasklibElement(tokenList, "@TRANSLATOR_SLDLOGIC_TASKLIB@", "<alloc.sldlogic.tasklib>",
				"</alloc.sldlogic.tasklib>", "%1$s.sldlogic.TASKLIB",
				"%1$s.sldlogic.TASKLIB.DSN%2$02d", sldlogicTasklib);
		createTranslatorTasklibElement(tokenList, "@TRANSLATOR_SLDCSECT_TASKLIB@", "<alloc.sldcsect.tasklib>",
				"</alloc.sldcsect.tasklib>", "%1$s.sldcsect.TASKLIB",
				"%1$s.sldcsect.TASKLIB.DSN%2$02d", sldcsectTasklib);
		createTranslatorTasklibElement(tokenList, "@TRANSLATOR_SYSPRINT_TASKLIB@", "<alloc.sysprint.tasklib>",
				"</alloc.sysprint.tasklib>", "%1$s.sysprint.TASKLIB",
				"%1$s.sysprint.TASKLIB.DSN%2$02d", sysprintTasklib);
		
		// Project property tokens go last, after all translator tokens.
		if (projectProperties != null) {
			projectProperties.addTokens(tokenList);
		}

		return tokenList;
	}

	private void createTranslatorSyslibElement(List<IPackagingToken> tokenList, List<ILanguageDataset> syslibList) {

		// The letter suffixes map to tokens as shown where they are added: C compile, L library, K
		// package, G product, R refresh, S service, U unitfvt, and N the plain SYSLIB token.
		StringBuilder tokenValue_C = new StringBuilder();
		StringBuilder tokenValue_L = new StringBuilder();
		StringBuilder tokenValue_K = new StringBuilder();
		StringBuilder tokenValue_G = new StringBuilder();
		StringBuilder tokenValue_R = new StringBuilder();
		StringBuilder tokenValue_S = new StringBuilder();
		StringBuilder tokenValue_U = new StringBuilder();
		StringBuilder tokenValue_N = new StringBuilder();
		// With a null languageId, the name of Itemtype.ASM_LITERAL is used as the prefix. An empty
		// languageId is used as it stands, giving names that start with a dot.
		String defCompilerId = languageId == null ? Itemtype.ASM_LITERAL.getName() : languageId;
		// Each lead-in is empty until the first entry of its kind is appended, so the newline and
		// four tabs appear only between entries, never before the first.
		String leadIn_C = "";
		String leadIn_N = "";
		String dsnPattern = null;
		String definitionPattern = null;
		// The index i counts every entry, so folder and non-folder entries share one numbering
		// sequence; with initDefault, the folder entry takes DSN00 and the plain token starts at
		// DSN01.
		for (int i = 0; i < syslibList.size(); i++) {
			ILanguageDataset languageDataset = syslibList.get(i);
			String allocationDefinition = null;
			String personalDefinition = null;
			// Multiple datasets are numbered, a single one is not
			if (syslibList.size() > 1) {
				// The choice depends only on list size, so it is the same for every entry. For
				// example, i=3 with id X gives X.compiler.SYSLIB.DSN03, and its personal form adds
				// .personal; an index of 100 or more prints three digits.
				dsnPattern = "%1$s.compiler.SYSLIB.DSN%2$02d";
				definitionPattern = "%1$s.compiler.SYSLIB.DSN%2$02d.personal";
			} else {
				// With one entry the index is not in the pattern, so the names are
				// ID.compiler.SYSLIB and ID.compiler.SYSLIB.personal.
				dsnPattern = "%1$s.compiler.SYSLIB";
				definitionPattern = "%1$s.compiler.SYSLIB.personal";
			}
			allocationDefinition = String.format(dsnPattern, defCompilerId, i);
			personalDefinition = String.format(definitionPattern, defCompilerId, i);
			// A folder entry adds both the shared and the personal allocation to compile, service
			// and unitfvt, on two lines separated by a newline and four tabs, but only the shared
			// allocation to library, package, product and refresh.
			if (languageDataset.iszFolder()) {
				tokenValue_C.append(leadIn_C);
				tokenValue_C.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", allocationDefinition));
				tokenValue_C.append("\n\t\t\t\t");
				tokenValue_C.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", personalDefinition));
				tokenValue_L.append(leadIn_C);
				tokenValue_L.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", allocationDefinition));
				tokenValue_K.append(leadIn_C);
				tokenValue_K.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", allocationDefinition));
				tokenValue_G.append(leadIn_C);
				tokenValue_G.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", allocationDefinition));
				tokenValue_R.append(leadIn_C);
				tokenValue_R.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", allocationDefinition));
				tokenValue_S.append(leadIn_C);
				tokenValue_S.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", allocationDefinition));
				tokenValue_S.append("\n\t\t\t\t");
				tokenValue_S.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", personalDefinition));
				tokenValue_U.append(leadIn_C);
				tokenValue_U.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", allocationDefinition));
				tokenValue_U.append("\n\t\t\t\t");
				tokenValue_U.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", personalDefinition));
				// Set only after the first folder entry, and shared by all seven build-mode tokens
				// so their separators stay in step.
				leadIn_C = "\n\t\t\t\t";
			} else {
				// A non-folder entry gets a single allocation line with its own lead-in, so it
				// never shares separators with the folder tokens.
				tokenValue_N.append(leadIn_N);
				tokenValue_N.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", allocationDefinition));
				leadIn_N = "\n\t\t\t\t";
			}
		}

		// All eight tokens are added even when empty, plain SYSLIB first and then the seven
		// build-mode tokens in option order.
		tokenList.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB@", tokenValue_N.toString()));
		tokenList.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_COMPILE@", tokenValue_C.toString()));
		tokenList.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_LIBRARY@", tokenValue_L.toString()));
		tokenList.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_PACKAGE@", tokenValue_K.toString()));
		tokenList.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_PRODUCT@", tokenValue_G.toString()));
		tokenList.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_REFRESH@", tokenValue_R.toString()));
		tokenList.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_SERVICE@", tokenValue_S.toString()));
		tokenList.add(new PackagingToken("@TRANSLATOR_COMPILER_SYSLIB_UNITFVT@", tokenValue_U.toString()));
	}

	/**
	 * Wraps a TASKLIB list in the given open and close tags around one ld:concatenation named
	 * TASKLIB, adding exactly one token either way. tasklibList must not be null because isEmpty()
	 * is called on it directly.
	 */
	private void createTranslatorTasklibElement(List<IPackagingToken> tokenList, String tokenName, String tokenLeadIn, String tokenLeadOut,
			String dsnDefinitionSingle, String dsnDefinitionMultiple, List<ILanguageDataset> tasklibList) {

		if (!tasklibList.isEmpty()) {
			StringBuilder value = new StringBuilder();
			// The same null-id fallback as the SYSLIB helper applies.
			String defCompilerId = languageId == null ? Itemtype.ASM_LITERAL.getName() : languageId;
			// Indentation is fixed: four tabs for the concatenation tags, five for each allocation
			// and three before the closing tag. With one entry and id X, the value is the open
			// tag, the concatenation line, one allocation for X.compiler.TASKLIB, the closing
			// concatenation line and the close tag.
			value.append(tokenLeadIn);
			value.append("\n\t\t\t\t");
			value.append("<ld:concatenation name=\"TASKLIB\">");
			for (int i = 0; i < tasklibList.size(); i++) {
				String allocationDefinition = null;
				// Multiple entries use the DSNnn form; a single entry uses the form without an
				// index, which ignores the extra i argument.
				if (tasklibList.size() > 1) {
					allocationDefinition = String.format(dsnDefinitionMultiple, defCompilerId, i);
				} else {
					allocationDefinition = String.format(dsnDefinitionSingle, defCompilerId, i);
				}
				value.append("\n\t\t\t\t\t");
				// The entries' zFolder flags play no part here, and no personal definition is
				// added, unlike SYSLIB.
				value.append(String.format("<ld:allocation dataSetDefinition=\"%s\"/>", allocationDefinition));
			}
			value.append("\n\t\t\t\t");
			value.append("</ld:concatenation>");
			value.append("\n\t\t\t");
			value.append(tokenLeadOut);
			tokenList.add(new PackagingToken(tokenName, value.toString()));
		} else {
			// An empty list still adds the token, with an empty value, so its placeholder is
			// replaced by nothing.
			tokenList.add(new PackagingToken(tokenName, ""));
		}
	}

	public final IPackagingBuildOptions getCompilerBuildOptions() {
		return compilerBuildOptions;
	}

	/**
	 * A null value means createDocument writes no option elements for the compiler and
	 * createConditionAttribute receives null.
	 */
	public final void setCompilerBuildOptions(IPackagingBuildOptions compilerBuildOptions) {
		this.compilerBuildOptions = compilerBuildOptions;
	}

	public final IPackagingVariables.HlasmAdata getCompilerOptionAdata() {
		return compilerOptionAdata;
	}

	/**
	 * A null value removes the CMPADATA parameter and variable from both outputs.
	 */
	public final void setCompilerOptionAdata(IPackagingVariables.HlasmAdata compilerOptionAdata) {
		this.compilerOptionAdata = compilerOptionAdata;
	}

	public final String getCompilerOptionOther() {
		return compilerOptionOther;
	}

	/**
	 * A blank value removes the CMPOTHER parameter and variable.
	 */
	public final void setCompilerOptionOther(String compilerOptionOther) {
		this.compilerOptionOther = compilerOptionOther;
	}

	public final IPackagingVariables.HlasmRent getCompilerOptionRent() {
		return compilerOptionRent;
	}

	public final void setCompilerOptionRent(IPackagingVariables.HlasmRent compilerOptionRent) {
		this.compilerOptionRent = compilerOptionRent;
	}

	public final IPackagingVariables.HlasmTerm getCompilerOptionTerm() {
		return compilerOptionTerm;
	}

	public final void setCompilerOptionTerm(IPackagingVariables.HlasmTerm compilerOptionTerm) {
		this.compilerOptionTerm = compilerOptionTerm;
	}

	public final IPackagingVariables.HlasmUsing getCompilerOptionUsing() {
		return compilerOptionUsing;
	}

	public final void setCompilerOptionUsing(IPackagingVariables.HlasmUsing compilerOptionUsing) {
		this.compilerOptionUsing = compilerOptionUsing;
	}

	public final IPackagingVariables.HlasmXref getCompilerOptionXref() {
		return compilerOptionXref;
	}

	public final void setCompilerOptionXref(IPackagingVariables.HlasmXref compilerOptionXref) {
		this.compilerOptionXref = compilerOptionXref;
	}

	public final String getCompilerSysin() {
		return compilerSysin;
	}

	public final void setCompilerSysin(String compilerSysin) {
		this.compilerSysin = compilerSysin;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in later createDocument
	 * and createTokenList calls.
	 */
	public final List<ILanguageDataset> getCompilerSyslib() {
		return compilerSyslib;
	}

	/**
	 * The list is stored as given, not copied; it must be non-null before createTokenList runs,
	 * and its order sets the DSNnn numbers.
	 */
	public final void setCompilerSyslib(List<ILanguageDataset> compilerSyslib) {
		this.compilerSyslib = compilerSyslib;
	}

	public final String getCompilerSyslin() {
		return compilerSyslin;
	}

	public final void setCompilerSyslin(String compilerSyslin) {
		this.compilerSyslin = compilerSyslin;
	}

	public final String getCompilerSysprint() {
		return compilerSysprint;
	}

	public final void setCompilerSysprint(String compilerSysprint) {
		this.compilerSysprint = compilerSysprint;
	}

	/**
	 * Returns the live list, so callers can add datasets in place.
	 */
	public final List<ILanguageDataset> getCompilerTasklib() {
		return compilerTasklib;
	}

	/**
	 * Stored by reference; a null list makes createTokenList fail in
	 * createTranslatorTasklibElement.
	 */
	public final void setCompilerTasklib(List<ILanguageDataset> compilerTasklib) {
		this.compilerTasklib = compilerTasklib;
	}

	public final IPackagingBuildOptions getLinkeditBuildOptions() {
		return linkeditBuildOptions;
	}

	/**
	 * A null value drops linkedit option elements from createDocument.
	 */
	public final void setLinkeditBuildOptions(IPackagingBuildOptions linkeditBuildOptions) {
		this.linkeditBuildOptions = linkeditBuildOptions;
	}

	public final IPackagingVariables.BinderCall getLinkeditOptionCall() {
		return linkeditOptionCall;
	}

	public final void setLinkeditOptionCall(IPackagingVariables.BinderCall linkeditOptionCall) {
		this.linkeditOptionCall = linkeditOptionCall;
	}

	public final IPackagingVariables.BinderLet getLinkeditOptionLet() {
		return linkeditOptionLet;
	}

	public final void setLinkeditOptionLet(IPackagingVariables.BinderLet linkeditOptionLet) {
		this.linkeditOptionLet = linkeditOptionLet;
	}

	public final String getLinkeditOptionOther() {
		return linkeditOptionOther;
	}

	/**
	 * A blank value drops LNKOTHER from both outputs.
	 */
	public final void setLinkeditOptionOther(String linkeditOptionOther) {
		this.linkeditOptionOther = linkeditOptionOther;
	}

	public final IPackagingVariables.BinderReus getLinkeditOptionReus() {
		return linkeditOptionReus;
	}

	public final void setLinkeditOptionReus(IPackagingVariables.BinderReus linkeditOptionReus) {
		this.linkeditOptionReus = linkeditOptionReus;
	}

	public final IPackagingVariables.BinderXref getLinkeditOptionXref() {
		return linkeditOptionXref;
	}

	public final void setLinkeditOptionXref(IPackagingVariables.BinderXref linkeditOptionXref) {
		this.linkeditOptionXref = linkeditOptionXref;
	}

	public final String getLinkeditSyslmod() {
		return linkeditSyslmod;
	}

	/**
	 * A blank value drops the SYSLMOD resource and the linkedit.SYSLMOD resource attribute.
	 */
	public final void setLinkeditSyslmod(String linkeditSyslmod) {
		this.linkeditSyslmod = linkeditSyslmod;
	}

	public final String getLinkeditSysprint() {
		return linkeditSysprint;
	}

	public final void setLinkeditSysprint(String linkeditSysprint) {
		this.linkeditSysprint = linkeditSysprint;
	}

	public final List<ILanguageDataset> getLinkeditTasklib() {
		return linkeditTasklib;
	}

	/**
	 * Stored by reference; keep it non-null if createTokenList will be called.
	 */
	public final void setLinkeditTasklib(List<ILanguageDataset> linkeditTasklib) {
		this.linkeditTasklib = linkeditTasklib;
	}

	public final IPackagingBuildOptions getSldlogicBuildOptions() {
		return sldlogicBuildOptions;
	}

	public final void setSldlogicBuildOptions(IPackagingBuildOptions sldlogicBuildOptions) {
		this.sldlogicBuildOptions = sldlogicBuildOptions;
	}

	public final String getSldlogicOptionOther() {
		return sldlogicOptionOther;
	}

	public final void setSldlogicOptionOther(String sldlogicOptionOther) {
		this.sldlogicOptionOther = sldlogicOptionOther;
	}

	public final String getSldlogicSldlogic() {
		return sldlogicSldlogic;
	}

	/**
	 * A blank value drops the SLDLOGIC resource and its resource attribute.
	 */
	public final void setSldlogicSldlogic(String sldlogicSldlogic) {
		this.sldlogicSldlogic = sldlogicSldlogic;
	}

	public final List<ILanguageDataset> getSldlogicTasklib() {
		return sldlogicTasklib;
	}

	/**
	 * Stored by reference; must be non-null for createTokenList.
	 */
	public final void setSldlogicTasklib(List<ILanguageDataset> sldlogicTasklib) {
		this.sldlogicTasklib = sldlogicTasklib;
	}

	public final IPackagingBuildOptions getSldcsectBuildOptions() {
		return sldcsectBuildOptions;
	}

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
	 * A blank value drops the sldcsect SYSEXEC resource and attribute.
	 */
	public final void setSldcsectSysexec(String sldcsectSysexec) {
		this.sldcsectSysexec = sldcsectSysexec;
	}

	public final List<ILanguageDataset> getSldcsectTasklib() {
		return sldcsectTasklib;
	}

	/**
	 * Stored by reference; must be non-null for createTokenList.
	 */
	public final void setSldcsectTasklib(List<ILanguageDataset> sldcsectTasklib) {
		this.sldcsectTasklib = sldcsectTasklib;
	}

	public final IPackagingBuildOptions getSysprintBuildOptions() {
		return sysprintBuildOptions;
	}

	public final void setSysprintBuildOptions(IPackagingBuildOptions sysprintBuildOptions) {
		this.sysprintBuildOptions = sysprintBuildOptions;
	}

	public final String getSysprintOptionOther() {
		return sysprintOptionOther;
	}

	public final void setSysprintOptionOther(String sysprintOptionOther) {
		this.sysprintOptionOther = sysprintOptionOther;
	}

	public final String getSysprintSysexec() {
		return sysprintSysexec;
	}

	/**
	 * A blank value drops the sysprint SYSEXEC resource and attribute.
	 */
	public final void setSysprintSysexec(String sysprintSysexec) {
		this.sysprintSysexec = sysprintSysexec;
	}

	public final List<ILanguageDataset> getSysprintTasklib() {
		return sysprintTasklib;
	}

	public final void setSysprintTasklib(List<ILanguageDataset> sysprintTasklib) {
		this.sysprintTasklib = sysprintTasklib;
	}

}

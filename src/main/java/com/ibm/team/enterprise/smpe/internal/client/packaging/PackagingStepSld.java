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
import com.ibm.team.enterprise.smpe.common.IPackagingStepSld;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackagingStepSld
        extends PackagingStep
        implements IPackagingStepSld
{

    /**
     * Logic Modification Step Name
     */
    public static final String                                     StepLbl = "SldLogic";
    /**
     * Logic Modification Step Program
     */
    public static final String                                     StepPgm = "XSLDMOD";

    /**
     * Sldlogic, Sldlogic DD Card Name
     */
    public static final String                                     SldlogicSldlogic = "SLDLOGIC";
    /**
     * Sldlogic, Tasklib DD Card Name
     */
    public static final String                                     SldlogicTasklib = "TASKLIB";
    /**
     * Sldlogic, Steplib DD Card Name
     */
    public static final String                                     SldlogicSteplib = "STEPLIB";

    /**
     * Logic modification parameter table.
     */
    private static final List<IPackagingVariables.Variable> variables =
                              new ArrayList<IPackagingVariables.Variable>() {
        private static final long serialVersionUID = 1L;
    };

    public PackagingStepSld()
    {
        super();
    }

    /**
     * Logic modification constructor from translation.
     * <p>
     * <u><i>Warning: Evaluation order is implied.</i></u><br>
     * <ol>
     * <li>buildOptions
     * <li>meta-data parameter
     * <li>data set resource
     * <li>data set resource
     * </ol>
     * @param imported XML SMP/E packaging translation.
     */
    public PackagingStepSld(IImportedLanguage imported)
    {
        super(imported);
        // Only a translator named exactly "sldlogic" is read, and the match is case sensitive. If
        // several match, each later one overwrites what an earlier one set.
        for (ILanguageTranslator translator : imported.getTranslators())
        {
            if (translator.getName().equals("sldlogic"))
            {
                // The build options are replaced for each matching translator, so only the options
                // from the last one stay.
                this.buildOptions = new PackagingBuildOptions(StringUtil.toTitle("sldlogic"));
                // Option names are matched exactly and unknown names are ignored. Each known
                // option sets both its state and its enabled flag, so an option listed twice keeps
                // its last values.
                for (ILanguageOption option : translator.getOptions())
                {
                    if (option.getName().equals("compile"))
                    {
                        this.buildOptions.setCompile(option.getState());
                        this.buildOptions.setCompileEnabled(option.getEnabled());
                        continue;
                    }
                    if (option.getName().equals("library"))
                    {
                        this.buildOptions.setLibrary(option.getState());
                        this.buildOptions.setLibraryEnabled(option.getEnabled());
                        continue;
                    }
                    if (option.getName().equals("package"))
                    {
                        this.buildOptions.setPackage(option.getState());
                        this.buildOptions.setPackageEnabled(option.getEnabled());
                        continue;
                    }
                    if (option.getName().equals("product"))
                    {
                        this.buildOptions.setProduct(option.getState());
                        this.buildOptions.setProductEnabled(option.getEnabled());
                        continue;
                    }
                    if (option.getName().equals("refresh"))
                    {
                        this.buildOptions.setRefresh(option.getState());
                        this.buildOptions.setRefreshEnabled(option.getEnabled());
                        continue;
                    }
                    if (option.getName().equals("service"))
                    {
                        this.buildOptions.setService(option.getState());
                        this.buildOptions.setServiceEnabled(option.getEnabled());
                        continue;
                    }
                    if (option.getName().equals("unitfvt"))
                    {
                        this.buildOptions.setUnitfvt(option.getState());
                        this.buildOptions.setUnitfvtEnabled(option.getEnabled());
                        continue;
                    }
                }

                for (ILanguageParameter parameter : translator.getParameters())
                {
                    // Only the SLDOTHER parameter is read, and a later SLDOTHER replaces an
                    // earlier one.
                    if (parameter.getName().equals("SLDOTHER"))
                    {
                        this.setOptionOther(parameter.getValue());
                        continue;
                    }
                }

                for (ILanguageResource resource : translator.getResources())
                {
                    // Only the resource named SLDLOGIC is taken as the data set; other resources
                    // are ignored.
                    if (resource.getName().equals(SldlogicSldlogic))
                    {
                        this.setResourceSldlogic(resource.getValue());
                        continue;
                    }
                }

                for (ILanguageLibrary library : translator.getLibraries())
                {
                    if (library.getName().equals(SldlogicTasklib))
                    {
                        // A new list is made for each TASKLIB library found, so a second TASKLIB
                        // replaces the first instead of adding to it. Data sets keep the library's
                        // resource order and each keeps its own zFolder flag. No STEPLIB library
                        // is read here.
                        this.resourceTasklib = new ArrayList<ILanguageDataset>();
                        for (ILanguageResource resource : library.getResources())
                        {
                            ILanguageDataset dataset = new LanguageDataset(resource.getValue(), resource.iszFolder());
                            this.resourceTasklib.add(dataset);
                        }
                        continue;
                    }
                }
                continue;
            }
        }
    }

    /**
     * Logic modification data, blank values.
     */
    @Override
    public final void init()
    {
        // Empty strings and an empty list mean the write methods below emit no parameter, resource
        // or libraries element until values are set.
        this.optionOther = "";                               /* Logic modification other options.       */
        this.resourceSldlogic = "";                          /* Logic modification data set.            */
        this.resourceTasklib = new ArrayList<ILanguageDataset>();
                                                             /* Logic modification library resources.   */
        this.buildOptions = new PackagingBuildOptions(StepLbl);
                                                             /* Compile, Create, & Assemble Options.    */
        this.stepName = StepLbl;                             /* Tag name value.                         */
    }

    /**
     * Logic modification data, parsable.
     * <p>
     * <u><i>Warning: Evaluation order is implied.</i></u><br>
     * <ol>
     * <li>buildOptions
     * <li>meta-data parameter
     * <li>data set resource
     * <li>data set resource
     * </ol>
     * @param step parsable Logic modification data step.
     * @see PackagingParserStep
     */
    @Override
    public final void init(IPackagingParserStep step)
    {
        // This must run first: it creates the empty task library list and the build options that
        // the later calls fill in and rename.
        this.init();                                         /* Defaults.                               */
        // Order matters: other options first, then the SLDLOGIC data set with the current blank
        // value passed as the fallback, then the STEPLIB and the TASKLIB data sets. Both of those
        // get the same task library list, so STEPLIB entries reach it before TASKLIB ones. The
        // variables table passed here has no entries.
        this.setOptionOther(getDefaultOtherParameters(step.getParameters(),
                                                      PackagingStepSld.variables));
                                                             /* Logic modification other options.       */
        this.setResourceSldlogic(getDefaultDataset(step.getDatasets().get(SldlogicSldlogic),
                                                   this.getResourceSldlogic()));
                                                             /* Logic modification data set.            */
        this.getDefaultDatasets(step.getDatasets().get(SldlogicSteplib),
                                this.getResourceTasklib());
                                                             /* Update task library resources with      */
                                                             /*   steplib.                              */
        this.getDefaultDatasets(step.getDatasets().get(SldlogicTasklib),
                                this.getResourceTasklib());
                                                             /* Logic modification library resources.   */
        this.getBuildOptions()
            .setId(StringUtil.toTitle(step.getStepName()));  /* Compile, Create, & Assemble Options.    */
        // The parsed step name also becomes the build options id in title form, replacing the
        // StepLbl id set by init().
        this.setStepName(step.getStepName());                /* Tag name value.                         */
    }

    /**
     * Logic modification data, default values.
     */
    @Override
    public final void initDefault()
    {
        // Unlike init(), this sets the data set to "SLD" and adds one task library, "SLD.LOAD",
        // with zFolder false.
        this.optionOther = "";                               /* Logic modification other options.       */
        this.resourceSldlogic = "SLD";                       /* Logic modification data set.            */
        this.resourceTasklib = new ArrayList<ILanguageDataset>();
                                                             /* Logic modification library resources.   */
        this.resourceTasklib.add(new LanguageDataset("SLD.LOAD", false));
                                                             /* Task library, SLD.LOAD.                 */
        this.buildOptions = new PackagingBuildOptions(StepLbl);
                                                             /* Compile, Create, & Assemble Options.    */
        this.stepName = StepLbl;                             /* Tag name value.                         */
    }

    /**
     * Translation, Sld document language.
     * @param doc current document being managed.
     * @param languageElement container element.
     */
    @Override
    public final void createDocumentStep(Document doc,       /* Current document being managed.         */
                                         Element  languageElement)
                                                             /* Document container element.             */
    {
        // This writes one translator element named "sldlogic", with children in this order: build
        // options, the SLDOTHER parameter, the SLDLOGIC resource, then the TASKLIB libraries.
        // These are the same names the constructor reads.
        Element translatorElement = null;                    /* Translator element.                     */
        Element librariesElement = null;                     /* Libraries element.                      */
        Element parameterElement = null;                     /* Parameter element.                      */
        Element resourceElement = null;                      /* Resource element.                       */

        translatorElement = doc.createElement("translator");
                                                             /* Translator tag.                         */
        translatorElement.setAttribute("name",
                                       "sldlogic");
                                                             /* Logic Modification translator name.     */
        languageElement.appendChild(translatorElement);
                                                             /* Translator container tag.               */

        if (Verification.isNonNull(this.buildOptions))
        {
            // When the build options are null, no option elements are written.
            this.createDocumentOptions(doc,
                                       translatorElement,
                                       this.buildOptions);
        }

        // A blank value writes no parameter element, so reading the document back leaves
        // optionOther as it was.
        if (Verification.isNonBlank(this.optionOther))
        {
            parameterElement = doc.createElement("parameter");
                                                             /* Parameter tag.                          */
            parameterElement.setAttribute("name", 
                                          "SLDOTHER");       /* Logic modification other options name.  */
            parameterElement.setTextContent(this.optionOther);
                                                             /* Logic modification other options.       */
            translatorElement.appendChild(parameterElement);
                                                             /* Translator container tag.               */
        }

        if (Verification.isNonBlank(this.resourceSldlogic))
        {
            resourceElement = doc.createElement("resource");
                                                             /* Resource tag.                           */
            resourceElement.setAttribute("name", 
                                         SldlogicSldlogic);  /* Logic modification resource name.       */
            // The SLDLOGIC resource is always marked zFolder="true", while task library entries
            // carry each data set's own flag.
            resourceElement.setAttribute("zFolder",
                                         "true");            /* PDS, PDS member location.               */
            resourceElement.setTextContent(this.resourceSldlogic);
                                                             /* Logic modification sld file.            */
            translatorElement.appendChild(resourceElement);
                                                             /* Translator container tag.               */
        }

        // An empty list writes no libraries element at all.
        if (Verification.isNonEmpty(this.resourceTasklib))
        {
            librariesElement = doc.createElement("libraries");
                                                             /* Libraries tag.                          */
            librariesElement.setAttribute("name", 
                                          SldlogicTasklib);  /* Task libraries name.                    */
            translatorElement.appendChild(librariesElement); /* Libraries container tag.                */

            for (ILanguageDataset dataset : this.resourceTasklib)
            {
                resourceElement = doc.createElement("resource");
                                                             /* Resource tag.                           */
                resourceElement.setAttribute("zFolder",
                                             Boolean.toString(dataset.iszFolder()));
                                                             /* PDS, PDS member location.               */

                resourceElement.setTextContent(dataset.getDataset());
                                                             /* Data set name.                          */
                librariesElement.appendChild(resourceElement);
                                                             /* Resource container tag.                 */
            }
        }
    }

    /**
     * Parameter(s) from list.
     * @param packagingLanguage packaging language.
     * @param tokens list of acceptable token forms.
     * @param languageAttributes existing, sequential, language attribute string.
     * @param languageStarted language, tag bracket ordering.
     */
    @Override
    public final void createTokenListStep(IPackagingLanguage       packagingLanguage,
                                          List<IPackagingToken>    tokens,
                                          StringBuilder            languageAttributes,
                                          boolean                  languageStarted)
    {
        String                                languageCondition;
        String                                languageAttribute;

        // A blank condition adds nothing; a condition "X" appends ` cond.sldlogic="X"`.
        if (Verification.isNonBlank(languageCondition = this.createConditionAttribute(this.buildOptions)))
        {
            languageAttribute = String.format(" cond.sldlogic=\"%s\"",
                                              languageCondition);
            // Java passes the boolean by value, so the updated started flag stays in this method;
            // only the text appended to languageAttributes reaches the caller.
            languageStarted = this.appendAttribute(languageAttributes,
                                                   languageStarted,
                                                   languageAttribute);
                                                             /* Append parameter.                       */
        }
    }

    /**
     * Resource from list.
     * @param packagingLanguage packaging language.
     * @param tokens list of acceptable token forms.
     * @param resourceAttributes existing, sequential, resource attribute string.
     * @param resourceStarted resource, tag bracket ordering.
     */
    @Override
    public final void createTokenListStepResource(IPackagingLanguage       packagingLanguage,
                                                  List<IPackagingToken>    tokens,
                                                  StringBuilder            resourceAttributes,
                                                  boolean                  resourceStarted)
    {
        String                                resourceAttribute;

        if (Verification.isNonBlank(this.resourceSldlogic))
        {
            // With the default data set "SLD" this appends ` sldlogic.SLDLOGIC="SLD"`.
            resourceAttribute = String.format(" sldlogic.SLDLOGIC=\"%s\"",
                                              this.resourceSldlogic);
            resourceStarted = this.appendAttribute(resourceAttributes,
                                                   resourceStarted,
                                                   resourceAttribute);
                                                             /* Append parameter.                       */
        }

        // The TASKLIB token is added on every call, even when the library list is empty.
        tokens.add(this.createResourceTasklibElement("@RESOURCE_SLDLOGIC_TASKLIB@", /* Resource, Resource, library type,        */
                                                     "<dsn.sldlogic.TASKLIB>",      /*   begin.                                 */
                                                     "</dsn.sldlogic.TASKLIB>",     /*   end.                                   */
                                                     this.resourceTasklib));
    }

    /**
     * Convert Logic modification default parameters to packaging format.
     * @param packagingLanguage packaging language.
     * @param tokens list of acceptable token forms.
     * @param translatorAttributes existing, sequential, translator attribute string.
     * @param translatorStarted translator, tag bracket ordering.
     */
    @Override
    public void createTokenListStepTranslator(IPackagingLanguage    packagingLanguage,
                                             List<IPackagingToken>  tokens,
                                             StringBuilder          translatorAttributes,
                                             boolean                translatorStarted)
    {
        String                                translatorAttribute;

        if (Verification.isNonBlank(this.optionOther))
        {
            // Other options "A B" give ` variable.sldlogic.SLDOTHER="A B"`.
            translatorAttribute = String.format(" variable.sldlogic.SLDOTHER=\"%s\"",
                                                this.optionOther);
            translatorStarted = this.appendAttribute(translatorAttributes,
                                                     translatorStarted,
                                                     translatorAttribute);
                                                             /* Append parameter to translator.         */
        }

        // The two patterns take a string as argument 1 and an integer as argument 2, padded to two
        // digits; for example "P" and 3 give "P.sldlogic.TASKLIB" and "P.sldlogic.TASKLIB.DSN03".
        this.createTranslatorTasklibElement(packagingLanguage,
                                            tokens,
                                            "@TRANSLATOR_SLDLOGIC_TASKLIB@",
                                            "<alloc.sldlogic.tasklib>",
                                            "</alloc.sldlogic.tasklib>",
                                            "%1$s.sldlogic.TASKLIB",
                                            "%1$s.sldlogic.TASKLIB.DSN%2$02d",
                                            this.resourceTasklib);
                                                             /* Allocation, task library data sets.     */
    }

    /**
     * Logic modification other option(s) accessor.
     * @return String representing Logic modification other option(s).
     */
    public final String getOptionOther()
    {
        return optionOther;
    }

    /**
     * Set sldlogic other option(s).
     * @param sldOther new sldlogic other option(s).
     */
    public final void setOptionOther(String sldOther) 
    {
        this.optionOther = sldOther;
    }

    /**
     * Logic modification library resource, Logic modification.
     * @return String representing Logic modification data set name and sld file name.
     */
    public final String getResourceSldlogic()
    {
        return resourceSldlogic;
    }

    /**
     * Set logic modification library resource, Logic modification, data set name.
     * @param sldResource new Logic modification data set name(s).
     */
    public final void setResourceSldlogic(String sldResource) 
    {
        this.resourceSldlogic = sldResource;
    }

    /**
     * Logic modification library resources, task library array.
     * Elements are aggregates of dataset name, PDS,
     * and a boolean zFolder.
     * @return Object array of dataset to task library mappings.
     * @see LanguageDataset
     */
    public final List<ILanguageDataset> getResourceTasklib()
    {
        // This returns the list itself, not a copy, so a caller that changes it changes this step.
        return resourceTasklib;
    }

    /**
     * Set Logic modification library resources, completed
     * task library array.
     * @param tasklibs Object array, dataset to task library mappings.
     * @see #resourceTasklib
     * @see #getResourceTasklib()
     * @see LanguageDataset
     */
    public final void setResourceTasklib(List<ILanguageDataset> tasklibs)
    {
        // The given list is stored itself, so later changes by the caller show in this step.
        this.resourceTasklib = tasklibs;
    }

    private String                                     optionOther;
                                                             /* Logic modification other options.       */
    private String                                     resourceSldlogic;
                                                             /* Logic modification data set name.       */
    private List<ILanguageDataset>                     resourceTasklib;
                                                             /* Library resources, common for all       */
                                                             /*   Logic modification steps.             */
}

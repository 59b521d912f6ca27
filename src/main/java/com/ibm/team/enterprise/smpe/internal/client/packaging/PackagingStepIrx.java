/*
 * Models a REXX packaging step that runs IRXJCL with a SYSEXEC dataset, an optional TASKLIB list
 * and an extra option string. Its state comes from an imported language's "sysprint" translator,
 * from a parser step, or from fixed defaults. createDocumentStep writes it back under the same
 * names the constructor reads, while the createTokenList methods turn it into step-named
 * attributes and @RESOURCE_/@TRANSLATOR_ tokens for package build configuration.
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
import com.ibm.team.enterprise.smpe.common.IPackagingStepIrx;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * REXX类型的包步骤
 */
public class PackagingStepIrx extends PackagingStep implements IPackagingStepIrx {

    /** REXX类型的包步骤标签 */
    public static final String  StepLbl      = "Rexx";
    /** REXX类型的包步骤程序 */
    public static final String  StepPgm      = "IRXJCL";
    /** REXX步骤的SYSEXEC数据集 */
    public static final String  RexxSysexec  = "SYSEXEC";
    /** REXX步骤的TASKLIB数据集 */
    public static final String  RexxTasklib  = "TASKLIB";
    /** REXX步骤的STEPLIB数据集 */
    public static final String  RexxSteplib  = "STEPLIB";
    /** REXX步骤的已知变量列表 */
    private static final List<IPackagingVariables.Variable> variables = new ArrayList<IPackagingVariables.Variable>() {
        // The anonymous subclass adds no entries, so the list stays empty and
        // init(IPackagingParserStep) reports every parser parameter as an other option.
        private static final long serialVersionUID = 1L;
    };
    
    /** 包RX选项 */
    private String                      optionOther;
    /** REXX步骤的SYSEXEC资源 */
    private String                      resourceSysexec;
    /** REXX步骤的TASKLIB资源列表 */
    private List<ILanguageDataset>      resourceTasklib;

    public PackagingStepIrx() {
    }

    public PackagingStepIrx(IImportedLanguage importedLanguage) {
        super(importedLanguage);
        // Only a translator named "sysprint" is read. If none exists, the step name and other
        // fields stay null, and createDocumentStep checks them before writing each part.
        for (ILanguageTranslator translator : importedLanguage.getTranslators()) {
            if (translator.getName().equals("sysprint")) {
                // 构建选项
                buildOptions = new PackagingBuildOptions(StringUtil.toTitle("sysprint"));
                for (ILanguageOption option : translator.getOptions()) {
                    if (option.getName().equals("compile")) // COMPILE选项
                    {
                        buildOptions.setCompile(option.getState());
                        buildOptions.setCompileEnabled(option.getEnabled());
                    } else if (option.getName().equals("library")) // LIBRARY选项
                    {
                        buildOptions.setLibrary(option.getState());
                        buildOptions.setLibraryEnabled(option.getEnabled());
                    } else if (option.getName().equals("package")) // PACKAGE选项
                    {
                        buildOptions.setPackage(option.getState());
                        buildOptions.setPackageEnabled(option.getEnabled());
                    } else if (option.getName().equals("product")) // PRODUCT选项
                    {
                        buildOptions.setProduct(option.getState());
                        buildOptions.setProductEnabled(option.getEnabled());
                    } else if (option.getName().equals("refresh")) // REFRESH选项
                    {
                        buildOptions.setRefresh(option.getState());
                        buildOptions.setRefreshEnabled(option.getEnabled());
                    } else if (option.getName().equals("service")) // SERVICE选项
                    {
                        buildOptions.setService(option.getState());
                        buildOptions.setServiceEnabled(option.getEnabled());
                    } else if (option.getName().equals("unitfvt")) // UNITFVT选项
                    {
                        buildOptions.setUnitfvt(option.getState());
                        buildOptions.setUnitfvtEnabled(option.getEnabled());
                    }
                }
                // 参数
                for (ILanguageParameter parameter : translator.getParameters()) {
                    // Only PRTOTHER is read; if it appears more than once, the last value is kept.
                    if (parameter.getName().equals("PRTOTHER"))
                        setOptionOther(parameter.getValue());
                }
                // 资源数据集
                for (ILanguageResource resource : translator.getResources()) {
                    if (resource.getName().equals(RexxSysexec))
                        setResourceSysexec(resource.getValue());
                }
                //  资源列表
                for (ILanguageLibrary library : translator.getLibraries()) {
                    // Each TASKLIB library starts a fresh list, so with several TASKLIB entries
                    // only the last one's resources remain.
                    if (library.getName().equals(RexxTasklib)) {
                        resourceTasklib = new ArrayList<ILanguageDataset>();
                        for (ILanguageResource resource : library.getResources()) {
                            // Keeps each resource's zFolder flag so createDocumentStep can write
                            // it back unchanged.
                            ILanguageDataset dataset = new LanguageDataset(resource.getValue(), resource.iszFolder());
                            resourceTasklib.add(dataset);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void init() {
        // Empty strings and an empty list, rather than null, let the parser-based init fall back
        // on them and append into the list.
        optionOther = "";
        resourceSysexec = "";
        resourceTasklib = new ArrayList<>();
        buildOptions = new PackagingBuildOptions(StepLbl);
        stepName = StepLbl;
    }

    @Override
    public final void init(IPackagingParserStep packagingParserStep) {
        // Runs first so that getResourceSysexec and getResourceTasklib below return the empty
        // defaults instead of earlier values.
        init();
        // 包RX步骤的翻译器参数
        setOptionOther(getDefaultOtherParameters(packagingParserStep.getParameters(), variables));
        // 包RX步骤的资源数据集
        setResourceSysexec(getDefaultDataset(packagingParserStep.getDatasets().get(RexxSysexec), getResourceSysexec()));
        // 包RX步骤的TASKLIB或STEPLIB资源数据集
        getDefaultDatasets(packagingParserStep.getDatasets().get(RexxSteplib), getResourceTasklib());
        // STEPLIB datasets are added before TASKLIB datasets, so both end up in one TASKLIB list
        // in that order.
        getDefaultDatasets(packagingParserStep.getDatasets().get(RexxTasklib), getResourceTasklib());
        // The options id and step name both come from the parser step, replacing "Rexx"; later
        // token and attribute names use this name.
        getBuildOptions().setId(StringUtil.toTitle(packagingParserStep.getStepName()));
        setStepName(packagingParserStep.getStepName());
    }

    @Override
    public final void initDefault() {
        optionOther = "";
        // Same as init apart from a preset SYSEXEC dataset, so createTokenListStepResource writes
        // an SYSEXEC attribute even with no other input.
        resourceSysexec = "BLZ.SBLZEXEC";
        resourceTasklib = new ArrayList<>();
        buildOptions = new PackagingBuildOptions(StepLbl);
        stepName = StepLbl;
    }

    @Override
    public final void createDocumentStep(Document document, Element languageElement) {
        Element element = null;
        Element library = null;
        Element resource = null;
        /*
         * 语言定义
         *  &lt;translator name="sysprint"&gt;
         *      &lt;option enabled="true" state="true"&gt;compile&lt;/option&gt;
         *      ......
         *      &lt;option enabled="true" state="true"&gt;unitfvt&lt;/option&gt;
         *      &lt;parameter name="PRTOTHER"&gt;IRXOTHER&lt;/parameter&gt;
         *      &lt;resource name="SYSEXEC"&gt;IRXEXEC&lt;/resource&gt;
         *      &lt;libraries name="TASKLIB"&gt;
         *          &lt;resource&gt;RXTASK&lt;/resource&gt;
         *      &lt;/libraries&gt;
         *  &lt;/translator&gt;
         */
        // 翻译器
        Element translatorElement = null;
        // Children follow a fixed order: options, PRTOTHER parameter, SYSEXEC resource, then the
        // TASKLIB library; each part is written only when its value is present.
        translatorElement = document.createElement("translator");
        translatorElement.setAttribute("name", "sysprint");
        languageElement.appendChild(translatorElement);
        // 选项列表
        if (Verification.isNonNull(buildOptions))
            createDocumentOptions(document, translatorElement, buildOptions);
        // RX参数列表
        if (Verification.isNonBlank(optionOther)) {
            element = document.createElement("parameter");
            element.setAttribute("name", "PRTOTHER");
            element.setTextContent(optionOther);
            translatorElement.appendChild(element);
        }
        // RX资源列表
        if (Verification.isNonBlank(resourceSysexec)) {
            // 资源数据集
            resource = document.createElement("resource");
            resource.setAttribute("name", "SYSEXEC");
            // SYSEXEC is always marked as not a zFolder, since only its name is kept in this step.
            resource.setAttribute("zFolder", "false");
            resource.setTextContent(resourceSysexec);
            translatorElement.appendChild(resource);
        }
        // TASKLIB资源数据集
        if (Verification.isNonEmpty(resourceTasklib)) {
            library = document.createElement("libraries");
            library.setAttribute("name", "TASKLIB");
            translatorElement.appendChild(library);
            // TASKLIB资源列表
            for (ILanguageDataset dataset : resourceTasklib) {
                resource = document.createElement("resource");
                resource.setAttribute("zFolder", Boolean.toString(dataset.iszFolder()));
                resource.setTextContent(dataset.getDataset());
                library.appendChild(resource);
            }
        }
    }

    @Override
    public final void createTokenListStep(IPackagingLanguage packagingLanguage, List<IPackagingToken> languageTokenList, StringBuilder languageAttributes, boolean languageStarted) {
        // 包构建配置中的RX条件令牌
        String line;
        // With step "Rexx" and only compile switched off, the attribute becomes
        // cond.rexx="&lt;and&gt;...&lt;/and&gt;" holding one isfalse check; with every build type
        // on, nothing is added.
        if (Verification.isNonBlank(line = createConditionAttribute(buildOptions))) {
            String newAttribute = String.format(" cond.%s=\"%s\"", getStepName().toLowerCase(), line);
            languageStarted = appendAttribute(languageAttributes, languageStarted, newAttribute);
        }
    }

    @Override
    public final void createTokenListStepResource(IPackagingLanguage packagingLanguage, List<IPackagingToken> languageTokenList, StringBuilder languageAttributes, boolean languageStarted) {
        String line;
        // 输出SYSEXEC属性
        if (Verification.isNonBlank(resourceSysexec)) {
            // After initDefault this writes rexx.SYSEXEC="BLZ.SBLZEXEC" (trimmed by
            // appendAttribute).
            line = String.format(" %s.SYSEXEC=\"%s\"", getStepName().toLowerCase(), resourceSysexec);
            languageStarted = appendAttribute(languageAttributes, languageStarted, line);
        }
        // TASKLIB资源令牌
        languageTokenList.add(createResourceTasklibElement(String.format("@RESOURCE_%s_TASKLIB@", getStepName().toUpperCase()),
                String.format("<dsn.%s.TASKLIB>", getStepName().toLowerCase()), String.format("</dsn.%s.TASKLIB>", getStepName().toLowerCase()),
                resourceTasklib));
    }
    
    @Override
    public void createTokenListStepTranslator(IPackagingLanguage packagingLanguage, List<IPackagingToken> languageTokenList, StringBuilder languageAttributes, boolean languageStarted) {
        // IRXOTHER变量属性
        String line;
        if (Verification.isNonBlank(optionOther)) {
            // The option string is placed inside quotes as it stands, so for step "Rexx" and value
            // "X" the attribute is variable.rexx.IRXOTHER="X".
            line = String.format(" variable.%s.IRXOTHER=\"%s\"", getStepName().toLowerCase(), optionOther);
            languageStarted = appendAttribute(languageAttributes, languageStarted, line);
        }
        // TASKLIB翻译器令牌
        createTranslatorTasklibElement(packagingLanguage, languageTokenList,
                String.format("@TRANSLATOR_%s_TASKLIB@", getStepName().toUpperCase()),
                String.format("<alloc.%s.tasklib>", getStepName().toLowerCase()),
                String.format("</alloc.%s.tasklib>", getStepName().toLowerCase()),
                "%1$s.%3$s.TASKLIB", "%1$s.%3$s.TASKLIB.DSN%2$02d", resourceTasklib);
    }
    
    /*
     * 访问器
     */
    public final String getOptionOther() {
        return optionOther;
    }

    public final void setOptionOther(String optionOther) {
        this.optionOther = optionOther;
    }

    public final String getResourceSysexec() {
        return resourceSysexec;
    }

    public final void setResourceSysexec(String resourceSysexec) {
        this.resourceSysexec = resourceSysexec;
    }

    public final List<ILanguageDataset> getResourceTasklib() {
        return resourceTasklib;
    }

    public final void setResourceTasklib(List<ILanguageDataset> resourceTasklib) {
        this.resourceTasklib = resourceTasklib;
    }
}

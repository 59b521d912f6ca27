/*
 * Provides the shared base for packaging steps: a subclass fills the protected build options and
 * step name through one of its init methods, then its create methods turn that state into DOM
 * elements for a language definition and into attribute text and named tokens for package build
 * configuration. The helpers here build those pieces: appendAttribute joins attribute strings,
 * createConditionAttribute turns switched-off build types into an escaped condition, and the
 * resource and translator helpers render dataset lists as XML fragments. The remaining helpers
 * pick defaults from parser datasets and split parser parameters into known variables and the
 * rest.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.enterprise.smpe.common.IImportedLanguage;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingBuildOptions;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingParserStep;
import com.ibm.team.enterprise.smpe.common.IPackagingStep;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 包步骤基类<br>
 * 所有包步骤类都从这它继承并实现抽象方法
 */
public abstract class PackagingStep implements IPackagingStep {
    /** 包构建选项 */
    protected IPackagingBuildOptions buildOptions;
    /** 步骤名称 */
    protected String                 stepName;

    public PackagingStep() {
    }

    /**
     * Subclasses such as PackagingStepIrx call this and read the imported language themselves;
     * nothing is stored here.
     */
    public PackagingStep(IImportedLanguage importedLanguage) {
    }

    /** 初始化 */
    public abstract void init();

    /**
     * 用语言解析步骤初始化
     * @param packagingParserStep 语言解析步骤
     */
    public abstract void init(IPackagingParserStep packagingParserStep);

    /** 使用默认参数初始化 */
    public abstract void initDefault();

    /**
     * 将步骤的语言参数写入文档<br>
     * @param document             文档
     * @param languageElement      语言元素
     */
    @Override
    public abstract void createDocumentStep(Document document, Element languageElement);

    /**
     * 创建包构建配置Resource节使用的步骤令牌和属性<br>
     * @param packagingLanguage    包语言
     * @param tokenList            令牌列表
     * @param resourceAttributes   存放的资源属性
     * @param resourceStarted      是否有属性
     */
    @Override
    public abstract void createTokenListStepResource(IPackagingLanguage packagingLanguage, List<IPackagingToken> tokenList, StringBuilder resourceAttributes, boolean resourceStarted);

    /**
     * 创建包构建配置Translator节使用的步骤令牌和属性<br>
     * @param packagingLanguage    包语言
     * @param tokenList            令牌列表
     * @param translatorAttributes 存放的翻译属性
     * @param translatorStarted    是否有属性
     */
    @Override
    public abstract void createTokenListStepTranslator(IPackagingLanguage packagingLanguage, List<IPackagingToken> tokenList, StringBuilder translatorAttributes, boolean translatorStarted);

    /**
     * 创建包构建配置的属性令牌
     * @param translatorAttributes 存放的翻译属性
     * @param translatorStarted    是否有属性
     * @param element              属性数据
     * @return 是否有属性
     */
    protected boolean appendAttribute(StringBuilder translatorAttributes, boolean translatorStarted, String element) {
        // A separator goes only before the second and later attributes, so the first one starts
        // the builder with no leading break or tabs.
        if (translatorStarted) {
            // 属性分隔符
            translatorAttributes.append("\n\t\t\t\t");
        }
        // Trimming drops the leading space that callers put in their formats, so "
        // rexx.SYSEXEC=\"X\"" is stored as "rexx.SYSEXEC=\"X\"". The method always returns true,
        // which callers keep as the new started flag.
        translatorAttributes.append(element.trim());
        return true;
    }

    /**
     * 创建包构建配置选项令牌<br>
     * @param buildOptions 包构建选项
     * @return 构建配置选项令牌，
     */
    protected String createConditionAttribute(IPackagingBuildOptions buildOptions) {
        StringBuilder result = new StringBuilder();
        // Stays the empty string when all seven build types are on, which callers test with
        // isNonBlank to skip the condition attribute.
        String answer = "";
        // The template is already escaped for an XML attribute value. "&lt;", "&gt;" and "&quot;"
        // stand for markup characters and "&#9;" for a tab, so callers can place the result
        // between quotes as it is.
        String line = "\n&#9;&lt;isfalse value=&quot;${%s}&quot;/&gt;";
        // Each build type that is switched off adds one isfalse check on its ${isBuildType...}
        // property; build types that are on add nothing.
        if (!buildOptions.isCompile()) {
            result.append(String.format(line, "isBuildTypeCompile"));
        }
        if (!buildOptions.isLibrary()) {
            result.append(String.format(line, "isBuildTypeLibrary"));
        }
        if (!buildOptions.isPackage()) {
            result.append(String.format(line, "isBuildTypePackage"));
        }
        if (!buildOptions.isProduct()) {
            result.append(String.format(line, "isBuildTypeProduct"));
        }
        if (!buildOptions.isRefresh()) {
            result.append(String.format(line, "isBuildTypeRefresh"));
        }
        if (!buildOptions.isService()) {
            result.append(String.format(line, "isBuildTypeService"));
        }
        if (!buildOptions.isUnitfvt()) {
            result.append(String.format(line, "isBuildTypeUnitfvt"));
        }
        // The and wrapper is added only when at least one check was written, so with only compile
        // and library off the result holds two isfalse lines inside one and element.
        if (result.length() > 0) {
            result.insert(0, "&lt;and&gt;");
            result.append("\n&lt;/and&gt;");
            // 将系统换行符编码为XML字符引用
            class Separator {
                /**
                 * Each byte of the platform line separator becomes a decimal character reference,
                 * so "\n" yields "&#10;" and "\r\n" yields "&#13;&#10;". The output therefore
                 * depends on the platform that runs it.
                 */
                private final String separator;

                Separator() {
                    StringBuilder separator = new StringBuilder();
                    // Platform line separators are plain ASCII, so getBytes gives one byte per
                    // character and each byte's decimal value is its character code.
                    byte[] bytes = System.lineSeparator().getBytes();
                    for (int i = 0; i < bytes.length; ++i)
                        separator.append(String.format("&#%d;", bytes[i]));
                    this.separator = separator.toString();
                }

                public String getLineSeparator() {
                    return separator;
                }
            }
            // The "\n" characters are swapped out only after the and wrapper is added, so the
            // closing line break is encoded too. With a "\n" line separator and only compile
            // switched off, the result is "&lt;and&gt;&#10;&#9;&lt;isfalse
            // value=&quot;${isBuildTypeCompile}&quot;/&gt;&#10;&lt;/and&gt;".
            answer = result.toString().replace("\n", new Separator().getLineSeparator());
        }
        return answer;
    }

    /**
     * 将构建选项写入文档<br>
     * @param document             文档
     * @param element              翻译器元素
     * @param buildOptions         包构建选项
     */
    protected final void createDocumentOptions(Document document, Element element, IPackagingBuildOptions buildOptions) {
        // Writes exactly seven option elements in a fixed order: compile, library, package,
        // product, refresh, service, unitfvt. Each records whether the option can be changed
        // (enabled) and its current value (state), and its text is the option name that
        // PackagingStepIrx's constructor matches when it reads the translator back.
        Element option = null;
        option = document.createElement("option");
        option.setAttribute("enabled", Boolean.toString(buildOptions.isCompileEnabled()));
        option.setAttribute("state", Boolean.toString(buildOptions.isCompile()));
        option.setTextContent("compile");
        element.appendChild(option);
        option = document.createElement("option");
        option.setAttribute("enabled", Boolean.toString(buildOptions.isLibraryEnabled()));
        option.setAttribute("state", Boolean.toString(buildOptions.isLibrary()));
        option.setTextContent("library");
        element.appendChild(option);
        option = document.createElement("option");
        option.setAttribute("enabled", Boolean.toString(buildOptions.isPackageEnabled()));
        option.setAttribute("state", Boolean.toString(buildOptions.isPackage()));
        option.setTextContent("package");
        element.appendChild(option);
        option = document.createElement("option");
        option.setAttribute("enabled", Boolean.toString(buildOptions.isProductEnabled()));
        option.setAttribute("state", Boolean.toString(buildOptions.isProduct()));
        option.setTextContent("product");
        element.appendChild(option);
        option = document.createElement("option");
        option.setAttribute("enabled", Boolean.toString(buildOptions.isRefreshEnabled()));
        option.setAttribute("state", Boolean.toString(buildOptions.isRefresh()));
        option.setTextContent("refresh");
        element.appendChild(option);
        option = document.createElement("option");
        option.setAttribute("enabled", Boolean.toString(buildOptions.isServiceEnabled()));
        option.setAttribute("state", Boolean.toString(buildOptions.isService()));
        option.setTextContent("service");
        element.appendChild(option);
        option = document.createElement("option");
        option.setAttribute("enabled", Boolean.toString(buildOptions.isUnitfvtEnabled()));
        option.setAttribute("state", Boolean.toString(buildOptions.isUnitfvt()));
        option.setTextContent("unitfvt");
        element.appendChild(option);
    }

    /**
     * 创建SYSLIB步骤资源令牌<br>
     * 数据集列表为空时令牌值为空串
     * @param tokenName      令牌名称
     * @param elementStart   起始节点名称
     * @param elementEnd     结束节点名称
     * @param datasetList    数据集列表
     * @return 新的令牌
     */
    protected IPackagingToken createResourceSyslibElement(String tokenName, String elementStart, String elementEnd, List<ILanguageDataset> datasetList) {
        // Returns a token in both branches, so a caller always gets a token with this name; only
        // its value depends on the list.
        IPackagingToken token = null;
        if (!datasetList.isEmpty()) {
            StringBuilder newElement = new StringBuilder();
            // The format is completed per dataset below, adding zFolder="true" only for z/OS
            // folder datasets, so one dataset "A.B" that is not a folder gives the line
            // <xt:syslibDsDef dsn="A.B"/>.
            String defineLine = "<xt:syslibDsDef dsn=\"%s\"";
            newElement.append(elementStart);
            for (final ILanguageDataset dataset : datasetList) {
                if (dataset.iszFolder()) {
                    newElement.append("\n\t\t\t\t");
                    newElement.append(String.format(defineLine + " zFolder=\"true\"/>", dataset.getDataset()));
                } else {
                    newElement.append("\n\t\t\t\t");
                    newElement.append(String.format(defineLine + "/>", dataset.getDataset()));
                }
            }
            // Child lines use four tabs and the closing element three, matching the indentation of
            // the surrounding template.
            newElement.append("\n\t\t\t").append(elementEnd);
            token = new PackagingToken(tokenName, newElement.toString());
        } else {
            token = new PackagingToken(tokenName, "");
        }
        return token;
    }

    /**
     * 创建TASKLIB步骤资源令牌<br>
     * 数据集列表为空时令牌值为空串
     * @param tokenName      令牌名称
     * @param elementStart   起始节点名称
     * @param elementEnd     结束节点名称
     * @param datasetList    数据集列表
     * @return 新的令牌
     */
    protected IPackagingToken createResourceTasklibElement(String tokenName, String elementStart, String elementEnd, List<ILanguageDataset> datasetList) {
        IPackagingToken token = null;
        if (!datasetList.isEmpty()) {
            StringBuilder newElement = new StringBuilder();
            // Unlike the SYSLIB helper, the zFolder flag of each dataset is not written; only its
            // name appears.
            String defineLine = "<xt:tasklibDsDef dsn=\"%s\"/>";
            newElement.append(elementStart);
            for (final ILanguageDataset dataset : datasetList) {
                newElement.append("\n\t\t\t\t");
                newElement.append(String.format(defineLine, dataset.getDataset()));
            }
            newElement.append("\n\t\t\t").append(elementEnd);
            token = new PackagingToken(tokenName, newElement.toString());
        } else {
            token = new PackagingToken(tokenName, "");
        }
        return token;
    }

    /**
     * 创建TASKLIB步骤翻译器令牌<br>
     * 数据集列表为空时令牌值为空串
     * @param packagingLanguage 包语言
     * @param tokenList         令牌列表
     * @param tokenName         令牌名称
     * @param elementStart      起始节点名称
     * @param elementEnd        结束节点名称
     * @param defaultDataset    只有一个数据集时的名称格式化字符串（参数：语言ID、序号、步骤名）
     * @param defaultDatasets   有多个数据集时的名称格式化字符串（参数：语言ID、序号、步骤名）
     * @param datasetList    数据集列表
     */
    protected void createTranslatorTasklibElement(IPackagingLanguage packagingLanguage, List<IPackagingToken> tokenList, String tokenName, String elementStart, String elementEnd, String defaultDataset, String defaultDatasets, List<ILanguageDataset> datasetList) {
        // Adds the token straight to tokenList instead of returning it, and an empty list still
        // adds the token with an empty value.
        if (!datasetList.isEmpty()) {
            StringBuilder newElement = new StringBuilder();
            String datasetLine = "<ld:allocation dataSetDefinition=\"%s\"/>";
            String datasetName = null;
            String id = packagingLanguage.getLanguageId();
            newElement.append(elementStart);
            newElement.append("\n\t\t\t\t");
            newElement.append("<ld:concatenation name=\"TASKLIB\">");
            for (int index = 0; index < datasetList.size(); ++index) {
                // The generated names use only the list size and position, never the datasets' own
                // names. With language id "L1", step "Rexx" and the PackagingStepIrx formats, one
                // dataset gives "L1.rexx.TASKLIB" and two give "L1.rexx.TASKLIB.DSN00" and
                // "L1.rexx.TASKLIB.DSN01", since the index starts at 0.
                if (datasetList.size() > 1)
                    datasetName = String.format(defaultDatasets, id, index, getStepName().toLowerCase());
                else
                    datasetName = String.format(defaultDataset, id, index, getStepName().toLowerCase());
                newElement.append("\n\t\t\t\t\t");
                newElement.append(String.format(datasetLine, datasetName));
            }
            newElement.append("\n\t\t\t\t");
            newElement.append("</ld:concatenation>");
            newElement.append("\n\t\t\t");
            newElement.append(elementEnd);
            tokenList.add(new PackagingToken(tokenName, newElement.toString()));
        } else {
            tokenList.add(new PackagingToken(tokenName, ""));
        }
    }

    /**
     * 获取缺省数据集的名称<br>
     * 如果数据集列表为空则使用默认值
     * @param datasetList        数据集列表
     * @param defaultValue       默认值
     * @return 缺省数据
     */
    protected final String getDefaultDataset(List<ILanguageDataset> datasetList, String defaultValue) {
        // Only the first dataset is taken; any further ones are ignored, and a null or empty list
        // leaves the default unchanged.
        String resource = defaultValue;
        if (datasetList != null && datasetList.size() > 0) {
            resource = datasetList.get(0).getDataset();
        }
        return resource;
    }

    /**
     * 将非空的数据集列表加入实际数据集列表
     * @param datasetList        数据集列表
     * @param defaultValue       真实数据集列表
     */
    protected final void getDefaultDatasets(List<ILanguageDataset> datasetList, List<ILanguageDataset> defaultValue) {
        // Appends rather than replaces, so calling it for several lists collects them in call
        // order into the same target list, which must not be null.
        if (datasetList != null && datasetList.size() > 0) {
            defaultValue.addAll(datasetList);
        }
    }

    public final IPackagingBuildOptions getBuildOptions() {
        return buildOptions;
    }

    public final void setBuildOptions(IPackagingBuildOptions buildOptions) {
        this.buildOptions = buildOptions;
    }

    /**
     * Subclasses lower- or upper-case this value into attribute and token names, so it must be
     * set, as each init does, before any create method runs.
     */
    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    /**
     * 获取变量默认值
     * @param parameters 参数列表
     * @param variable   变量
     * @return 第一个匹配该变量的参数的值，没有匹配时返回null
     */
    protected final Object getDefaultParameter(List<String> parameters, IPackagingVariables.Variable variable) {
        // The first parameter that the variable accepts wins; later matching parameters are
        // ignored.
        for (final String parameter : parameters) {
            if (variable.isValid(parameter)) {
                return variable.get(parameter);
            }
        }
        return null;
    }

    /**
     * 获取其它参数列表
     * @param parameters 参数列表
     * @param variables  已知变量列表
     * @return 不匹配任何变量的参数，以逗号分隔
     */
    protected final String getDefaultOtherParameters(List<String> parameters, List<IPackagingVariables.Variable> variables) {
        StringBuilder result = new StringBuilder();
        // Keeps the input order and joins unmatched parameters with commas, so ["A","B"] with no
        // matching variable gives "A,B" and an empty list gives "".
        for (final String parameter : parameters) {
            boolean isOther = true;
            for (final IPackagingVariables.Variable variable : variables) {
                if (variable.isValid(parameter)) {
                    isOther = false;
                    break;
                }
            }
            if (isOther) {
                if (result.length() > 0)
                    result.append(",");
                result.append(parameter);
            }
        }
        return result.toString();
    }
}

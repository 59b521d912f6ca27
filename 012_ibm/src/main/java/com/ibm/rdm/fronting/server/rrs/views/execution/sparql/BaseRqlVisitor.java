/*
 * Shared base for visitors that turn RQL field expressions into SPARQL. It derives variable names
 * for fields from VarGen and the current GenContext suffix. It chooses the predicate that reaches
 * a field's underlying value, which is title for ofType and sameAs or value for enumerations. It
 * records which field and suffix combinations have already been generated, and it wraps
 * string-typed variables in an xsd:string cast. Its methods cast the RQL Context to GenContext, so
 * every caller must pass a GenContext.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.sparql;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.views.AttributeDefinitionDetails;
import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.fronting.server.rrs.views.execution.types.IViewExecutionTypeModel;
import com.ibm.rdm.fronting.server.rrs.views.execution.types.ViewExecutionTypeModel;
import com.ibm.rdm.fronting.server.rrs.views.execution.types.ViewExecutionWellKnownTypeModel;
import com.ibm.rdm.rql.expr.op.Op;
import com.ibm.rdm.rql.expr.value.FieldValue;
import com.ibm.rdm.rql.expr.value.UriValue;
import com.ibm.rdm.rql.expr.value.Value;
import com.ibm.rdm.rql.expr.visitor.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseRqlVisitor {

    /**
     * Default type model, used for enum checks and attribute lookups; setTypeModel can replace it.
     */
    protected IViewExecutionTypeModel typeModel = new ViewExecutionTypeModel();
    protected VarGen varGen = new VarGen();
    protected IVarManager varManager = new VarManager(typeModel);

    
    /**
     * Full ofType URI, compared directly with a field's getField value.
     */
    private static final String RM_OF_TYPE = ViewNs.RM_NAMESPACE + "ofType";
    
    private static final String SPARQL_STRING_CAST_OPEN = "xsd:string(";
    private static final String SPARQL_STRING_CAST_CLOSE = ")";

    private Set<String> generatedLinkFields = new HashSet<String>();
    /**
     * Keys are a field name plus an optional variable suffix, filled by markGenerated and read by
     * isGenerated.
     */
    private Set<String> generatedFields = new HashSet<String>();
    
    protected static final String BOUND_ARTIFACT_SUFFIX = "_boundArtifact";

    
    protected boolean hasUnderlyingValue(FieldValue fieldValue, Context context) {
        if (getUnderlyingValuePredicate(fieldValue, context) != null)
            return true;
        return false;
    }
    
    protected String getUnderlyingValuePredicate(FieldValue fieldValue, Context context) {
        fieldValue = fieldValue.getLastPart();
        if (fieldValue == null)
            return null;
        if (isRmOfType(fieldValue)) {
            return "dcterms:title";
        }
        if (typeModel.isEnumType(fieldValue, context)) {
            boolean useSameAs = false;
            // only the first (in)equality on this field decides: non-internal URI values compare via owl:sameAs
            List<Op> ops = ((GenContext) context).getQuery().getWhere().getOps();
            for (Op op : ops) {
                boolean isEquality = "=".equals(op.getOp()) || "!=".equals(op.getOp());
                if (fieldValue.equals(op.getE1AsField()) && isEquality) {
                    Value e2 = Value.create(context, op.getModel(), op.getE2());
                    if (e2 instanceof UriValue) {
                        String uri = ((UriValue) e2).getUri();
                        if (!ViewExecutionWellKnownTypeModel.getInstance().isInternalType(uri)) {
                            useSameAs = true;
                        }
                    }
                    break;
                }
            }
            return useSameAs ? "owl:sameAs" : "rdf:value";            
        }
        return null;
    }

    protected boolean isRmOfType(FieldValue field) {
        String type = field.getField();
        return RM_OF_TYPE.equals(type);
    }

    /**
     * Returns the "uv" variable when the field has an underlying-value predicate, and the plain
     * "v" variable otherwise.
     */
    protected String getValueOrUnderlyingValueVariable(FieldValue field, Context context) {
        String var;
        if (hasUnderlyingValue(field, context)) {
            var = getUnderlyingValueVariable(context, field);
        } else {
            var = getValueVariable(context, field);
        }
        return var;
    }
    
    /**
     * Key example: field name "foo" with suffix "_2" gives "foo_2", and a null suffix gives "foo".
     */
    protected boolean isGenerated(FieldValue field, String varSuffix) {
        return generatedFields.contains(field.getName() + (varSuffix == null ? "" : varSuffix));
    }
    
    protected void markGenerated(FieldValue field, String varSuffix) {
        generatedFields.add(field.getName() + (varSuffix == null ? "" : varSuffix));        
    }

    /**
     * When reuse is enabled and the field is boundArtifact, the fixed ?B1 is returned and nothing
     * is mapped. Otherwise the name is "?" plus the object, an underscore and the VarGen name for
     * the field, followed by the context suffix unless that suffix is _boundArtifact. For example,
     * object R1, generated name v2 and suffix "_x" give "?R1_v2_x". The name is then registered
     * with GenContext against the field.
     */
    public String getValueVariable(Context context, FieldValue field) {
        GenContext genContext = (GenContext) context;
        String vv;
        String object = field.getObject();
        String fieldUrl = field.getField();

        if (!genContext.isReuseEnabled() || fieldUrl == null || !fieldUrl.equals(RRMModules.boundArtifact.getURI())) {
            if (fieldUrl == null)
                vv = "?" + object;
            else {
                String var = varGen.getVar("v", field.getField());
                vv = "?" + object + "_" + var;
            }
            String varSuffix = genContext.getVarSuffix();
            if (varSuffix != null && !varSuffix.equals(BOUND_ARTIFACT_SUFFIX))
                vv += varSuffix;
            genContext.mapVarToField(vv, field);
        }
        else {
            vv = "?B1";
        }
        return vv;
    }

    /**
     * Built the same way as getValueVariable but with the "uv" prefix; it has no ?B1 case and is
     * not registered with mapVarToField.
     */
    protected String getUnderlyingValueVariable(Context context, FieldValue field) {
        GenContext genContext = (GenContext) context;
        String vv;
        String object = field.getObject();
        String fieldUrl = field.getField();

        if (fieldUrl == null)
            vv = "?" + object;
        else {
            String var = varGen.getVar("uv", field.getField());
            vv = "?" + object + "_" + var;
        }
        String varSuffix = genContext.getVarSuffix();
        if (varSuffix != null && !varSuffix.equals(BOUND_ARTIFACT_SUFFIX))
            vv += varSuffix;
        return vv;
    }

    /**
     * Example: if VarGen knows ?R1_v1 as a non-enum xsd:string attribute, the result is
     * "xsd:string(?R1_v1)"; any other input is returned unchanged.
     */
    protected String castIfString(String lhs) {
        if (isString(lhs))
            return SPARQL_STRING_CAST_OPEN + lhs + SPARQL_STRING_CAST_CLOSE;
        else
            return lhs;
    }

    /**
     * Checks only the cast prefix, so any expression starting with "xsd:string(" counts as cast.
     */
    protected static boolean isCasted(String expression) {
        return expression.startsWith(SPARQL_STRING_CAST_OPEN);
    }

    /**
     * String means an attribute definition is known to VarGen for this variable, is not an
     * enumeration, and has the XSD string type URI.
     */
    protected boolean isString(String var) {
        AttributeDefinitionDetails ad = varGen.getAttributeDefintion(var);
        boolean isString = ad != null && !ad.isEnumType() && XSDDatatype.XSDstring.getURI().equals(ad.getType());

        return isString;
    }

    public void setTypeModel(IViewExecutionTypeModel tm) {
        this.typeModel = tm;
    }
    
    /**
     * Wraps the well-known URL in angle brackets to form a field and returns the URL of the
     * attribute definition the type model resolves for it.
     */
    protected String getAttributeDefinitionUrl(String wellKnownUrl, Context context) {
        FieldValue fv = new FieldValue();
        fv.setField("<"+wellKnownUrl+">");
        AttributeDefinitionDetails ad = typeModel.getAttributeDefinition(fv, context);
        
        String url = ad.getUrl();
        
        return url;
    }
    
    /**
     * A leading "?" is ignored. Objects starting with "L" are links and map to rm:Link; all others
     * take the artifact type from GenContext.
     */
    protected String objType(Context context, String object) {
        GenContext genContext = (GenContext) context;
        if (object.startsWith("?"))
            object = object.substring(1);
        
        if (object.startsWith("L"))
            return "rm:Link";
        return genContext.getArtifactType(true);
    }

    public IViewExecutionTypeModel getTypeModel() {
        return typeModel;
    }
    
}

/*
 * Builds one EMF package that describes the node classes of a query's syntax tree, from the spec
 * table in specs(), and registers it under its namespace URI in EMF's global package registry. The
 * constructor runs in two passes: first it makes one EClass per spec and maps it both ways to its
 * Java class, then it adds supertypes and features. This lets a spec name a supertype or a
 * reference type wherever that type sits in the table. A factory installed on the package uses the
 * reverse map, so nodes that EMF creates from an EClass are instances of the real Java node
 * classes.
 */
package com.ibm.team.repository.common.internal.queryast;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The classes of a query's syntax tree and their features, as an EMF package. Each node class
 * has one class here with the same name; a feature is an attribute (string, int, boolean, or a
 * Java object that is not saved) or a contained reference to other nodes, one or many.
 */
public final class QueryastPackage {

	public static final String eNAME = "queryast"; //$NON-NLS-1$

	/**
	 * Key under which the constructor puts the package into EPackage.Registry.INSTANCE; anything
	 * that looks the package up by URI must use this same string.
	 */
	public static final String eNS_URI = "com.ibm.team.repository.queryast"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "queryast"; //$NON-NLS-1$

	/**
	 * Node class, its superclass among the nodes (null for none), whether it is abstract, and its
	 * own features written "name:kind:type": kind S string, I int, B boolean, O Java object, R one
	 * contained node, L many contained nodes.
	 */
	private static final class ClassSpec {
		final Class<?> javaClass;
		/**
		 * Must itself be the javaClass of some spec, because the second pass looks it up in the
		 * map that the first pass built from the table.
		 */
		final Class<?> superClass;
		final boolean isAbstract;
		final String[] features;

		ClassSpec(Class<?> javaClass, Class<?> superClass, boolean isAbstract, String[] features) {
			this.javaClass = javaClass;
			this.superClass = superClass;
			this.isAbstract = isAbstract;
			this.features = features;
		}
	}

	/**
	 * Only the type part of R and L features is read, and it must be the simple class name of a
	 * spec in this table. For S, I, B and O features the type part is never read. For example,
	 * "kind:O:ElementType" becomes a plain Java-object attribute, and the name ElementType is not
	 * checked.
	 */
	private static ClassSpec[] specs() {
		return new ClassSpec[] {
			new ClassSpec(SelectionElement.class, null, true, new String[] {}),
			new ClassSpec(QueryDataElement.class, SelectionElement.class, true, new String[] {}),
			new ClassSpec(FilterElement.class, QueryDataElement.class, true, new String[] {}),
			new ClassSpec(FeaturePath.class, FilterElement.class, false, new String[] {"path:S:String", "kind:O:ElementType", "pathRootItemType:O:IItemType", "itemType:O:IItemType", "allItemTypes:O:List", "many:B:"}),
			new ClassSpec(InputArg.class, FilterElement.class, false, new String[] {"num:I:", "kind:O:ElementType"}),
			new ClassSpec(StringInputArg.class, InputArg.class, false, new String[] {}),
			new ClassSpec(UUIDInputArg.class, InputArg.class, false, new String[] {}),
			new ClassSpec(DateTimeInputArg.class, InputArg.class, false, new String[] {}),
			new ClassSpec(NumericInputArg.class, InputArg.class, false, new String[] {}),
			new ClassSpec(BooleanInputArg.class, InputArg.class, false, new String[] {}),
			new ClassSpec(EnumInputArg.class, InputArg.class, false, new String[] {}),
			new ClassSpec(ItemHandleInputArg.class, InputArg.class, false, new String[] {}),
			new ClassSpec(ItemTypeInputArg.class, InputArg.class, false, new String[] {}),
			new ClassSpec(Literal.class, FilterElement.class, false, new String[] {"kind:O:ElementType", "stringValue:S:String"}),
			new ClassSpec(StringLiteral.class, Literal.class, false, new String[] {}),
			new ClassSpec(UUIDLiteral.class, Literal.class, false, new String[] {}),
			new ClassSpec(DateTimeLiteral.class, Literal.class, false, new String[] {}),
			new ClassSpec(NumericLiteral.class, Literal.class, false, new String[] {}),
			new ClassSpec(BooleanLiteral.class, Literal.class, false, new String[] {}),
			new ClassSpec(EnumLiteral.class, Literal.class, false, new String[] {}),
			new ClassSpec(ItemTypeLiteral.class, Literal.class, false, new String[] {}),
			new ClassSpec(ScalarFunction.class, FilterElement.class, false, new String[] {"function:O:ScalarFunctionType", "args:L:QueryDataElement"}),
			new ClassSpec(StringScalarFunction.class, ScalarFunction.class, false, new String[] {}),
			new ClassSpec(NumericScalarFunction.class, ScalarFunction.class, false, new String[] {}),
			new ClassSpec(PseudoVariable.class, FilterElement.class, true, new String[] {"feature:R:FeaturePath"}),
			new ClassSpec(ItemTypePseudoVariable.class, PseudoVariable.class, false, new String[] {}),
			new ClassSpec(AggregateFunction.class, QueryDataElement.class, false, new String[] {"function:O:AggregateFunctionType", "field:R:QueryDataElement", "distinct:B:"}),
			new ClassSpec(Count.class, AggregateFunction.class, false, new String[] {}),
			new ClassSpec(Predicate.class, null, true, new String[] {}),
			new ClassSpec(BasicComparison.class, Predicate.class, false, new String[] {"lhs:R:QueryDataElement", "rhs:R:QueryDataElement", "operator:O:ComparisonOp"}),
			new ClassSpec(BasicComparisonStateExtension.class, BasicComparison.class, false, new String[] {"key:R:QueryDataElement"}),
			new ClassSpec(BinaryConditionalExpression.class, Predicate.class, false, new String[] {"lhs:R:Predicate", "rhs:R:Predicate", "operator:O:BinaryOp"}),
			new ClassSpec(UnaryConditonalExpression.class, Predicate.class, false, new String[] {"predicate:R:Predicate"}),
			new ClassSpec(Not.class, UnaryConditonalExpression.class, false, new String[] {}),
			new ClassSpec(SimplePredicate.class, Predicate.class, true, new String[] {"not:B:"}),
			new ClassSpec(InList.class, SimplePredicate.class, false, new String[] {"field:R:FeaturePath", "values:L:QueryDataElement", "inputValueSource:O:IInListValueSource"}),
			new ClassSpec(InListStateExtension.class, InList.class, false, new String[] {"key:R:QueryDataElement"}),
			new ClassSpec(IsNull.class, SimplePredicate.class, false, new String[] {"feature:R:FeaturePath"}),
			new ClassSpec(IsNullStateExtension.class, IsNull.class, false, new String[] {"key:R:QueryDataElement"}),
			new ClassSpec(IsEmpty.class, SimplePredicate.class, false, new String[] {"feature:R:FeaturePath"}),
			new ClassSpec(IsMemberOf.class, SimplePredicate.class, false, new String[] {"elementPath:R:QueryDataElement", "collectionPath:R:FeaturePath"}),
			new ClassSpec(IsTypeOf.class, SimplePredicate.class, false, new String[] {"feature:R:FeaturePath", "type:R:FilterElement"}),
			new ClassSpec(Like.class, SimplePredicate.class, false, new String[] {"expression:R:QueryDataElement", "pattern:R:QueryDataElement", "escape:R:QueryDataElement", "ignoreCase:B:"}),
			new ClassSpec(LikeStateExtension.class, Like.class, false, new String[] {"key:R:QueryDataElement"}),
			new ClassSpec(IsMissing.class, SimplePredicate.class, false, new String[] {"feature:R:FeaturePath"}),
			new ClassSpec(KeyExists.class, SimplePredicate.class, false, new String[] {"feature:R:FeaturePath", "key:R:QueryDataElement"}),
			new ClassSpec(InConfiguration.class, SimplePredicate.class, false, new String[] {"feature:R:FeaturePath", "configuration:R:FilterElement"}),
			new ClassSpec(Exists.class, SimplePredicate.class, false, new String[] {"model:O:IItemQueryModel", "lhs:R:QueryDataElement", "rhs:R:QueryDataElement", "predicate:R:Predicate"}),
			new ClassSpec(OrderBy.class, null, false, new String[] {"field:R:FeaturePath", "asc:B:", "useLocale:B:"}),
			new ClassSpec(OrderByStateExtensions.class, OrderBy.class, false, new String[] {"key:R:QueryDataElement"}),			new ClassSpec(AstQuery.class, null, false, new String[] {"filter:R:Predicate", "selectList:L:SelectionElement", "orderBys:L:OrderBy", "groupBys:L:QueryDataElement", "having:R:Predicate", "targetPath:R:FeaturePath", "distinct:B:", "resultLimit:I:", "rootItemType:O:IItemType", "redactionRule:O:RedactionRule", "queryAgainstAllStreams:B:", "queryAgainstAllStreamsAndBaselines:B:", "argCount:I:", "maxQueryTime:I:"}),
		};
	}

	/**
	 * Built when the class is first used, so the global registration in the constructor happens at
	 * that moment. Any error in the spec table surfaces there as an initializer error.
	 */
	public static final QueryastPackage eINSTANCE = new QueryastPackage();

	private final EPackage ePackage;

	/**
	 * Java class to EClass. Filled in the first pass, then read by the second pass for supertypes
	 * and by getEClassFor.
	 */
	private final Map<Class<?>, EClass> classes = new HashMap<Class<?>, EClass>();

	/**
	 * EClass to Java class. Read only by NodeFactory.create to pick the class to instantiate.
	 */
	private final Map<EClass, Class<?>> javaClasses = new HashMap<EClass, Class<?>>();

	private QueryastPackage() {
		EcoreFactory f = EcoreFactory.eINSTANCE;
		ePackage = f.createEPackage();
		ePackage.setName(eNAME);
		ePackage.setNsURI(eNS_URI);
		ePackage.setNsPrefix(eNS_PREFIX);
		ClassSpec[] specs = specs();
		// First pass: every EClass is added to the package before any feature is built, because
		// eClassifier resolves reference types through the package by name.
		for (ClassSpec each : specs) {
			EClass eClass = f.createEClass();
			eClass.setName(each.javaClass.getSimpleName());
			eClass.setAbstract(each.isAbstract);
			ePackage.getEClassifiers().add(eClass);
			classes.put(each.javaClass, eClass);
			javaClasses.put(eClass, each.javaClass);
		}
		// Second pass: supertypes and features. Both rely on the maps and classifiers being
		// complete, so both must run after the first pass.
		for (ClassSpec each : specs) {
			EClass eClass = classes.get(each.javaClass);
			if (each.superClass != null) {
				eClass.getESuperTypes().add(classes.get(each.superClass));
			}
			for (String feature : each.features) {
				// The limit -1 keeps trailing empty strings. "many:B:" splits into ["many", "B",
				// ""], so parts[2] exists even when the type part is empty.
				String[] parts = feature.split(":", -1); //$NON-NLS-1$
				String name = parts[0];
				char kind = parts[1].charAt(0);
				// R and L features become containment references. In EMF, a contained node belongs
				// to exactly one container at a time.
				if (kind == 'R' || kind == 'L') {
					EReference ref = f.createEReference();
					ref.setName(name);
					ref.setContainment(true);
					// A type name with no class in the package throws IllegalStateException here,
					// which stops class initialization.
					ref.setEType(eClassifier(parts[2]));
					// EMF treats an upper bound of -1 as unbounded, so L gives a many-valued list
					// and R gives a single node.
					ref.setUpperBound(kind == 'L' ? -1 : 1);
					eClass.getEStructuralFeatures().add(ref);
				} else {
					EAttribute att = f.createEAttribute();
					att.setName(name);
					switch (kind) {
					case 'S':
						att.setEType(EcorePackage.Literals.ESTRING);
						break;
					case 'I':
						att.setEType(EcorePackage.Literals.EINT);
						break;
					case 'B':
						att.setEType(EcorePackage.Literals.EBOOLEAN);
						break;
					default:
						att.setEType(EcorePackage.Literals.EJAVA_OBJECT);
						// Java-object attributes are transient, so EMF serialization leaves them
						// out.
						att.setTransient(true);
					}
					eClass.getEStructuralFeatures().add(att);
				}
			}
		}
		// Set only after all classes exist. From this point, creating an object through the
		// package's factory uses NodeFactory.
		ePackage.setEFactoryInstance(new NodeFactory());
		// Registering replaces whatever package was already held under the same URI.
		EPackage.Registry.INSTANCE.put(eNS_URI, ePackage);
	}

	private EClassifier eClassifier(String name) {
		// Finds classifiers by simple name. This works only for classes added in the first pass.
		EClassifier c = ePackage.getEClassifier(name);
		if (c == null) {
			throw new IllegalStateException("No query node class " + name); //$NON-NLS-1$
		}
		return c;
	}

	/**
	 * @return the EMF package of the query nodes
	 */
	public EPackage getEPackage() {
		return ePackage;
	}

	/**
	 * @return the class of the given node class
	 */
	public EClass getEClassFor(Class<?> javaClass) {
		// Only Java classes that have their own spec in the table are found. A subclass of such a
		// class without its own spec throws here.
		EClass eClass = classes.get(javaClass);
		if (eClass == null) {
			throw new IllegalArgumentException("Not a query node class: " + javaClass.getName()); //$NON-NLS-1$
		}
		return eClass;
	}

	/**
	 * Makes the node of the Java class of a node class, as EMF does when it copies a tree.
	 */
	private final class NodeFactory extends EFactoryImpl {

		@Override
		public EObject create(EClass eClass) {
			// Null for an EClass that did not come from this table; that case falls back to the
			// default EMF creation.
			Class<?> javaClass = javaClasses.get(eClass);
			if (javaClass == null) {
				return super.create(eClass);
			}
			try {
				// Needs an accessible no-argument constructor on the node class. A spec marked
				// abstract, such as Predicate, corresponds to an abstract Java class, so creating
				// it throws InstantiationException and is reported as IllegalArgumentException.
				return (EObject) javaClass.newInstance();
			} catch (InstantiationException e) {
				throw new IllegalArgumentException("The class " + eClass.getName() + " is abstract", e); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

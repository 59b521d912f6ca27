/*
 * Defines a fixed vocabulary of RDF resources for units, each a Jena Resource whose URI is the
 * string NS followed by '#' and a fragment. The nested Unit class builds every resource in its
 * static initializer from one private default Model, in textual order, so the model field must be
 * assigned before the first createResource call runs. Nothing here reads or writes RDF data.
 * Callers use the constants as subjects, objects or comparison keys in their own models. The outer
 * class holds no state and only scopes Unit, so references take the form Qudt.Unit.Meter.
 */
package com.ibm.team.server.monitoring.oslc.schemas;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * NASA QUDT, constants and operations for the Unit sub-schema.
 * <a href="http://data.nasa.gov/qudt/owl/unit">Unit schema</a> used by QUDT
 */
public class Qudt {

    /** Set of units used for measurementes. */
    public static class Unit {

        /**
         * Single in-memory model that serves only as a factory for the resources below. It is
         * declared first because static fields initialize in textual order, and every later
         * initializer dereferences it. If this declaration were moved below NAMESPACE or any unit,
         * the first createResource call would see null. Class initialization would then fail with
         * ExceptionInInitializerError, and every later use of Unit would throw
         * NoClassDefFoundError. Creating a resource adds no statements, so this model stays empty
         * unless code calls addProperty on one of the constants.
         */
        private static Model m_model = ModelFactory.createDefaultModel();

        /** The namespace of the vocabulary as a string */
        public static final String NS = "http://data.nasa.gov/qudt/owl/unit";


        /** The namespace of the vocabulary as a string */
        public static String getURI() {
        	// Returns the same constant as NS, with no trailing '#'. Calling this method
        	// initializes Unit, which reading NS does not. NS is a compile-time constant that
        	// javac inlines into callers, so code that only reads Unit.NS never loads the class or
        	// builds the model. A call here creates every resource first. Callers building a unit
        	// URI from this value must append '#' and the fragment themselves; for example,
        	// getURI() + "#Meter" gives the same string as Meter.getURI().
        	return NS;
        }
        
        /** The namespace of the vocabulary as a resource */
        public static final Resource NAMESPACE = m_model.createResource( NS );
        /**
         * A plain String, not a Resource, so it never passes through the model and creates
         * nothing. Like NS, it is a compile-time constant, and reading it does not initialize the
         * class. It holds free text in a version-control keyword format, and nothing in this class
         * parses or compares it.
         */
        public static final String VERSION_INFO = "$Id: n1unit.n3 85 2010-02-16 15:59:30Z sampleuser $";
        
        /**
         * The URI of this first unit resource is NS followed by "#Abampere". The argument is a
         * constant expression, so the concatenation happens at compile time and the only runtime
         * work is the createResource call on the shared model. The result is a URI node, not a
         * blank node, so isURIResource() is true and getLocalName() yields "Abampere". It does not
         * equal NAMESPACE, whose URI is NS with no fragment. Jena's getNameSpace() for it also
         * differs from NS, because that split keeps the '#' on the namespace side.
         */
        public static final Resource Abampere = m_model.createResource(NS + "#Abampere");
        
        /**
         * Here the field name and the text after '#' match character for character, so the URI
         * ends in "#AbamperePerSquareCentimeter". Lookups against data from elsewhere compare the
         * whole URI string. A fragment in incoming RDF that is cased or spelled differently, such
         * as one with a lower-case 'p' in "Per", names a different resource and is not equal to
         * this constant.
         */
        public static final Resource AbamperePerSquareCentimeter = m_model.createResource(NS + "#AbamperePerSquareCentimeter");
        
        public static final Resource Abcoulomb = m_model.createResource(NS + "#Abcoulomb");
        
        public static final Resource AbcoulombPerSquareCentimeter = m_model.createResource(NS + "#AbcoulombPerSquareCentimeter");
        
        public static final Resource Abfarad = m_model.createResource(NS + "#Abfarad");
        
        public static final Resource AbfaradPerCentimeter = m_model.createResource(NS + "#AbfaradPerCentimeter");
        
        public static final Resource Abhenry = m_model.createResource(NS + "#Abhenry");
        
        public static final Resource Abohm = m_model.createResource(NS + "#Abohm");
        
        public static final Resource Absiemen = m_model.createResource(NS + "#Absiemen");
        
        public static final Resource Abtesla = m_model.createResource(NS + "#Abtesla");
        
        public static final Resource Abvolt = m_model.createResource(NS + "#Abvolt");
        
        public static final Resource AbvoltCentimeter = m_model.createResource(NS + "#AbvoltCentimeter");
        
        public static final Resource AbvoltPerCentimeter = m_model.createResource(NS + "#AbvoltPerCentimeter");
        
        public static final Resource AbvoltSecond = m_model.createResource(NS + "#AbvoltSecond");
        
        /**
         * Resources compare by URI through equals(), not by identity. A resource for NS + "#Acre"
         * created from any other Model equals this constant, yet == gives false because the
         * objects differ. Code that tests query results against these constants should therefore
         * use equals() or compare getURI() strings. hashCode() also follows the URI, so the
         * constants work as keys in hash-based maps alongside resources read from other models.
         */
        public static final Resource Acre = m_model.createResource(NS + "#Acre");
        
        public static final Resource AcreFoot = m_model.createResource(NS + "#AcreFoot");
        
        /**
         * Currency entries such as this one share the list with the other entries, and nothing in
         * the code separates the two kinds. A caller that accepts only some constants must keep
         * its own set of them. The URI is NS + "#Afghani", built like its neighbours. The resource
         * has no properties in the model, so nothing on it marks what kind of entry it is.
         */
        public static final Resource Afghani = m_model.createResource(NS + "#Afghani");
        
        public static final Resource AlgerianDinar = m_model.createResource(NS + "#AlgerianDinar");
        
        /**
         * Adding data through a constant writes into the private shared model, not into the
         * caller's model. Ampere.addProperty(p, o) puts the statement in the model created above,
         * where no other code here reads it. To attach facts to this unit in your own model, call
         * yourModel.add(Ampere, p, o). Alternatively, use Ampere.inModel(yourModel), which yields
         * a resource with the same URI bound to that model.
         */
        public static final Resource Ampere = m_model.createResource(NS + "#Ampere");
        
        public static final Resource AmpereHour = m_model.createResource(NS + "#AmpereHour");
        
        public static final Resource AmperePerDegree = m_model.createResource(NS + "#AmperePerDegree");
        
        public static final Resource AmperePerJoule = m_model.createResource(NS + "#AmperePerJoule");
        
        public static final Resource AmperePerMeter = m_model.createResource(NS + "#AmperePerMeter");
        
        public static final Resource AmperePerRadian = m_model.createResource(NS + "#AmperePerRadian");
        
        public static final Resource AmperePerSquareMeter = m_model.createResource(NS + "#AmperePerSquareMeter");
        
        public static final Resource AmpereTurn = m_model.createResource(NS + "#AmpereTurn");
        
        public static final Resource AmpereTurnPerInch = m_model.createResource(NS + "#AmpereTurnPerInch");
        
        public static final Resource AmpereTurnPerMeter = m_model.createResource(NS + "#AmpereTurnPerMeter");
        
        /**
         * Class initialization runs once under the JVM's initialization lock, so a thread that
         * reads this field after Unit is initialized sees the finished resource. This code adds no
         * locking of its own around the shared model. Reading URIs, calling getLocalName() and
         * comparing constants with equals() never write to it.
         */
        public static final Resource Angstrom = m_model.createResource(NS + "#Angstrom");
        
        public static final Resource ArcMinute = m_model.createResource(NS + "#ArcMinute");
        
        public static final Resource ArcSecond = m_model.createResource(NS + "#ArcSecond");
        
        public static final Resource Are = m_model.createResource(NS + "#Are");
        
        public static final Resource ArgentinePeso = m_model.createResource(NS + "#ArgentinePeso");
        
        public static final Resource ArmenianDram = m_model.createResource(NS + "#ArmenianDram");
        
        public static final Resource ArubanGuilder = m_model.createResource(NS + "#ArubanGuilder");
        
        public static final Resource AstronomicalUnit = m_model.createResource(NS + "#AstronomicalUnit");
        
        public static final Resource AtmosphereStandard = m_model.createResource(NS + "#AtmosphereStandard");
        
        public static final Resource AtmosphereTechnical = m_model.createResource(NS + "#AtmosphereTechnical");
        
        public static final Resource AtomicNumber = m_model.createResource(NS + "#AtomicNumber");
        
        /**
         * This entry sits in the flat list like every other, and no field relates it to any
         * neighbour. The class records only a URI per constant, here NS + "#Atto", and no
         * structure between them. Any grouping or relation between entries must be kept by the
         * caller.
         */
        public static final Resource Atto = m_model.createResource(NS + "#Atto");
        
        public static final Resource AustralianDollar = m_model.createResource(NS + "#AustralianDollar");
        
        public static final Resource AzerbaijanianManat = m_model.createResource(NS + "#AzerbaijanianManat");
        
        public static final Resource BahamianDollar = m_model.createResource(NS + "#BahamianDollar");
        
        public static final Resource BahrainiDinar = m_model.createResource(NS + "#BahrainiDinar");
        
        public static final Resource Baht = m_model.createResource(NS + "#Baht");
        
        public static final Resource Balboa = m_model.createResource(NS + "#Balboa");
        
        public static final Resource Ban = m_model.createResource(NS + "#Ban");
        
        public static final Resource BangladeshiTaka = m_model.createResource(NS + "#BangladeshiTaka");
        
        public static final Resource Bar = m_model.createResource(NS + "#Bar");
        
        public static final Resource BarbadosDollar = m_model.createResource(NS + "#BarbadosDollar");
        
        public static final Resource Barn = m_model.createResource(NS + "#Barn");
        
        public static final Resource Barrel = m_model.createResource(NS + "#Barrel");
        
        public static final Resource Becquerel = m_model.createResource(NS + "#Becquerel");
        
        public static final Resource BelarussianRuble = m_model.createResource(NS + "#BelarussianRuble");
        
        public static final Resource BelizeDollar = m_model.createResource(NS + "#BelizeDollar");
        
        public static final Resource BermudaDollar = m_model.createResource(NS + "#BermudaDollar");
        
        public static final Resource Biot = m_model.createResource(NS + "#Biot");
        
        public static final Resource Bit = m_model.createResource(NS + "#Bit");
        
        /**
         * Singular and plural forms both occur in fragments, as in Bit beside BitsPerSecond.
         * Because URI text is compared exactly, NS + "#BitPerSecond" would be a different resource
         * from this one. When matching or adding a constant, copy the fragment spelling exactly
         * rather than following the pattern of neighbouring names.
         */
        public static final Resource BitsPerSecond = m_model.createResource(NS + "#BitsPerSecond");
        
        public static final Resource BoardFoot = m_model.createResource(NS + "#BoardFoot");
        
        public static final Resource BolivianMvdol = m_model.createResource(NS + "#BolivianMvdol");
        
        public static final Resource Boliviano = m_model.createResource(NS + "#Boliviano");
        
        public static final Resource BrazilianReal = m_model.createResource(NS + "#BrazilianReal");
        
        public static final Resource Breath = m_model.createResource(NS + "#Breath");
        
        public static final Resource BreathPerMinute = m_model.createResource(NS + "#BreathPerMinute");
        
        /**
         * Long and short forms of one stem coexist. This fragment and
         * "#BritishThermalUnitThermochemical" spell the stem out, while the compound entries that
         * follow use "Btu", as in "#BtuPerHour". A search of local names for "BritishThermalUnit"
         * finds only these two entries and misses every "Btu" entry after them.
         */
        public static final Resource BritishThermalUnitInternationalTable = m_model.createResource(NS + "#BritishThermalUnitInternationalTable");
        
        public static final Resource BritishThermalUnitThermochemical = m_model.createResource(NS + "#BritishThermalUnitThermochemical");
        
        public static final Resource BruneiDollar = m_model.createResource(NS + "#BruneiDollar");
        
        public static final Resource BtuFoot = m_model.createResource(NS + "#BtuFoot");
        
        public static final Resource BtuFootPerSquareFootHourDegreeFahrenheit = m_model.createResource(NS + "#BtuFootPerSquareFootHourDegreeFahrenheit");
        
        public static final Resource BtuInch = m_model.createResource(NS + "#BtuInch");
        
        public static final Resource BtuInchPerSquareFootHourDegreeFahrenheit = m_model.createResource(NS + "#BtuInchPerSquareFootHourDegreeFahrenheit");
        
        public static final Resource BtuInchPerSquareFootSecondDegreeFahrenheit = m_model.createResource(NS + "#BtuInchPerSquareFootSecondDegreeFahrenheit");
        
        public static final Resource BtuPerDegreeFahrenheit = m_model.createResource(NS + "#BtuPerDegreeFahrenheit");
        
        public static final Resource BtuPerDegreeRankine = m_model.createResource(NS + "#BtuPerDegreeRankine");
        
        public static final Resource BtuPerHour = m_model.createResource(NS + "#BtuPerHour");
        
        public static final Resource BtuPerHourSquareFoot = m_model.createResource(NS + "#BtuPerHourSquareFoot");
        
        public static final Resource BtuPerPound = m_model.createResource(NS + "#BtuPerPound");
        
        public static final Resource BtuPerPoundDegreeFahrenheit = m_model.createResource(NS + "#BtuPerPoundDegreeFahrenheit");
        
        public static final Resource BtuPerPoundDegreeRankine = m_model.createResource(NS + "#BtuPerPoundDegreeRankine");
        
        public static final Resource BtuPerPoundMole = m_model.createResource(NS + "#BtuPerPoundMole");
        
        public static final Resource BtuPerPoundMoleDegreeFahrenheit = m_model.createResource(NS + "#BtuPerPoundMoleDegreeFahrenheit");
        
        public static final Resource BtuPerSecond = m_model.createResource(NS + "#BtuPerSecond");
        
        public static final Resource BtuPerSecondSquareFoot = m_model.createResource(NS + "#BtuPerSecondSquareFoot");
        
        public static final Resource BtuPerSquareFoot = m_model.createResource(NS + "#BtuPerSquareFoot");
        
        public static final Resource BtuPerSquareFootHourDegreeFahrenheit = m_model.createResource(NS + "#BtuPerSquareFootHourDegreeFahrenheit");
        
        public static final Resource BtuPerSquareFootSecondDegreeFahrenheit = m_model.createResource(NS + "#BtuPerSquareFootSecondDegreeFahrenheit");
        
        public static final Resource BulgarianLev = m_model.createResource(NS + "#BulgarianLev");
        
        public static final Resource BurundianFranc = m_model.createResource(NS + "#BurundianFranc");
        
        public static final Resource Bushel = m_model.createResource(NS + "#Bushel");
        
        public static final Resource Byte = m_model.createResource(NS + "#Byte");
        
        /**
         * Neighbouring entries follow code-point order of the fragment text, not a
         * case-insensitive alphabet. 'F' (code 70) sorts before 'a' (code 97), so "CFAFrancBCEAO"
         * precedes "CalorieNutritional", although a dictionary would put "Ca" first. Order affects
         * behaviour only through the sequence in which createResource runs. Keeping it makes a new
         * entry easy to place and a duplicate easy to spot.
         */
        public static final Resource CFAFrancBCEAO = m_model.createResource(NS + "#CFAFrancBCEAO");
        
        public static final Resource CFAFrancBEAC = m_model.createResource(NS + "#CFAFrancBEAC");
        
        public static final Resource CFPFranc = m_model.createResource(NS + "#CFPFranc");
        
        /**
         * CalorieNutritional and CalorieThermochemical are separate resources, and there is no
         * plain "#Calorie" between them. NS + "#Calorie" would create a resource equal to neither.
         * Kilocalorie, further on, is also a separate constant and is not derived from either one.
         */
        public static final Resource CalorieNutritional = m_model.createResource(NS + "#CalorieNutritional");
        
        public static final Resource CalorieThermochemical = m_model.createResource(NS + "#CalorieThermochemical");
        
        public static final Resource CanadianDollar = m_model.createResource(NS + "#CanadianDollar");
        
        public static final Resource Candela = m_model.createResource(NS + "#Candela");
        
        public static final Resource CandelaPerSquareInch = m_model.createResource(NS + "#CandelaPerSquareInch");
        
        public static final Resource CandelaPerSquareMeter = m_model.createResource(NS + "#CandelaPerSquareMeter");
        
        public static final Resource Candle = m_model.createResource(NS + "#Candle");
        
        public static final Resource Candlepower = m_model.createResource(NS + "#Candlepower");
        
        public static final Resource CapeVerdeEscudo = m_model.createResource(NS + "#CapeVerdeEscudo");
        
        public static final Resource Carat = m_model.createResource(NS + "#Carat");
        
        public static final Resource CaymanIslandsDollar = m_model.createResource(NS + "#CaymanIslandsDollar");
        
        public static final Resource Cedi = m_model.createResource(NS + "#Cedi");
        
        /**
         * Centi and Centimeter are separate resources whose URIs equals() treats as unrelated.
         * "#Centi" is a textual prefix of "#Centimeter", but URI comparison is whole-string. A
         * test such as uri.startsWith(Centi.getURI()) would also accept Centimeter,
         * CentimeterOfWater and the other entries that follow. Match units with equals() on the
         * full URI, not with prefix checks.
         */
        public static final Resource Centi = m_model.createResource(NS + "#Centi");
        
        public static final Resource Centimeter = m_model.createResource(NS + "#Centimeter");
        
        public static final Resource CentimeterOfWater = m_model.createResource(NS + "#CentimeterOfWater");
        
        public static final Resource CentimeterPerSecond = m_model.createResource(NS + "#CentimeterPerSecond");
        
        public static final Resource CentimeterPerSecondSquared = m_model.createResource(NS + "#CentimeterPerSecondSquared");
        
        public static final Resource CentimeterSecondDegreeCelsius = m_model.createResource(NS + "#CentimeterSecondDegreeCelsius");
        
        public static final Resource Centipoise = m_model.createResource(NS + "#Centipoise");
        
        public static final Resource Centistokes = m_model.createResource(NS + "#Centistokes");
        
        public static final Resource Chain = m_model.createResource(NS + "#Chain");
        
        public static final Resource ChileanPeso = m_model.createResource(NS + "#ChileanPeso");
        
        public static final Resource CircularMil = m_model.createResource(NS + "#CircularMil");
        
        public static final Resource Clo = m_model.createResource(NS + "#Clo");
        
        public static final Resource ColombianPeso = m_model.createResource(NS + "#ColombianPeso");
        
        public static final Resource ColonyFormingUnit = m_model.createResource(NS + "#ColonyFormingUnit");
        
        public static final Resource ComoroFranc = m_model.createResource(NS + "#ComoroFranc");
        
        public static final Resource ConvertibleMark = m_model.createResource(NS + "#ConvertibleMark");
        
        public static final Resource Cord = m_model.createResource(NS + "#Cord");
        
        public static final Resource CordobaOro = m_model.createResource(NS + "#CordobaOro");
        
        public static final Resource CostaRicanColon = m_model.createResource(NS + "#CostaRicanColon");
        
        public static final Resource Coulomb = m_model.createResource(NS + "#Coulomb");
        
        public static final Resource CoulombMeter = m_model.createResource(NS + "#CoulombMeter");
        
        public static final Resource CoulombPerCubicMeter = m_model.createResource(NS + "#CoulombPerCubicMeter");
        
        public static final Resource CoulombPerKilogram = m_model.createResource(NS + "#CoulombPerKilogram");
        
        public static final Resource CoulombPerMeter = m_model.createResource(NS + "#CoulombPerMeter");
        
        public static final Resource CoulombPerMole = m_model.createResource(NS + "#CoulombPerMole");
        
        public static final Resource CoulombPerSquareMeter = m_model.createResource(NS + "#CoulombPerSquareMeter");
        
        public static final Resource CoulombSquareMeter = m_model.createResource(NS + "#CoulombSquareMeter");
        
        public static final Resource CroatianKuna = m_model.createResource(NS + "#CroatianKuna");
        
        public static final Resource CubanPeso = m_model.createResource(NS + "#CubanPeso");
        
        /**
         * toString() on a URI resource returns the URI string, so logging this constant prints NS
         * followed by "#CubicCentimeter" rather than the Java field name. Code that needs the
         * short name should call getLocalName(), which gives "CubicCentimeter".
         */
        public static final Resource CubicCentimeter = m_model.createResource(NS + "#CubicCentimeter");
        
        public static final Resource CubicCoulombMeterPerSquareJoule = m_model.createResource(NS + "#CubicCoulombMeterPerSquareJoule");
        
        public static final Resource CubicFoot = m_model.createResource(NS + "#CubicFoot");
        
        public static final Resource CubicFootPerMinute = m_model.createResource(NS + "#CubicFootPerMinute");
        
        public static final Resource CubicFootPerSecond = m_model.createResource(NS + "#CubicFootPerSecond");
        
        public static final Resource CubicInch = m_model.createResource(NS + "#CubicInch");
        
        public static final Resource CubicInchPerMinute = m_model.createResource(NS + "#CubicInchPerMinute");
        
        public static final Resource CubicKilometerPerSecondSquared = m_model.createResource(NS + "#CubicKilometerPerSecondSquared");
        
        public static final Resource CubicMeter = m_model.createResource(NS + "#CubicMeter");
        
        public static final Resource CubicMeterPerHour = m_model.createResource(NS + "#CubicMeterPerHour");
        
        public static final Resource CubicMeterPerKelvin = m_model.createResource(NS + "#CubicMeterPerKelvin");
        
        public static final Resource CubicMeterPerKilogram = m_model.createResource(NS + "#CubicMeterPerKilogram");
        
        public static final Resource CubicMeterPerKilogramSecondSquared = m_model.createResource(NS + "#CubicMeterPerKilogramSecondSquared");
        
        public static final Resource CubicMeterPerMole = m_model.createResource(NS + "#CubicMeterPerMole");
        
        public static final Resource CubicMeterPerSecond = m_model.createResource(NS + "#CubicMeterPerSecond");
        
        public static final Resource CubicMeterPerSecondSquared = m_model.createResource(NS + "#CubicMeterPerSecondSquared");
        
        public static final Resource CubicMile = m_model.createResource(NS + "#CubicMile");
        
        public static final Resource CubicYard = m_model.createResource(NS + "#CubicYard");
        
        public static final Resource CubicYardPerMinute = m_model.createResource(NS + "#CubicYardPerMinute");
        
        public static final Resource Curie = m_model.createResource(NS + "#Curie");
        
        public static final Resource CyprusPound = m_model.createResource(NS + "#CyprusPound");
        
        public static final Resource CzechKoruna = m_model.createResource(NS + "#CzechKoruna");
        
        public static final Resource Dalasi = m_model.createResource(NS + "#Dalasi");
        
        public static final Resource Dalton = m_model.createResource(NS + "#Dalton");
        
        public static final Resource DanishKrone = m_model.createResource(NS + "#DanishKrone");
        
        /**
         * Entries that share a stem are still distinct resources. Day.equals(DaySidereal) is false
         * because "#Day" and "#DaySidereal" differ as strings, and nothing in this class relates
         * one to the other.
         */
        public static final Resource Day = m_model.createResource(NS + "#Day");
        
        public static final Resource DaySidereal = m_model.createResource(NS + "#DaySidereal");
        
        public static final Resource Debye = m_model.createResource(NS + "#Debye");
        
        public static final Resource Deca = m_model.createResource(NS + "#Deca");
        
        public static final Resource Deci = m_model.createResource(NS + "#Deci");
        
        public static final Resource Decibel = m_model.createResource(NS + "#Decibel");
        
        public static final Resource DecibelCarrier = m_model.createResource(NS + "#DecibelCarrier");
        
        public static final Resource DecibelReferredToOneMilliwatt = m_model.createResource(NS + "#DecibelReferredToOneMilliwatt");
        
        public static final Resource DegreeAngle = m_model.createResource(NS + "#DegreeAngle");
        
        public static final Resource DegreeCelsius = m_model.createResource(NS + "#DegreeCelsius");
        
        public static final Resource DegreeCelsiusCentimeter = m_model.createResource(NS + "#DegreeCelsiusCentimeter");
        
        public static final Resource DegreeCelsiusPerHour = m_model.createResource(NS + "#DegreeCelsiusPerHour");
        
        public static final Resource DegreeCelsiusPerMinute = m_model.createResource(NS + "#DegreeCelsiusPerMinute");
        
        public static final Resource DegreeCelsiusPerSecond = m_model.createResource(NS + "#DegreeCelsiusPerSecond");
        
        /**
         * DegreeCelsius, a few entries above, and this entry have different fragments, so they are
         * two unequal resources. equals() goes by URI text alone. A caller that treats them as the
         * same unit must check for both constants explicitly.
         */
        public static final Resource DegreeCentigrade = m_model.createResource(NS + "#DegreeCentigrade");
        
        public static final Resource DegreeFahrenheit = m_model.createResource(NS + "#DegreeFahrenheit");
        
        public static final Resource DegreeFahrenheitHour = m_model.createResource(NS + "#DegreeFahrenheitHour");
        
        public static final Resource DegreeFahrenheitHourPerBtu = m_model.createResource(NS + "#DegreeFahrenheitHourPerBtu");
        
        public static final Resource DegreeFahrenheitPerHour = m_model.createResource(NS + "#DegreeFahrenheitPerHour");
        
        public static final Resource DegreeFahrenheitPerMinute = m_model.createResource(NS + "#DegreeFahrenheitPerMinute");
        
        public static final Resource DegreeFahrenheitPerSecond = m_model.createResource(NS + "#DegreeFahrenheitPerSecond");
        
        public static final Resource DegreePerHour = m_model.createResource(NS + "#DegreePerHour");
        
        public static final Resource DegreePerMinute = m_model.createResource(NS + "#DegreePerMinute");
        
        public static final Resource DegreePerSecond = m_model.createResource(NS + "#DegreePerSecond");
        
        public static final Resource DegreePerSecondSquared = m_model.createResource(NS + "#DegreePerSecondSquared");
        
        public static final Resource DegreeRankine = m_model.createResource(NS + "#DegreeRankine");
        
        public static final Resource DegreeRankinePerHour = m_model.createResource(NS + "#DegreeRankinePerHour");
        
        public static final Resource DegreeRankinePerMinute = m_model.createResource(NS + "#DegreeRankinePerMinute");
        
        public static final Resource DegreeRankinePerSecond = m_model.createResource(NS + "#DegreeRankinePerSecond");
        
        public static final Resource Denar = m_model.createResource(NS + "#Denar");
        
        public static final Resource Denier = m_model.createResource(NS + "#Denier");
        
        public static final Resource Diopter = m_model.createResource(NS + "#Diopter");
        
        public static final Resource DjiboutiFranc = m_model.createResource(NS + "#DjiboutiFranc");
        
        public static final Resource Dobra = m_model.createResource(NS + "#Dobra");
        
        public static final Resource DominicanPeso = m_model.createResource(NS + "#DominicanPeso");
        
        /**
         * Trailing qualifiers are part of the fragment. "#DryGallonUS" here and "#GallonUS"
         * further on are unrelated strings to equals(), so choosing which constant applies is left
         * to the caller. Neither resource is built from the other, and each comes only from its
         * own literal.
         */
        public static final Resource DryGallonUS = m_model.createResource(NS + "#DryGallonUS");
        
        public static final Resource DryPintUS = m_model.createResource(NS + "#DryPintUS");
        
        public static final Resource DryQuartUS = m_model.createResource(NS + "#DryQuartUS");
        
        public static final Resource Dyne = m_model.createResource(NS + "#Dyne");
        
        public static final Resource DyneCentimeter = m_model.createResource(NS + "#DyneCentimeter");
        
        public static final Resource DynePerSquareCentimeter = m_model.createResource(NS + "#DynePerSquareCentimeter");
        
        public static final Resource EastCaribbeanDollar = m_model.createResource(NS + "#EastCaribbeanDollar");
        
        public static final Resource EgyptianPound = m_model.createResource(NS + "#EgyptianPound");
        
        /**
         * ElectronVolt, KiloElectronVolt, MegaElectronVolt and GigaElectronVolt appear under E, K,
         * M and G rather than together, because ordering follows the whole fragment. Finding every
         * entry with this stem means scanning local names for the substring, not reading one block
         * of the listing.
         */
        public static final Resource ElectronVolt = m_model.createResource(NS + "#ElectronVolt");
        
        public static final Resource ElectronVoltPerKelvin = m_model.createResource(NS + "#ElectronVoltPerKelvin");
        
        public static final Resource ElectronVoltPerTesla = m_model.createResource(NS + "#ElectronVoltPerTesla");
        
        public static final Resource ElectronVoltSecond = m_model.createResource(NS + "#ElectronVoltSecond");
        
        public static final Resource Erg = m_model.createResource(NS + "#Erg");
        
        public static final Resource ErgPerCubicCentimeter = m_model.createResource(NS + "#ErgPerCubicCentimeter");
        
        public static final Resource ErgPerGram = m_model.createResource(NS + "#ErgPerGram");
        
        public static final Resource ErgPerSecond = m_model.createResource(NS + "#ErgPerSecond");
        
        public static final Resource ErgPerSquareCentimeterSecond = m_model.createResource(NS + "#ErgPerSquareCentimeterSecond");
        
        public static final Resource ErgSecond = m_model.createResource(NS + "#ErgSecond");
        
        public static final Resource EthiopianBirr = m_model.createResource(NS + "#EthiopianBirr");
        
        public static final Resource Euro = m_model.createResource(NS + "#Euro");
        
        public static final Resource EuropeanCompositeUnit = m_model.createResource(NS + "#EuropeanCompositeUnit");
        
        public static final Resource EuropeanMonetaryUnit = m_model.createResource(NS + "#EuropeanMonetaryUnit");
        
        /**
         * Digits in fragments sort as characters, not as numbers. '1' (code 49) comes before '9'
         * (code 57), so "EuropeanUnitOfAccount17" is listed before "EuropeanUnitOfAccount9",
         * although 17 is greater than 9. Both suffixes are plain text in the URI, and nothing
         * parses them.
         */
        public static final Resource EuropeanUnitOfAccount17 = m_model.createResource(NS + "#EuropeanUnitOfAccount17");
        
        public static final Resource EuropeanUnitOfAccount9 = m_model.createResource(NS + "#EuropeanUnitOfAccount9");
        
        public static final Resource Exa = m_model.createResource(NS + "#Exa");
        
        public static final Resource Exbi = m_model.createResource(NS + "#Exbi");
        
        public static final Resource FalklandIslandsPound = m_model.createResource(NS + "#FalklandIslandsPound");
        
        public static final Resource Farad = m_model.createResource(NS + "#Farad");
        
        public static final Resource FaradPerMeter = m_model.createResource(NS + "#FaradPerMeter");
        
        public static final Resource Faraday = m_model.createResource(NS + "#Faraday");
        
        public static final Resource Fathom = m_model.createResource(NS + "#Fathom");
        
        public static final Resource Femto = m_model.createResource(NS + "#Femto");
        
        public static final Resource Femtometer = m_model.createResource(NS + "#Femtometer");
        
        public static final Resource Fermi = m_model.createResource(NS + "#Fermi");
        
        public static final Resource FijiDollar = m_model.createResource(NS + "#FijiDollar");
        
        public static final Resource Flight = m_model.createResource(NS + "#Flight");
        
        /**
         * Foot heads a run of entries whose fragments start with "Foot". The run is ordered by the
         * character after that stem: 'C' in FootCandle comes before 'L', 'O', 'P' and 'U'.
         * FootUSSurvey, at the end of the run, is a separate resource, so
         * Foot.equals(FootUSSurvey) is false.
         */
        public static final Resource Foot = m_model.createResource(NS + "#Foot");
        
        public static final Resource FootCandle = m_model.createResource(NS + "#FootCandle");
        
        public static final Resource FootLambert = m_model.createResource(NS + "#FootLambert");
        
        public static final Resource FootOfWater = m_model.createResource(NS + "#FootOfWater");
        
        public static final Resource FootPerHour = m_model.createResource(NS + "#FootPerHour");
        
        public static final Resource FootPerMinute = m_model.createResource(NS + "#FootPerMinute");
        
        public static final Resource FootPerSecond = m_model.createResource(NS + "#FootPerSecond");
        
        public static final Resource FootPerSecondSquared = m_model.createResource(NS + "#FootPerSecondSquared");
        
        public static final Resource FootPoundForce = m_model.createResource(NS + "#FootPoundForce");
        
        public static final Resource FootPoundForcePerHour = m_model.createResource(NS + "#FootPoundForcePerHour");
        
        public static final Resource FootPoundForcePerMinute = m_model.createResource(NS + "#FootPoundForcePerMinute");
        
        public static final Resource FootPoundForcePerSecond = m_model.createResource(NS + "#FootPoundForcePerSecond");
        
        public static final Resource FootPoundForcePerSquareFoot = m_model.createResource(NS + "#FootPoundForcePerSquareFoot");
        
        public static final Resource FootPoundForcePerSquareFootSecond = m_model.createResource(NS + "#FootPoundForcePerSquareFootSecond");
        
        public static final Resource FootPoundForcePerSquareMeter = m_model.createResource(NS + "#FootPoundForcePerSquareMeter");
        
        public static final Resource FootPoundForceSecond = m_model.createResource(NS + "#FootPoundForceSecond");
        
        /**
         * "FootPoundal" follows every "FootPoundForce" entry because at the tenth character 'a'
         * (code 97) is above 'F' (code 70). Code-point ordering puts lower case after all upper
         * case, regardless of how the words would read.
         */
        public static final Resource FootPoundal = m_model.createResource(NS + "#FootPoundal");
        
        public static final Resource FootUSSurvey = m_model.createResource(NS + "#FootUSSurvey");
        
        public static final Resource Forint = m_model.createResource(NS + "#Forint");
        
        public static final Resource FractionalArea = m_model.createResource(NS + "#FractionalArea");
        
        public static final Resource FramePerSecond = m_model.createResource(NS + "#FramePerSecond");
        
        public static final Resource FrancCongolais = m_model.createResource(NS + "#FrancCongolais");
        
        public static final Resource Franklin = m_model.createResource(NS + "#Franklin");
        
        public static final Resource Furlong = m_model.createResource(NS + "#Furlong");
        
        public static final Resource Gal = m_model.createResource(NS + "#Gal");
        
        public static final Resource GallonImperial = m_model.createResource(NS + "#GallonImperial");
        
        public static final Resource GallonUS = m_model.createResource(NS + "#GallonUS");
        
        public static final Resource GallonUSPerDay = m_model.createResource(NS + "#GallonUSPerDay");
        
        public static final Resource GallonUSPerMinute = m_model.createResource(NS + "#GallonUSPerMinute");
        
        public static final Resource Gamma = m_model.createResource(NS + "#Gamma");
        
        public static final Resource Gauss = m_model.createResource(NS + "#Gauss");
        
        public static final Resource Gibi = m_model.createResource(NS + "#Gibi");
        
        public static final Resource GibraltarPound = m_model.createResource(NS + "#GibraltarPound");
        
        public static final Resource Giga = m_model.createResource(NS + "#Giga");
        
        public static final Resource GigaElectronVolt = m_model.createResource(NS + "#GigaElectronVolt");
        
        public static final Resource GigaHertz = m_model.createResource(NS + "#GigaHertz");
        
        public static final Resource Gilbert = m_model.createResource(NS + "#Gilbert");
        
        /**
         * The field name and the fragment differ here. Java identifiers cannot contain '-', so the
         * field uses '_' while the URI ends in "#Gold-OunceTroy". Deriving a URI from a field
         * name, as NS + "#" + field.getName() via reflection, would give "#Gold_OunceTroy", which
         * does not equal this resource. The listing follows the hyphenated fragment: '-' (code 45)
         * sorts before 'F' (code 70), so this entry precedes GoldFranc.
         */
        public static final Resource Gold_OunceTroy = m_model.createResource(NS + "#Gold-OunceTroy");
        
        public static final Resource GoldFranc = m_model.createResource(NS + "#GoldFranc");
        
        public static final Resource Gon = m_model.createResource(NS + "#Gon");
        
        public static final Resource Grad = m_model.createResource(NS + "#Grad");
        
        public static final Resource Grade = m_model.createResource(NS + "#Grade");
        
        public static final Resource Grain = m_model.createResource(NS + "#Grain");
        
        public static final Resource GrainPerGallon = m_model.createResource(NS + "#GrainPerGallon");
        
        public static final Resource Gram = m_model.createResource(NS + "#Gram");
        
        public static final Resource GramDegreeCelsius = m_model.createResource(NS + "#GramDegreeCelsius");
        
        public static final Resource Gravity = m_model.createResource(NS + "#Gravity");
        
        public static final Resource Gray = m_model.createResource(NS + "#Gray");
        
        public static final Resource GrayPerSecond = m_model.createResource(NS + "#GrayPerSecond");
        
        public static final Resource Guarani = m_model.createResource(NS + "#Guarani");
        
        public static final Resource GuineaFranc = m_model.createResource(NS + "#GuineaFranc");
        
        public static final Resource GuyanaDollar = m_model.createResource(NS + "#GuyanaDollar");
        
        public static final Resource HaitiGourde = m_model.createResource(NS + "#HaitiGourde");
        
        public static final Resource Hartree = m_model.createResource(NS + "#Hartree");
        
        public static final Resource HeartBeat = m_model.createResource(NS + "#HeartBeat");
        
        public static final Resource HeartBeatsPerMinute = m_model.createResource(NS + "#HeartBeatsPerMinute");
        
        public static final Resource Hectare = m_model.createResource(NS + "#Hectare");
        
        public static final Resource Hecto = m_model.createResource(NS + "#Hecto");
        
        public static final Resource Henry = m_model.createResource(NS + "#Henry");
        
        public static final Resource HenryPerMeter = m_model.createResource(NS + "#HenryPerMeter");
        
        public static final Resource Hertz = m_model.createResource(NS + "#Hertz");
        
        public static final Resource HertzPerKelvin = m_model.createResource(NS + "#HertzPerKelvin");
        
        public static final Resource HertzPerTesla = m_model.createResource(NS + "#HertzPerTesla");
        
        public static final Resource HertzPerVolt = m_model.createResource(NS + "#HertzPerVolt");
        
        public static final Resource HongKongDollar = m_model.createResource(NS + "#HongKongDollar");
        
        public static final Resource Horsepower = m_model.createResource(NS + "#Horsepower");
        
        public static final Resource HorsepowerBoiler = m_model.createResource(NS + "#HorsepowerBoiler");
        
        public static final Resource HorsepowerElectric = m_model.createResource(NS + "#HorsepowerElectric");
        
        public static final Resource HorsepowerMetric = m_model.createResource(NS + "#HorsepowerMetric");
        
        public static final Resource HorsepowerWater = m_model.createResource(NS + "#HorsepowerWater");
        
        /**
         * There is a plain "#Hour" but no plain "#Minute" or "#Second"; those stems appear only
         * with suffixes, as in MinuteTime, MinuteAngle, SecondTime and SecondAngle. Code that
         * builds a family of time units from one naming pattern would match Hour and miss the
         * others. NS + "#Second" would create a resource equal to no constant here.
         */
        public static final Resource Hour = m_model.createResource(NS + "#Hour");
        
        public static final Resource HourSidereal = m_model.createResource(NS + "#HourSidereal");
        
        public static final Resource HourSquareFoot = m_model.createResource(NS + "#HourSquareFoot");
        
        public static final Resource Hryvnia = m_model.createResource(NS + "#Hryvnia");
        
        public static final Resource HundredWeightLong = m_model.createResource(NS + "#HundredWeightLong");
        
        public static final Resource HundredWeightShort = m_model.createResource(NS + "#HundredWeightShort");
        
        public static final Resource IcelandKrona = m_model.createResource(NS + "#IcelandKrona");
        
        public static final Resource Inch = m_model.createResource(NS + "#Inch");
        
        public static final Resource InchOfMercury = m_model.createResource(NS + "#InchOfMercury");
        
        public static final Resource InchOfWater = m_model.createResource(NS + "#InchOfWater");
        
        public static final Resource InchPerSecond = m_model.createResource(NS + "#InchPerSecond");
        
        public static final Resource InchPerSecondSquared = m_model.createResource(NS + "#InchPerSecondSquared");
        
        public static final Resource InchPoundForce = m_model.createResource(NS + "#InchPoundForce");
        
        public static final Resource IndianRupee = m_model.createResource(NS + "#IndianRupee");
        
        public static final Resource InternationalUnit = m_model.createResource(NS + "#InternationalUnit");
        
        public static final Resource InternationalUnitPerLiter = m_model.createResource(NS + "#InternationalUnitPerLiter");
        
        public static final Resource IranianRial = m_model.createResource(NS + "#IranianRial");
        
        public static final Resource IraqiDinar = m_model.createResource(NS + "#IraqiDinar");
        
        public static final Resource JamaicanDollar = m_model.createResource(NS + "#JamaicanDollar");
        
        public static final Resource JapaneseYen = m_model.createResource(NS + "#JapaneseYen");
        
        public static final Resource JordanianDinar = m_model.createResource(NS + "#JordanianDinar");
        
        public static final Resource Joule = m_model.createResource(NS + "#Joule");
        
        public static final Resource JouleMeterPerMole = m_model.createResource(NS + "#JouleMeterPerMole");
        
        public static final Resource JoulePerCubicMeter = m_model.createResource(NS + "#JoulePerCubicMeter");
        
        public static final Resource JoulePerCubicMeterKelvin = m_model.createResource(NS + "#JoulePerCubicMeterKelvin");
        
        public static final Resource JoulePerKelvin = m_model.createResource(NS + "#JoulePerKelvin");
        
        public static final Resource JoulePerKilogram = m_model.createResource(NS + "#JoulePerKilogram");
        
        public static final Resource JoulePerKilogramKelvin = m_model.createResource(NS + "#JoulePerKilogramKelvin");
        
        public static final Resource JoulePerKilogramKelvinPerCubicMeter = m_model.createResource(NS + "#JoulePerKilogramKelvinPerCubicMeter");
        
        public static final Resource JoulePerKilogramKelvinPerPascal = m_model.createResource(NS + "#JoulePerKilogramKelvinPerPascal");
        
        public static final Resource JoulePerMole = m_model.createResource(NS + "#JoulePerMole");
        
        public static final Resource JoulePerMoleKelvin = m_model.createResource(NS + "#JoulePerMoleKelvin");
        
        public static final Resource JoulePerSquareMeter = m_model.createResource(NS + "#JoulePerSquareMeter");
        
        public static final Resource JoulePerSquareTesla = m_model.createResource(NS + "#JoulePerSquareTesla");
        
        public static final Resource JoulePerTesla = m_model.createResource(NS + "#JoulePerTesla");
        
        public static final Resource JouleSecond = m_model.createResource(NS + "#JouleSecond");
        
        public static final Resource JouleSecondPerMole = m_model.createResource(NS + "#JouleSecondPerMole");
        
        public static final Resource Katal = m_model.createResource(NS + "#Katal");
        
        public static final Resource Kelvin = m_model.createResource(NS + "#Kelvin");
        
        public static final Resource KelvinPerHour = m_model.createResource(NS + "#KelvinPerHour");
        
        public static final Resource KelvinPerMinute = m_model.createResource(NS + "#KelvinPerMinute");
        
        public static final Resource KelvinPerSecond = m_model.createResource(NS + "#KelvinPerSecond");
        
        public static final Resource KelvinPerTesla = m_model.createResource(NS + "#KelvinPerTesla");
        
        public static final Resource KelvinPerWatt = m_model.createResource(NS + "#KelvinPerWatt");
        
        public static final Resource KenyanShilling = m_model.createResource(NS + "#KenyanShilling");
        
        public static final Resource Kibi = m_model.createResource(NS + "#Kibi");
        
        public static final Resource Kilo = m_model.createResource(NS + "#Kilo");
        
        public static final Resource KiloElectronVolt = m_model.createResource(NS + "#KiloElectronVolt");
        
        public static final Resource KiloElectronVoltPerMicrometer = m_model.createResource(NS + "#KiloElectronVoltPerMicrometer");
        
        public static final Resource KiloHertz = m_model.createResource(NS + "#KiloHertz");
        
        public static final Resource KiloPascal = m_model.createResource(NS + "#KiloPascal");
        
        public static final Resource KiloPascalAbsolute = m_model.createResource(NS + "#KiloPascalAbsolute");
        
        public static final Resource KiloPond = m_model.createResource(NS + "#KiloPond");
        
        /**
         * Upper-case letters sort before lower-case ones, so "KiloPond" ('P', code 80) precedes
         * "KilobitsPerSecond" ('b', code 98). The "Kilo" entries therefore split into a
         * capitalised run and a lower-case run. A new fragment such as "KiloJoule" would belong
         * between KiloHertz and KiloPascal, not next to Kilocalorie.
         */
        public static final Resource KilobitsPerSecond = m_model.createResource(NS + "#KilobitsPerSecond");
        
        public static final Resource Kilocalorie = m_model.createResource(NS + "#Kilocalorie");
        
        public static final Resource KilocaloriePerCentimeterSecondDegreeCelsius = m_model.createResource(NS + "#KilocaloriePerCentimeterSecondDegreeCelsius");
        
        public static final Resource KilocaloriePerGram = m_model.createResource(NS + "#KilocaloriePerGram");
        
        public static final Resource KilocaloriePerGramDegreeCelsius = m_model.createResource(NS + "#KilocaloriePerGramDegreeCelsius");
        
        public static final Resource KilocaloriePerMinute = m_model.createResource(NS + "#KilocaloriePerMinute");
        
        public static final Resource KilocaloriePerMole = m_model.createResource(NS + "#KilocaloriePerMole");
        
        public static final Resource KilocaloriePerMoleDegreeCelsius = m_model.createResource(NS + "#KilocaloriePerMoleDegreeCelsius");
        
        public static final Resource KilocaloriePerSecond = m_model.createResource(NS + "#KilocaloriePerSecond");
        
        public static final Resource KilocaloriePerSquareCentimeter = m_model.createResource(NS + "#KilocaloriePerSquareCentimeter");
        
        public static final Resource KilocaloriePerSquareCentimeterMinute = m_model.createResource(NS + "#KilocaloriePerSquareCentimeterMinute");
        
        public static final Resource KilocaloriePerSquareCentimeterSecond = m_model.createResource(NS + "#KilocaloriePerSquareCentimeterSecond");
        
        /**
         * Kilogram is a plain entry, and Gram, further up, is a separate one. No constant is
         * computed from another, so Kilogram references neither Gram nor Kilo; its URI comes only
         * from its own literal. Any relation between them must be supplied by the caller.
         */
        public static final Resource Kilogram = m_model.createResource(NS + "#Kilogram");
        
        public static final Resource KilogramForce = m_model.createResource(NS + "#KilogramForce");
        
        public static final Resource KilogramForceMeter = m_model.createResource(NS + "#KilogramForceMeter");
        
        public static final Resource KilogramForcePerSquareCentimeter = m_model.createResource(NS + "#KilogramForcePerSquareCentimeter");
        
        public static final Resource KilogramKelvin = m_model.createResource(NS + "#KilogramKelvin");
        
        public static final Resource KilogramMeterPerSecond = m_model.createResource(NS + "#KilogramMeterPerSecond");
        
        public static final Resource KilogramMeterSquared = m_model.createResource(NS + "#KilogramMeterSquared");
        
        public static final Resource KilogramPerCubicMeter = m_model.createResource(NS + "#KilogramPerCubicMeter");
        
        public static final Resource KilogramPerHour = m_model.createResource(NS + "#KilogramPerHour");
        
        public static final Resource KilogramPerMeter = m_model.createResource(NS + "#KilogramPerMeter");
        
        public static final Resource KilogramPerMole = m_model.createResource(NS + "#KilogramPerMole");
        
        public static final Resource KilogramPerSecond = m_model.createResource(NS + "#KilogramPerSecond");
        
        public static final Resource KilogramPerSquareMeter = m_model.createResource(NS + "#KilogramPerSquareMeter");
        
        public static final Resource KilogramSecondSquared = m_model.createResource(NS + "#KilogramSecondSquared");
        
        public static final Resource Kilometer = m_model.createResource(NS + "#Kilometer");
        
        public static final Resource KilometerPerHour = m_model.createResource(NS + "#KilometerPerHour");
        
        public static final Resource KilometerPerSecond = m_model.createResource(NS + "#KilometerPerSecond");
        
        public static final Resource Kilowatt = m_model.createResource(NS + "#Kilowatt");
        
        /**
         * Capitalisation inside fragments is not uniform. This one is "#Kilowatthour" with a
         * lower-case 'h', while "#KiloHertz" capitalises its second part. URI comparison is
         * case-sensitive, so incoming data spelled "KilowattHour" would not match this constant.
         */
        public static final Resource Kilowatthour = m_model.createResource(NS + "#Kilowatthour");
        
        public static final Resource Kina = m_model.createResource(NS + "#Kina");
        
        public static final Resource Kip = m_model.createResource(NS + "#Kip");
        
        public static final Resource KipPerSquareInch = m_model.createResource(NS + "#KipPerSquareInch");
        
        public static final Resource Knot = m_model.createResource(NS + "#Knot");
        
        public static final Resource KnotPerSecond = m_model.createResource(NS + "#KnotPerSecond");
        
        public static final Resource Kroon = m_model.createResource(NS + "#Kroon");
        
        public static final Resource KuwaitiDinar = m_model.createResource(NS + "#KuwaitiDinar");
        
        public static final Resource Kwanza = m_model.createResource(NS + "#Kwanza");
        
        public static final Resource Kyat = m_model.createResource(NS + "#Kyat");
        
        public static final Resource Lambert = m_model.createResource(NS + "#Lambert");
        
        public static final Resource LaosKip = m_model.createResource(NS + "#LaosKip");
        
        public static final Resource Lari = m_model.createResource(NS + "#Lari");
        
        public static final Resource LatvianLats = m_model.createResource(NS + "#LatvianLats");
        
        public static final Resource Launch = m_model.createResource(NS + "#Launch");
        
        public static final Resource LebanesePound = m_model.createResource(NS + "#LebanesePound");
        
        public static final Resource Lek = m_model.createResource(NS + "#Lek");
        
        public static final Resource Lempira = m_model.createResource(NS + "#Lempira");
        
        public static final Resource Leone = m_model.createResource(NS + "#Leone");
        
        public static final Resource LiberianDollar = m_model.createResource(NS + "#LiberianDollar");
        
        public static final Resource LibyanDinar = m_model.createResource(NS + "#LibyanDinar");
        
        public static final Resource LightYear = m_model.createResource(NS + "#LightYear");
        
        public static final Resource Lilangeni = m_model.createResource(NS + "#Lilangeni");
        
        public static final Resource LiquidCupUS = m_model.createResource(NS + "#LiquidCupUS");
        
        public static final Resource LiquidOunceUS = m_model.createResource(NS + "#LiquidOunceUS");
        
        public static final Resource LiquidPintUS = m_model.createResource(NS + "#LiquidPintUS");
        
        public static final Resource LiquidQuartUS = m_model.createResource(NS + "#LiquidQuartUS");
        
        public static final Resource Liter = m_model.createResource(NS + "#Liter");
        
        public static final Resource LithuanianLitas = m_model.createResource(NS + "#LithuanianLitas");
        
        public static final Resource Loti = m_model.createResource(NS + "#Loti");
        
        public static final Resource Lumen = m_model.createResource(NS + "#Lumen");
        
        public static final Resource LumenPerWatt = m_model.createResource(NS + "#LumenPerWatt");
        
        public static final Resource LumenSecond = m_model.createResource(NS + "#LumenSecond");
        
        public static final Resource Lux = m_model.createResource(NS + "#Lux");
        
        public static final Resource Mach = m_model.createResource(NS + "#Mach");
        
        public static final Resource MalagasyAriary = m_model.createResource(NS + "#MalagasyAriary");
        
        public static final Resource MalawiKwacha = m_model.createResource(NS + "#MalawiKwacha");
        
        public static final Resource MalaysianRinggit = m_model.createResource(NS + "#MalaysianRinggit");
        
        public static final Resource MalteseLira = m_model.createResource(NS + "#MalteseLira");
        
        public static final Resource Manat = m_model.createResource(NS + "#Manat");
        
        public static final Resource MauritiusRupee = m_model.createResource(NS + "#MauritiusRupee");
        
        public static final Resource Maxwell = m_model.createResource(NS + "#Maxwell");
        
        public static final Resource Mebi = m_model.createResource(NS + "#Mebi");
        
        public static final Resource Mega = m_model.createResource(NS + "#Mega");
        
        public static final Resource MegaElectronVolt = m_model.createResource(NS + "#MegaElectronVolt");
        
        public static final Resource MegaElectronVoltFemtometer = m_model.createResource(NS + "#MegaElectronVoltFemtometer");
        
        public static final Resource MegaElectronVoltPerCentimeter = m_model.createResource(NS + "#MegaElectronVoltPerCentimeter");
        
        public static final Resource MegaElectronVoltPerSpeedOfLight = m_model.createResource(NS + "#MegaElectronVoltPerSpeedOfLight");
        
        public static final Resource MegaHertz = m_model.createResource(NS + "#MegaHertz");
        
        public static final Resource MegaHertzPerKelvin = m_model.createResource(NS + "#MegaHertzPerKelvin");
        
        public static final Resource MegaHertzPerTesla = m_model.createResource(NS + "#MegaHertzPerTesla");
        
        /**
         * MegaHertzPerTesla precedes this entry because 'H' (code 72) is below 'b' (code 98) at
         * the fifth character. This is the same split between capitalised and lower-case runs seen
         * with the Kilo entries. A new Mega fragment is placed by that rule, not by dictionary
         * order.
         */
        public static final Resource MegabitsPerSecond = m_model.createResource(NS + "#MegabitsPerSecond");
        
        public static final Resource Meter = m_model.createResource(NS + "#Meter");
        
        public static final Resource MeterKelvin = m_model.createResource(NS + "#MeterKelvin");
        
        public static final Resource MeterKelvinPerWatt = m_model.createResource(NS + "#MeterKelvinPerWatt");
        
        public static final Resource MeterKilogram = m_model.createResource(NS + "#MeterKilogram");
        
        public static final Resource MeterPerFarad = m_model.createResource(NS + "#MeterPerFarad");
        
        public static final Resource MeterPerHour = m_model.createResource(NS + "#MeterPerHour");
        
        public static final Resource MeterPerKelvin = m_model.createResource(NS + "#MeterPerKelvin");
        
        public static final Resource MeterPerMinute = m_model.createResource(NS + "#MeterPerMinute");
        
        public static final Resource MeterPerSecond = m_model.createResource(NS + "#MeterPerSecond");
        
        public static final Resource MeterPerSecondSquared = m_model.createResource(NS + "#MeterPerSecondSquared");
        
        public static final Resource Metical = m_model.createResource(NS + "#Metical");
        
        /**
         * MetricTon here and TonMetric in the T run are two constants with different fragments.
         * They are unequal resources even though their names use the same words, and the class
         * records no link between them.
         */
        public static final Resource MetricTon = m_model.createResource(NS + "#MetricTon");
        
        public static final Resource MexicanPeso = m_model.createResource(NS + "#MexicanPeso");
        
        public static final Resource MexicanUnidadDeInversion = m_model.createResource(NS + "#MexicanUnidadDeInversion");
        
        public static final Resource Mho = m_model.createResource(NS + "#Mho");
        
        public static final Resource Micro = m_model.createResource(NS + "#Micro");
        
        public static final Resource MicroFarad = m_model.createResource(NS + "#MicroFarad");
        
        public static final Resource MicroHenry = m_model.createResource(NS + "#MicroHenry");
        
        public static final Resource MicroInch = m_model.createResource(NS + "#MicroInch");
        
        public static final Resource MicroSecond = m_model.createResource(NS + "#MicroSecond");
        
        public static final Resource MicroTorr = m_model.createResource(NS + "#MicroTorr");
        
        public static final Resource Microgravity = m_model.createResource(NS + "#Microgravity");
        
        public static final Resource Micrometer = m_model.createResource(NS + "#Micrometer");
        
        public static final Resource MilAngle = m_model.createResource(NS + "#MilAngle");
        
        public static final Resource MilLength = m_model.createResource(NS + "#MilLength");
        
        public static final Resource MileInternational = m_model.createResource(NS + "#MileInternational");
        
        public static final Resource MilePerHour = m_model.createResource(NS + "#MilePerHour");
        
        public static final Resource MilePerMinute = m_model.createResource(NS + "#MilePerMinute");
        
        /**
         * There is no plain "#Mile". The entries with that stem carry qualifiers, as in
         * MileInternational, MileUSStatute, MilePerHour and MilePerMinute, while NauticalMile
         * sorts under N. A caller matching a bare "Mile" local name will find none of these
         * constants.
         */
        public static final Resource MileUSStatute = m_model.createResource(NS + "#MileUSStatute");
        
        public static final Resource Milli = m_model.createResource(NS + "#Milli");
        
        public static final Resource MilliHenry = m_model.createResource(NS + "#MilliHenry");
        
        public static final Resource MilliSecond = m_model.createResource(NS + "#MilliSecond");
        
        public static final Resource MilliTorr = m_model.createResource(NS + "#MilliTorr");
        
        public static final Resource Millibar = m_model.createResource(NS + "#Millibar");
        
        public static final Resource Milligravity = m_model.createResource(NS + "#Milligravity");
        
        public static final Resource MillimeterOfMercury = m_model.createResource(NS + "#MillimeterOfMercury");
        
        public static final Resource MillimeterOfMercuryAbsolute = m_model.createResource(NS + "#MillimeterOfMercuryAbsolute");
        
        public static final Resource MillionDollarsPerFlight = m_model.createResource(NS + "#MillionDollarsPerFlight");
        
        public static final Resource MillionDollarsPerYear = m_model.createResource(NS + "#MillionDollarsPerYear");
        
        public static final Resource MillionUSDollars = m_model.createResource(NS + "#MillionUSDollars");
        
        public static final Resource MinuteAngle = m_model.createResource(NS + "#MinuteAngle");
        
        public static final Resource MinuteSidereal = m_model.createResource(NS + "#MinuteSidereal");
        
        public static final Resource MinuteTime = m_model.createResource(NS + "#MinuteTime");
        
        public static final Resource MoldovanLeu = m_model.createResource(NS + "#MoldovanLeu");
        
        public static final Resource Mole = m_model.createResource(NS + "#Mole");
        
        public static final Resource MoleDegreeCelsius = m_model.createResource(NS + "#MoleDegreeCelsius");
        
        public static final Resource MoleKelvin = m_model.createResource(NS + "#MoleKelvin");
        
        public static final Resource MolePerCubicMeter = m_model.createResource(NS + "#MolePerCubicMeter");
        
        public static final Resource MolePerKilogram = m_model.createResource(NS + "#MolePerKilogram");
        
        public static final Resource MoroccanDirham = m_model.createResource(NS + "#MoroccanDirham");
        
        public static final Resource Naira = m_model.createResource(NS + "#Naira");
        
        public static final Resource Nakfa = m_model.createResource(NS + "#Nakfa");
        
        public static final Resource NamibianDollar = m_model.createResource(NS + "#NamibianDollar");
        
        public static final Resource Nano = m_model.createResource(NS + "#Nano");
        
        public static final Resource NanoFarad = m_model.createResource(NS + "#NanoFarad");
        
        public static final Resource Nat = m_model.createResource(NS + "#Nat");
        
        public static final Resource NauticalMile = m_model.createResource(NS + "#NauticalMile");
        
        public static final Resource NauticalMilePerHour = m_model.createResource(NS + "#NauticalMilePerHour");
        
        public static final Resource NauticalMilePerMinute = m_model.createResource(NS + "#NauticalMilePerMinute");
        
        public static final Resource NepaleseRupee = m_model.createResource(NS + "#NepaleseRupee");
        
        public static final Resource NephelometricTurbidityUnit = m_model.createResource(NS + "#NephelometricTurbidityUnit");
        
        public static final Resource NetherlandsAntillianGuilder = m_model.createResource(NS + "#NetherlandsAntillianGuilder");
        
        public static final Resource NewIsraeliShekel = m_model.createResource(NS + "#NewIsraeliShekel");
        
        public static final Resource NewTaiwanDollar = m_model.createResource(NS + "#NewTaiwanDollar");
        
        public static final Resource NewTurkishLira = m_model.createResource(NS + "#NewTurkishLira");
        
        public static final Resource NewZealandDollar = m_model.createResource(NS + "#NewZealandDollar");
        
        public static final Resource Newton = m_model.createResource(NS + "#Newton");
        
        public static final Resource NewtonMeter = m_model.createResource(NS + "#NewtonMeter");
        
        public static final Resource NewtonPerCoulomb = m_model.createResource(NS + "#NewtonPerCoulomb");
        
        public static final Resource NewtonPerKilogram = m_model.createResource(NS + "#NewtonPerKilogram");
        
        public static final Resource NewtonPerMeter = m_model.createResource(NS + "#NewtonPerMeter");
        
        public static final Resource Ngultrum = m_model.createResource(NS + "#Ngultrum");
        
        public static final Resource NorthKoreanWon = m_model.createResource(NS + "#NorthKoreanWon");
        
        public static final Resource NorwegianKrone = m_model.createResource(NS + "#NorwegianKrone");
        
        public static final Resource NuevoSol = m_model.createResource(NS + "#NuevoSol");
        
        public static final Resource Number = m_model.createResource(NS + "#Number");
        
        public static final Resource NumberPerYear = m_model.createResource(NS + "#NumberPerYear");
        
        public static final Resource Oersted = m_model.createResource(NS + "#Oersted");
        
        public static final Resource OerstedCentimeter = m_model.createResource(NS + "#OerstedCentimeter");
        
        public static final Resource Ohm = m_model.createResource(NS + "#Ohm");
        
        public static final Resource OmaniRial = m_model.createResource(NS + "#OmaniRial");
        
        public static final Resource Ouguiya = m_model.createResource(NS + "#Ouguiya");
        
        public static final Resource OunceForce = m_model.createResource(NS + "#OunceForce");
        
        public static final Resource OunceForceInch = m_model.createResource(NS + "#OunceForceInch");
        
        public static final Resource OunceImperial = m_model.createResource(NS + "#OunceImperial");
        
        public static final Resource OunceMass = m_model.createResource(NS + "#OunceMass");
        
        public static final Resource OuncePerCubicInch = m_model.createResource(NS + "#OuncePerCubicInch");
        
        public static final Resource OuncePerGallon = m_model.createResource(NS + "#OuncePerGallon");
        
        public static final Resource OuncePerSquareFoot = m_model.createResource(NS + "#OuncePerSquareFoot");
        
        public static final Resource OuncePerSquareYard = m_model.createResource(NS + "#OuncePerSquareYard");
        
        public static final Resource OunceTroy = m_model.createResource(NS + "#OunceTroy");
        
        public static final Resource Paanga = m_model.createResource(NS + "#Paanga");
        
        public static final Resource PakistanRupee = m_model.createResource(NS + "#PakistanRupee");
        
        /**
         * The '_' to '-' mapping seen for Gold_OunceTroy applies here: the URI ends in
         * "#Palladium-OunceTroy". getLocalName() returns the hyphenated text. Code that maps local
         * names back to fields must turn '-' into '_', yet must still handle names such as
         * SystemOfUnits_Atomic that keep their underscore in the URI.
         */
        public static final Resource Palladium_OunceTroy = m_model.createResource(NS + "#Palladium-OunceTroy");
        
        public static final Resource Pascal = m_model.createResource(NS + "#Pascal");
        
        public static final Resource PascalPerHour = m_model.createResource(NS + "#PascalPerHour");
        
        public static final Resource PascalPerMinute = m_model.createResource(NS + "#PascalPerMinute");
        
        public static final Resource PascalPerSecond = m_model.createResource(NS + "#PascalPerSecond");
        
        public static final Resource PascalSecond = m_model.createResource(NS + "#PascalSecond");
        
        public static final Resource Pataca = m_model.createResource(NS + "#Pataca");
        
        public static final Resource Pebi = m_model.createResource(NS + "#Pebi");
        
        public static final Resource Peck = m_model.createResource(NS + "#Peck");
        
        public static final Resource PennyWeight = m_model.createResource(NS + "#PennyWeight");
        
        public static final Resource PerCubicMeter = m_model.createResource(NS + "#PerCubicMeter");
        
        public static final Resource PerMeter = m_model.createResource(NS + "#PerMeter");
        
        public static final Resource PerMeterKelvin = m_model.createResource(NS + "#PerMeterKelvin");
        
        public static final Resource PerMole = m_model.createResource(NS + "#PerMole");
        
        public static final Resource PerSecond = m_model.createResource(NS + "#PerSecond");
        
        public static final Resource PerSquareGigaElectronVolt = m_model.createResource(NS + "#PerSquareGigaElectronVolt");
        
        public static final Resource PerTeslaMeter = m_model.createResource(NS + "#PerTeslaMeter");
        
        public static final Resource PerTeslaSecond = m_model.createResource(NS + "#PerTeslaSecond");
        
        /**
         * "Percent" sorts after "PerTeslaSecond" because at the fourth character 'T' (code 84) is
         * below 'c' (code 99). Percent therefore lands after the whole run of capitalised "Per"
         * entries rather than before them.
         */
        public static final Resource Percent = m_model.createResource(NS + "#Percent");
        
        public static final Resource Person = m_model.createResource(NS + "#Person");
        
        public static final Resource Peta = m_model.createResource(NS + "#Peta");
        
        public static final Resource PhilippinePeso = m_model.createResource(NS + "#PhilippinePeso");
        
        public static final Resource Phot = m_model.createResource(NS + "#Phot");
        
        public static final Resource Pica = m_model.createResource(NS + "#Pica");
        
        public static final Resource Pico = m_model.createResource(NS + "#Pico");
        
        public static final Resource PicoFarad = m_model.createResource(NS + "#PicoFarad");
        
        public static final Resource PintImperial = m_model.createResource(NS + "#PintImperial");
        
        public static final Resource PlanckArea = m_model.createResource(NS + "#PlanckArea");
        
        public static final Resource PlanckCharge = m_model.createResource(NS + "#PlanckCharge");
        
        public static final Resource PlanckCurrent = m_model.createResource(NS + "#PlanckCurrent");
        
        public static final Resource PlanckCurrentDensity = m_model.createResource(NS + "#PlanckCurrentDensity");
        
        public static final Resource PlanckDensity = m_model.createResource(NS + "#PlanckDensity");
        
        public static final Resource PlanckEnergy = m_model.createResource(NS + "#PlanckEnergy");
        
        public static final Resource PlanckForce = m_model.createResource(NS + "#PlanckForce");
        
        public static final Resource PlanckFrequency = m_model.createResource(NS + "#PlanckFrequency");
        
        public static final Resource PlanckLength = m_model.createResource(NS + "#PlanckLength");
        
        public static final Resource PlanckMass = m_model.createResource(NS + "#PlanckMass");
        
        public static final Resource PlanckMomentum = m_model.createResource(NS + "#PlanckMomentum");
        
        public static final Resource PlanckPower = m_model.createResource(NS + "#PlanckPower");
        
        public static final Resource PlanckPressure = m_model.createResource(NS + "#PlanckPressure");
        
        public static final Resource PlanckResistance = m_model.createResource(NS + "#PlanckResistance");
        
        public static final Resource PlanckTemperature = m_model.createResource(NS + "#PlanckTemperature");
        
        public static final Resource PlanckTime = m_model.createResource(NS + "#PlanckTime");
        
        public static final Resource PlanckVolt = m_model.createResource(NS + "#PlanckVolt");
        
        public static final Resource PlanckVolume = m_model.createResource(NS + "#PlanckVolume");
        
        public static final Resource Platinum_OunceTroy = m_model.createResource(NS + "#Platinum-OunceTroy");
        
        public static final Resource Point = m_model.createResource(NS + "#Point");
        
        public static final Resource Poise = m_model.createResource(NS + "#Poise");
        
        public static final Resource PoundDegreeFahrenheit = m_model.createResource(NS + "#PoundDegreeFahrenheit");
        
        public static final Resource PoundDegreeRankine = m_model.createResource(NS + "#PoundDegreeRankine");
        
        public static final Resource PoundForce = m_model.createResource(NS + "#PoundForce");
        
        public static final Resource PoundForceFoot = m_model.createResource(NS + "#PoundForceFoot");
        
        public static final Resource PoundForceInch = m_model.createResource(NS + "#PoundForceInch");
        
        public static final Resource PoundForcePerFoot = m_model.createResource(NS + "#PoundForcePerFoot");
        
        public static final Resource PoundForcePerInch = m_model.createResource(NS + "#PoundForcePerInch");
        
        public static final Resource PoundForcePerPound = m_model.createResource(NS + "#PoundForcePerPound");
        
        public static final Resource PoundForcePerSquareFoot = m_model.createResource(NS + "#PoundForcePerSquareFoot");
        
        public static final Resource PoundForcePerSquareInch = m_model.createResource(NS + "#PoundForcePerSquareInch");
        
        public static final Resource PoundForcePerSquareInchSecond = m_model.createResource(NS + "#PoundForcePerSquareInchSecond");
        
        public static final Resource PoundForceSecondPerSquareFoot = m_model.createResource(NS + "#PoundForceSecondPerSquareFoot");
        
        public static final Resource PoundForceSecondPerSquareInch = m_model.createResource(NS + "#PoundForceSecondPerSquareInch");
        
        /**
         * There is no plain "#Pound". The mass and force entries carry a suffix, PoundForce above
         * and PoundMass here, and PoundSterling and PoundTroy follow further on. A fragment of
         * "Pound" alone matches none of these constants.
         */
        public static final Resource PoundMass = m_model.createResource(NS + "#PoundMass");
        
        public static final Resource PoundMole = m_model.createResource(NS + "#PoundMole");
        
        public static final Resource PoundMoleDegreeFahrenheit = m_model.createResource(NS + "#PoundMoleDegreeFahrenheit");
        
        public static final Resource PoundPerCubicFoot = m_model.createResource(NS + "#PoundPerCubicFoot");
        
        public static final Resource PoundPerCubicInch = m_model.createResource(NS + "#PoundPerCubicInch");
        
        public static final Resource PoundPerCubicMeter = m_model.createResource(NS + "#PoundPerCubicMeter");
        
        public static final Resource PoundPerCubicYard = m_model.createResource(NS + "#PoundPerCubicYard");
        
        public static final Resource PoundPerFoot = m_model.createResource(NS + "#PoundPerFoot");
        
        public static final Resource PoundPerFootHour = m_model.createResource(NS + "#PoundPerFootHour");
        
        public static final Resource PoundPerFootSecond = m_model.createResource(NS + "#PoundPerFootSecond");
        
        public static final Resource PoundPerGallon = m_model.createResource(NS + "#PoundPerGallon");
        
        public static final Resource PoundPerHour = m_model.createResource(NS + "#PoundPerHour");
        
        public static final Resource PoundPerInch = m_model.createResource(NS + "#PoundPerInch");
        
        public static final Resource PoundPerMinute = m_model.createResource(NS + "#PoundPerMinute");
        
        public static final Resource PoundPerSquareFoot = m_model.createResource(NS + "#PoundPerSquareFoot");
        
        public static final Resource PoundSterling = m_model.createResource(NS + "#PoundSterling");
        
        public static final Resource PoundTroy = m_model.createResource(NS + "#PoundTroy");
        
        public static final Resource Poundal = m_model.createResource(NS + "#Poundal");
        
        public static final Resource PoundalPerSquareFoot = m_model.createResource(NS + "#PoundalPerSquareFoot");
        
        public static final Resource Pula = m_model.createResource(NS + "#Pula");
        
        public static final Resource QatariRial = m_model.createResource(NS + "#QatariRial");
        
        public static final Resource Quad = m_model.createResource(NS + "#Quad");
        
        public static final Resource QuarticCoulombMeterPerCubicEnergy = m_model.createResource(NS + "#QuarticCoulombMeterPerCubicEnergy");
        
        public static final Resource Quetzal = m_model.createResource(NS + "#Quetzal");
        
        public static final Resource Rad = m_model.createResource(NS + "#Rad");
        
        public static final Resource Radian = m_model.createResource(NS + "#Radian");
        
        public static final Resource RadianPerHour = m_model.createResource(NS + "#RadianPerHour");
        
        public static final Resource RadianPerMinute = m_model.createResource(NS + "#RadianPerMinute");
        
        public static final Resource RadianPerSecond = m_model.createResource(NS + "#RadianPerSecond");
        
        public static final Resource RadianPerSecondSquared = m_model.createResource(NS + "#RadianPerSecondSquared");
        
        public static final Resource RegisterTon = m_model.createResource(NS + "#RegisterTon");
        
        public static final Resource RelativePermeability = m_model.createResource(NS + "#RelativePermeability");
        
        public static final Resource RelativePermittivity = m_model.createResource(NS + "#RelativePermittivity");
        
        public static final Resource Rem = m_model.createResource(NS + "#Rem");
        
        public static final Resource Revolution = m_model.createResource(NS + "#Revolution");
        
        public static final Resource RevolutionPerHour = m_model.createResource(NS + "#RevolutionPerHour");
        
        public static final Resource RevolutionPerMinute = m_model.createResource(NS + "#RevolutionPerMinute");
        
        public static final Resource RevolutionPerSecond = m_model.createResource(NS + "#RevolutionPerSecond");
        
        public static final Resource RevolutionPerSecondSquared = m_model.createResource(NS + "#RevolutionPerSecondSquared");
        
        public static final Resource Riel = m_model.createResource(NS + "#Riel");
        
        public static final Resource Rod = m_model.createResource(NS + "#Rod");
        
        public static final Resource Roentgen = m_model.createResource(NS + "#Roentgen");
        
        public static final Resource RomanianNeLeu = m_model.createResource(NS + "#RomanianNeLeu");
        
        public static final Resource Rufiyaa = m_model.createResource(NS + "#Rufiyaa");
        
        public static final Resource Rupiah = m_model.createResource(NS + "#Rupiah");
        
        public static final Resource RussianRuble = m_model.createResource(NS + "#RussianRuble");
        
        public static final Resource RwandaFranc = m_model.createResource(NS + "#RwandaFranc");
        
        public static final Resource SaintHelenaPound = m_model.createResource(NS + "#SaintHelenaPound");
        
        public static final Resource SamoanTala = m_model.createResource(NS + "#SamoanTala");
        
        public static final Resource SamplePerSecond = m_model.createResource(NS + "#SamplePerSecond");
        
        public static final Resource SaudiRiyal = m_model.createResource(NS + "#SaudiRiyal");
        
        public static final Resource SecondAngle = m_model.createResource(NS + "#SecondAngle");
        
        public static final Resource SecondSquareFoot = m_model.createResource(NS + "#SecondSquareFoot");
        
        public static final Resource SecondTime = m_model.createResource(NS + "#SecondTime");
        
        public static final Resource SecondTimeSquared = m_model.createResource(NS + "#SecondTimeSquared");
        
        public static final Resource SerbianDinar = m_model.createResource(NS + "#SerbianDinar");
        
        public static final Resource SeychellesRupee = m_model.createResource(NS + "#SeychellesRupee");
        
        public static final Resource Shake = m_model.createResource(NS + "#Shake");
        
        public static final Resource Siemens = m_model.createResource(NS + "#Siemens");
        
        public static final Resource Sievert = m_model.createResource(NS + "#Sievert");
        
        /**
         * Another hyphenated fragment, "#Silver-OunceTroy", reached through an underscored field
         * name. The string argument, not the field name, decides the URI. When adding a similar
         * entry, write the literal by hand rather than deriving it from the identifier.
         */
        public static final Resource Silver_OunceTroy = m_model.createResource(NS + "#Silver-OunceTroy");
        
        public static final Resource SingaporeDollar = m_model.createResource(NS + "#SingaporeDollar");
        
        public static final Resource SlovakKoruna = m_model.createResource(NS + "#SlovakKoruna");
        
        public static final Resource Slug = m_model.createResource(NS + "#Slug");
        
        public static final Resource SlugPerCubicFoot = m_model.createResource(NS + "#SlugPerCubicFoot");
        
        public static final Resource SlugPerFoot = m_model.createResource(NS + "#SlugPerFoot");
        
        public static final Resource SlugPerFootSecond = m_model.createResource(NS + "#SlugPerFootSecond");
        
        public static final Resource SlugPerSecond = m_model.createResource(NS + "#SlugPerSecond");
        
        public static final Resource SlugPerSquareFoot = m_model.createResource(NS + "#SlugPerSquareFoot");
        
        public static final Resource SolomonIslandsDollar = m_model.createResource(NS + "#SolomonIslandsDollar");
        
        public static final Resource Som = m_model.createResource(NS + "#Som");
        
        public static final Resource SomaliShilling = m_model.createResource(NS + "#SomaliShilling");
        
        public static final Resource Somoni = m_model.createResource(NS + "#Somoni");
        
        public static final Resource SouthAfricanRand = m_model.createResource(NS + "#SouthAfricanRand");
        
        public static final Resource SouthKoreanWon = m_model.createResource(NS + "#SouthKoreanWon");
        
        public static final Resource SpecialDrawingRights = m_model.createResource(NS + "#SpecialDrawingRights");
        
        public static final Resource SquareCentimeter = m_model.createResource(NS + "#SquareCentimeter");
        
        public static final Resource SquareCentimeterMinute = m_model.createResource(NS + "#SquareCentimeterMinute");
        
        public static final Resource SquareCentimeterSecond = m_model.createResource(NS + "#SquareCentimeterSecond");
        
        public static final Resource SquareCoulombMeterPerJoule = m_model.createResource(NS + "#SquareCoulombMeterPerJoule");
        
        public static final Resource SquareDegree = m_model.createResource(NS + "#SquareDegree");
        
        public static final Resource SquareFoot = m_model.createResource(NS + "#SquareFoot");
        
        public static final Resource SquareFootDegreeFahrenheit = m_model.createResource(NS + "#SquareFootDegreeFahrenheit");
        
        public static final Resource SquareFootHourDegreeFahrenheit = m_model.createResource(NS + "#SquareFootHourDegreeFahrenheit");
        
        public static final Resource SquareFootHourDegreeFahrenheitPerBtu = m_model.createResource(NS + "#SquareFootHourDegreeFahrenheitPerBtu");
        
        public static final Resource SquareFootPerBtuInch = m_model.createResource(NS + "#SquareFootPerBtuInch");
        
        public static final Resource SquareFootPerHour = m_model.createResource(NS + "#SquareFootPerHour");
        
        public static final Resource SquareFootPerSecond = m_model.createResource(NS + "#SquareFootPerSecond");
        
        public static final Resource SquareFootSecondDegreeFahrenheit = m_model.createResource(NS + "#SquareFootSecondDegreeFahrenheit");
        
        public static final Resource SquareInch = m_model.createResource(NS + "#SquareInch");
        
        public static final Resource SquareMeter = m_model.createResource(NS + "#SquareMeter");
        
        public static final Resource SquareMeterKelvin = m_model.createResource(NS + "#SquareMeterKelvin");
        
        public static final Resource SquareMeterKelvinPerWatt = m_model.createResource(NS + "#SquareMeterKelvinPerWatt");
        
        public static final Resource SquareMeterPerKelvin = m_model.createResource(NS + "#SquareMeterPerKelvin");
        
        public static final Resource SquareMeterPerSecond = m_model.createResource(NS + "#SquareMeterPerSecond");
        
        public static final Resource SquareMeterSteradian = m_model.createResource(NS + "#SquareMeterSteradian");
        
        public static final Resource SquareMile = m_model.createResource(NS + "#SquareMile");
        
        public static final Resource SquareYard = m_model.createResource(NS + "#SquareYard");
        
        public static final Resource SriLankaRupee = m_model.createResource(NS + "#SriLankaRupee");
        
        public static final Resource Statampere = m_model.createResource(NS + "#Statampere");
        
        public static final Resource StatamperePerSquareCentimeter = m_model.createResource(NS + "#StatamperePerSquareCentimeter");
        
        public static final Resource Statcoulomb = m_model.createResource(NS + "#Statcoulomb");
        
        public static final Resource StatcoulombPerMole = m_model.createResource(NS + "#StatcoulombPerMole");
        
        public static final Resource StatcoulombPerSquareCentimeter = m_model.createResource(NS + "#StatcoulombPerSquareCentimeter");
        
        public static final Resource Statfarad = m_model.createResource(NS + "#Statfarad");
        
        public static final Resource Stathenry = m_model.createResource(NS + "#Stathenry");
        
        public static final Resource StathenryPerCentimeter = m_model.createResource(NS + "#StathenryPerCentimeter");
        
        public static final Resource Statmho = m_model.createResource(NS + "#Statmho");
        
        public static final Resource Statohm = m_model.createResource(NS + "#Statohm");
        
        public static final Resource Statvolt = m_model.createResource(NS + "#Statvolt");
        
        public static final Resource StatvoltCentimeter = m_model.createResource(NS + "#StatvoltCentimeter");
        
        public static final Resource StatvoltPerCentimeter = m_model.createResource(NS + "#StatvoltPerCentimeter");
        
        public static final Resource Steradian = m_model.createResource(NS + "#Steradian");
        
        public static final Resource Stere = m_model.createResource(NS + "#Stere");
        
        public static final Resource Stilb = m_model.createResource(NS + "#Stilb");
        
        public static final Resource Stokes = m_model.createResource(NS + "#Stokes");
        
        public static final Resource SudanesePound = m_model.createResource(NS + "#SudanesePound");
        
        public static final Resource SurinamDollar = m_model.createResource(NS + "#SurinamDollar");
        
        public static final Resource SwedishKrona = m_model.createResource(NS + "#SwedishKrona");
        
        public static final Resource SwissFranc = m_model.createResource(NS + "#SwissFranc");
        
        public static final Resource SyrianPound = m_model.createResource(NS + "#SyrianPound");
        
        /**
         * Here the underscore belongs to the fragment itself: the URI ends in
         * "#SystemOfUnits_Atomic", so field name and fragment agree. Together with the hyphenated
         * entries, this means no single character rule turns every field name into its fragment.
         * Read the string argument of each initializer instead.
         */
        public static final Resource SystemOfUnits_Atomic = m_model.createResource(NS + "#SystemOfUnits_Atomic");
        
        public static final Resource SystemOfUnits_CGS = m_model.createResource(NS + "#SystemOfUnits_CGS");
        
        /**
         * Both rules meet in one name. The first '_' is kept and the second becomes '-', giving
         * "#SystemOfUnits_CGS-EMU". Replacing every '_' with '-' would give
         * "#SystemOfUnits-CGS-EMU", and keeping every '_' would give "#SystemOfUnits_CGS_EMU";
         * neither equals this resource. The ESU and Gauss entries that follow split the same way.
         * "#SystemOfUnits_CGS" sorts before all three because it is a proper prefix of their
         * fragments.
         */
        public static final Resource SystemOfUnits_CGS_EMU = m_model.createResource(NS + "#SystemOfUnits_CGS-EMU");
        
        public static final Resource SystemOfUnits_CGS_ESU = m_model.createResource(NS + "#SystemOfUnits_CGS-ESU");
        
        public static final Resource SystemOfUnits_CGS_Gauss = m_model.createResource(NS + "#SystemOfUnits_CGS-Gauss");
        
        /**
         * The fragment "#SystemOfUnits_ISO4217-Currencies" mixes letters, digits and a hyphen and
         * is kept as opaque text; nothing splits or parses it. No field ties this resource to any
         * of the other constants in the list.
         */
        public static final Resource SystemOfUnits_ISO4217_Currencies = m_model.createResource(NS + "#SystemOfUnits_ISO4217-Currencies");
        
        public static final Resource SystemOfUnits_Imperial = m_model.createResource(NS + "#SystemOfUnits_Imperial");
        
        public static final Resource SystemOfUnits_MKS = m_model.createResource(NS + "#SystemOfUnits_MKS");
        
        public static final Resource SystemOfUnits_Planck = m_model.createResource(NS + "#SystemOfUnits_Planck");
        
        public static final Resource SystemOfUnits_SI = m_model.createResource(NS + "#SystemOfUnits_SI");
        
        public static final Resource SystemOfUnits_USCustomary = m_model.createResource(NS + "#SystemOfUnits_USCustomary");
        
        public static final Resource Tablespoon = m_model.createResource(NS + "#Tablespoon");
        
        public static final Resource TanzanianShilling = m_model.createResource(NS + "#TanzanianShilling");
        
        public static final Resource Teaspoon = m_model.createResource(NS + "#Teaspoon");
        
        public static final Resource Tebi = m_model.createResource(NS + "#Tebi");
        
        public static final Resource Tenge = m_model.createResource(NS + "#Tenge");
        
        public static final Resource Tera = m_model.createResource(NS + "#Tera");
        
        public static final Resource Tesla = m_model.createResource(NS + "#Tesla");
        
        public static final Resource TeslaMeter = m_model.createResource(NS + "#TeslaMeter");
        
        public static final Resource TeslaSecond = m_model.createResource(NS + "#TeslaSecond");
        
        public static final Resource Tex = m_model.createResource(NS + "#Tex");
        
        public static final Resource ThermEEC = m_model.createResource(NS + "#ThermEEC");
        
        public static final Resource ThermUS = m_model.createResource(NS + "#ThermUS");
        
        public static final Resource TonAssay = m_model.createResource(NS + "#TonAssay");
        
        public static final Resource TonEnergy = m_model.createResource(NS + "#TonEnergy");
        
        public static final Resource TonLong = m_model.createResource(NS + "#TonLong");
        
        public static final Resource TonLongPerCubicYard = m_model.createResource(NS + "#TonLongPerCubicYard");
        
        /**
         * This entry and MetricTon, in the M run, have different fragments, so
         * TonMetric.equals(MetricTon) is false. A caller accepting either must test both
         * constants.
         */
        public static final Resource TonMetric = m_model.createResource(NS + "#TonMetric");
        
        public static final Resource TonOfOilEquivalent = m_model.createResource(NS + "#TonOfOilEquivalent");
        
        public static final Resource TonOfRefrigeration = m_model.createResource(NS + "#TonOfRefrigeration");
        
        public static final Resource TonShort = m_model.createResource(NS + "#TonShort");
        
        public static final Resource TonShortPerCubicYard = m_model.createResource(NS + "#TonShortPerCubicYard");
        
        public static final Resource TonShortPerHour = m_model.createResource(NS + "#TonShortPerHour");
        
        public static final Resource Torr = m_model.createResource(NS + "#Torr");
        
        public static final Resource TrinidadAndTobagoDollar = m_model.createResource(NS + "#TrinidadAndTobagoDollar");
        
        public static final Resource Tugrik = m_model.createResource(NS + "#Tugrik");
        
        public static final Resource TunisianDinar = m_model.createResource(NS + "#TunisianDinar");
        
        public static final Resource UAEDirham = m_model.createResource(NS + "#UAEDirham");
        
        public static final Resource UICFranc = m_model.createResource(NS + "#UICFranc");
        
        /**
         * Among the U entries, those with an all-capital start come first. Comparing second
         * characters, 'A' (65), 'I' (73), 'S' (83) and 'g' (103) put UAEDirham, UICFranc, USDollar
         * and UgandaShilling in that order.
         */
        public static final Resource USDollar = m_model.createResource(NS + "#USDollar");
        
        /**
         * "#USDollar" sorts before "#USDollar-NextDay" and "#USDollar-SameDay" because it is a
         * proper prefix of both. The two suffixed entries use the same field '_' to fragment '-'
         * mapping. All three are unequal resources, so uri.equals(USDollar.getURI()) matches only
         * the plain entry.
         */
        public static final Resource USDollar_NextDay = m_model.createResource(NS + "#USDollar-NextDay");
        
        public static final Resource USDollar_SameDay = m_model.createResource(NS + "#USDollar-SameDay");
        
        public static final Resource UgandaShilling = m_model.createResource(NS + "#UgandaShilling");
        
        public static final Resource UnidadDeValorReal = m_model.createResource(NS + "#UnidadDeValorReal");
        
        public static final Resource UnidadesDeFormento = m_model.createResource(NS + "#UnidadesDeFormento");
        
        public static final Resource UnifiedAtomicMassUnit = m_model.createResource(NS + "#UnifiedAtomicMassUnit");
        
        /**
         * "UnitPole" precedes "Unitless" because at the fifth character 'P' (code 80) is below 'l'
         * (code 108). Each has its own fragment, and equals() between them is false.
         */
        public static final Resource UnitPole = m_model.createResource(NS + "#UnitPole");
        
        public static final Resource Unitless = m_model.createResource(NS + "#Unitless");
        
        public static final Resource UruguayPeso = m_model.createResource(NS + "#UruguayPeso");
        
        public static final Resource UzbekistanSom = m_model.createResource(NS + "#UzbekistanSom");
        
        public static final Resource Vatu = m_model.createResource(NS + "#Vatu");
        
        public static final Resource VenezuelanBolvar = m_model.createResource(NS + "#VenezuelanBolvar");
        
        public static final Resource VideoFrame = m_model.createResource(NS + "#VideoFrame");
        
        public static final Resource VietnameseDong = m_model.createResource(NS + "#VietnameseDong");
        
        public static final Resource Volt = m_model.createResource(NS + "#Volt");
        
        public static final Resource VoltMeter = m_model.createResource(NS + "#VoltMeter");
        
        public static final Resource VoltPerMeter = m_model.createResource(NS + "#VoltPerMeter");
        
        public static final Resource VoltPerSecond = m_model.createResource(NS + "#VoltPerSecond");
        
        public static final Resource VoltPerSquareMeter = m_model.createResource(NS + "#VoltPerSquareMeter");
        
        /**
         * WIREuro and WIRFranc sort ahead of Watt because 'I' (code 73) is below 'a' (code 97) at
         * the second character. Both are ordinary URI resources built like the rest, NS plus '#'
         * plus the literal fragment.
         */
        public static final Resource WIREuro = m_model.createResource(NS + "#WIREuro");
        
        public static final Resource WIRFranc = m_model.createResource(NS + "#WIRFranc");
        
        public static final Resource Watt = m_model.createResource(NS + "#Watt");
        
        public static final Resource WattPerMeterKelvin = m_model.createResource(NS + "#WattPerMeterKelvin");
        
        public static final Resource WattPerSquareCentimeter = m_model.createResource(NS + "#WattPerSquareCentimeter");
        
        public static final Resource WattPerSquareFoot = m_model.createResource(NS + "#WattPerSquareFoot");
        
        public static final Resource WattPerSquareInch = m_model.createResource(NS + "#WattPerSquareInch");
        
        public static final Resource WattPerSquareMeter = m_model.createResource(NS + "#WattPerSquareMeter");
        
        public static final Resource WattPerSquareMeterKelvin = m_model.createResource(NS + "#WattPerSquareMeterKelvin");
        
        public static final Resource WattPerSquareMeterQuarticKelvin = m_model.createResource(NS + "#WattPerSquareMeterQuarticKelvin");
        
        public static final Resource WattPerSquareMeterSteradian = m_model.createResource(NS + "#WattPerSquareMeterSteradian");
        
        public static final Resource WattPerSteradian = m_model.createResource(NS + "#WattPerSteradian");
        
        public static final Resource WattSquareMeter = m_model.createResource(NS + "#WattSquareMeter");
        
        public static final Resource WattSquareMeterPerSteradian = m_model.createResource(NS + "#WattSquareMeterPerSteradian");
        
        /**
         * Like Kilowatthour, this fragment writes "hour" in lower case, as "#Watthour", whereas
         * entries such as AmpereHour and KilogramPerHour capitalise it. A mapping that builds
         * names by joining capitalised parts would produce "WattHour" and miss this resource.
         */
        public static final Resource Watthour = m_model.createResource(NS + "#Watthour");
        
        public static final Resource Weber = m_model.createResource(NS + "#Weber");
        
        public static final Resource Yard = m_model.createResource(NS + "#Yard");
        
        /**
         * Fragments may contain digits mid-name. "Year365Day" sorts before "YearSidereal" because
         * '3' (code 51) is below 'S' (code 83). No plain "#Year" exists, so only Year365Day,
         * YearSidereal and YearTropical have fragments starting with "Year". Code that needs one
         * must pick among them.
         */
        public static final Resource Year365Day = m_model.createResource(NS + "#Year365Day");
        
        public static final Resource YearSidereal = m_model.createResource(NS + "#YearSidereal");
        
        public static final Resource YearTropical = m_model.createResource(NS + "#YearTropical");
        
        public static final Resource YemeniRial = m_model.createResource(NS + "#YemeniRial");
        
        public static final Resource Yobi = m_model.createResource(NS + "#Yobi");
        
        public static final Resource Yocto = m_model.createResource(NS + "#Yocto");
        
        public static final Resource Yotta = m_model.createResource(NS + "#Yotta");
        
        public static final Resource YuanRenminbi = m_model.createResource(NS + "#YuanRenminbi");
        
        public static final Resource ZambianKwacha = m_model.createResource(NS + "#ZambianKwacha");
        
        public static final Resource Zebi = m_model.createResource(NS + "#Zebi");
        
        public static final Resource Zepto = m_model.createResource(NS + "#Zepto");
        
        public static final Resource Zetta = m_model.createResource(NS + "#Zetta");
        
        public static final Resource ZimbabweDollar = m_model.createResource(NS + "#ZimbabweDollar");
        
        /**
         * This createResource call is the last step of initializing Unit, because static
         * initializers run top to bottom. A thread that reaches Unit during initialization waits
         * until this call returns. A constant added after this one would run later still. That is
         * harmless, since no initializer here reads another unit field; an initializer that read a
         * field declared below it, through the class name, would see null.
         */
        public static final Resource Zloty = m_model.createResource(NS + "#Zloty");
        
    }

}

/*
 * Prints a comma-separated header and then every combination of source type, source inheritance,
 * target type, target inheritance and multiplicity to standard output. Each of the five nested
 * methods walks one array and passes its chosen value down, and the innermost prints one row.
 * Blank lines follow each target-type group, each source-inheritance group and each source-type
 * group, so rows are split by runs of one, two or three blank lines.
 */
package com.ibm.team.repository.client.tests.models;

public class InheritancePermutationGenerator {

    /**
     * Array lengths multiply to the row count: 4 x 3 x 4 x 3 x 2 = 288 rows.
     */
    static final String[] MULTIPLICITIES = new String[]{"Single", "Multi"};
    static final String[] SOURCE_TYPE = new String[]{"Simple", "Auditable", "Versionable", "MOJO"};
    static final String[] SOURCE_INHERITANCE = new String[]{"n/a",  "Super", "Sub"};
    
    static final String[] TARGET_TYPE = new String[]{"Simple", "Auditable", "Versionable", "MOJO"};
    static final String[] TARGET_INHERITANCE = new String[]{"n/a", "Super", "Abstract Super"};

    public static void main(String[] args) {
        
        // Header columns follow the same order as printPermutation's parameters.
        printPermutation("Source Type", "Source Inheritance", "Target Type", "Target Inheritance", "Multiplicity");
        
        printBySource();
    }

    private static void printBySource() {
        for (int i = 0; i < SOURCE_TYPE.length; i++) {
            String s = SOURCE_TYPE[i];
            printBySourceInhertance(s);
            System.out.println();
        }
    }

    private static void printBySourceInhertance(String sourceType) {
        for (int i = 0; i < SOURCE_INHERITANCE.length; i++) {
            String sourceInheritance = SOURCE_INHERITANCE[i];
            printByTargetType(sourceType, sourceInheritance);
            System.out.println();
        }
        
    }

    private static void printByTargetType(String sourceType, String sourceInheritance) {
        for (int i = 0; i < TARGET_TYPE.length; i++) {
            String targetType = TARGET_TYPE[i];
            printByTargetInheritance(sourceType, sourceInheritance, targetType);
            System.out.println();
        }
    }

    private static void printByTargetInheritance(String sourceType, String sourceInheritance, String targetType) {
        for (int i = 0; i < TARGET_INHERITANCE.length; i++) {
            String targetInheritance = TARGET_INHERITANCE[i];
            // No blank line between target inheritances, so each target-type group is 3 x 2 = 6
            // consecutive rows.
            printByMultiplicity(sourceType, sourceInheritance, targetType, targetInheritance);
        }
    }

    private static void printByMultiplicity(String sourceType, String sourceInheritance, String targetType, String targetInheritance) {
        for (int i = 0; i < MULTIPLICITIES.length; i++) {
            String multiplicity = MULTIPLICITIES[i];
            printPermutation(sourceType, sourceInheritance, targetType, targetInheritance, multiplicity);
        }
    }

    private static void printPermutation(String sourceType, String sourceInheritance, String targetType, String targetInheritance, String multiplicity) {
        // For example, the first row is "Simple, n/a, Simple, n/a, Single"; values are joined with
        // no quoting.
        StringBuffer sb = new StringBuffer();
        sb.append(sourceType).append(", ");
        sb.append(sourceInheritance).append(", ");
        sb.append(targetType).append(", ");
        sb.append(targetInheritance).append(", ");
        sb.append(multiplicity);
        System.out.println(sb);
       
    }
    
}

package com.torrorix.dwg;

/**
 * Names under which repository objects are exported and imported.
 */
public class DwgImportObjectNames {

    /**
     * Name of the public static field that holds the object name of a repository object class.
     */
    public static final String OBJECT_NAME_FIELD = "OBJECT_NAME";

    /**
     * @param pFullClassName the full name of a repository object class
     * @return the import object name of that class, its OBJECT_NAME, e.g. "SNP_TABLE"
     * @throws IllegalArgumentException when the class is not found or has no OBJECT_NAME
     */
    public static String getImportObjectNameFromFullClassName(String pFullClassName) {
        try {
            // Class.forName also runs the class's static initializers. A non-static field or a
            // non-String value fails with an exception other than IllegalArgumentException.
            return (String) Class.forName(pFullClassName).getField(OBJECT_NAME_FIELD).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No import object name for class " + pFullClassName, e);
        }
    }
}

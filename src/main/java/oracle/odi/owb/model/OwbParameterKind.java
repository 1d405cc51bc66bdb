package oracle.odi.owb.model;

/**
 * Origin of a task parameter; the names are the PARAMETER_KIND values of the runtime repository.
 */
public enum OwbParameterKind
{
   /**
    * valueOf on a repository value works only on an exact, case-sensitive name match.
    */
   SYSTEM, CUSTOM
}

package oracle.odi.owb.model;

/**
 * Direction of a task parameter; the names are the PARAMETER_MODE values of the runtime repository.
 */
public enum OwbParameterMode
{
   /**
    * valueOf on a repository value works only on an exact, case-sensitive name match.
    */
   IN, OUT, INOUT
}

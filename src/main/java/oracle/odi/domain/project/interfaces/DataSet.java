package oracle.odi.domain.project.interfaces;

/**
 * A data set of a mapping: the group of sources that feeds its target.
 */
public class DataSet
{
}

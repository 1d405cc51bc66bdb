package oracle.odi.sdk.opentools;

/**
 * An option of an open tool, as listed by {@link OpenToolAbstract#getParameters()}.
 */
public interface IOpenToolParameter
{
}

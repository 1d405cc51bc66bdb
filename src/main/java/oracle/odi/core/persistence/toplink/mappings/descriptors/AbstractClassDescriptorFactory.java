package oracle.odi.core.persistence.toplink.mappings.descriptors;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.converters.Converter;

/**
 * Base of the factories that build the descriptor of one mapped class.
 */
public abstract class AbstractClassDescriptorFactory
{
  /**
   * @return the descriptor of the class, ready to be added to a session
   * @throws Exception if the descriptor cannot be built
   */
  public abstract ClassDescriptor createClassDescriptor() throws Exception;

  /**
   * Builds a mapping of an attribute to a column.
   * 
   * @param pAttributeName name of the attribute
   * @param pFieldName column, qualified by its table unless the descriptor is an aggregate
   * @param pReadOnly true if the column is never written through this mapping
   * @param pAttributeClassification class of the attribute, or null to take the attribute's own
   * @param pConverter converter between column and attribute values, or null
   */
  protected DatabaseMapping createDirectToFieldMapping(String pAttributeName, String pFieldName, boolean pReadOnly,
      Class<?> pAttributeClassification, Converter pConverter)
  {
    DirectToFieldMapping mapping = new DirectToFieldMapping();
    mapping.setAttributeName(pAttributeName);
    mapping.setFieldName(pFieldName);
    if (pReadOnly)
    {
      mapping.readOnly();
    }
    if (pAttributeClassification != null)
    {
      mapping.setAttributeClassification(pAttributeClassification);
    }
    if (pConverter != null)
    {
      mapping.setConverter(pConverter);
    }
    return mapping;
  }
}

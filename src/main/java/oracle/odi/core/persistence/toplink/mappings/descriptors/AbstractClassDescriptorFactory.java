package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.sequence.RepositoryTableSequence;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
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
    // A read-only mapping is left out of inserts and updates. The column must then be written by
    // another mapping or outside this descriptor.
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

  /**
   * Builds the descriptor of an entity class stored in one table, aliased by the class's simple
   * name, with its id attribute mapped to the primary key column.
   * 
   * @param pIdField primary key column, qualified by the table
   * @param pSequenceName name of the repository sequence of the ids, or null when the ids are
   *          given by the caller
   */
  protected RelationalDescriptor createEntityDescriptor(Class<?> pClass, String pTableName, String pIdAttributeName,
      String pIdField, String pSequenceName)
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(pClass);
    // Queries name the class by this alias. For example, oracle.odi.domain.project.OdiFolder is
    // known as OdiFolder.
    descriptor.setAlias(pClass.getSimpleName());
    descriptor.addTableName(pTableName);
    descriptor.addPrimaryKeyFieldName(pIdField);
    if (pSequenceName != null)
    {
      // The sequence field is the primary key column itself, so the number drawn from the
      // repository sequence becomes the id.
      descriptor.setSequenceNumberFieldName(pIdField);
      descriptor.setSequenceNumberName(pSequenceName);
      descriptor.setSequence(new RepositoryTableSequence(pSequenceName));
    }
    // The id is mapped writable like any other column, so its value is inserted with the row
    // whether it was generated or given.
    descriptor.addMapping(createDirectToFieldMapping(pIdAttributeName, pIdField, false, null, null));
    return descriptor;
  }

  /**
   * Builds a mapping of an attribute to the object whose primary key the column holds.
   */
  protected DatabaseMapping createOneToOneMapping(String pAttributeName, Class<?> pReferenceClass,
      String pForeignKeyField, String pTargetPrimaryKeyField)
  {
    OneToOneMapping mapping = new OneToOneMapping();
    mapping.setAttributeName(pAttributeName);
    mapping.setReferenceClass(pReferenceClass);
    mapping.addForeignKeyFieldName(pForeignKeyField, pTargetPrimaryKeyField);
    // Without indirection, the referenced object is read together with its owner. The attribute
    // holds the object itself, not a value holder.
    mapping.dontUseIndirection();
    return mapping;
  }

  /**
   * Builds a read-only mapping of a collection attribute to the objects whose column holds the
   * primary key of this one.
   */
  protected DatabaseMapping createReadOnlyOneToManyMapping(String pAttributeName, Class<?> pReferenceClass,
      String pTargetForeignKeyField, String pSourcePrimaryKeyField)
  {
    OneToManyMapping mapping = new OneToManyMapping();
    mapping.setAttributeName(pAttributeName);
    mapping.setReferenceClass(pReferenceClass);
    mapping.addTargetForeignKeyFieldName(pTargetForeignKeyField, pSourcePrimaryKeyField);
    mapping.dontUseIndirection();
    // The collection is built as an ArrayList, so the attribute's declared type must accept one.
    mapping.useCollectionClass(java.util.ArrayList.class);
    // Changes to the list are never written. The foreign key column in the target table must be
    // set through the target's own mapping.
    mapping.readOnly();
    return mapping;
  }
}

package oracle.odi.core.persistence.toplink.support;

import org.eclipse.persistence.descriptors.VersionLockingPolicy;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.helper.DatabaseTable;
import org.eclipse.persistence.internal.sessions.AbstractRecord;

/**
 * A version locking that supports null
 */
public class SupportNullVersionLockingPolicy extends VersionLockingPolicy {

  private Expression mSupportNullExpression;

  
  /**
   * Builds the expression for the update, matching either the given version or a null version.
   */
  public Expression buildUpdateExpression(DatabaseTable table, Expression mainExpression,
          AbstractRecord translationRow, AbstractRecord originalRow) {

      // Built lazily and cached, because the write lock field is known only once the policy is set
      // up.
      if (this.mSupportNullExpression == null) {
        ExpressionBuilder builder = new ExpressionBuilder();
        
        // A row matches when its version equals the expected one or is still null, so rows without
        // a version stay updatable.
        this.mSupportNullExpression = 
          builder.getField(getWriteLockField()).equal(builder.getParameter(getWriteLockField()))
            .or(builder.getField(getWriteLockField()).isNull());
      }
      // The version condition is added only for the table that holds the lock field; other tables
      // of a multi-table entity are updated without it.
      if (getWriteLockField().getTableName().equals(table.getName())) {
        return mainExpression.and(this.mSupportNullExpression);
      } else {
          return mainExpression;
      }
  }
  
  
      /**
       * Delete expression with the old version on a delete.
       */
      public Expression buildDeleteExpression(DatabaseTable table, Expression mainExpression, AbstractRecord translationRow) {
          // The expression is the same as for update.
          return buildUpdateExpression(table, mainExpression, translationRow, null);
      }
      
      
      /**
       * Compare the versions lock values.
       * @return >0, <0, or 0 if the first value is greater then, less then, or equal to the second.
       */
      public int compareWriteLockValues(Object value1, Object value2) {
        return super.compareWriteLockValues(value1, value2);
      }

}

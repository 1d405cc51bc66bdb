/*
 * Checks partial cascade locking. A renamed child raises its parent's optimistic-lock version
 * unless the mapping's pre-condition refuses. descriptors builds a versioned Parent and a Child,
 * joined by a one-to-many mapping flagged for cascading and a back reference. The helper creates
 * the tables and seeds parent 1 at version 1 with child 10. It builds a session broker, renames
 * the child in a unit of work, commits, and reads VER back. Without a pre-condition the result is
 * 2; with one that refuses parents named "P", it stays 1.
 */
package oracle.odi.core.persistence.toplink.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.RepositoryCoreTestSupport;
import oracle.odi.core.persistence.toplink.jpasessionbroker.SessionBroker2ServerSessionAdapter;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.descriptors.VersionLockingPolicy;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.broker.SessionBroker;
import org.eclipse.persistence.sessions.server.ClientSession;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A change of a child raises the version of its parent, unless the mapping's pre-condition
 * refuses it.
 */
class RepositoryCoreCascadeLockingTest
{
  /**
   * The fields are mapped by attribute name through the descriptors; the classes have no
   * accessors.
   */
  public static class Parent
  {
    Number id;
    String name;
    /**
     * Holds VER. The locking policy writes the new value back here after a commit.
     */
    Integer version;
    List<Child> children = new ArrayList<Child>();
  }

  public static class Child
  {
    Number id;
    String name;
    Parent parent;
  }

  /**
   * Returns parent first, then child. With a null pre-condition, the property is left unset.
   */
  private static List<ClassDescriptor> descriptors(ICascadeNotifyParentPreCondition pPreCondition)
  {
    RelationalDescriptor parent = new RelationalDescriptor();
    parent.setJavaClass(Parent.class);
    parent.addTableName("TST_PARENT");
    parent.addPrimaryKeyFieldName("TST_PARENT.ID");
    parent.addDirectMapping("id", "TST_PARENT.ID");
    parent.addDirectMapping("name", "TST_PARENT.NAME");
    parent.addDirectMapping("version", "TST_PARENT.VER");
    // The VER column is the optimistic-lock version. storeInObject keeps it in the version
    // attribute rather than only in the cache.
    VersionLockingPolicy locking = new VersionLockingPolicy("TST_PARENT.VER");
    locking.storeInObject();
    parent.setOptimisticLockingPolicy(locking);
    OneToManyMapping children = new OneToManyMapping();
    children.setAttributeName("children");
    children.setReferenceClass(Child.class);
    // No indirection, so children load eagerly into a plain ArrayList and parent is a direct
    // reference.
    children.dontUseIndirection();
    children.useCollectionClass(ArrayList.class);
    children.addTargetForeignKeyFieldName("TST_CHILD.PARENT_ID", "TST_PARENT.ID");
    // Marks this mapping for PartialCascadeLockingListener, so a change to a child is passed on to
    // the parent's version.
    children.setProperty(PartialCascadeLockingListener.SHOULD_CASCADE_MAPPING, Boolean.TRUE);
    if (pPreCondition != null)
    {
      children.setProperty(PartialCascadeLockingListener.NOTIFY_PARENT_PRE_CONDITION, pPreCondition);
    }
    parent.addMapping(children);

    RelationalDescriptor child = new RelationalDescriptor();
    child.setJavaClass(Child.class);
    child.addTableName("TST_CHILD");
    child.addPrimaryKeyFieldName("TST_CHILD.ID");
    child.addDirectMapping("id", "TST_CHILD.ID");
    child.addDirectMapping("name", "TST_CHILD.NAME");
    // The back reference uses the same PARENT_ID key. It is how a child reaches the parent object
    // that the pre-condition receives.
    OneToOneMapping back = new OneToOneMapping();
    back.setAttributeName("parent");
    back.setReferenceClass(Parent.class);
    back.dontUseIndirection();
    back.addForeignKeyFieldName("TST_CHILD.PARENT_ID", "TST_PARENT.ID");
    child.addMapping(back);
    return Arrays.<ClassDescriptor>asList(parent, child);
  }

  /** Renames the child of a parent at version 1 and returns the parent's version after commit. */
  private static int parentVersionAfterChildChange(ICascadeNotifyParentPreCondition pPreCondition)
  {
    // Each call gets a fresh repository, so the two tests do not share rows or versions.
    DataSource master = RepositoryCoreTestSupport.createRepository("schema/master.sql");
    JdbcTemplate jdbc = new JdbcTemplate(master);
    jdbc.execute("CREATE TABLE TST_PARENT (ID NUMERIC(10) PRIMARY KEY, NAME VARCHAR(20), VER NUMERIC(10))");
    jdbc.execute("CREATE TABLE TST_CHILD (ID NUMERIC(10) PRIMARY KEY, PARENT_ID NUMERIC(10), NAME VARCHAR(20))");
    // Parent 1 starts at version 1, which the two expected results, 2 and 1, are measured against.
    jdbc.update("INSERT INTO TST_PARENT VALUES (1, 'P', 1)");
    jdbc.update("INSERT INTO TST_CHILD VALUES (10, 1, 'C')");

    // The broker is built from these two descriptors only, so the test does not depend on the
    // repository's own mappings.
    SessionBroker broker = OdiInstance.createSessionBroker(master, descriptors(pPreCondition), null,
        Collections.<ClassDescriptor>emptyList());
    try
    {
      SessionBroker2ServerSessionAdapter server = new SessionBroker2ServerSessionAdapter(broker);
      // The client session comes from the broker through the server-session adapter, and the unit
      // of work records changes until commit.
      ClientSession client = server.acquireClientSession(server.getDefaultConnectionPolicy(), null);
      UnitOfWork uow = client.acquireUnitOfWork();
      // TST_CHILD holds one row, so this reads child 10.
      Child child = (Child) uow.readObject(Child.class);
      child.name = "C2";
      uow.commit();
      client.release();
      // The child's rename is written in both tests; only the parent's version differs.
      assertEquals("C2", jdbc.queryForObject("SELECT NAME FROM TST_CHILD WHERE ID = 10", String.class));
      return jdbc.queryForObject("SELECT VER FROM TST_PARENT WHERE ID = 1", Integer.class);
    }
    finally
    {
      // Logging out in finally releases the broker's connections even when an assertion fails.
      broker.logout();
    }
  }

  @Test
  void childChangeRaisesParentVersion()
  {
    assertEquals(2, parentVersionAfterChildChange(null));
  }

  @Test
  void preConditionKeepsParentVersion()
  {
    assertEquals(1, parentVersionAfterChildChange(new ICascadeNotifyParentPreCondition()
    {
      public boolean shouldNotifyParent(Object pChild, Object pParent)
      {
        // The seeded parent is named "P", so this returns false and VER stays 1.
        return !"P".equals(((Parent) pParent).name);
      }
    }));
  }
}

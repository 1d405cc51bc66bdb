// Stand-in for the runtime repository database (the vendor database holding the OWBSYS schema)
// and its JDBC driver: an HSQLDB database built by owbsys/owbsys.sql, reached through a DataSource
// that hands the explorer's SQL to HSQLDB in the forms HSQLDB accepts.
package stubs.owbsys;

import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;


/**
 * Connections to the stand-in OWBSYS database as user ODI_OWB, which holds the role OWB_USER.
 * The database at the URL is created by the script on first use.
 * <p>
 * Three forms that HSQLDB does not take are rewritten: the role name of {@code SET ROLE} becomes a
 * string literal, a {@code {CALL X}} without an argument list gets an empty one, and the numbered
 * binds {@code :1}, {@code :2}... become {@code ?} (the explorer numbers them in the order they appear).
 */
public class OwbsysDataSource implements DataSource
{
   private static final String USER = "ODI_OWB";
   private static final String PASSWORD = "odi";
   private static final String SCRIPT = "owbsys/owbsys.sql";
   private static final Pattern SET_ROLE = Pattern.compile("(?i)^\\s*SET\\s+ROLE\\s+([A-Z_][A-Z0-9_$#]*)\\s*$");
   private static final Pattern CALL_WITHOUT_ARGS = Pattern.compile("(?i)^(\\s*\\{\\s*CALL\\s+[A-Z0-9_$#.]+)\\s*\\}\\s*$");
   /* A numbered bind, or a string literal that is kept as it is */
   private static final Pattern NUMBERED_BIND = Pattern.compile("('[^']*')|:\\d+");
   /* The methods of Connection and Statement that take SQL as first argument */
   private static final Pattern SQL_METHODS = Pattern.compile("prepareStatement|prepareCall|nativeSQL|execute\\w*|addBatch");

   private final String url;

   public OwbsysDataSource(String pUrl) throws SQLException
   {
      this.url = pUrl;
      Connection sa = DriverManager.getConnection(pUrl, "SA", "");
      try
      {
         ResultSet rs = sa.getMetaData().getCatalogs();
         boolean created = rs.next() && "OWBSYS".equals(rs.getString(1));
         rs.close();
         if (!created)
         {
            Statement statement = sa.createStatement();
            for (String sql : readScript().split("(?m)^/\\s*$"))
            {
               if (sql.trim().length() > 0)
               {
                  statement.execute(sql);
               }
            }
            statement.close();
         }
      }
      finally
      {
         sa.close();
      }
   }

   /* The script without its comment lines */
   private static String readScript() throws SQLException
   {
      InputStream in = OwbsysDataSource.class.getClassLoader().getResourceAsStream(SCRIPT);
      if (in == null)
      {
         throw new SQLException("Resource not found: " + SCRIPT);
      }
      Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
      String script = scanner.hasNext() ? scanner.next() : "";
      scanner.close();
      return script.replaceAll("(?m)^--.*$", "");
   }

   /**
    * Returns the SQL in the form HSQLDB accepts
    */
   private static String toHsqldb(String pSql)
   {
      Matcher role = SET_ROLE.matcher(pSql);
      if (role.matches())
      {
         return "SET ROLE '" + role.group(1).toUpperCase() + "'";
      }
      Matcher call = CALL_WITHOUT_ARGS.matcher(pSql);
      if (call.matches())
      {
         return call.group(1) + "()}";
      }
      Matcher bind = NUMBERED_BIND.matcher(pSql);
      StringBuffer sql = new StringBuffer();
      while (bind.find())
      {
         bind.appendReplacement(sql, bind.group(1) != null ? Matcher.quoteReplacement(bind.group(1)) : "?");
      }
      return bind.appendTail(sql).toString();
   }

   public Connection getConnection() throws SQLException
   {
      return getConnection(USER, PASSWORD);
   }

   public Connection getConnection(String pUser, String pPassword) throws SQLException
   {
      return (Connection) rewriting(DriverManager.getConnection(url, pUser, pPassword), Connection.class);
   }

   /* Wraps a connection or statement so that the SQL passed to it is rewritten first. */
   private static Object rewriting(final Object pTarget, Class<?> pType)
   {
      return Proxy.newProxyInstance(OwbsysDataSource.class.getClassLoader(), new Class<?>[] {pType}, new InvocationHandler()
      {
         public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable
         {
            if (pArgs != null && pArgs[0] instanceof String && SQL_METHODS.matcher(pMethod.getName()).matches())
            {
               pArgs[0] = toHsqldb((String) pArgs[0]);
            }
            try
            {
               Object result = pMethod.invoke(pTarget, pArgs);
               return (result instanceof Statement && pMethod.getName().equals("createStatement")) ? rewriting(result, Statement.class) : result;
            }
            catch (InvocationTargetException e)
            {
               throw e.getCause();
            }
         }
      });
   }

   /**
    * The log writer and login timeout are DriverManager's, shared by the whole process. A JDBC
    * DataSource keeps its own, and its log writer starts out null.
    */
   public PrintWriter getLogWriter()
   {
      return DriverManager.getLogWriter();
   }

   public void setLogWriter(PrintWriter pOut)
   {
      DriverManager.setLogWriter(pOut);
   }

   public void setLoginTimeout(int pSeconds)
   {
      DriverManager.setLoginTimeout(pSeconds);
   }

   public int getLoginTimeout()
   {
      return DriverManager.getLoginTimeout();
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
      throw new SQLFeatureNotSupportedException();
   }

   public <T> T unwrap(Class<T> pIface) throws SQLException
   {
      throw new SQLException("not a wrapper");
   }

   public boolean isWrapperFor(Class<?> pIface)
   {
      return false;
   }
}

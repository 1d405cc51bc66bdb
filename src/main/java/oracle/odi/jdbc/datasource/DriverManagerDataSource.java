package oracle.odi.jdbc.datasource;

/**
 * Data source that opens a new JDBC connection from the driver manager on every request, built from
 * a driver class name, a URL and credentials.
 */
public class DriverManagerDataSource extends org.springframework.jdbc.datasource.DriverManagerDataSource
{
	public DriverManagerDataSource(String pDriverClassName, String pUrl, String pUser, String pPassword)
	{
		super(pUrl, pUser, pPassword);
		// Set after super, since the parent constructor takes no driver class.
		setDriverClassName(pDriverClassName);
	}
}

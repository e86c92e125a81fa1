// Stand-in for the ERP application server's connection pool. The host serves an Oracle database;
// here every transaction database is the one JDBC URL that the system property db.url names
// (H2 in MODE=Oracle, see README.md).
package ibase.system.config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnDriver {
    public Connection getConnectDB(String transDB) throws SQLException {
        return DriverManager.getConnection(System.getProperty("db.url"));
    }
}

// Stand-in for the ERP application server's single-value lookup.
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.E12GenericUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBAccessEJB {
    /** The column's value in the first row that whereClause selects, "" when there is none. */
    public String getDBColumnValue(String table, String column, String whereClause, String transDB) throws SQLException {
        try (Connection connection = new ConnDriver().getConnectDB(transDB);
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("SELECT " + column + " FROM " + table + " WHERE " + whereClause)) {
            return resultSet.next() ? E12GenericUtility.checkNull(resultSet.getString(1)) : "";
        }
    }
}

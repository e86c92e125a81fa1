// Stand-in for the ERP application server's logger: writes each message to standard output.
package ibase.utility;

public class BaseLogger {
    public static void log(String level, Object userInfo, Object context, String message) {
        System.out.println("[" + level + "] " + message);
    }
}

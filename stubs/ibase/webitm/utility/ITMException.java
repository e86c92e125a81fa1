// Stand-in for the ERP application server's checked exception.
package ibase.webitm.utility;

public class ITMException extends Exception {
    public ITMException(Exception cause) {
        super(cause);
    }
}

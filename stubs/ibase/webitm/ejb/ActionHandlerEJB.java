// Stand-in for the ERP application server's base class of action handlers; nothing of it is called here.
package ibase.webitm.ejb;

public class ActionHandlerEJB {
}

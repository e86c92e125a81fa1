// Stand-in for the ERP application server's database access bean; nothing of it is called here.
package ibase.webitm.ejb;

public class ITMDBAccessEJB {
}

// Stand-in for the ERP application server's user session: only the transaction database's name.
// The serialized form is <USER_INFO><TRANS_DB>name</TRANS_DB></USER_INFO>.
package ibase.utility;

import org.w3c.dom.Node;

public class UserInfoBean {
    private String transDB = "APPDB";

    public UserInfoBean() {
    }

    public UserInfoBean(String userInfoXml) throws Exception {
        Node transDBNode = new E12GenericUtility().parseString(userInfoXml).getElementsByTagName("TRANS_DB").item(0);
        if (transDBNode != null) {
            transDB = transDBNode.getTextContent().trim();
        }
    }

    public String getTransDB() {
        return transDB;
    }
}

// Stand-in for the ERP application server's user lookup: the stand-in host has one transaction
// database, so every login gets a session on it.
package ibase.ejb;

import ibase.utility.UserInfoBean;

public class CommonDBAccessEJB {
    public UserInfoBean createUserInfo(String loginCode) {
        return new UserInfoBean();
    }
}

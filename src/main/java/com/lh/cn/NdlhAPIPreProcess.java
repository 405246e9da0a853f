package com.lh.cn;

/**
 * Values NdlhAPI records before it forwards a call to the channel's creator.
 */
public class NdlhAPIPreProcess {

    private static String s_chargeRoleId = "";

    public static void setChargeRoleId(String roleId) {
        s_chargeRoleId = roleId == null ? "" : roleId;
    }

    /** The role of the last charge, sent with its order request. */
    public static String getChargeRoleId() {
        return s_chargeRoleId;
    }
}

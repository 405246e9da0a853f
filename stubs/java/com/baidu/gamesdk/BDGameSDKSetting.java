/*
 * Stand-in for the channel game SDK's init settings (see BDGameSDK), with only the members
 * com.lh.cn.NdlhAPICreator calls; the stand-in SDK needs none of them.
 */
package com.baidu.gamesdk;

public class BDGameSDKSetting {

    public enum Domain {
        RELEASE
    }

    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    public void setAppID(int appId) {
    }

    public void setAppKey(String appKey) {
    }

    public void setDomain(Domain domain) {
    }

    public void setOrientation(Orientation orientation) {
    }
}

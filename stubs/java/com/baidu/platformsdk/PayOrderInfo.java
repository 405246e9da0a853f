/*
 * Stand-in for the channel game SDK's pay order (see com.baidu.gamesdk.BDGameSDK), with only the
 * setters com.lh.cn.NdlhAPICreator calls; the stand-in pay reads none of them.
 */
package com.baidu.platformsdk;

public class PayOrderInfo {

    public void setCooperatorOrderSerial(String orderId) {
    }

    public void setProductName(String productName) {
    }

    public void setTotalPriceCent(long totalPriceCent) {
    }

    public void setRatio(int ratio) {
    }

    public void setExtInfo(String extInfo) {
    }

    public void setCpUid(String cpUid) {
    }
}

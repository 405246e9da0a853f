/*
 * Stand-in for the channel game SDK's answer listener (see BDGameSDK).
 */
package com.baidu.gamesdk;

public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}

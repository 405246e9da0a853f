/*
 * Data holder for a task reward whose equality depends only on Uid, ServerName, PlayerId and
 * MissionId.
 */
package nd.analytics.internal.entity;

import android.text.TextUtils;

public class TaskRewardInfor {
	public long PlayerId;			//玩家id
	public long Uid;				//竞技uid
	public long MissionId;			//任务id
	public long ItemId;			//道具id
	public long Count;				//数量
	public String ServerName ;		//服务器名称
	public Double Price;			//价格
    
    public long StatDate;			//计算时间
    
    @Override
	public boolean equals(Object o) {
    	// ItemId, Count, Price and StatDate are ignored, so two rewards differing only in item
    	// compare equal; TextUtils.equals also counts two null server names as equal.
    	if(o instanceof TaskRewardInfor) {
    		TaskRewardInfor i = (TaskRewardInfor) o;
    		if(i.Uid == Uid && TextUtils.equals(i.ServerName, ServerName)
    				&&i.PlayerId == PlayerId
    				&& i.MissionId == MissionId) {    		
    			return true;
    		}    		
    	}
		return false;
	}
	@Override
	public int hashCode() {
		// Truncates Uid to int; objects that are equal share a Uid, so they hash alike.
		return (int) Uid;
	}
}

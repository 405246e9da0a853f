package nd.analytics.internal.entity;

public class NoRechargeInfor {	
	public long Uid;				//竞技uid
	public long PlayerId;				//角色id
	public Double  VirtualCurrencyAmount;		//货币数量
	public long VirtualCurrencyType;			//货币类型，0虚拟机，1元宝，2卖绑定货币
	public String  Reason;			//原因，一些通信上的枚举
	public long GetTime ;  			//获取时间 
	public String ServerName ;		//服务器名称
}

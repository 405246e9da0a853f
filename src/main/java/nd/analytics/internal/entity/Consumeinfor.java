package nd.analytics.internal.entity;

public class Consumeinfor {	
	public long PlayerId;			//玩家id
	public long Uid;				//竞技uid
	public long ItemId;				//道具id
	public long PriceTime;			//探针计算时间
	public String ServerName ;		//服务器名称
	public Double Price ;			//价格
	public int Number ;  			//数量
	public int  PriceType ; 		//货币类型，0虚拟机，1元宝，2卖绑定货币
}

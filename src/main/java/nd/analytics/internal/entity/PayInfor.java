package nd.analytics.internal.entity;

public class PayInfor
{
	public String OrderId;				//发给支付的订单id
	public String Uid;					//玩家id（登录是竞技id，充值时是游戏id）
	public String ServerName;			//服务器名称
	public long PayUid;					//充值id
	public Double CurrencyAmount;		//货币数量
	public String CurrencyType;			//货币类型
	public String PaymentType;  		//首充/二充
	public String IapId ;  				//充值点
	public long  PayTime;        		//充值时间 
	public Double VirtualCurrencyAmount;		//货币数量
}

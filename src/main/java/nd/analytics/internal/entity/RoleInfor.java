package nd.analytics.internal.entity;

public class RoleInfor {	
	public long Uin;				//竞技id
	public String AccountName;		//玩家名字
	public String appid;			//游戏id
	public long UserPlayerId;		//角色id
   	public int Level;				//角色等级
	public long ServerID;			//服务器id
	public String ServerName;		//服务器名称
	public long UpdateTime;
}

package nd.analytics.internal.entity;

public class TaskInfor {
	public long PlayerId;			//玩家id
	public long Uid;				//竞技uid
	public long MissionId;			//任务id
	public long Process;			//0-99表示未完成任务的进度，99表示该任务完成
	public long Level;       		//任务等级
	public String ServerName ;		//服务器名称
	public long StatDate;			//接受时间
}

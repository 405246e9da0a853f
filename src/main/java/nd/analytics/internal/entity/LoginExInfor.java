/*
 * Plain mutable data holder for one login record: app and user ids, channel, language, send and
 * calc times, platform, device, network, version and Ip.
 */
package nd.analytics.internal.entity;

public class LoginExInfor {
	public long AppId;	
	public long Uid;	
	public String Channel;	
	public String Lan;	
	public long SendTime;		
	public long CalcDate;	
	public int Platform;
	
	public String MobileModel;
	public int NetMode;
	public String ICCID;
	public String IMSI;
	public int Jailbroken;
	public String IMEI;
	public String MAC;
	public String MobileOsVersion;
	public double ScreenX;
	public double ScreenY;	

	public String AppVersion;
	public String Ip;	
}

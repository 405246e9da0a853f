/*
 * Plain mutable data holder for one record with app, player and user ids, server name, device and
 * network details, OutTime, CalcDate and user level; unlike OutExInfor it has PlayerId, ServerName
 * and UserLevel but no Platform or Ip.
 */
package nd.analytics.internal.entity;

public class OutInfor {
	public long AppId;
	public long PlayerId;
	public long Uid;
	public String ServerName;
	public String AppVersion;
	public double ScreenX;					 
	public double ScreenY;					
	public String IMEI;	
	public String MAC;					
	public String MobileModel;					
	public String MobileOsVersion;							
	public String Channel;								
	public String Lan;									
	public int NetMode;									
	public String ICCID;	
	public String IMSI;					
	public long OutTime;					
	public long CalcDate;									
	public int Jailbroken;								
	public int UserLevel;
}

/*
 * Plain data holder for one buffered login record; NdEnterAction sends every field as JSON, with
 * CalcDate replaced by the current time and Jailbroken sent as a boolean.
 */
package nd.analytics.internal.entity;

public class LoginInfor {
	public long Uid;
	public long PlayerId;
	public int UserLevel;
	public String ServerName;
	public String IMEI;
	public String MAC;
	public String AppVersion;
	public String MobileModel;
	public double ScreenX;
	public double ScreenY;
	public String MobileOsVersion;
	public int NetMode;
	public String ICCID;
	public String IMSI;
	public int Jailbroken;
	public String Lan;
	public String Channel;
	public long SendTime;
	public long CalcDate;
}

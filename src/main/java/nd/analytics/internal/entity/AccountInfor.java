/*
 * Plain data holder for account records; NdAccountAction uploads these fields as JSON.
 */
package nd.analytics.internal.entity;

public class AccountInfor {	
	public String AccountName;	
	public int age;
	public String sex;
	public long Uin;	
	public long UpdateTime;
}

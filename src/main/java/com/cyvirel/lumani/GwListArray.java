/*
 * A plain mutable record for one gateway or device row. It holds display strings, power readings,
 * mark and toggle flags, and the related LumaniApp gateway or device response; callers read and
 * write its public fields directly.
 */
package com.cyvirel.lumani;

public class GwListArray {
    public float powerconsumption1;
	public float powerconsumption2;	
	public float powerconsumption3;
	public float powerconsumption4;		
	public String description;
    public String description1;
    public String description2;
	public String zonestatus;
	public String Logic;
    public String name;
    public String deviceid;
	public String displayname;
    public String templatename;
    public String templateindex;
	public String resultstatus;
	public int resultcode;
	
	public int check;
	public int check2;	
	public int check2Enable;	
	
	public int button_on;
    public String keepstring;
	
	public int descriptionHtml;
	public int nameHtml;
	public int imageId;

	public int devicekind;
    public LumaniApp.Gw_Response gw;
    public LumaniApp.devices_Response device;
    public String irkind;
    public String iraccessrole;
    public byte datatype;
}

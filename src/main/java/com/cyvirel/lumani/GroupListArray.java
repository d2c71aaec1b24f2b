/*
 * A plain mutable record for one group, scene or schedule entry. It holds text fields, byte flags
 * and the related LumaniApp device responses, and has no behavior of its own, so callers set and
 * read its fields directly.
 */
package com.cyvirel.lumani;

import java.util.List;

public class GroupListArray {
	public String name;	
	public byte weekdaymask;
	public String eachdaytime;	
	public String description;
	public String hoursmin;
	public byte datatype;
	public byte activate;
	public String ctrl;
	public String action;
	public String dimmlevel;
	public String colorlevel;
	public String level1;
	public String level2;
	public String level3;
	public String level4;
	public String dev_id;
	public String freq;
	public String lux;
	public byte dimorlux;
	public String scenarioname;
	public String groupname;
	public String sceneid;
	public String schedule_id;
	public String schedule_name;

	public List<LumaniApp.Devices_Group_Response> devices_group;

	public LumaniApp.devices_Response device;
	public List<LumaniApp.devices_Response> devices;
	
	/**
	 * Unlike the other fields, check has package access only.
	 */
	int check;
	public int resultcode;
	public String all;
	public String devicemac;
    public String scenename;
	public String resultstatus;
	
	public int onoffState;
}

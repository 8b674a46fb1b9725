/*
 * Keeps one user's profile in static fields, so all instances and the static getters see the same
 * single copy. setUserInfo fills every field at once from a map of named values, while each
 * instance setter overwrites one field of that shared copy; whichever call runs last wins.
 */
package com.raldaren.entityclass;

import java.util.Map;

public class UserInfo {
	/**
	 * Until setUserInfo or a setter runs, this and the other fields are null.
	 */
	private static String comID;//用户编码
	private static String realName;
	private static String comAddr;
	private static String comLeader;
	private static String comTel;
	private static String serverTime; //用量使用时限
	private static String serverContent;
	private static String joinDate; //加入时间



    public static String getRealName()
    {
        return realName;
    }

    public void setRealName(String realName1)
    {
        realName=realName1;
    }
	


    public static String getComID() {
		return comID;
	}

	public void setComID(String comID) {
		this.comID = comID;
	}

	public static String getComAddr() {
		return comAddr;
	}

	public void setComAddr(String comAddr) {
		this.comAddr = comAddr;
	}

	public static String getComLeader() {
		return comLeader;
	}
	public void setComLeader(String comLeader) {
		this.comLeader = comLeader;
	}
	public static String getComTel() {
		return comTel;
	}
	public void setComTel(String comTel) {
		this.comTel = comTel;
	}
	


    public static String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public static String getServerContent() {
		return serverContent;
	}
	public void setServerContent(String serverContent) {
		this.serverContent = serverContent;
	}
	
	
	public static String getJoinDate() {
		return joinDate;
	}
	public void setJoinDate(String joinDate) {
		UserInfo.joinDate = joinDate;
	}
	/**
	 * Each of the eight keys must be present with a non-null value, or toString throws
	 * NullPointerException partway through, leaving earlier fields updated and later ones
	 * unchanged.
	 */
	public static void setUserInfo(Map<String, Object> objeblist)
	{
	
		realName=objeblist.get("ComName").toString();
	    comID=objeblist.get("ComID").toString();
	    comAddr=objeblist.get("ComAdd").toString();
		comLeader=objeblist.get("ComLeader").toString();
		comTel=objeblist.get("ComTel").toString();
        serverTime=objeblist.get("ServiceTime").toString();
        serverContent=objeblist.get("ServiceContent").toString();
		joinDate=objeblist.get("JoinDate").toString();
		

	}
}

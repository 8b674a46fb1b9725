/*
 * Plain holder for one bulletin's title and date, both kept as unvalidated strings set and read
 * through accessors.
 */
package com.raldaren.entityclass;

public class ServiceBulletins {
	private String bulletinTitle;
	private String addDate;
	public String getBulletinTitle() {
		return bulletinTitle;
	}
	public void setBulletinTitle(String bulletinTitle) {
		this.bulletinTitle = bulletinTitle;
	}

	public String getAddDate() {
		return addDate;
	}
	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

}

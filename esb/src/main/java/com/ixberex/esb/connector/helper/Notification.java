/*
 * Turns a server reply of the form "OK " followed by comma-separated "id-service" entries into
 * Notification objects. getNotifications splits the list, and the constructor splits each entry at
 * its first hyphen into a numeric id and a service string. Any other reply gives an empty list.
 */
package com.ixberex.esb.connector.helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String service;

	
	public Notification(String not){
		// 55-/DataChangeService/DataChangeServiceSOAP
		this.id=Long.parseLong(not.substring(0, not.indexOf("-")));
		this.service=not.substring(not.indexOf("-") + 1);
	}
	
	public static List<Notification> getNotifications(String not){
		List<Notification> list = new ArrayList<Notification>();
		if (not != null && not.startsWith("OK ")) {
			not = not.substring(3);
			// A bare "OK " leaves an empty string, so this returns no notifications rather than
			// one blank entry.
			if (not.length() == 0)
				return list;
			String[] ids = not.split(",");
			for (String id : ids) {
				list.add(new Notification(id));

			}
		}
		return list;
	}
	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * @return the service
	 */
	public String getService() {
		return service;
	}
	/**
	 * @param service the service to set
	 */
	public void setService(String service) {
		this.service = service;
	}
	
}

package com.ixberex.esb.connector;

import com.ixberex.esb.connector.helper.Notification;

/**
 * IIncomingNotification
 * 
 * 
 * Interface para a receção das notificações do ESB.
 * 
 *
 */
public  interface IIncomingNotification {
	
	/**
	 * 
	 * @param t - objecto Notification
	 */
	public abstract void execute(Notification t);
}

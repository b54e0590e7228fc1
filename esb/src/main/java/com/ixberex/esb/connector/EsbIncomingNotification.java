package com.ixberex.esb.connector;

/**
 * EsbIncomingNotification
 * <br><br>
 * Classe abstracta base para a receção das notificações do ESB.
 *
 */
public abstract class EsbIncomingNotification implements IIncomingNotification 
{
}

package com.ixberex.esb.connector;

/**
 * EsbIncomingRequest
 * <br><br>
 * Classe abstracta base para a receção dos pedidos (Request) do ESB.
 *
 */
public abstract class EsbIncomingRequest implements IIncomingRequest {
}

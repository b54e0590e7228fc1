package com.ixberex.esb.connector;

import com.ixberex.esb.connector.helper.Request;

/**
 * IIncomingRequest Interface para a receção dos pedidos (Request) do ESB.
 * 
 * 
 *
 */
public interface IIncomingRequest {
	/**
	 * 
	 * @param t - objecto Request
	 * @return resposta ao pedido
	 */
	public String execute(Request t);
}

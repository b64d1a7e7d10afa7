package app.network.action;

import it.mirko.sh_ort.api.model.Response;

/**
 * Pairs a short with a request status; status defaults to 0 (success) when not given.
 */
public class ShortAction
{
	public Response response;
	public int status =0;
	
	public ShortAction(Response response){
		this.response = response;
	}
	
	public ShortAction(Response response, int status)
	{
		this.response = response;
		this.status = status;
	}
}

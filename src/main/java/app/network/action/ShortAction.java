package app.network.action;

import it.mirko.sh_ort.api.model.Response;

/**
 * Pairs a short with its list position; position defaults to 0 when not given.
 */
public class ShortAction
{
	public Response response;
	public int position =0;
	
	public ShortAction(Response response){
		this.response = response;
	}
	
	public ShortAction(Response response, int position)
	{
		this.response = response;
		this.position = position;
	}
}

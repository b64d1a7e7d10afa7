/*
 * Carries either a status code or a Response. The Response constructor leaves status at OK (0),
 * and the status constructor leaves response null.
 */
package app.network.user;

import it.mirko.sh_ort.api.model.Response;

public class ShortResult
{
	/** Operazione terminata correttamente. */
	public static final int OK = 0;
	
	/** NOT a SINGLETON class! */
	
	public ShortResult(int status)
	{
		this.status = status;
	}
	
	public ShortResult(Response response)
	{
		this.response = response;
	}
	
	public int status = OK;
	public Response response;
}

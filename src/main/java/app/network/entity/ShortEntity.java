/*
 * Holds a short's url and deleted flag, read from the JSON keys "url" and "deleted", together with
 * a Response.
 */
package app.network.entity;

import com.google.gson.annotations.SerializedName;

import it.mirko.sh_ort.api.model.Response;

public class ShortEntity
{
	@SerializedName("url")
	private String url;
	@SerializedName("deleted")
	private boolean deleted;
	
	public boolean isDeleted()
	{
		return deleted;
	}
	
	public Response response;
}

package app.network.entity;

import c.e.c.t.b_2;

import it.mirko.sh_ort.api.model.Response;

/**
 * Gson-mapped entity; fields are bound by the annotated JSON names.
 */
public class ShortEntity
{
	@b_2("url")
	private String url;
	@b_2("deleted")
	private boolean deleted;
	
	public boolean isDeleted()
	{
		return deleted;
	}
	
	public Response response;
}

package app.shorts.list;

import it.mirko.sh_ort.api.model.Response;

import java.util.List;

// Captures the generic type List<Response> for JSON parsing.
public class ResponseListType extends c.e.c.v.a_2<List<Response>>
{
	/**
	 * Only forces the generic signature to be captured; the task argument is unused.
	 */
	public ResponseListType(ListTask task)
	{
		super();
	}
}

package app.shorts.list;

import com.google.gson.reflect.TypeToken;

import it.mirko.sh_ort.api.model.Response;

import java.util.List;

// Captures the generic type List<Response> for JSON parsing.
public class ResponseListType extends TypeToken<List<Response>>
{
	/**
	 * Only forces the generic signature to be captured; the task argument is unused.
	 */
	public ResponseListType(ListTask task)
	{
		super();
	}
}

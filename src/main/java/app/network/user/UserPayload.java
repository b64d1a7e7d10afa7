/*
 * Builds a JSON body that pairs a user with a URL under the keys "user" and "url".
 */
package app.network.user;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPayload
{
	public final JSONObject json = new JSONObject();
	
	public UserPayload(String user, String url) throws JSONException
	{
		json.put("user",user);
		json.put("url", url);
	}
	
}

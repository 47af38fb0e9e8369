package stubserver;

import org.json.JSONObject;

/** One backend call of the stand-in server: answers the contents of the reply's "responseMap". */
public interface Call {
	JSONObject answer(Req r) throws Exception;
}

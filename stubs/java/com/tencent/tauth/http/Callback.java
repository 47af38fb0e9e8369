// Stand-in for the Tencent QQ TAuth SDK interface com.tencent.tauth.http.Callback: the answer to one QQ Open API
// request.
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);

	void onCancel(int flag);
}

// Stand-in for the Tencent QQ TAuth SDK activity com.tencent.tauth.TAuthView (the QQ sign-in page). A plain
// sign-in stand-in: it signs in the device's QQ account as TencentOpenAPI2.logIn does, and closes.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class TAuthView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TencentOpenAPI2.logIn(getApplicationContext(), null, getIntent().getStringExtra("scope"),
				getIntent().getStringExtra("client_id"), getIntent().getStringExtra("target"),
				getIntent().getStringExtra("callback"), null, null);
		finish();
	}
}

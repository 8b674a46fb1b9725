package com.raldaren.mas96345;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part, not the app's: on SDK 35 Robolectric cannot answer this check for child
 * activities that LocalActivityManager starts (FrameActivity's pages). No intent here is an SDK
 * sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
		isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so each intent goes on as an ordinary activity start.
		return false;
	}
}

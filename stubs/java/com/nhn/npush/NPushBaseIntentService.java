// Stand-in for NPush's NPushBaseIntentService (the NPush push client, not available here). The
// push service's part is played by whoever starts the service (a run or a test, e.g.
// Robolectric.buildIntentService(NPushIntentService.class, intent).create().handleIntent()), with
// these intents:
//   ACTION_REGISTERED    EXTRA_ID: the new device id; LGNpush.getNPushDeviceId() gives it from then on
//   ACTION_UNREGISTERED  EXTRA_ID: the id given up; LGNpush.getNPushDeviceId() gives "" again
//   ACTION_ERROR         EXTRA_ERROR: the error id
//   ACTION_MESSAGE       EXTRA_PAYLOAD: the message text; the intent, with its other extras
//                        (such as "trackId"), goes along to onMessage
// Each may carry EXTRA_DEVICE_TYPE (an int, 0 when absent).
package com.nhn.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.linecorp.lgcore.LGNpush;

public abstract class NPushBaseIntentService extends IntentService {
	public static final String ACTION_REGISTERED = "com.nhn.npush.action.REGISTERED";
	public static final String ACTION_UNREGISTERED = "com.nhn.npush.action.UNREGISTERED";
	public static final String ACTION_ERROR = "com.nhn.npush.action.ERROR";
	public static final String ACTION_MESSAGE = "com.nhn.npush.action.MESSAGE";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_PAYLOAD = "payload";
	public static final String EXTRA_DEVICE_TYPE = "deviceType";

	public NPushBaseIntentService() {
		super("NPushBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getAction() == null)
			return;
		int deviceType = intent.getIntExtra(EXTRA_DEVICE_TYPE, 0);
		String action = intent.getAction();
		if (action.equals(ACTION_REGISTERED)) {
			LGNpush.setNPushDeviceId(intent.getStringExtra(EXTRA_ID));
			onRegistered(this, intent.getStringExtra(EXTRA_ID), deviceType);
		} else if (action.equals(ACTION_UNREGISTERED)) {
			LGNpush.setNPushDeviceId("");
			onUnregistered(this, intent.getStringExtra(EXTRA_ID), deviceType);
		} else if (action.equals(ACTION_ERROR)) {
			onError(this, intent.getStringExtra(EXTRA_ERROR), deviceType);
		} else if (action.equals(ACTION_MESSAGE)) {
			onMessage(this, intent, intent.getStringExtra(EXTRA_PAYLOAD), deviceType);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId, int deviceType);

	protected abstract void onError(Context context, String errorId, int deviceType);

	protected abstract void onMessage(Context context, Intent intent, String payload, int deviceType);

	protected abstract void onUnregistered(Context context, String registrationId, int deviceType);
}

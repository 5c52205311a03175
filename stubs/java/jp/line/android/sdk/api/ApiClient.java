// Stand-in for the LINE SDK's ApiClient (not available here): postEvent posts a timeline event to
// the platform stand-in (LGPlatformStandIn.postedEvents), or fails with its held error code, and
// tells the listener at once.
package jp.line.android.sdk.api;

import com.linecorp.lgcore.api.LGPlatformStandIn;

import java.util.Map;

import jp.line.android.sdk.model.PostEventResult;

public class ApiClient {
	public ApiRequestFuture<PostEventResult> postEvent(String toMid, int toChannelId, String eventType,
			Map<String, Object> content, Map<String, Object> push, ApiRequestFutureListener<PostEventResult> listener) {
		FutureStatus status = FutureStatus.FAILED;
		if (LGPlatformStandIn.errorCode == 0) {
			LGPlatformStandIn.postedEvents.add(content);
			status = FutureStatus.SUCCESS;
		}
		ApiRequestFuture<PostEventResult> future = new ApiRequestFuture<PostEventResult>(status);
		if (listener != null)
			listener.requestComplete(future);
		return future;
	}
}

// Stand-in for the LINE game SDK's LGSendMessageModel (not available here): a message to friends,
// by template (the sub, alt and link texts are not kept).
package com.linecorp.lgcore.model;

import java.util.List;
import java.util.Map;

public class LGSendMessageModel {
	private final List<String> mUserIds;
	private final String mTemplateId;
	private final Map<String, String> mMessage;

	private LGSendMessageModel(List<String> userIds, String templateId, Map<String, String> message) {
		mUserIds = userIds;
		mTemplateId = templateId;
		mMessage = message;
	}

	public static LGSendMessageModel create(List<String> userIds, String templateId, Map<String, String> message,
			Map<String, String> subMessage, Map<String, String> altMessage, Map<String, String> link) {
		return new LGSendMessageModel(userIds, templateId, message);
	}

	public List<String> userIds() { return mUserIds; }
	public String templateId() { return mTemplateId; }
	public Map<String, String> message() { return mMessage; }
}

// Stand-in for the LINE SDK's User (not available here): a LINE friend.
package jp.line.android.sdk.model;

public class User {
	public String mid;
	public String displayName;
	public String pictureUrl;
	public String statusMessage;

	public User(String mid, String displayName, String pictureUrl, String statusMessage) {
		this.mid = mid;
		this.displayName = displayName;
		this.pictureUrl = pictureUrl;
		this.statusMessage = statusMessage;
	}
}

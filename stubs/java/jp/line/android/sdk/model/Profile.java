// Stand-in for the LINE SDK's Profile (not available here): a LINE user's own profile.
package jp.line.android.sdk.model;

public class Profile {
	public String mid;
	public String displayName;
	public String pictureUrl;
	public String statusMessage;

	public Profile(String mid, String displayName, String pictureUrl, String statusMessage) {
		this.mid = mid;
		this.displayName = displayName;
		this.pictureUrl = pictureUrl;
		this.statusMessage = statusMessage;
	}
}

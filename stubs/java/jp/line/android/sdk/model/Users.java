// Stand-in for the LINE SDK's Users (not available here): one page of friends. total is the count
// of all, start the page's first (1-based), count the number in this page.
package jp.line.android.sdk.model;

import java.util.List;

public class Users {
	public List<User> userList;
	public int count;
	public int total;
	public int start;

	public Users(List<User> userList, int total, int start) {
		this.userList = userList;
		this.total = total;
		this.start = start;
		this.count = userList.size();
	}

	@Override
	public String toString() {
		return "Users{total=" + total + ", start=" + start + ", count=" + count + "}";
	}
}

// Stand-in for the LINE notice library's AbstractLineNoticeListener (not available here): only the
// type, as the project declares a field of it and calls nothing on it.
package jp.naver.common.android.notice;

public abstract class AbstractLineNoticeListener {
}

// Stand-in for the LINE SDK's PostEventResult (not available here): the result type of a timeline
// post; it carries nothing the project reads.
package jp.line.android.sdk.model;

public class PostEventResult {
}

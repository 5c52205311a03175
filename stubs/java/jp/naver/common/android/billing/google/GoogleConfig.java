// Stand-in for GoogleConfig of the LINE billing library (not available here): only the purchase
// request code that GoogleActivity and FunterStartupActivity compare activity results with.
package jp.naver.common.android.billing.google;

public class GoogleConfig {
	public static final int requestCodePurchase = 2012;
}

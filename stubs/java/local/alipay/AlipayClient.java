// Stands for the Alipay client that takes a signed order and pays it. A billing stand-in: it answers UNPAID for
// every order.
package local.alipay;

public class AlipayClient {
	public static final int RESULT_UNPAID = 0;

	/** Hands over the signed order (its data and signature) and answers how the payment ended. */
	public static int pay(String signData, String sign) {
		return RESULT_UNPAID;
	}
}

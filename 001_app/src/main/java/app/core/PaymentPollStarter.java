/*
 * Runs one polling step. It increments the shared try counter on the calling thread, then starts a
 * mode 0 OrderStatusChecker on a new thread, passing itself along so the checker can post it again
 * for the next round.
 */
package app.core;

import dev.selsanor.launcher.account.PayActivity;

/** 轮询一次支付状态：计数加一并在新线程中查询订单。 */
public final class PaymentPollStarter implements Runnable {
    public final IntRef tries;
    public final PayActivity activity;
    public final String orderId;

    public PaymentPollStarter(IntRef tries, PayActivity activity, String orderId) {
        this.tries = tries;
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void run() {
        this.tries.value++;
        new Thread(new OrderStatusChecker(this, this.activity,
                this.orderId, this.tries)).start();
    }
}

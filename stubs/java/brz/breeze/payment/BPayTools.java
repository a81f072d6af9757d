package brz.breeze.payment;

/**
 * Stand-in for the maker's utility library (brz.breeze, not served by any registry): payment.
 * Billing is not rebuilt here, so every order stays unpaid: pay reports createOrderFail.
 */
public class BPayTools {

    public interface onPayResultListner {
        void createOrderFail(String message);

        void createOrderSuccess(String link);
    }

    private String orderNo, notifyUrl, returnUrl, amount;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void pay(onPayResultListner listener) {
        listener.createOrderFail("未支付：没有支付服务（订单 " + orderNo + "，金额 " + amount + "）");
    }
}

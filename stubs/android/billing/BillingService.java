/*
 * Stand-in for the store's billing service (in-app purchases), which is not rebuilt here. It
 * answers every purchase as not paid, so the app's purchase check stays in force.
 * Nothing here or in the app can make it paid; only a test sets the paid field, by reflection.
 */
package billing;

/**
 * Buys a product (SKU) from the store and gives the store's answer at once.
 */
public final class BillingService {

    private static volatile boolean paid;

    private BillingService() {
    }

    public static Purchase purchase(String sku) {
        if (!paid) {
            return new Purchase(sku, false, null, null);
        }
        long time = System.currentTimeMillis();
        String data = "{\"orderId\":\"stand-in." + time + "\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":" + time + ",\"purchaseState\":0}";
        return new Purchase(sku, true, data, "");
    }

    /**
     * The store's answer: paid or not, with the purchase data and its signature when paid.
     */
    public static final class Purchase {
        private final String sku;
        private final boolean paid;
        private final String purchaseData;
        private final String signature;

        Purchase(String sku, boolean paid, String purchaseData, String signature) {
            this.sku = sku;
            this.paid = paid;
            this.purchaseData = purchaseData;
            this.signature = signature;
        }

        public String getSku() {
            return sku;
        }

        public boolean isPaid() {
            return paid;
        }

        public String getPurchaseData() {
            return purchaseData;
        }

        public String getSignature() {
            return signature;
        }
    }
}

package app.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ApplicationVersionConfig;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.DefaultRequestListener;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.utilities.PurchasesStorageHelper;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import app.dialog.ErrorDialogFragment;
import billing.BillingService;

/**
 * Buys the product of the clicked price view, whose tag is the product's SKU. The billing service
 * must answer paid: then the purchase flag is stored, the purchase is sent to the API server and
 * the screen closes with RESULT_OK. Otherwise the account stays as it is and the screen says the
 * purchase did not complete.
 */
public class PurchaseClickListener implements View.OnClickListener {

    private final Fragment fragment;

    public PurchaseClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final FragmentActivity activity = fragment.requireActivity();
        BillingService.Purchase purchase = BillingService.purchase((String) v.getTag());
        if (!purchase.isPaid()) {
            ErrorDialogFragment.createWithMessage(activity.getString(R.string.buy_purchase_not_completed))
                    .show(activity.getSupportFragmentManager(), "ErrorDialogFragment");
            return;
        }
        storePurchaseFlag(activity, purchase.getSku());
        ((ISpiceManagerProvider) activity).getSpiceManager().execute(new PurchaseRequest(purchase),
                new DefaultRequestListener<BaseResponse>() {
                    @Override
                    public void onRequestFailure(BaseResponse result) {
                        ErrorDialogFragment.createWithJsonAndMessage(new Gson().toJson(result),
                                activity.getString(R.string.network_connection_error))
                                .show(activity.getSupportFragmentManager(), "ErrorDialogFragment");
                    }

                    @Override
                    public void onRequestStatusSuccess(BaseResponse result) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                });
    }

    /**
     * Pay-as-you-go buys no subscription, so it has no flag. Builds with data compression keep
     * the flags per device count (1 or 3), the others one flag per period.
     */
    private static void storePurchaseFlag(Context context, String sku) {
        boolean annual = sku.startsWith("yearly");
        if (sku.startsWith("paygo")) {
            return;
        }
        if (!ApplicationVersionConfig.isDataCompress()) {
            if (annual) {
                PurchasesStorageHelper.setAnnualPurchaseFlag(context, true);
            } else {
                PurchasesStorageHelper.setMonthlyPurchaseFlag(context, true);
            }
        } else if (sku.contains("_1_")) {
            if (annual) {
                PurchasesStorageHelper.setAnnualPurchaseOneDeviceFlag(context, true);
            } else {
                PurchasesStorageHelper.setMonthlyPurchaseOneDeviceFlag(context, true);
            }
        } else if (sku.contains("_3_")) {
            if (annual) {
                PurchasesStorageHelper.setAnnualPurchaseThreeDevicesFlag(context, true);
            } else {
                PurchasesStorageHelper.setMonthlyPurchaseThreeDevicesFlag(context, true);
            }
        }
    }

    /**
     * Tells the API server about a paid purchase, with the store's data and signature.
     */
    static class PurchaseRequest extends RetrofitSpiceRequest<BaseResponse, MobileService> {

        private final BillingService.Purchase purchase;

        PurchaseRequest(BillingService.Purchase purchase) {
            super(BaseResponse.class, MobileService.class);
            this.purchase = purchase;
        }

        @Override
        public BaseResponse loadDataFromNetwork() {
            return getService().purchase(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(),
                    ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(),
                    purchase.getSku(), purchase.getPurchaseData(), purchase.getSignature());
        }
    }
}

/*
 * Bottom-aligned dialog that sells a single in-app coin product through Google Play Billing and
 * then has the backend verify the purchase. onCreate builds the BillingClient, and
 * onActivityCreated binds the views and starts the connection. Once connected, it loads the
 * product details for the one SKU to show its price, and clears out purchases still left on the
 * account. Tapping confirm launches the billing flow; updated purchases are acknowledged, consumed
 * and sent to SystemPresenter.inappOrderCheck, whose reply arrives in findDataCallBack to post a
 * refresh event and close the dialog, or to offer a retry.
 */
package com.zentafen.pay.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.DismissDialogEvent;
import com.zentafen.library.event.RefreshCallEvent;
import com.zentafen.library.fragment.BaseMvpDialog;
import com.zentafen.library.fragment.NormalBaseDialog;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.presenter.SystemPresenter;
import com.zentafen.pay.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Route(path = "/pay/CoinsPayDialog")
public class CoinsPayDialog extends BaseMvpDialog<IBaseView, SystemPresenter> implements IBaseView {

    /**
     * Product id of the only SKU queried and sold here, read from a string resource; it is also
     * the key looked up in productMaps.
     */
    private final String inappSku = UIHelper.getString(R.string.coins_pay_in_app_sku_call);

    /**
     * Built in onCreate and connected in onActivityCreated; the click handler and the billing
     * helpers rely on both having run.
     */
    private BillingClient billingClient;
    private View confirmView;
    private View emptyView;
    private TextView priceTv;
    /**
     * Product details keyed by product id. The field stays null until a details query succeeds,
     * and the confirm click treats null or a missing SKU as having no payment info.
     */
    private HashMap<String, ProductDetails> productMaps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(0, R.style.Dialog_Top_Bottom_Select);

        // The client and its purchase listener exist before any view does, so the connection
        // started later in onActivityCreated has them ready.
        initPlayService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_coins_pay, container, false);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        // A type of 0 selects the lab_continue_video_catting text and any other value selects
        // lab_keep_giving_gifts; a missing argument defaults to 0.
        int type = getArguments().getInt("type", 0);

        confirmView = v.findViewById(R.id.dialog_coins_pay_confirm_bt);
        emptyView = v.findViewById(R.id.dialog_coins_pay_empty_view);
        TextView descTv = v.findViewById(R.id.dialog_coins_pay_desc_tv);
        priceTv = v.findViewById(R.id.dialog_coins_pay_price_tv);

        descTv.setText(type == 0 ? R.string.lab_continue_video_catting : R.string.lab_keep_giving_gifts);

        // Registered so that a DismissDialogEvent closes this dialog; the registration is dropped
        // in onDestroy.
        EventBusManager.Instance().register(this);

        // The connection starts only after priceTv is bound, because its success path writes the
        // product price into that view.
        startPlayService();

        initListener();
    }

    @Override
    protected void initListener() {

        confirmView.setOnClickListener(new NormalBaseDialog.ClickListener());
        emptyView.setOnClickListener(new NormalBaseDialog.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {

        if (v.getId() == R.id.dialog_coins_pay_empty_view) {
            // Tapping the empty view closes the dialog, and dismissAllowingStateLoss permits this
            // even after the activity state has been saved.
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.dialog_coins_pay_confirm_bt) {
            // enabled ends true only when the product details exist and launchBillingFlow returns
            // OK. Every other path, including a thrown exception, shows the no-payment-info toast.
            boolean enabled = false;
            if (productMaps != null) {
                ProductDetails productDetails = productMaps.get(inappSku);
                if (productDetails != null) {
                    enabled = true;
                    try {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                new ArrayList<>();
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // Retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(productDetails)
                                        .build()
                        );

                        // The current user id is attached to the purchase as its account id
                        // through the billing flow parameters.
                        String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(userId)
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // Launch the billing flow
                        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);

                        // OK only means the purchase screen opened. The outcome arrives later in
                        // the PurchasesUpdatedListener built in initPlayService.
                        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        } else {
                            enabled = false;
                        }
                    } catch (Exception e) {
                        UIHelper.log(e.getMessage());
                        enabled = false;
                    }
                }
            }

            if (!enabled) {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }
    }

    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Only replies tagged inappOrderCheck are handled here; replies with any other tag are
        // ignored.
        if ("inappOrderCheck".equals(result.getTag())) {
            // Success requires both the result flag and code 200. The purchase is then recorded
            // for statistics, a RefreshCallEvent is posted to other subscribers, and the dialog
            // closes.
            if (result.isSuccess() && result.getCode() == 200) {
                PurchaseInfo purchaseInfo = (PurchaseInfo) data;
                goldUpgradeSuccessStatistics(purchaseInfo.getProductId());
                //充值成功
                EventBusManager.Instance().post(new RefreshCallEvent());
                dismissAllowingStateLoss();
            } else {
                //弹出式dialog提示
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mPresenter.inappOrderCheck((PurchaseInfo) data, true);
                    }
                });
                builder.show();
            }
        }
    }

    private void goldUpgradeSuccessStatistics(String goodsType) {
        //充值成功统计
        Bundle bundle = new Bundle();
        bundle.putString("goodsType", goodsType);
        // Records an inapp_play_success event with the product id passed as goodsType.
        com.zentafen.pay.utils.Tools.statisticsEvent("inapp_play_success", bundle);
    }

    //保留两位小数
    private double decimalFormat(double data) {
        // new BigDecimal(double) keeps the exact binary value, so half-up rounding works on that
        // value. For example, 1.005 is stored slightly below 1.005 and therefore becomes 1.0.
        BigDecimal bigDecimal = new BigDecimal(data);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * EventBus subscriber: any DismissDialogEvent closes this dialog.
     */
    public void onEventMainThread(@NonNull DismissDialogEvent event) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {

        EventBusManager.Instance().unregister(this);

        super.onDestroy();
    }

    /**
     * 解决谷歌支付返回code码说明
     */
    private void playErrorLog(int code) {
        // Converts a billing response code into a readable message through
        // Tools.playServiceConnMsg; the message is only logged.
        UIHelper.log(com.zentafen.pay.utils.Tools.playServiceConnMsg(code));
    }

    /**
     * 谷歌订单情况验证
     */
    private void productOrderCheck(Purchase purchase) {
        // Only PURCHASED purchases go any further. Pending ones are neither acknowledged nor sent
        // to the server at this point.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledging runs asynchronously, so the server check below starts without waiting
            // for it; a successful acknowledge then also consumes the purchase.
            if (!purchase.isAcknowledged()) {
                //非消耗型商品如果没有验证过，此时为未完成订单，需要立即完成该订单
                acknowledgePurchase(purchase);
            }

            //后台去验证订单是否有效
            serviceCheckOrder(purchase);
        }
    }

    /**
     * 服务端验证该订单是否有效
     */
    private void serviceCheckOrder(Purchase purchase) {
        // Only the first product id is taken, because this dialog sells a single SKU. The
        // signature, original JSON and token are sent along with it for the backend to check.
        String sku = purchase.getProducts().get(0);
        PurchaseInfo purchaseInfo = new PurchaseInfo(sku, purchase.getSignature(), purchase.getOriginalJson(), purchase.getPurchaseToken());
        mPresenter.inappOrderCheck(purchaseInfo, true);
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // A successful acknowledge is followed by a consume, so the same coin SKU can be bought
        // again. A failure shows the payment-failed toast and logs the response code.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumePurchase(purchase.getPurchaseToken());
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    private void initPlayService() {
        billingClient = BillingClient.newBuilder(App.mContext)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                        // An OK response carries the new purchases, and each one goes through
                        // productOrderCheck.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : list) {
                                productOrderCheck(purchase);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            // An unconsumed earlier purchase blocks buying the same SKU again, so
                            // the owned purchases are fetched and settled to clear the way.
                            queryAndConsumePurchase();
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user canceling the purchase flow.
                            UIHelper.showToast(R.string.lab_play_cancel);
                        } else {
                            UIHelper.showToast(R.string.lab_play_failed);
                            playErrorLog(billingResult.getResponseCode());
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    /**
     * Fetches the in-app purchases the account still owns. Acknowledged ones are consumed
     * directly, and unacknowledged ones are acknowledged first, which then consumes them. None of
     * them is sent to the server for verification on this path.
     */
    private void queryAndConsumePurchase() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (final Purchase purchase : list) {
                        if (purchase.isAcknowledged()) {
                            consumePurchase(purchase.getPurchaseToken());
                        } else {
                            acknowledgePurchase(purchase);
                        }
                    }
                } else {
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Consuming frees the SKU for another purchase; the outcome is only logged and the UI does not
     * change.
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    // Handle error responses here.
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    private void startPlayService() {
        // Once connected, the price query and the clearing of leftover purchases both start
        // without waiting on each other. A failed setup or a later disconnect only shows the
        // no-payment-info toast, and nothing here reconnects.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    searchAvailableCommodities();
                    queryAndConsumePurchase();

                } else {
                    playErrorLog(billingResult.getResponseCode());
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        });
    }

    // 获取inApp的商品Ids
    private List<QueryProductDetailsParams.Product> getProducts() {
        // A list with one entry: inappSku, queried as an in-app one-time product.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(inappSku)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        return products;
    }

    // 获取商品信息
    private void searchAvailableCommodities() {
        List<QueryProductDetailsParams.Product> products = getProducts();
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 List<ProductDetails> productDetails) {
                // The map building and the price update are posted to the UI thread, because they
                // touch views from inside a billing callback.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The map is rebuilt on each response and keyed by product id; a null
                            // details list yields an empty map.
                            HashMap<String, ProductDetails> productMaps = new HashMap<>();
                            if (productDetails != null) {
                                for (ProductDetails detail : productDetails) {
                                    String sku = detail.getProductId();
                                    productMaps.put(sku, detail);
                                }
                            }

                            initProductViews(productMaps);
                        } else {
                            playErrorLog(billingResult.getResponseCode());
                            UIHelper.showToast(R.string.lab_not_pay_info);
                        }
                    }
                });
            }
        });
    }

    private void initProductViews(HashMap<String, ProductDetails> productMaps) {
        this.productMaps = productMaps;
        // An empty map leaves the price text unchanged. Only inappSku was queried, so a non-empty
        // map is read for that key, and its one-time offer's formatted price string from Play is
        // shown.
        if (this.productMaps != null && this.productMaps.size() > 0) {
            ProductDetails productDetails = this.productMaps.get(inappSku);
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            priceTv.setText(offerDetails.getFormattedPrice());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The billing connection lasts as long as the view: it is started in onActivityCreated and
        // ended here.
        endConnection();
    }

    private void endConnection() {
        // When unbinding during the Activity or Fragment lifecycle, be sure to end your connection.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}

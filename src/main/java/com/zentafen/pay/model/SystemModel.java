/*
 * Sends payment-related POST requests to the backend and hands each reply to a ResultCallBack.
 * Every method follows the same steps: build a RequestManager bound to the tag and activity, show
 * its loading dialog where asked, resolve the endpoint with Tools.getCompleteUrl, then post a JSON
 * body asynchronously. The two order checks return the PurchaseInfo they sent along with the
 * result, so the receiver can report on or retry that same order. The product lookup passes null
 * in its place.
 */
package com.zentafen.pay.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.pay.entity.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SystemModel {

    public void subOrderCheck(String tag, PurchaseInfo purchaseInfo, FragmentActivity mActivity, boolean showLoading, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Pairing the reply with the purchase that was sent lets the receiver tell which
                // order the result belongs to.
                resultCallBack.findDataCallBack(result,purchaseInfo);
            }
        });

        if (showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.SUB_PAY_ORDER_CHECK_URL);
        String json = purchaseInfo.getOriginalJson();
        // When a target id is present, it is merged into the purchase's original JSON as a
        // targetId field. If that JSON cannot be parsed, the exception is swallowed and the
        // unmodified original JSON is posted instead.
        if (!StringUtils.isEmpty(purchaseInfo.getTargetId())) {
            //追加参数
            try {
                JSONObject jsonObject = new JSONObject(purchaseInfo.getOriginalJson());
                jsonObject.put("targetId", purchaseInfo.getTargetId());
                json = jsonObject.toString();
            } catch (Exception ignored) {

            }
        }
        requestManager.postAsync(url, json);
    }

    //内购验证
    public void inappOrderCheck(String tag, PurchaseInfo purchaseInfo, FragmentActivity mActivity, boolean showLoading, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,purchaseInfo);
            }
        });

        if (showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.INAPP_PAY_ORDER_CHECK_URL);
        // Unlike subOrderCheck, the body is the original purchase JSON as received, with no extra
        // fields.
        requestManager.postAsync(url, purchaseInfo.getOriginalJson());
    }

    //获取金币产品
    public void findCoinsProducts(String tag, FragmentActivity mActivity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        String url = Tools.getCompleteUrl(Constants.COINS_PRODUCTS_URL);

        // An empty map serializes to {}, so this request carries an empty JSON object as its body.
        Map<String, String> parameters = new HashMap<>();

        requestManager.postAsync(url, new Gson().toJson(parameters));
    }
}

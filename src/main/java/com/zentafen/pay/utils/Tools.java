/*
 * Turns a Play Billing response code into a readable message by looking it up among the
 * response-code constants through reflection, and writes statistics events to the shared log
 * helper.
 */
package com.zentafen.pay.utils;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.zentafen.library.utils.UIHelper;

import java.lang.reflect.Field;

/**
 * Pay helpers: the statistics log and the names of Play Billing's answer codes.
 */
public class Tools {

    public static void statisticsEvent(String eventName, Bundle params) {
        UIHelper.log("statisticsEvent " + eventName + " " + params);
    }

    /**
     * Walks the public static fields of BillingResponseCode and returns the name of the first one
     * whose int value equals the code. A code that no field holds comes back as its number
     * instead.
     */
    public static String playServiceConnMsg(int billingResponseCode) {
        for (Field field : BillingClient.BillingResponseCode.class.getFields()) {
            try {
                if (field.getInt(null) == billingResponseCode) {
                    return "Play Billing: " + field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return "Play Billing: code " + billingResponseCode;
    }
}

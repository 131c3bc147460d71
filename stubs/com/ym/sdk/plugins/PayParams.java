/*
 * Stand-in for the host SDK's pay parameters (the host program that loads the plug-in is not rebuilt):
 * the game's pay points by index, each a price in fen and a product name, added by the host side.
 */
package com.ym.sdk.plugins;

import java.util.HashMap;
import java.util.Map;

public class PayParams {
    private static PayParams instance;

    private final Map<String, String[]> payPoints = new HashMap<String, String[]>();

    public static PayParams getInstance() {
        if (instance == null) {
            instance = new PayParams();
        }
        return instance;
    }

    public void addPayPoint(String index, String lcCode, String productName) {
        payPoints.put(index, new String[]{lcCode, productName});
    }

    public String getLCCode(String index) {
        String[] point = payPoints.get(index);
        return point != null ? point[0] : null;
    }

    public String getProductName(String index) {
        String[] point = payPoints.get(index);
        return point != null ? point[1] : null;
    }
}

// Stand-in for the WeChat OpenSDK pay request, under the obfuscated names the code uses:
// c_3 appId, d partnerId, e prepayId, f nonceStr, g timeStamp, h packageValue, i sign.
package com.tencent.b.a.e;

public class a_2 extends com.tencent.b.a.b.a_2 {
    public String c_3, d, e, f, g, h, i;

    /** Argument check: every field is non-empty. */
    public boolean b() {
        for (String value : new String[]{c_3, d, e, f, g, h, i}) {
            if (value == null || value.length() == 0) {
                return false;
            }
        }
        return true;
    }
}

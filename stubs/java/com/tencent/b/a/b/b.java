// Stand-in for the WeChat OpenSDK base response, under the obfuscated names the code uses:
// a = error code (0 ok, -1 error, -2 cancelled), b_3 = error text.
package com.tencent.b.a.b;

public class b {
    public int a;
    public String b_3;
}

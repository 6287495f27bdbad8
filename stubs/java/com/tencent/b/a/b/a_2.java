// Stand-in for the WeChat OpenSDK base request, under the obfuscated name the code uses.
package com.tencent.b.a.b;

public abstract class a_2 {
}

// Stand-in for the WeChat OpenSDK event handler, under the obfuscated names the code uses.
package com.tencent.b.a.f;

public interface b {
    /** A request from WeChat. */
    void a(com.tencent.b.a.b.a_2 request);

    /** A response from WeChat. */
    void a(com.tencent.b.a.b.b response);
}

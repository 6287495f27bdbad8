/*
 * Declares five boolean-returning methods: b() and four overloads of a.
 */
package com.tencent.b.a.f;

import android.content.Intent;

public interface a_2 {
   boolean a(Intent intent, b handler);

   boolean a();

   boolean b();

   boolean a(String appId);

   boolean a(com.tencent.b.a.b.a_2 request);
}

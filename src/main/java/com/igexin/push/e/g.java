/*
 * Registers a bound service client under a key in the owner's g_3 map, but only while the owning
 * c's b field equals d_2.active. On connect it wraps the binder with com.igexin.sdk.aidl.a_2.a and
 * stores the client. It removes the client again if onASNLConnected returns -1 or anything throws.
 * On disconnect it removes the client, deletes from h_3 each key that c.access$2000 returns, and
 * posts a new n for every "S-" key.
 */
package com.igexin.push.e;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.igexin.push.core.d_2;
import com.igexin.push.d.c.n;

import java.util.List;

class g implements ServiceConnection {
   final b a;
   final String b;
   final c c_3;

   g(c connection, b client, String key) {
      this.c_3 = connection;
      this.a = client;
      this.b = key;
   }

   public void onServiceConnected(ComponentName name, IBinder binder) {
      if(this.c_3.b == d_2.active) {
         try {
            this.a.a(com.igexin.sdk.aidl.a_2.a(binder));
            // Stored before the callback runs, so an -1 result has an entry to undo.
            this.c_3.g_3.put(this.b, this.a);
            if(this.a.c().onASNLConnected(this.a.a(), this.a.b(), this.b, 0L) == -1) {
               this.c_3.g_3.remove(this.b);
            } else if(com.igexin.push.core.g.l) {
               this.a.c().onASNLNetworkConnected();
            }
         } catch (Exception e) {
            this.c_3.g_3.remove(this.b);
         }
      }

   }

   public void onServiceDisconnected(ComponentName name) {
      if(this.c_3.b == d_2.active) {
         b client = (b)this.c_3.g_3.get(this.b);
         this.c_3.g_3.remove(this.b);
         if(client == null) {
            return;
         }
         List keys = c.access$2000(this.c_3, client.e());
         if(keys.size() != 0) {
            for(int i = 0; i < keys.size(); ++i) {
               String key = (String)keys.get(i);
               if(key.startsWith("S-")) {
                  n message = new n();
                  // For key "S-123" this gives 123L; a non-numeric suffix throws
                  // NumberFormatException.
                  message.a = Long.valueOf(key.substring("S-".length()));
                  com.igexin.push.core.f.a().g().a("S-" + message.a, message, true);
               }

               this.c_3.h_3.remove(key);
            }
         }
      }

   }
}

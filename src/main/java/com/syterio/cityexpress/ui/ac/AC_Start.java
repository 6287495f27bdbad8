/*
 * Splash screen: it shows a full-screen layout for 3 seconds, then opens AC_Main with the incoming
 * jumpMessage flag and finishes. onDestroy removes the pending runnable so an early exit does not
 * launch AC_Main.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.syterio.cityexpress.R;

public class AC_Start extends Activity {
	private Activity mContext;
	private Handler mHandler;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		 // Window features have to be requested before setContentView, so this comes first.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.ac_start);
	        this.mContext = this;
	        mHandler = new Handler(Looper.getMainLooper());
	        mHandler.postDelayed(onBackTimeRunnable, 3000);
	  }
	
	    private Runnable onBackTimeRunnable = new Runnable() {

	        @Override
	        public void run() {
	            Intent intent = new Intent(mContext, AC_Main.class);
	            // Passes jumpMessage on to AC_Main, defaulting to false when it is absent.
	            intent.putExtra("jumpMessage", getIntent().getBooleanExtra("jumpMessage", false));
	            mContext.startActivity(intent);
	            mContext.finish();
	        }
	    };

	    @Override
	    protected void onDestroy() {
	        if (mHandler != null) {
	            mHandler.removeCallbacks(onBackTimeRunnable);
	        }
	        super.onDestroy();
	    }
	
}

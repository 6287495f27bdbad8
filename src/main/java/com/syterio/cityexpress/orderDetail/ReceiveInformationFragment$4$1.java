/*
 * Main-thread report for a failed or abandoned image upload: cancels the fragment's progress
 * dialog if it is showing, then shows a short error toast.
 */
package com.syterio.cityexpress.orderDetail;

import android.widget.Toast;

class ReceiveInformationFragment$4$1 implements Runnable {
    final ReceiveInformationFragment$4 owner;


    ReceiveInformationFragment$4$1(ReceiveInformationFragment$4 uploadTask) {
        owner = uploadTask;
    }

    @Override
    public void run() {
        if (owner.fragment.progressDialog != null && owner.fragment.progressDialog.isShowing())
            owner.fragment.progressDialog.cancel();
        owner.fragment.showToast("上传图片异常", Toast.LENGTH_SHORT);
    }
}

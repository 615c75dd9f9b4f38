/*
 * Reports the crop view's image load to CropActivity: either outcome hides its progress dialog,
 * and a failure also shows a load-failure message through the activity's toastHelper.
 */
package com.vallenia.photomontage;

import com.app.diwaligreetingcardmaker.R;
import com.isseiaoki.simplecropview.callback.LoadCallback;

class CropLoadCallback implements LoadCallback {
   final CropActivity activity;

   CropLoadCallback(CropActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onError(Throwable t) {
      activity.showProgressDialog(false);
      activity.toastHelper.showMessage(activity.getActivity(), activity.getString(R.string.msg_fail_to_load_image));
   }

   @Override
   public void onComplete() {
      activity.showProgressDialog(false);
   }
}

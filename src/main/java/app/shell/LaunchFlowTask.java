/*
 * Carries one billing-flow attempt for a single product. BillingPlatform.launchPurchaseFlow
 * creates it and passes it to connectBilling, which calls invoke once setup finishes. launch then
 * posts startBillingFlow to the Activity's UI thread. A launch that does not return OK goes back
 * through launchPurchaseFlow with retryCount + 1, which opens a fresh connection each time.
 */
package app.shell;

import android.app.Activity;

import kotlin.collections.CollectionsKt;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Launches the billing flow for a product on the UI thread, retrying up to 3 times.
 */
final class LaunchFlowTask extends Lambda implements Function0 {
   /**
    * All fields are fixed at construction and describe this one attempt.
    */
   final Activity activity;
   final ProductDetails productDetails;
   final BillingPlatform platform;
   /**
    * Zero on the first launch; retries raise it by one.
    */
   final int retryCount;
   final int itemId;

   LaunchFlowTask(Activity activity, ProductDetails productDetails, BillingPlatform platform, int retryCount, int itemId) {
      super(0);
      this.activity = activity;
      this.productDetails = productDetails;
      this.platform = platform;
      this.retryCount = retryCount;
      this.itemId = itemId;
   }

   /**
    * Runs on the UI thread and builds the flow parameters for exactly one product.
    */
   private static final void startBillingFlow(ProductDetails skuDetails, BillingPlatform platform, Activity activity, int retryCount, int itemId) {
      Intrinsics.checkNotNullParameter(skuDetails, "$skuDetails");
      Intrinsics.checkNotNullParameter(platform, "this$0");
      Intrinsics.checkNotNullParameter(activity, "$activity");
      BillingFlowParams.ProductDetailsParams.Builder detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails);
      Intrinsics.checkNotNullExpressionValue(detailsParams, "newBuilder().setProductDetails(skuDetails)");
      BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(CollectionsKt.listOf(detailsParams.build())).build();
      Intrinsics.checkNotNullExpressionValue(flowParams, "newBuilder()\n           \u2026                 .build()");
      BillingClient client = BillingPlatform.getBillingClient(platform);
      if (client == null) {
         Intrinsics.throwUninitializedPropertyAccessException("billingClient");
         client = null;
      }

      // The result only says whether the flow could start; the purchase outcome later arrives
      // through the client's purchases listener in BillingPlatform.
      BillingResult result = client.launchBillingFlow(activity, flowParams);
      if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
         // Attempts carry retryCount 0 through 3, so at most four launches are made. A failure at
         // 3 ends silently.
         if (retryCount < 3) {
            platform.launchPurchaseFlow(itemId, retryCount + 1);
         }
      }

   }

   @Override
   public Object invoke() {
      this.launch();
      return Unit.INSTANCE;
   }

   /**
    * Posted with runOnUiThread, because launching the flow is a UI action.
    */
   public final void launch() {
      this.activity.runOnUiThread(() -> {
            startBillingFlow(productDetails, platform, activity, retryCount, itemId);
      });
   }
}

/*
 * Connects Google Play Billing to native code through one shared instance. setActivity builds the
 * BillingClient and starts loading product details and owned purchases. Product queries, purchase
 * queries and billing-flow launches run as callbacks passed to connectBilling, which opens the
 * connection first. Query results and purchase updates go to handlePurchases and handlePurchased,
 * which record ownership as marker strings in ProductStore and report newly granted item ids to
 * IABModuleJni on the UI thread. Ownership checks go the other way: hasPurchased builds an
 * entitlement key from ProductStore and asks native code, and productDetails must be loaded before
 * buildPurchaseSummary or launchPurchaseFlow can return anything useful.
 */
package app.shell;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.jalmerex.jni.IABModuleJni;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.random.Random;

import kotlin.ranges.CharRange;
import kotlin.ranges.IntRange;

import kotlin.text.StringsKt;

/**
 * IAB module - handles Google Play Billing (JNI bridge layer).
 */
public final class BillingPlatform extends ActivityBoundModule {

    /**
     * Second entry point that returns the same shared instance as getInstance.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Created eagerly when the class loads; getInstance and Companion.getInstance both return this
     * object.
     */
    private static final BillingPlatform instance = new BillingPlatform();

    public static final BillingPlatform getInstance() {
        return instance;
    }


    /**
     * Null until setActivity runs. Every use checks it and throws
     * UninitializedPropertyAccessException while it is unset, so no billing request can be made
     * before an Activity has been set.
     */
    private BillingClient billingClient;
    /**
     * Written only by the connection listener: true after setup finishes, false after a
     * disconnect. Only isConnected reads it; the query and launch paths always go through
     * connectBilling instead.
     */
    private boolean connected;
    /**
     * ProductDetails list from the last query that returned OK. It stays null until then, and a
     * failed query keeps the previous list.
     */
    private List productDetails;

    // Purchase update listener - hands updated purchases to handlePurchases
    private final PurchasesUpdatedListener purchasesListener;

    /**
     * Set the activity reference and create the billing client,
     * then query product details and purchases.
     */
    @Override
    public void setActivity(Activity activity) {
        // Rejects a null Activity with a Kotlin null-parameter exception before any state changes.
        Intrinsics.checkNotNullParameter(activity, "activity");
        super.setActivity(activity);
        // Each call builds a new client bound to this Activity and wired to purchasesListener.
        // Pending purchases are enabled, so the handlers below must expect purchases that are not
        // in the purchased state.
        BillingClient client = BillingClient.newBuilder(activity)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();
        Intrinsics.checkNotNullExpressionValue(client, "newBuilder(activity)\n   \u2026es()\n            .build()");
        // Replaces any earlier client; later requests and callbacks use this one.
        this.billingClient = client;
        // Each query opens its own connection, and the responses arrive asynchronously in either
        // order, so purchase handling cannot count on productDetails being loaded yet.
        this.queryProductDetails();
        this.queryPurchases();
    }

    /**
     * Query available products and their details from Google Play.
     */
    public final void queryProductDetails() {
        // Deferred work handed to connectBilling, which invokes it after setup finishes, so the
        // product request is made on a connected client.
        final class QueryProductDetailsTask extends Lambda implements Function0 {
            QueryProductDetailsTask() {
                super(0);
            }

            /**
             * Only an OK response replaces productDetails; with any other code the earlier list,
             * or null, stays in place.
             */
            private static final void onProductDetailsResponse(BillingPlatform this$0, BillingResult billingResult, List productDetailsList) {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                Intrinsics.checkNotNullParameter(productDetailsList, "productDetailsList");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BillingPlatform.setProductDetails(this$0, productDetailsList);
                }
            }

            /**
             * This is the entry point connectBilling calls; it runs the request and returns Unit
             * as Function0 requires.
             */
            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                // Builds one Product entry for each known SKU, all typed as one-time "inapp"
                // products. For example, three SKUs give a single request with three entries.
                Iterable skus = PurchaseItem.lookup.listSkus();
                ArrayList products = new ArrayList<>();
                for (String sku : (Iterable<String>) skus) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("inapp").build());
                }
                QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder().setProductList(products);
                Intrinsics.checkNotNullExpressionValue(builder, "newBuilder().setProductList(products)");
                // Read through the static accessor; the check below throws if setActivity has not
                // run.
                BillingClient client = BillingPlatform.getBillingClient(BillingPlatform.this);
                if (client == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                    client = null;
                }
                QueryProductDetailsParams params = builder.build();
                BillingPlatform platform = BillingPlatform.this;
                // The response is delivered asynchronously to onProductDetailsResponse with this
                // platform instance.
                client.queryProductDetailsAsync(params, (result, list) -> onProductDetailsResponse(platform, result, list));
            }
        }
        // Ensure billing is connected before querying
        this.connectBilling(0, new QueryProductDetailsTask());
    }

    /**
     * Query owned in-app purchases, clear unowned ones and handle the rest.
     */
    public final void queryPurchases() {
        // Deferred purchase query, also run by connectBilling only after setup finishes.
        final class QueryPurchasesTask extends Lambda implements Function0 {
            QueryPurchasesTask() {
                super(0);
            }

            /**
             * Response code 0 is OK. Every product id in any returned purchase counts as owned,
             * whatever its state. Clearing therefore removes entries only for SKUs that appear in
             * none of the purchases, and handlePurchases then sorts the purchases by state.
             */
            private static final void onPurchasesResponse(BillingPlatform this$0, BillingResult billingResult, List purchases) {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                Intrinsics.checkNotNullParameter(purchases, "purchases");
                if (billingResult.getResponseCode() == 0) {
                    ArrayList ownedSkus = new ArrayList<>();
                    Iterator iterator = purchases.iterator();
                    while (iterator.hasNext()) {
                        ownedSkus.addAll(((Purchase) iterator.next()).getProducts());
                    }
                    // The owned SKUs collected above decide which ProductStore entries are removed
                    // before the purchases themselves are handled.
                    BillingPlatform.clearUnownedPurchases(this$0, ownedSkus);
                    BillingPlatform.processPurchases(this$0, purchases);
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                // Only in-app purchases are requested, matching the "inapp" type used for the
                // product details query.
                QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder().setProductType("inapp");
                Intrinsics.checkNotNullExpressionValue(builder, "newBuilder().setProductT\u2026Client.ProductType.INAPP)");
                BillingClient client = BillingPlatform.getBillingClient(BillingPlatform.this);
                if (client == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                    client = null;
                }
                QueryPurchasesParams params = builder.build();
                BillingPlatform platform = BillingPlatform.this;
                // The result comes back asynchronously to onPurchasesResponse.
                client.queryPurchasesAsync(params, (result, list) -> onPurchasesResponse(platform, result, list));
            }
        }
        // Goes through connectBilling like the product query, with its own connection attempt and
        // retry count.
        this.connectBilling(0, new QueryPurchasesTask());
    }

    /**
     * Re-runs the full purchase query, including removal of entries for SKUs that are no longer
     * owned.
     */
    public final void refreshPurchases() {
        queryPurchases();
    }

    /**
     * Handle a single purchase with retry logic.
     * Acknowledges the purchase and retries up to 3 times if it fails.
     */
    private void handlePurchaseWithRetry(final Purchase purchase, final int retryCount) {
        // Not in the purchased state - clear product state
        if (purchase.getPurchaseState() != 1) {
            // State 1 is PURCHASED. Any other state, such as pending, removes the entry of each
            // mapped item, and SKUs with no PurchaseItem are skipped.
            Iterator skuIterator = purchase.getProducts().iterator();
            while (skuIterator.hasNext()) {
                String sku = (String)skuIterator.next();
                PurchaseItem.ItemLookup lookup = PurchaseItem.lookup;
                Intrinsics.checkNotNullExpressionValue(sku, "sku");
                PurchaseItem item = lookup.findBySku(sku);
                if (item != null) {
                    clearProductState(item);
                }
            }
            return;
        }

        // Acknowledge the purchase if not already acknowledged
        if (!purchase.isAcknowledged()) {
            // The acknowledgement is keyed by the purchase token. onAcknowledgeResult receives the
            // same retryCount and either grants the purchase or calls back here with retryCount +
            // 1.
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            Intrinsics.checkNotNullExpressionValue(acknowledgeParams, "newBuilder()\n           \u2026se.purchaseToken).build()");

            BillingClient client = this.billingClient;
            if (client == null) {
                Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                client = null;
            }

            client.acknowledgePurchase(acknowledgeParams, billingResult -> onAcknowledgeResult(this, purchase, retryCount, billingResult));
            // Returns without granting; granting waits for a successful acknowledgement callback.
            return;
        }

        // Already acknowledged, proceed with purchase
        this.handlePurchased(purchase);
    }

    /**
     * Default-argument form: bit 2 of mask selects retryCount 0. For example, mask 2 with
     * retryCount 5 calls with 0. The marker argument is unused.
     */
    static void handlePurchaseWithRetry$default(BillingPlatform platform, Purchase purchase, int retryCount, int mask, Object marker) {
        platform.handlePurchaseWithRetry(purchase, (mask & 2) != 0 ? 0 : retryCount);
    }

    /**
     * Handle acknowledged purchase - grant items and notify JNI.
     */
    private void handlePurchased(Purchase purchase) {
        // With no Activity, nothing is granted or reported, and the purchase stays acknowledged
        // but unrecorded until a later query reaches the acknowledged branch of handlePurchases.
        Activity activity = this.getActivity();
        // Holds PurchaseItem ids, not SKU strings; these ids are what native code receives.
        ArrayList _skuList = new ArrayList<>();
    if(activity == null) {
            return;
        }
        else {

            Iterator skuIterator = purchase.getProducts().iterator();
            while(skuIterator.hasNext()) {
            String sku = (String)skuIterator.next();
                PurchaseItem.ItemLookup lookup = PurchaseItem.lookup;
                Intrinsics.checkNotNullExpressionValue(sku, "sku");
                PurchaseItem item = lookup.findBySku(sku);
                // Items that native code already treats as owned are skipped, so a repeated
                // callback neither grants nor reports the same item twice. Unlike handlePurchases,
                // this path can grant ITEM_UNLOCK_ALL.
                if (item != null && !this.hasPurchased(item.getItemId())) {
                    this.grantProduct(item);
                    _skuList.add(item.getItemId());
                }
            }
        }

        // Native code is notified only when at least one item was newly granted, and the call is
        // posted to the UI thread through runOnUiThread.
        if(!_skuList.isEmpty()) {
              activity.runOnUiThread(() -> notifyPurchasedSkusOnUi(_skuList));

        }

    }

    //NOTE: PURCHASE RESPONSE AND PURCHASE HANDLING
    //======================================================================================================================================

    /**
     * Build purchase summary string for JNI/native layer.
     * Each entry: "itemId;formatted one-time price;title;description;purchased flag (1/0)"; the
     * entries are joined by '|'.
     */
    public final String buildPurchaseSummary() {
        // Built by string concatenation. The result stays empty when productDetails is null or
        // when no product maps to a PurchaseItem.
        String summary = "";


        Iterable details = this.productDetails;
        if (details != null) {
            Iterator iterator = details.iterator();
            while(iterator.hasNext()) {
                ProductDetails product = (ProductDetails)iterator.next();
                PurchaseItem.ItemLookup lookup = PurchaseItem.lookup;
                String productId = product.getProductId();
                Intrinsics.checkNotNullExpressionValue(productId, "product.productId");
                // Products whose id has no PurchaseItem are left out of the summary.
                PurchaseItem item = lookup.findBySku(productId);
                if (item != null) {
                    // hasPurchased makes one native call for each listed product.
                    int purchased = this.hasPurchased(item.getItemId()) ? 1 : 0;
                    // A product with no one-time offer, or with a null formatted price, gets an
                    // empty price field, for example "4;;Title;Desc;0".
                    ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
                    String offerValue = "";
                    if (offer != null) {
                        String rawValue = offer.getFormattedPrice();
                        String resolved = rawValue;
                        if (rawValue == null) {
                            resolved = "";

                        }
                        offerValue = resolved;
                    }
                    // For example, item 2 priced "0.99" with title "Brushes", description "All
                    // brushes" and already owned appends "2;0.99;Brushes;All brushes;1|".
                    summary = summary + item.getItemId() + ';' + offerValue + ';' + product.getTitle() + ';' + product.getDescription() + ';' + purchased + '|';

                }
            }
        }
        // Removes only the final separator, so "1;a;b;c;0|2;d;e;f;1|" becomes
        // "1;a;b;c;0|2;d;e;f;1".
        if (summary.length() > 0) {
            summary = StringsKt.removeSuffix(summary,"|");

        }
        return summary;
    }

    /**
     * Returns the entitlement key for an item, or "NULL" when the item is not marked as owned.
     */
    public final String getEntitlementKey(int itemId) {
        // An unknown id returns the literal string "NULL", the same value as the not-owned case.
        PurchaseItem item = PurchaseItem.lookup.findById(itemId);
        if (item == null){
            return "NULL";
        }
        else {
            String sku = item.getSku();
            ProductStore.Companion store = ProductStore.shared;
            // grantProduct writes values that contain "Vela_Yes", and each check below is a
            // case-sensitive contains on that marker.
            String value = store.getStore().get(sku);

            // The key is built before any check: the SKU, then "-Vela_Yes|", then a random token
            // whose length equals itemId. For example, itemId 3 with SKU "brushes" gives
            // "brushes-Vela_Yes|" plus three random characters, and an itemId of 0 or less adds
            // none. Each call produces a different tail.
            String key = sku + "-" + "Vela_Yes" + "|" + this.randomToken(itemId);
            // The item's own marked entry is enough on its own.
            if (value != null && StringsKt.contains(value, "Vela_Yes", false)){
                return key;
            }
            else {
                store = ProductStore.shared;
                // Any item also counts as owned when the ITEM_UNLOCK_ALL entry holds the marker.
                value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_ALL.getSku());
                if (value != null && StringsKt.contains(value, "Vela_Yes", false)){
                    return key;
                }
                else if (item == PurchaseItem.ITEM_UNLOCK_ALL) {
                    store = ProductStore.shared;
                    value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_BRUSHES.getSku());
                    if (value != null && StringsKt.contains(value, "Vela_Yes", false)){
                        store = ProductStore.shared;
                        value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_TOOLS.getSku());
                        if (value != null && StringsKt.contains(value, "Vela_Yes", false)){
                            store = ProductStore.shared;
                            value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_0.getSku());
                            if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                store = ProductStore.shared;
                                value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_1.getSku());
                                if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                    store = ProductStore.shared;
                                    value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_2.getSku());
                                    if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                        store = ProductStore.shared;
                                        value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_3.getSku());
                                        if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                            store = ProductStore.shared;
                                            value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_4.getSku());
                                            if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                                store = ProductStore.shared;
                                                value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_5.getSku());
                                                if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                                    store = ProductStore.shared;
                                                    value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_6.getSku());
                                                    if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                                        store = ProductStore.shared;
                                                        value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_7.getSku());
                                                        if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                                            store = ProductStore.shared;
                                                            value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_8.getSku());
                                                            if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                                                store = ProductStore.shared;
                                                                value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_9.getSku());
                                                                if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                                                    store = ProductStore.shared;
                                                                    value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_10.getSku());
                                                                    if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                                                        store = ProductStore.shared;
                                                                        value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_11.getSku());
                                                                        if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                                                            store = ProductStore.shared;
                                                                            value = store.getStore().get(PurchaseItem.ITEM_UNLOCK_SUBJECT_12.getSku());
                                                                            if (value != null && StringsKt.contains(value, "Vela_Yes", false)) {
                                                                                return key;
                                                                            }

                                                                        }

                                                                    }

                                                                }

                                                            }

                                                        }

                                                    }

                                                }

                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

            }

            // Reached when no check above matched.
            return "NULL";
        }
    }

    /**
     * Launch the purchase flow for a given item.
     */
    public final void launchPurchaseFlow(int itemId, int retryCount) {
        // Each early return below ends the call silently, so the caller gets no signal when an
        // attempt is dropped.
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        PurchaseItem item = PurchaseItem.lookup.findById(itemId);
        if (item == null) return;
        

        String sku = item.getSku();
        if (sku == null)return;
        

        // No purchase can start until an OK product query has filled productDetails and it
        // contains this SKU.
        Iterable detailsList = this.productDetails;
        if (detailsList == null)return;
        

        ProductDetails productDetail = null;
        // Takes the first details entry whose product id equals the item's SKU.
        for (Object obj : detailsList) {
            if (Intrinsics.areEqual(((ProductDetails) obj).getProductId(), sku)) {
                productDetail = (ProductDetails) obj;
                break;
            }
        }
        if (productDetail == null) {
            return;
        }

        // Ensure billing is connected before launching the flow
        LaunchFlowTask retryTask = new LaunchFlowTask(activity, productDetail, this, retryCount, itemId);
        // Every attempt, including retries from LaunchFlowTask, opens a new connection before the
        // flow is launched.
        connectBilling(0, retryTask);
    }

    //NOTE: CONNECT AND RESPONSE TO GOOGLE BILLING SERVER
    //======================================================================================================================================
    /**
     * Connect to Google Play Billing service.
     * Reconnects up to 3 times when the service disconnects.
     */
    private void connectBilling(final int retryCount, final Function0 callback) {
        // Throws if setActivity has not yet created the client.
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            client = null;
        }
        // A new listener is made for each call and carries that call's retryCount and callback.
        BillingClientStateListener stateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
             // Marks the client connected and then runs the deferred request.
             BillingPlatform.setConnected(BillingPlatform.this,true);
                callback.invoke();

            }

            @Override
            public void onBillingServiceDisconnected() {
                // Cleared first so isConnected reports the disconnect even when no retry follows.
                setConnected(BillingPlatform.this,false);
                // retryCount counts reconnects. A chain starts at 0 and disconnects lead to calls
                // with 1, 2 and 3, while a disconnect at 3 stops the chain, so at most four
                // startConnection calls are made.
                if (retryCount < 3) {
                   Log.d("IABPlatformModule", "connect failed, retry: " + (retryCount + 1));
                   retryConnect(BillingPlatform.this, retryCount + 1,callback);

                }

            }
        };
        // Setup is asynchronous; the callback runs later from onBillingSetupFinished.
        client.startConnection(stateListener);
   }

    /**
     * Default-argument form: bit 1 of mask selects retryCount 0, and the marker argument is
     * ignored.
     */
    static void connectBilling$default(BillingPlatform platform, int retryCount, Function0 callback, int mask, Object marker) {
        platform.connectBilling((mask & 1) != 0 ? 0 : retryCount, callback);
    }

    /**
     * Clear unowned purchases from ProductStore.
     * Removes entitlements for SKUs not in the owned list and resets subjects
     * on the native side when a subject entitlement was removed.
     */
    private final void restorePurchases(List ownedSkus) {
        // A null list is treated as empty, so every known SKU's entry is removed.
        if (ownedSkus == null){
            ownedSkus = new ArrayList();
        }

        Iterable allSkus = PurchaseItem.lookup.listSkus();
        ArrayList unownedSkus = new ArrayList();
        Iterator iter = allSkus.iterator();

        while(iter.hasNext()) {
            String sku = (String)iter.next();
            // Uses equals on SKU strings, so only exact matches count as owned.
            if (!ownedSkus.contains(sku)) {
                unownedSkus.add(sku);
            }
        }

        boolean subjectCleared = false;

        iter = ((Iterable)unownedSkus).iterator();
        while(iter.hasNext()) {
            String _sku = (String)iter.next();
            ProductStore.Companion store = ProductStore.shared;
            String value = store.getStore().get(_sku);
            // The flag is raised only when a non-empty entry actually existed for one of the
            // listed items.
            if (value != null && value.length() > 0) {
                PurchaseItem item = PurchaseItem.lookup.findBySku(_sku);
                if (item == PurchaseItem.ITEM_UNLOCK_ALL || item == PurchaseItem.ITEM_UNLOCK_SUBJECT_1 || item == PurchaseItem.ITEM_UNLOCK_SUBJECT_2 ||
                        item == PurchaseItem.ITEM_UNLOCK_SUBJECT_3 || item == PurchaseItem.ITEM_UNLOCK_SUBJECT_4 || item == PurchaseItem.ITEM_UNLOCK_SUBJECT_5)
                {
                    subjectCleared = true;
                }
            }

            // Removal happens for every unowned SKU, whether or not an entry existed.
            store.getStore().remove(_sku);
        }

        if (subjectCleared) {
            // Called at most once per call, after all removals are done.
            IABModuleJni.iapResetSubjects();
        }

    }

    // Purchase update handler - delegates successful results to handlePurchases
    private static final void onPurchasesUpdated(BillingPlatform this$0, BillingResult billingResult, List purchases) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Only code 0 with a non-null list is handled; any other result changes nothing here.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            this$0.handlePurchases(purchases);
        } else {
            billingResult.getResponseCode();
        }

    }

    // Stores a marker token for the item in ProductStore
    private final void grantProduct(PurchaseItem _item) {
        // Overwrites any earlier value with three random characters, the marker and three more,
        // for example "aB3Vela_Yesz9Q". The marker in the middle is what the checks in
        // getEntitlementKey look for.
        String value = randomToken(3) + "Vela_Yes" + randomToken(3);
        ProductStore.Companion store = ProductStore.shared;
        store.getStore().put(_item.getSku(), value);

    }

    // Random string of letters and digits with the given length
    private final String randomToken(int length) {
        // 62 characters in order: 26 lower-case letters, 26 upper-case letters, then 10 digits.
        List chars = CollectionsKt.plus(CollectionsKt.plus(new CharRange('a', 'z'), new CharRange('A', 'Z')), new CharRange('0', '9'));

        // Draws one random index for each position 1..length; a length below 1 gives an empty
        // range and an empty string.
        Iterable range = new IntRange(1, length);
        ArrayList token = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator iterator = range.iterator();
        while(iterator.hasNext()) {
            ((IntIterator) iterator).nextInt();
            // The upper bound is exclusive, so indexes run from 0 to 61.
            token.add(Random.Default.nextInt(0, chars.size()));
        }

        Collection characters = new ArrayList(CollectionsKt.collectionSizeOrDefault(token, 10));
        iterator = token.iterator();

        while(iterator.hasNext()) {
            characters.add(((Character) chars.get(((Number) iterator.next()).intValue())).charValue());
        }

        // Joined with no separator, prefix or postfix, and limit -1 means no truncation. For
        // example, indexes [0, 26, 52] give "aA0".
        return CollectionsKt.joinToString(characters, "", "", "", -1, "...", null);
    }

    /**
     * Clear the product state for a given item.
     * Removes entitlement from ProductStore.
     */
    private final void clearProductState(PurchaseItem _item) {
        // Removes only this item's own SKU entry; the ITEM_UNLOCK_ALL entry is left as it is.
        ProductStore.Companion store = ProductStore.shared;
        store.getStore().remove(_item.getSku());
    }


    /**
     * Handle current purchases:
     * - not in the purchased state -> clear product state
     * - purchased but not acknowledged -> acknowledge with up to 3 retries
     * - purchased and acknowledged -> grant items not yet owned (except ITEM_UNLOCK_ALL)
     * Newly granted items are reported to native code on the UI thread.
     */
    private final void handlePurchases(final List purchases) {
        // With no Activity the whole list is ignored, including the removals for non-purchased
        // states.
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        // Collect newly purchased items for notification
        ArrayList purchasedItemIds = new ArrayList();
        Iterator purchaseIterator = purchases.iterator();
        while(purchaseIterator.hasNext()) {
            Purchase purchase = (Purchase)purchaseIterator.next();
         // State 1 is PURCHASED.
         if(purchase.getPurchaseState() == 1) {
             // Unacknowledged purchases go to handlePurchaseWithRetry. Their items are granted
             // later in handlePurchased and reported separately, not through purchasedItemIds.
             if(!purchase.isAcknowledged()) {
                 // Purchased but not yet acknowledged - acknowledge with retry
                 this.handlePurchaseWithRetry(purchase, 0);
             } else {
                 Iterator skuIterator = purchase.getProducts().iterator();
                 while(skuIterator.hasNext()) {
                     String sku = (String) skuIterator.next();
                     PurchaseItem.ItemLookup lookup = PurchaseItem.lookup;
                     Intrinsics.checkNotNullExpressionValue(sku, "sku");
                     PurchaseItem item = lookup.findBySku(sku);
                     if (item != null) {
                         // ITEM_UNLOCK_ALL is never granted on this path, and items native code
                         // already reports as owned are skipped.
                         if (!hasPurchased(item.getItemId()) && item != PurchaseItem.ITEM_UNLOCK_ALL) {
                             // Owned item not recorded yet - grant it
                             grantProduct(item);
                             purchasedItemIds.add(item.getItemId());

                         }
                     }

                 }

             }

         }
         else {
               // For pending or other non-purchased states, each mapped item's entry is removed.
               Iterator skuIterator = purchase.getProducts().iterator();
               while(skuIterator.hasNext()) {
                 String sku = (String)skuIterator.next();
                 PurchaseItem.ItemLookup lookup = PurchaseItem.lookup;
                 Intrinsics.checkNotNullExpressionValue(sku, "sku");
                 PurchaseItem item = lookup.findBySku(sku);
                 if(item != null) {
                      clearProductState(item);
                 }

               }
            }


        }

        // Notify native code of newly granted items
        if (!((Collection)purchasedItemIds).isEmpty()) {
            // One notification for all items granted in this pass, posted to the UI thread.
            activity.runOnUiThread(() -> notifyOwnedSkusOnUi(purchasedItemIds));

        }
    }


    // Notifies native code of acknowledged item ids; runs on the UI thread
    private static final void notifyPurchasedSkusOnUi(ArrayList skuList) {
        // Checks the captured list argument.
        Intrinsics.checkNotNullParameter(skuList, "$skuList");
        // For example, ids [3, 7] send "3|7" to iapHandleMultiPurchases, and [3] calls
        // iapHandlePurchased(3). Callers post only non-empty lists, so get(0) always has an
        // element.
        if (skuList.size() > 1) {
            String joined = CollectionsKt.joinToString(skuList, "|", "", "", -1, "...", null);
            IABModuleJni.iapHandleMultiPurchases(joined);

        } else {
            Object first = skuList.get(0);
            Intrinsics.checkNotNullExpressionValue(first, "skuList[0]");
            IABModuleJni.iapHandlePurchased((Integer)first);

        }

    }

    // Notifies native code of owned item ids found in handlePurchases; runs on the UI thread
    private static final void notifyOwnedSkusOnUi(ArrayList skuList) {
        Intrinsics.checkNotNullParameter(skuList, "$skuList");
        // Same shape as notifyPurchasedSkusOnUi, reached from handlePurchases rather than from
        // handlePurchased.
        if (skuList.size() > 1) {
            String joined = CollectionsKt.joinToString(skuList, "|", "", "", -1, "...", null);
            IABModuleJni.iapHandleMultiPurchases(joined);

        } else {
            Object first = skuList.get(0);
            Intrinsics.checkNotNullExpressionValue(first, "skuList[0]");
            IABModuleJni.iapHandlePurchased((Integer)first);

        }

    }

    // Acknowledge callback - grants on success, otherwise retries up to 3 times
    private static final void onAcknowledgeResult(BillingPlatform this$0, Purchase purchase, int retryCount, BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(purchase, "$purchase");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Code 0 is OK.
        if (billingResult.getResponseCode() == 0) {
            // Acknowledgment succeeded -> now process the purchase
            this$0.handlePurchased(purchase);

        } else if (retryCount < 3) {
            // The first attempt uses 0, and failures retry with 1, 2 and 3. A failure at 3 stops,
            // so up to four acknowledge calls are made, after which the purchase stays
            // unacknowledged and ungranted until a later query.
            int nextRetry = retryCount + 1;
            Log.d("IABPlatformModule", "handle purchase failed, retry: " + nextRetry);
            this$0.handlePurchaseWithRetry(purchase, nextRetry);

        }

    }



    /**
     * Reflects the last setup or disconnect event only.
     */
    public final boolean isConnected() {
        return this.connected;
    }

    public final boolean hasPurchased(int itemId) {
        // Native code decides ownership from the entitlement key
        String entitlementKey = getEntitlementKey(itemId);
        // Native code receives a freshly built key, with a new random tail, together with the item
        // id, and decides ownership from them.
        return IABModuleJni.isItemPurchased(entitlementKey, itemId);
    }

    /**
     * The listener is built here so it exists before setActivity hands it to the client builder.
     */
    public BillingPlatform() {
        BillingPlatform platform = this;
        // Successful purchase updates are routed to onPurchasesUpdated with this instance.
        purchasesListener = (billingResult, purchases) -> onPurchasesUpdated(platform, billingResult, purchases);
    }

    /**
     * Static accessors like this let the inner tasks and lambdas reach private state.
     */
    public static final void setConnected(BillingPlatform platform, boolean connected) {
        platform.connected = connected;

    }

    public static final void setProductDetails(BillingPlatform platform, List productDetails) {
        platform.productDetails = productDetails;

    }

    public static final void processPurchases(BillingPlatform platform, List purchases) {
        platform.handlePurchases(purchases);

    }

    public static final void retryConnect(BillingPlatform platform, int retryCount, Function0 callback) {
        platform.connectBilling(retryCount, callback);

    }

    public static final void clearUnownedPurchases(BillingPlatform platform, List ownedSkus) {
        platform.restorePurchases(ownedSkus);

    }

    public static final BillingClient getBillingClient(BillingPlatform platform) {
        return platform.billingClient;
    }

    /**
     * Holds a second getInstance entry point.
     */
    public static final class Companion {
        /**
         * The marker argument is ignored; this delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final BillingPlatform getInstance() {
            return BillingPlatform.getInstance();
        }

        private Companion() {
        }

    }
}

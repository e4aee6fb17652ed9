/*
 * Exercises the IABModuleJni bridge against the BillingPlatform and ProductStore singletons under
 * Robolectric, while ShadowIABModuleJni collects in its owned set the item ids the bridge reports.
 * Ownership is arranged by writing store entries directly, and purchases and product details are
 * built from JSON. Only the purchase-flow test reaches the billing client, and it counts those
 * calls through the client's log.
 */
package com.jalmerex.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import app.shell.BillingPlatform;
import app.shell.ProductStore;
import app.shell.PurchaseItem;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.jalmerex.MainActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IABModuleJniTest {
    private static final String BRUSHES = PurchaseItem.ITEM_UNLOCK_BRUSHES.getSku();
    private static final String TOOLS = PurchaseItem.ITEM_UNLOCK_TOOLS.getSku();
    private BillingPlatform platform;
    private ProductStore store;

    @Before
    public void start() {
        // Creating an activity rebinds the singletons. Product details and the shadow's owned set
        // are reset because they live in a singleton and a static field, so they would otherwise
        // carry over between tests.
        Robolectric.buildActivity(MainActivity.class).create();
        platform = BillingPlatform.Companion.getInstance();
        BillingPlatform.setProductDetails(platform, null);
        store = ProductStore.shared.getStore();
        ShadowIABModuleJni.owned.clear();
    }

    private void own(PurchaseItem item) {
        // Marks an item as owned by storing a fixed value under its SKU, the form the bridge is
        // expected to read back.
        store.put(item.getSku(), "abcVela_Yesdef");
    }

    private static Purchase purchase(String sku, int state) throws JSONException {
        // Builds raw purchase JSON with the given state, already acknowledged, and a token unique
        // to the SKU.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state
                + ",\"acknowledged\":true,\"purchaseToken\":\"token-" + sku + "\"}", "signature");
    }

    private static ProductDetails details(String sku, String title, String price) throws Exception {
        // ProductDetails has no public constructor, so reflection calls its JSON one. The bridge
        // is expected to report the formatted price, not the micros.
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"title\":\"" + title
                + "\",\"name\":\"" + title + "\",\"description\":\"About " + title + "\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"" + price + "\"}}");
    }

    @Test
    public void bridgeAnswersAvailabilityItemCodesAndProducts() throws Exception {
        own(PurchaseItem.ITEM_UNLOCK_BRUSHES);
        BillingPlatform.setProductDetails(platform, Collections.singletonList(details(BRUSHES, "Brushes", "$0.99")));

        assertTrue(IABModuleJni.isAvailable());
        // Dots in the SKU are escaped so they match literally. The code must be the SKU, then the
        // fixed suffix, then exactly two letters or digits.
        assertTrue(IABModuleJni.getItemCode(2).matches(BRUSHES.replace(".", "\\.") + "-Vela_Yes\\|[a-zA-Z0-9]{2}"));
        // The fields are id, formatted price, title, description and an owned flag, which is 1
        // here because brushes were stored.
        assertEquals("2;$0.99;Brushes;About Brushes;1", IABModuleJni.getProductString());
    }

    @Test
    public void itemCodeIsNullUntilOwnedAndUnlockAllNeedsEveryPart() {
        assertEquals("NULL", IABModuleJni.getItemCode(99));
        assertEquals("NULL", IABModuleJni.getItemCode(2));

        // Stores every item above id 1 except SUBJECT_12, so id 1 must still be refused until that
        // last part is stored.
        for (PurchaseItem item : PurchaseItem.values()) {
            if (item.getItemId() > 1 && item != PurchaseItem.ITEM_UNLOCK_SUBJECT_12) {
                own(item);
            }
        }
        assertEquals("NULL", IABModuleJni.getItemCode(1));
        own(PurchaseItem.ITEM_UNLOCK_SUBJECT_12);
        assertNotEquals("NULL", IABModuleJni.getItemCode(1));

        // With TOOLS removed, id 3 is refused again until ITEM_UNLOCK_ALL is stored, which is
        // expected to cover it.
        store.remove(TOOLS);
        assertEquals("NULL", IABModuleJni.getItemCode(3));
        own(PurchaseItem.ITEM_UNLOCK_ALL);
        assertNotEquals("NULL", IABModuleJni.getItemCode(3));
    }

    @Test
    public void purchasesAreGrantedOnceOrClearedByState() throws Exception {
        own(PurchaseItem.ITEM_UNLOCK_TOOLS);
        List<Purchase> purchases = Arrays.asList(purchase(TOOLS, 4), purchase(BRUSHES, 0),
                purchase(PurchaseItem.ITEM_UNLOCK_SUBJECT_3.getSku(), 0), purchase(PurchaseItem.ITEM_UNLOCK_ALL.getSku(), 0));

        // The expected outcome: the state 4 purchase removes the stored TOOLS entry, the state 0
        // brushes and subject purchases are granted and reported as ids 2 and 13, and the
        // all-items purchase is not stored.
        BillingPlatform.processPurchases(platform, purchases);

        assertNull(store.get(TOOLS));
        assertNotEquals("NULL", IABModuleJni.getItemCode(2));
        assertNotEquals("NULL", IABModuleJni.getItemCode(13));
        assertNull(store.get(PurchaseItem.ITEM_UNLOCK_ALL.getSku()));
        assertEquals(Set.of(2, 13), ShadowIABModuleJni.owned);

        ShadowIABModuleJni.owned.clear();
        // Replaying the same list reports nothing, since those items are already stored.
        BillingPlatform.processPurchases(platform, purchases);
        assertTrue(ShadowIABModuleJni.owned.isEmpty());
    }

    @Test
    public void clearingUnownedResetsSubjectsOnlyWhenASubjectIsRemoved() {
        own(PurchaseItem.ITEM_UNLOCK_BRUSHES);
        own(PurchaseItem.ITEM_UNLOCK_SUBJECT_1);
        ShadowIABModuleJni.owned.add(11);
        List<String> owned = new ArrayList<>(PurchaseItem.lookup.listSkus());
        // Every SKU except BRUSHES still counts as owned, so only BRUSHES is cleared, and both the
        // subject entry and shadow id 11 survive.
        owned.remove(BRUSHES);

        BillingPlatform.clearUnownedPurchases(platform, owned);
        assertNull(store.get(BRUSHES));
        assertNotNull(store.get(PurchaseItem.ITEM_UNLOCK_SUBJECT_1.getSku()));
        assertEquals(Set.of(11), ShadowIABModuleJni.owned);

        // An empty owned list removes the subject as well, and the shadow's owned set is then
        // expected to be emptied.
        BillingPlatform.clearUnownedPurchases(platform, new ArrayList<>());
        assertNull(store.get(PurchaseItem.ITEM_UNLOCK_SUBJECT_1.getSku()));
        assertTrue(ShadowIABModuleJni.owned.isEmpty());
    }

    @Test
    public void productStringJoinsKnownProductsWithoutATrailingBar() throws Exception {
        own(PurchaseItem.ITEM_UNLOCK_TOOLS);
        BillingPlatform.setProductDetails(platform, Arrays.asList(details(BRUSHES, "Brushes", "$0.99"),
                details("other.product", "Other", "$5"), details(TOOLS, "Tools", "$1.99")));

        // The unknown product is skipped, the order follows the details list, and entries are
        // joined by a bar with none after the last.
        assertEquals("2;$0.99;Brushes;About Brushes;0|3;$1.99;Tools;About Tools;1", IABModuleJni.getProductString());
    }

    @Test
    public void purchaseReachesTheStoreAndEndsAfterThreeRetries() throws Exception {
        // Turns on verbose logging for the BillingClient tag so its setup messages are kept and
        // can be counted.
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        IABModuleJni.purchaseItem(2);
        // Without product details the purchase is expected to stop before any billing setup
        // starts.
        assertEquals(0, billingSetups());

        BillingPlatform.setProductDetails(platform, Collections.singletonList(details(BRUSHES, "Brushes", "$0.99")));
        IABModuleJni.purchaseItem(2);

        // Each launch connects first; the store answers an error, so the launch is retried 3 times.
        assertEquals(4, billingSetups());
        assertEquals("NULL", IABModuleJni.getItemCode(2));
        assertTrue(ShadowIABModuleJni.owned.isEmpty());
    }

    private static long billingSetups() {
        return ShadowLog.getLogsForTag("BillingClient").stream()
                .filter(log -> log.msg.equals("Starting in-app billing setup.")).count();
    }

    @Test
    public void restoreWithNoPlayStoreChangesNothing() {
        own(PurchaseItem.ITEM_UNLOCK_SUBJECT_1);
        ShadowIABModuleJni.owned.add(11);

        IABModuleJni.restorePurchases();
        shadowOf(Looper.getMainLooper()).idle();

        // With no store app present, restore must leave both the stored entry and shadow id 11
        // untouched.
        assertNotEquals("NULL", IABModuleJni.getItemCode(11));
        assertEquals(Set.of(11), ShadowIABModuleJni.owned);
    }
}

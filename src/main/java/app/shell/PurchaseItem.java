/*
 * Lists the purchasable unlocks, each with a numeric item id and a store SKU string, and ITEM_NONE
 * as the one constant without a SKU. The static lookup object maps an id or a SKU back to its
 * constant by scanning values() in declaration order, and builds the list of all non-empty SKUs.
 */
package app.shell;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum PurchaseItem {
    ITEM_NONE(-1),
    ITEM_UNLOCK_ALL(1),
    ITEM_UNLOCK_BRUSHES(2),
    ITEM_UNLOCK_TOOLS(3),
    /**
     * Subject items use ids 10 to 22, so subject n has id n + 10: ITEM_UNLOCK_SUBJECT_5 is 15. No
     * constant uses ids 4 to 9.
     */
    ITEM_UNLOCK_SUBJECT_0(10),
    ITEM_UNLOCK_SUBJECT_1(11),
    ITEM_UNLOCK_SUBJECT_2(12),
    ITEM_UNLOCK_SUBJECT_3(13),
    ITEM_UNLOCK_SUBJECT_4(14),
    ITEM_UNLOCK_SUBJECT_5(15),
    ITEM_UNLOCK_SUBJECT_6(16),
    ITEM_UNLOCK_SUBJECT_7(17),
    ITEM_UNLOCK_SUBJECT_8(18),
    ITEM_UNLOCK_SUBJECT_9(19),
    ITEM_UNLOCK_SUBJECT_10(20),
    ITEM_UNLOCK_SUBJECT_11(21),
    ITEM_UNLOCK_SUBJECT_12(22);

    public static final ItemLookup lookup = new ItemLookup(null);
    private final int itemId;

    PurchaseItem(int itemId) {
        this.itemId = itemId;
    }

    /**
     * Only ITEM_NONE reaches the default branch and gets the empty string, which listSkus filters
     * out and which findBySku matches back to ITEM_NONE.
     */
    public final String getSku() {
        switch (this) {
            case ITEM_UNLOCK_ALL:
                return "com.example.paint.animal_full";
            case ITEM_UNLOCK_BRUSHES:
                return "com.example.paint.animal_brushes";
            case ITEM_UNLOCK_TOOLS:
                return "com.example.paint.animal_tools";
            case ITEM_UNLOCK_SUBJECT_0:
                return "com.example.paint.animal_book_0";
            case ITEM_UNLOCK_SUBJECT_1:
                return "com.example.paint.animal_book_1";
            case ITEM_UNLOCK_SUBJECT_2:
                return "com.example.paint.animal_book_2";
            case ITEM_UNLOCK_SUBJECT_3:
                return "com.example.paint.animal_book_3";
            case ITEM_UNLOCK_SUBJECT_4:
                return "com.example.paint.animal_book_4";
            case ITEM_UNLOCK_SUBJECT_5:
                return "com.example.paint.animal_book_5";
            case ITEM_UNLOCK_SUBJECT_6:
                return "com.example.paint.animal_book_6";
            case ITEM_UNLOCK_SUBJECT_7:
                return "com.example.paint.animal_book_7";
            case ITEM_UNLOCK_SUBJECT_8:
                return "com.example.paint.animal_book_8";
            case ITEM_UNLOCK_SUBJECT_9:
                return "com.example.paint.animal_book_9";
            case ITEM_UNLOCK_SUBJECT_10:
                return "com.example.paint.animal_book_10";
            case ITEM_UNLOCK_SUBJECT_11:
                return "com.example.paint.animal_book_11";
            case ITEM_UNLOCK_SUBJECT_12:
                return "com.example.paint.animal_book_12";
            default:
                return "";
        }
    }

    public final int getItemId() {
        return this.itemId;
    }

    public static final class ItemLookup {
        private ItemLookup() {
        }

        public /* synthetic */ ItemLookup(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns a new list of the 16 SKUs in declaration order; ITEM_NONE is skipped both by
         * identity and by the empty-string check.
         */
        public final List<String> listSkus() {
            PurchaseItem[] values = PurchaseItem.values();
            ArrayList arrayList = new ArrayList();
            for (PurchaseItem purchaseItem : values) {
                if (purchaseItem != PurchaseItem.ITEM_NONE) {
                    String sku = purchaseItem.getSku();
                    if (sku.length() > 0) {
                        arrayList.add(sku);
                    }
                }
            }
            return arrayList;
        }

        /**
         * Returns the first constant whose id equals i, or null: findById(-1) gives ITEM_NONE,
         * while findById(4) or findById(23) gives null.
         */
        public final PurchaseItem findById(int i) {
            for (PurchaseItem purchaseItem : PurchaseItem.values()) {
                if (purchaseItem.getItemId() == i) {
                    return purchaseItem;
                }
            }
            return null;
        }

        /**
         * Uses null-safe equality, so a null sku matches nothing and yields null, and an empty sku
         * yields ITEM_NONE; all SKUs differ, so at most one constant matches.
         */
        public final PurchaseItem findBySku(String sku) {
            for (PurchaseItem purchaseItem : PurchaseItem.values()) {
                if (Intrinsics.areEqual(purchaseItem.getSku(), sku)) {
                    return purchaseItem;
                }
            }
            return null;
        }
    }
}

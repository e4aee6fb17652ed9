/*
 * Checks four shared pieces under Robolectric: PurchaseItem lookup by id and SKU, value equality
 * of Event, newest-first sorting by both file comparators, and AppActions opening the developer
 * page through the activity that MainActivity binds.
 */
package app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.datatransport.Priority;
import com.jalmerex.MainActivity;
import com.pelladex.app.widget.ModifiedTimeComparator;

import event.Event;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void purchaseItemLookupFindsByIdAndSku() {
        List<String> skus = PurchaseItem.lookup.listSkus();
        // The SKU list must hold 16 entries, none empty, in a fixed order, since index 2 has to be
        // the tools item.
        assertEquals(16, skus.size());
        assertFalse(skus.contains(""));
        assertEquals(PurchaseItem.ITEM_UNLOCK_SUBJECT_3, PurchaseItem.lookup.findById(13));
        assertEquals(PurchaseItem.ITEM_UNLOCK_TOOLS, PurchaseItem.lookup.findBySku(skus.get(2)));

        // There are two distinct kinds of miss: id 4 and an unknown SKU give null, while id -1 and
        // the empty SKU give ITEM_NONE.
        assertNull(PurchaseItem.lookup.findById(4));
        assertNull(PurchaseItem.lookup.findBySku("com.example.paint.unknown"));
        assertEquals(PurchaseItem.ITEM_NONE, PurchaseItem.lookup.findById(-1));
        assertEquals(PurchaseItem.ITEM_NONE, PurchaseItem.lookup.findBySku(""));
    }

    @Test
    public void eventsAreValuesWithAPayload() {
        Event event = Event.of("drawn");
        assertEquals(Event.of("drawn"), event);
        assertEquals(Event.of("drawn").hashCode(), event.hashCode());
        assertNotEquals(Event.of("erased"), event);
        // An event built from a payload alone has a null code and DEFAULT priority.
        assertNull(event.getCode());
        assertEquals(Priority.DEFAULT, event.getPriority());

        assertThrows(NullPointerException.class, () -> Event.of(null));
    }

    @Test
    public void bothComparatorsPutTheNewestFileFirst() throws IOException {
        File older = folder.newFile("older");
        File newer = folder.newFile("newer");
        // Times of 1,000,000 and 2,000,000 ms make the expected order unambiguous: the file with
        // the later time must come first.
        assertTrue(older.setLastModified(1_000_000L));
        assertTrue(newer.setLastModified(2_000_000L));

        for (Comparator comparator : new Comparator[] {new LastModifiedComparator(), new ModifiedTimeComparator()}) {
            File[] files = {older, newer};
            Arrays.sort(files, comparator);
            assertEquals(Arrays.asList(newer, older), Arrays.asList(files));
        }
    }

    @Test
    public void developerPageOpensInTheStore() {
        // Creating the activity binds AppActions to it, so the intent started by openDeveloperPage
        // is recorded on this activity's shadow.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        AppActions.Companion.getInstance().openDeveloperPage();

        assertEquals("market://dev?id=0000000000000000000", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

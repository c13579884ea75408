/*
 * Checks the folder history screen under Robolectric. Setup starts the app on a temporary storage
 * folder that holds one (with inner.txt) and two, and visits both folders. openHistory then starts
 * the history activity from the intent that main's menu click recorded. The tests pick an entry
 * and return it to main, clear the list, and check the handle type given for other kinds of path.
 */
package com.renroro.filecontrolmanager.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.MainActivity;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

@RunWith(AppTestRunner.class)
public class RenroroVisitHistoryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File storage;
    private MainActivity main;
    /**
     * Filled by openHistory; receiveResult needs this same intent to route the history's result
     * back to main.
     */
    private Intent historyIntent;

    @Before
    public void startOnTwoVisitedFolders() throws Exception {
        storage = tmp.newFolder("storage");
        assertTrue(new File(storage, "one/inner.txt").getParentFile().mkdirs());
        assertTrue(new File(storage, "one/inner.txt").createNewFile());
        assertTrue(new File(storage, "two").mkdir());
        main = (MainActivity) AppLauncher.start(storage,
                new Intent(RuntimeEnvironment.getApplication(), RenroroFirstActivity.class));
        ListView files = main.findViewById(R.id.file_list);
        // Visits position 0, then position 1, with a back press between. The first test expects
        // the history newest first as two, storage, one.
        shadowOf(files).performItemClick(0);
        main.onBackPressed();
        shadowOf(files).performItemClick(1);
    }

    private RenroroVisitHistoryActivity openHistory() {
        shadowOf(main).clickMenuItem(R.id.menu_history);
        historyIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The history activity is built by hand from the captured intent, because Robolectric
        // records a started activity without launching it.
        return Robolectric.buildActivity(RenroroVisitHistoryActivity.class, historyIntent).setup().get();
    }

    @Test
    public void pickedFolderOpensOnMainScreen() {
        RenroroVisitHistoryActivity history = openHistory();
        List<String> listed = AppLauncher.listed(history);
        // Only the first three entries are compared; anything after them is left unchecked.
        assertEquals(List.of(new File(storage, "two").getPath(), storage.getPath(), new File(storage, "one").getPath()),
                listed.subList(0, 3));

        ListView list = history.findViewById(R.id.listview_history);
        shadowOf(list).performItemClick(2);
        ShadowActivity shadow = shadowOf(history);
        assertTrue(history.isFinishing());
        // 2 marks a folder picked from the list; 0 would mean the extra is missing.
        assertEquals(2, shadow.getResultIntent().getIntExtra("history_result_handle_type", 0));
        // The result reaches main's onActivityResult only through receiveResult. After that, main
        // must show folder one and its single file.
        shadowOf(main).receiveResult(historyIntent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(new File(storage, "one").getPath(), main.getCurrentPath());
        assertEquals(List.of("inner.txt"), AppLauncher.listed(main));
    }

    @Test
    public void clearEmptiesTheList() {
        RenroroVisitHistoryActivity history = openHistory();
        // A PopupMenu supplies a Menu to inflate into, and its first item is taken as the clear
        // action.
        Menu menu = new PopupMenu(history, history.findViewById(R.id.listview_history)).getMenu();
        history.onCreateOptionsMenu(menu);
        assertTrue(menu.performIdentifierAction(menu.getItem(0).getItemId(), 0));
        assertEquals(List.of(), AppLauncher.listed(history));
    }

    @Test
    public void handleTypeFollowsThePathKind() throws Exception {
        RenroroVisitHistoryActivity history = openHistory();
        // onPathSelected is called directly, so a path need not be in the list or even exist.
        // .hidden is never created and gives 1, while a folder outside storage gives 3.
        history.onPathSelected(new File(storage, ".hidden").getPath(), false);
        assertEquals(1, shadowOf(history).getResultIntent().getIntExtra("history_result_handle_type", 0));
        history.onPathSelected(tmp.newFolder("outside").getPath(), false);
        assertEquals(3, shadowOf(history).getResultIntent().getIntExtra("history_result_handle_type", 0));
    }
}

/*
 * Drives RenroroImageActivity through VIEW intents on a Pictures folder built in setUp. open()
 * launches the viewer through AppLauncher and waits for the position counter; the tests then check
 * the counter, the name and the size of the shown drawable. Helpers swipe the pager by touch, pick
 * a menu entry by its text and press the newest dialog's positive button, each running the main
 * looper afterwards so posted work is done. The images have different sizes, so the drawable's
 * width tells which file is shown.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.OpenFileRenroroProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The image viewer as a user drives it, on a folder with three PNGs, a GIF, a text file and a
 * hidden PNG: opened for one image by a VIEW intent, paged, and its menu's delete, rename and rotate.
 */
@RunWith(AppTestRunner.class)
public class RenroroImageActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File storage;
    private File pictures;

    /**
     * Writes a blank RGB image of the given size in the given ImageIO format; the tests use only
     * its dimensions.
     */
    private static void image(File file, int width, int height, String format) throws IOException {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
    }

    @Before
    public void setUp() throws IOException {
        storage = tmp.newFolder("storage");
        pictures = new File(storage, "Pictures");
        pictures.mkdir();
        image(new File(pictures, "a.png"), 40, 20, "png");
        image(new File(pictures, "b.png"), 30, 30, "png");
        image(new File(pictures, "c.png"), 30, 30, "png");
        image(new File(pictures, "d.gif"), 10, 10, "gif");
        // A hidden PNG and a text file sit in the folder so the tests can check that neither one
        // is paged.
        image(new File(pictures, ".hidden.png"), 10, 10, "png");
        Files.write(new File(pictures, "notes.txt").toPath(), "text".getBytes());
    }

    private Activity open(Uri data) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, data).setClass(RuntimeEnvironment.getApplication(), RenroroImageActivity.class);
        Activity viewer = AppLauncher.start(storage, intent);
        // Waits until the counter has text, since every assertion reads it right after.
        AppLauncher.waitFor(() -> text(viewer, R.id.image_dir).length() > 0);
        return viewer;
    }

    private static String text(Activity viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    /**
     * Sends DOWN at fromX, then MOVE and UP at toX on one row within 100 ms. As the paging test
     * shows, moving to a smaller x goes to the next page and the reverse goes back.
     */
    private static void swipe(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the menu, then clicks each child of the panel's first child whose text equals title.
     * Every child is cast to TextView, and a title that matches nothing clicks nothing.
     */
    private static void menu(Activity viewer, String title) {
        viewer.findViewById(R.id.menu_btn).performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.extra_edit_layout)).getChildAt(0);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (((TextView) panel.getChildAt(i)).getText().toString().equals(title)) {
                panel.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the newest dialog. Given a name, it types the name into the dialog's view, which must
     * be an EditText; given null, it only confirms.
     */
    private static void confirm(String newName) {
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (newName != null) {
            ((EditText) shadowOf(dialog).getView()).setText(newName);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Drawable shownImage(Activity viewer) {
        return ((ImageView) viewer.findViewById(R.id.image_view_touch)).getDrawable();
    }

    @Test
    public void opensTheFolderImagesAtTheTappedOneAndPages() throws Exception {
        Activity viewer = open(Uri.fromFile(new File(pictures, "b.png")));
        // b.png is second of the four images kept (a, b, c and d.gif) and is 30 pixels wide.
        assertEquals("2 / 4", text(viewer, R.id.image_dir));
        assertEquals("b.png", text(viewer, R.id.image_name));
        assertEquals(30, shownImage(viewer).getIntrinsicWidth());
        // the strip: a, b, c and the GIF; neither the text file nor the hidden image
        assertEquals(4, ((ViewGroup) viewer.findViewById(R.id.gallery_preview)).getChildCount());

        // Swiping from x 300 to 50 goes forward to c.png, and the opposite swipe comes back to
        // b.png.
        swipe(viewer.findViewById(R.id.view_pager), 300, 50);
        assertEquals("3 / 4", text(viewer, R.id.image_dir));
        assertEquals("c.png", text(viewer, R.id.image_name));
        swipe(viewer.findViewById(R.id.view_pager), 50, 300);
        assertEquals("2 / 4", text(viewer, R.id.image_dir));

        ((ViewGroup) viewer.findViewById(R.id.gallery_preview)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Strip item 3 is the fourth image, d.gif, shown in the GIF view at its 10 pixel width.
        assertEquals("4 / 4", text(viewer, R.id.image_dir));
        ImageView gif = viewer.findViewById(R.id.image_view_gif);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(10, gif.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void opensTheFolderAtItsFirstImage() throws Exception {
        Activity viewer = open(Uri.fromFile(pictures));
        // the listing's first image that the hidden-file filter keeps
        assertTrue(text(viewer, R.id.image_dir).endsWith(" / 4"));
        assertFalse(text(viewer, R.id.image_name).startsWith("."));
    }

    @Test
    public void deleteRemovesTheFileAndShrinksTheSet() throws Exception {
        Activity viewer = open(Uri.fromFile(new File(pictures, "b.png")));
        // Deleting b.png (2 of 4) leaves three images, so position 2 now holds c.png and the strip
        // has one child fewer.
        menu(viewer, "ai");
        confirm(null);
        AppLauncher.waitFor(() -> text(viewer, R.id.image_dir).equals("2 / 3"));
        assertFalse(new File(pictures, "b.png").exists());
        assertEquals("2 / 3", text(viewer, R.id.image_dir));
        assertEquals("c.png", text(viewer, R.id.image_name));
        assertEquals(3, ((ViewGroup) viewer.findViewById(R.id.gallery_preview)).getChildCount());
    }

    @Test
    public void renameRenamesTheFileOnDisk() throws Exception {
        Activity viewer = open(Uri.fromFile(new File(pictures, "b.png")));
        // Confirms with a new name; the name label follows the file on disk.
        menu(viewer, "bd");
        confirm("renamed.png");
        assertFalse(new File(pictures, "b.png").exists());
        assertTrue(new File(pictures, "renamed.png").exists());
        assertEquals("renamed.png", text(viewer, R.id.image_name));
    }

    @Test
    public void rotateTurnsThePage() throws Exception {
        Activity viewer = open(Uri.fromFile(new File(pictures, "a.png")));
        assertEquals(40, shownImage(viewer).getIntrinsicWidth());
        // a.png is 40 wide and 20 high; after the rotate entry the drawable is 20 wide and 40
        // high, a quarter turn.
        menu(viewer, "b7");
        assertEquals(20, shownImage(viewer).getIntrinsicWidth());
        assertEquals(40, shownImage(viewer).getIntrinsicHeight());
    }

    @Test
    public void shareSendsTheImageThroughTheChooser() throws Exception {
        Activity viewer = open(Uri.fromFile(new File(pictures, "b.png")));
        // The share entry starts a chooser wrapping a SEND intent. Its stream URI maps back to
        // b.png through OpenFileRenroroProvider and is one of that provider's own URIs.
        menu(viewer, "a0p");
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(pictures, "b.png").getPath(), OpenFileRenroroProvider.getFile(stream).getPath());
        assertTrue(OpenFileRenroroProvider.isOwnUri(stream));
    }

    @Test
    public void detailsShowTheImageProperties() throws Exception {
        Activity viewer = open(Uri.fromFile(new File(pictures, "b.png")));
        // The details entry opens a dialog whose name row gives the file name after its label.
        menu(viewer, "gs");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Name: b.png", ((TextView) dialog.findViewById(R.id.details_name)).getText().toString());
    }

    @Test
    public void contentUriOpensItsImage() throws Exception {
        Uri uri = Uri.parse("content://com.example.photos/shared/photo.png");
        File photo = new File(pictures, "a.png");
        // The resolver answers this content URI with a new stream of a.png each time it is opened.
        // FileNotFoundException is rethrown unchecked because the supplier cannot throw checked
        // exceptions.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(photo);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        Activity viewer = open(uri);
        // A content URI gives a set of one image, named by the URI's last segment photo.png and
        // shown at a.png's 40 pixel width.
        assertEquals("1 / 1", text(viewer, R.id.image_dir));
        assertEquals("photo.png", text(viewer, R.id.image_name));
        assertEquals(40, shownImage(viewer).getIntrinsicWidth());
    }
}

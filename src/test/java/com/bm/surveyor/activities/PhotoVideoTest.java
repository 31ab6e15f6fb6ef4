/*
 * Drives the photo and video screens of a road and of an asset through Robolectric, then checks
 * what the test server holds and what the detail lists show. Each test opens a screen with an
 * intent built from key/value extras, fills its form by setting text, answers the camera/gallery
 * chooser and the date and time dialogs through their buttons, and submits. The Gallery provider,
 * registered in setUp, answers a gallery pick with the JPEG that pickFromGallery writes to a temp
 * file; the two share that file's path through a static field. Detail screens restart themselves
 * after an edit or a delete, so the helpers take the next started activity and carry on with it.
 */
package com.bm.surveyor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bm.surveyor.AppTest;
import com.bm.surveyor.R;
import com.bm.surveyor.constants.RequestCode;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Photos and videos of a road and of an asset: add, list, edit, delete, started with the extras that the road map's
 * and the asset map's row menus give, against the stand-in server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoVideoTest extends AppTest {
    /**
     * Extras as alternating key/value pairs for open(): road id 1000, its area and the road name
     * that the add-photo screen shows.
     */
    private static final String[] ROAD = {"id_ruas_jalan", "1000", "kab_kota", "Jember", "ruas_jalan", "Jember - Arjasa"};
    /**
     * Two assets by journal id: 5003 has one photo and no video, and 5000 has one video and no
     * photo, which the detail and delete tests rely on.
     */
    private static final String[] ASET_BANGUNAN = {"id_jurnal", "5003"}, ASET_TANAH = {"id_jurnal", "5000"};

    @Before
    public void setUp() {
        loggedIn();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Granted so the camera button goes straight to the chooser dialog;
        // formsRefuseWhatIsMissing denies it again to reach the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void roadPhotoAddedFromTheRowMenuIsStoredWithItsPicture() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment upt = pick(main, 1, 2); // UPTPJJ Jember
        // The road rows fill in after a reply, so the test waits for both rows before it opens the
        // first row's menu.
        waitFor(() -> rows(upt.requireView(), R.id.rvListLoket).size() == 2);
        // action_pop3 in the first road row's menu starts the add-photo screen with that road's
        // extras.
        menu(rows(upt.requireView(), R.id.rvListLoket).get(0), R.id.ivMenu, R.id.action_pop3);

        AddImageActivity add = (AddImageActivity) startNext(main);
        // The road name shown comes from the extras the row menu passed, so this checks that the
        // menu handed them on.
        assertEquals("Jember - Arjasa", text(add, R.id.textViewRuasJalan));
        pickFromGallery(add);
        type(add, R.id.editTextJudulFoto, "Lubang");
        type(add, R.id.editTextKeteranganFoto, "Sisi kiri");
        submit(add);

        // The newest stored photo carries the road id as owner and marker position "1", all as
        // strings, without the spinner being touched.
        Map<String, Object> foto = last(server.photos());
        assertEquals(List.of("1000", "Lubang", "Sisi kiri", "1"),
                List.of(foto.get("owner"), foto.get("title"), foto.get("desc"), foto.get("marker_position")));
        // The stored photo URL is fetched and decoded; a width of 8 shows that the 8x8 JPEG from
        // pickFromGallery was uploaded, not only a record.
        assertEquals(8, BitmapFactory.decodeStream(new URL((String) foto.get("foto")).openStream()).getWidth());
    }

    @Test
    public void assetPhotoAddedFromTheGalleryIsStored() throws Exception {
        // Opened directly with extras instead of from a row menu; the owner is checked as 5000
        // below.
        AddImageAsetActivity add = open(AddImageAsetActivity.class, ASET_TANAH);
        pickFromGallery(add);
        type(add, R.id.editTextJudulFoto, "Batas utara");
        type(add, R.id.editTextKeteranganFoto, "Pagar");
        submit(add);

        Map<String, Object> foto = last(server.photos());
        assertEquals(List.of("5000", "Batas utara", "Pagar"), List.of(foto.get("owner"), foto.get("title"), foto.get("desc")));
    }

    @Test
    public void videoWithDateAndTimeIsStoredForARoadAndAnAsset() {
        AddVideoActivity road = open(AddVideoActivity.class, ROAD);
        fillVideo(road, "Survei ulang", "https://youtu.be/a1");
        // The date picked as 2024-03-05 is shown in the "05 Maret 2024" form, and the time as
        // 09:05:07.
        assertEquals("05 Maret 2024", text(road, R.id.materialEditTextTglVideo));
        assertEquals("09:05:07", text(road, R.id.materialEditTextDurasiVideo));
        // Formatted with Locale.US so the digits and pattern match maxDate's output on any device
        // locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, maxDate(road)); // reopened after an earlier date: still up to today
        submit(road);
        AddVideoAsetActivity aset = open(AddVideoAsetActivity.class, ASET_BANGUNAN);
        fillVideo(aset, "Gedung", "https://youtu.be/b2");
        assertEquals(today, maxDate(aset));
        submit(aset);

        List<Map<String, Object>> videos = server.videos();
        // The road video is second to last because the asset video is added after it; the date
        // goes to the server as 2024-03-05, not in the shown form.
        assertEquals(Map.of("id", "9005", "owner", "1000", "video_title", "Survei ulang", "video_link", "https://youtu.be/a1",
                "video_date", "2024-03-05", "video_time", "09:05:07"), videos.get(videos.size() - 2));
        // The last stored video belongs to asset 5003.
        assertEquals(List.of("5003", "Gedung"), List.of(last(videos).get("owner"), last(videos).get("video_title")));
    }

    @Test
    public void detailListsThePhotosLoadedFromTheServerAndTheVideos() {
        DetailActivity road = open(DetailActivity.class, ROAD);
        // Waits for two photo rows whose images are already decoded bitmaps.
        List<View> fotos = loaded(road, 2);
        assertEquals("Awal ruas", text(fotos.get(0), R.id.textViewTitle));
        assertEquals("Bahu jalan bersih", text(fotos.get(1), R.id.textViewDescription));
        // Reads pixel (5,5) of the first row's bitmap; the colour thresholds below leave room for
        // JPEG drift.
        int pixel = ((BitmapDrawable) ((ImageView) fotos.get(0).findViewById(R.id.imageViewItem)).getDrawable()).getBitmap().getPixel(5, 5);
        assertTrue(Color.green(pixel) > 100 && Color.red(pixel) < 80); // the seed's green photo
        // The video radio button shows the video section, which holds the video list.
        road.findViewById(R.id.radioButtonVideo).performClick();
        assertEquals(View.VISIBLE, road.findViewById(R.id.relVidoe).getVisibility());
        View video = rows(road.getWindow().getDecorView(), R.id.recyclerViewVideo).get(0);
        assertEquals("Survei Jember - Arjasa", text(video, R.id.textViewTitle));
        // The stored date and time come back joined by a space.
        assertEquals("2021-03-04 00:02:15", text(video, R.id.textViewDate));

        DetailAsetActivity aset = open(DetailAsetActivity.class, ASET_BANGUNAN);
        assertEquals("Tampak depan", text(loaded(aset, 1).get(0), R.id.textViewTitle));
        // Asset 5003 has no video, so its no-data panel shows instead of a list.
        assertEquals(View.VISIBLE, aset.findViewById(R.id.lin_no_data_video).getVisibility());
    }

    @Test
    public void editedPhotoTitleIsStoredAndShown() throws Exception {
        DetailActivity road = open(DetailActivity.class, ROAD);
        // The edit screen is opened from the first photo row's menu.
        EditImageActivity edit = (EditImageActivity) edit(road, loaded(road, 2).get(0), R.id.ivMenuImage);
        waitFor(() -> edit.findViewById(R.id.relImage).getVisibility() == View.VISIBLE); // the stored photo
        // The stored marker position is shown as "Awal".
        assertEquals("Awal", text(edit, R.id.textViewMarkerPosition));
        type(edit, R.id.editTextJudulFoto, "Awal ruas baru");
        submit(edit);
        // Index 0 of server.photos() is the road's first photo; index 2 is the asset photo edited
        // below.
        assertEquals("Awal ruas baru", server.photos().get(0).get("title"));
        // The edit screen's result goes back to the detail screen, which restarts; the new title
        // must show in the fresh list.
        assertEquals("Awal ruas baru", text(loaded(reloaded(road, edit), 2).get(0), R.id.textViewTitle));

        DetailAsetActivity aset = open(DetailAsetActivity.class, ASET_BANGUNAN);
        Activity editAset = edit(aset, loaded(aset, 1).get(0), R.id.ivMenuImage);
        // For an asset, the same menu item opens the asset edit screen, not the road one.
        assertEquals(EditImageAsetActivity.class, editAset.getClass());
        waitFor(() -> editAset.findViewById(R.id.relImage).getVisibility() == View.VISIBLE);
        type(editAset, R.id.editTextJudulFoto, "Tampak samping");
        // A new picture replaces the stored one; the width of 8 checked below shows that the new
        // JPEG was uploaded.
        pickFromGallery(editAset);
        submit(editAset);
        assertEquals("Tampak samping", server.photos().get(2).get("title"));
        assertEquals(8, BitmapFactory.decodeStream(new URL((String) server.photos().get(2).get("foto")).openStream()).getWidth());
    }

    @Test
    public void editedVideoTitleIsStoredAndShown() {
        DetailActivity road = open(DetailActivity.class, ROAD);
        // Waits for the road's single seeded video row.
        waitFor(() -> rows(road.getWindow().getDecorView(), R.id.recyclerViewVideo).size() == 1);
        Activity edit = edit(road, rows(road.getWindow().getDecorView(), R.id.recyclerViewVideo).get(0), R.id.ivMenuVideo);
        // The edit form is prefilled with the stored link.
        assertEquals("https://www.youtube.com/watch?v=Jbr0000001", text(edit, R.id.editTextLinkVideo));
        type(edit, R.id.editTextJudulVideo, "Survei ulang");
        submit(edit);
        // Only the title changed, so the id, owner, link, date and time must come back exactly as
        // they were stored.
        assertEquals(Map.of("id", "9003", "owner", "1000", "video_title", "Survei ulang", "video_link",
                "https://www.youtube.com/watch?v=Jbr0000001", "video_date", "2021-03-04", "video_time", "00:02:15"), server.videos().get(0));
        View row = rows(reloaded(road, edit).getWindow().getDecorView(), R.id.recyclerViewVideo).get(0);
        assertEquals("Survei ulang", text(row, R.id.textViewTitle));

        DetailAsetActivity aset = open(DetailAsetActivity.class, ASET_TANAH);
        waitFor(() -> rows(aset.getWindow().getDecorView(), R.id.recyclerViewVideo).size() == 1);
        Activity editAset = edit(aset, rows(aset.getWindow().getDecorView(), R.id.recyclerViewVideo).get(0), R.id.ivMenuVideo);
        type(editAset, R.id.editTextJudulVideo, "Lahan Gajah Mada timur");
        submit(editAset);
        // Index 1 of server.videos() is asset 5000's video.
        assertEquals("Lahan Gajah Mada timur", server.videos().get(1).get("video_title"));
    }

    @Test
    public void deletedPhotosAndVideosLeaveTheLists() {
        DetailActivity road = open(DetailActivity.class, ROAD);
        // Deleting the first of the road's two photos leaves one; delete returns the restarted
        // detail screen, which the test uses from here on.
        Activity after = delete(road, loaded(road, 2).get(0), R.id.ivMenuImage);
        assertEquals("Tengah ruas", text(loaded(after, 1).get(0), R.id.textViewTitle));
        // The road's only video is deleted, so its no-data panel shows.
        noData(delete(after, rows(after.getWindow().getDecorView(), R.id.recyclerViewVideo).get(0), R.id.ivMenuVideo),
                R.id.lin_no_data_video);

        DetailAsetActivity bangunan = open(DetailAsetActivity.class, ASET_BANGUNAN);
        noData(delete(bangunan, loaded(bangunan, 1).get(0), R.id.ivMenuImage), R.id.lin_no_data_foto);
        DetailAsetActivity tanah = open(DetailAsetActivity.class, ASET_TANAH);
        // Asset 5000 has no photo from the start.
        noData(tanah, R.id.lin_no_data_foto);
        noData(delete(tanah, rows(tanah.getWindow().getDecorView(), R.id.recyclerViewVideo).get(0), R.id.ivMenuVideo),
                R.id.lin_no_data_video);
        // Of the three seeded photos only 9001 remains, and both videos are gone, so each delete
        // removed just its own row.
        assertEquals(List.of("9001"), List.of(server.photos().stream().map(foto -> foto.get("id")).toArray()));
        assertTrue(server.videos().isEmpty());
    }

    @Test
    public void emptyTitleIsRefused() throws Exception {
        AddImageActivity photo = open(AddImageActivity.class, ROAD);
        pickFromGallery(photo);
        type(photo, R.id.editTextKeteranganFoto, "Sisi kiri");
        // Counts the dialogs shown so far, so any progress dialog opened by a submit would change
        // the number.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Clicked directly rather than through submit(), which waits for the screen to finish, and
        // a refused form does not finish.
        photo.findViewById(R.id.submit).performClick();
        assertEquals("Judul Foto Tidak boleh Kosong", error(photo, R.id.editTextJudulFoto));

        AddVideoAsetActivity video = open(AddVideoAsetActivity.class, ASET_TANAH);
        type(video, R.id.editTextLinkVideo, "https://youtu.be/c3");
        video.findViewById(R.id.submit).performClick();
        assertEquals("Judul Video Tidak boleh Kosong", error(video, R.id.editTextJudulVideo));

        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no progress dialog: nothing sent
        // The seed counts are unchanged: three photos and two videos.
        assertEquals(3, server.photos().size());
        assertEquals(2, server.videos().size());
    }

    @Test
    public void cameraPhotoIsStoredAtTheChosenMarker() throws Exception {
        AddImageActivity add = open(AddImageActivity.class, ROAD);
        // The camera button opens the chooser dialog; its negative button starts the camera.
        add.findViewById(R.id.camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Kamera
        idle();
        // The capture intent carries the output location the app chose; the test fills that file
        // as the camera would.
        ShadowActivity.IntentForResult capture = shadowOf(add).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), jpeg()); // what the camera app writes
        // The result has no data intent, so the picture can only come from the output file.
        shadowOf(add).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, add.findViewById(R.id.relImage).getVisibility());
        ((Spinner) add.findViewById(R.id.spinnerMarkerPosition)).setSelection(2); // Akhir
        type(add, R.id.editTextJudulFoto, "Ujung");
        type(add, R.id.editTextKeteranganFoto, "Jembatan");
        submit(add);

        // Spinner index 2 goes to the server as marker position "2".
        assertEquals(List.of("Ujung", "2"), List.of(last(server.photos()).get("title"), last(server.photos()).get("marker_position")));
    }

    @Test
    public void formsRefuseWhatIsMissingAndStayOpenWhenTheServerRefuses() {
        // With the camera denied, the camera button must ask for permission with
        // REQUEST_CODE_CAMERA instead of showing the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AddImageActivity photo = open(AddImageActivity.class, ROAD);
        photo.findViewById(R.id.camera).performClick();
        assertEquals(RequestCode.REQUEST_CODE_CAMERA, shadowOf(photo).getLastRequestedPermission().requestCode);
        type(photo, R.id.editTextJudulFoto, "Lubang");
        photo.findViewById(R.id.submit).performClick();
        // The fields are checked in order: with a title typed, the description is refused next,
        // and with both filled the missing picture brings up a dialog.
        assertEquals("Keterangan Foto Tidak boleh Kosong", error(photo, R.id.editTextKeteranganFoto));
        type(photo, R.id.editTextKeteranganFoto, "Sisi kiri");
        photo.findViewById(R.id.submit).performClick();
        assertEquals("Anda harus mengupload gambar", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        AddVideoActivity video = open(AddVideoActivity.class, "id_ruas_jalan", "999"); // a road that is gone
        type(video, R.id.editTextJudulVideo, "Survei");
        video.findViewById(R.id.submit).performClick();
        // The title is given but the link is missing.
        assertEquals("Link Video Tidak boleh Kosong", error(video, R.id.editTextLinkVideo));
        type(video, R.id.editTextLinkVideo, "https://youtu.be/d4");
        video.findViewById(R.id.submit).performClick();
        // The server refuses the unknown road with a toast; the screen stays open and no video is
        // added.
        waitFor(() -> "Ruas jalan atau aset tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(video.isFinishing());
        assertEquals(2, server.videos().size());
    }

    // ---- helpers ----

    /** The gallery's MediaStore as a cloud provider or scoped storage gives it: no file path, the JPEG that the test wrote as content. */
    public static class Gallery extends ContentProvider {
        /**
         * Written by pickFromGallery before the result is delivered; openFile needs it to be set
         * first.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row of nulls for the requested columns, so any lookup of a file path column
            // finds no path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{null});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A read-only descriptor over the temp JPEG, whatever URI is asked for.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Extras must come in pairs, with keys at even indexes and values after them; for example,
     * ROAD gives id_ruas_jalan=1000, kab_kota=Jember and ruas_jalan. setup() takes the activity
     * through create, start and resume until it is visible.
     */
    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() {
        // Runs everything due on the main looper, so posted work and dialog callbacks take effect
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera button, "Galeri", then the gallery's answer: an 8x8 JPEG written here. */
    private static void pickFromGallery(Activity screen) throws IOException {
        // The camera button opens the chooser, and the positive button picks the gallery.
        screen.findViewById(R.id.camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The pick must ask MediaStore for images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File file = File.createTempFile("foto", ".jpg");
        Files.write(file.toPath(), jpeg());
        // Gallery reads this path when the app opens the returned URI.
        Gallery.path = file.getPath();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The preview appears only once the picture has been read.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relImage).getVisibility());
    }

    /** A real 8x8 JPEG. */
    private static byte[] jpeg() {
        // An 8x8 bitmap filled blue and compressed as JPEG at quality 90; the width checks in the
        // tests rely on the 8.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** Title and link typed, 5 March 2024 picked in the date picker, 09:05:07 set in the time dialog. */
    private static void fillVideo(Activity screen, String title, String link) {
        type(screen, R.id.editTextJudulVideo, title);
        type(screen, R.id.editTextLinkVideo, link);
        screen.findViewById(R.id.materialEditTextTglVideo).performClick();
        idle();
        // The date picker is found by the fragment tag the screen shows it under, which is the
        // resource id of R.style.AppTheme as a string.
        DatePickerDialog date = (DatePickerDialog) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.style.AppTheme));
        // Calendar.MARCH is the 0-based month; the day is selected first, then OK hands the date
        // to the screen.
        date.onDayOfMonthSelected(2024, Calendar.MARCH, 5);
        date.requireDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        screen.findViewById(R.id.materialEditTextDurasiVideo).performClick();
        // The time dialog is a framework AlertDialog, not the appcompat one.
        android.app.AlertDialog time = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The number wheels are collected in layout order, and the first three are set as hours,
        // minutes and seconds, which gives 09:05:07.
        collect(time.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(9);
        wheels.get(1).setValue(5);
        wheels.get(2).setValue(7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Reopens the date picker and gives its last selectable day. */
    private static String maxDate(Activity screen) {
        screen.findViewById(R.id.materialEditTextTglVideo).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.style.AppTheme));
        // The picker's max date is formatted like the test's today string so the two can be
        // compared.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getMaxDate().getTime());
    }

    /**
     * Depth-first walk that collects every NumberPicker under the view in child order.
     */
    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        // Null when the field has no error set.
        return error == null ? null : error.toString();
    }

    /** Simpan, then the server's answer: the screen closes on "00". */
    private static void submit(Activity screen) {
        // Waits for the screen to finish, which the tests expect only after an accepted reply.
        screen.findViewById(R.id.submit).performClick();
        waitFor(screen::isFinishing);
    }

    private static Map<String, Object> last(List<Map<String, Object>> items) {
        // Throws if the list is empty.
        return items.get(items.size() - 1);
    }

    /** The list's rows, laid out. */
    private static List<View> rows(View root, int listId) {
        return rowsOf(root.findViewById(listId));
    }

    /** The photo rows of a detail screen once each photo has come from the server. */
    private static List<View> loaded(Activity detail, int count) {
        View root = detail.getWindow().getDecorView();
        // Waits for the expected row count and for every row's image to be a BitmapDrawable,
        // meaning each picture has arrived.
        waitFor(() -> rows(root, R.id.recyclerViewFoto).size() == count && rows(root, R.id.recyclerViewFoto).stream()
                .allMatch(row -> ((ImageView) row.findViewById(R.id.imageViewItem)).getDrawable() instanceof BitmapDrawable));
        for (View row : rows(root, R.id.recyclerViewFoto)) {
            // The avi loading indicator must be hidden once the picture is in.
            assertEquals(View.GONE, row.findViewById(R.id.avi).getVisibility());
        }
        return rows(root, R.id.recyclerViewFoto);
    }

    /** Waits until the detail screen's reply has come and shows the list's "no data" panel. */
    private static void noData(Activity detail, int panel) {
        waitFor(() -> detail.findViewById(panel).getVisibility() == View.VISIBLE);
    }

    private static void menu(View row, int menuIcon, int item) {
        row.findViewById(menuIcon).performClick();
        // The chosen item is handed straight to the popup's click listener.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** "Edit" in the row's menu: the edit screen, built with the intent the detail screen gave it. */
    private static Activity edit(Activity detail, View row, int menuIcon) {
        // action_pop1 is the edit item.
        menu(row, menuIcon, R.id.action_pop1);
        return startNext(detail);
    }

    /** The edit screen's result handed back to the detail screen, which then restarts itself. */
    private static Activity reloaded(Activity detail, Activity edit) {
        // The request is the intent the edit screen started with, and the result code and data are
        // what it set; the detail screen must finish in response, and its replacement is returned.
        Intent started = edit.getIntent();
        shadowOf(detail).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(detail.isFinishing());
        return startNext(detail);
    }

    /** "Hapus" in the row's menu, "Ya", then the detail screen that the reply restarted. */
    private static Activity delete(Activity detail, View row, int menuIcon) {
        // action_pop2 is the delete item; the dialog's positive button confirms it.
        menu(row, menuIcon, R.id.action_pop2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        // The success toast ends in "berhasil dihapus".
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("berhasil dihapus"));
        return startNext(detail);
    }
}

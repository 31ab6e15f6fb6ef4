package egscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bm.surveyor.R;
import com.bm.surveyor.adapters.LokasiCompleteAdapter;
import com.bm.surveyor.models.DataRoadModel;
import com.bm.surveyor.templates.LokasiCompletionView;
import com.bm.surveyor.templates.tokenautocomplete.TokenCompleteTextView;
import com.bm.surveyor.utils.FormatString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EgScratchTest {
    @Test
    public void search() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).create().start().resume().visible().get();
        a.setTheme(R.style.AppTheme);
        LokasiCompletionView v = new LokasiCompletionView(a);
        FrameLayout root = new FrameLayout(a);
        root.addView(v);
        a.setContentView(root);
        ArrayList<DataRoadModel.Response_value> list = new ArrayList<>();
        final List<String> log = new ArrayList<>();
        LokasiCompleteAdapter ad = new LokasiCompleteAdapter(a, R.layout.lokasi_autocomplete, list, new LokasiCompleteAdapter.OnClickDataLokasi() {
            public void onClickLokasi(DataRoadModel.Response_value item) { log.add("lokasi " + item.getNama_ruas()); v.setText(item.getNama_ruas()); }
        });
        v.setAdapter(ad);
        v.setTokenListener(new TokenCompleteTextView.TokenListener<DataRoadModel.Response_value>() {
            public void onTokenAdded(DataRoadModel.Response_value t) { log.add("added " + t.getNama_ruas()); }
            public void onTokenRemoved(DataRoadModel.Response_value t) { log.add("removed " + t.getNama_ruas()); }
            public void onTokenIgnored(DataRoadModel.Response_value t) { }
        });
        for (String n : new String[]{"Jember - Lumajang", "Kediri - Blitar", "Jember Kota"}) {
            DataRoadModel.Response_value r = new DataRoadModel.Response_value(); r.setNama_ruas(n); list.add(r);
        }
        v.requestFocus();
        v.setText("jemb");
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && !v.isPopupShowing(); i++) { try { Thread.sleep(20);} catch (Exception e) {} shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("popup " + v.isPopupShowing() + " count " + ad.getCount() + " wf " + v.hasWindowFocus()+" f "+v.hasFocus()); v.showDropDown(); shadowOf(Looper.getMainLooper()).idle(); System.out.println("popup now " + v.isPopupShowing());
        assertEquals(2, ad.getCount());
        // tap row 1 via the adapter's view
        ListView lv = new ListView(a);
        lv.setAdapter(ad);
        View row = ad.getView(1, null, lv);
        // use the real dropdown list if showing
        if (v.isPopupShowing()) {
            System.out.println("using real popup list");
        }
        android.widget.ListPopupWindow dummy = null;
        try {
            java.lang.reflect.Field f = android.widget.AutoCompleteTextView.class.getDeclaredField("mPopup");
            f.setAccessible(true);
            android.widget.ListPopupWindow p = (android.widget.ListPopupWindow) f.get(v);
            ListView real = p.getListView();
            row = ad.getView(1, null, real);
            row.performClick();
        } catch (Exception e) { throw new RuntimeException(e); }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 20; i++) { try { Thread.sleep(20);} catch (Exception e) {} shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("log " + log + " text " + v.getText() + " popup " + v.isPopupShowing());
        assertEquals("1.250", FormatString.CurencyIDR("1250"));
        assertEquals("12", FormatString.CurencyIDR("12"));
        assertEquals("Jember", FormatString.getKab(2));
    }
}

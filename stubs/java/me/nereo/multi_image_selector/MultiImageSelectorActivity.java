/*
 * Builds its screen in code: a centred "no pictures" label serving as the list's empty view, a
 * list of file names, and a done button. The list's checked positions are the selection, read back
 * by index into the same images list. In multiple mode a tick past maxCount is undone right after
 * the tap, and the done button is enabled only while at least one picture is ticked.
 */
package me.nereo.multi_image_selector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the multi-image-selector library's MultiImageSelectorActivity (a custom fork, not
 * served by any registry). It lists the image files in the device's pictures folder, newest
 * first, by name. With "select_count_mode" 0 a tap picks one picture; with 1 taps tick up to
 * "max_select_count" pictures and "完成" returns them. The result is RESULT_OK with
 * "select_result", an ArrayList of absolute paths. ("show_camera" and "time_line" are sent false
 * by the app; this picker has no camera entry and no time line.)
 */
public class MultiImageSelectorActivity extends AppCompatActivity {

    private static final String EXTRA_SELECT_COUNT = "max_select_count";
    private static final String EXTRA_SELECT_MODE = "select_count_mode";
    private static final String EXTRA_RESULT = "select_result";
    private static final int MODE_SINGLE = 0;

    private final List<File> images = new ArrayList<>();
    private ListView listView;
    private Button done;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        final boolean single = getIntent().getIntExtra(EXTRA_SELECT_MODE, 1) == MODE_SINGLE;
        findImages();

        List<String> names = new ArrayList<>();
        for (File image : images) names.add(image.getName());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView empty = new TextView(this);
        empty.setText("相册里没有图片");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        listView = new ListView(this);
        listView.setEmptyView(empty);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        done = new Button(this);
        done.setEnabled(false);
        done.setVisibility(single ? View.GONE : View.VISIBLE);
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateDone();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (single) {
                    finishWith(Collections.singletonList(images.get(position)));
                    return;
                }
                if (listView.isItemChecked(position) && selected().size() > maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                }
                updateDone();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected());
            }
        });
    }

    private void findImages() {
        // Only files lying directly in the public pictures folder are listed, without subfolders
        // or thumbnails. The multi-image-selector library instead queries the MediaStore for
        // images in every folder and shows them as a thumbnail grid.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp"))) {
                images.add(file);
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    private List<File> selected() {
        List<File> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked != null && checked.get(i)) selected.add(images.get(i));
        }
        return selected;
    }

    private void updateDone() {
        int count = done.getVisibility() == View.VISIBLE ? selected().size() : 0;
        done.setText("完成(" + count + "/" + maxCount + ")");
        done.setEnabled(count > 0);
    }

    private void finishWith(List<File> files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) paths.add(file.getAbsolutePath());
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, paths));
        finish();
    }
}

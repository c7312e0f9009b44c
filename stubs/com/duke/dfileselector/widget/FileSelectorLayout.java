package com.duke.dfileselector.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duke.dfileselector.helper.FileSelector;
import com.duke.dfileselector.provide.filter.FileFilterProvide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Replacement for the DFileSelector library's browser view (not served by any registry), usable in
 * XML: shows the current folder's path, its sub-folders and files (folders first, by name), with
 * an "上一级" row while below the top folder. Tapping a folder opens it, tapping a file ticks or
 * unticks it, and "确定" hands the ticked paths to the listener.
 */
public class FileSelectorLayout extends LinearLayout {

    private static final String UP = ".. 上一级";

    private final TextView pathView;
    private final ListView listView;
    private final Button confirm;
    private final ArrayList<String> selected = new ArrayList<>();
    private final List<File> entries = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private File root;
    private File current;
    private FileFilterProvide filter;

    public FileSelectorLayout(Context context) {
        this(context, null);
    }

    public FileSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        pathView = new TextView(context);
        pathView.setPadding(pad, pad, pad, pad);
        pathView.setTextColor(0xFF666666);
        addView(pathView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.BLACK);
                return view;
            }
        };
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        confirm = new Button(context);
        confirm.setText("确定");
        confirm.setGravity(Gravity.CENTER);
        addView(confirm, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Called by FileSelector.setup(): starts at the top of external storage. */
    public void setup(FileFilterProvide filter, final FileSelector.OnFileSelectListener listener) {
        this.filter = filter;
        root = Environment.getExternalStorageDirectory();
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelected(new ArrayList<>(selected));
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file == null) {
                    open(current.getParentFile());
                } else if (file.isDirectory()) {
                    open(file);
                } else {
                    String path = file.getAbsolutePath();
                    if (!selected.remove(path)) {
                        selected.add(path);
                    }
                    refresh();
                }
            }
        });
        open(root);
    }

    private void open(File folder) {
        current = folder;
        entries.clear();
        if (!current.equals(root)) {
            entries.add(null);
        }
        File[] files = current.listFiles(filter);
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            entries.addAll(Arrays.asList(files));
        }
        pathView.setText(current.getAbsolutePath());
        refresh();
        listView.setSelection(0);
    }

    private void refresh() {
        labels.clear();
        for (File file : entries) {
            if (file == null) {
                labels.add(UP);
            } else if (file.isDirectory()) {
                labels.add("[目录] " + file.getName());
            } else {
                labels.add((selected.contains(file.getAbsolutePath()) ? "[√] " : "[  ] ") + file.getName());
            }
        }
        adapter.notifyDataSetChanged();
        confirm.setText(selected.isEmpty() ? "确定" : "确定(" + selected.size() + ")");
    }
}

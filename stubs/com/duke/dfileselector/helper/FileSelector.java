package com.duke.dfileselector.helper;

import com.duke.dfileselector.provide.filter.FileFilterProvide;
import com.duke.dfileselector.widget.FileSelectorLayout;

import java.util.ArrayList;

/**
 * Replacement for the DFileSelector library's set-up helper (not served by any registry): joins a
 * FileSelectorLayout to the listener that gets the chosen paths and to the filter of what is
 * listed, then starts the layout at the top of external storage.
 */
public class FileSelector {

    private final FileSelectorLayout layout;
    private OnFileSelectListener listener;
    private FileFilterProvide filter = new FileFilterProvide(null, false, 0L);

    private FileSelector(FileSelectorLayout layout) {
        this.layout = layout;
    }

    public static FileSelector with(FileSelectorLayout layout) {
        return new FileSelector(layout);
    }

    public FileSelector listen(OnFileSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public FileSelector setFileFilter(FileFilterProvide filter) {
        this.filter = filter;
        return this;
    }

    public void setup() {
        layout.setup(filter, listener);
    }

    public interface OnFileSelectListener {
        /** The absolute paths of the files ticked, in the order they were ticked. */
        void onSelected(ArrayList<String> files);
    }
}

/*
 * Paged response listing evidence rows in data, with draw and recordsTotal counters beside it.
 */
package com.velnorel.qzl.bean;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.ApiResponse2;

public class EvidenceListBean extends ApiResponse2 implements Serializable {
    public int draw;
    public int recordsTotal;
    private int recordsFiltered;
    public ArrayList<Data> data;

    /**
     * Each row carries ids, names, labels, a download URL and integer flags and counts. As an
     * inner class, a row also carries its enclosing response when serialized, and that response is
     * Serializable too.
     */
    public class Data implements Serializable{
        public String file_id;
        public String id;
        public String user_id;
        public String type;
        public String date_added;
        public String account;
        public String label;
        public String file_bc;
        public String file_zs;
        public String file_yj;
        public String name;
        public String down_url;
        public int  is_source;
        public int download_num;
        public int chain_status;
        public int  require_status;
    }
}

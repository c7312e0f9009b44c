package com.velnorel.qzl;

import android.view.View;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.ApiConfig;

/**
 * Test set-up for the evidence jobs: a verified user with storage (SignedInUser) who files
 * evidence on the server replacement as the capture screens do (createUserTask, then the file to
 * appUploadFile), plus the row lookups of the evidence list.
 */
public class EvidenceOwner {
    static int count;
    public final String phone = "137" + String.format("%08d", (System.currentTimeMillis() / 10 + count++) % 100000000);
    public final SignedInUser user = SignedInUser.create(phone, true);

    /** Files the bytes as evidence named name (type by its extension); returns the evidence id. */
    public String file(String name, byte[] bytes) throws Exception {
        String type = name.endsWith(".mp3") ? "upload-scene-sound" : name.endsWith(".mp4") ? "upload-camera-video" : "upload-evidence-file";
        String id = (String) ((Map<?, ?>) call(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("route", "evidencePreservation/evidence/createUserTask").addFormDataPart("taskId", type))
                .get("list")).get("evidence_id");
        call(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("route", "evidencePreservation/evidence/appUploadFile").addFormDataPart("evidence_id", id)
                .addFormDataPart("type", type).addFormDataPart("is_source", "2")
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes)));
        return id;
    }

    /** Posts a route with this user's session fields; fails on an error reply. */
    public Map<?, ?> call(MultipartBody.Builder body) throws Exception {
        body.addFormDataPart("userId", user.userId).addFormDataPart("tokenLogin", user.token)
                .addFormDataPart("time", String.valueOf(user.time)).addFormDataPart("clientId", "3");
        Request request = new Request.Builder().url(ApiConfig.BASE_URL + "user/index.php").post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            Map<?, ?> reply = new Gson().fromJson(response.body().string(), Map.class);
            if (((Number) reply.get("state")).intValue() != 0) {
                throw new IllegalStateException(String.valueOf(reply));
            }
            return reply;
        }
    }

    public void delete(String id) throws Exception {
        call(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("route", "evidenceManagement/evidence/deleteEvidence").addFormDataPart("evidenceId", id));
    }

    /** Taps the "more" icon of the shown row that holds this text. */
    public static void openRowMenu(AppDriver app, String rowText) {
        View view = app.find(rowText);
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        View more = app.find(view, "img_itemEvidenceDetail_more");
        if (more == null) {
            more = app.find(view, "img_itemDownloadList_more");
        }
        more.performClick();
        app.settle(300);
    }
}
